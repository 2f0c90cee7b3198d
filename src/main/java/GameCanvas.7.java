import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable, GameHost {
    static int state;
    static int difficulty;
    static final byte[] matchMinutes;
    static int matchTimeMillis;
    static boolean running;
    static Graphics screenGraphics;
    static Image screenImage;
    static Image bufferImage;
    static Image tempImage;
    static GameApp app;
    public static int keyCode;
    private static boolean soundEnabled;
    public static boolean active;
    static int replayStart;
    static int replayEnd;
    static int replayIndex;
    static boolean replayPaused;
    static Random random;
    static int tick;
    static short[][] teamStats;
    static byte[] byteData;
    static String[][] textTable;
    static String[] textList;
    static byte[][] tableData;
    static byte[] dataBytes;
    static byte[] extraBytes;
    private static boolean quitConfirmed;
    static boolean optionFlag;
    static final byte[] constantBytes;
    static byte byteValue;
    static boolean keepMatchTime;
    static byte[] bufferBytes;
    static int savedGame;
    static byte modeByte;
    static int menuMode;
    static boolean forceRedraw;
    private static Graphics gfx;
    public static String[] texts;
    public static SpriteSheet uiSprite;
    public static SpriteSheet flagSprite;
    public static SpriteSheet replaySprite;
    public static SpriteSheet menuSprite;
    public static Image background;
    static SpriteSheet logoSprite;
    static SpriteSheet cursorSprite;
    static int selectedTeam;
    private static int frameCounter;
    private static int cursor;
    private static int matchLengthOption;
    private static int selectionStep;
    private static int[] chosenTeams;
    private static int menuTop;
    private static boolean matchEnded;
    public static boolean inGame;
    private static int dialogType;
    private static boolean dirty;
    static int replayEndPos;
    static int replayCurrentPos;
    static int[] shadeBuffer;
    static int marqueeX;
    static int period;
    static long periodTime;
    static int periodStartMinute;
    static int periodMinute;
    static int periodLength;
    static boolean periodEnded;
    protected static int cameraX;
    protected static int cameraY;
    static boolean replayExited;

    private static void updateReplay() {
        pollInput();
        // The toggle runs before the exit test, so the press that ends the replay also flips
        // pause. The exit path then sets pause to true anyway.
        if (isKeyPressed(256)) {
            replayPaused = !replayPaused;
        }
        // The replay ends when key 8192 is pressed, or when key 256 is pressed at the last entry.
        // At any other index, key 256 only toggles pause in the step above.
        if (!isKeyPressed(8192) && (replayIndex != replayEnd || !isKeyPressed(256))) {
            replaySprite.drawFrame(gfx, 0, 0, 48);
            replaySprite.drawFrameTransformed(gfx, 80, 280, 41, 4);
            replaySprite.drawFrame(gfx, 80, 280, 42);
            if (replayIndex == replayEnd) {
                replaySprite.drawFrame(gfx, 80, 280, 47);
            } else if (replayPaused) {
                if (frameCounter % 10 < 5) {
                    replaySprite.drawFrame(gfx, 80, 280, 43);
                }
            } else if (frameCounter % 10 < 5) {
                replaySprite.drawFrame(gfx, 80, 280, 44);
            }
            if (!isKeyPressed(64) && !isKeyHeld(64)) {
                if (isKeyPressed(4) || isKeyHeld(4)) {
                    replayPaused = false;
                    replaySprite.drawFrame(gfx, 80, 280, 46);
                }
            } else {
                replayPaused = false;
                replaySprite.drawFrame(gfx, 80, 280, 45);
            }
            System.out.println(new StringBuffer().append("s_currIndexOfReplay  ").append(replayIndex).toString());
            replayCurrentPos = replayIndex;
            // the replay is a ring buffer of 2580 entries; unwrap positions that passed its end
            if (replayEnd < replayStart) {
                replayEndPos = replayEnd + 2580;
                if (replayCurrentPos < replayStart) {
                    replayCurrentPos += 2580;
                }
            } else {
                replayEndPos = replayEnd;
            }
            int span = replayEndPos - replayStart;
            // Start equal to end gives a zero span, so it is forced to 1 to avoid dividing by
            // zero. The bar then has width 0.
            if (span == 0) {
                span = 1;
            }
            // The bar is 68 pixels at most. For example, with start 2500, end 100 and index 50,
            // the unwrapped end is 2680 and the position is 2630. The span is 180, so the width is
            // 68 * 130 / 180 = 49.
            int barWidth = 68 * (replayCurrentPos - replayStart) / span;
            gfx.setClip(0, 0, 240, 320);
            gfx.setColor(15954688);
            gfx.fillRect(92, 284, barWidth, 2);
            gfx.setColor(15414784);
            gfx.fillRect(92, 286, barWidth, 2);
            drawIndicator(gfx, 81, 5, 301, 0, 25);
            return;
        }
        // The exit path stops playback and raises both finished flags before leaving for state 4.
        replayPaused = true;
        replayExited = true;
        Match.replayFinished = true;
        setGameState(4);
    }

    private static void drawTeamSelect() {
        // The static layout is painted once per dirty flag. Only the cursor animation and soft
        // keys are drawn every frame.
        if (dirty) {
            gfx.drawImage(background, 0, 0, 0);
            dirty = false;
            gfx.setClip(0, 0, 240, 320);
            drawPanel(6436357, 17, 47, 101, 96);
            drawPanel(6436357, 124, 47, 101, 96);
            drawPanel(6436357, 9, 165, 224, 116);
            fillCenteredRect(12433085, 67, 80, 27, 19);
            fillCenteredRect(12433085, 67, 132, 31, 6);
            uiSprite.drawFrame(gfx, 120, 160, 16);
            if (menuMode == 1) {
                uiSprite.drawFrame(gfx, 120, 160, 17);
                uiSprite.drawFrame(gfx, 67, 113, selectedTeam + 23);
                flagSprite.drawFrame(gfx, 67, 80, selectedTeam);
                drawTeamRadar(selectedTeam);
                drawRatingStars(67, 132, selectedTeam);
            } else if (selectionStep == 0) {
                gfx.setClip(0, 0, 240, 320);
                fillCenteredRect(12433085, 173, 80, 27, 19);
                fillCenteredRect(12433085, 173, 132, 31, 6);
                uiSprite.drawFrame(gfx, 120, 160, 18);
                uiSprite.drawFrame(gfx, 120, 160, 19);
                uiSprite.drawFrame(gfx, 67, 113, selectedTeam + 23);
                flagSprite.drawFrame(gfx, 67, 80, selectedTeam);
                drawRatingStars(67, 132, selectedTeam);
            } else {
                uiSprite.drawFrame(gfx, 67, 113, chosenTeams[0] + 23);
                flagSprite.drawFrame(gfx, 67, 80, chosenTeams[0]);
                drawRatingStars(67, 132, chosenTeams[0]);
                gfx.setClip(0, 0, 240, 320);
                fillCenteredRect(12433085, 173, 80, 27, 19);
                fillCenteredRect(12433085, 173, 132, 31, 6);
                uiSprite.drawFrame(gfx, 120, 160, 18);
                uiSprite.drawFrame(gfx, 173, 113, selectedTeam + 23);
                flagSprite.drawFrame(gfx, 173, 80, selectedTeam);
                drawRatingStars(173, 132, selectedTeam);
            }
            flagSprite.drawFrame(gfx, 120, 160, 64);
        }
        // Teams sit in columns of four, 27 pixels apart across and 22 pixels apart down. Team 5 is
        // column 1, row 1, so the cursor goes at (39, 215).
        drawAnimation(cursorSprite, 12 + selectedTeam / 4 * 27, 193 + selectedTeam % 4 * 22, false);
        drawSoftKeys(0, 1);
    }

    // filled box with a one-pixel border and cut corners
    private static void drawPanel(int borderColor, int x, int y, int width, int height) {
        gfx.setColor(15656943);
        gfx.fillRect(x, y, width, height);
        gfx.setColor(borderColor);
        gfx.drawRect(x, y, width, height);
        // drawRect covers x..x+width, so these lines sit one pixel outside it. They stop one pixel
        // short of each corner.
        gfx.drawLine(x + 1, y - 1, x + width - 1, y - 1);
        gfx.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
        gfx.drawLine(x - 1, y + 1, x - 1, y + height - 1);
        gfx.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
    }

    private static void fillCenteredRect(int color, int centerX, int centerY, int halfWidth, int halfHeight) {
        gfx.setColor(color);
        // The full size is twice each half. Centre 67 with half-width 27 fills x 40..93.
        gfx.fillRect(centerX - halfWidth, centerY - halfHeight, halfWidth << 1, halfHeight << 1);
    }

    private static void drawRatingStars(int x, int y, int team) {
        // There are 32 counts, so team must be 0..31.
        byte[] starCounts = new byte[]{3, 4, 3, 5, 5, 3, 2, 3, 5, 3, 3, 3, 5, 3, 3, 3, 5, 4, 3, 3, 5, 3, 2, 3, 5,
                2, 2, 4, 5, 4, 2, 3};
        byte count = starCounts[team];
        // stars are placed symmetrically around x
        for (int offset = count % 2 == 0 ? 1 : 0; offset < count; offset += 2) {
            uiSprite.drawFrame(gfx, x + offset * 6, y, 120);
            uiSprite.drawFrame(gfx, x - offset * 6, y, 120);
        }
    }

    private static void drawTeamRadar(int team) {
        drawRadarChart(team, 16711680);
    }

    // six-sided chart around (174, 92); each team rating 0..3 picks a point on its spoke
    private static void drawRadarChart(int team, int color) {
        int[][] points = {{0, -6}, {0, -10}, {0, -14}, {0, -18}, {-5, -3}, {-9, -6}, {-13, -8}, {-17, -9}};
        // There is one row per team, 32 teams in the same order as starCounts and the flag frames.
        // Each row holds six ratings from 0 to 3.
        int[][] ratings = {{2, 2, 2, 3, 2, 3}, {2, 2, 2, 3, 1, 3}, {2, 1, 3, 3, 2, 3}, {3, 2, 3, 3, 1, 3},
                {2, 2, 2, 2, 3, 2}, {2, 2, 2, 3, 3, 1}, {2, 2, 2, 2, 1, 2}, {3, 2, 2, 1, 2, 3}, {3, 2, 3, 2, 2, 3},
                {2, 3, 2, 2, 3, 2}, {1, 2, 2, 1, 2, 2}, {0, 1, 2, 2, 1, 2}, {3, 3, 2, 2, 2, 2}, {1, 2, 2, 1, 2, 1},
                {2, 1, 2, 1, 2, 3}, {2, 2, 3, 1, 2, 2}, {3, 2, 3, 3, 2, 3}, {2, 1, 2, 1, 2, 2}, {1, 1, 1, 2, 1, 2},
                {1, 2, 3, 2, 2, 2}, {2, 2, 2, 3, 2, 3}, {1, 1, 1, 2, 0, 2}, {1, 0, 1, 0, 1, 1}, {2, 0, 1, 2, 1, 1},
                {3, 3, 3, 3, 2, 3}, {0, 0, 1, 1, 1, 1}, {3, 2, 2, 2, 1, 1}, {2, 2, 2, 3, 1, 3}, {3, 3, 3, 3, 2, 3},
                {2, 2, 1, 2, 2, 2}, {1, 2, 2, 2, 1, 1}, {2, 2, 1, 1, 2, 2}};
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(color);
        // There are six edges, and edge k joins spoke k to spoke k+1. Edge 5 closes the outline
        // back to spoke 0, so index edge + 1 is never read past 5.
        for (int edge = 0; edge < ratings[0].length; edge++) {
            switch (edge) {
                case 0:
                    // Each edge is drawn twice, one pixel apart, to make a two-pixel line.
                    gfx.drawLine(174 + points[ratings[team][edge]][0], 92 + points[ratings[team][edge]][1],
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]), 92 + points[ratings[team][edge + 1] + 4][1]);
                    gfx.drawLine(174 + points[ratings[team][edge]][0], 92 + points[ratings[team][edge]][1] + 1,
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]), 92 + points[ratings[team][edge + 1] + 4][1] + 1);
                    break;
                case 1:
                    // Upper-right spoke to lower-right spoke: x is mirrored, and the second y is
                    // mirrored downward.
                    gfx.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]), 92 + points[ratings[team][edge] + 4][1],
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]), 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]));
                    gfx.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]), 92 + points[ratings[team][edge] + 4][1] + 1,
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]) - 1, 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]));
                    break;
                case 2:
                    gfx.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]), 92 + Math.abs(points[ratings[team][edge] + 4][1]),
                            174 + Math.abs(points[ratings[team][edge + 1]][0]), 92 + Math.abs(points[ratings[team][edge + 1]][1]));
                    gfx.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]) - 1, 92 + Math.abs(points[ratings[team][edge] + 4][1]),
                            174 + Math.abs(points[ratings[team][edge + 1]][0]), 92 + Math.abs(points[ratings[team][edge + 1]][1]) - 1);
                    break;
                case 3:
                    // Bottom spoke to lower-left spoke: only y is mirrored, so x stays on the
                    // left.
                    gfx.drawLine(174 + points[ratings[team][edge]][0], 92 + Math.abs(points[ratings[team][edge]][1]),
                            174 + points[ratings[team][edge + 1] + 4][0], 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]));
                    gfx.drawLine(174 + points[ratings[team][edge]][0], 92 + Math.abs(points[ratings[team][edge]][1]) - 1,
                            174 + points[ratings[team][edge + 1] + 4][0], 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]) - 1);
                    break;
                case 4:
                    gfx.drawLine(174 + points[ratings[team][edge] + 4][0], 92 + Math.abs(points[ratings[team][edge] + 4][1]),
                            174 + points[ratings[team][edge + 1] + 4][0], 92 + points[ratings[team][edge + 1] + 4][1]);
                    gfx.drawLine(174 + points[ratings[team][edge] + 4][0], 92 + Math.abs(points[ratings[team][edge] + 4][1]) - 1,
                            174 + points[ratings[team][edge + 1] + 4][0] - 1, 92 + points[ratings[team][edge + 1] + 4][1]);
                    break;
                case 5:
                    // Upper-left spoke back to the top spoke, which closes the polygon.
                    gfx.drawLine(174 + points[ratings[team][edge] + 4][0], 92 + points[ratings[team][edge] + 4][1], 174 + points[ratings[team][0]][0],
                            92 + points[ratings[team][0]][1]);
                    gfx.drawLine(174 + points[ratings[team][edge] + 4][0] - 1, 92 + points[ratings[team][edge] + 4][1], 174 + points[ratings[team][0]][0],
                            92 + points[ratings[team][0]][1] - 1);
                    break;
                default:
                    break;
            }
        }
    }

    private static void drawMatchStats() {
        // The flag is cleared, but the whole screen is still redrawn on every call.
        if (dirty) {
            dirty = false;
        }
        gfx.drawImage(background, 0, 0, 0);
        gfx.setClip(0, 0, 240, 320);
        drawPanel(6436357, 26, 40, 191, 239);
        fillCenteredRect(12433085, 67, 63, 27, 19);
        fillCenteredRect(12433085, 173, 63, 27, 19);
        uiSprite.drawFrame(gfx, 120, 160, 59);
        uiSprite.drawFrame(gfx, 120, 160, 60);
        uiSprite.drawFrame(gfx, 67, 93, chosenTeams[0] + 23);
        uiSprite.drawFrame(gfx, 173, 93, chosenTeams[1] + 23);
        flagSprite.drawFrame(gfx, 67, 63, 0 + chosenTeams[0]);
        flagSprite.drawFrame(gfx, 173, 63, 0 + chosenTeams[1]);
        uiSprite.drawFrame(gfx, 120, 63, 77);
        drawDigits(uiSprite, 110, 63, 14, Match.homeTeam.goals, 78);
        drawDigits(uiSprite, 130, 63, 14, Match.awayTeam.goals, 78);
        for (int row = 0; row < 8; row++) {
            // for rows 4 and 5 the lower value is the better one
            if (row > 3 && row < 6) {
                // Both sides get frame 98 for the better value and frame 88 otherwise. A tie gives
                // 88 to both.
                drawDigits(uiSprite, 100, 109 + row * 20, 6, teamStats[0][row], teamStats[0][row] < teamStats[1][row] ? 98 : 88);
                drawDigits(uiSprite, 140, 109 + row * 20, 6, teamStats[1][row], teamStats[1][row] < teamStats[0][row] ? 98 : 88);
            } else {
                drawDigits(uiSprite, 100, 109 + row * 20, 6, teamStats[0][row], teamStats[0][row] > teamStats[1][row] ? 98 : 88);
                drawDigits(uiSprite, 140, 109 + row * 20, 6, teamStats[1][row], teamStats[1][row] > teamStats[0][row] ? 98 : 88);
            }
            // Rows 6 and 7 also get a marker: frame 134 for the strictly larger side, 135
            // otherwise.
            if (row > 5 && row < 8) {
                uiSprite.drawFrame(gfx, 100, 109 + row * 20, teamStats[0][row] > teamStats[1][row] ? 134 : 135);
                uiSprite.drawFrame(gfx, 140, 109 + row * 20, teamStats[1][row] > teamStats[0][row] ? 134 : 135);
            }
        }
        drawSoftKeys(0, -1);
        repaintScreen();
    }

    private static void drawSaveConfirm() {
        if (dirty) {
            dirty = false;
            gfx.drawImage(background, 0, 0, 0);
            gfx.setClip(0, 0, 240, 320);
            drawPanel(6436357, 1, 106, 238, 102);
            uiSprite.drawFrame(gfx, 120, 160, 62);
            if (cursor == 0) {
                drawText(gfx, "\u6ce8\u610f:\u65e7\u5b58\u6863\u5c06\u88ab\u8986\u76d6", 120, 128, 1, 1, 2);
            } else if (menuMode == 1 && savedGame != 0) {
                drawText(gfx, "\u8bfb\u53d6\u5f53\u524d\u5b58\u6863", 120, 128, 1, 1, 2);
            } else {
                drawText(gfx, "\u6ce8\u610f:\u76ee\u524d\u6ca1\u6709\u5b58\u6863", 120, 128, 1, 1, 2);
            }
            for (int option = 0; option < 2; option++) {
                if (cursor == option) {
                    uiSprite.drawFrame(gfx, 120, 160, 63 + option);
                }
            }
        }
        drawSoftKeys(0, 1);
    }

    // fills the shade buffer with one color at one of eight alpha levels
    private static void buildShadeBuffer(int color, int level) {
        shadeBuffer = null;
        shadeBuffer = new int[7680];
        // Each entry sets only the top alpha byte, and opacity rises with level. Level 0 is fully
        // transparent. Level must be 0..7.
        int[] alphas = {0, 117440512, 838860800, 1275068416, 1694498816, 2130706432, -1744830464, -1325400064};
        for (int k = 0; k < alphas.length; k++) {
            // The colour is ORed into every alpha value, so it should carry no alpha bits of its
            // own.
            alphas[k] = color | alphas[k];
        }
        for (int k = 0; k < shadeBuffer.length; k++) {
            shadeBuffer[k] = alphas[level];
        }
    }

    /**
     * Ten 32-row strips cover the full 240x320 screen. The clip limits the shade to the given
     * rectangle. buildShadeBuffer must have run first.
     */
    private static void drawShade(int x, int y, int width, int height) {
        gfx.setClip(x, y, width, height);
        for (int strip = 0; strip < 10; strip++) {
            gfx.drawRGB(shadeBuffer, 0, 240, 0, strip * 32, 240, 32, true);
        }
    }

    private static void drawAbout() {
        marqueeX--;
        if (marqueeX < -320) {
            marqueeX = 240;
        }
        if (dirty) {
            gfx.drawImage(background, 0, 0, 0);
            menuSprite.drawFrame(gfx, 0, 100, 3);
            dirty = false;
        }
        if (!inGame) {
            gfx.setClip(0, 0, 240, 320);
        }
        gfx.setColor(0);
        drawOutlinedText(0, 16777215, "\u6e38\u620f\u540d\u79f0\uff1a", 120, 64, 65);
        drawOutlinedText(0, 16777215, "2010\u4e16\u754c\u8db3\u7403\u8054\u8d5b", 120, 84, 65);
        drawOutlinedText(0, 16777215, "\u53d1\u884c\u5546:\u793a\u4f8b\u53d1\u884c", 120, 104, 65);
        drawOutlinedText(0, 16777215, "\u5de5\u4f5c\u5ba4", 120, 124, 65);
        drawOutlinedText(0, 16777215, "\u63d0\u4f9b\u5546:\u793a\u4f8b\u5f00\u53d1", 120, 144, 65);
        drawOutlinedText(0, 16777215, "\u56e2\u961f", 120, 164, 65);
        drawOutlinedText(0, 16777215, "\u5ba2\u670d\u7535\u8bdd:0000000000", 120, 184, 65);
        drawOutlinedText(0, 16777215, "\u5ba2\u670d\u4fe1\u7bb1:", 120, 204, 65);
        drawOutlinedText(0, 16777215, "support@publisher.example", 120, 224, 65);
        drawOutlinedText(0, 16777215, "\u516c\u53f8\u7f51\u7ad9:", 120, 244, 65);
        drawOutlinedText(0, 16777215, "www.publisher.example", 120, 264, 65);
        drawSoftKeys(-1, 1);
        repaintScreen();
    }

    private static void drawHelp() {
        if (dirty) {
            gfx.drawImage(background, 0, 0, 0);
            menuSprite.drawFrame(gfx, 0, 100, 5);
            dirty = false;
        }
        if (!inGame) {
            gfx.setClip(0, 0, 240, 320);
        }
        gfx.setClip(0, 0, 240, 320);
        drawOutlinedText(0, 16777215, " \u6b64\u6e38\u620f\u65e0\u58f0\u97f3   ", 120, 246, 65);
        drawOutlinedText(0, 16777215, " \u5448\u73b0\u903c\u771f\u6bd4\u8d5b\u6c1b\u56f4\uff0c", 120, 106, 65);
        drawOutlinedText(0, 16777215, " \u4f53\u9a8c\u8db3\u7403\u65e0\u9650\u4e50\u8da3\u3002", 120, 126, 65);
        drawOutlinedText(0, 16777215, "\u65b9\u5411\u952e: \u5954\u8dd1", 120, 146, 65);
        drawOutlinedText(0, 16777215, " 5 \u952e: \u4f20\u7403/\u62a2\u65ad", 120, 166, 65);
        drawOutlinedText(0, 16777215, " 0 \u952e: \u5c04\u95e8/\u94f2\u7403", 120, 186, 65);
        drawOutlinedText(0, 16777215, " # \u952e: \u957f\u4f20\u7403/\u94f2\u7403", 120, 206, 65);
        drawOutlinedText(0, 16777215, " \u53f3\u8f6f\u952e: \u542f\u52a8\u65f6\u5149\u6c99\u6f0f", 120, 226, 65);
        drawSoftKeys(-1, 1);
        repaintScreen();
    }

    private static void updateOptionsMenu() {
        // In a match there is one item. When the match has ended, or period is 99, only the quit
        // item is offered.
        int itemCount = inGame ? 1 : 3;
        int quitOnly = 0;
        if (inGame && (matchEnded || period == 99)) {
            quitOnly = 1;
            itemCount = 1;
        }
        if (dirty) {
            if (inGame) {
                drawPitch(cameraX, cameraY);
                drawMatchObjects();
                gfx.setClip(0, 0, 100, 320);
                drawHud(gfx);
            } else {
                gfx.drawImage(background, 0, 0, 0);
            }
            drawShade(3, 99, 144, 143);
            menuSprite.drawFrame(gfx, 0, 100, 2);
            drawMenuCursor(gfx, 0, 105, itemCount, cursor);
            if (itemCount == 4) {
                menuSprite.drawFrame(gfx, 0, 100, 6);
            } else if (itemCount == 3) {
                menuSprite.drawFrame(gfx, 0, 100, 7);
            } else if (itemCount == 2) {
                menuSprite.drawFrame(gfx, 0, 100, 9);
            } else {
                menuSprite.drawFrame(gfx, 0, 100, 11);
            }
            // A forced redraw keeps dirty set, so the next frame repaints the backdrop again.
            if (forceRedraw) {
                forceRedraw = false;
            } else {
                dirty = false;
            }
        }
        if (quitOnly != 0) {
            menuSprite.drawFrame(gfx, 120, 125, soundEnabled ? 18 : 19);
        } else if (itemCount == 3) {
            menuSprite.drawFrame(gfx, 120, 125, soundEnabled ? 18 : 19);
        } else {
            menuSprite.drawFrame(gfx, 120, 125, soundEnabled ? 18 : 19);
        }
        if (!inGame) {
            if (itemCount == 3) {
                menuSprite.drawFrame(gfx, 105, 151, 14 + difficulty);
                menuSprite.drawFrame(gfx, 95, 177, 20 + matchLengthOption);
            } else {
                menuSprite.drawFrame(gfx, 105, 177, 14 + difficulty);
                menuSprite.drawFrame(gfx, 95, 203, 20 + matchLengthOption);
            }
        }
        drawSoftKeys(2, 1);
        repaintScreen();
        navigateMenu(itemCount, 16, 1);
        // Back returns to state 3 during a match and to state 101 from the main menu.
        if (isKeyPressed(4096)) {
            if (inGame) {
                setMenuState(3);
            } else {
                setMenuState(101);
            }
        }
        if (cursor == 0) {
            // 8448 is 8192 plus 256, the two keys used for confirming elsewhere.
            if (isKeyPressed(8448)) {
                if (quitOnly != 0) {
                    // The first press only arms quitConfirmed. A second press clears it and leaves
                    // the match.
                    quitConfirmed = !quitConfirmed;
                    if (!quitConfirmed) {
                        try {
                            exitToMenu();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    soundEnabled = !soundEnabled;
                }
                dirty = true;
            }
        } else if (cursor == 1) {
            if (isKeyPressed(8448)) {
                dirty = true;
                // Each press steps to the next of three settings through wrap. The same applies to
                // the match length below.
                difficulty = wrap(++difficulty, 3);
            }
        } else if (cursor == 2 && isKeyPressed(8448)) {
            dirty = true;
            matchLengthOption = wrap(++matchLengthOption, 3);
        }
        // Outside a match, the title frame and soft keys are drawn again after input handling.
        if (!inGame) {
            menuSprite.drawFrame(gfx, 0, 100, 2);
            drawSoftKeys(-1, 1);
        }
    }

    private static void drawChoiceMenu() {
        if (dirty) {
            gfx.drawImage(background, 0, 0, 0);
            dirty = false;
        }
        if (!inGame) {
            drawMenuBackground();
        }
        drawMenuFrame(40, 125, 160, 3, 30, 100, false, true);
        for (int item = 0; item < 3; item++) {
            // Items come from texts 31..33 and are 27 pixels apart, starting at menuTop. The
            // selected one uses style 2.
            drawText(gfx, texts[31 + item], 120, menuTop + item * 27 + 5, 1, 1, item == cursor ? 2 : 3);
        }
        repaintScreen();
        navigateMenu(3, 16, 1);
    }

    private static void drawDialog() {
        if (dirty) {
            if (inGame) {
                drawPitch(cameraX, cameraY);
                drawMatchObjects();
                gfx.setClip(0, 0, 100, 320);
                drawHud(gfx);
            } else {
                gfx.setClip(0, 0, 240, 320);
                gfx.drawImage(background, 0, 0, 0);
            }
            // Dialog type 2 draws only the backdrop, with no shaded box or choices.
            if (dialogType != 2) {
                drawShade(3, 99, 144, 143);
                menuSprite.drawFrame(gfx, 0, 100, 4);
                drawMenuCursor(gfx, 0, 105, 2, cursor);
                menuSprite.drawFrame(gfx, 0, 100, 12);
            }
            if (forceRedraw) {
                forceRedraw = false;
            } else {
                dirty = false;
            }
        }
        if (!inGame && dialogType != 2) {
            menuSprite.drawFrame(gfx, 0, 100, 4);
            drawMenuCursor(gfx, 0, 105, 2, cursor);
            menuSprite.drawFrame(gfx, 0, 100, 12);
        }
        if (!inGame && dialogType == 1) {
            menuSprite.drawFrame(gfx, 0, 100, 4);
        }
        drawSoftKeys(0, -1);
        repaintScreen();
    }

    private static void drawLogoScreen() {
        if (dirty) {
            gfx.drawImage(background, 0, 0, 0);
            dirty = false;
            // The logo is prepared only on the redraw that clears dirty, not on every frame.
            prepareLogo();
        }
        drawAnimation(logoSprite, 120, 160, false);
        repaintScreen();
    }

    private static void startNextPeriod() {
        // keepMatchTime preserves the remaining clock across the period change. Otherwise it
        // resets from the chosen length. For example, 5 minutes gives 300000 ms.
        if (!keepMatchTime) {
            matchTimeMillis = matchMinutes[matchLengthOption] * 60 * 1000;
        }
        period++;
        periodTime = 0L;
        // Periods 1 and 2 are 45-minute halves, and periods 3 and 4 last 15 minutes. The displayed
        // clock starts at 45 for period 2, at 15 for period 4, and at 0 otherwise.
        periodStartMinute = period == 2 ? 45 : period == 4 ? 15 : 0;
        periodMinute = 0;
        periodEnded = false;
        periodLength = period <= 2 ? 45 : 15;
    }
}
