import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Full-screen game canvas. Nearly all of its state is static, so every instance shares one set of
 * fields. Drawing code clips to a fixed 240x320 area throughout.
 */
public final class GameCanvas extends Canvas implements Runnable, GameHost {
    static byte[] resourceBytes;
    static int screenX;
    static int screenY;
    static int colorIndex2;
    static int difficulty;
    static final byte[] timeLimits;
    static int loadStep;
    static boolean paused;
    static boolean dirty2;
    static boolean canRestart;
    static Image offscreenImage;
    static Graphics offscreenGraphics;
    static Image logoImage;
    static Image backBuffer2;
    static Image frameImage2;
    static Sprite menuSprite;
    static Actor hudSprite;
    private static boolean hudVisible;
    public static int keyState;
    public static boolean needsRedraw;
    private static boolean hintsOn;
    public static boolean gameOver2;
    private static boolean isHome;
    static byte[][] tileData;
    public static int matchMinutes;
    public static boolean soundOn;
    public static int periodCount;
    public static boolean debugMode;
    static short[] levelShorts;
    static int tileCountX;
    static int tileCountY;
    static int tileCount;
    static boolean tilesLoaded;
    static short[] menuShorts;
    static int menuShortCount;
    static boolean isRunning;
    static boolean keyLocked;
    static int loadCounter;
    static boolean cutsceneEnded;
    private static long[] keyLastTime;
    private static long[] keyHoldTime;
    private static int idleTicks;
    private static int keyPressedNow;
    private static int keyReleasedNow;
    private static int keyPrevState;
    static int gameMode;
    static int fadeColor;
    static int fadeLevel;
    static boolean randomSeeded;
    static Random randomSource;
    static int saveSlot;
    static int bonusTimer;
    static byte[] levelBytes;
    static int levelSize;
    static int promptY;
    static int listX;
    static int listY;
    static int animX;
    static int animY;
    static int homeSlot;
    static int awaySlot;
    static int slotWidth;
    static int playerOne;
    static int playerTwo;
    static short[][] fixtureScores;
    static byte[] eventLog;
    static String[] menuTexts;
    static byte[] stringFlags;
    static String[][] strokeColors;
    static String[] teamNames;
    static byte[][] blobs;
    static byte[] saveData;
    static byte[] settingsData;
    private static final short[] waveTable;
    private static boolean musicEnabled;
    private static Player musicPlayer;
    static boolean canUseSound;
    static final byte[] keyMap;
    static byte clearedFlag;
    static boolean canUseSoundFlag;
    static byte[] extraData;
    static int extraCount;
    static byte[][] animTable;
    static byte[] moveOrder;
    static final byte[] mapBytes2Init;
    static final short[] counts;
    static byte[] colorIndex;
    static int hintLevel;
    static int humanTeamId;
    static int curModuleIx;
    static byte[] seasonLog;
    static int moveLogSize;
    static byte clashMask;
    static boolean saveLoaded;
    static int boardSize;
    static int groupIndex;
    static int gameType;
    static int leagueNumber;
    static RecordStore recordStore;
    static byte[] recordBuffer;
    static byte[][] recordBlocks;
    static int savedMenuIndex;
    static int pendingLevel;
    static int pendingGoals;
    static byte[] progressBuffer;
    static byte[] progressCopy;
    static byte[] achievements;
    static byte[] photoUnlocked;
    static byte activeSide;
    static byte bestMoves;
    static boolean leagueActive;
    static boolean cupActive;
    static int lastScreen;
    private static boolean gameRunning;
    public static long elapsedTime;
    public static long frameTicks;
    static int shakeState;
    static int shakeTimer;
    public static int gameState;
    public static int phase;
    public static boolean clearedScreen;
    private static Graphics canvasGraphics;
    public static boolean paintPending;
    static boolean repaintAll;
    private static long lastFrameMillis;
    public static String[] labels2;
    public static Actor homeKitActor;
    public static Actor awayKitActor;
    public static Actor refereeActor;
    public static Actor keeperActor;
    public static Actor ballActor;
    public static Sprite menuFont;
    public static Sprite smallFont;
    public static Sprite flagButton;
    public static Sprite buttonPanel;
    public static Sprite pitchSprite;
    public static Image titleImage;
    static String loadTrace;
    static Actor crowdActor;
    static Sprite crowdSprite;
    static Actor goalActor;
    static Sprite goalSprite;
    static Actor netActor;
    static Sprite netSprite;
    static Actor flagActor;
    static Sprite flagSprite;
    static Actor cornerActor;
    static Sprite[] homeKitSprites;
    static Sprite[] awayKitSprites;
    static Sprite shadowSprite;
    static Sprite markerSprite;
    static Actor cursorActor;
    static Actor arrowActor;
    static Sprite radarSprite;
    static Sprite arrowSprite;
    static Sprite iconSprite;
    static Actor effectActor;
    static Sprite indicatorSprite;
    static Image radarImage;
    static Graphics radarGraphics;
    static int[] radarPixels;
    static int[][] palettes;
    private static short[] kitColorsHome;
    private static short[] kitColorsAway;
    private static short[] kitColorsKeeper;
    private static byte[] kitMapHome;
    private static byte[] kitMapAway;
    private static byte[] kitMapKeeper;
    static final String[] labelTable;
    static int lineupHome;
    static int levelIndex2;
    static int lineupAway;
    public static int menuIndex;
    public static int nextMenuState;
    static Image pitchImage;
    static Image pitchOverlay;
    private static Image pitchBuffer;
    static Graphics pitchGraphics;
    public static int savedMenuChoice;
    private static boolean leagueSavePending;
    private static int layoutY;
    private static boolean pitchDirty;
    private static int pitchScrollX;
    private static int pitchScrollY;
    private static int musicTrack;
    private static int difficultyIndex;
    private static int pendingCount;
    private static int[] selectedIndices;
    public static byte[] cellValues;
    public static boolean hasCustom;
    public static byte[] cellFlags;
    public static int rowCount;
    public static int scrollOffset;
    private static boolean hintsEnabled;
    private static boolean hintShown;
    private static int[] hintOrder;
    private static final String[] controlHints;
    public static int animFrame2;
    public static int pageIndex;
    private static int hintIndex;
    public static int scrollX2;
    public static int blinkFrame;
    public static int cloudOffset;
    public static int cloudColor;
    public static int cloudAge;
    public static short[][] fixtureTable;
    private static boolean pauseLatched;
    private static boolean exitPending;
    private static boolean introDone;
    public static String[] menuLabels;
    public static boolean cutsceneActive;
    private static int extraMode;
    public static int savedTeamA;
    public static int savedTeamB;
    private static boolean canvasShown;
    private static int maxCursor;
    private static byte cursorStep;
    static Random random;
    static int homeKitIndex;
    static int awayKitIndex;
    static int[] animOffsets;
    static final int[] animTargets;
    static int[] spinnerOffsets;
    static int[] animDeltas;
    static int animDirection;
    static int replayEndAdj;
    static int replayCurAdj;
    static int[] replayFrames;
    static int scrollX;
    static int battleMode;
    static long replayStart;
    static long replayEnd;
    static int clockMinutes;
    static int clockSeconds;
    static int replayLength;
    static int replayPos;
    static boolean replaying;
    static int hitMask;
    static int animFrame;
    static int[] posX;
    static int[] posY;
    static int[] velY;
    static int windX;
    static int startX;
    static int startY;
    static int shakeX;
    static int shakeY;
    protected static int cameraX;
    protected static int cameraY;
    static int targetX;
    static int targetY;
    static int targetZ;
    static boolean targetSet;
    static Player2 focusPlayer;
    static boolean focusLocked;
    static int pitchLeft;
    static int pitchTop;
    static int pitchRight;
    static int pitchBottom;
    static int goalLeft;
    static int goalRight;
    static int goalDepth;
    static boolean goalScored;
    static boolean goalReplay;
    static int goalX;
    static int goalY;
    static int goalTimer;
    static int goalSide;
    private static final int[] maskBits;
    private static final int[] maskBitsLow;
    static final short[] segmentX;
    static final short[] segmentY;
    static final byte[] segmentKind;
    static final byte[] segmentFlags;
    static final int[] segmentLength;
    static int segmentCount;
    static boolean segmentsReady;
    private static String[] stringCache;
    private static byte[] dataBlock;
    private int stateCounter = 0;
    private int scratchA;
    private long lastStamp;
    private static long stateStartMillis;
    private static MIDlet midlet;
    private Image splashLogo;
    private byte splashStep = 2;
    private final byte[] keyBuffer = new byte[256];
    private int textIndex;
    private int textLength;
    private int textX;
    private int textY;
    private int textWidth;
    private int textHeight;
    private int textLines;
    private long splashStart;
    private int splashFrame;
    private byte[] splashData;
    private int[] splashPixels;
    private static int hideState;
    private static int unusedInt0 = -1464659359;
    private static long unusedLong1 = 1555859322;
    private static int unusedInt2 = -1537842896;
    private static long unusedLong3 = 2006120375;
    private static int unusedInt4 = -304632279;
    private static long unusedLong5 = 422730916;
    private static int unusedInt6 = -1334412506;
    private static long unusedLong7 = -1874924638;
    private static int unusedInt8 = 456141970;
    private static long unusedLong9 = 2006120375;
    private static int unusedInt10 = -1949247514;
    private static long unusedLong11 = 19526;
    private static int unusedInt12 = -431143177;
    private static long unusedLong13 = -588453484;
    private static int unusedInt14 = 129608806;
    private static long unusedLong15 = -350539613;
    private static int unusedInt16 = 163930757;
    private static long unusedLong17 = 1779230842;
    private static int unusedInt18 = 1402502940;
    private static long unusedLong19 = -350539613;

    static {
        stringCache = new String[20];
        dataBlock = new byte[658];
        try {
            // The leading slash makes the path absolute from the jar root, whichever class loads
            // it. If the resource is absent, the stream is null and the exception is swallowed, so
            // dataBlock stays all zeros.
            InputStream is = "".getClass().getResourceAsStream("/_bb");
            // A single read call may return fewer than 658 bytes; any bytes not filled keep their
            // zero value.
            is.read(dataBlock);
            is.close();
        } catch (Exception e) {}

        hideState = 0;
        difficulty = 0;
        // Five selectable limits, so any index into this table must stay within 0..4.
        timeLimits = new byte[]{3, 5, 7, 10, 20};
        loadStep = 30000;
        paused = true;
        dirty2 = true;
        canRestart = true;
        hudVisible = true;
        keyState = 145;
        new StringBuffer();
        needsRedraw = false;
        hintsOn = true;
        gameOver2 = true;
        isHome = true;
        byte[] tableA = {17, 9};
        byte[] tableB = {2, 1};
        byte[] tableC = {6, 3};
        byte[] tableD = {4, 3};
        byte[] tableE = {15, 7};
        matchMinutes = 0;
        soundOn = true;
        periodCount = 7;
        debugMode = false;
        menuShorts = new short[228];
        isRunning = true;
        loadCounter = 0;
        cutsceneEnded = false;
        keyLastTime = new long[14];
        keyHoldTime = new long[14];
        idleTicks = 0;
        keyPressedNow = 0;
        keyReleasedNow = 0;
        keyPrevState = 0;
        fadeColor = 0;
        fadeLevel = 0;
        randomSource = new Random();
        saveSlot = 480;
        bonusTimer = 0;
        // levelSize must be assigned before fixtureScores is allocated below, because it sets that
        // array's second dimension.
        levelSize = 10;
        promptY = 0;
        listX = 1;
        listY = 2;
        animX = 3;
        animY = 4;
        homeSlot = 5;
        awaySlot = 6;
        slotWidth = 7;
        playerOne = 8;
        playerTwo = 9;
        fixtureScores = new short[2][levelSize];
        eventLog = new byte[500];
        menuTexts = new String[2];
        strokeColors = new String[2][32];
        teamNames = new String[11];
        blobs = new byte[2][4];
        saveData = new byte[640];
        settingsData = new byte[2];
        waveTable = new short[]{20, 250, 86, 173, 101, 170, 174, 166, 154, 149, 153, 85, 170, 234, 89, 86, 255};
        musicEnabled = true;
        canUseSound = false;
        keyMap = new byte[693];
        int[] stepTable = {0, 76, 169, 257};
        (new int[1][])[0] = new int[]{-1};
        (new byte[1])[0] = 12;
        clearedFlag = 0;
        canUseSoundFlag = false;
        extraData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        animTable = new byte[32][7];
        moveOrder = new byte[32];
        // Each step adds half the previous gap: 16, then 8, 4 and 2.
        mapBytes2Init = new byte[]{0, 16, 24, 28, 30};
        // counts[i] == 1 << i for i in 0..8, for example counts[5] == 32.
        counts = new short[]{1, 2, 4, 8, 16, 32, 64, 128, 256};
        colorIndex = new byte[32];
        hintLevel = 0;
        humanTeamId = 0;
        curModuleIx = 0;
        // 4 groups of 16 bytes, 64 in all.
        seasonLog = new byte[4 * 16];
        moveLogSize = 0;
        clashMask = 0;
        boardSize = 0;
        groupIndex = 0;
        gameType = 0;
        leagueNumber = 0;
        recordStore = null;
        savedMenuIndex = 0;
        pendingLevel = 0;
        pendingGoals = 0;
        // progressBuffer and progressCopy have the same length, so either can be copied wholesale
        // into the other.
        progressBuffer = new byte[263];
        progressCopy = new byte[263];
        achievements = new byte[14];
        photoUnlocked = new byte[18];
        activeSide = 0;
        bestMoves = 2;
        lastScreen = 0;
        gameRunning = true;
        elapsedTime = 0L;
        frameTicks = 0L;
        shakeState = 13;
        shakeTimer = 0;
        gameState = 16;
        phase = 0;
        clearedScreen = true;
        Font.getDefaultFont().getHeight();
        loadTrace = "";
        labelTable = new String[]{"/pitch_2009_1.bin", "/pitch_2009_2.bin"};
        lineupHome = 0;
        levelIndex2 = 0;
        nextMenuState = 101;
        savedMenuChoice = 0;
        leagueSavePending = false;
        layoutY = 101;
        musicTrack = 1;
        difficultyIndex = 1;
        pendingCount = 0;
        selectedIndices = new int[2];
        // Identity table of 33 entries: cellValues[i] == i for i in 0..32.
        cellValues = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
        hasCustom = false;
        cellFlags = new byte[]{-1, -1, -1, -1, -1, -1};
        rowCount = 3;
        // Derived from rowCount, so rowCount must be assigned first; both start at 3.
        scrollOffset = rowCount;
        hintsEnabled = true;
        hintOrder = new int[3];
        controlHints = new String[]{"\u65b9\u5411\u952e:\u5954\u8dd1", "5\u952e:\u4f20\u7403 / \u62a2\u65ad", "0\u952e:\u5c04\u95e8 / \u94f2\u7403", "#\u952e:\u957f\u4f20\u7403 / \u94f2\u7403", "\u63092\u6b21\u65b9\u5411\u952e\u7403\u5458\u4f1a\u52a0\u901f", "\u6309\u4f4f0\u952e\u8d8a\u4e45,\u5c04\u95e8\u529b\u91cf\u8d8a\u5927", "\u9009\u9879\u91cc\u53ef\u4ee5\u5f00\u5173\u8d5b\u573a\u96f7\u8fbe", "\u9009\u9879\u53ef\u4ee5\u8c03\u6574\u6bd4\u8d5b\u65f6\u95f4"};
        animFrame2 = 0;
        pageIndex = 0;
        int[] colorTable = {748054, 2327587};
        scrollX2 = 240;
        blinkFrame = 0;
        cloudOffset = 0;
        cloudColor = 16755370;
        cloudAge = 5;
        pauseLatched = false;
        exitPending = false;
        introDone = false;
        menuLabels = new String[2];
        cutsceneActive = false;
        extraMode = 0;
        savedTeamA = 0;
        savedTeamB = 0;
        canvasShown = false;
        maxCursor = 32;
        cursorStep = 1;
        random = new Random();
        homeKitIndex = 0;
        awayKitIndex = 0;
        // Each offset is the matching animTargets entry plus 576, for example -72 + 576 = 504 and
        // 144 + 576 = 720. The values rise toward index 3 and fall back symmetrically.
        animOffsets = new int[]{504, 576, 648, 720, 648, 576, 504};
        animTargets = new int[]{-72, 0, 72, 144, 72, 0, -72};
        spinnerOffsets = new int[]{0, 0, 0, 0, 0, 0, 0};
        animDeltas = new int[]{0, 0, 0, 0, 0, 0, 0};
        animDirection = 1;
        replayEndAdj = 0;
        replayCurAdj = 0;
        scrollX = 160;
        hitMask = 0;
        animFrame = 0;
        posX = new int[20];
        posY = new int[20];
        velY = new int[20];
        windX = 0;
        startX = -4;
        startY = 8;
        // maskBits[i] == 2 << (2 * i) and maskBitsLow[i] == 1 << (2 * i). Together they split a
        // byte into four 2-bit fields, entry 0 in bits 0..1 through entry 3 in bits 6..7.
        maskBits = new int[]{2, 8, 32, 128};
        maskBitsLow = new int[]{1, 4, 16, 64};
        // All segment arrays hold 60 entries, so segmentCount must not exceed 60.
        segmentX = new short[60];
        segmentY = new short[60];
        segmentKind = new byte[60];
        segmentFlags = new byte[60];
        segmentLength = new int[60];
        Object placeholder = null;
        byte[] dataScratch = new byte[658];
    }

    // Projects pitch coordinates (with height) to screen coordinates.
    static void projectIso(int x, int y, int z) {
        // Fixed-point projection. Each product is shifted by 8, and then the sum (with z
        // subtracted for height) is shifted by 8 again, so a pitch unit is 1/65536 of a screen
        // pixel per matrix entry. Example: (0,0,0) maps to (1391, 560), and x = 65536 maps to
        // (1775, 432). Products overflow int once |y| passes about 5.1 million. The result goes
        // into the shared screenX/screenY and must be read before the next call.
        screenX = 1391 + ((y * 420 >> 8) + (x * 384 >> 8) >> 8);
        screenY = 560 + ((y * 140 >> 8) + (x * -128 >> 8) - z >> 8);
    }

    // Inverse of projectIso for points on the ground.
    static void unprojectIso(int x, int y) {
        // Determinant of the projection matrix: 384*140 - 420*(-128) = 53760 + 53760 = 107520.
        int i2 = 107520;
        // Ground-plane inverse. The arguments are screen coordinates, and the pitch result is
        // written back into screenX/screenY. It scales by only << 8, so the result is 256 times
        // coarser than projectIso's input. Example: screen (1775, 432) gives 256, not 65536, for
        // x, and 0 for y. Division truncates toward zero.
        screenX = ((y - 560) * 420 - (x - 1391) * 140 << 8) / -i2;
        screenY = ((x - 1391) * -128 - (y - 560) * 384 << 8) / -i2;
    }

    /**
     * colorIndex2 of 0 selects first and 2 selects third; every other value, including negatives,
     * selects second.
     */
    static int pickByMode(int first, int second, int third) {
        if (colorIndex2 == 0) {
            return first;
        }
        return colorIndex2 == 2 ? third : second;
    }

    public GameCanvas() {
        setFullScreenMode(true);
        // Advances the shared generator by one value before the session is set up.
        random.nextInt();
        initSession();
    }

    private static void drawHud() {
        buttonPanel.paintFrame(canvasGraphics, 0, 320, 0x22);
    }

    private static void renderState() {
        // The HUD panel is skipped during phase 9, during step 0 of phase 1, and in mode 6.
        if (!(GameData.matchPhase == 9 || (GameData.matchPhase == 1 && GameData.phaseStep == 0) || gameMode == 6)) {
            drawHud();
        }
        if (gameMode == 6) {
            drawWrappedText(canvasGraphics, savedMenuChoice < 2 ? 34 : 35, 5, 301, 0, 25);
            drawSoftKeys(-1, 3);
        }
        // Modes 2 and 6 stop here. Mode 6 has already drawn its own text and soft keys above.
        if (gameMode == 2 || gameMode == 6) {
            return;
        }
        if (GameData.matchPhase >= 101 && GameData.matchPhase <= 104) {
            drawWrappedText(canvasGraphics, 35, 204, 301, 0, 25);
        }
        // Cleared every frame. Only the default case, and phase 9 at timer 1, turn it back on.
        hudVisible = false;
        switch (GameData.matchPhase) {
            case 1:
                if (GameData.phaseStep <= 2) {
                    canvasGraphics.setClip(0, 0, 240, 320);
                    drawScore(canvasGraphics);
                }
                // The scoreboard shows only while the phase timer is 100 or below.
                if (GameData.phaseTimer > 100) {
                    break;
                }
                drawScoreboard();
                break;
            case 2:
                if (GameData.phaseStep == 3) {
                    drawVersus();
                }
                break;
            case 3:
                if (GameData.phaseStep == 3) {
                    drawPrompt();
                }
                if (GameData.phaseTimer > 250) {
                    break;
                }
                drawBanner(11);
                break;
            case 4:
                if (GameData.phaseStep == 3) {
                    new StringBuffer().append(labels2[94]).append(' ').append(labels2[95]).toString();
                    drawPrompt();
                }
                if (GameData.phaseTimer > 250) {
                    break;
                }
                drawBanner(8);
                break;
            case 5:
                if (GameData.phaseStep == 3) {
                    drawPrompt();
                }
                if (GameData.phaseTimer > 250) {
                    break;
                }
                drawBanner(9);
                break;
            case 6:
                if (GameData.phaseStep == 3) {
                    drawPrompt();
                }
                if (GameData.phaseTimer > 250) {
                    break;
                }
                drawBanner(7);
                break;
            case 7:
                if (GameData.phaseStep == 3) {
                    drawPrompt();
                }
                if (GameData.phaseTimer > 250) {
                    break;
                }
                drawBanner(13);
                break;
            case 9:
                if (GameData.phaseTimer == 1) {
                    hudVisible = true;
                }
                if (gameState == 5) {
                    renderTiles(cameraX, cameraY);
                    clearPending();
                }
                // Phase 9 runs in stages. The versus screen shows for timer < 55, the animation
                // resets at 55, and then the panel slides in.
                if (GameData.phaseTimer < 55) {
                    drawVersus();
                } else if (GameData.phaseTimer == 55) {
                    resetAnimation();
                } else if (animFrame2 < 60) {
                    // The frame is advanced before drawing, so the last slide frame draws at x =
                    // 30. Example: animFrame2 30 gives 30 + 190*30/30 = 220, and 55 gives 30 + 31
                    // = 61. Below 30 the panel starts right of the 240-pixel screen.
                    animFrame2 += 5;
                    buttonPanel.paintFrame(canvasGraphics, 30 + (190 * (60 - animFrame2) / 30), 233, 0x1b);
                } else {
                    buttonPanel.paintFrame(canvasGraphics, 30, 233, 0x1a);
                    drawWrappedText(canvasGraphics, keyState, 75, 245, 2, 9);
                }
                break;
            case 8:
                if (GameData.phaseStep == 3 && GameData.scoringSide == 1) {
                    Player2 ss = GameData.homeTeam.players[0];
                    if (GameData.shotDirection == -1) {
                        // When the kicker is not CPU-controlled and this is not mode 99, the
                        // second projection overwrites this one, moving the marker 2560 units
                        // across.
                        projectIso(ss.tileX - 1280, ss.tileY - 7680, 0);
                        if (battleMode != 99 && !GameData.currentKicker.team.cpuControlled) {
                            projectIso(ss.tileX + 1280, ss.tileY - 7680, 0);
                        }
                        Player2.ballSprite.posX = screenX;
                        Player2.ballSprite.posY = screenY;
                        if (Player2.ballSprite.frame != 27) {
                            Player2.ballSprite.setFrame(27, true);
                        }
                        Player2.ballSprite.draw(canvasGraphics, cameraX, cameraY);
                        Player2.ballSprite.update();
                    } else if (GameData.shotDirection == 1) {
                        // Subtracting -5888 is adding 5888, which places the marker on the
                        // opposite side from the -1 direction.
                        projectIso(ss.tileX - 1280, ss.tileY - -5888, 0);
                        if (battleMode != 99 && !GameData.currentKicker.team.cpuControlled) {
                            projectIso(ss.tileX + 1280, ss.tileY - -5888, 0);
                        }
                        Player2.ballSprite.posX = screenX;
                        Player2.ballSprite.posY = screenY;
                        if (Player2.ballSprite.frame != 28) {
                            Player2.ballSprite.setFrame(28, true);
                        }
                        Player2.ballSprite.draw(canvasGraphics, cameraX, cameraY);
                        Player2.ballSprite.update();
                    }
                }
                if (GameData.phaseTimer > 245) {
                    break;
                }
                // With no kicks taken, this falls to the else branch, and no markers are drawn.
                if (battleMode == 99 && GameData.shootoutKicks != 0) {
                    canvasGraphics.setClip(0, 0, 240, 320);
                    canvasGraphics.fillRect(0, 240, 127, 4);
                    canvasGraphics.drawLine(0, 238, 127, 238);
                    canvasGraphics.fillRect(113, 276, 127, 4);
                    canvasGraphics.drawLine(113, 282, 240, 282);
                    canvasGraphics.setClip(0, 0, 240, 320);
                    canvasGraphics.setColor(992248);
                    canvasGraphics.drawLine(88, 258, 176, 258);
                    // one marker per kick of the current round of ten, alternating sides
                    for (int hj = 0; hj < ((GameData.shootoutKicks - 1) % 10) + 1; hj += 1) {
                        // Kicks alternate sides by index parity. Even indices use the top row (y
                        // 252) and odd indices the bottom row (y 270). Each pair shares a column,
                        // 18 pixels apart from x 97, so ten kicks span x 97..169. shootoutGoals
                        // needs at least 10 entries.
                        canvasGraphics.setColor(hj % 2 == 0 ? 1966335 : 16711680);
                        // Frame 22 marks a scored kick and 21 a miss. It is set before painting,
                        // because the shadow frame read below comes from this sprite.
                        Player2.ballSprite.setFrame(GameData.shootoutGoals[hj] ? 22 : 21, false);
                        canvasGraphics.fillRect(97 + (18 * (hj / 2)) - 6, 252 + (18 * (hj % 2)) - 6, 12, 11);
                        Player2.ballSprite.shadowSprite.paintMirrored(canvasGraphics, 97 + (18 * (hj / 2)), 264 + (18 * (hj % 2)) - 12, false, false, Player2.ballSprite.shadowFrame, 0);
                    }
                } else {
                    // This branch ends the case early; the closing break below only follows the
                    // shootout marker drawing.
                    if (!introDone && battleMode != 99) {
                        canvasGraphics.setColor(0);
                        drawBanner(12);
                    }
                    break;
                }
                break;
            default:
                hudVisible = true;
                break;
        }
        if (hudVisible) {
            if (battleMode != 99) {
                if ((Player2.kind == 1 || Player2.kind == 10) && !Player2.isDisabled) {
                    // The cursor marker is drawn only for kinds 1 and 10 while not disabled, at
                    // ground height.
                    projectIso(Player2.gridX, Player2.gridY, 0);
                    Player2.ballSprite.posX = screenX;
                    Player2.ballSprite.posY = screenY;
                    Player2.ballSprite.setFrame(10, true);
                    Player2.ballSprite.draw(canvasGraphics, cameraX, cameraY);
                }
                drawScore(canvasGraphics);
                if (gameMode != 6 && GameData.matchPhase < 101) {
                    drawSoftKeys(-1, 3);
                }
            }
        } else if (GameData.matchPhase == 8 && GameData.phaseStep > 1) {
            canvasGraphics.setClip(0, 0, 240, 320);
            if (battleMode != 99) {
                drawScore(canvasGraphics);
            } else if (MatchState.currentTurn != MatchState.lastTurn) {
                if (MatchState.shooter != null && MatchState.shooter.team.controlMode == 0 && GameData.shotReady) {
                    drawText(canvasGraphics, "\u63090\u952e\u5c04\u95e8", 120, 300, 1, 1, 2);
                } else if (MatchState.shooter == null || MatchState.shooter.team.controlMode != 0) {
                    drawText(canvasGraphics, "\u65b9\u5411\u952e\u9009\u62e9", 120, 300, 1, 1, 2);
                }
            }
        } else if ((GameData.matchPhase == 7 || GameData.matchPhase == 3 || GameData.matchPhase == 6 || GameData.matchPhase == 5 || GameData.matchPhase == 4) && GameData.phaseStep > 3) {
            canvasGraphics.setClip(0, 0, 240, 320);
            drawScore(canvasGraphics);
        }
        // Restores the full-screen clip so later painting is not cut to an earlier region.
        canvasGraphics.setClip(0, 0, 240, 320);
    }

    private static void drawKickIndicators() {
        if (shakeTimer <= 0) {
            return;
        }
        int ja = 0;
        // Indicator count by timer: 2 for 2..43, 1 at exactly 1 or 44, 0 above 44.
        if (shakeTimer <= 42 && shakeTimer >= 3) {
            ja = 2;
        } else if (shakeTimer == 43 || shakeTimer == 2) {
            ja = 2;
        } else if (shakeTimer == 44 || shakeTimer == 1) {
            ja = 1;
        }
        for (int n = 0; n < ja; n += 1) {
            indicatorSprite.paintRepeat(canvasGraphics, 120, 160, 0, 2);
        }
    }

    private static void drawScore(Graphics canvas) {
        // Once introDone is set, neither the score nor the clock is drawn.
        if (introDone) {
            return;
        }
        buttonPanel.paintFrame(canvas, 120, 160, 49);
        drawNumber(buttonPanel, 174, 11, 6, GameData.homeTeam.score, 3);
        drawNumber(buttonPanel, 174 + 25, 11, 6, GameData.awayTeam.score, 3);
        // Flag frames are offset by 32 from the selected index.
        flagButton.paintFrame(canvas, 153, 11, 32 + selectedIndices[0]);
        flagButton.paintFrame(canvas, 153 + 67, 11, 32 + selectedIndices[1]);
        // Digit frames start at 3, so frame = 3 + digit covers 0..9 as frames 3..12. Example: 7:45
        // draws frames 3, 10, 7 and 8. Minutes of 100 or more would overrun the digit frames.
        buttonPanel.paintFrame(canvas, 11, 13, 3 + (clockMinutes / 10));
        buttonPanel.paintFrame(canvas, 11 + 10, 13, 3 + (clockMinutes % 10));
        buttonPanel.paintFrame(canvas, 35, 13, 3 + (clockSeconds / 10));
        buttonPanel.paintFrame(canvas, 35 + 10, 13, 3 + (clockSeconds % 10));
    }

    private static void drawScoreboard() {
        if (gameMode == 2) {
            return;
        }
        // The scoreboard waits 8 ticks into the phase before appearing.
        if (GameData.phaseTimer >= 8) {
            buttonPanel.paintFrame(canvasGraphics, 0, 188, 0);
            // In game type 0 the selected index is the flag frame itself; otherwise it is mapped
            // through colorIndex.
            flagButton.paintFrame(canvasGraphics, 24 + 0, 18 + 191, gameType == 0 ? selectedIndices[0] : colorIndex[selectedIndices[0]] + 0);
            flagButton.paintFrame(canvasGraphics, 24 + 192, 18 + 191, gameType == 0 ? selectedIndices[1] : colorIndex[selectedIndices[1]] + 0);
            // In phase 1 the home score blinks (3 ticks on, 3 off) unless scoringSide is 0, and
            // the away score likewise unless scoringSide is 1.
            if (GameData.matchPhase != 1 || GameData.scoringSide == 0 || GameData.phaseTimer % 6 < 3) {
                drawNumber(buttonPanel, 24 + 69, 18 + 191, 14, GameData.homeTeam.score, 14);
            }
            if (GameData.matchPhase != 1 || GameData.scoringSide == 1 || GameData.phaseTimer % 6 < 3) {
                drawNumber(buttonPanel, 147, 18 + 191, 14, GameData.awayTeam.score, 14);
            }
            buttonPanel.paintFrame(canvasGraphics, 120, 18 + 191, 24);
        }
    }

    private static void drawPassButtons(int x, int y, int offset, int kind) {
        // Buttons sit 5 pixels below the given y.
        y += 5;
        // Frame is 13 + kind, so kind picks the button art.
        Player2.ballSpriteAlt.setFrame(13 + kind, false);
        Player2.ballSpriteAlt.update();
        // Kind 1 draws a horizontal pair, the left one mirrored horizontally. Any other kind draws
        // a vertical pair, the lower one flipped vertically, each offset from the centre.
        if (kind == 1) {
            Player2.ballSpriteAlt.shadowSprite.paintMirrored(canvasGraphics, x - offset, y, true, false, Player2.ballSpriteAlt.shadowFrame, 0);
            Player2.ballSpriteAlt.shadowSprite.paintMirrored(canvasGraphics, x + offset, y, false, false, Player2.ballSpriteAlt.shadowFrame, 0);
        } else {
            Player2.ballSpriteAlt.shadowSprite.paintMirrored(canvasGraphics, x, y - offset, false, false, Player2.ballSpriteAlt.shadowFrame, 0);
            Player2.ballSpriteAlt.shadowSprite.paintMirrored(canvasGraphics, x, y + offset, false, true, Player2.ballSpriteAlt.shadowFrame, 0);
        }
    }

}
