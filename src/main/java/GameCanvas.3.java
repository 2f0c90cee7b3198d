import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * All game state is static and shared by every instance, and the drawing code assumes a 240 by 320
 * screen.
 */
public final class GameCanvas extends Canvas implements Runnable, GameHost
{
    static int tick;
    static int colorIndex2;
    static int difficulty;
    static final byte[] matchMinutes;
    static int friendlyCount;
    static boolean soundOn;
    static boolean vibrateOn;
    static Image splashImage;
    public static int selection;
    public static boolean paused;
    private static boolean resumeHp;
    public static boolean loaded;
    static byte[][] tileData;
    public static int cursorIndex;
    public static boolean redraw;
    public static int menuIndex;
    public static boolean exitRequested;
    static short[] scoreTable;
    static int offsetX;
    static int offsetY;
    static int scrollPos;
    static boolean isRunning;
    private static int idleTicks;
    static byte alive;
    static byte[] entityStatus;
    static int photoIndex;
    /**
     * Each team has a seven-byte record: 0 rating, 1 points, 2 wins, 3 draws, 4 losses, 5 and 6
     * goal difference.
     */
    static byte[][] entityHp;
    static byte[] snakeIds;
    static final byte[] bracketOffsets;
    static byte[] colorIndex;
    static int probabilityBar;
    static int humanTeamId;
    /**
     * Each match takes four bytes: home team, away team, home goals, away goals.
     */
    static byte[] dist;
    static int matchCount;
    static byte moveDir;
    static boolean friendlyKill;
    static int boardSize;
    static int gameType;
    static int bracketIndex;
    static RecordStore store;
    static byte[] snakeBody;
    static byte[][] fixtures;
    static int lostCoins;
    static int lostFishmens;
    static byte[] bossTiles;
    static byte[] bossBytes;
    static byte[] sessionGold;
    static byte[] saveFlags;
    static byte dirIndex;
    static byte curLevelIndex;
    static boolean drawPaused;
    static boolean confirmPending;
    static int lastScreen;
    public static int gameState;
    public static int phase;
    private static Graphics graphics;
    public static String[] texts;
    public static Sprite hudSprite;
    public static Sprite flagSprite;
    public static int lastKey;
    public static int pendingMenu;
    private static int resumeY;
    private static boolean canCutsByLevel;
    private static int currentGroup;
    private static int difficultyIndex;
    private static int musicTrack;
    /**
     * [0] holds the player's team and [1] its current opponent.
     */
    private static int[] playerMatch;
    public static boolean cutsceneActive;
    private static boolean photoDirty;
    static Random random;
    private static int hideState;

    /**
     * Draws label n in pieces of n5 characters, one line every 16 pixels starting at y = n3. When
     * the label is longer than n5, n5 must be positive or the count loop never ends.
     */
    private static void drawWrappedText(final Graphics g, final int n, final int n2, int n3, final int n4, final int n5) {
        g.setFont(Font.getFont(0, 0, 8));
        int length;
        if ((length = GameHost.labels[n].length()) > n5) {
            int n6 = 0;
            int i = 0;
            // Example: 25 characters at 10 per line gives three pieces, 0-10, 10-20 and 20-25.
            do {
                i += n5;
                ++n6;
            } while (i <= length);
            final String[] array = new String[n6];
            for (int j = 0; j < n6; ++j) {
                final int beginIndex = j * n5;
                int n7;
                if ((n7 = j * n5 + n5) > length) {
                    n7 = length;
                }
                array[j] = GameHost.labels[n].substring(beginIndex, n7);
                drawText(g, array[j], n2, n3 + j * 16, 1, 0, n4);
            }
        }
        else {
            drawText(g, GameHost.labels[n], n2, n3, 1, 0, n4);
        }
        // Leaves the clip at the full screen for whatever draws next.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Any failure while releasing resources is caught and printed so the redraw below still runs.
     * Phase 0 stops after the cleanup and draws nothing.
     */
    private static void restartGame() {
        System.gc();
        try {
            if (GameCanvas.phase == 1) {
                releaseMenuImages();
            }
            else if (GameCanvas.phase != 2 && GameCanvas.phase > 7 && GameCanvas.phase > 13) {
                setGameState(11);
            }
        }
        catch (Throwable t) {
            System.out.println("异常");
        }
        if (GameCanvas.phase == 0) {
            return;
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        fillScreen(0);
        drawRateBar(GameCanvas.phase + 1, 8);
        if (GameCanvas.phase == 2) {
            drawRateBar(GameCanvas.phase + 1, 8);
        }
    }

    private static void drawPhotoGallery(final Graphics g) {
        int step = 1;
        if (keyPressed(8516)) {
            if (keyPressed(64)) {
                // Adding 17 and then taking the remainder by 18 steps back one photo, so photo 0
                // goes to 17.
                step = 17;
            }
            GameCanvas.photoIndex += step;
            GameCanvas.photoIndex %= 18;
            GameCanvas.photoDirty = true;
        }
        else if (keyPressed(4096)) {
            GameCanvas.pendingMenu = 101;
            GameCanvas.random.nextInt();
            setGameState(5);
            return;
        }
        // a photo that has not been unlocked yet only shows its number and a notice
        if (GameCanvas.saveFlags[GameCanvas.photoIndex] == 0) {
            fillScreen(16777215);
            drawText(g, "Photo " + (GameCanvas.photoIndex + 1), 120, 160, 1, 1, 2);
            drawText(g, GameCanvas.texts[102], 120, 180, 1, 1, 2);
            GameCanvas.photoDirty = false;
            return;
        }
        if (GameCanvas.photoDirty) {
            GameCanvas.photoDirty = false;
        }
    }

    /**
     * Plays one fixture, logs it into dist at matchCount as home, away, home goals, away goals,
     * and adds to both teams' goal difference. The return value is from the listed home side's
     * view: 3 home win, 2 draw, 1 away win.
     */
    private static byte playMatch(final int home, final int away) {
        // In a match with the player's team, Match.home holds that team's goals whichever side it
        // is listed on. moveDir is taken as that team's result on the same 3, 2, 1 scale.
        if (home == GameCanvas.humanTeamId) {
            GameCanvas.dist[GameCanvas.matchCount * 4] = (byte)home;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 1] = (byte)away;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 2] = (byte)Match.home.goals;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 3] = (byte)Match.away.goals;
            ++GameCanvas.matchCount;
            // goal difference is kept big-endian in bytes 5 and 6 of a team record
            final short homeDiff = (short)(readShort(GameCanvas.entityHp[home], 5) + (Match.home.goals - Match.away.goals));
            GameCanvas.entityHp[home][5] = (byte)((homeDiff & 0xff00) >> 8);
            GameCanvas.entityHp[home][6] = (byte)(homeDiff & 0xff);
            final short awayDiff = (short)(readShort(GameCanvas.entityHp[away], 5) + (Match.away.goals - Match.home.goals));
            GameCanvas.entityHp[away][5] = (byte)((awayDiff & 0xff00) >> 8);
            GameCanvas.entityHp[away][6] = (byte)(awayDiff & 0xff);
            return GameCanvas.moveDir;
        }
        if (away == GameCanvas.humanTeamId) {
            GameCanvas.dist[GameCanvas.matchCount * 4 + 1] = (byte)away;
            // Goals are stored swapped so that dist keeps the listed home side's score first.
            GameCanvas.dist[GameCanvas.matchCount * 4] = (byte)home;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 3] = (byte)Match.home.goals;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 2] = (byte)Match.away.goals;
            ++GameCanvas.matchCount;
            final int homeDiff = readShort(GameCanvas.entityHp[home], 5) + (Match.away.goals - Match.home.goals);
            GameCanvas.entityHp[home][5] = (byte)((homeDiff & 0xff00) >> 8);
            GameCanvas.entityHp[home][6] = (byte)(homeDiff & 0xff);
            final int awayDiff = readShort(GameCanvas.entityHp[away], 5) + (Match.home.goals - Match.away.goals);
            GameCanvas.entityHp[away][5] = (byte)((awayDiff & 0xff00) >> 8);
            GameCanvas.entityHp[away][6] = (byte)(awayDiff & 0xff);
            // This mirrors the player's result into the home view: 3 becomes 1, 1 becomes 3, and 2
            // stays 2.
            return (byte)(4 - GameCanvas.moveDir);
        }
        // computer against computer: the stronger side scores more on average
        final int[] ratings = new int[2];
        ratings[0] = GameCanvas.entityHp[home][0];
        ratings[1] = GameCanvas.entityHp[away][0];
        // Example: ratings 80 and 40 give average 60 and edge (80 - 60) / 10 = 2. Ratings 55 and
        // 50 give edge 0, which is raised to 1.
        final int average = (ratings[0] + ratings[1]) / 2;
        // On equal ratings the home side counts as the stronger one.
        final int stronger = ratings[0] >= ratings[1] ? 0 : 1;
        int edge;
        if ((edge = (ratings[stronger] - average) / 10) == 0) {
            edge = 1;
        }
        int strongGoals;
        if ((strongGoals = edge + randomBetween(0, 2)) < 0) {
            strongGoals = 0;
        }
        final int weakGoals = randomBetween(0, 2);
        // From round 3 on, a level score gives the stronger side one more goal, so computer
        // knockout matches never end drawn.
        if (GameCanvas.probabilityBar > 2 && weakGoals == strongGoals) {
            ++strongGoals;
        }
        if (stronger == 0) {
            final int homeDiff = readShort(GameCanvas.entityHp[home], 5) + (strongGoals - weakGoals);
            GameCanvas.entityHp[home][5] = (byte)((homeDiff & 0xff00) >> 8);
            GameCanvas.entityHp[home][6] = (byte)(homeDiff & 0xff);
            final int awayDiff = readShort(GameCanvas.entityHp[away], 5) + (weakGoals - strongGoals);
            GameCanvas.entityHp[away][5] = (byte)((awayDiff & 0xff00) >> 8);
            GameCanvas.entityHp[away][6] = (byte)(awayDiff & 0xff);
            GameCanvas.dist[GameCanvas.matchCount * 4] = (byte)home;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 1] = (byte)away;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 2] = (byte)strongGoals;
            GameCanvas.dist[GameCanvas.matchCount * 4 + 3] = (byte)weakGoals;
            ++GameCanvas.matchCount;
            if (strongGoals > weakGoals) {
                return 3;
            }
            if (strongGoals == weakGoals) {
                return 2;
            }
            return 1;
        }
        final int awayDiff = readShort(GameCanvas.entityHp[away], 5) + (strongGoals - weakGoals);
        GameCanvas.entityHp[away][5] = (byte)((awayDiff & 0xff00) >> 8);
        GameCanvas.entityHp[away][6] = (byte)(awayDiff & 0xff);
        final int homeDiff = readShort(GameCanvas.entityHp[home], 5) + (weakGoals - strongGoals);
        GameCanvas.entityHp[home][5] = (byte)((homeDiff & 0xff00) >> 8);
        GameCanvas.entityHp[home][6] = (byte)(homeDiff & 0xff);
        GameCanvas.dist[GameCanvas.matchCount * 4] = (byte)home;
        GameCanvas.dist[GameCanvas.matchCount * 4 + 1] = (byte)away;
        GameCanvas.dist[GameCanvas.matchCount * 4 + 2] = (byte)weakGoals;
        GameCanvas.dist[GameCanvas.matchCount * 4 + 3] = (byte)strongGoals;
        ++GameCanvas.matchCount;
        if (strongGoals > weakGoals) {
            return 1;
        }
        if (strongGoals == weakGoals) {
            return 2;
        }
        return 3;
    }

    /**
     * Plays every fixture of the current round and updates the tables or the bracket. Rounds 0 to
     * 2 are group rounds and 3 to 6 are knockout rounds. The pairings must match scheduleRound.
     */
    private static void playRound() {
        GameCanvas.matchCount = 0;
        // The 64 bytes hold up to 16 matches of four bytes each, with -1 marking an unused byte.
        for (int i = 0; i < 64; ++i) {
            GameCanvas.dist[i] = -1;
        }
        if (GameCanvas.probabilityBar < 3) {
            // group stage: two matches per group of four
            for (int group = 0; group < GameCanvas.boardSize / 4; ++group) {
                // Round r pairs group member 0 with r + 1, and (4 - r) / 2 with 3 - r / 2. That
                // gives 0-1 and 2-3 in round 0, 0-2 and 1-3 in round 1, and 0-3 and 1-2 in round
                // 2, so after three rounds every team has met the other three.
                final byte first = playMatch(group * 4, group * 4 + GameCanvas.probabilityBar + 1);
                // Results 3, 2 and 1 make 5 - result and 1 + result land on bytes 2, 3 and 4,
                // counting wins, draws and losses for each side. Byte 1 gets 3 points for a win
                // and 1 for a draw.
                GameCanvas.entityHp[group * 4][5 - first]++;
                GameCanvas.entityHp[group * 4 + GameCanvas.probabilityBar + 1][1 + first]++;
                if (first == 3) {
                    GameCanvas.entityHp[group * 4][1] += 3;
                }
                else if (first == 2) {
                    GameCanvas.entityHp[group * 4][1]++;
                    GameCanvas.entityHp[group * 4 + GameCanvas.probabilityBar + 1][1]++;
                }
                else {
                    GameCanvas.entityHp[group * 4 + GameCanvas.probabilityBar + 1][1] += 3;
                }
                final byte second = playMatch(group * 4 + (4 - GameCanvas.probabilityBar) / 2, group * 4 + 3 - GameCanvas.probabilityBar / 2);
                GameCanvas.entityHp[group * 4 + (4 - GameCanvas.probabilityBar) / 2][5 - second]++;
                GameCanvas.entityHp[group * 4 + 3 - GameCanvas.probabilityBar / 2][1 + second]++;
                if (second == 3) {
                    GameCanvas.entityHp[group * 4 + (4 - GameCanvas.probabilityBar) / 2][1] += 3;
                }
                else if (second == 2) {
                    GameCanvas.entityHp[group * 4 + (4 - GameCanvas.probabilityBar) / 2][1]++;
                    GameCanvas.entityHp[group * 4 + 3 - GameCanvas.probabilityBar / 2][1]++;
                }
                else {
                    GameCanvas.entityHp[group * 4 + 3 - GameCanvas.probabilityBar / 2][1] += 3;
                }
            }
            if (GameCanvas.probabilityBar == 2) {
                // last group round: rank each group and move the top two on
                for (int group = 0; group < GameCanvas.boardSize / 4; ++group) {
                    final byte[] points = new byte[4];
                    final short[] goalDiffs = new short[4];
                    for (int i = 0; i < 4; ++i) {
                        points[i] = GameCanvas.entityHp[group * 4 + i][1];
                        goalDiffs[i] = readShort(GameCanvas.entityHp[group * 4 + i], 5);
                    }
                    final byte[] order = {0, 1, 2, 3};
                    // Sorts by points, then by goal difference, both descending. Teams equal on
                    // both come out in no guaranteed order.
                    for (int i = 0; i < 4; ++i) {
                        for (int j = i + 1; j < 4; ++j) {
                            if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                                final byte pointsTmp = points[i];
                                points[i] = points[j];
                                points[j] = pointsTmp;
                                final byte orderTmp = order[i];
                                order[i] = order[j];
                                order[j] = orderTmp;
                                final short diffTmp = goalDiffs[i];
                                goalDiffs[i] = goalDiffs[j];
                                goalDiffs[j] = diffTmp;
                            }
                        }
                    }
                    if (group * 4 <= GameCanvas.humanTeamId && GameCanvas.humanTeamId <= group * 4 + 3) {
                        // on an exact tie the player's team takes the qualifying place
                        if (order[3] + group * 4 == GameCanvas.humanTeamId) {
                            if (points[3] == points[1] && goalDiffs[3] == goalDiffs[1]) {
                                final byte swap = order[3];
                                order[3] = order[1];
                                order[1] = swap;
                            }
                        }
                        else if (order[2] + group * 4 == GameCanvas.humanTeamId && points[2] == points[1] && goalDiffs[2] == goalDiffs[1]) {
                            final byte swap = order[2];
                            order[2] = order[1];
                            order[1] = swap;
                        }
                        // friendlyKill ends true exactly when the player's team finished outside
                        // its group's top two.
                        if (order[0] + group * 4 != GameCanvas.humanTeamId && order[1] + group * 4 != GameCanvas.humanTeamId) {
                            GameCanvas.friendlyKill = true;
                        }
                        else {
                            GameCanvas.friendlyKill = false;
                        }
                    }
                    // Group winners go to even slots and runners-up to odd slots, within the
                    // 16-slot half picked by bracketIndex.
                    GameCanvas.snakeIds[GameCanvas.bracketIndex % 2 * 16 + group * 2] = (byte)(order[0] + group * 4);
                    GameCanvas.snakeIds[GameCanvas.bracketIndex % 2 * 16 + group * 2 + 1] = (byte)(order[1] + group * 4);
                }
                // Re-pairs the first knockout round. With 32 teams, slots A1 A2 B1 B2 become A1 B2
                // B1 A2, so each winner meets the neighbouring group's runner-up. With 16 teams
                // they become A1 B1 A2 B2.
                for (int i = 0; i < GameCanvas.boardSize / 8; ++i) {
                    final byte swap = GameCanvas.snakeIds[GameCanvas.bracketIndex % 2 * 16 + i * 4 + 1];
                    GameCanvas.snakeIds[GameCanvas.bracketIndex % 2 * 16 + i * 4 + 1] = GameCanvas.snakeIds[GameCanvas.bracketIndex % 2 * 16 + i * 4 + GameCanvas.boardSize / 16 + 1];
                    GameCanvas.snakeIds[GameCanvas.bracketIndex % 2 * 16 + i * 4 + GameCanvas.boardSize / 16 + 1] = swap;
                }
            }
        }
        else if (GameCanvas.probabilityBar < 7) {
            // knockout stage: winners move to the next bracket slot
            GameCanvas.friendlyKill = true;
            // Rounds 3 to 6 hold 8, 4, 2 and 1 matches. Pairs are read from bracketOffsets[r - 3],
            // and the winner of match i goes to slot i from bracketOffsets[r - 2]. friendlyKill
            // stays true unless the player's team wins here.
            for (int i = 0; i < power(2, 6 - GameCanvas.probabilityBar); ++i) {
                // Only a result of 3 sends the first team on. Any other result sends the second
                // team.
                if (playMatch(GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2], GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2 + 1]) == 3) {
                    GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 2] + i] = GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2];
                    if (GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2] == GameCanvas.playerMatch[0]) {
                        GameCanvas.friendlyKill = false;
                    }
                }
                else {
                    GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 2] + i] = GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2 + 1];
                    if (GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2 + 1] == GameCanvas.playerMatch[0]) {
                        GameCanvas.friendlyKill = false;
                    }
                }
            }
        }
    }

    /**
     * Lists the current round's pairings in dist without scores and stores the player's opponent
     * in playerMatch[1]. The group formula must match playRound.
     */
    private static void scheduleRound() {
        GameCanvas.matchCount = 0;
        for (int i = 0; i < 64; ++i) {
            GameCanvas.dist[i] = -1;
        }
        if (GameCanvas.probabilityBar < 3) {
            for (int group = 0; group < GameCanvas.boardSize >> 2; ++group) {
                GameCanvas.dist[GameCanvas.matchCount * 4] = (byte)(group * 4);
                GameCanvas.dist[GameCanvas.matchCount * 4 + 1] = (byte)(group * 4 + GameCanvas.probabilityBar + 1);
                ++GameCanvas.matchCount;
                GameCanvas.dist[GameCanvas.matchCount * 4] = (byte)(group * 4 + (4 - GameCanvas.probabilityBar) / 2);
                GameCanvas.dist[GameCanvas.matchCount * 4 + 1] = (byte)(group * 4 + 3 - GameCanvas.probabilityBar / 2);
                ++GameCanvas.matchCount;
            }
            // find the player's opponent
            for (int i = 0; i < GameCanvas.boardSize >> 1; ++i) {
                if (GameCanvas.dist[i << 2] == GameCanvas.playerMatch[0]) {
                    GameCanvas.playerMatch[1] = GameCanvas.dist[(i << 2) + 1];
                    return;
                }
                if (GameCanvas.dist[(i << 2) + 1] == GameCanvas.playerMatch[0]) {
                    GameCanvas.playerMatch[1] = GameCanvas.dist[i << 2];
                    return;
                }
            }
        }
        else if (GameCanvas.probabilityBar < 7) {
            for (int i = 0; i < power(2, 6 - GameCanvas.probabilityBar); ++i) {
                GameCanvas.dist[GameCanvas.matchCount * 4] = GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2];
                GameCanvas.dist[GameCanvas.matchCount * 4 + 1] = GameCanvas.snakeIds[GameCanvas.bracketOffsets[GameCanvas.probabilityBar - 3] + i * 2 + 1];
                if (GameCanvas.dist[GameCanvas.matchCount * 4] == GameCanvas.playerMatch[0]) {
                    GameCanvas.playerMatch[1] = GameCanvas.dist[GameCanvas.matchCount * 4 + 1];
                }
                else if (GameCanvas.dist[GameCanvas.matchCount * 4 + 1] == GameCanvas.playerMatch[0]) {
                    GameCanvas.playerMatch[1] = GameCanvas.dist[GameCanvas.matchCount * 4];
                }
                ++GameCanvas.matchCount;
            }
        }
    }

    /**
     * Raises base to exponent by repeated multiplication. An exponent of 0 or less returns 1.
     */
    private static int power(final int base, final int exponent) {
        int result = 1;
        for (int i = 0; i < exponent; ++i) {
            result *= base;
        }
        return result;
    }

    /**
     * Clears all seven bytes of every team record and sets each team's snakeIds entry to -1.
     * snakeIds must be at least as long as entityHp.
     */
    private static void resetTournament() {
        GameCanvas.probabilityBar = 0;
        for (int i = 0; i < GameCanvas.entityHp.length; ++i) {
            for (int j = 0; j < 7; ++j) {
                GameCanvas.entityHp[i][j] = 0;
            }
            GameCanvas.snakeIds[i] = -1;
        }
    }

    /**
     * For gameType 1, only the four teams of currentGroup are sorted and drawn. Otherwise all
     * boardSize teams are sorted, but only the frame is drawn.
     */
    private static void drawGroupTable() {
        final int count = GameCanvas.gameType == 1 ? 4 : GameCanvas.boardSize;
        final byte[] order = new byte[count];
        for (byte b = 0; b < count; ++b) {
            order[b] = b;
        }
        final byte[] points = new byte[count];
        final short[] goalDiffs = new short[count];
        if (GameCanvas.gameType == 1) {
            for (int i = 0; i < 4; ++i) {
                points[i] = GameCanvas.entityHp[GameCanvas.currentGroup * 4 + i][1];
                goalDiffs[i] = readShort(GameCanvas.entityHp[GameCanvas.currentGroup * 4 + i], 5);
            }
        }
        else {
            for (int i = 0; i < count; ++i) {
                points[i] = GameCanvas.entityHp[i][1];
                goalDiffs[i] = readShort(GameCanvas.entityHp[i], 5);
            }
        }
        for (int i = 0; i < count; ++i) {
            for (int j = i + 1; j < count; ++j) {
                if (points[i] < points[j] || points[i] == points[j] && goalDiffs[i] < goalDiffs[j]) {
                    final byte pointsTmp = points[i];
                    points[i] = points[j];
                    points[j] = pointsTmp;
                    final byte orderTmp = order[i];
                    order[i] = order[j];
                    order[j] = orderTmp;
                    final short diffTmp = goalDiffs[i];
                    goalDiffs[i] = goalDiffs[j];
                    goalDiffs[j] = diffTmp;
                }
            }
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
        drawPanel(6436357, 23, 65, 196, 194);
        GameCanvas.hudSprite.draw(GameCanvas.graphics, 120, 160, 61);
        GameCanvas.hudSprite.draw(GameCanvas.graphics, 143, 59, 69 + GameCanvas.currentGroup);
        drawSoftKeys(0, -1);
        for (int i = 0; i < 4; ++i) {
            if (GameCanvas.gameType == 1) {
                GameCanvas.flagSprite.draw(GameCanvas.graphics, 38, 150 + i * 28, 32 + GameCanvas.currentGroup * 4 + order[i]);
                GameCanvas.hudSprite.draw(GameCanvas.graphics, 68, 150 + i * 27, 98 + i + 1);
                // Columns 1 to 4 show points, wins, draws and losses from the team record.
                for (int column = 1; column < 5; ++column) {
                    drawNumber(GameCanvas.hudSprite, 111 + (column - 1) * 24, 150 + i * 27, 10, GameCanvas.entityHp[GameCanvas.currentGroup * 4 + order[i]][column], 98);
                }
                short goalDiff;
                // A negative goal difference is shown as 0, because drawNumber would draw nothing
                // for it.
                if ((goalDiff = readShort(GameCanvas.entityHp[GameCanvas.currentGroup * 4 + order[i]], 5)) < 0) {
                    goalDiff = 0;
                }
                drawNumber(GameCanvas.hudSprite, 207, 150 + i * 27, 10, goalDiff, 98);
            }
        }
        if (GameCanvas.gameType != 1) {
            drawFrame(120, 141, 43, 0);
        }
        GameCanvas.graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws n4 as sprite digits centred on x = n, with n3 pixels per digit and frame digit + n5.
     * Example: n3 = 10 and value 12 put the digits at n - 5 and n + 5. Negative values draw
     * nothing.
     */
    private static void drawNumber(final Sprite sprite, final int n, final int n2, final int n3, final int n4, final int n5) {
        final String string = "" + n4;
        if (n4 < 0) {
            return;
        }
        for (int i = 0; i < string.length(); ++i) {
            sprite.draw(GameCanvas.graphics, n + n3 / 2 * (string.length() - 1) - n3 * (string.length() - 1 - i), n2, Character.digit(string.charAt(i), 10) + n5);
        }
    }

    /**
     * The tournament record has a fixed layout: 0 round, 1 human team, 2 board size, 3 to 226 the
     * 32 seven-byte team records, 227 to 258 snakeIds, 259 to 322 dist, 323 difficultyIndex, 324
     * colorIndex2, 325 to 356 colorIndex, 357 friendlyKill, 358 moveDir, 364 canCutsByLevel.
     * unpackState must use the same offsets.
     */
    private static void packState() {
        GameCanvas.snakeBody[0] = (byte)GameCanvas.probabilityBar;
        GameCanvas.snakeBody[1] = (byte)GameCanvas.humanTeamId;
        GameCanvas.snakeBody[2] = (byte)GameCanvas.boardSize;
        GameCanvas.snakeBody[364] = (byte)(GameCanvas.canCutsByLevel ? 1 : 0);
        for (int i = 0; i < 32; ++i) {
            System.arraycopy(GameCanvas.entityHp[i], 0, GameCanvas.snakeBody, 3 + i * 7, 7);
        }
        System.arraycopy(GameCanvas.snakeIds, 0, GameCanvas.snakeBody, 227, 32);
        System.arraycopy(GameCanvas.dist, 0, GameCanvas.snakeBody, 259, 64);
        GameCanvas.snakeBody[323] = (byte)GameCanvas.difficultyIndex;
        GameCanvas.snakeBody[324] = (byte)GameCanvas.colorIndex2;
        for (int j = 0; j < 32; ++j) {
            GameCanvas.snakeBody[325 + j] = GameCanvas.colorIndex[j];
        }
        GameCanvas.snakeBody[357] = (byte)(GameCanvas.friendlyKill ? 1 : 0);
        GameCanvas.snakeBody[358] = GameCanvas.moveDir;
    }

    private static void unpackState() {
        GameCanvas.probabilityBar = (int)GameCanvas.snakeBody[0];
        GameCanvas.humanTeamId = (int)GameCanvas.snakeBody[1];
        GameCanvas.playerMatch[0] = GameCanvas.humanTeamId;
        GameCanvas.boardSize = (int)GameCanvas.snakeBody[2];
        GameCanvas.canCutsByLevel = (GameCanvas.snakeBody[364] > 0);
        for (int i = 0; i < 32; ++i) {
            System.arraycopy(GameCanvas.snakeBody, 3 + i * 7, GameCanvas.entityHp[i], 0, 7);
        }
        System.arraycopy(GameCanvas.snakeBody, 227, GameCanvas.snakeIds, 0, 32);
        System.arraycopy(GameCanvas.snakeBody, 259, GameCanvas.dist, 0, 64);
        // Byte 323 is not read back here, so the match length comes from the difficultyIndex
        // already in memory. For example, 3 minutes gives 3 * 60 * 1000 = 180000 ms.
        GameCanvas.friendlyCount = GameCanvas.matchMinutes[GameCanvas.difficultyIndex] * 60 * 1000;
        GameCanvas.colorIndex2 = (int)GameCanvas.snakeBody[324];
        for (int j = 0; j < 32; ++j) {
            GameCanvas.colorIndex[j] = GameCanvas.snakeBody[325 + j];
        }
        GameCanvas.friendlyKill = (GameCanvas.snakeBody[357] == 1);
        GameCanvas.moveDir = GameCanvas.snakeBody[358];
    }

    private static void saveToStore(final boolean b, final String s) {
        try {
            // 365 is the smallest buffer that holds byte 364 written by packState.
            if (GameCanvas.gameType == 1) {
                GameCanvas.snakeBody = new byte[365];
            }
            else {
                GameCanvas.snakeBody = new byte[1394];
            }
            GameCanvas.store = RecordStore.openRecordStore(s, true);
            // Saving overwrites record 1, so a record must already exist. If it doesn't, the
            // exception lands in the catch below and nothing is saved.
            if (b) {
                packState();
                GameCanvas.store.setRecord(1, GameCanvas.snakeBody, 0, GameCanvas.snakeBody.length);
            }
            else if (GameCanvas.store.getNumRecords() > 0) {
                GameCanvas.store.getRecord(1, GameCanvas.snakeBody, 0);
                unpackState();
            }
            else {
                packState();
                GameCanvas.store.addRecord(GameCanvas.snakeBody, 0, GameCanvas.snakeBody.length);
            }
            GameCanvas.store.closeRecordStore();
            // The buffer is dropped between saves, but only when every store call succeeded.
            GameCanvas.snakeBody = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * fixtures[home][away] holds the round in which home hosts away. Every pair set to the current
     * round is listed in dist, and the player's opponent is recorded.
     */
    private static void scheduleLeagueRound() {
        // Each team plays once per round, so boardSize / 2 matches of four bytes fill boardSize *
        // 2 bytes.
        for (int i = 0; i < GameCanvas.boardSize * 2; ++i) {
            GameCanvas.dist[i] = -1;
        }
        int count = 0;
        for (byte home = 0; home < GameCanvas.boardSize; ++home) {
            for (byte away = 0; away < GameCanvas.boardSize; ++away) {
                if (GameCanvas.fixtures[home][away] == GameCanvas.probabilityBar) {
                    GameCanvas.dist[4 * count] = home;
                    GameCanvas.dist[4 * count + 1] = away;
                    if (GameCanvas.dist[count * 4] == GameCanvas.playerMatch[0]) {
                        GameCanvas.playerMatch[1] = GameCanvas.dist[count * 4 + 1];
                    }
                    else if (GameCanvas.dist[count * 4 + 1] == GameCanvas.playerMatch[0]) {
                        GameCanvas.playerMatch[1] = GameCanvas.dist[count * 4];
                    }
                    ++count;
                }
            }
        }
        // The opponent's colorIndex entry is taken modulo 16 before it goes to setupMatch.
        setupMatch(1, GameCanvas.colorIndex[GameCanvas.playerMatch[1]] % 16, 0);
    }

    /**
     * The loops visit fixtures in the same order as scheduleLeagueRound, and matchCount restarts
     * at 0. So playMatch writes each result over that match's scheduled entry in dist.
     */
    private static void playLeagueRound() {
        GameCanvas.matchCount = 0;
        for (int home = 0; home < GameCanvas.boardSize; ++home) {
            for (int away = 0; away < GameCanvas.boardSize; ++away) {
                if (GameCanvas.fixtures[home][away] == GameCanvas.probabilityBar) {
                    final byte result = playMatch(home, away);
                    GameCanvas.entityHp[home][5 - result]++;
                    GameCanvas.entityHp[away][1 + result]++;
                    if (result == 3) {
                        GameCanvas.entityHp[home][1] += 3;
                    }
                    else if (result == 2) {
                        GameCanvas.entityHp[home][1]++;
                        GameCanvas.entityHp[away][1]++;
                    }
                    else {
                        GameCanvas.entityHp[away][1] += 3;
                    }
                }
            }
        }
    }

    private static void packProgress() {
        // When resumeY is 120, bytes 0 to 231 keep whatever bossTiles already holds and are not
        // refreshed from the live fields.
        if (GameCanvas.resumeY != 120) {
            for (int i = 0; i < 216; ++i) {
                GameCanvas.bossTiles[i] = GameCanvas.bossBytes[i];
            }
            GameCanvas.bossTiles[216] = (byte)GameCanvas.lostCoins;
            System.arraycopy(GameCanvas.sessionGold, 0, GameCanvas.bossTiles, 217, 14);
            GameCanvas.bossTiles[231] = (byte)GameCanvas.lostFishmens;
        }
        GameCanvas.bossTiles[232] = (byte)(GameCanvas.resumeHp ? 1 : 0);
        GameCanvas.bossTiles[233] = (byte)GameCanvas.difficulty;
        GameCanvas.bossTiles[234] = (byte)GameCanvas.musicTrack;
        // This copy starts at byte 230 after bytes 230 to 234 have already been set, so wherever
        // the ranges share bytes the entityStatus values are what get stored. unpackProgress reads
        // in the same order, and the two methods must keep matching offsets.
        System.arraycopy(GameCanvas.entityStatus, 0, GameCanvas.bossTiles, 230, GameCanvas.entityStatus.length);
        GameCanvas.bossTiles[230 + GameCanvas.entityStatus.length + 1] = GameCanvas.alive;
        System.arraycopy(GameCanvas.saveFlags, 0, GameCanvas.bossTiles, 243, 18);
        GameCanvas.bossTiles[262] = GameCanvas.dirIndex;
        GameCanvas.bossTiles[261] = GameCanvas.curLevelIndex;
    }

    /**
     * This must read the same offsets that packProgress writes. bossTiles needs at least 263 bytes
     * to hold byte 262.
     */
    private static void unpackProgress() {
        for (int i = 0; i < 216; ++i) {
            GameCanvas.bossBytes[i] = GameCanvas.bossTiles[i];
        }
        GameCanvas.lostCoins = (int)GameCanvas.bossTiles[216];
        System.arraycopy(GameCanvas.bossTiles, 217, GameCanvas.sessionGold, 0, 14);
        GameCanvas.lostFishmens = (int)GameCanvas.bossTiles[231];
        GameCanvas.resumeHp = (GameCanvas.bossTiles[232] == 1);
        GameCanvas.difficulty = (int)GameCanvas.bossTiles[233];
        GameCanvas.musicTrack = (int)GameCanvas.bossTiles[234];
        System.arraycopy(GameCanvas.bossTiles, 230, GameCanvas.entityStatus, 0, GameCanvas.entityStatus.length);
        GameCanvas.alive = GameCanvas.bossTiles[230 + GameCanvas.entityStatus.length + 1];
        System.arraycopy(GameCanvas.bossTiles, 243, GameCanvas.saveFlags, 0, 18);
        GameCanvas.dirIndex = GameCanvas.bossTiles[262];
        GameCanvas.curLevelIndex = GameCanvas.bossTiles[261];
    }

    /**
     * When true, this writes bossTiles to record 1, adding the record the first time. When false,
     * it loads record 1, or stores the current values if the store is empty.
     */
    private static void persistProgress(final boolean b) {
        try {
            if (b) {
                GameCanvas.store = RecordStore.openRecordStore("gc2007", true);
                packProgress();
                if (GameCanvas.store.getNumRecords() == 0) {
                    GameCanvas.store.addRecord(GameCanvas.bossTiles, 0, GameCanvas.bossTiles.length);
                }
                else {
                    GameCanvas.store.setRecord(1, GameCanvas.bossTiles, 0, GameCanvas.bossTiles.length);
                }
            }
            else {
                GameCanvas.store = RecordStore.openRecordStore("gc2007", true);
                if (GameCanvas.store.getNumRecords() > 0) {
                    GameCanvas.store.getRecord(1, GameCanvas.bossTiles, 0);
                    unpackProgress();
                }
                else {
                    packProgress();
                    GameCanvas.store.addRecord(GameCanvas.bossTiles, 0, GameCanvas.bossTiles.length);
                }
            }
            GameCanvas.store.closeRecordStore();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The platform calls this when the canvas is hidden. While hideState is 1, a call only
     * advances it to 2 and does nothing else.
     */
    protected final void hideNotify() {
        if (GameCanvas.hideState == 1) {
            ++GameCanvas.hideState;
            return;
        }
        GameCanvas.drawPaused = true;
        GameCanvas.confirmPending = true;
        GameCanvas.idleTicks = 0;
        // State 17 is not saved as lastScreen, so the screen shown before it is kept for resuming.
        if (GameCanvas.gameState != 17) {
            GameCanvas.lastScreen = GameCanvas.gameState;
        }
        if (GameCanvas.gameState == 4) {
            setGameState(2);
            setMenuState(3);
            GameCanvas.cutsceneActive = true;
        }
        else if (GameCanvas.gameState == 2 && GameCanvas.lastKey == 50) {
            GameCanvas.isRunning = false;
            setMenuState(50);
        }
        // Music errors are caught so that hiding always completes.
        try {
            stopMusic();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
