import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every field is static, so all instances share one game state. The drawing helpers paint through
 * screen, which must be set before they run, and coordinates assume a 240 by 320 screen.
 */
public final class GameCanvas extends Canvas implements Runnable, GameHost {
    static int canvasMode;
    static boolean pauseFlag;
    static boolean soundEnabled;
    static boolean vibrationEnabled;
    static Image bufferImage;
    static Graphics bufferGraphics;
    static Image backImage;
    static Actor mainActor;
    public static int counterValue;
    public static boolean running;
    static int D_POINT;
    static int D_LASTPOINT;
    static int viewMode;
    static Random random;
    static int keyState;
    static int lastKey;
    static int cursorX;
    static int cursorY;
    static int scrollY;
    static int frameDelay;
    static int frameCount;
    static int pointerX;
    static int pointerY;
    static int loadStep;
    static int loadTotal;
    static short[][] tileMap;
    static byte[] tileFlags;
    static String[] teamNames;
    static byte[] teamIds;
    static String[][] playerNames;
    static String[] menuLabels;
    static byte[][] teamAttributes;
    static byte[] teamStats;
    static byte[] playerStats;
    private static boolean introEnabled;
    static boolean dataLoaded;
    static final byte[] keyTable;
    static byte currentRound;
    static boolean saveExists;
    static byte[] teamOrder;
    static int D_INTRODONE;
    static byte[] fixtures;
    static byte fixtureIndex;
    static int PLAY_TYPE;
    static int leagueSlot;
    static int matchCount;
    static boolean redrawAgain;
    public static long startTime;
    public static boolean introPending;
    private static Graphics screen;
    public static String[] textTable;
    public static Sprite menuSprite;
    public static Sprite flagSprite;
    public static Sprite hudSprite;
    public static Sprite bannerSprite;
    public static Image backgroundImage;
    static Sprite titleSprite;
    static Sprite softKeySprite;
    static Sprite cursorSprite;
    static Sprite arrowSprite;
    static Actor homeKit;
    static Actor awayKit;
    static Sprite homeKitSprite;
    static Sprite awayKitSprite;
    static int[] saveBuffer;
    static int difficulty;
    static int matchLength;
    public static int menuState;
    private static int D_INTRODTWO;
    private static int selection;
    private static int controlMode;
    private static int[] selectedItem1;
    public static byte[] resultList;
    public static int listBase;
    public static int listCount;
    public static int animTick;
    private static int tableTextY;
    public static int ringX;
    public static int ringCycle;
    public static int ringOffset;
    public static int ringColor;
    public static int ringSize;
    private static boolean D_CATCH;
    public static boolean D_SCENERUNNING;
    private static int settingsPage;
    private static boolean needsRedraw;
    static int homeKitFrame;
    static int awayKitFrame;
    static int[] wheelOffsetX;
    static final int[] wheelBaseX;
    static int[] wheelOffsetY;
    static int[] wheelScroll;
    static int wheelDirection;
    static int battleMode;
    protected static int viewX;
    protected static int viewY;
    static boolean D_NEWPOINT;

    /**
     * Draws s in colour i2 shifted one pixel left, right, up and down, then in colour i on top,
     * giving a one-pixel outline in the small plain system font.
     */
    private static void drawOutlinedText(int i, int i2, String s, int x, int y, int i6) {
        Font font = Font.getFont(0, 0, 8);
        screen.setFont(font);
        screen.setColor(i2);
        screen.drawString(s, x - 1, y, i6);
        screen.drawString(s, x + 1, y, i6);
        screen.drawString(s, x, y - 1, i6);
        screen.drawString(s, x, y + 1, i6);
        screen.setColor(i);
        screen.drawString(s, x, y, i6);
    }

    private static void drawBanner(int i) {
        // A run from 0 steps 15 per frame to 150, 3 per frame through 180, then 15 again. The last
        // drawn frame is at 228, and every later call draws nothing.
        if (animTick >= 220) {
            return;
        }
        // slow down while the banner is in the middle of the screen
        if (animTick > 140 && animTick <= 180) {
            animTick += 3;
        } else {
            animTick += 15;
        }
        // The last drawText argument is 4 only while the stepped tick lies in the slow band from
        // 140 to 180; otherwise it is 2.
        if (animTick > 180 || animTick < 140) {
            bannerSprite.paint(screen, 120, 270, 0);
            hudSprite.paint(screen, 120, 270, 35);
            drawText(screen, GameHost.texts[i], 120, 272, 1, 1, 2);
        } else {
            bannerSprite.paint(screen, 120, 270, 0);
            hudSprite.paint(screen, 120, 270, 35);
            drawText(screen, GameHost.texts[i], 120, 272, 1, 1, 4);
        }
    }

    private static void drawVersus() {
        if (viewMode == 2) {
            return;
        }
        hudSprite.paint(screen, 0, 188, 0);
        // In PLAY_TYPE 0 the selected value is used as the flag frame directly; otherwise it is
        // first mapped through teamOrder.
        if (PLAY_TYPE == 0) {
            flagSprite.paint(screen, 24, 209, selectedItem1[0]);
        } else {
            flagSprite.paint(screen, 24, 209, teamOrder[selectedItem1[0]] + 0);
        }
        if (PLAY_TYPE == 0) {
            flagSprite.paint(screen, 216, 209, selectedItem1[1]);
        } else {
            flagSprite.paint(screen, 216, 209, teamOrder[selectedItem1[1]] + 0);
        }
        drawNumber(hudSprite, 93, 209, 14, MatchEngine.homeTeam.goals, 14);
        drawNumber(hudSprite, 147, 209, 14, MatchEngine.awayTeam.goals, 14);
        hudSprite.paint(screen, 120, 209, 24);
    }

    private static void drawPrompt() {
        // The HUD waits 40 ticks in match state 6 and 240 in any other state.
        if (MatchEngine.state == 6) {
            if (MatchEngine.stateTime <= 40) {
                return;
            }
        } else if (MatchEngine.stateTime <= 240) {
            return;
        }
        drawHud();
        if (listCount == listBase) {
            hudSprite.paint(screen, 30, 233, 26);
            drawSegments(screen, counterValue, 75, 245, 2, 9);
            return;
        }
        // The first 17 ticks draw the list with offset 3, using light rows and upward triangles;
        // later ticks use offset 0.
        drawTeamList(animTick < 17 ? 3 : 0);
        // At tick 29 the list collapses, so the next call shows the counter instead.
        if (animTick == 29 && listCount != listBase) {
            listCount = listBase;
        }
    }

    private static void drawTeamList(int i) {
        screen.setClip(0, 0, 240, 320);
        drawFrame();
        screen.setClip(0, 0, 240, 320);
        screen.setColor(16777215);
        screen.drawRect(70, 143, 100, 37);
        screen.drawArc(94, 34, 52, 52, 180, 180);
        int i2 = 0;
        screen.setColor(13421772);
        for (int i6 = 0; i6 < listCount - listBase; i6++) {
            screen.setColor(i == 3 ? 13421772 : 10066329);
            // The clip is 65 pixels tall over 19-pixel rows, so at most three rows and part of a
            // fourth show, whatever the row count.
            screen.setClip(50, 208, 190, 65);
            screen.fillRect(68, 211 + 19 * i6, 155, 18);
            screen.setColor(i == 3 ? 39168 : 16737792);
            int i7 = 228 + 19 * i6;
            screen.fillTriangle(210, i7 - (i == 3 ? 0 : 5), 219, i7 - (i == 3 ? 0 : 5), 214, i7 - (i == 3 ? 5 : 0));
            // resultList is read from index i + 3 - listCount upward, so listCount and i must keep
            // every read inside resultList. teamStats holds 10 bytes per team, and byte 7 picks a
            // label at textTable[82 + value].
            drawText(screen, new StringBuffer().append(textTable[82 + teamStats[0 + resultList[i6 + i + 3 - listCount] * 10 + 7]]).append("    ").append(playerNames[0][resultList[i6 + i + 3 - listCount]]).toString(), 74, 215 + 19 * i6, 1, 0, i == 3 ? 2 : 0);
        }
    }

    /**
     * Draws a table of i4 rows, each 27 pixels tall, at (i, i2) and i3 wide. z2 shades the odd
     * rows, and z adds a white box of width i6 at offset i5 in each row. Black lines one pixel
     * outside the right and bottom edges form a shadow, and tableTextY is left at the top plus 2.
     */
    private static void drawTable(int i, int i2, int i3, int i4, int i5, int i6, boolean z, boolean z2) {
        screen.setClip(0, 0, 240, 320);
        screen.setColor(16777215);
        tableTextY = i2 + 2;
        screen.setColor(5592405);
        screen.fillRect(i + 1, i2 + 1, i3 - 1, 27 * i4 - 1);
        if (z2) {
            for (int j = 1; j < i4; j += 2) {
                screen.setColor(3355443);
                screen.fillRect(i + 1, i2 + 1 + 27 * j, i3 - 1, 27);
            }
        }
        screen.setColor(16777215);
        screen.drawRect(i, i2, i3, 27 * i4);
        screen.setColor(0);
        screen.drawLine(i + 1, i2 + 27 * i4 + 1, i + i3, i2 + 27 * i4 + 1);
        screen.drawLine(i + i3 + 1, i2 + 1, i + i3 + 1, i2 + 27 * i4 + 1);
        screen.setColor(16777215);
        screen.setColor(15425025);
        screen.setColor(16752128);
        if (!z) {
            return;
        }
        for (int k = 0; k < i4; k++) {
            // && binds tighter than ||, so on menu state 120 boxes go only on the first three
            // rows, and with exactly two rows only on the second.
            if (menuState != 120 || k <= 2 && (i4 != 2 || k <= 0)) {
                screen.setColor(16777215);
                screen.fillRect(i + i5, i2 + 2 + 27 * k + 1 - 1, i6, 19);
                screen.setColor(0);
                screen.drawLine(i + i5, i2 + 2 + 27 * k + 1 - 1, i + i5, i2 + 2 + 27 * k + 20 - 3 + 1);
                screen.drawLine(i + i5, i2 + 2 + 27 * k + 1 - 1, i + i5 + i6, i2 + 2 + 27 * k + 1 - 1);
            }
        }
    }

    /**
     * Only the selected row's highlight is painted, with rows 27 pixels apart; the clip is left on
     * the last row.
     */
    private static void drawMenuItems(Graphics g, int x, int y, int textCount, int selectedIndex) {
        for (int idx = 0; idx < textCount; idx++) {
            g.setClip(x, y, 200, 27);
            if (selectedIndex == idx) {
                bannerSprite.paint(g, x + 3, y + 14, 1);
            }
            y += 27;
        }
    }

    private static void drawFrame() {
        screen.setColor(16777215);
        screen.drawLine(72, 58, 166, 58);
        screen.drawLine(166, 58, 216, 194);
        screen.drawLine(216, 194, 24, 194);
        screen.drawLine(24, 194, 72, 58);
    }

    private static void drawBackground(int i) {
        screen.setColor(16777215);
        screen.setClip(0, 0, 240, 320);
        screen.fillRect(0, 40, 240, 320);
        screen.setColor(6433918);
        screen.fillRect(120, 66, 120, 4);
        screen.fillRect(60, 279, 180, 4);
        int i2 = 0;
        // Adding 257 raises the green and blue bytes by one each with no carry: from the reset
        // value 0xADAAAA it takes 85 frames to land exactly on the cap 0xADFFFF, where the colour
        // then holds.
        ringColor = ringColor < 11403263 ? (ringColor += 257) : 11403263;
        for (int i6 = 0; i6 < 2; i6++) {
            // The first copy is drawn only while ringX is at most 240. The second, 420 pixels
            // further left, is always drawn.
            if (i6 != 0 || ringX <= 240) {
                drawRings(ringX - i6 * 420 + ringOffset * 5, 70 + ringOffset * 5, ringColor, ringSize);
            }
        }
        // ringCycle counts 1 to 80 and then wraps back to 1.
        ringCycle = ringCycle == 80 ? 1 : ++ringCycle;
        // restart the ripple at a new random position
        if (ringSize > 70) {
            ringSize = 5;
            ringColor = 11381418;
            ringOffset = randomRange(10, 30);
        }
        ringSize++;
    }

    private static void drawDefaultBackground() {
        drawBackground(-1);
    }

    private static void drawRings(int x, int y, int color, int radius) {
        screen.setColor(color);
        // At most three circles are drawn, and a size below 5 draws none. Each inner circle is 5
        // pixels smaller and inset by ring * 5 / 2 (0, 2, 5), so they stay nearly centred.
        int limit = Math.min(radius / 5, 3);
        for (int ring = 0; ring < limit; ring++) {
            screen.drawArc(x + ring * 5 / 2, y + ring * 5 / 2, radius - ring * 5, radius - ring * 5, 0, 360);
        }
    }

    private static void animateIntro() {
        fillScreen(16777215);
        // Using x = animTick - 70 slides the segments right. The step drops from 5 to 1 for ticks
        // 165 to 224, holding them near x 95 to 155 for 60 frames. The whole run from 0 lasts
        // about 139 frames.
        drawSegments(screen, 88, animTick - 70, 160, 2, 25);
        if (animTick >= 165 && animTick < 225) {
            animTick++;
        } else {
            animTick += 5;
        }
        if (animTick > 450) {
            // drawOverlay still runs on this frame after returnToMenu.
            returnToMenu();
        }
        drawOverlay();
    }

    private static void returnToMenu() {
        setMenuState(101);
        D_INTRODONE = 0;
        resetAnimation();
        D_CATCH = false;
    }

    private static void saveGame() {
        saveBuffer = null;
        D_INTRODONE = 0;
        // Cup progress is stored under "cup_sav". League games go to "league_sav" plus the slot,
        // so slot 2 gives "league_sav2".
        saveToStore(true, PLAY_TYPE == 1 ? "cup_sav" : new StringBuffer().append("league_sav").append(leagueSlot).toString());
        resetAnimation();
        D_CATCH = false;
        setMenuState(101);
    }

    public static void resetAnimation() {
        animTick = 0;
    }

    /**
     * Runs one frame for the current menuState. Unlisted states draw nothing but still advance
     * D_INTRODTWO.
     */
    private static void updateState() {
        switch (menuState) {
            case 3:
                handleOptionsMenu();
                break;
            case 50:
                drawReplayControls();
                break;
            case 51:
                D_NEWPOINT = true;
                D_LASTPOINT = D_POINT;
                // State 51 flags D_NEWPOINT, records the current point as the last one, and hands
                // over to state 50 for the next call.
                setMenuState(50);
                break;
            case 101:
                // D_INTRODTWO is incremented after the switch on every call, so this clears
                // introPending only on the call where it equals 1.
                if (D_INTRODTWO == 1 && introPending && introEnabled) {
                    introPending = false;
                }
                drawSpinner();
                drawOverlay();
                break;
            case 103:
                drawSetupScreen();
                drawOverlay();
                break;
            case 106:
                drawCompareScreen();
                break;
            case 110:
                drawSaveScreen();
                drawOverlay();
                break;
            case 111:
                drawOverlay();
                break;
            case 112:
                animateIntro();
                break;
            case 113:
                drawOverlay();
                break;
            case 114:
                drawResultScreen();
                drawOverlay();
                break;
            case 115:
                drawSquadSelect();
                drawOverlay();
                break;
            case 116:
                drawFormation();
                drawOverlay();
                break;
            case 117:
                drawMatchSetup(selectedItem1[0], selectedItem1[1]);
                drawOverlay();
                break;
            case 118:
                drawTeamSelect();
                drawOverlay();
                break;
            case 119:
                drawCreditsScreen();
                break;
            case 120:
                drawOptionsScreen();
                break;
            case 121:
                drawHelpScreen();
                break;
            case 124:
                drawSettingsScreen();
                break;
            case 126:
                drawStatsScreen();
                break;
            case 128:
                // State 128 only redirects to 114, so the result screen is drawn on the next call.
                setMenuState(114);
                break;
            case 131:
                drawExtrasScreen();
                break;
            default:
                break;
        }
        D_INTRODTWO++;
    }

    private static void drawSquadSelect() {
        // Panels, flags and numbers are painted only on a redraw frame, while the soft keys below
        // are drawn every frame.
        if (needsRedraw) {
            screen.drawImage(backgroundImage, 0, 0, 0);
            needsRedraw = false;
            screen.setClip(0, 0, 240, 320);
            drawPanel(6436357, 23, 60, 191, 100);
            drawPanel(6436357, 23, 166, 191, 97);
            fillCenteredRect(12433085, 71, 100, 27, 19);
            fillCenteredRect(12433085, 169, 100, 27, 19);
            fillCenteredRect(12433085, 71, 203, 27, 19);
            fillCenteredRect(12433085, 169, 203, 27, 19);
            menuSprite.paint(screen, 120, 160, 130);
            // fixtures holds 8 bytes per selection: two team indices and two drawn values for the
            // first match, then the same for a second match. The second match is drawn only while
            // D_INTRODONE is below 6.
            if (D_INTRODONE < 6) {
                menuSprite.paint(screen, 120, 160, 131);
            }
            menuSprite.paint(screen, 143, 59, 69 + selection);
            menuSprite.paint(screen, 71, 146, teamOrder[fixtures[selection * 8]] + 23);
            menuSprite.paint(screen, 169, 146, teamOrder[fixtures[selection * 8 + 1]] + 23);
            flagSprite.paint(screen, 71, 100, teamOrder[fixtures[selection * 8]] + 0);
            flagSprite.paint(screen, 169, 100, teamOrder[fixtures[selection * 8 + 1]] + 0);
            drawNumber(menuSprite, 105, 100, 14, teamOrder[fixtures[selection * 8 + 2]], 78);
            drawNumber(menuSprite, 135, 100, 14, teamOrder[fixtures[selection * 8 + 3]], 78);
            if (D_INTRODONE < 6) {
                menuSprite.paint(screen, 71, 249, teamOrder[fixtures[selection * 8 + 4]] + 23);
                menuSprite.paint(screen, 169, 249, teamOrder[fixtures[selection * 8 + 5]] + 23);
                flagSprite.paint(screen, 71, 203, teamOrder[fixtures[selection * 8 + 4]] + 0);
                flagSprite.paint(screen, 169, 203, teamOrder[fixtures[selection * 8 + 5]] + 0);
                drawNumber(menuSprite, 105, 203, 14, teamOrder[fixtures[selection * 8 + 6]], 78);
                drawNumber(menuSprite, 135, 203, 14, teamOrder[fixtures[selection * 8 + 7]], 78);
            }
            // The cursor is drawn only while D_INTRODONE is below 5.
            if (D_INTRODONE < 5) {
                drawSpriteAt(cursorSprite, 120, 160, false);
            }
        }
        drawSoftKeys(0, -1);
    }

    private static void drawTeamSelect() {
        if (needsRedraw) {
            needsRedraw = false;
            screen.drawImage(backgroundImage, 0, 0, 0);
            screen.setClip(0, 0, 240, 320);
            drawPanel(6436357, 23, 55, 90, 55);
            drawPanel(6436357, 129, 55, 90, 55);
            drawPanel(6436357, 22, 119, 197, 25);
            drawPanel(6436357, 22, 152, 197, 110);
            fillCenteredRect(12433085, 84, 205, 61, 40);
            fillCenteredRect(12433085, 67, 132, 41, 10);
            fillCenteredRect(12433085, 173, 132, 41, 10);
            fillCenteredRect(12433085, 67, 85, 27, 19);
            fillCenteredRect(12433085, 173, 85, 27, 19);
            menuSprite.paint(screen, 120, 160, 121);
            menuSprite.paint(screen, 120, 160, 132 + difficulty);
            menuSprite.paint(screen, 120, 160, 123 + selection);
            menuSprite.paint(screen, 120, 160, 136 + controlMode);
            menuSprite.paint(screen, 120, 160, 139 + difficulty);
            menuSprite.paint(screen, 120, 160, 126 + matchLength);
            flagSprite.paint(screen, 67, 85, 0 + selectedItem1[0]);
            flagSprite.paint(screen, 173, 85, 0 + selectedItem1[1]);
            menuSprite.paint(screen, 67, 132, 23 + selectedItem1[0]);
            menuSprite.paint(screen, 173, 132, 23 + selectedItem1[1]);
        }
        // The selection marker is painted every frame at 26-pixel steps over the cached
        // background.
        menuSprite.paint(screen, 120, 160 + selection * 26, 122);
        drawSoftKeys(0, 1);
    }

    private static void drawMatchSetup(int i, int i2) {
        if (needsRedraw) {
            needsRedraw = false;
            screen.drawImage(backgroundImage, 0, 0, 0);
            screen.setClip(0, 0, 240, 320);
            drawPanel(6436357, 25, 57, 88, 77);
            drawPanel(6436357, 127, 57, 88, 77);
            drawPanel(6436357, 25, 146, 192, 110);
            drawPanel(6436357, 40, 150, 162, 20);
            fillCenteredRect(12433085, 67, 85, 27, 19);
            fillCenteredRect(12433085, 173, 85, 27, 19);
            fillCenteredRect(12433085, 67, 213, 27, 29);
            fillCenteredRect(12433085, 173, 213, 27, 29);
            menuSprite.paint(screen, 120, 160, 55);
            menuSprite.paint(screen, 67, 120, 23 + i);
            menuSprite.paint(screen, 173, 120, 23 + i2);
            // each team has two kits: frame i * 2 is the home kit, i * 2 + 1 the away kit
            if (selection % 2 == 0) {
                homeKitFrame = i << 1;
                homeKit.reset();
                // setFrame is called only after the kit has been reset and /CLTH reloaded on this
                // redraw.
                homeKit.load("/CLTH");
                homeKit.setFrame(homeKitFrame, 4);
                menuSprite.paint(screen, 67, 160, 56);
            } else {
                homeKitFrame = (i << 1) + 1;
                homeKit.reset();
                homeKit.load("/CLTH");
                homeKit.setFrame(homeKitFrame, 4);
                menuSprite.paint(screen, 67, 160, 57);
            }
            // Together with the home parity above, the four selections give all four kit pairings:
            // 0 even/odd, 1 odd/even, 2 even/even, 3 odd/odd. For example, teams 3 and 5 on
            // selection 1 use frames 7 and 10.
            if (selection != 0 && selection != 3) {
                awayKitFrame = i2 << 1;
                awayKit.reset();
                awayKit.load("/CLTH");
                awayKit.setFrame(awayKitFrame, 4);
                menuSprite.paint(screen, 173, 160, 56);
            } else {
                awayKitFrame = (i2 << 1) + 1;
                awayKit.reset();
                awayKit.load("/CLTH");
                awayKit.setFrame(awayKitFrame, 4);
                menuSprite.paint(screen, 173, 160, 57);
            }
            flagSprite.paint(screen, 67, 85, 0 + i);
            flagSprite.paint(screen, 173, 85, 0 + i2);
            homeKitSprite.paint(screen, 67, 213, 0);
            awayKitSprite.paint(screen, 173, 213, 0);
        }
        drawSpriteAt(arrowSprite, 120, 160, false);
        drawSoftKeys(0, 1);
    }

    private static void drawFormation() {
        if (needsRedraw) {
            needsRedraw = false;
        }
        // Unlike the other setup screens, this one repaints everything every frame; the flag is
        // only cleared.
        screen.drawImage(backgroundImage, 0, 0, 0);
        screen.setClip(0, 0, 240, 320);
        drawPanel(6436357, 23, 60, 191, 100);
        drawPanel(6436357, 23, 166, 191, 97);
        fillCenteredRect(12433085, 71, 100, 27, 19);
        fillCenteredRect(12433085, 169, 100, 27, 19);
        fillCenteredRect(12433085, 71, 203, 27, 19);
        fillCenteredRect(12433085, 169, 203, 27, 19);
        if (D_INTRODONE < 6) {
            fillCenteredRect(12433085, 120, 204, 13, 2);
        }
        fillCenteredRect(12433085, 120, 99, 13, 2);
        menuSprite.paint(screen, 120, 160, 58);
        menuSprite.paint(screen, 143, 59, 69 + selection);
        menuSprite.paint(screen, 71, 146, teamOrder[fixtures[selection * 8]] + 23);
        menuSprite.paint(screen, 169, 146, teamOrder[fixtures[selection * 8 + 1]] + 23);
        flagSprite.paint(screen, 71, 100, teamOrder[fixtures[selection * 8]] + 0);
        flagSprite.paint(screen, 169, 100, teamOrder[fixtures[selection * 8 + 1]] + 0);
        if (D_INTRODONE < 6) {
            menuSprite.paint(screen, 71, 249, teamOrder[fixtures[selection * 8 + 4]] + 23);
            menuSprite.paint(screen, 169, 249, teamOrder[fixtures[selection * 8 + 5]] + 23);
            flagSprite.paint(screen, 71, 203, teamOrder[fixtures[selection * 8 + 4]] + 0);
            flagSprite.paint(screen, 169, 203, teamOrder[fixtures[selection * 8 + 5]] + 0);
        }
        if (D_INTRODONE < 5) {
            drawSpriteAt(cursorSprite, 120, 160, false);
        }
        drawSoftKeys(0, 1);
    }

    private static void drawResultScreen() {
        if (needsRedraw) {
            screen.drawImage(backgroundImage, 0, 0, 0);
            needsRedraw = false;
            // Rankings are drawn only while D_INTRODONE is below 3.
            if (D_INTRODONE < 3) {
                drawRankings();
            }
        }
        drawSpriteAt(cursorSprite, 120, 160, false);
        drawSoftKeys(0, 1);
    }

    private static void drawSpinner() {
        screen.drawImage(backgroundImage, 0, 0, 0);
        drawFillBuffer(0, 0, 240, 320);
        titleSprite.paint(screen, 120, 160, 0);
        screen.setClip(0, 0, 240, 320);
        screen.setColor(6436357);
        screen.drawArc(-82, 51, 194, 194, 0, 360);
        screen.drawArc(-87, 46, 204, 204, 0, 360);
        for (int i = 0; i < 7; i++) {
            int[] offsets;
            int i2;
            int[] baseOffsets;
            int i6;
            // scroll each wheel entry by 12 pixels until it snaps into its slot
            if (wheelDirection > 0) {
                if (wheelScroll[i] > -48) {
                    wheelScroll[i] = wheelScroll[i] - 12;
                    offsets = wheelOffsetX;
                    offsets[i] = offsets[i] - (i < 3 ? 18 : -18);
                } else {
                    wheelScroll[i] = -48;
                    offsets = wheelOffsetX;
                    i2 = i;
                    baseOffsets = wheelBaseX;
                    i6 = i;
                    offsets[i2] = baseOffsets[i6];
                }
            } else if (wheelScroll[i] < 0) {
                wheelScroll[i] = wheelScroll[i] + 12;
                offsets = wheelOffsetX;
                offsets[i] = offsets[i] + (i < 3 ? 18 : -18);
            } else {
                wheelScroll[i] = 0;
                offsets = wheelOffsetX;
                i2 = i;
                baseOffsets = wheelBaseX;
                // Scrolled back to 0, entry i takes the base X of slot i + 1, with entry 6
                // wrapping to slot 0. Scrolled forward to -48, it takes slot i's own base X.
                i6 = i != 6 ? i + 1 : 0;
                offsets[i2] = baseOffsets[i6];
            }
            // This is the label shown on wheel entry i, shifted by one while scrolling backward.
            // For example, with selection 2, entry 5 shows label (5 + 4 + 2) % 7 = 4.
            int i7 = (i + 4 + selection) % 7;
            if (wheelDirection < 0) {
                i7 = (i + 5 + selection) % 7;
            }
            menuSprite.setClip(0, 25, 240, 236);
            // The selected entry gets frames 8 and 9 + i at the bottom only once the wheel has
            // settled. While settled, the check below leaves its place on the wheel empty.
            if (selection == i && wheelOffsetY[6] <= 0 && (wheelScroll[i] == 0 || wheelScroll[i] == -48)) {
                menuSprite.paint(screen, 120, 258, 8);
                menuSprite.paint(screen, 120, 258, 9 + i);
            }
            if (i7 == selection && (wheelScroll[i] == 0 || wheelScroll[i] == -48)) {
            } else if (wheelScroll[i] == 0 || wheelScroll[i] == -48) {
                menuSprite.paint(screen, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelScroll[i], 7);
                menuSprite.paint(screen, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelScroll[i], 0 + i7);
            } else {
                menuSprite.paint(screen, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelScroll[i], 7);
                menuSprite.paint(screen, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelScroll[i], 0 + i7);
            }
            menuSprite.nextFrame();
        }
        drawSoftKeys(0, -1);
    }

    private static void drawSoftKeys(int i, int i2) {
        // A negative frame leaves that soft key undrawn.
        if (i >= 0) {
            softKeySprite.paint(screen, 20, 311, i);
        }
        if (i2 >= 0) {
            softKeySprite.paint(screen, 220, 311, i2);
        }
    }

    private static void handleOptionsMenu() {
        // battleMode 99 gives a three-item menu. Otherwise a fourth item sits at index 1, and the
        // settings entries move down one. Items are 34 pixels apart starting at y 120.
        int i = battleMode == 99 ? 1 : 0;
        int i2 = 0;
        int i3 = i != 0 ? 3 : 4;
        if (needsRedraw) {
            renderTiles(viewX, viewY);
            resetDisplay();
            drawScore(screen);
            drawFillBuffer(0, 0, 240, 320);
            if (i != 0) {
                drawPanel(6436357, 46, 90, 146, 125);
                for (int menu = 0; menu < 3; menu++) {
                    fillCenteredRect(12433085, 120, 120 + menu * 34, 52, 12);
                }
                fillCenteredRect(12433085, 120, 120 + selection * 34, 63, 17);
            } else {
                drawPanel(6436357, 46, 88, 146, 160);
                for (int menu = 0; menu < 4; menu++) {
                    fillCenteredRect(12433085, 120, 120 + menu * 34, 52, 12);
                }
                fillCenteredRect(12433085, 120, 120 + selection * 34, 63, 17);
            }
            if (i != 0) {
                hudSprite.paint(screen, 120, 160, 31);
                hudSprite.paint(screen, 120, 160 + selection * 34, 30);
                hudSprite.paint(screen, 120, 160, 32);
            } else {
                hudSprite.paint(screen, 120, 160, 28);
                hudSprite.paint(screen, 120, 160 + selection * 34, 30);
                hudSprite.paint(screen, 120, 160, 29);
            }
            // redrawAgain keeps needsRedraw set, so the menu is painted on one more frame before
            // repainting stops.
            if (redrawAgain) {
                redrawAgain = false;
            } else {
                needsRedraw = false;
            }
        }
        drawSoftKeys(0, 1);
        navigateMenu(i3, 16, 1);
        int i4 = selection;
        if (isKeyPressed(8448)) {
            if (i4 == 0) {
                setGameState(4);
                D_SCENERUNNING = false;
                return;
            }
            if (i4 == 1) {
                if (i != 0) {
                    settingsPage = 0;
                    setMenuState(124);
                    return;
                } else {
                    setGameState(2);
                    setMenuState(120);
                    return;
                }
            }
            if (i4 == 2) {
                if (i != 0) {
                    settingsPage = 1;
                    setMenuState(124);
                    return;
                } else {
                    settingsPage = 0;
                    setMenuState(124);
                    return;
                }
            }
            if (i4 == 3) {
                settingsPage = 1;
                setMenuState(124);
                return;
            }
            return;
        } else if (!isKeyPressed(4096)) {
            return;
        } else {
            setGameState(4);
            D_SCENERUNNING = false;
        }
    }

}
