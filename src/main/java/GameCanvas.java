import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import java.io.DataInputStream;
import java.io.IOException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Full-screen game canvas. Nearly all of its state is static, so every instance shares one set of
 * fields. Drawing code clips to a fixed 240x320 area throughout.
 */
public final class GameCanvas extends Canvas implements Runnable, GameHost {
    static byte[] resourceBytes;
    /**
     * The point projectIso gives; updateCamera reads it as the focus point right after projecting.
     */
    static int screenX;
    static int screenY;
    static int colorIndex2;
    static int difficulty;
    static final byte[] periodMinutes;
    static int periodMillis;
    static boolean extraTimeOn;
    static boolean penaltiesOn;
    static boolean firstRound;
    static Image offscreenImage;
    static Graphics offscreenGraphics;
    static Image topTiles;
    static Image backBuffer2;
    static Image middleTiles;
    static Sprite logoSprite;
    static Actor logoActor;
    private static boolean hudVisible;
    public static int messageLabel;
    public static boolean needsRedraw;
    private static boolean hintsOn;
    public static boolean ballMarkerShown;
    private static boolean radarShown;
    static byte[][] tileData;
    public static int aimPosition;
    public static boolean aimForward;
    public static int periodCount;
    public static boolean shotMeterShown;
    static short[] replayRing;
    static int ringStart;
    static int ringEnd;
    static int playbackPos;
    static boolean ringUsed;
    static short[] frameRecord;
    static int frameRecordLength;
    static boolean replayAutoPlay;
    static boolean keyLocked;
    static int stepsForward;
    static boolean replayRedraw;
    private static long[] keyLastTime;
    private static long[] keyPressGap;
    private static int keysHeld;
    private static int keyPressedNow;
    private static int keyReleasedNow;
    private static int keyPrevState;
    static int gameMode;
    static int fadeColor;
    static int fadeLevel;
    static boolean radarBlink;
    static Random randomSource;
    static int saveSlot;
    static int foRowCount;
    static byte[] foRows;
    static int statCount;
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
    /**
     * Two rows, [0] and [1], cleared over statCount entries by resetGame.
     */
    static short[][] matchStats;
    static byte[] goalLog;
    static String[] sideTeamNames;
    static byte[] database;
    static String[][] unitNames;
    static String[] teamNames;
    static byte[][] teamTraits;
    static byte[] unitRecords;
    static byte[] sideTeams;
    private static final short[] teamTraitBits;
    private static boolean musicEnabled;
    private static boolean quitConfirmed;
    private static Player musicPlayer;
    static boolean menuLoaded;
    static final byte[] keyMap;
    static byte clearedFlag;
    static boolean keepClock;
    static byte[] extraData;
    static int photoIndex;
    /**
     * Each team has a seven-byte record: 0 rating, 1 points, 2 wins, 3 draws, 4 losses, 5 and 6
     * goal difference.
     */
    static byte[][] standings;
    static byte[] bracket;
    static final byte[] roundStarts;
    static final short[] powersOfTwo;
    static byte[] slotTeams;
    static int cupRound;
    static int humanTeamId;
    static int opponentId;
    /**
     * Each match takes four bytes: home team, away team, home goals, away goals.
     */
    static byte[] fixtures;
    static int fixtureCount;
    static byte playerResult;
    static boolean eliminated;
    static int teamCount;
    static int playerGroup;
    static int gameType;
    static int leagueNumber;
    static RecordStore recordStore;
    static byte[] recordBuffer;
    static byte[][] leagueFixtures;
    static int savedMenuIndex;
    static int pendingLevel;
    static int matchesPlayed;
    static byte[] progressBuffer;
    static byte[] teamResults;
    static byte[] achievements;
    static byte[] photoUnlocked;
    static byte activeSide;
    static byte bestMoves;
    static boolean suspended;
    static boolean resumed;
    static int lastScreen;
    private static boolean gameRunning;
    /**
     * Incremented once per updateGame call and compared with GameData.pauseEnd.
     */
    public static long gameTicks;
    // 帧计数
    public static long frameTicks;
    /**
     * Target frames per second for the main loop; run() divides 1000 by it, so it must not be 0.
     */
    static int frameRate;
    static int slowMotionTimer;
    // 游戏状态
    public static int gameState;
    // 每进入新的游戏状态，阶段计数置为0
    public static int phase;
    public static boolean clearedScreen;
    // 图形对象
    private static Graphics canvasGraphics;
    // 绘图标志(防止重复调用paint)
    public static boolean animating;
    static boolean drawing;
    private static long pressKeyStart;
    public static String[] labels;
    public static Actor introActor;
    public static Actor menuActor;
    public static Actor teamFlagActor;
    public static Actor hudActor;
    public static Actor panelActor;
    public static Sprite introSprite;
    public static Sprite menuSprite;
    public static Sprite teamFlagSprite;
    public static Sprite hudSprite;
    public static Sprite panelSprite;
    public static Image backgroundImage;
    static String loadTrace;
    static Actor loadingActor;
    static Sprite loadingSprite;
    static Actor menuBgActor;
    static Sprite menuBgSprite;
    static Actor softKeyActor;
    static Sprite softKeySprite;
    static Actor flagActor;
    static Sprite flagSprite;
    static Actor sceneryActor;
    static Sprite[] scenerySprites;
    static Sprite[] debrisSprites;
    static Sprite shadowSprite;
    static Sprite markerSprite;
    static Actor homeKitActor;
    static Actor awayKitActor;
    static Sprite homeKitSprite;
    static Sprite awayKitSprite;
    static Sprite iconSprite;
    static Actor effectActor;
    static Sprite indicatorSprite;
    static Image radarImage;
    static Graphics radarGraphics;
    static int[] pixelBuffer;
    static int[][] palettes;
    private static short[] middleMap;
    private static short[] topMap;
    private static short[] grassMap;
    private static byte[] middleFlips;
    private static byte[] topFlips;
    private static byte[] grassFlips;
    static final String[] pitchFiles;
    static int pitchIndex;
    static int weather;
    static int teamCursor;
    public static int menuState;
    public static int nextMenuState;
    static Image pitchImage;
    static Image pitchOverlay;
    private static Image meterImage;
    static Graphics pitchGraphics;
    public static int savedMenuChoice;
    private static boolean leagueSavePending;
    private static int entryMenu;
    private static boolean pitchDirty;
    private static int menuTicks;
    private static int menuCursor;
    private static int musicTrack;
    private static int lengthIndex;
    private static int pickSlot;
    /**
     * [0] holds the player's team and [1] its current opponent.
     */
    private static int[] selectedIndices;
    public static byte[] unitOrder;
    public static boolean soundAsked;
    public static byte[] cellFlags;
    public static int rowCount;
    public static int scrollOffset;
    private static boolean hintsEnabled;
    private static boolean hintShown;
    private static int[] hintOrder;
    private static final String[] controlHints;
    public static int animTick;
    public static int pageIndex;
    private static int tableTextY;
    public static int ringX;
    public static int blinkFrame;
    public static int ringOffset;
    public static int ringColor;
    public static int ringSize;
    public static short[][] fixtureTable;
    private static boolean pauseLatched;
    private static boolean exitPending;
    private static boolean shootoutMode;
    public static String[] menuLabels;
    public static boolean fromMatch;
    private static int dialogKind;
    public static int savedTeamA;
    public static int savedTeamB;
    private static boolean redraw;
    private static int maxCursor;
    private static byte cursorStep;
    static Random random;
    static int homeKitIndex;
    static int awayKitIndex;
    static int[] wheelOffsetX;
    static final int[] wheelTargetX;
    static int[] wheelOffsetY;
    static int[] wheelSlide;
    static int wheelDirection;
    static int replayEndAdj;
    static int replayCurAdj;
    static int[] replayFrames;
    static int scrollX;
    static int matchPeriod;
    static long periodElapsed;
    static long lastTick;
    static int clockMinutes;
    static int clockSeconds;
    static int shownSeconds;
    static int periodEndMinute;
    static boolean clockHeld;
    static int hitMask;
    static int iconFrame;
    /**
     * Parallel arrays of one length, shared by the particles and the debris.
     */
    static int[] particleX;
    static int[] particleY;
    static int[] particleSpeed;
    static int windX;
    static int homeStartX;
    static int homeStartY;
    static int cameraMaxX;
    static int cameraMaxY;
    protected static int cameraX;
    protected static int cameraY;
    static int lastStepX;
    static int lastStepY;
    static int cameraMode;
    static boolean cameraSnap;
    static Player2 focusPlayer;
    static boolean focusLocked;
    static int cameraTargetX;
    static int cameraTargetY;
    static int cameraStepX;
    static int cameraStepY;
    static int panStep;
    static int panStartX;
    static int panStartY;
    static boolean panDone;
    static boolean tilesDirty;
    static int tileLeft;
    static int tileTop;
    static int tileRight;
    static int tileBottom;
    private static final int[] flipXBits;
    private static final int[] flipYBits;
    static final short[] segmentX;
    static final short[] segmentY;
    static final byte[] segmentKind;
    static final byte[] segmentFlags;
    static final int[] segmentLength;
    static int segmentCount;
    static boolean segmentsReady;
    // 文本行
    private static String[] stringCache;
    private static byte[] dataBlock;
    private int stateCounter = 0;
    // 每帧毫秒数
    private int scratchA;
    private long lastStamp;
    private static long stateStartMillis;
    private static MIDlet midlet;
    // 闪屏图片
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
    // 小于1时运行闪屏循环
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
        periodMinutes = new byte[]{3, 5, 7, 10, 20};
        periodMillis = 30000;
        extraTimeOn = true;
        penaltiesOn = true;
        firstRound = true;
        hudVisible = true;
        messageLabel = 145;
        needsRedraw = false;
        hintsOn = true;
        ballMarkerShown = true;
        radarShown = true;
        aimPosition = 0;
        aimForward = true;
        periodCount = 7;
        shotMeterShown = false;
        frameRecord = new short[228];
        replayAutoPlay = true;
        stepsForward = 0;
        replayRedraw = false;
        keyLastTime = new long[14];
        keyPressGap = new long[14];
        keysHeld = 0;
        keyPressedNow = 0;
        keyReleasedNow = 0;
        keyPrevState = 0;
        fadeColor = 0;
        fadeLevel = 0;
        randomSource = new Random();
        saveSlot = 480;
        foRowCount = 0;
        // statCount must be assigned before matchStats is allocated below, because it sets that
        // array's second dimension.
        statCount = 10;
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
        matchStats = new short[2][statCount];
        goalLog = new byte[500];
        sideTeamNames = new String[2];
        unitNames = new String[2][32];
        teamNames = new String[11];
        teamTraits = new byte[2][4];
        unitRecords = new byte[640];
        sideTeams = new byte[2];
        teamTraitBits = new short[]{20, 250, 86, 173, 101, 170, 174, 166, 154, 149, 153, 85, 170, 234, 89, 86, 255};
        musicEnabled = true;
        menuLoaded = false;
        keyMap = new byte[693];
        clearedFlag = 0;
        keepClock = false;
        extraData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0};
        standings = new byte[32][7];
        bracket = new byte[32];
        // Each step adds half the previous gap: 16, then 8, 4 and 2.
        roundStarts = new byte[]{0, 16, 24, 28, 30};
        // powersOfTwo[i] == 1 << i for i in 0..8, for example powersOfTwo[5] == 32.
        powersOfTwo = new short[]{1, 2, 4, 8, 16, 32, 64, 128, 256};
        slotTeams = new byte[32];
        cupRound = 0;
        humanTeamId = 0;
        opponentId = 0;
        // 4 groups of 16 bytes, 64 in all.
        fixtures = new byte[4 * 16];
        fixtureCount = 0;
        playerResult = 0;
        teamCount = 0;
        playerGroup = 0;
        gameType = 0;
        leagueNumber = 0;
        recordStore = null;
        savedMenuIndex = 0;
        pendingLevel = 0;
        matchesPlayed = 0;
        // progressBuffer and teamResults have the same length, so either can be copied wholesale
        // into the other.
        progressBuffer = new byte[263];
        teamResults = new byte[263];
        achievements = new byte[14];
        photoUnlocked = new byte[18];
        activeSide = 0;
        bestMoves = 2;
        lastScreen = 0;
        gameRunning = true;
        gameTicks = 0L;
        frameTicks = 0L;
        frameRate = 13;
        slowMotionTimer = 0;
        gameState = 16;
        phase = 0;
        clearedScreen = true;
        loadTrace = "";
        pitchFiles = new String[]{"/pitch_2009_1.bin", "/pitch_2009_2.bin"};
        pitchIndex = 0;
        weather = 0;
        nextMenuState = 101;
        savedMenuChoice = 0;
        leagueSavePending = false;
        entryMenu = 101;
        musicTrack = 1;
        lengthIndex = 1;
        pickSlot = 0;
        selectedIndices = new int[2];
        // Identity table of 33 entries: unitOrder[i] == i for i in 0..32.
        unitOrder = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32};
        soundAsked = false;
        cellFlags = new byte[]{-1, -1, -1, -1, -1, -1};
        rowCount = 3;
        // Derived from rowCount, so rowCount must be assigned first; both start at 3.
        scrollOffset = rowCount;
        hintsEnabled = true;
        hintOrder = new int[3];
        controlHints = new String[]{"\u65b9\u5411\u952e:\u5954\u8dd1", "5\u952e:\u4f20\u7403 / \u62a2\u65ad", "0\u952e:\u5c04\u95e8 / \u94f2\u7403", "#\u952e:\u957f\u4f20\u7403 / \u94f2\u7403", "\u63092\u6b21\u65b9\u5411\u952e\u7403\u5458\u4f1a\u52a0\u901f", "\u6309\u4f4f0\u952e\u8d8a\u4e45,\u5c04\u95e8\u529b\u91cf\u8d8a\u5927", "\u9009\u9879\u91cc\u53ef\u4ee5\u5f00\u5173\u8d5b\u573a\u96f7\u8fbe", "\u9009\u9879\u53ef\u4ee5\u8c03\u6574\u6bd4\u8d5b\u65f6\u95f4"};
        animTick = 0;
        pageIndex = 0;
        ringX = 240;
        blinkFrame = 0;
        ringOffset = 0;
        ringColor = 16755370;
        ringSize = 5;
        pauseLatched = false;
        exitPending = false;
        shootoutMode = false;
        menuLabels = new String[2];
        fromMatch = false;
        dialogKind = 0;
        savedTeamA = 0;
        savedTeamB = 0;
        redraw = false;
        maxCursor = 32;
        cursorStep = 1;
        random = new Random();
        homeKitIndex = 0;
        awayKitIndex = 0;
        // Each offset is the matching wheelTargetX entry plus 576, for example -72 + 576 = 504 and
        // 144 + 576 = 720. The values rise toward index 3 and fall back symmetrically.
        wheelOffsetX = new int[]{504, 576, 648, 720, 648, 576, 504};
        wheelTargetX = new int[]{-72, 0, 72, 144, 72, 0, -72};
        wheelOffsetY = new int[]{0, 0, 0, 0, 0, 0, 0};
        wheelSlide = new int[]{0, 0, 0, 0, 0, 0, 0};
        wheelDirection = 1;
        replayEndAdj = 0;
        replayCurAdj = 0;
        scrollX = 160;
        hitMask = 0;
        iconFrame = 0;
        particleX = new int[20];
        particleY = new int[20];
        particleSpeed = new int[20];
        windX = 0;
        homeStartX = -4;
        homeStartY = 8;
        // flipXBits[i] == 2 << (2 * i) and flipYBits[i] == 1 << (2 * i). Together they split a
        // byte into four 2-bit fields, entry 0 in bits 0..1 through entry 3 in bits 6..7.
        flipXBits = new int[]{2, 8, 32, 128};
        flipYBits = new int[]{1, 4, 16, 64};
        // All segment arrays hold 60 entries, so segmentCount must not exceed 60.
        segmentX = new short[60];
        segmentY = new short[60];
        segmentKind = new byte[60];
        segmentFlags = new byte[60];
        segmentLength = new int[60];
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
        int det = 107520;
        // Ground-plane inverse. The arguments are screen coordinates, and the pitch result is
        // written back into screenX/screenY. It scales by only << 8, so the result is 256 times
        // coarser than projectIso's input. Example: screen (1775, 432) gives 256, not 65536, for
        // x, and 0 for y. Division truncates toward zero.
        screenX = ((y - 560) * 420 - (x - 1391) * 140 << 8) / -det;
        screenY = ((x - 1391) * -128 - (y - 560) * 384 << 8) / -det;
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
        incrementSession();
    }

    private static void drawHud() {
        hudSprite.drawFrame(canvasGraphics, 0, 320, 0x22);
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
                    drawWorld();
                }
                // Phase 9 runs in stages. The versus screen shows for timer < 55, the animation
                // resets at 55, and then the panel slides in.
                if (GameData.phaseTimer < 55) {
                    drawVersus();
                } else if (GameData.phaseTimer == 55) {
                    resetAnimation();
                } else if (animTick < 60) {
                    // The frame is advanced before drawing, so the last slide frame draws at x =
                    // 30. Example: animTick 30 gives 30 + 190*30/30 = 220, and 55 gives 30 + 31
                    // = 61. Below 30 the panel starts right of the 240-pixel screen.
                    animTick += 5;
                    hudSprite.drawFrame(canvasGraphics, 30 + (190 * (60 - animTick) / 30), 233, 0x1b);
                } else {
                    hudSprite.drawFrame(canvasGraphics, 30, 233, 0x1a);
                    drawWrappedText(canvasGraphics, messageLabel, 75, 245, 2, 9);
                }
                break;
            case 8:
                if (GameData.phaseStep == 3 && GameData.scoringSide == 1) {
                    Player2 keeper = GameData.homeTeam.players[0];
                    if (GameData.shotDirection == -1) {
                        // When the kicker is not CPU-controlled and this is not mode 99, the
                        // second projection overwrites this one, moving the marker 2560 units
                        // across.
                        projectIso(keeper.spotX - 1280, keeper.spotY - 7680, 0);
                        if (matchPeriod != 99 && !GameData.currentKicker.team.cpuControlled) {
                            projectIso(keeper.spotX + 1280, keeper.spotY - 7680, 0);
                        }
                        Player2.ballSprite.screenX = screenX;
                        Player2.ballSprite.screenY = screenY;
                        if (Player2.ballSprite.frame != 27) {
                            Player2.ballSprite.setFrame(27, true);
                        }
                        Player2.ballSprite.draw(canvasGraphics, cameraX, cameraY);
                        Player2.ballSprite.update();
                    } else if (GameData.shotDirection == 1) {
                        // Subtracting -5888 is adding 5888, which places the marker on the
                        // opposite side from the -1 direction.
                        projectIso(keeper.spotX - 1280, keeper.spotY - -5888, 0);
                        if (matchPeriod != 99 && !GameData.currentKicker.team.cpuControlled) {
                            projectIso(keeper.spotX + 1280, keeper.spotY - -5888, 0);
                        }
                        Player2.ballSprite.screenX = screenX;
                        Player2.ballSprite.screenY = screenY;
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
                if (matchPeriod == 99 && GameData.shootoutKicks != 0) {
                    canvasGraphics.setClip(0, 0, 240, 320);
                    canvasGraphics.fillRect(0, 240, 127, 4);
                    canvasGraphics.drawLine(0, 238, 127, 238);
                    canvasGraphics.fillRect(113, 276, 127, 4);
                    canvasGraphics.drawLine(113, 282, 240, 282);
                    canvasGraphics.setClip(0, 0, 240, 320);
                    canvasGraphics.setColor(992248);
                    canvasGraphics.drawLine(88, 258, 176, 258);
                    // one marker per kick of the current round of ten, alternating sides
                    for (int kick = 0; kick < ((GameData.shootoutKicks - 1) % 10) + 1; kick += 1) {
                        // Kicks alternate sides by index parity. Even indices use the top row (y
                        // 252) and odd indices the bottom row (y 270). Each pair shares a column,
                        // 18 pixels apart from x 97, so ten kicks span x 97..169. shootoutGoals
                        // needs at least 10 entries.
                        canvasGraphics.setColor(kick % 2 == 0 ? 1966335 : 16711680);
                        // Frame 22 marks a scored kick and 21 a miss. It is set before painting,
                        // because the shadow frame read below comes from this sprite.
                        Player2.ballSprite.setFrame(GameData.shootoutGoals[kick] ? 22 : 21, false);
                        canvasGraphics.fillRect(97 + (18 * (kick / 2)) - 6, 252 + (18 * (kick % 2)) - 6, 12, 11);
                        Player2.ballSprite.cache.draw(canvasGraphics, 97 + (18 * (kick / 2)), 264 + (18 * (kick % 2)) - 12, false, false, Player2.ballSprite.frame, 0);
                    }
                } else {
                    // This branch ends the case early; the closing break below only follows the
                    // shootout marker drawing.
                    if (!shootoutMode && matchPeriod != 99) {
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
            if (matchPeriod != 99) {
                if ((Player2.kickType == 1 || Player2.kickType == 10) && !Player2.isDisabled) {
                    // The cursor marker is drawn only for kinds 1 and 10 while not disabled, at
                    // ground height.
                    projectIso(Player2.gridX, Player2.gridY, 0);
                    Player2.ballSprite.screenX = screenX;
                    Player2.ballSprite.screenY = screenY;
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
            if (matchPeriod != 99) {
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

    private static void drawSlowMotionIcon() {
        if (slowMotionTimer <= 0) {
            return;
        }
        int copies = 0;
        // Indicator count by timer: 2 for 2..43, 1 at exactly 1 or 44, 0 above 44.
        if (slowMotionTimer <= 42 && slowMotionTimer >= 3) {
            copies = 2;
        } else if (slowMotionTimer == 43 || slowMotionTimer == 2) {
            copies = 2;
        } else if (slowMotionTimer == 44 || slowMotionTimer == 1) {
            copies = 1;
        }
        for (int n = 0; n < copies; n += 1) {
            indicatorSprite.paintRepeat(canvasGraphics, 120, 160, 0, 2);
        }
    }

    private static void drawScore(Graphics g) {
        // Once shootoutMode is set, neither the score nor the clock is drawn.
        if (shootoutMode) {
            return;
        }
        hudSprite.drawFrame(g, 120, 160, 49);
        drawNumber(hudSprite, 174, 11, 6, GameData.homeTeam.score, 3);
        drawNumber(hudSprite, 174 + 25, 11, 6, GameData.awayTeam.score, 3);
        // Flag frames are offset by 32 from the selected index.
        teamFlagSprite.drawFrame(g, 153, 11, 32 + selectedIndices[0]);
        teamFlagSprite.drawFrame(g, 153 + 67, 11, 32 + selectedIndices[1]);
        // Digit frames start at 3, so frame = 3 + digit covers 0..9 as frames 3..12. Example: 7:45
        // draws frames 3, 10, 7 and 8. Minutes of 100 or more would overrun the digit frames.
        hudSprite.drawFrame(g, 11, 13, 3 + (clockMinutes / 10));
        hudSprite.drawFrame(g, 11 + 10, 13, 3 + (clockMinutes % 10));
        hudSprite.drawFrame(g, 35, 13, 3 + (clockSeconds / 10));
        hudSprite.drawFrame(g, 35 + 10, 13, 3 + (clockSeconds % 10));
    }

    private static void drawScoreboard() {
        if (gameMode == 2) {
            return;
        }
        // The scoreboard waits 8 ticks into the phase before appearing.
        if (GameData.phaseTimer >= 8) {
            hudSprite.drawFrame(canvasGraphics, 0, 188, 0);
            // In game type 0 the selected index is the flag frame itself; otherwise it is mapped
            // through slotTeams.
            teamFlagSprite.drawFrame(canvasGraphics, 24 + 0, 18 + 191, gameType == 0 ? selectedIndices[0] : slotTeams[selectedIndices[0]] + 0);
            teamFlagSprite.drawFrame(canvasGraphics, 24 + 192, 18 + 191, gameType == 0 ? selectedIndices[1] : slotTeams[selectedIndices[1]] + 0);
            // In phase 1 the home score blinks (3 ticks on, 3 off) unless scoringSide is 0, and
            // the away score likewise unless scoringSide is 1.
            if (GameData.matchPhase != 1 || GameData.scoringSide == 0 || GameData.phaseTimer % 6 < 3) {
                drawNumber(hudSprite, 24 + 69, 18 + 191, 14, GameData.homeTeam.score, 14);
            }
            if (GameData.matchPhase != 1 || GameData.scoringSide == 1 || GameData.phaseTimer % 6 < 3) {
                drawNumber(hudSprite, 147, 18 + 191, 14, GameData.awayTeam.score, 14);
            }
            hudSprite.drawFrame(canvasGraphics, 120, 18 + 191, 24);
        }
    }

    private static void drawPassButtons(int x, int y, int offset, int kind) {
        // Buttons sit 5 pixels below the given y.
        y += 5;
        // Frame is 13 + kind, so kind picks the button art.
        Player2.buttonMarker.setFrame(13 + kind, false);
        Player2.buttonMarker.update();
        // Kind 1 draws a horizontal pair, the left one mirrored horizontally. Any other kind draws
        // a vertical pair, the lower one flipped vertically, each offset from the centre.
        if (kind == 1) {
            Player2.buttonMarker.cache.draw(canvasGraphics, x - offset, y, true, false, Player2.buttonMarker.frame, 0);
            Player2.buttonMarker.cache.draw(canvasGraphics, x + offset, y, false, false, Player2.buttonMarker.frame, 0);
        } else {
            Player2.buttonMarker.cache.draw(canvasGraphics, x, y - offset, false, false, Player2.buttonMarker.frame, 0);
            Player2.buttonMarker.cache.draw(canvasGraphics, x, y + offset, false, true, Player2.buttonMarker.frame, 0);
        }
    }

    static boolean dirty;

    static Image grassTiles;

    /**
     * Colour kinds 1, 2 and unknown draw black. An unknown fontKind keeps the current font, and an
     * unknown anchorKind passes 0, which MIDP treats as TOP|LEFT.
     */
    private static void drawText(Graphics graphics, String text, int x, int y, int fontKind, int anchorKind, int colorKind) {
        if (text == null) return;
        graphics.setClip(0, 0, 240, 320);
        int color;
        switch (colorKind) {
            case 0: color = 0xFFFFFF; break;
            case 1: color = 0; break;
            case 2: color = 0; break;
            case 3: color = 0x707070; break;
            case 4: color = 0xFF0000; break;
            case 5: color = 0xFF; break;
            default: color = 0; break;
        }
        switch (fontKind) {
            case 0:
                graphics.setFont(Font.getFont(0, 0, 16)); break;
            case 1:
                graphics.setFont(Font.getFont(0, 0, 8)); break;
        }
        graphics.setColor(color);
        int anchor = 0;
        switch (anchorKind) {
            case 0: // 左上对齐
                anchor = 20;
                break;
            case 1: // 顶部水平居中
                anchor = 17;
                break;
            case 2: // 右上对齐
                anchor = 24;
                break;
            case 3: // 基线水平居中
                anchor = 65;
                break;
        }
        graphics.drawString(text, x, y, anchor);
    }

    private static void drawTrainingHint() {
        drawText(canvasGraphics, GameHost.menuLabels[15], 120, 1, 1, 1, 2);
        hudSprite.drawFrame(canvasGraphics, 30, 233, 26);
        drawWrappedText(canvasGraphics, messageLabel, 75, 245, 2, 9);

        drawWrappedText(canvasGraphics, 34, 5, 301, 2, 25);
        drawWrappedText(canvasGraphics, 109, 204, 301, 2, 25);
        drawWrappedText(canvasGraphics, 175, 120, 214, 2, 25);
    }

    /**
     * 画出游戏整体时间、比分的HUD
     */
    private static void drawShotMeter() {
        // The barStartY != barEndY term keeps the divisions below from dividing by zero.
        shotMeterShown = (GameData.replayPending == 0 && matchPeriod != 99 || GameData.forceBar)
                && (MatchState.currentMatch == null || MatchState.currentMatch.team.count == 0)
                && MatchState.chargingPlayer != null && MatchState.chargingPlayer.isActive() && MatchState.barStartY != MatchState.barEndY;
        if (!shotMeterShown) {
            return;
        }

        // 1303552 is 67 * 19456, so the bar is a 19456-unit window scaled onto the 67-pixel track,
        // with its left edge at -9728. With barStartY -38912 and barEndY 38912, the width is 16
        // and x is 25.
        int barWidth = 1303552 / (MatchState.barEndY - MatchState.barStartY);
        int x = 0 + (-9728 - MatchState.barStartY) * 67 / (MatchState.barEndY - MatchState.barStartY);
        if (x + barWidth > 67) {
            barWidth = 67 - x;
        }
        if (x < 0) {
            barWidth += x - 0;
            x = 0;
        }

        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.drawRegion(meterImage, 0, 0, 67, 7, 0, 25, 280, 0);
        canvasGraphics.drawRegion(meterImage, 0, 7, 67, 7, 0, 25, 290, 0);
        canvasGraphics.setColor(0xFFFFFF);
        canvasGraphics.fillRect(25 + x, 281, barWidth - 0, 5);

        // The black rect hides the lower track past shotPower * 67 / 12, so shotPower 6 leaves 33
        // pixels visible.
        canvasGraphics.setColor(0);
        // 下方黑色遮挡标示
        canvasGraphics.fillRect(25 + MatchState.shotPower * 67 / 12, 291,
                67 - MatchState.shotPower * 67 / 12, 5);

        // In mode 3, or with the chargingPlayer in state 4, the marker holds still. Otherwise aimForward acts
        // as its direction, 5 pixels per call.
        if ((MatchState.mode == 3 || (MatchState.chargingPlayer != null && MatchState.chargingPlayer.state == 4))
                && (GameData.replayPending == 0 || GameData.matchPhase == 8)) {

        } else {
            // 标记在 2 与 61 之间来回移动
            aimPosition += aimForward ? 5 : -5;
            if (aimPosition >= 61) {
                aimPosition = 61;
                aimForward = false;
            } else if (aimPosition <= 2) {
                aimPosition = 2;
                aimForward = true;
            }
        }

        canvasGraphics.drawRegion(meterImage, 69, 0, 7, 5, 0, 25 + aimPosition, 280, 0);
    }

    private static boolean skipRecording() {
        // writeHeader, writePacket and pushRecord all return early when this is true. Records are
        // written only while gameState is 4 and one of these MatchEngine conditions holds.
        if (gameState == 4 && (GameData.replayPending == 0 || GameData.matchPhase == 9 ||
                GameData.replayPending == 1 && GameData.matchPhase == 0 && GameData.phaseTimer <= 14)) {
            return false;
        }
        return true;
    }

    private static void writeHeader() {
        if (skipRecording()) {
            return;
        }

        // This restarts the frame record after slot 0 (length) and slots 1 and 2 (camera).
        frameRecordLength = 3;
        frameRecord[1] = (short) GameCanvas.cameraX;
        frameRecord[2] = (short) GameCanvas.cameraY;
    }

    static void writePacket(int layer, int x, int y, boolean flipX, boolean flipY, int frameId, int actionId) {
        if (skipRecording()) {
            return;
        }

        // writeHeader must have set frameRecordLength to 3 first. x and y are shifted left one
        // bit to carry the flip flag, so they must lie within -16384..16383 to survive the short
        // cast.
        frameRecord[frameRecordLength++] = (short) ((layer << 8) + actionId);
        frameRecord[frameRecordLength++] = (short) ((x << 1) + (flipX ? 0x01 : 0));
        frameRecord[frameRecordLength++] = (short) ((y << 1) + (flipY ? 0x01 : 0));
        frameRecord[frameRecordLength++] = (short) frameId;
    }

    private static void pushRecord() {
        if (skipRecording()) {
            return;
        }

        int freeSpace;
        // Free space left in the ring buffer.
        if (ringStart >= ringEnd && ringUsed)
            freeSpace = ringStart - ringEnd;
        else
            freeSpace = 2580 - ringEnd + ringStart;

        // This reserves the trailing length slot. A record is [length, cameraX, cameraY, 4 shorts
        // per packet, length], so a frame with two packets is 12 shorts.
        ++frameRecordLength;
        // Drop the oldest records until the new one fits.
        while (freeSpace <= frameRecordLength) {
            // Each record starts with its own length, so adding it moves ringStart to the next
            // record. The loop stops only when the free space is strictly larger than the new
            // record, so the write position never lands on the oldest record.
            freeSpace += replayRing[ringStart];
            ringStart += replayRing[ringStart];
            if (ringStart >= 2580)
                ringStart -= 2580;
        }

        frameRecord[0] = (short) frameRecordLength;

        // The length is stored at the end too, so records can be stepped back.
        frameRecord[frameRecordLength - 1] = (short) frameRecordLength;

        // The strict < keeps ringEnd below 2580. A record that ends exactly at the buffer
        // end takes the split path with an empty second copy, and ringEnd becomes 0.
        if (ringEnd + frameRecordLength < 2580) {
            System.arraycopy(frameRecord, 0, replayRing, ringEnd, frameRecordLength);
            ringEnd += frameRecordLength;
        } else {
            // Example: with ringEnd 2575 and frameRecordLength 12, 5 shorts go at the end, 7 go at
            // the start, and ringEnd becomes 7.
            int i = 2580 - ringEnd;
            System.arraycopy(frameRecord, 0, replayRing, ringEnd, i);
            System.arraycopy(frameRecord, i, replayRing, 0, frameRecordLength - i);
            ringEnd = frameRecordLength - i;
        }

        ringUsed = true;
    }

    // Return if frame should return.
    private static boolean pullRecord() {
        try {
            // Do not read the stored data.
            if (!replayRedraw && !replayAutoPlay
                    && !isKeyPressed(68) && !isKeyHeld(68)) {
                return false;
            }

            // While replayAutoPlay, this spins until now() has moved 80 past the start. That paces
            // automatic playback and blocks the calling thread.
            if (replayAutoPlay) {
                long start = now();
                while(now() < start + 80) {
                }
            }

            // Play the recorded replay forward.
            if (!replayAutoPlay && (isKeyPressed(4) || isKeyHeld(4)) || replayAutoPlay) {
                // Already get the end.
                if (playbackPos == ringEnd && !replayRedraw)
                    return true;

                // This is the leading length of the record at playbackPos. With replayRedraw set,
                // both the end check above and the stepsForward step are skipped.
                frameRecordLength = replayRing[playbackPos];
                if (!replayRedraw)
                    ++stepsForward;
                if (playbackPos + frameRecordLength < 2580)
                    System.arraycopy(replayRing, playbackPos, frameRecord, 0, frameRecordLength);
                else {
                    int i = 2580 - playbackPos;
                    System.arraycopy(replayRing, playbackPos, frameRecord, 0, i);
                    System.arraycopy(replayRing, 0, frameRecord, i, frameRecordLength - i);
                }
                playbackPos += frameRecordLength;
                if (playbackPos >= 2580)
                    playbackPos -= 2580;
            }
            // Go back into the stored data.
            else if (!replayAutoPlay && (isKeyPressed(64) || isKeyHeld(64))) {
                // Already back to the first game state.
                if (playbackPos == ringStart)
                    return false;

                // stepsForward only counts forward steps taken outside replayRedraw. Stepping back
                // therefore stops where forward stepping began, even if older records exist.
                if (stepsForward <= 0)
                    return false;

                --stepsForward;

                // The length of the previous record sits just before playbackPos.
                int i;
                if ((i = playbackPos - 1) < 0)
                    i += 2580;
                frameRecordLength = replayRing[i];

                if (playbackPos - frameRecordLength >= 0)
                    System.arraycopy(replayRing, playbackPos - frameRecordLength, frameRecord, 0, frameRecordLength);
                else {
                    // Example: with playbackPos 3 and frameRecordLength 10, shorts 0..2 land in
                    // frameRecord[7..9], and shorts 2573..2579 fill frameRecord[0..6].
                    System.arraycopy(replayRing, 0, frameRecord, frameRecordLength - playbackPos, playbackPos);
                    System.arraycopy(replayRing, 2580 - (frameRecordLength - playbackPos), frameRecord, 0, frameRecordLength - playbackPos);
                }

                playbackPos -= frameRecordLength;
                if (playbackPos < 0)
                    playbackPos += 2580;
            }

            // Draw this frame image.
            renderTiles(frameRecord[1], frameRecord[2]);
            // The loop starts after the length and camera shorts and stops before the trailing
            // length. Each packet is the 4 shorts packed by writePacket.
            for (int i = 3; i < frameRecordLength - 1; i += 4) {
                // >> 8 and & 0xFF undo (layer << 8) + actionId, so actionId must stay within
                // 0..255. The arithmetic >> 1 brings negative tile positions back intact.
                int layer = frameRecord[i] >> 8;
                int action = frameRecord[i] & 0xFF;
                int x = frameRecord[i + 1] >> 1;
                int y = frameRecord[i + 2] >> 1;
                boolean flipX = (frameRecord[i + 1] & 1) == 1;
                boolean flipY = (frameRecord[i + 2] & 1) == 1;
                short frame = frameRecord[i + 3];

                ImageCache.all[layer].draw(canvasGraphics, x, y, flipX, flipY, frame, action);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reset the replayRedraw flag.
        replayRedraw = false;

        return false;
    }

    private static void updateKeyEdges() {
        // Edges are measured against the previous call, so this must run once per frame before
        // isKeyPressed or isKeyReleased.
        keyPressedNow = ~keyPrevState & keysHeld;
        keyReleasedNow = keyPrevState & ~keysHeld;
        keyPrevState = keysHeld;
    }

    protected final void keyPressed(int key) {
        int mask = keyToMask(key);

        // 只处理第一个按下的键，同时按下的其他键不处理。
        if (keysHeld == 0) {
            keysHeld = mask;
            int bit = log2(mask);
            // The gap in gameTicks since the last press of the same key feeds isKeyTapped. The
            // array is indexed by bit position, so mask 8192 needs 14 slots.
            keyPressGap[bit] = gameTicks - keyLastTime[bit];
            keyLastTime[bit] = gameTicks;
        }
    }

    protected final void keyReleased(int key) {
        int mask = keyToMask(key);

        keysHeld &= ~mask;
    }

    public static boolean isKeyHeld(int mask) {
        if ((keysHeld & mask) != 0) {
            return true;
        }

        return false;
    }

    /**
     * 判断本帧是否刚按下了 mask 中的键。
     *
     * @param mask 按键掩码
     * @return status
     */
    public static boolean isKeyPressed(int mask) {
        if ((keyPressedNow & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isKeyReleased(
            int mask) {
        if ((keyReleasedNow & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * 判断是否刚按下，且与上一次按下该键相隔很短（连按）。
     */
    public static boolean isKeyTapped(int mask) {
        if (!isKeyPressed(mask)) return false;
        final int bit = log2(mask);

        if (mask == 256) {
            // Key 256 gets a double-press window of 12 instead of 5.
            return keyPressGap[bit] < 12;
        }
        return keyPressGap[bit] < 5;
    }

    public static boolean anyKeyPressed() {
        // 4095 covers masks 1 through 2048, so 4096 and 8192 never count. It tests for a press in
        // this frame.
        return isKeyPressed(4095);
    }

    // 把按键码映射为按键位掩码
    private static int keyToMask(int key) {
        // Number keys 2, 4, 5, 6 and 8 share masks with codes -1, -3, -5, -4 and -2. Unmapped keys
        // give 0.
        switch (key) {
            case -7:
                return 4096;
            case -6:
                return 8192;
            case -5:
                return 256;
            case -4:
                return 4;
            case -3:
                return 64;
            case -2:
            case 56:
                return 16;
            case -1:
            case 50:
                return 1;
            case 35:
                return 512;
            case 42:
                return 2048;
            case 48:
                return 1024;
            case 49:
                return 128;
            case 51:
                return 2;
            case 52:
                return 64;
            case 53:
                return 256;
            case 54:
                return 4;
            case 55:
                return 32;
            case 57:
                return 8;
            default:
                return 0;
        }
    }

    private static void resetFade() {
        fadeColor = 0xFFFFFF;
        fadeLevel = 0;
    }

    private static void drawRadar() {
        hudSprite.drawFrameTransformed(canvasGraphics, 123, 227, 40, 4);

        canvasGraphics.setColor(0xFFFFFF);
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.drawRect(123, 227, 104, 67);
        canvasGraphics.drawLine(175, 227, 175, 293);
        canvasGraphics.drawRect(123, 242, 17, 37);
        canvasGraphics.drawRect(210, 242, 16, 37);
        canvasGraphics.drawArc(165, 250, 20, 20, 0, 360);

        for (int index = 0; index < 11; ++index) {
            Player2 player = GameData.awayTeam.players[index];
            if (player == null) continue;
            // Positions carry 8 fractional bits; dividing by 10 gives radar pixels around the
            // centre circle at (175, 260). posX 12800 gives x 179.
            int x = 175 + (player.posX >> 8) / 10 - 1;
            int y = 260 + (player.posY >> 8) / 10 - 1;

            canvasGraphics.setColor(0xF6FF00);
            canvasGraphics.drawRect(x - 1, y - 1, 3, 3);
            canvasGraphics.setColor(0xFFFFFF);
            canvasGraphics.fillRect(x, y, 2, 2);
        }

        for (int index = 0; index < 11; ++index) {
            Player2 player = GameData.homeTeam.players[index];
            if (player == null) continue;
            int x = 175 + (player.posX >> 8) / 10 - 1;
            int y = 260 + (player.posY >> 8) / 10 - 1;

            canvasGraphics.setColor(0xAE3BFF);
            canvasGraphics.drawRect(x - 1, y - 1, 3, 3);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(x, y, 2, 2);
        }

        // radarBlink flips on every call, and the focusActor colours read the already flipped value.
        if (radarBlink) {
            radarBlink = false;
            canvasGraphics.setColor(0xFFDC86);
        } else {
            radarBlink = true;
            canvasGraphics.setColor(0xE99E3E);
        }

        Player2 player = Player2.ball;

        int x = 175 + (player.posX >> 8) / 10 - 1;
        int y = 260 + (player.posY >> 8) / 10 - 1;

        canvasGraphics.fillRect(x, y, 4, 4);
        canvasGraphics.setColor(0xC95102);
        canvasGraphics.drawRect(x - 1, y - 1, 5, 5);

        if (MatchState.focusActor != null) {
            if (radarBlink) {
                canvasGraphics.setColor(0x4492EE);
            } else {
                canvasGraphics.setColor(0x4476EE);
            }

            x = 175 + (MatchState.focusActor.posX >> 8) / 10 - 1;
            y = 260 + (MatchState.focusActor.posY >> 8) / 10 - 1;

            canvasGraphics.fillRect(x, y, 4, 4);
            canvasGraphics.setColor(0x4ECC);
            canvasGraphics.drawRect(x - 1, y - 1, 5, 5);
        }
    }

    private static int readInt(byte[] buf, int start) {
        return ((buf[start] & 0xFF) << 24) | ((buf[start + 1] & 0xFF) << 16) | (
                (buf[start + 2] & 0xFF) << 8) | (buf[start + 3] & 0xFF);
    }

    /**
     * This reads big-endian and returns a signed value, so 0x8000 and above come back negative.
     */
    static short readShort(byte[] buf, int start) {
        return (short) (((buf[start] & 0xFF) << 8) | (buf[start + 1] & 0xFF));
    }

    /**
     * This returns floor(log2(value)) by halving thresholds: 1 gives 0, 256 gives 8, 8192 gives
     * 13, and 0 gives 0.
     */
    private static int log2(int value) {
        int shift = 0;
        int threshold = 256;
        if (value >= threshold * threshold) {
            shift = 16;
            threshold = threshold * threshold * threshold;
        }

        int nibbleThreshold;
        if (value >= threshold) {
            shift += 8;
            nibbleThreshold = threshold << 4;
        } else {
            nibbleThreshold = threshold >> 4;
        }

        int quadThreshold;
        if (value >= nibbleThreshold) {
            shift += 4;
            quadThreshold = nibbleThreshold << 2;
        } else {
            quadThreshold = nibbleThreshold >> 2;
        }

        int pairThreshold;
        if (value >= quadThreshold) {
            shift += 2;
            pairThreshold = quadThreshold << 1;
        } else {
            pairThreshold = quadThreshold >> 1;
        }

        if (value >= pairThreshold) {
            shift += 1;
        }

        return shift;
    }

    static int clampInt(int value, int low, int high) {
        return value > high ? high : (value < low ? low : value);
    }

    static int randomRange(int min, int max) {
        if (max == min) {
            return min;
        }
        if (max < min) {
            int switchTemp = min;
            min = max;
            max = switchTemp;
        }
        // Both ends are inclusive; randomRange(5, 2) draws from 2..5.
        return Math.abs(randomSource.nextInt()) % (max - min + 1) + min;
    }

    static int approxLength(int dx, int dy) {
        if (dx < 0)
            dx = -dx;

        if (dy < 0)
            dy = -dy;

        int min = dx > dy ? dy : dx;

        // This approximates the length as max + 3/8 min using shifts. (3, 4) gives 6 against a
        // true 5, and (100, 100) gives 137 against 141.
        return dx + dy - (min >> 1) - (min >> 2) + (min >> 3);
    }

    static int approxMagnitude(int dx, int dy) {
        if (dx < 0)
            dx = -dx;

        if (dy < 0)
            dy = -dy;

        // (m >> 8) * m is about m²/256, and isqrt scales back by 256, so the result keeps the
        // 8-bit fixed-point scale. (768, 1024) gives 1280, which is 3-4-5 shifted left 8.
        return GameCanvas.isqrt((dx >> 8) * dx + (dy >> 8) * dy);
    }

    static int weightedSolve(int rt, int maxX) {
        return GameCanvas.approxLength(maxX * 1104 / 672 + rt * 1584 / 1056, (maxX * 370 / 672 + rt * -529 / 1056) << 1);
    }

    static boolean projectsOnSegment(int x, int y, int x3, int y3, int x2, int y2) {
        // The two sums are (P3-P2)·(P3-P) and (P3-P2)·(P2-P). The XOR is true when (x, y) projects
        // onto the segment, including (x2, y2) but not (x3, y3). With P3 (10,0) and P2 (0,0),
        // (5,3) gives true and (12,0) gives false.
        int diffx = x3 - x2;
        int diffy = y3 - y2;
        int k = diffx * x3 + diffy * y3;
        int b = x * x2 - x3 * x + y * y2 - y3 * y;
        return ((k + b) > 0) ^ ((diffx * x2 + diffy * y2 + b) > 0);
    }

    static boolean nearSegment(int x, int y, int x3, int y3, int x2, int y2, int radius) {
        // Endpoints always count as near. Any other point must project onto the segment and have a
        // perpendicular distance, |cross| / approxLength, of at most radius.
        if ((x == x3 && y == y3) || (x == x2 && y == y2)) {
            return true;
        }

        int diffx = x3 - x2;
        int diffy = y3 - y2;
        int k = diffx * x3 + diffy * y3;
        int b = x * x2 - x3 * x + y * y2 - y3 * y;
        return ((k + b) > 0) ^ ((diffx * x2 + diffy * y2 + b) > 0)
                && Math.abs(-diffy * x + diffx * y + x2 * y3 - x3 * y2) <= radius * approxLength(
                diffx, diffy);
    }

    /**
     * 使用牛顿法求定点数的平方根。
     * @param n 需要解的数。
     * @return 约为 n*256 的平方根。
     */
    static int isqrt(int n) {
        if (n == 0) {
            return 0;
        }

        int prev = n;

        int next;
        do {
            // n / prev is truncated before the * 256. The loop returns the earlier estimate once
            // two estimates differ by under 256: 6400 goes 3328, 1792, 1280, 1280 and returns
            // 1280.
            next = (prev + n / prev * 256) >> 1;
            if ((prev >= next ? (prev - next) : (next - prev)) < 256) {
                break;
            }
            prev = next;
        } while (true);

        return prev;
    }

    // 打印带调用栈的消息。
    static void logError(String msg) {
        try {
            // The throw captures the caller's stack for printing.
            throw new Exception(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 字节按 255 取反存放
    private static void loadTable() {
        try {
            DataInputStream is = new DataInputStream(openResource("/fo".getClass(), "/fo"));

            // The count is a signed byte, so 128 or more gives a negative size, which lands in the
            // catch.
            foRowCount = is.readByte();
            foRows = new byte[foRowCount * 67];

            for (int n = 0; n < foRows.length; n++) {
                // 255 minus the signed byte gives its bitwise inverse: 0x00 becomes 0xFF, and 0xFF
                // becomes 0x00.
                foRows[n] = (byte) (255 - is.readByte());
            }

            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void countStat(int side, int stat) {
        ++matchStats[side][stat];
    }

    /**
     * 记录一条事件（每条 5 字节），并按结果调整主比赛的分数。
     */
    static void logGoal(int teamId) {
        int row;
        MatchState scorer;
        // Training mode.
        if (matchPeriod == 99) {
            scorer = GameData.currentKicker;
        } else if (MatchState.currentMatch != null) {
            scorer = MatchState.currentMatch;
        } else {
            scorer = MatchState.lastScorer;
        }
        // Rows beyond 100 are dropped. The bytes are: 0 teamId, 1 unit, 2 team id, 3 time or mode
        // marker, 4 clockSeconds.
        if ((row = GameData.homeTeam.eventCount + GameData.awayTeam.eventCount - 1) >= 100) {
            return;
        }

        goalLog[row * 5] = (byte) teamId;
        goalLog[row * 5 + 2] = (byte) scorer.team.teamId;

        if (matchPeriod == 3 || matchPeriod == 4) {
            goalLog[row * 5 + 3] = (byte) (90 + clockMinutes);
        } else if (matchPeriod == 99) {
            if (!shootoutMode) {
                goalLog[row * 5 + 3] = -1;
            } else {
                goalLog[row * 5 + 3] = -2;
            }
        } else {
            goalLog[row * 5 + 3] = (byte) clockMinutes;
        }

        goalLog[row * 5 + 4] = (byte) clockSeconds;
        if (scorer.team.teamId == 0) {
            for (int n = 0; n < 32; n++) {
                if (teamNames[scorer.nameIndex] == unitNames[0][n]) {
                    goalLog[row * 5 + 1] = unitRecords[10 * n + 8];
                    break;
                }
            }
        } else {
            goalLog[row * 5 + 1] = (byte) scorer.nameIndex;
        }

        // Each event moves lastScorer's score by 5.
        if (teamId == scorer.team.teamId) {
            MatchState.lastScorer.score += 5;
        } else {
            MatchState.lastScorer.score -= 5;
        }
    }

    private static void loadDatabase() {
        database = new byte[19000];

        readResource("/db.bin", database);
    }

    private static void loadTeam(int side, int team, int difficulty) {
        // The increments leave offset at 44 + 16 * team, followed by the unit start index as a short.
        // Team 0 reads byte 44 and then bytes 45 and 46.
        int offset = 32 + team * 16;
        offset += 2;
        offset++;
        sideTeamNames[side] = GameHost.menuNames[team];
        offset += 3;
        offset++;
        offset++;
        offset++;
        offset++;
        offset++;
        offset++;
        if (side == 0) {
            savedTeamA = database[(offset++)];
            GameData.homeTeam.setTeam(savedTeamA);
        } else {
            savedTeamB = database[(offset++)];
            GameData.awayTeam.setTeam(savedTeamB);
        }

        // Team 55, or team 47 as side 1 in gameMode 6, stores -1 or -2 by difficulty instead of
        // the team number.
        if ((team == 55) || ((gameMode == 6) && (team == 47) && (side == 1))) {
            if (difficulty == 0) {
                sideTeams[side] = -1;
            } else {
                sideTeams[side] = -2;
            }
        } else {
            sideTeams[side] = (byte) team;
        }

        int firstUnit = readShort(database, offset);
        loadUnitStats(side, firstUnit);

        // Four 2-bit fields, high bits first, are each stored as 3 minus the field. 0xD2 gives 0,
        // 2, 3, 1.
        teamTraits[side][0] = ((byte) (3 - ((teamTraitBits[team] >> 6) & 0x3)));
        teamTraits[side][1] = ((byte) (3 - ((teamTraitBits[team] >> 4) & 0x3)));
        teamTraits[side][2] = ((byte) (3 - ((teamTraitBits[team] >> 2) & 0x3)));
        teamTraits[side][3] = ((byte) (3 - (teamTraitBits[team] & 0x3)));

        // This runs after loadUnitStats and overwrites byte 9 of the side's 32 unit records. Each
        // side holds 32 records of 10 bytes, so the stride is 320.
        for (int unit = 0; unit < 32; unit++) {
            int record = side * 320 + 10 * unit;
            int teamOffset = record + 9;
            if ((team == 55) || ((gameMode == 6) && (team == 47) && (side == 1))) {
                unitRecords[teamOffset] = ((byte) side);
            } else {
                unitRecords[teamOffset] = ((byte) team);
            }
        }
    }

    private static void loadUnitStats(int side, int firstUnit) {
        for (int j = 0; j < 32; j++) {
            int record = side * 320 + 10 * j;

            // 每个单位在数据中占 7 字节
            int offset = 544 + 7 * (firstUnit + j - 1);
            // firstUnit is 1-based, so firstUnit 1 and unit 0 begin at 544. The record is a name offset, a
            // name length, a flag byte (low bits to +7, whole byte to +9), packed stats, then +5
            // and +6.
            short nameOffset = readShort(database, offset);
            offset += 2;
            byte nameLength = database[offset];
            offset++;
            unitNames[side][j] = readString(nameOffset, nameLength);
            unitRecords[(record + 7)] = ((byte) (database[offset] & 0x3));
            unitRecords[(record + 9)] = database[offset];
            offset++;
            short stats = database[offset];
            // This uses the same 3-minus packing as teamTraitBits, but low bits first.
            unitRecords[record] = ((byte) (3 - (stats & 0x3)));
            unitRecords[(record + 1)] = ((byte) (3 - (stats >> 2 & 0x3)));
            unitRecords[(record + 2)] = ((byte) (3 - (stats >> 4 & 0x3)));
            unitRecords[(record + 3)] = ((byte) (3 - (stats >> 6 & 0x3)));
            // Byte +4 is written only here, so otherwise it keeps its earlier value.
            if ((menuState == 103) || (menuState == 110) || (exitPending)) {
                randomizeUnitFlag(side, j);
            }
            offset++;
            unitRecords[(record + 5)] = database[offset];
            offset++;
            unitRecords[(record + 6)] = database[offset];

            unitRecords[(record + 8)] = ((byte) j);
        }
    }

    private static void randomizeUnitFlag(int side, int unit) {
        int record = side * 320 + 10 * unit;

        // The split is 50% 1, 20% 0 and 30% 2.
        int roll = randomRange(1, 100);
        if (roll <= 50) {
            unitRecords[(record + 4)] = 1;
        } else if (roll <= 70) {
            unitRecords[(record + 4)] = 0;
        } else {
            unitRecords[(record + 4)] = 2;
        }
    }

    private static int readResource(String path, byte[] buffer) {
        InputStream is = null;
        try {
            is = openResource(path.getClass(), path);
            // A single read may fill only part of buffer, so this reads on until buffer is full or the stream
            // ends. It returns the count, or -1 on failure.
            int total = 0;
            int k;
            while (total < buffer.length && (k = is.read(buffer, total, buffer.length - total)) > 0) {
                total += k;
            }
            is.close();
            return total;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return -1;
    }

    // 字符串数据从 5152 开始，每字节一个字符
    private static String readString(int offset, int length) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = ((char) (database[offset + 5152 + i] & 0xFF));
        }
        return new String(chars);
    }

    private static void stopMusic() throws Exception {
        try {
            // The player is stopped, deallocated, then closed, and the reference dropped.
            // Exceptions are swallowed.
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                System.gc();
            }
        } catch (Exception ex) {
            System.out.println("异常");
        }
    }

    static boolean soundOnAlt;
    static boolean vibrateOn;
    static Image splashImage;

    /**
     * Draws label in pieces of lineLength characters, one line every 16 pixels starting at y. When
     * the label is longer than lineLength, lineLength must be positive or the count loop never ends.
     */
    private static void drawWrappedText(final Graphics g, final int label, final int x, int y, final int colorKind, final int lineLength) {
        g.setFont(Font.getFont(0, 0, 8));
        int length;
        if ((length = labels[label].length()) > lineLength) {
            int lineCount = 0;
            int i = 0;
            // Example: 25 characters at 10 per line gives three pieces, 0-10, 10-20 and 20-25.
            do {
                i += lineLength;
                ++lineCount;
            } while (i <= length);
            final String[] lines = new String[lineCount];
            for (int j = 0; j < lineCount; ++j) {
                final int beginIndex = j * lineLength;
                int end;
                if ((end = j * lineLength + lineLength) > length) {
                    end = length;
                }
                lines[j] = labels[label].substring(beginIndex, end);
                drawText(g, lines[j], x, y + j * 16, 1, 0, colorKind);
            }
        }
        else {
            drawText(g, labels[label], x, y, 1, 0, colorKind);
        }
        // Leaves the clip at the full screen for whatever draws next.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Any failure while releasing resources is caught and printed so the redraw below still runs.
     * Phase 0 stops after the cleanup and draws nothing.
     */
    private static void enterPhotoGallery() {
        System.gc();
        try {
            if (GameCanvas.phase == 1) {
                releaseResources();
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
        GameCanvas.canvasGraphics.setClip(0, 0, 240, 320);
        fillScreen(0);
        drawRateBar(GameCanvas.phase + 1, 8);
        if (GameCanvas.phase == 2) {
            drawRateBar(GameCanvas.phase + 1, 8);
        }
    }

    private static void drawPhotoGallery(final Graphics g) {
        int step = 1;
        if (isKeyPressed(8516)) {
            if (isKeyPressed(64)) {
                // Adding 17 and then taking the remainder by 18 steps back one photo, so photo 0
                // goes to 17.
                step = 17;
            }
            GameCanvas.photoIndex += step;
            GameCanvas.photoIndex %= 18;
            GameCanvas.redraw = true;
        }
        else if (isKeyPressed(4096)) {
            GameCanvas.nextMenuState = 101;
            GameCanvas.random.nextInt();
            setGameState(5);
            return;
        }
        // a photo that has not been unlocked yet only shows its number and a notice
        if (GameCanvas.photoUnlocked[GameCanvas.photoIndex] == 0) {
            fillScreen(16777215);
            drawText(g, "Photo " + (GameCanvas.photoIndex + 1), 120, 160, 1, 1, 2);
            drawText(g, GameCanvas.labels[102], 120, 180, 1, 1, 2);
            GameCanvas.redraw = false;
            return;
        }
        if (GameCanvas.redraw) {
            GameCanvas.redraw = false;
        }
    }

    /**
     * Plays one fixture, logs it into fixtures at fixtureCount as home, away, home goals, away goals,
     * and adds to both teams' goal difference. The return value is from the listed home side's
     * view: 3 home win, 2 draw, 1 away win.
     */
    private static byte playMatch(final int home, final int away) {
        // In a match with the player's team, GameData.homeTeam holds that team's goals whichever side it
        // is listed on. playerResult is taken as that team's result on the same 3, 2, 1 scale.
        if (home == GameCanvas.humanTeamId) {
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)home;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)away;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] = (byte)GameData.homeTeam.goals;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] = (byte)GameData.awayTeam.goals;
            ++GameCanvas.fixtureCount;
            // goal difference is kept big-endian in bytes 5 and 6 of a team record
            final short homeDiff = (short)(readShort(GameCanvas.standings[home], 5) + (GameData.homeTeam.goals - GameData.awayTeam.goals));
            GameCanvas.standings[home][5] = (byte)((homeDiff & 0xff00) >> 8);
            GameCanvas.standings[home][6] = (byte)(homeDiff & 0xff);
            final short awayDiff = (short)(readShort(GameCanvas.standings[away], 5) + (GameData.awayTeam.goals - GameData.homeTeam.goals));
            GameCanvas.standings[away][5] = (byte)((awayDiff & 0xff00) >> 8);
            GameCanvas.standings[away][6] = (byte)(awayDiff & 0xff);
            return GameCanvas.playerResult;
        }
        if (away == GameCanvas.humanTeamId) {
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)away;
            // Goals are stored swapped so that fixtures keeps the listed home side's score first.
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)home;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] = (byte)GameData.homeTeam.goals;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] = (byte)GameData.awayTeam.goals;
            ++GameCanvas.fixtureCount;
            final int homeDiff = readShort(GameCanvas.standings[home], 5) + (GameData.awayTeam.goals - GameData.homeTeam.goals);
            GameCanvas.standings[home][5] = (byte)((homeDiff & 0xff00) >> 8);
            GameCanvas.standings[home][6] = (byte)(homeDiff & 0xff);
            final int awayDiff = readShort(GameCanvas.standings[away], 5) + (GameData.homeTeam.goals - GameData.awayTeam.goals);
            GameCanvas.standings[away][5] = (byte)((awayDiff & 0xff00) >> 8);
            GameCanvas.standings[away][6] = (byte)(awayDiff & 0xff);
            // This mirrors the player's result into the home view: 3 becomes 1, 1 becomes 3, and 2
            // stays 2.
            return (byte)(4 - GameCanvas.playerResult);
        }
        // computer against computer: the stronger side scores more on average
        final int[] ratings = new int[2];
        ratings[0] = GameCanvas.standings[home][0];
        ratings[1] = GameCanvas.standings[away][0];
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
        if ((strongGoals = edge + randomRange(0, 2)) < 0) {
            strongGoals = 0;
        }
        final int weakGoals = randomRange(0, 2);
        // From round 3 on, a level score gives the stronger side one more goal, so computer
        // knockout matches never end drawn.
        if (GameCanvas.cupRound > 2 && weakGoals == strongGoals) {
            ++strongGoals;
        }
        if (stronger == 0) {
            final int homeDiff = readShort(GameCanvas.standings[home], 5) + (strongGoals - weakGoals);
            GameCanvas.standings[home][5] = (byte)((homeDiff & 0xff00) >> 8);
            GameCanvas.standings[home][6] = (byte)(homeDiff & 0xff);
            final int awayDiff = readShort(GameCanvas.standings[away], 5) + (weakGoals - strongGoals);
            GameCanvas.standings[away][5] = (byte)((awayDiff & 0xff00) >> 8);
            GameCanvas.standings[away][6] = (byte)(awayDiff & 0xff);
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)home;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)away;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] = (byte)strongGoals;
            GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] = (byte)weakGoals;
            ++GameCanvas.fixtureCount;
            if (strongGoals > weakGoals) {
                return 3;
            }
            if (strongGoals == weakGoals) {
                return 2;
            }
            return 1;
        }
        final int awayDiff = readShort(GameCanvas.standings[away], 5) + (strongGoals - weakGoals);
        GameCanvas.standings[away][5] = (byte)((awayDiff & 0xff00) >> 8);
        GameCanvas.standings[away][6] = (byte)(awayDiff & 0xff);
        final int homeDiff = readShort(GameCanvas.standings[home], 5) + (weakGoals - strongGoals);
        GameCanvas.standings[home][5] = (byte)((homeDiff & 0xff00) >> 8);
        GameCanvas.standings[home][6] = (byte)(homeDiff & 0xff);
        GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)home;
        GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)away;
        GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 2] = (byte)weakGoals;
        GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 3] = (byte)strongGoals;
        ++GameCanvas.fixtureCount;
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
        GameCanvas.fixtureCount = 0;
        // The 64 bytes hold up to 16 matches of four bytes each, with -1 marking an unused byte.
        for (int i = 0; i < 64; ++i) {
            GameCanvas.fixtures[i] = -1;
        }
        if (GameCanvas.cupRound < 3) {
            // group stage: two matches per group of four
            for (int group = 0; group < GameCanvas.teamCount / 4; ++group) {
                // Round r pairs group member 0 with r + 1, and (4 - r) / 2 with 3 - r / 2. That
                // gives 0-1 and 2-3 in round 0, 0-2 and 1-3 in round 1, and 0-3 and 1-2 in round
                // 2, so after three rounds every team has met the other three.
                final byte first = playMatch(group * 4, group * 4 + GameCanvas.cupRound + 1);
                // Results 3, 2 and 1 make 5 - result and 1 + result land on bytes 2, 3 and 4,
                // counting wins, draws and losses for each side. Byte 1 gets 3 points for a win
                // and 1 for a draw.
                GameCanvas.standings[group * 4][5 - first]++;
                GameCanvas.standings[group * 4 + GameCanvas.cupRound + 1][1 + first]++;
                if (first == 3) {
                    GameCanvas.standings[group * 4][1] += 3;
                }
                else if (first == 2) {
                    GameCanvas.standings[group * 4][1]++;
                    GameCanvas.standings[group * 4 + GameCanvas.cupRound + 1][1]++;
                }
                else {
                    GameCanvas.standings[group * 4 + GameCanvas.cupRound + 1][1] += 3;
                }
                final byte second = playMatch(group * 4 + (4 - GameCanvas.cupRound) / 2, group * 4 + 3 - GameCanvas.cupRound / 2);
                GameCanvas.standings[group * 4 + (4 - GameCanvas.cupRound) / 2][5 - second]++;
                GameCanvas.standings[group * 4 + 3 - GameCanvas.cupRound / 2][1 + second]++;
                if (second == 3) {
                    GameCanvas.standings[group * 4 + (4 - GameCanvas.cupRound) / 2][1] += 3;
                }
                else if (second == 2) {
                    GameCanvas.standings[group * 4 + (4 - GameCanvas.cupRound) / 2][1]++;
                    GameCanvas.standings[group * 4 + 3 - GameCanvas.cupRound / 2][1]++;
                }
                else {
                    GameCanvas.standings[group * 4 + 3 - GameCanvas.cupRound / 2][1] += 3;
                }
            }
            if (GameCanvas.cupRound == 2) {
                // last group round: rank each group and move the top two on
                for (int group = 0; group < GameCanvas.teamCount / 4; ++group) {
                    final byte[] points = new byte[4];
                    final short[] goalDiffs = new short[4];
                    for (int i = 0; i < 4; ++i) {
                        points[i] = GameCanvas.standings[group * 4 + i][1];
                        goalDiffs[i] = readShort(GameCanvas.standings[group * 4 + i], 5);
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
                        // eliminated ends true exactly when the player's team finished outside
                        // its group's top two.
                        if (order[0] + group * 4 != GameCanvas.humanTeamId && order[1] + group * 4 != GameCanvas.humanTeamId) {
                            GameCanvas.eliminated = true;
                        }
                        else {
                            GameCanvas.eliminated = false;
                        }
                    }
                    // Group winners go to even slots and runners-up to odd slots, within the
                    // 16-slot half picked by leagueNumber.
                    GameCanvas.bracket[GameCanvas.leagueNumber % 2 * 16 + group * 2] = (byte)(order[0] + group * 4);
                    GameCanvas.bracket[GameCanvas.leagueNumber % 2 * 16 + group * 2 + 1] = (byte)(order[1] + group * 4);
                }
                // Re-pairs the first knockout round. With 32 teams, slots A1 A2 B1 B2 become A1 B2
                // B1 A2, so each winner meets the neighbouring group's runner-up. With 16 teams
                // they become A1 B1 A2 B2.
                for (int i = 0; i < GameCanvas.teamCount / 8; ++i) {
                    final byte swap = GameCanvas.bracket[GameCanvas.leagueNumber % 2 * 16 + i * 4 + 1];
                    GameCanvas.bracket[GameCanvas.leagueNumber % 2 * 16 + i * 4 + 1] = GameCanvas.bracket[GameCanvas.leagueNumber % 2 * 16 + i * 4 + GameCanvas.teamCount / 16 + 1];
                    GameCanvas.bracket[GameCanvas.leagueNumber % 2 * 16 + i * 4 + GameCanvas.teamCount / 16 + 1] = swap;
                }
            }
        }
        else if (GameCanvas.cupRound < 7) {
            // knockout stage: winners move to the next bracket slot
            GameCanvas.eliminated = true;
            // Rounds 3 to 6 hold 8, 4, 2 and 1 matches. Pairs are read from roundStarts[r - 3],
            // and the winner of match i goes to slot i from roundStarts[r - 2]. eliminated
            // stays true unless the player's team wins here.
            for (int i = 0; i < power(2, 6 - GameCanvas.cupRound); ++i) {
                // Only a result of 3 sends the first team on. Any other result sends the second
                // team.
                if (playMatch(GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2], GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2 + 1]) == 3) {
                    GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 2] + i] = GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2];
                    if (GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2] == GameCanvas.selectedIndices[0]) {
                        GameCanvas.eliminated = false;
                    }
                }
                else {
                    GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 2] + i] = GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2 + 1];
                    if (GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2 + 1] == GameCanvas.selectedIndices[0]) {
                        GameCanvas.eliminated = false;
                    }
                }
            }
        }
    }

    /**
     * Lists the current round's pairings in fixtures without scores and stores the player's opponent
     * in selectedIndices[1]. The group formula must match playRound.
     */
    private static void scheduleRound() {
        GameCanvas.fixtureCount = 0;
        for (int i = 0; i < 64; ++i) {
            GameCanvas.fixtures[i] = -1;
        }
        if (GameCanvas.cupRound < 3) {
            for (int group = 0; group < GameCanvas.teamCount >> 2; ++group) {
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)(group * 4);
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)(group * 4 + GameCanvas.cupRound + 1);
                ++GameCanvas.fixtureCount;
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = (byte)(group * 4 + (4 - GameCanvas.cupRound) / 2);
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = (byte)(group * 4 + 3 - GameCanvas.cupRound / 2);
                ++GameCanvas.fixtureCount;
            }
            // find the player's opponent
            for (int i = 0; i < GameCanvas.teamCount >> 1; ++i) {
                if (GameCanvas.fixtures[i << 2] == GameCanvas.selectedIndices[0]) {
                    GameCanvas.selectedIndices[1] = GameCanvas.fixtures[(i << 2) + 1];
                    return;
                }
                if (GameCanvas.fixtures[(i << 2) + 1] == GameCanvas.selectedIndices[0]) {
                    GameCanvas.selectedIndices[1] = GameCanvas.fixtures[i << 2];
                    return;
                }
            }
        }
        else if (GameCanvas.cupRound < 7) {
            for (int i = 0; i < power(2, 6 - GameCanvas.cupRound); ++i) {
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4] = GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2];
                GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] = GameCanvas.bracket[GameCanvas.roundStarts[GameCanvas.cupRound - 3] + i * 2 + 1];
                if (GameCanvas.fixtures[GameCanvas.fixtureCount * 4] == GameCanvas.selectedIndices[0]) {
                    GameCanvas.selectedIndices[1] = GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1];
                }
                else if (GameCanvas.fixtures[GameCanvas.fixtureCount * 4 + 1] == GameCanvas.selectedIndices[0]) {
                    GameCanvas.selectedIndices[1] = GameCanvas.fixtures[GameCanvas.fixtureCount * 4];
                }
                ++GameCanvas.fixtureCount;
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
     * Clears all seven bytes of every team record and sets each team's bracket entry to -1.
     * bracket must be at least as long as standings.
     */
    private static void resetTournament() {
        GameCanvas.cupRound = 0;
        for (int i = 0; i < GameCanvas.standings.length; ++i) {
            for (int j = 0; j < 7; ++j) {
                GameCanvas.standings[i][j] = 0;
            }
            GameCanvas.bracket[i] = -1;
        }
    }

    /**
     * For gameType 1, only the four teams of group menuCursor are sorted and drawn. Otherwise all
     * teamCount teams are sorted, but only the frame is drawn.
     */
    private static void drawGroupTable() {
        final int count = GameCanvas.gameType == 1 ? 4 : GameCanvas.teamCount;
        final byte[] order = new byte[count];
        for (byte b = 0; b < count; ++b) {
            order[b] = b;
        }
        final byte[] points = new byte[count];
        final short[] goalDiffs = new short[count];
        if (GameCanvas.gameType == 1) {
            for (int i = 0; i < 4; ++i) {
                points[i] = GameCanvas.standings[GameCanvas.menuCursor * 4 + i][1];
                goalDiffs[i] = readShort(GameCanvas.standings[GameCanvas.menuCursor * 4 + i], 5);
            }
        }
        else {
            for (int i = 0; i < count; ++i) {
                points[i] = GameCanvas.standings[i][1];
                goalDiffs[i] = readShort(GameCanvas.standings[i], 5);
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
        GameCanvas.canvasGraphics.setClip(0, 0, 240, 320);
        drawPanel(6436357, 23, 65, 196, 194);
        GameCanvas.menuSprite.drawFrame(GameCanvas.canvasGraphics, 120, 160, 61);
        GameCanvas.menuSprite.drawFrame(GameCanvas.canvasGraphics, 143, 59, 69 + GameCanvas.menuCursor);
        drawSoftKeys(0, -1);
        for (int i = 0; i < 4; ++i) {
            if (GameCanvas.gameType == 1) {
                GameCanvas.teamFlagSprite.drawFrame(GameCanvas.canvasGraphics, 38, 150 + i * 28, 32 + GameCanvas.menuCursor * 4 + order[i]);
                GameCanvas.menuSprite.drawFrame(GameCanvas.canvasGraphics, 68, 150 + i * 27, 98 + i + 1);
                // Columns 1 to 4 show points, wins, draws and losses from the team record.
                for (int column = 1; column < 5; ++column) {
                    drawNumber(GameCanvas.menuSprite, 111 + (column - 1) * 24, 150 + i * 27, 10, GameCanvas.standings[GameCanvas.menuCursor * 4 + order[i]][column], 98);
                }
                short goalDiff;
                // A negative goal difference is shown as 0, because drawNumber would draw nothing
                // for it.
                if ((goalDiff = readShort(GameCanvas.standings[GameCanvas.menuCursor * 4 + order[i]], 5)) < 0) {
                    goalDiff = 0;
                }
                drawNumber(GameCanvas.menuSprite, 207, 150 + i * 27, 10, goalDiff, 98);
            }
        }
        if (GameCanvas.gameType != 1) {
            drawPassButtons(120, 141, 43, 0);
        }
        GameCanvas.canvasGraphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws value as sprite digits centred on x, with spacing pixels per digit and frame digit + firstFrame.
     * Example: spacing = 10 and value 12 put the digits at x - 5 and x + 5. Negative values draw
     * nothing.
     */
    private static void drawNumber(final Sprite sprite, final int x, final int y, final int spacing, final int value, final int firstFrame) {
        final String digits = "" + value;
        if (value < 0) {
            return;
        }
        for (int i = 0; i < digits.length(); ++i) {
            sprite.drawFrame(GameCanvas.canvasGraphics, x + spacing / 2 * (digits.length() - 1) - spacing * (digits.length() - 1 - i), y, Character.digit(digits.charAt(i), 10) + firstFrame);
        }
    }

    /**
     * The tournament record has a fixed layout: 0 round, 1 human team, 2 board size, 3 to 226 the
     * 32 seven-byte team records, 227 to 258 bracket, 259 to 322 fixtures, 323 lengthIndex, 324
     * colorIndex2, 325 to 356 slotTeams, 357 eliminated, 358 playerResult, 364 leagueSavePending.
     * unpackState must use the same offsets.
     */
    private static void packState() {
        GameCanvas.recordBuffer[0] = (byte)GameCanvas.cupRound;
        GameCanvas.recordBuffer[1] = (byte)GameCanvas.humanTeamId;
        GameCanvas.recordBuffer[2] = (byte)GameCanvas.teamCount;
        GameCanvas.recordBuffer[364] = (byte)(GameCanvas.leagueSavePending ? 1 : 0);
        for (int i = 0; i < 32; ++i) {
            System.arraycopy(GameCanvas.standings[i], 0, GameCanvas.recordBuffer, 3 + i * 7, 7);
        }
        System.arraycopy(GameCanvas.bracket, 0, GameCanvas.recordBuffer, 227, 32);
        System.arraycopy(GameCanvas.fixtures, 0, GameCanvas.recordBuffer, 259, 64);
        GameCanvas.recordBuffer[323] = (byte)GameCanvas.lengthIndex;
        GameCanvas.recordBuffer[324] = (byte)GameCanvas.colorIndex2;
        for (int j = 0; j < 32; ++j) {
            GameCanvas.recordBuffer[325 + j] = GameCanvas.slotTeams[j];
        }
        GameCanvas.recordBuffer[357] = (byte)(GameCanvas.eliminated ? 1 : 0);
        GameCanvas.recordBuffer[358] = GameCanvas.playerResult;
    }

    private static void unpackState() {
        GameCanvas.cupRound = GameCanvas.recordBuffer[0];
        GameCanvas.humanTeamId = GameCanvas.recordBuffer[1];
        GameCanvas.selectedIndices[0] = GameCanvas.humanTeamId;
        GameCanvas.teamCount = GameCanvas.recordBuffer[2];
        GameCanvas.leagueSavePending = (GameCanvas.recordBuffer[364] > 0);
        for (int i = 0; i < 32; ++i) {
            System.arraycopy(GameCanvas.recordBuffer, 3 + i * 7, GameCanvas.standings[i], 0, 7);
        }
        System.arraycopy(GameCanvas.recordBuffer, 227, GameCanvas.bracket, 0, 32);
        System.arraycopy(GameCanvas.recordBuffer, 259, GameCanvas.fixtures, 0, 64);
        // Byte 323 is not read back here, so the match length comes from the lengthIndex
        // already in memory. For example, 3 minutes gives 3 * 60 * 1000 = 180000 ms.
        GameCanvas.periodMillis = GameCanvas.periodMinutes[GameCanvas.lengthIndex] * 60 * 1000;
        GameCanvas.colorIndex2 = GameCanvas.recordBuffer[324];
        for (int j = 0; j < 32; ++j) {
            GameCanvas.slotTeams[j] = GameCanvas.recordBuffer[325 + j];
        }
        GameCanvas.eliminated = (GameCanvas.recordBuffer[357] == 1);
        GameCanvas.playerResult = GameCanvas.recordBuffer[358];
    }

    private static void persistState(final boolean save, final String storeName) {
        try {
            // 365 is the smallest buffer that holds byte 364 written by packState.
            if (GameCanvas.gameType == 1) {
                GameCanvas.recordBuffer = new byte[365];
            }
            else {
                GameCanvas.recordBuffer = new byte[1394];
            }
            GameCanvas.recordStore = RecordStore.openRecordStore(storeName, true);
            // Saving overwrites record 1, so a record must already exist. If it doesn't, the
            // exception lands in the catch below and nothing is saved.
            if (save) {
                packState();
                GameCanvas.recordStore.setRecord(1, GameCanvas.recordBuffer, 0, GameCanvas.recordBuffer.length);
            }
            else if (GameCanvas.recordStore.getNumRecords() > 0) {
                GameCanvas.recordStore.getRecord(1, GameCanvas.recordBuffer, 0);
                unpackState();
            }
            else {
                packState();
                GameCanvas.recordStore.addRecord(GameCanvas.recordBuffer, 0, GameCanvas.recordBuffer.length);
            }
            GameCanvas.recordStore.closeRecordStore();
            // The buffer is dropped between saves, but only when every store call succeeded.
            GameCanvas.recordBuffer = null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * fixtures[home][away] holds the round in which home hosts away. Every pair set to the current
     * round is listed in fixtures, and the player's opponent is recorded.
     */
    private static void scheduleLeagueRound() {
        // Each team plays once per round, so teamCount / 2 matches of four bytes fill teamCount *
        // 2 bytes.
        for (int i = 0; i < GameCanvas.teamCount * 2; ++i) {
            GameCanvas.fixtures[i] = -1;
        }
        int count = 0;
        for (byte home = 0; home < GameCanvas.teamCount; ++home) {
            for (byte away = 0; away < GameCanvas.teamCount; ++away) {
                if (GameCanvas.leagueFixtures[home][away] == GameCanvas.cupRound) {
                    GameCanvas.fixtures[4 * count] = home;
                    GameCanvas.fixtures[4 * count + 1] = away;
                    if (GameCanvas.fixtures[count * 4] == GameCanvas.selectedIndices[0]) {
                        GameCanvas.selectedIndices[1] = GameCanvas.fixtures[count * 4 + 1];
                    }
                    else if (GameCanvas.fixtures[count * 4 + 1] == GameCanvas.selectedIndices[0]) {
                        GameCanvas.selectedIndices[1] = GameCanvas.fixtures[count * 4];
                    }
                    ++count;
                }
            }
        }
        // The opponent's slotTeams entry is taken modulo 16 before it goes to setupMatch.
        loadTeam(1, GameCanvas.slotTeams[GameCanvas.selectedIndices[1]] % 16, 0);
    }

    /**
     * The loops visit fixtures in the same order as scheduleLeagueRound, and fixtureCount restarts
     * at 0. So playMatch writes each result over that match's scheduled entry in fixtures.
     */
    private static void playLeagueRound() {
        GameCanvas.fixtureCount = 0;
        for (int home = 0; home < GameCanvas.teamCount; ++home) {
            for (int away = 0; away < GameCanvas.teamCount; ++away) {
                if (GameCanvas.leagueFixtures[home][away] == GameCanvas.cupRound) {
                    final byte result = playMatch(home, away);
                    GameCanvas.standings[home][5 - result]++;
                    GameCanvas.standings[away][1 + result]++;
                    if (result == 3) {
                        GameCanvas.standings[home][1] += 3;
                    }
                    else if (result == 2) {
                        GameCanvas.standings[home][1]++;
                        GameCanvas.standings[away][1]++;
                    }
                    else {
                        GameCanvas.standings[away][1] += 3;
                    }
                }
            }
        }
    }

    private static void packProgress() {
        // When entryMenu is 120, bytes 0 to 231 keep whatever progressBuffer already holds and are not
        // refreshed from the live fields.
        if (GameCanvas.entryMenu != 120) {
            for (int i = 0; i < 216; ++i) {
                GameCanvas.progressBuffer[i] = GameCanvas.teamResults[i];
            }
            GameCanvas.progressBuffer[216] = (byte)GameCanvas.savedMenuIndex;
            System.arraycopy(GameCanvas.achievements, 0, GameCanvas.progressBuffer, 217, 14);
            GameCanvas.progressBuffer[231] = (byte)GameCanvas.matchesPlayed;
        }
        GameCanvas.progressBuffer[232] = (byte)(GameCanvas.hintsOn ? 1 : 0);
        GameCanvas.progressBuffer[233] = (byte)GameCanvas.difficulty;
        GameCanvas.progressBuffer[234] = (byte)GameCanvas.musicTrack;
        // extraData follows the settings at byte 235, so it leaves bytes 230 to 234 as set above;
        // clearedFlag, written after it at 230 + length + 1, takes the byte of extraData[4].
        // unpackProgress reads in the same order, and the two methods must keep matching offsets.
        System.arraycopy(GameCanvas.extraData, 0, GameCanvas.progressBuffer, 235, GameCanvas.extraData.length);
        GameCanvas.progressBuffer[230 + GameCanvas.extraData.length + 1] = GameCanvas.clearedFlag;
        System.arraycopy(GameCanvas.photoUnlocked, 0, GameCanvas.progressBuffer, 243, 18);
        GameCanvas.progressBuffer[262] = GameCanvas.activeSide;
        GameCanvas.progressBuffer[261] = GameCanvas.bestMoves;
    }

    /**
     * This must read the same offsets that packProgress writes. progressBuffer needs at least 263 bytes
     * to hold byte 262.
     */
    private static void unpackProgress() {
        for (int i = 0; i < 216; ++i) {
            GameCanvas.teamResults[i] = GameCanvas.progressBuffer[i];
        }
        GameCanvas.savedMenuIndex = GameCanvas.progressBuffer[216];
        System.arraycopy(GameCanvas.progressBuffer, 217, GameCanvas.achievements, 0, 14);
        GameCanvas.matchesPlayed = GameCanvas.progressBuffer[231] & 0xFF;
        GameCanvas.hintsOn = (GameCanvas.progressBuffer[232] == 1);
        GameCanvas.difficulty = GameCanvas.progressBuffer[233];
        GameCanvas.musicTrack = GameCanvas.progressBuffer[234];
        System.arraycopy(GameCanvas.progressBuffer, 235, GameCanvas.extraData, 0, GameCanvas.extraData.length);
        GameCanvas.clearedFlag = GameCanvas.progressBuffer[230 + GameCanvas.extraData.length + 1];
        System.arraycopy(GameCanvas.progressBuffer, 243, GameCanvas.photoUnlocked, 0, 18);
        GameCanvas.activeSide = GameCanvas.progressBuffer[262];
        GameCanvas.bestMoves = GameCanvas.progressBuffer[261];
    }

    /**
     * When true, this writes progressBuffer to record 1, adding the record the first time. When false,
     * it loads record 1, or stores the current values if the store is empty.
     */
    private static void persistProgress(final boolean save) {
        try {
            if (save) {
                GameCanvas.recordStore = RecordStore.openRecordStore("gc2007", true);
                packProgress();
                if (GameCanvas.recordStore.getNumRecords() == 0) {
                    GameCanvas.recordStore.addRecord(GameCanvas.progressBuffer, 0, GameCanvas.progressBuffer.length);
                }
                else {
                    GameCanvas.recordStore.setRecord(1, GameCanvas.progressBuffer, 0, GameCanvas.progressBuffer.length);
                }
            }
            else {
                GameCanvas.recordStore = RecordStore.openRecordStore("gc2007", true);
                if (GameCanvas.recordStore.getNumRecords() > 0) {
                    GameCanvas.recordStore.getRecord(1, GameCanvas.progressBuffer, 0);
                    unpackProgress();
                }
                else {
                    packProgress();
                    GameCanvas.recordStore.addRecord(GameCanvas.progressBuffer, 0, GameCanvas.progressBuffer.length);
                }
            }
            GameCanvas.recordStore.closeRecordStore();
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
        GameCanvas.suspended = true;
        GameCanvas.resumed = true;
        GameCanvas.keysHeld = 0;
        // State 17 is not saved as lastScreen, so the screen shown before it is kept for resuming.
        if (GameCanvas.gameState != 17) {
            GameCanvas.lastScreen = GameCanvas.gameState;
        }
        if (GameCanvas.gameState == 4) {
            setGameState(2);
            setMenuState(3);
            GameCanvas.fromMatch = true;
        }
        else if (GameCanvas.gameState == 2 && GameCanvas.menuState == 50) {
            GameCanvas.replayAutoPlay = false;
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



























































































































    /**
     * On return to the canvas, the menu cursor is set from the last key before the pause check
     * below.
     */
    protected final void showNotify() {
        suspended = false;
        redraw = true;
        if (gameState == 2) {
            if (menuState == 124) {
                if (menuCursor == 0) {
                    menuCursor = 1;
                }
            } else if (menuState == 3) {
                menuCursor = 0;
            }
        } else if (gameState == 9) {
            menuCursor = 0;
        }
        // && binds tighter than ||, so this is state 2 with menuState other than 3 and 0, or state
        // 8; either goes to the pause screen, state 17.
        if (gameState == 2 && (menuState != 3 && menuState != 0)
                || gameState == 8) {
            setGameState(17);
        }
        replayRedraw = true;
    }

    public final void run() {
        if (hideState < 1) {
            // stateStartMillis moves by a fixed scratchA per drawn frame, not by wall time, so the
            // splash lasts (lastStamp - stateStartMillis) / scratchA frames. While the canvas is not
            // shown nothing advances and the loop keeps spinning.
            while (stateStartMillis < lastStamp) {
                if (this.isShown()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    idleTick();
                    repaint();
                    serviceRepaints();
                    int n2;
                    // n2 is how long the frame took; only the rest of scratchA is slept, so a
                    // slow frame runs on without a pause.
                    if ((n2 = (int) (System.currentTimeMillis() - currentTimeMillis)) < scratchA) {
                        try {
                            Thread.sleep(scratchA - n2);
                        } catch (Exception ex) {
                        }
                        stateStartMillis += scratchA;
                    } else {
                        stateStartMillis += scratchA;
                    }
                }
            }
            incrementSession();
            try {
                startGame();
            } catch (Exception ex2) {
            }
        } else {
            // Ends only when stopGame clears gameRunning; the MIDlet is then destroyed from this
            // thread.
            while (gameRunning) {
                // showNotify clears suspended; while it is set no repaint is requested and
                // frameTicks does not count.
                if (suspended) {
                    Thread.yield();
                } else {
                    long frameStart = System.currentTimeMillis();
                    repaint();
                    ++frameTicks;
                    // 等待到本帧时长结束，让线程达到预期帧率
                    while (System.currentTimeMillis() - frameStart < 1000 / frameRate) {
                        Thread.yield();
                    }
                }
            }
            FOOTBALL2009.midlet.destroyApp(true);
            FOOTBALL2009.midlet = null;
        }
    }

    // 游戏结束
    private static void stopGame() {
        try {
            stopMusic();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Clearing gameRunning ends the main loop in run().
        gameRunning = false;
    }

    // 参数为要转换的游戏状态
    public static void setGameState(int state) {
        gameState = state;
        System.out.println("s_gameState" + gameState);
        phase = 0;
        if (state == 6) {
            // 随机选出3个互不相同且不为13的值
            int count = 0;
            // Values equal to 13 or already chosen are drawn again. hintOrder needs room for 3
            // entries, and randomRange(0, 17) must be able to yield three values other than 13, or
            // this never ends.
            while (count < 3) {
                while (true) {
                    int value;
                    if ((value = randomRange(0, 17)) == 13) {
                        continue;
                    }
                    int index;
                    for (index = 0; index < count && hintOrder[index] != value; index++) {
                    }
                    if (index == count) {
                        hintOrder[count] = value;
                        count++;
                        break;
                    }
                }
            }
        }
    }

    // 用指定颜色填充整个屏幕
    private static final void fillScreen(int color) {
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.setColor(color);
        canvasGraphics.fillRect(0, 0, 240, 320);
    }

    protected final void paint(final Graphics graphics) {
        if (hideState < 1) {
            // One text line is transformed per splash paint, 20 in all, so stringCache needs at
            // least 20 entries.
            if (stateCounter < 20) {
                stringCache[stateCounter] = decodeString(stringCache[stateCounter]);
                ++stateCounter;
            }
            // 重新设置绘图颜色为黑色，用于清空背景
            graphics.setColor(0);
            // 清空屏幕
            graphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            graphics.setColor(16777215);
            // 如果成功的加载了图片，则绘制图片
            if (splashLogo != null) {
                graphics.drawImage(splashLogo, getWidth() / -2,
                        getHeight() / -2, Graphics.HCENTER | Graphics.VCENTER);
            }
        } else {
            this.drawState(graphics);
        }
    }

    /**
     * Runs one step of the current state per paint. The drawing flag drops a nested call, and
     * phase rises after every step, so the multi-phase loaders advance one phase per frame.
     */
    private void drawState(final Graphics graphics) {
        if (drawing) {
            return;
        }
        drawing = true;
        canvasGraphics = graphics;
        updateKeyEdges();
        switch (gameState) {
            case 1 -> {
                graphics.setClip(0, 0, 240, 320);
                fillScreen(0);
                // At phase 0 only the saved progress is loaded; break leaves the switch, but phase
                // still rises below.
                if (phase == 0) {
                    try {
                        persistProgress(false);
                        System.gc();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                } else if (phase == 1) {
                    // Blocks the paint thread for one second; no input or redraw happens
                    // meanwhile.
                    final long start = now();
                    // 延时1000毫秒
                    while (now() - start < 1000L) {
                        Thread.yield();
                    }
                }
                // loadGameData works on odd phases 1 to 13 and only collects garbage on the
                // others; phase 13 hands over to state 5.
                drawRateBarAlt(phase, 27);
                loadGameData();
            }
            case 2 -> updateMenu();
            case 3 -> {
                resetGame();
                setGameState(4);
                pitchOverlay = null;
            }
            case 4 -> updateGame();
            case 5 -> {
                loadMenuResources();
                paintMenuLoadBar();
            }
            case 6 -> {
                loadMatchResources();
                paintLevelLoadBar();
            }
            case 8 -> {
                final long time = now();
                // 延时1000毫秒
                if (time - pressKeyStart < 1000L) {
                    break;
                }
                if (backgroundImage != null) {
                    graphics.drawImage(backgroundImage, 0, 0, 0);
                }
                // Blinks the prompt: shown for 10 frames out of every 20.
                if (phase % 20 < 10) {
                    drawText(graphics, "按5键开始游戏", 120, 300, 1, 1, 0);
                }
                if (isKeyPressed(256)) {
                    // 释放动画资源
                    if (null != introSprite) {
                        Sprite.releaseAll();
                        introSprite = null;
                    }
                    if (null != introActor) {
                        introActor.release();
                        introActor = null;
                    }
                    // 进入菜单
                    setGameState(2);
                    setMenuState(nextMenuState);
                    pitchImage = null;
                    System.gc();
                    try {
                        Thread.sleep(500L);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
            }
            // 声音选项界面
            case 9 -> {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.setColor(15742261);
                drawText(graphics, "是否开启声音？", 120, 106, 1, 1, 0);
                drawText(graphics, "是", 120, 126, 1, 1, 0);
                drawText(graphics, "否", 120, 144, 1, 1, 0);
                // Row "是" is at y 126 (106 + 20) and row "否" at 144 (106 + 38); the brackets
                // follow menuCursor.
                drawText(graphics, "<        >", 120, 106 + ((menuCursor == 0) ? 20 : 38), 1, 1, 0);
                drawText(graphics, "选择", 5, 295, 1, 0, 0);
                if (isKeyPressed(17)) {
                    // menuCursor only ever flips between 0 and 1.
                    menuCursor = 1 - menuCursor;
                }
                if (isKeyPressed(8448)) {
                    // Selection 0 is the "是" row.
                    musicEnabled = (menuCursor == 0);
                    setGameState(13);
                    clearedScreen = false;
                    soundAsked = true;
                }
            }
            case 11 -> drawPhotoGallery(graphics);
            case 12 -> enterPhotoGallery();
            case 13 -> {
                graphics.setColor(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                drawSpriteAt(introSprite, 120, 160, false);
                drawRepeated(0, 0, 240, 320, 0, introSprite.currentFrame, 15, false);
                drawRepeated(0, 0, 240, 320, 0, introSprite.currentFrame, 5, true);
                drawRepeated(0, 0, 240, 320, 1, introSprite.currentFrame, 15, false);
                drawRepeated(0, 0, 240, 320, 1, introSprite.currentFrame, 5, true);
                drawRepeated(0, 0, 240, 320, 2, introSprite.currentFrame, 15, false);
                drawRepeated(0, 0, 240, 320, 7, introSprite.currentFrame, 3, true);
                drawRepeated(0, 0, 240, 320, 8, introSprite.currentFrame, 18, false);
                graphics.setColor(-1);
                drawText(graphics, "跳过", 5, 295, 1, 0, 0);
                // The intro ends when its sprite finishes or on the skip key; "/sp" is loaded here
                // as the background for state 8.
                if (introSprite.finished || isKeyPressed(8192)) {
                    setGameState(8);
                    pressKeyStart = now();
                    try {
                        backgroundImage = Image.createImage("/sp");
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    introSprite = null;
                    introActor = null;
                    pressKeyStart = now();
                }
            }
            case 15 -> {
                fillScreen(16777215);
                drawSpriteAt(logoSprite, 120, 160, false);
                // Leaves the logo only after its animation finishes; logoActor and logoSprite are
                // dropped before the loading in state 1 starts.
                if (logoSprite.finished) {
                    logoActor.release();
                    logoActor = null;
                    logoSprite = null;
                    setGameState(1);
                    // phase rises to 0 below, so state 1 first loads the saved progress
                    phase = -1;
                }
            }
            // 加载动画数据和进度条资源
            case 16 -> {
                fillScreen(16777215);
                try {
                    final DataInputStream dataInputStream = new DataInputStream(
                            openResource("".getClass(), "/anim.bin"));
                    // Each table gets 13 slots; loadEntries is called until it returns false.
                    Sprite.frameRects = new short[13][];
                    Sprite.framePartStarts = new short[13][];
                    Sprite.frameParts = new short[13][];
                    Sprite.sequenceStarts = new short[13][];
                    Sprite.sequenceFrames = new byte[13][];
                    Sprite.sequenceDelays = new byte[13][];
                    Sprite.sequenceOffsets = new byte[13][];
                    while (true) {
                        if (!readSpriteData(dataInputStream)) {
                            break;
                        }
                    }
                    dataInputStream.close();
                } catch (IOException ex4) {
                    ex4.printStackTrace();
                }
                logoActor = new Actor();
                logoActor.load("/LG");
                logoActor.setOffset(0, 0);
                logoSprite = new Sprite(-1, 5, 0, logoActor, true);
                loadingActor = new Actor();
                loadingActor.load("/LOAD");
                loadingActor.setOffset(0, 0);
                loadingSprite = new Sprite(-1, 11, 0, loadingActor, true);
                setGameState(15);
                // index is a byte, so slotTeams must have no more than 127 entries; each entry is
                // set to its own index.
                for (byte index = 0; index < slotTeams.length; ++index) {
                    slotTeams[index] = index;
                }
            }
            // 游戏暂停状态
            case 17 -> {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                drawOutlinedText(16777215, 255, "按左软键返回游戏", 120, 106, 17);
                drawOutlinedText(16777215, 255, "返回", 0, 317, 36);
                if (isKeyPressed(8192)) {
                    setGameState(lastScreen);
                }
            }
            default -> {
            }
        }
        // Every state, including one that ended with break or called setGameState, raises phase
        // here, so a state set inside drawState sees phase 1, not 0, on its first run.
        ++phase;
        if (fromMatch) {
            int n = 0;
            // While a cutscene is active, the first 11 players of both teams tick once per frame,
            // so each players array needs at least 11 entries.
            while (n < 11) {
                // 队伍一所有角色的帧计数
                GameData.homeTeam.players[n].frameTicks += 1L;
                // 队伍二所有角色的帧计数
                GameData.awayTeam.players[n].frameTicks += 1L;
                ++n;
            }
        }
        drawing = false;
    }

    // 当前动画为layer时，按frames与count的差值重复填充
    private static void drawRepeated(final int x, final int y, final int w, final int h,
            final int layer, final int frames, final int count, final boolean flag) {
        // Draws the fill buffer only while the intro is on animation layer. With flag set it draws
        // count - frames times when frames < count, otherwise frames - count times when frames >
        // count; for example, frames 8 and count 5 give 3 draws without flag and none with it.
        if (introSprite.currentAnim == layer) {
            if (flag) {
                if (frames < count) {
                    for (int i = 0; i < count - frames; ++i) {
                        drawShade(x, y, w, h);
                    }
                }
            } else if (frames > count) {
                for (int i = 0; i < frames - count; ++i) {
                    drawShade(x, y, w, h);
                }
            }
        }
    }

    /**
     * Each odd phase from 1 to 13 does one loading step. An exception is printed and loading goes
     * on with the next phase.
     */
    private static void loadGameData() {
        try {
            switch (phase) {
                case 1 -> {
                    loadTable();
                }
                case 3 -> initParticles();
                case 5 -> {
                    final byte[] rayData = new byte[1113];
                    readResource("/ray", rayData);
                    // Only table 3 of "/ray" is parsed here; the menu loader parses tables 0, 1, 2
                    // and 4.
                    parseHeaderTables(rayData, 3);
                }
                case 7 -> loadBoData();
                case 9, 11 -> {
                }
                case 13 -> {
                    pauseAndCollect();
                    setGameState(5);
                }
                default -> System.gc();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Called once per frame in state 5. Steps sit at fixed phases, so their order is the load
     * order, and moving one changes what is in memory at each step.
     */
    private static void loadMenuResources() {
        if ((phase & 0x1) != 0x0) {
            new StringBuffer().append(phase).append(" loadMenuRes begin: ")
                    .toString();
        }
        loadTrace = "" + phase;
        switch (phase) {
            case 1 -> {
                releaseResources();
                // Music keeps playing only when leagueSavePending is set.
                if (!leagueSavePending) {
                    try {
                        stopMusic();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            case 4 -> {
                // 加载主菜单资源
                menuActor = new Actor();
                menuActor.load("/MMU");
                if (menuActor == null) {
                    loadTrace += 'A';
                }
                menuActor.setOffset(0, 16);
                menuSprite = new Sprite(-1, -1, 0, -1, menuActor, false);
                shadowSprite = new Sprite(-1, -1, 0, 1, menuActor, true);
                markerSprite = new Sprite(-1, -1, 0, 0, menuActor, true);
                iconSprite = new Sprite(-1, -1, 0, 2, menuActor, true);
                try {
                    if (leagueSavePending) {
                        backgroundImage = Image.createImage("/sp");
                    } else {
                        backgroundImage = Image.createImage("/mainmenu_bg.png");
                    }
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                // 加载主菜单背景Actor资源
                menuBgActor = new Actor();
                menuBgActor.load("/MMB");
                menuBgActor.setOffset(0, 0);
                // 加载主菜单背景动画精灵
                menuBgSprite = new Sprite(-1, -1, 10, -1, menuBgActor, false);
            }
            case 5 -> {
                // 加载国旗资源
                if (teamFlagActor == null) {
                    teamFlagActor = new Actor();
                    teamFlagActor.load("/FLAG");
                    teamFlagActor.setOffset(0, 20);
                    teamFlagSprite = new Sprite(-1, -1, 1, -1, teamFlagActor, false);
                }
                loadTrace += '9';
                if (panelActor == null) {
                    panelActor = new Actor();
                    panelActor.load("/BX");
                    panelActor.setOffset(0, 6);
                    panelSprite = new Sprite(-1, -1, 3, -1, panelActor, false);
                }
                // palette exists from this phase until phase 25, where it is dropped together with
                // pixelBuffer.
                palettes = new int[4][256];
            }
            case 6 -> {
            }
            case 7 -> {
                loadDatabase();
            }
            case 8 -> {
                softKeyActor = new Actor();
                softKeyActor.load("/HT1");
                softKeyActor.setOffset(0, 5);
                softKeySprite = new Sprite(-1, -1, 6, -1, softKeyActor, false);
                homeKitActor = new Actor();
                homeKitActor.load("/CLTH");
                homeKitActor.setOffset(0, 4);
                awayKitActor = new Actor();
                awayKitActor.load("/CLTH");
                awayKitActor.setOffset(0, 4);
                homeKitSprite = new Sprite(-1, -1, 9, -1, homeKitActor, false);
                awayKitSprite = new Sprite(-1, -1, 9, -1, awayKitActor, false);
            }
            case 10 -> {
                buildShadeBuffer(0, 4);
            }
            case 11 -> {
                if (leagueSavePending) {
                    // 加载opening资源
                    introActor = new Actor();
                    introActor.load("/OP");
                    introActor.setOffset(0, 0);
                    introSprite = new Sprite(-1, -1, 4, 0, introActor, true);
                }
            }
            case 15 -> {
                // pixelBuffer must exist before loadPaletteImage reads "/duh"; it is dropped again
                // at phase 25.
                pixelBuffer = new int[12582];
                try {
                    meterImage = loadPaletteImage("/duh", 0);
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
            case 25 -> {
                palettes = null;
                pixelBuffer = null;
            }
            case 27 -> {
                final byte[] rayData = new byte[1113];
                // 读取ray文件中的1113个字节
                readResource("/ray", rayData);
                // Table 3 is skipped because loadGameData parses it.
                for (int index = 0; index < 5; ++index) {
                    if (index != 3) {
                        parseHeaderTables(rayData, index);
                    }
                }
            }
            case 29 -> {
                gameMode = 0;
                if (!menuLoaded) {
                    menuLoaded = true;
                }
            }
            case 31 -> {
                fromMatch = false;
                // With leagueSavePending set this goes back to the press-key screen, state 8, with the
                // cursor on the second row and leagueSavePending cleared; otherwise straight to the menu
                // with nextMenuState.
                if (leagueSavePending) {
                    setGameState(8);
                    pressKeyStart = now();
                    if (backgroundImage == null) {
                        try {
                            backgroundImage = Image.createImage("/sp");
                        } catch (Exception ex35) {
                            ex35.printStackTrace();
                        }
                    }
                    menuCursor = 1;
                    leagueSavePending = false;
                    pitchOverlay = null;
                    System.gc();
                } else {
                    pitchOverlay = null;
                    // 进入菜单
                    setGameState(2);
                    setMenuState(nextMenuState);
                }
            }
            default -> System.gc();
        }

    }

    // 释放菜单图片资源
    private static void releaseResources() {
        // Clears references so the System.gc call at the end can reclaim them; sprites are
        // released before that call.
        if (ImageCache.images[1] != null) {
            ImageCache.images[1] = null;
        }
        if (pitchImage != null) {
            pitchImage = null;
        }
        if (fixtureTable != null) {
            fixtureTable = null;
        }
        if (meterImage != null) {
            meterImage = null;
        }
        if (pitchGraphics != null) {
            pitchGraphics = null;
        }
        if (pixelBuffer != null) {
            pixelBuffer = null;
        }
        if (offscreenImage != null) {
            offscreenImage = null;
        }
        if (offscreenGraphics != null) {
            offscreenGraphics = null;
        }
        if (middleTiles != null) {
            middleTiles = null;
        }
        if (topTiles != null) {
            topTiles = null;
        }
        if (middleMap != null) {
            middleMap = null;
        }
        if (topMap != null) {
            topMap = null;
        }
        if (grassMap != null) {
            grassMap = null;
        }
        if (radarImage != null) {
            radarImage = null;
        }
        if (radarGraphics != null) {
            radarGraphics = null;
        }
        if (database != null) {
            database = null;
        }
        if (replayRing != null) {
            replayRing = null;
        }
        releaseMenuSprites();
        releaseIngameSprites();
        System.gc();
    }

    // 释放菜单精灵资源 辅助函数
    private static void releaseMenuSprites() {
        // 释放主菜单背景Actor资源
        if (null != menuBgActor) {
            menuBgActor.release();
            menuBgActor = null;
        }
        // 释放主菜单背景动画精灵
        if (null != menuBgSprite) {
            Sprite.releaseAll();
            menuBgSprite = null;
        }
        if (null != menuSprite) {
            Sprite.releaseAll();
            menuSprite = null;
        }
        // 释放主菜单资源
        if (null != menuActor) {
            menuActor.release();
            menuActor = null;
        }
        if (null != shadowSprite) {
            Sprite.releaseAll();
            shadowSprite = null;
        }
        if (null != markerSprite) {
            Sprite.releaseAll();
            markerSprite = null;
        }
        if (null != iconSprite) {
            Sprite.releaseAll();
            iconSprite = null;
        }
        // 释放国旗资源
        if (null != teamFlagActor) {
            teamFlagActor.release();
            teamFlagActor = null;
        }
        if (null != teamFlagSprite) {
            Sprite.releaseAll();
            teamFlagSprite = null;
        }
        if (null != homeKitActor) {
            homeKitActor.release();
            homeKitActor = null;
        }
        if (null != homeKitSprite) {
            Sprite.releaseAll();
            homeKitSprite = null;
        }
        if (null != awayKitActor) {
            awayKitActor.release();
            awayKitActor = null;
        }
        if (null != awayKitSprite) {
            Sprite.releaseAll();
            awayKitSprite = null;
        }
        backgroundImage = null;
    }

    // 加载游戏内菜单精灵资源
    private static void loadIngameMenu() {
        hudActor = new Actor();
        hudActor.load("/INGM");
        hudActor.setOffset(0, 20);
        hudSprite = new Sprite(-1, -1, 2, -1, hudActor, false);
    }

    // 释放游戏内菜单精灵资源
    private static void releaseIngameSprites() {
        if (null != hudSprite) {
            Sprite.releaseAll();
            hudSprite = null;
        }
        if (null != hudActor) {
            hudActor.release();
            hudActor = null;
        }
        if (null != flagSprite) {
            Sprite.releaseAll();
            flagSprite = null;
        }
        if (null != flagActor) {
            flagActor.release();
            flagActor = null;
        }
        if (null != scenerySprites) {
            scenerySprites = null;
        }
        if (null != sceneryActor) {
            sceneryActor.release();
            sceneryActor = null;
        }
    }

    // 加载场景资源
    private static void loadMatchResources() {
        // Does one step per odd phase up to 43; even phases and empty steps only collect garbage.
        // An exception draws "异常" at the top left, and loading goes on with the next phase.
        try {
            switch (phase) {
                case 1 -> { // 释放菜单图片资源
                    // Also clears teamFlagActor, so phase 11 loads it again with its in-game offset.
                    releaseResources();
                    menuLoaded = false;
                }
                case 3 -> {
                    loadPitch();
                }
                case 5 -> {
                    middleTiles = Image.createImage("/f1");
                }
                case 7 -> {
                    initBackBuffer();
                    ImageCache.images[1] = Image.createImage("/cg.png");
                }
                case 9 -> {
                    flagActor = new Actor();
                    flagActor.load("/GT");
                    flagActor.setOffset(0, 8);
                    flagSprite = new Sprite(-1, -1, 7, -1, flagActor, false);
                    resetParticles();
                    sceneryActor = new Actor();
                    sceneryActor.load("/SCF");
                    sceneryActor.setOffset(0, 40);
                    scenerySprites = new Sprite[13];
                    debrisSprites = new Sprite[6];
                    // The 13 score animations use frames 0 to 12; the first 6 indices also get
                    // debris animations at frames 13 to 18.
                    for (int index = 0; index < scenerySprites.length; index++) {
                        scenerySprites[index] = new Sprite(-1, -1, 8, index,
                                sceneryActor, true);
                        if (index < debrisSprites.length) {
                            debrisSprites[index] = new Sprite(-1, -1, 8,
                                    13 + index, sceneryActor, true);
                        }
                    }
                }
                case 11 -> {
                    int grassOffset = 0;
                    // The grass image number is 1 + pitchIndex, plus 2 when weather > 0; for
                    // example, pitchIndex 1 and weather 1 load "/grass4".
                    final int grassBase = 1 + pitchIndex;
                    if (weather > 0) {
                        grassOffset = 2;
                    }
                    grassTiles = Image.createImage(new StringBuffer()
                            .append("/grass").append(grassBase + grassOffset).toString());
                    if (teamFlagActor == null) {
                        teamFlagActor = new Actor();
                        teamFlagActor.load("/FLAG");
                        teamFlagActor.setOffset(0, 2);
                        teamFlagSprite = new Sprite(-1, -1, 1, -1, teamFlagActor, false);
                    }
                }
                case 13 -> {
                    topTiles = Image.createImage("/f1.bin");
                }
                case 15 -> { // 加载游戏菜单
                    loadIngameMenu();
                }
                case 17 -> {
                    replayRing = new short[2580];
                }
                case 19 -> {
                    // Allocated before loadPaletteImage needs it and released at phase 25.
                    pixelBuffer = new int[4293];
                    meterImage = loadPaletteImage("/duh", 0);
                }
                case 21 -> {
                    effectActor = new Actor();
                    effectActor.load("/ZD");
                    effectActor.setOffset(0, 20);
                    indicatorSprite = new Sprite(-1, -1, 12, -1, effectActor, false);
                }
                case 23, 27, 31, 35, 37, 41 -> {
                }
                case 25 -> { // 释放缓冲区
                    pixelBuffer = null;
                }
                case 29 -> {
                    pixelBuffer = new int[4800];
                }
                case 33 -> {
                    pixelBuffer = null;
                }
                case 39 -> {
                    pixelBuffer = new int[675];
                    pixelBuffer = null;
                }
                case 43 -> {
                    savedTeamA = GameData.homeTeam.teamId;
                    savedTeamB = GameData.awayTeam.teamId;
                    GameData.homeTeam.setTeam(savedTeamA);
                    GameData.awayTeam.setTeam(savedTeamB);
                    firstRound = (cupRound == 0);
                    // gameMode 6 and the pending goal count carry over only when no goals are
                    // pending, cupRound is 0 and shootoutMode is off.
                    if (matchesPlayed <= 0 && firstRound && !shootoutMode) {
                        gameMode = 6;
                        GameData.matchesPlayed = matchesPlayed;
                    }
                    // State 3 resets the game once and then moves to state 4.
                    setGameState(3);
                }
                default -> System.gc();
            }

        } catch (Exception ex) {
            // canvasGraphics is the Graphics of the paint in progress.
            canvasGraphics.drawString("异常", 0, 0, 0);
            ex.printStackTrace();
        }
    }



	/**
	 * Reads a run-length coded image from the header fields and returns it as an RGB image with
	 * alpha.
	 */
	private static Image loadPaletteImage(String path, int variant) throws Exception {
		DataInputStream stream = new DataInputStream(openResource(path.getClass(), path));
		stream.skipBytes(4);
		int width = stream.readUnsignedShort();
		int height = stream.readUnsignedShort();
		stream.skipBytes(1);
		int shift = stream.readUnsignedByte();
		// The mask keeps the low shift bits: a shift of 4 gives 255 >> 4 = 15, so one byte holds a
		// 4-bit palette entry and a run of 1 to 16 pixels.
		int mask = 255 >> 8 - shift;
		stream.readInt();
		int paletteCount = stream.readUnsignedByte();
		int colorsPerPalette = stream.readUnsignedByte();
		// In game state 5 the existing palette arrays are reused, so they must already hold at
		// least paletteCount rows of colorsPerPalette entries.
		if (gameState != 5) palettes = new int[paletteCount][];
		for (int p = 0; p < paletteCount; ++p) {
			if (gameState != 5) palettes[p] = new int[colorsPerPalette];
			for (int c = 0; c < colorsPerPalette; ++c) {
				int color = stream.readInt();
				// colors without any alpha become fully transparent
				boolean transparent = (color & -16777216) == 0;
				if (transparent) color = 0;
				palettes[p][c] = color;
			}
		}
		int pos = 0;
		int total = width * height;

		// run-length encoded pixels: the high bits hold the run length, the low bits the palette entry
		while (pos < total) {
			int entry = stream.readUnsignedByte() & 255;
			int run = (entry >> shift) + 1;
			// variant must be below paletteCount; it selects which palette colours the same pixel
			// indices.
			int value = palettes[variant][entry & mask];
			int end = pos + run;

			while (pos < end) {
				// pixelBuffer must already be allocated with room for width * height ints, since
				// every run is written straight into it.
				pixelBuffer[pos++] = value;
			}
		}

		// The palette is kept for game states 5 and 6, so a later load in state 5 can refill it in
		// place.
		if (gameState != 5 && gameState != 6) {
			palettes = null;
		}

		stream.close();
		return Image.createRGBImage(pixelBuffer, width, height, true);
	}

	private static void loadBoData() {
		try {
			String path = "/bo";
			DataInputStream stream = new DataInputStream(openResource(path.getClass(), path));
			// The file opens with a table of 4-byte entries whose count comes first; it is skipped
			// and the sections are read in file order.
			int skip = stream.readUnsignedShort() * 4;
			stream.skipBytes(skip);
			loadStrings(stream);
			loadDataBlock(stream);
			loadEntities(stream);
			// Groups must be read after Player2.load, because loadFrameGroups links every loaded player
			// to its group cache.
			loadFrameGroups(stream);
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * pitchIndex picks the resource from pitchFiles; state 118 keeps it at 0 or 1.
	 */
	private static void loadPitch() {
		try {
			String path = pitchFiles[pitchIndex];
			DataInputStream stream = new DataInputStream(openResource(pitchFiles.getClass(), path));
			loadTileLayers(stream);
			stream.close();
		} catch (IOException e) {
			System.out.println("adfadsf");
		}

	}

	/**
	 * Layout after three skipped bytes: the middle, top and grass tile maps of 12240 unsigned bytes
	 * each, then their flip maps of 3060 bytes each, in that order.
	 */
	private static void loadTileLayers(DataInputStream stream) {
		try {
			stream.skip(3L);
			middleMap = new short[12240];
			topMap = new short[12240];
			grassMap = new short[12240];

			int i;
			for (i = 0; i < 12240; ++i) {
				middleMap[i] = (short) stream.readUnsignedByte();
			}

			for (i = 0; i < 12240; ++i) {
				topMap[i] = (short) stream.readUnsignedByte();
			}

			for (i = 0; i < 12240; ++i) {
				grassMap[i] = (short) stream.readUnsignedByte();
			}

			middleFlips = new byte[3060];
			topFlips = new byte[3060];
			grassFlips = new byte[3060];
			stream.readFully(middleFlips);
			stream.readFully(topFlips);
			stream.readFully(grassFlips);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	private static void loadStrings(DataInputStream stream) throws Exception {
		int count = stream.readUnsignedShort();
		// Like the other sections, a table of count 4-byte entries precedes the strings and is
		// skipped.
		stream.skipBytes(count * 4);
		labels = null;
		labels = new String[count];

		for (int i = 0; i < count; ++i) {
			labels[i] = stream.readUTF();
		}

	}

	private static void loadDataBlock(DataInputStream stream) throws Exception {
		int count = stream.readUnsignedShort();
		// The header table is read rather than skipped because its first int gives the block size,
		// counted including the 12 bytes skipped next.
		byte[] headerBytes = new byte[count * 4];
		stream.readFully(headerBytes);
		stream.skip(12L);
		// the block is read past and then dropped; only the fixed map size is kept
		int dataSize = readInt(headerBytes, 0) - 12;
		resourceBytes = new byte[dataSize];
		stream.readFully(resourceBytes);
		cameraMaxX = 2639;
		cameraMaxY = 767;
		resourceBytes = null;
	}

	private static void loadEntities(DataInputStream stream) throws Exception {
		int count = stream.readUnsignedShort();
		stream.skipBytes(count * 4);
		Player2.load(stream);
	}

	private static void loadFrameGroups(DataInputStream stream) throws Exception {
		int count = stream.readUnsignedShort();
		ImageCache.all = new ImageCache[count];

		for (int i = 0; i < count; ++i) {
			// Each group is preceded by two bytes that are not used.
			stream.skipBytes(2);
			ImageCache.all[i] = new ImageCache();
			ImageCache.all[i].index = i;
			ImageCache.all[i].load(stream);
		}

		// This loop runs only after every cache exists, since each player's cacheId indexes
		// ImageCache.all directly.
		for (int i = 0; i < Player2.count; ++i) {
			Player2.all[i].cache = ImageCache.all[Player2.all[i].cacheId];
			Player2.all[i].setPose(Player2.all[i].pose, true);
		}

	}

	/**
	 * Only types 3 and 4 are parsed; any other type leaves both tables untouched.
	 */
	private static void parseHeaderTables(byte[] data, int type) {
		if (type == 4) {
			fixtureTable = new short[8][];

			for (int i = 0; i < 8; ++i) {
				fixtureTable[i] = new short[2];
				// Pair i is read from offsets 93 + 4i and 95 + 4i; for i = 7 these are 121 and
				// 123, so data needs at least 125 bytes.
				fixtureTable[i][0] = readShort(data, 20 + 73 + i * 2 * 2);
				fixtureTable[i][1] =
						readShort(data, 20 + 73 + i * 2 * 2 + 2);
			}
		} else if (type == 3) {
			tileData = new byte[2][];
			tileData[0] = new byte[39];
			tileData[1] = new byte[52];

			// The two boards are copied from bytes 1 to 39 and 41 to 92; byte 40 is not copied.
			for (int i = 0; i < tileData[0].length; ++i) {
				tileData[0][i] = data[1 + i];
			}

			for (int i = 0; i < tileData[1].length; ++i) {
				tileData[1][i] = data[41 + i];
			}
		}

	}

	/**
	 * The sleep gives the collector time to run before the next allocation; an interrupt is only
	 * printed.
	 */
	private static void pauseAndCollect() {
		System.gc();

		try {
			Thread.sleep(200L);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * menuState holds the current menu state, and each case handles input for that state only.
	 */
	private static void processMenuInput() {
		switch (menuState) {
			case 15:
				if (isKeyPressed(8448)) {
					musicEnabled = menuCursor == 0;
					setMenuState(101);
				}
				break;
			case 101:
				entryMenu = 101;
				if (isKeyPressed(16)) {
					++menuCursor;
					menuCursor %= 7;
					wheelDirection = 1;

					// Moving forward starts each item at the next item's target, with item 6
					// wrapping to item 0; moving back starts at its own target with an offset of
					// -48.
					for (int i = 0; i < wheelSlide.length; ++i) {
						wheelSlide[i] = 0;
						wheelOffsetX[i] = wheelTargetX[i == 6 ? 0 : i + 1];
					}
				} else if (isKeyPressed(1)) {
					menuCursor = (menuCursor - 1 + 7) % 7;
					wheelDirection = -1;

					for (int i = 0; i < wheelSlide.length; ++i) {
						wheelSlide[i] = -48;
						wheelOffsetX[i] = wheelTargetX[i];
					}
				} else if (isKeyPressed(8448)) {
					savedMenuChoice = menuCursor;
					exitPending = false;
					if (menuCursor == 1) {
						keepClock = false;
						gameType = 0;
						// periodMinutes holds minutes; a value of 3 gives 3 * 60 * 1000 = 180000 ms.
						periodMillis = periodMinutes[0] * 60 * 1000;
						extraTimeOn = true;
						penaltiesOn = true;
						setMenuState(103);
					} else if (menuCursor == 0) {
						keepClock = false;
						gameType = 1;
						leagueNumber = 0;
						cupRound = 0;
						persistState(false, "cup_sav");
						setMenuState(110);
					} else if (menuCursor == 2) {
						keepClock = false;
						gameType = 0;
						periodMillis = periodMinutes[0] * 60 * 1000;
						extraTimeOn = true;
						penaltiesOn = true;
						shootoutMode = true;
						// The auto battle entry advances the random sequence by two draws before
						// the match is set up.
						random.nextInt();
						random.nextInt();
						setMenuState(103);
					} else if (menuCursor == 3) {
						setMenuState(120);
					} else if (menuCursor == 5) {
						setMenuState(119);
					} else if (menuCursor == 4) {
						setMenuState(121);
					} else if (menuCursor == 6) {
						dialogKind = 1;
						setMenuState(124);
					}

					try {
						backgroundImage = Image.createImage("/mainmenu_bg.png");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 103:
				if (isKeyPressed(8448)) {
					redraw = true;
					if (gameType == 1) {
						resetRatings();
						humanTeamId = selectedIndices[0] = teamCursor;
						// Teams come in groups of four, so team 13 is in group 13 >> 2 = 3.
						playerGroup = humanTeamId >> 2;
						setMenuState(113);
						return;
					} else if (pickSlot == 0) {
						humanTeamId = selectedIndices[pickSlot] = teamCursor;
						++pickSlot;
						teamCursor = 0;
					} else {
						selectedIndices[pickSlot] = teamCursor;
						setMenuState(113);
					}
				} else if (isKeyPressed(4096)) {
					redraw = true;
					if (pickSlot > 0) {
						--pickSlot;
					} else {
						setMenuState(101);
					}
				}

				// This guard keeps pickSlot within the two selectedIndices slots written
				// below.
				if (pickSlot < 2 && isKeyPressed(85)) {
					redraw = true;
					if (isKeyPressed(4)) {
						teamCursor += 4;
					} else if (isKeyPressed(64)) {
						teamCursor -= 4;
					} else if (isKeyPressed(1)) {
						// Horizontal moves wrap within a row of four: going left from 4 lands on
						// 7, and going left from 0 reaches -1 and becomes 3.
						--teamCursor;
						if (teamCursor % 4 == 3) {
							teamCursor += 4;
						} else if (teamCursor < 0) {
							teamCursor = 3;
						}
					} else if (isKeyPressed(16)) {
						++teamCursor;
						if (teamCursor % 4 == 0) {
							teamCursor -= 4;
						} else if (teamCursor > maxCursor) {
							teamCursor = maxCursor - 4;
						}
					}

					// Vertical moves wrap across rows; with maxCursor 32, -4 becomes 28. maxCursor
					// must be positive.
					teamCursor = (teamCursor + maxCursor) % maxCursor;
					selectedIndices[pickSlot] = teamCursor;
				}
				break;
			case 106:
				if (isKeyPressed(8448)) {
					if (gameType == 0) {
						setMenuState(101);
						// wins, draws and losses are kept as three counters per team
						if (GameData.homeTeam.score > GameData.awayTeam.score
								&& (teamResults[selectedIndices[0] * 3] & 0xFF) < 255) {
							teamResults[selectedIndices[0] * 3]++;
						} else if (GameData.homeTeam.score == GameData.awayTeam.score
								&& (teamResults[selectedIndices[0] * 3 + 1] & 0xFF) < 255) {
							teamResults[selectedIndices[0] * 3 + 1]++;
						} else if (GameData.homeTeam.score < GameData.awayTeam.score
								&& (teamResults[selectedIndices[0] * 3 + 2] & 0xFF) < 255) {
							teamResults[selectedIndices[0] * 3 + 2]++;
						}

						if (keepClock) {
						}
					} else {
						if (GameData.homeTeam.score > GameData.awayTeam.score) {
							playerResult = 3;
						} else if (GameData.homeTeam.score == GameData.awayTeam.score) {
							playerResult = 2;
						} else {
							playerResult = 1;
						}

						// A win (3) adds 0, a draw (2) adds 1 and a loss (1) adds 2, which matches
						// the wins, draws and losses layout; colour 5 with a draw updates entry
						// 16.
						if ((teamResults[slotTeams[selectedIndices[0]] * 3 + 3 - playerResult] & 0xFF) < 255) {
							teamResults[slotTeams[selectedIndices[0]] * 3 + 3 - playerResult]++;
						}

						if (gameType == 1) {
							playRound();
							// In cup mode cupRound counts rounds, and the cup file is saved only
							// before round 7 and while eliminated is false.
							++cupRound;
							if (cupRound < 7) {
								if (!eliminated) {
									persistState(true, "cup_sav");
								}
							}
						} else {
							playLeagueRound();
							persistState(true, "league_sav" + leagueNumber);
						}
					}

					if (gameType == 1) {
						setMenuState(115);
					} else if (!keepClock) {
						setMenuState(101);
					}

					persistProgress(true);
				} else if (isKeyPressed(4096)) {
					setMenuState(101);
				}
				break;
			case 110:
				navigateMenu(2, 4, 64);
				if (isKeyPressed(4096)) {
					setMenuState(101);
				} else if (isKeyPressed(8448)) {
					if (menuCursor == 0) {
						clearedFlag = 0;

						for (int i = 0; i < extraData.length; ++i) {
							extraData[i] = 0;
						}
					} else {
						persistProgress(false);
					}

					if (gameType == 1) {
						// A new cup uses 32 teams and a round time based on the chosen difficulty.
						if (menuCursor == 0) {
							teamCount = 32;
							resetTournament();
							entryMenu = 110;
							setMenuState(103);
							periodMillis = periodMinutes[lengthIndex] * 60 * 1000;
							return;
						}

						if (cupRound > 0) {
							setMenuState(111);
							loadTeam(0, slotTeams[humanTeamId] % 16, 0);
							return;
						}
					}
				}
				break;
			case 111:
				if (cupRound == 0) {
					// Round 0 pairs neighbours: team 4 meets 5 and team 5 meets 4.
					opponentId = humanTeamId + (humanTeamId % 2 == 0 ? 1 : -1);
				} else if (cupRound == 1) {
					// Round 1 swaps the halves of a group of four: team 5 meets 7 and team 6 meets
					// 4.
					if (humanTeamId % 4 / 2 == 0) {
						opponentId = (byte) (humanTeamId + 2);
					} else {
						opponentId = (byte) (humanTeamId - 2);
					}
				} else if (cupRound == 2) {
					// Round 2 mirrors the group: teams 4, 5, 6 and 7 meet 7, 6, 5 and 4.
					opponentId = (byte) (humanTeamId + 3 - 2 * (humanTeamId % 4));
				} else if (cupRound < 7) {
					System.out.println("123123");
					if (eliminated) {
						setMenuState(112);
						return;
					}

					// find the human team in this round's pairings and take its partner
					int i;
					for (i = 0; i < powersOfTwo[7 - cupRound]
							&& bracket[roundStarts[cupRound - 3] + i] != humanTeamId; ++i) {
					}

					opponentId =
							bracket[roundStarts[cupRound - 3] + i + (i % 2 == 0 ? 1 : -1)];
				} else if (cupRound == 7) {
					// playerResult 1 is the loss value set in state 106.
					if (playerResult == 1) {
						setMenuState(112);
						return;
					}

					setMenuState(113);
					persistProgress(true);
					return;
				}

				selectedIndices[1] = opponentId;
				loadTeam(1, slotTeams[selectedIndices[1]] % 16, 0);
				// From round 3 on, extraTimeOn and penaltiesOn are set; the group rounds 1 and 2 show state
				// 114 first.
				extraTimeOn = penaltiesOn = cupRound > 2;
				if (cupRound <= 2 && cupRound > 0) {
					setMenuState(114);
				} else {
					setMenuState(116);
					scheduleRound();
				}
				break;
			case 112:
				if (isKeyPressed(8448)) {
					returnToMenu();
				}
				break;
			case 113:
				if (gameType != 1) {
					setMenuState(117);
				} else if (cupRound != 7) {
					if (cupRound == 3 + leagueNumber % 2) {
						setMenuState(111);
					} else if (cupRound == 0) {
						setMenuState(111);
					}
				} else if (!pauseLatched) {
					pauseLatched = true;
					saveGame();
					return;
				} else {
					saveGame();
					return;
				}

				// The buffer allocated on entry to 113 is dropped, except when a final-round
				// branch above has already returned.
				if (!pauseLatched) {
					pixelBuffer = null;
				}
				break;
			case 114:
				if (isKeyPressed(8448)) {
					if (gameType == 1) {
						setMenuState(116);
						scheduleRound();
					} else {
						setMenuState(116);
						if (leagueSavePending) {
							cupRound = 0;
							persistState(true, "league_sav" + leagueNumber);
							setMenuState(101);
							leagueSavePending = false;
						} else {
							playLeagueRound();
						}
					}
				} else if (isKeyPressed(4096)) {
					setMenuState(101);
				}

				if (gameType == 1) {
					if (isKeyPressed(4)) {
						redraw = true;
						// teamCount >> 2 is the number of groups: 32 teams give 8.
						menuCursor = wrapIndex(++menuCursor, teamCount >> 2);
					} else if (isKeyPressed(64)) {
						redraw = true;
						menuCursor = wrapIndex(--menuCursor, teamCount >> 2);
					}
				} else {
					navigateMenu(teamCount - 3, 16, 1);
				}
				break;
			case 115: {
				int count;
				// Rows shrink as rounds advance: 8 up to round 3, then 4 in round 4, 2 in round 5
				// and 1 from round 6.
				if (cupRound <= 3) {
					count = 8;
				} else if (cupRound >= 6) {
					count = 1;
				} else {
					count = 4 - (cupRound - 4) * 2;
				}

				if (isKeyPressed(8448)) {
					if (cupRound == 3 + leagueNumber % 2 && gameType == 1) {
						setMenuState(126);
					} else {
						setMenuState(gameType == 1 ? 111 : 114);
					}
				} else if (isKeyPressed(4)) {
					redraw = true;
					menuCursor = wrapIndex(++menuCursor, count);
				} else if (isKeyPressed(64)) {
					redraw = true;
					menuCursor = wrapIndex(--menuCursor, count);
				}
				break;
			}
			case 116: {
				int count;
				// This table is one round ahead of state 115: 8 before round 3, then 4, then 2,
				// and 1 from round 5.
				if (cupRound < 3) {
					count = 8;
				} else if (cupRound >= 5) {
					count = 1;
				} else {
					count = 4 - (cupRound - 3) * 2;
				}

				if (isKeyPressed(4096)) {
					if (cupRound <= 2 && cupRound > 0) {
						setMenuState(114);
					} else {
						setMenuState(101);
					}
				} else if (isKeyPressed(8448)) {
					setMenuState(117);
				} else if (isKeyPressed(4)) {
					redraw = true;
					menuCursor = wrapIndex(++menuCursor, count);
				} else if (isKeyPressed(64)) {
					redraw = true;
					menuCursor = wrapIndex(--menuCursor, count);
				}
				break;
			}
			case 117:
				if (isKeyPressed(64)) {
					redraw = true;
					menuCursor = wrapIndex(--menuCursor, 4);
				} else if (isKeyPressed(4)) {
					redraw = true;
					menuCursor = wrapIndex(++menuCursor, 4);
				} else if (isKeyPressed(8448)) {
					setMenuState(118);
				} else if (isKeyPressed(4096)) {
					if (pickSlot > 0) {
						setMenuState(103);
					} else {
						setMenuState(116);
					}
				}
				break;
			case 118:
				if (isKeyPressed(64)) {
					redraw = true;
					if (menuCursor == 0) {
						// Row 0 cycles through three difficulties, row 1 through two values for
						// pitchIndex, and row 2 through three values for weather.
						lengthIndex = wrapIndex(--lengthIndex, 3);
					} else if (menuCursor == 1) {
						pitchIndex = wrapIndex(--pitchIndex, 2);
					} else {
						weather = wrapIndex(--weather, 3);
					}
				} else if (isKeyPressed(4)) {
					redraw = true;
					if (menuCursor == 0) {
						lengthIndex = wrapIndex(++lengthIndex, 3);
					} else if (menuCursor == 1) {
						pitchIndex = wrapIndex(++pitchIndex, 2);
					} else {
						weather = wrapIndex(++weather, 3);
					}
				} else if (isKeyPressed(1)) {
					redraw = true;
					menuCursor = wrapIndex(--menuCursor, 3);
				} else if (isKeyPressed(16)) {
					redraw = true;
					menuCursor = wrapIndex(++menuCursor, 3);
				} else if (isKeyPressed(8448)) {
					if (cursorStep > 0) {
						--cursorStep;
					}

					resetFade();
					random.nextInt();
					setGameState(6);
				} else if (isKeyPressed(4096)) {
					setMenuState(117);
				}
				break;
			case 119:
			case 121:
				if (isKeyPressed(4096)) {
					setMenuState(101);
				}
				break;
			case 120:
				break;
			case 124:
				if (isKeyPressed(8448)) {
					if (menuCursor == 0) {
						if (dialogKind == 0) {
							leaveMatch();
							nextMenuState = gameMode == 2 ? 131 : 101;
							fromMatch = false;
						} else if (dialogKind == 2) {
							setMenuState(101);
						} else {
							stopGame();
						}
					} else if (fromMatch) {
						setMenuState(3);
					} else {
						setMenuState(101);
					}
				}

				navigateMenu(2, 16, 1);
				break;
			case 126: {
				int count;
				if (cupRound <= 3) {
					count = 8;
				} else if (cupRound >= 6) {
					count = 1;
				} else {
					count = 4 - (cupRound - 4) * 2;
				}

				if (isKeyPressed(8448)) {
					redraw = true;
					setMenuState(eliminated ? 112 : 111);
				} else if (isKeyPressed(4)) {
					redraw = true;
					menuCursor = wrapIndex(++menuCursor, count);
				} else if (isKeyPressed(64)) {
					redraw = true;
					menuCursor = wrapIndex(--menuCursor, count);
				}
				break;
			}
			case 128:
				setMenuState(114);
				break;
			case 131:
				if (isKeyPressed(8448)) {
					if (menuCursor == 2) {
						gameMode = 2;
					} else {
						gameMode = 6;
						GameData.modeOption = menuCursor;
					}

					// Both calls advance the random sequence before game state 6 starts.
					randomRange(0, 1);
					random.nextInt();
					setGameState(6);
				} else if (isKeyPressed(4096)) {
					setMenuState(101);
				}
				break;
			default:
				break;
		}

	}

	/**
	 * Every slot is reset, and slots 3, 4, 8, 12, 20, 24, 27 and 28 are set to 20; standings needs
	 * at least teamCount rows.
	 */
	private static void resetRatings() {
		for (int i = 0; i < teamCount; ++i) {
			standings[i][0] = 0;
			if (i == 3 || i == 4 || i == 8 || i == 12
					|| i == 20 || i == 24 || i == 27
					|| i == 28) {
				standings[i][0] = 20;
			}
		}
	}

	public static void setMenuState(int nextState) {
		// The animation reset is skipped when entering or leaving state 3, so that state keeps
		// whatever animation is running.
		if (menuState != 3 && nextState != 3) {
			resetAnimation();
		}

		pauseLatched = false;
		menuState = nextState;
		redraw = true;
		menuCursor = 0;
		menuTicks = 0;
		System.out.println("menuStatus   " + menuState);
		if (nextState == 103) {
			pickSlot = 0;
			// On entering team selection, both pick slots start at the cursor and the first slot's
			// unit is loaded.
			selectedIndices[pickSlot] =
					selectedIndices[pickSlot + 1] = teamCursor;
			loadTeam(pickSlot, selectedIndices[pickSlot] % 16, 0);
		} else if (nextState == 106) {
		} else if (nextState != 116 && nextState != 114
				&& nextState != 126) {
			if (nextState == 101) {
				menuCursor = savedMenuChoice;
				shootoutMode = false;

				try {
					backgroundImage = Image.createImage("/sp");
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (nextState == 113) {
				pixelBuffer = new int[2886];
			} else if (nextState == 110) {
				eliminated = false;
			}
		} else {
			System.out.println("s_humanTeamId  " + humanTeamId);
			// League lists reopen at savedMenuIndex; cup group rounds reopen on the human team's
			// group.
			if (gameType != 1) {
				menuCursor = savedMenuIndex;
			} else if (cupRound < 3) {
				playerGroup = humanTeamId >> 2;
				menuCursor = playerGroup;
			}
		}

	}

	/**
	 * This works for any index from -count upward: wrapIndex(-1, 7) is 6. A count of 0 throws
	 * ArithmeticException.
	 */
	private static int wrapIndex(int index, int count) {
		return (index + count) % count;
	}

	/**
	 * nextKey moves the selection forward and prevKey moves it back, both wrapping within count.
	 */
	private static void navigateMenu(int count, int nextKey, int prevKey) {
		if (isKeyPressed(nextKey)) {
			menuCursor = wrapIndex(++menuCursor, count);
			redraw = true;
		} else if (isKeyPressed(prevKey)) {
			menuCursor = wrapIndex(--menuCursor, count);
			redraw = true;
		}

	}

	private static void paintMenuLoadBar() {
		// Phase 0 draws nothing; otherwise the clip is reset to the full 240 by 320 area before
		// the screen is cleared.
		if (phase == 0) {
		} else {
			canvasGraphics.setClip(0, 0, 240, 320);
			fillScreen(0);
			if (soundAsked) {
				drawRateBar(phase + 16, 33);
			} else {
				drawRateBarAlt(phase + 16, 33);
			}

		}
	}

	private static void paintLevelLoadBar() {
		if (phase == 0) {
		} else {
			canvasGraphics.setClip(0, 0, 240, 320);
			fillScreen(0);
			drawRateBar(phase + 16, 33);
		}
	}

	private static void drawRateBar(int value, int max) {
		System.out.println("rate" + 100 * value / max);
		// The bar shows phase + 16 out of 33: phase 1 gives 75 * 17 / 33 = 38 pixels, and phase 17
		// fills all 75.
		loadingSprite.setRegion(134, 0, 75 * value / max, 320);
		loadingSprite.drawFrame(canvasGraphics, 120, 160, 3);
		loadingSprite.resetRegion();
		drawSpriteAt(loadingSprite, 120, 160, false);
	}

	private static void drawRateBarAlt(int value, int max) {
		System.out.println("rate" + 100 * value / max);
		loadingSprite.setRegion(134, 0, 75 * value / max, 320);
		loadingSprite.drawFrame(canvasGraphics, 120, 160, 3);
		loadingSprite.resetRegion();
		drawSpriteAt(loadingSprite, 120, 160, false);
	}

    public static int counterValue;
    static int D_POINT;
    static int D_LASTPOINT;
    static int viewMode;
    static Random randomAlt;
    static byte[] teamIds;
    static String[][] playerNames;
    static String[] menuLabelsAlt;

    /**
     * Draws s in colour outlineColor shifted one pixel left, right, up and down, then in colour textColor on top,
     * giving a one-pixel outline in the small plain system font.
     */
    private static void drawOutlinedText(int textColor, int outlineColor, String s, int x, int y, int anchor) {
        Font font = Font.getFont(0, 0, 8);
        canvasGraphics.setFont(font);
        canvasGraphics.setColor(outlineColor);
        canvasGraphics.drawString(s, x - 1, y, anchor);
        canvasGraphics.drawString(s, x + 1, y, anchor);
        canvasGraphics.drawString(s, x, y - 1, anchor);
        canvasGraphics.drawString(s, x, y + 1, anchor);
        canvasGraphics.setColor(textColor);
        canvasGraphics.drawString(s, x, y, anchor);
    }

    private static void drawBanner(int textId) {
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
            panelSprite.drawFrame(canvasGraphics, 120, 270, 0);
            hudSprite.drawFrame(canvasGraphics, 120, 270, 35);
            drawText(canvasGraphics, GameHost.texts[textId], 120, 272, 1, 1, 2);
        } else {
            panelSprite.drawFrame(canvasGraphics, 120, 270, 0);
            hudSprite.drawFrame(canvasGraphics, 120, 270, 35);
            drawText(canvasGraphics, GameHost.texts[textId], 120, 272, 1, 1, 4);
        }
    }

    private static void drawVersus() {
        if (viewMode == 2) {
            return;
        }
        hudSprite.drawFrame(canvasGraphics, 0, 188, 0);
        // In gameType 0 the selected value is used as the flag frame directly; otherwise it is
        // first mapped through slotTeams.
        if (gameType == 0) {
            teamFlagSprite.drawFrame(canvasGraphics, 24, 209, selectedIndices[0]);
        } else {
            teamFlagSprite.drawFrame(canvasGraphics, 24, 209, slotTeams[selectedIndices[0]] + 0);
        }
        if (gameType == 0) {
            teamFlagSprite.drawFrame(canvasGraphics, 216, 209, selectedIndices[1]);
        } else {
            teamFlagSprite.drawFrame(canvasGraphics, 216, 209, slotTeams[selectedIndices[1]] + 0);
        }
        drawNumber(hudSprite, 93, 209, 14, GameData.homeTeam.goals, 14);
        drawNumber(hudSprite, 147, 209, 14, GameData.awayTeam.goals, 14);
        hudSprite.drawFrame(canvasGraphics, 120, 209, 24);
    }

    private static void drawPrompt() {
        // The HUD waits 40 ticks in match state 6 and 240 in any other state.
        if (GameData.matchPhase == 6) {
            if (GameData.phaseTimer <= 40) {
                return;
            }
        } else if (GameData.phaseTimer <= 240) {
            return;
        }
        drawHud();
        if (scrollOffset == rowCount) {
            hudSprite.drawFrame(canvasGraphics, 30, 233, 26);
            drawWrappedText(canvasGraphics, messageLabel, 75, 245, 2, 9);
            return;
        }
        // The first 17 ticks draw the list with offset 3, using light rows and upward triangles;
        // later ticks use offset 0.
        drawPlayerList(animTick < 17 ? 3 : 0);
        // At tick 29 the list collapses, so the next call shows the counter instead.
        if (animTick == 29 && scrollOffset != rowCount) {
            scrollOffset = rowCount;
        }
    }

    private static void drawPlayerList(int offset) {
        canvasGraphics.setClip(0, 0, 240, 320);
        drawPitchOutline();
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.setColor(16777215);
        canvasGraphics.drawRect(70, 143, 100, 37);
        canvasGraphics.drawArc(94, 34, 52, 52, 180, 180);
        canvasGraphics.setColor(13421772);
        for (int row = 0; row < scrollOffset - rowCount; row++) {
            canvasGraphics.setColor(offset == 3 ? 13421772 : 10066329);
            // The clip is 65 pixels tall over 19-pixel rows, so at most three rows and part of a
            // fourth show, whatever the row count.
            canvasGraphics.setClip(50, 208, 190, 65);
            canvasGraphics.fillRect(68, 211 + 19 * row, 155, 18);
            canvasGraphics.setColor(offset == 3 ? 39168 : 16737792);
            int arrowY = 228 + 19 * row;
            canvasGraphics.fillTriangle(210, arrowY - (offset == 3 ? 0 : 5), 219, arrowY - (offset == 3 ? 0 : 5), 214, arrowY - (offset == 3 ? 5 : 0));
            // unitOrder is read from index offset + 3 - scrollOffset upward, so scrollOffset and offset must keep
            // every read inside unitOrder. unitRecords holds 10 bytes per team, and byte 7 picks a
            // label at labels[82 + value].
            drawText(canvasGraphics, new StringBuffer().append(labels[82 + unitRecords[0 + unitOrder[row + offset + 3 - scrollOffset] * 10 + 7]]).append("    ").append(unitNames[0][unitOrder[row + offset + 3 - scrollOffset]]).toString(), 74, 215 + 19 * row, 1, 0, offset == 3 ? 2 : 0);
        }
    }

    /**
     * Draws a table of rows rows, each 27 pixels tall, at (x, y) and width wide. striped shades the odd
     * rows, and withBoxes adds a white box of width boxWidth at offset boxOffset in each row. Black lines one pixel
     * outside the right and bottom edges form a shadow, and tableTextY is left at the top plus 2.
     */
    private static void drawTable(int x, int y, int width, int rows, int boxOffset, int boxWidth, boolean withBoxes, boolean striped) {
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.setColor(16777215);
        tableTextY = y + 2;
        canvasGraphics.setColor(5592405);
        canvasGraphics.fillRect(x + 1, y + 1, width - 1, 27 * rows - 1);
        if (striped) {
            for (int j = 1; j < rows; j += 2) {
                canvasGraphics.setColor(3355443);
                canvasGraphics.fillRect(x + 1, y + 1 + 27 * j, width - 1, 27);
            }
        }
        canvasGraphics.setColor(16777215);
        canvasGraphics.drawRect(x, y, width, 27 * rows);
        canvasGraphics.setColor(0);
        canvasGraphics.drawLine(x + 1, y + 27 * rows + 1, x + width, y + 27 * rows + 1);
        canvasGraphics.drawLine(x + width + 1, y + 1, x + width + 1, y + 27 * rows + 1);
        canvasGraphics.setColor(16777215);
        canvasGraphics.setColor(15425025);
        canvasGraphics.setColor(16752128);
        if (!withBoxes) {
            return;
        }
        for (int k = 0; k < rows; k++) {
            // && binds tighter than ||, so on menu state 120 boxes go only on the first three
            // rows, and with exactly two rows only on the second.
            if (menuState != 120 || k <= 2 && (rows != 2 || k <= 0)) {
                canvasGraphics.setColor(16777215);
                canvasGraphics.fillRect(x + boxOffset, y + 2 + 27 * k + 1 - 1, boxWidth, 19);
                canvasGraphics.setColor(0);
                canvasGraphics.drawLine(x + boxOffset, y + 2 + 27 * k + 1 - 1, x + boxOffset, y + 2 + 27 * k + 20 - 3 + 1);
                canvasGraphics.drawLine(x + boxOffset, y + 2 + 27 * k + 1 - 1, x + boxOffset + boxWidth, y + 2 + 27 * k + 1 - 1);
            }
        }
    }

    /**
     * Only the selected row's highlight is painted, with rows 27 pixels apart; the clip is left on
     * the last row.
     */
    private static void drawMenuHighlight(Graphics g, int x, int y, int itemCount, int selectedIndex) {
        for (int idx = 0; idx < itemCount; idx++) {
            g.setClip(x, y, 200, 27);
            if (selectedIndex == idx) {
                panelSprite.drawFrame(g, x + 3, y + 14, 1);
            }
            y += 27;
        }
    }

    private static void drawPitchOutline() {
        canvasGraphics.setColor(16777215);
        canvasGraphics.drawLine(72, 58, 166, 58);
        canvasGraphics.drawLine(166, 58, 216, 194);
        canvasGraphics.drawLine(216, 194, 24, 194);
        canvasGraphics.drawLine(24, 194, 72, 58);
    }

    private static void drawBackground(int i) {
        canvasGraphics.setColor(16777215);
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.fillRect(0, 40, 240, 320);
        canvasGraphics.setColor(6433918);
        canvasGraphics.fillRect(120, 66, 120, 4);
        canvasGraphics.fillRect(60, 279, 180, 4);
        // Adding 257 raises the green and blue bytes by one each with no carry: from the reset
        // value 0xADAAAA it takes 85 frames to land exactly on the cap 0xADFFFF, where the colour
        // then holds.
        ringColor = ringColor < 11403263 ? (ringColor += 257) : 11403263;
        for (int copy = 0; copy < 2; copy++) {
            // The first copy is drawn only while ringX is at most 240. The second, 420 pixels
            // further left, is always drawn.
            if (copy != 0 || ringX <= 240) {
                drawRings(ringX - copy * 420 + ringOffset * 5, 70 + ringOffset * 5, ringColor, ringSize);
            }
        }
        // blinkFrame counts 1 to 80 and then wraps back to 1.
        blinkFrame = blinkFrame == 80 ? 1 : ++blinkFrame;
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

    private static void drawRings(int x, int y, int color, int size) {
        canvasGraphics.setColor(color);
        // At most three circles are drawn, and a size below 5 draws none. Each inner circle is 5
        // pixels smaller and inset by ring * 5 / 2 (0, 2, 5), so they stay nearly centred.
        int limit = Math.min(size / 5, 3);
        for (int ring = 0; ring < limit; ring++) {
            canvasGraphics.drawArc(x + ring * 5 / 2, y + ring * 5 / 2, size - ring * 5, size - ring * 5, 0, 360);
        }
    }

    private static void animateCupOver() {
        fillScreen(16777215);
        // Using x = animTick - 70 slides the segments right. The step drops from 5 to 1 for ticks
        // 165 to 224, holding them near x 95 to 155 for 60 frames. The whole run from 0 lasts
        // about 139 frames.
        drawWrappedText(canvasGraphics, 88, animTick - 70, 160, 2, 25);
        if (animTick >= 165 && animTick < 225) {
            animTick++;
        } else {
            animTick += 5;
        }
        if (animTick > 450) {
            // drawOverlay still runs on this frame after returnToMenu.
            returnToMenu();
        }
        processMenuInput();
    }

    private static void returnToMenu() {
        setMenuState(101);
        cupRound = 0;
        resetAnimation();
        pauseLatched = false;
    }

    private static void saveGame() {
        pixelBuffer = null;
        cupRound = 0;
        // Cup progress is stored under "cup_sav". League games go to "league_sav" plus the slot,
        // so slot 2 gives "league_sav2".
        persistState(true, gameType == 1 ? "cup_sav" : new StringBuffer().append("league_sav").append(leagueNumber).toString());
        resetAnimation();
        pauseLatched = false;
        setMenuState(101);
    }

    public static void resetAnimation() {
        animTick = 0;
    }

    /**
     * Runs one frame for the current menuState. Unlisted states draw nothing but still advance
     * menuTicks.
     */
    private static void updateMenu() {
        switch (menuState) {
            case 3:
                handlePauseMenu();
                break;
            case 50:
                pullRecord();
                updateReplay();
                break;
            case 51:
                replayAutoPlay = true;
                playbackPos = ringStart;
                // State 51 starts the playback at the oldest record and hands over to state 50
                // for the next call.
                setMenuState(50);
                break;
            case 101:
                // menuTicks is incremented after the switch on every call, so this clears
                // clearedScreen only on the call where it equals 1.
                if (menuTicks == 1 && clearedScreen && musicEnabled) {
                    clearedScreen = false;
                }
                drawMainMenu();
                processMenuInput();
                break;
            case 103:
                drawTeamPick();
                processMenuInput();
                break;
            case 106:
                drawMatchStats();
                break;
            case 110:
                drawSaveConfirm();
                processMenuInput();
                break;
            case 111:
                processMenuInput();
                break;
            case 112:
                animateCupOver();
                break;
            case 113:
                processMenuInput();
                break;
            case 114:
                drawStandings();
                processMenuInput();
                break;
            case 115:
                drawRoundResults();
                processMenuInput();
                break;
            case 116:
                drawRoundFixtures();
                processMenuInput();
                break;
            case 117:
                drawKitSelect(selectedIndices[0], selectedIndices[1]);
                processMenuInput();
                break;
            case 118:
                drawMatchOptions();
                processMenuInput();
                break;
            case 119:
                drawAbout();
                break;
            case 120:
                updateOptionsMenu();
                break;
            case 121:
                drawHelp();
                break;
            case 124:
                drawDialog();
                break;
            case 126:
                drawRoundResults();
                processMenuInput();
                break;
            case 128:
                // State 128 only redirects to 114, so the result screen is drawn on the next call.
                setMenuState(114);
                break;
            case 131:
                drawChoiceMenu();
                break;
            default:
                break;
        }
        menuTicks++;
    }

    private static void drawRoundResults() {
        // Panels, flags and numbers are painted only on a redraw frame, while the soft keys below
        // are drawn every frame.
        if (redraw) {
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            redraw = false;
            canvasGraphics.setClip(0, 0, 240, 320);
            drawPanel(6436357, 23, 60, 191, 100);
            drawPanel(6436357, 23, 166, 191, 97);
            fillCenteredRect(12433085, 71, 100, 27, 19);
            fillCenteredRect(12433085, 169, 100, 27, 19);
            fillCenteredRect(12433085, 71, 203, 27, 19);
            fillCenteredRect(12433085, 169, 203, 27, 19);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 130);
            // fixtures holds 8 bytes per selection: two team indices and two drawn values for the
            // first match, then the same for a second match. The second match is drawn only while
            // cupRound is below 6.
            if (cupRound < 6) {
                menuSprite.drawFrame(canvasGraphics, 120, 160, 131);
            }
            menuSprite.drawFrame(canvasGraphics, 143, 59, 69 + menuCursor);
            menuSprite.drawFrame(canvasGraphics, 71, 146, slotTeams[fixtures[menuCursor * 8]] + 23);
            menuSprite.drawFrame(canvasGraphics, 169, 146, slotTeams[fixtures[menuCursor * 8 + 1]] + 23);
            teamFlagSprite.drawFrame(canvasGraphics, 71, 100, slotTeams[fixtures[menuCursor * 8]] + 0);
            teamFlagSprite.drawFrame(canvasGraphics, 169, 100, slotTeams[fixtures[menuCursor * 8 + 1]] + 0);
            drawNumber(menuSprite, 105, 100, 14, slotTeams[fixtures[menuCursor * 8 + 2]], 78);
            drawNumber(menuSprite, 135, 100, 14, slotTeams[fixtures[menuCursor * 8 + 3]], 78);
            if (cupRound < 6) {
                menuSprite.drawFrame(canvasGraphics, 71, 249, slotTeams[fixtures[menuCursor * 8 + 4]] + 23);
                menuSprite.drawFrame(canvasGraphics, 169, 249, slotTeams[fixtures[menuCursor * 8 + 5]] + 23);
                teamFlagSprite.drawFrame(canvasGraphics, 71, 203, slotTeams[fixtures[menuCursor * 8 + 4]] + 0);
                teamFlagSprite.drawFrame(canvasGraphics, 169, 203, slotTeams[fixtures[menuCursor * 8 + 5]] + 0);
                drawNumber(menuSprite, 105, 203, 14, slotTeams[fixtures[menuCursor * 8 + 6]], 78);
                drawNumber(menuSprite, 135, 203, 14, slotTeams[fixtures[menuCursor * 8 + 7]], 78);
            }
            // The cursor is drawn only while cupRound is below 5.
            if (cupRound < 5) {
                drawSpriteAt(iconSprite, 120, 160, false);
            }
        }
        drawSoftKeys(0, -1);
    }

    private static void drawMatchOptions() {
        if (redraw) {
            redraw = false;
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            canvasGraphics.setClip(0, 0, 240, 320);
            drawPanel(6436357, 23, 55, 90, 55);
            drawPanel(6436357, 129, 55, 90, 55);
            drawPanel(6436357, 22, 119, 197, 25);
            drawPanel(6436357, 22, 152, 197, 110);
            fillCenteredRect(12433085, 84, 205, 61, 40);
            fillCenteredRect(12433085, 67, 132, 41, 10);
            fillCenteredRect(12433085, 173, 132, 41, 10);
            fillCenteredRect(12433085, 67, 85, 27, 19);
            fillCenteredRect(12433085, 173, 85, 27, 19);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 121);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 132 + lengthIndex);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 123 + menuCursor);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 136 + pitchIndex);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 139 + lengthIndex);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 126 + weather);
            teamFlagSprite.drawFrame(canvasGraphics, 67, 85, 0 + selectedIndices[0]);
            teamFlagSprite.drawFrame(canvasGraphics, 173, 85, 0 + selectedIndices[1]);
            menuSprite.drawFrame(canvasGraphics, 67, 132, 23 + selectedIndices[0]);
            menuSprite.drawFrame(canvasGraphics, 173, 132, 23 + selectedIndices[1]);
        }
        // The selection marker is painted every frame at 26-pixel steps over the cached
        // background.
        menuSprite.drawFrame(canvasGraphics, 120, 160 + menuCursor * 26, 122);
        drawSoftKeys(0, 1);
    }

    private static void drawKitSelect(int homeTeam, int awayTeam) {
        if (redraw) {
            redraw = false;
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            canvasGraphics.setClip(0, 0, 240, 320);
            drawPanel(6436357, 25, 57, 88, 77);
            drawPanel(6436357, 127, 57, 88, 77);
            drawPanel(6436357, 25, 146, 192, 110);
            drawPanel(6436357, 40, 150, 162, 20);
            fillCenteredRect(12433085, 67, 85, 27, 19);
            fillCenteredRect(12433085, 173, 85, 27, 19);
            fillCenteredRect(12433085, 67, 213, 27, 29);
            fillCenteredRect(12433085, 173, 213, 27, 29);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 55);
            menuSprite.drawFrame(canvasGraphics, 67, 120, 23 + homeTeam);
            menuSprite.drawFrame(canvasGraphics, 173, 120, 23 + awayTeam);
            // each team has two kits: frame team * 2 is the home kit, team * 2 + 1 the away kit
            if (menuCursor % 2 == 0) {
                homeKitIndex = homeTeam << 1;
                homeKitActor.release();
                // dress is called only after the kit has been reset and /CLTH reloaded on this
                // redraw.
                homeKitActor.load("/CLTH");
                homeKitActor.dress(homeKitIndex, 4);
                menuSprite.drawFrame(canvasGraphics, 67, 160, 56);
            } else {
                homeKitIndex = (homeTeam << 1) + 1;
                homeKitActor.release();
                homeKitActor.load("/CLTH");
                homeKitActor.dress(homeKitIndex, 4);
                menuSprite.drawFrame(canvasGraphics, 67, 160, 57);
            }
            // Together with the home parity above, the four selections give all four kit pairings:
            // 0 even/odd, 1 odd/even, 2 even/even, 3 odd/odd. For example, teams 3 and 5 on
            // selection 1 use frames 7 and 10.
            if (menuCursor != 0 && menuCursor != 3) {
                awayKitIndex = awayTeam << 1;
                awayKitActor.release();
                awayKitActor.load("/CLTH");
                awayKitActor.dress(awayKitIndex, 4);
                menuSprite.drawFrame(canvasGraphics, 173, 160, 56);
            } else {
                awayKitIndex = (awayTeam << 1) + 1;
                awayKitActor.release();
                awayKitActor.load("/CLTH");
                awayKitActor.dress(awayKitIndex, 4);
                menuSprite.drawFrame(canvasGraphics, 173, 160, 57);
            }
            teamFlagSprite.drawFrame(canvasGraphics, 67, 85, 0 + homeTeam);
            teamFlagSprite.drawFrame(canvasGraphics, 173, 85, 0 + awayTeam);
            homeKitSprite.drawFrame(canvasGraphics, 67, 213, 0);
            awayKitSprite.drawFrame(canvasGraphics, 173, 213, 0);
        }
        drawSpriteAt(shadowSprite, 120, 160, false);
        drawSoftKeys(0, 1);
    }

    private static void drawRoundFixtures() {
        if (redraw) {
            redraw = false;
        }
        // Unlike the other setup screens, this one repaints everything every frame; the flag is
        // only cleared.
        canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
        canvasGraphics.setClip(0, 0, 240, 320);
        drawPanel(6436357, 23, 60, 191, 100);
        drawPanel(6436357, 23, 166, 191, 97);
        fillCenteredRect(12433085, 71, 100, 27, 19);
        fillCenteredRect(12433085, 169, 100, 27, 19);
        fillCenteredRect(12433085, 71, 203, 27, 19);
        fillCenteredRect(12433085, 169, 203, 27, 19);
        if (cupRound < 6) {
            fillCenteredRect(12433085, 120, 204, 13, 2);
        }
        fillCenteredRect(12433085, 120, 99, 13, 2);
        menuSprite.drawFrame(canvasGraphics, 120, 160, 58);
        menuSprite.drawFrame(canvasGraphics, 143, 59, 69 + menuCursor);
        menuSprite.drawFrame(canvasGraphics, 71, 146, slotTeams[fixtures[menuCursor * 8]] + 23);
        menuSprite.drawFrame(canvasGraphics, 169, 146, slotTeams[fixtures[menuCursor * 8 + 1]] + 23);
        teamFlagSprite.drawFrame(canvasGraphics, 71, 100, slotTeams[fixtures[menuCursor * 8]] + 0);
        teamFlagSprite.drawFrame(canvasGraphics, 169, 100, slotTeams[fixtures[menuCursor * 8 + 1]] + 0);
        if (cupRound < 6) {
            menuSprite.drawFrame(canvasGraphics, 71, 249, slotTeams[fixtures[menuCursor * 8 + 4]] + 23);
            menuSprite.drawFrame(canvasGraphics, 169, 249, slotTeams[fixtures[menuCursor * 8 + 5]] + 23);
            teamFlagSprite.drawFrame(canvasGraphics, 71, 203, slotTeams[fixtures[menuCursor * 8 + 4]] + 0);
            teamFlagSprite.drawFrame(canvasGraphics, 169, 203, slotTeams[fixtures[menuCursor * 8 + 5]] + 0);
        }
        if (cupRound < 5) {
            drawSpriteAt(iconSprite, 120, 160, false);
        }
        drawSoftKeys(0, 1);
    }

    private static void drawStandings() {
        if (redraw) {
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            redraw = false;
            // Rankings are drawn only while cupRound is below 3.
            if (cupRound < 3) {
                drawGroupTable();
            }
        }
        drawSpriteAt(iconSprite, 120, 160, false);
        drawSoftKeys(0, 1);
    }

    private static void drawMainMenu() {
        canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
        drawShade(0, 0, 240, 320);
        menuBgSprite.drawFrame(canvasGraphics, 120, 160, 0);
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.setColor(6436357);
        canvasGraphics.drawArc(-82, 51, 194, 194, 0, 360);
        canvasGraphics.drawArc(-87, 46, 204, 204, 0, 360);
        for (int i = 0; i < 7; i++) {
            int slot;
            // scroll each wheel entry by 12 pixels until it snaps into its slot
            if (wheelDirection > 0) {
                if (wheelSlide[i] > -48) {
                    wheelSlide[i] = wheelSlide[i] - 12;
                    wheelOffsetX[i] = wheelOffsetX[i] - (i < 3 ? 18 : -18);
                } else {
                    wheelSlide[i] = -48;
                    wheelOffsetX[i] = wheelTargetX[i];
                }
            } else if (wheelSlide[i] < 0) {
                wheelSlide[i] = wheelSlide[i] + 12;
                wheelOffsetX[i] = wheelOffsetX[i] + (i < 3 ? 18 : -18);
            } else {
                wheelSlide[i] = 0;
                // Scrolled back to 0, entry i takes the base X of slot i + 1, with entry 6
                // wrapping to slot 0. Scrolled forward to -48, it takes slot i's own base X.
                slot = i != 6 ? i + 1 : 0;
                wheelOffsetX[i] = wheelTargetX[slot];
            }
            // This is the label shown on wheel entry i, shifted by one while scrolling backward.
            // For example, with selection 2, entry 5 shows label (5 + 4 + 2) % 7 = 4.
            int label = (i + 4 + menuCursor) % 7;
            if (wheelDirection < 0) {
                label = (i + 5 + menuCursor) % 7;
            }
            menuSprite.setRegion(0, 25, 240, 236);
            // The selected entry gets frames 8 and 9 + i at the bottom only once the wheel has
            // settled. While settled, the check below leaves its place on the wheel empty.
            if (menuCursor == i && wheelOffsetY[6] <= 0 && (wheelSlide[i] == 0 || wheelSlide[i] == -48)) {
                menuSprite.drawFrame(canvasGraphics, 120, 258, 8);
                menuSprite.drawFrame(canvasGraphics, 120, 258, 9 + i);
            }
            if (label == menuCursor && (wheelSlide[i] == 0 || wheelSlide[i] == -48)) {
            } else if (wheelSlide[i] == 0 || wheelSlide[i] == -48) {
                menuSprite.drawFrame(canvasGraphics, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelSlide[i], 7);
                menuSprite.drawFrame(canvasGraphics, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelSlide[i], 0 + label);
            } else {
                menuSprite.drawFrame(canvasGraphics, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelSlide[i], 7);
                menuSprite.drawFrame(canvasGraphics, 120 + wheelOffsetX[i], 160 + wheelOffsetY[i] + i * 49 + wheelSlide[i], 0 + label);
            }
            menuSprite.nextFrame();
        }
        drawSoftKeys(0, -1);
    }

    private static void drawSoftKeys(int leftFrame, int rightFrame) {
        // A negative frame leaves that soft key undrawn.
        if (leftFrame >= 0) {
            softKeySprite.drawFrame(canvasGraphics, 20, 311, leftFrame);
        }
        if (rightFrame >= 0) {
            softKeySprite.drawFrame(canvasGraphics, 220, 311, rightFrame);
        }
    }

    private static void handlePauseMenu() {
        // matchPeriod 99 gives a three-item menu. Otherwise a fourth item sits at index 1, and the
        // settings entries move down one. Items are 34 pixels apart starting at y 120.
        int shootout = matchPeriod == 99 ? 1 : 0;
        int itemCount = shootout != 0 ? 3 : 4;
        if (redraw) {
            renderTiles(cameraX, cameraY);
            drawWorld();
            drawScore(canvasGraphics);
            drawShade(0, 0, 240, 320);
            if (shootout != 0) {
                drawPanel(6436357, 46, 90, 146, 125);
                for (int menu = 0; menu < 3; menu++) {
                    fillCenteredRect(12433085, 120, 120 + menu * 34, 52, 12);
                }
                fillCenteredRect(12433085, 120, 120 + menuCursor * 34, 63, 17);
            } else {
                drawPanel(6436357, 46, 88, 146, 160);
                for (int menu = 0; menu < 4; menu++) {
                    fillCenteredRect(12433085, 120, 120 + menu * 34, 52, 12);
                }
                fillCenteredRect(12433085, 120, 120 + menuCursor * 34, 63, 17);
            }
            if (shootout != 0) {
                hudSprite.drawFrame(canvasGraphics, 120, 160, 31);
                hudSprite.drawFrame(canvasGraphics, 120, 160 + menuCursor * 34, 30);
                hudSprite.drawFrame(canvasGraphics, 120, 160, 32);
            } else {
                hudSprite.drawFrame(canvasGraphics, 120, 160, 28);
                hudSprite.drawFrame(canvasGraphics, 120, 160 + menuCursor * 34, 30);
                hudSprite.drawFrame(canvasGraphics, 120, 160, 29);
            }
            // resumed keeps redraw set, so the menu is painted on one more frame before
            // repainting stops.
            if (resumed) {
                resumed = false;
            } else {
                redraw = false;
            }
        }
        drawSoftKeys(0, 1);
        navigateMenu(itemCount, 16, 1);
        int choice = menuCursor;
        if (isKeyPressed(8448)) {
            if (choice == 0) {
                setGameState(4);
                exitPending = false;
                return;
            }
            if (choice == 1) {
                if (shootout != 0) {
                    dialogKind = 0;
                    setMenuState(124);
                    return;
                } else {
                    setGameState(2);
                    setMenuState(120);
                    return;
                }
            }
            if (choice == 2) {
                if (shootout != 0) {
                    dialogKind = 1;
                    setMenuState(124);
                    return;
                } else {
                    dialogKind = 0;
                    setMenuState(124);
                    return;
                }
            }
            if (choice == 3) {
                dialogKind = 1;
                setMenuState(124);
                return;
            }
            return;
        } else if (!isKeyPressed(4096)) {
            return;
        } else {
            setGameState(4);
            exitPending = false;
        }
    }

    static MIDlet app;
    public static boolean active;
    static boolean replayPaused;
    static int[] shadeBuffer;

    static int marqueeX;

    private static void updateReplay() {
        // The toggle runs before the exit test, so the press that ends the replay also flips
        // pause. The exit path then sets pause to true anyway.
        if (isKeyPressed(256)) {
            replayAutoPlay = !replayAutoPlay;
        }
        // The replay ends when key 8192 is pressed, or when key 256 is pressed at the last entry.
        // At any other index, key 256 only toggles pause in the step above.
        if (!isKeyPressed(8192) && (playbackPos != ringEnd || !isKeyPressed(256))) {
            hudSprite.drawFrame(canvasGraphics, 0, 0, 48);
            hudSprite.drawFrameTransformed(canvasGraphics, 80, 280, 41, 4);
            hudSprite.drawFrame(canvasGraphics, 80, 280, 42);
            if (playbackPos == ringEnd) {
                hudSprite.drawFrame(canvasGraphics, 80, 280, 47);
            } else if (!replayAutoPlay) {
                if (menuTicks % 10 < 5) {
                    hudSprite.drawFrame(canvasGraphics, 80, 280, 43);
                }
            } else if (menuTicks % 10 < 5) {
                hudSprite.drawFrame(canvasGraphics, 80, 280, 44);
            }
            if (!isKeyPressed(64) && !isKeyHeld(64)) {
                if (isKeyPressed(4) || isKeyHeld(4)) {
                    replayAutoPlay = false;
                    hudSprite.drawFrame(canvasGraphics, 80, 280, 46);
                }
            } else {
                replayAutoPlay = false;
                hudSprite.drawFrame(canvasGraphics, 80, 280, 45);
            }
            System.out.println(new StringBuffer().append("s_currIndexOfReplay  ").append(playbackPos).toString());
            replayCurAdj = playbackPos;
            // the replay is a ring buffer of 2580 entries; unwrap positions that passed its end
            if (ringEnd < ringStart) {
                replayEndAdj = ringEnd + 2580;
                if (replayCurAdj < ringStart) {
                    replayCurAdj += 2580;
                }
            } else {
                replayEndAdj = ringEnd;
            }
            int span = replayEndAdj - ringStart;
            // Start equal to end gives a zero span, so it is forced to 1 to avoid dividing by
            // zero. The bar then has width 0.
            if (span == 0) {
                span = 1;
            }
            // The bar is 68 pixels at most. For example, with start 2500, end 100 and index 50,
            // the unwrapped end is 2680 and the position is 2630. The span is 180, so the width is
            // 68 * 130 / 180 = 49.
            int barWidth = 68 * (replayCurAdj - ringStart) / span;
            canvasGraphics.setClip(0, 0, 240, 320);
            canvasGraphics.setColor(15954688);
            canvasGraphics.fillRect(92, 284, barWidth, 2);
            canvasGraphics.setColor(15414784);
            canvasGraphics.fillRect(92, 286, barWidth, 2);
            drawWrappedText(canvasGraphics, 81, 5, 301, 0, 25);
            return;
        }
        // The exit path stops playback and raises both finished flags before leaving for state 4.
        replayAutoPlay = false;
        cameraSnap = true;
        GameData.replayFinished = true;
        setGameState(4);
    }

    private static void drawTeamPick() {
        // The static layout is painted once per dirty flag. Only the cursor animation and soft
        // keys are drawn every frame.
        if (redraw) {
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            redraw = false;
            canvasGraphics.setClip(0, 0, 240, 320);
            drawPanel(6436357, 17, 47, 101, 96);
            drawPanel(6436357, 124, 47, 101, 96);
            drawPanel(6436357, 9, 165, 224, 116);
            fillCenteredRect(12433085, 67, 80, 27, 19);
            fillCenteredRect(12433085, 67, 132, 31, 6);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 16);
            if (gameType == 1) {
                menuSprite.drawFrame(canvasGraphics, 120, 160, 17);
                menuSprite.drawFrame(canvasGraphics, 67, 113, teamCursor + 23);
                teamFlagSprite.drawFrame(canvasGraphics, 67, 80, teamCursor);
                drawTeamRadar(teamCursor);
                drawRatingStars(67, 132, teamCursor);
            } else if (pickSlot == 0) {
                canvasGraphics.setClip(0, 0, 240, 320);
                fillCenteredRect(12433085, 173, 80, 27, 19);
                fillCenteredRect(12433085, 173, 132, 31, 6);
                menuSprite.drawFrame(canvasGraphics, 120, 160, 18);
                menuSprite.drawFrame(canvasGraphics, 120, 160, 19);
                menuSprite.drawFrame(canvasGraphics, 67, 113, teamCursor + 23);
                teamFlagSprite.drawFrame(canvasGraphics, 67, 80, teamCursor);
                drawRatingStars(67, 132, teamCursor);
            } else {
                menuSprite.drawFrame(canvasGraphics, 67, 113, selectedIndices[0] + 23);
                teamFlagSprite.drawFrame(canvasGraphics, 67, 80, selectedIndices[0]);
                drawRatingStars(67, 132, selectedIndices[0]);
                canvasGraphics.setClip(0, 0, 240, 320);
                fillCenteredRect(12433085, 173, 80, 27, 19);
                fillCenteredRect(12433085, 173, 132, 31, 6);
                menuSprite.drawFrame(canvasGraphics, 120, 160, 18);
                menuSprite.drawFrame(canvasGraphics, 173, 113, teamCursor + 23);
                teamFlagSprite.drawFrame(canvasGraphics, 173, 80, teamCursor);
                drawRatingStars(173, 132, teamCursor);
            }
            teamFlagSprite.drawFrame(canvasGraphics, 120, 160, 64);
        }
        // Teams sit in columns of four, 27 pixels apart across and 22 pixels apart down. Team 5 is
        // column 1, row 1, so the cursor goes at (39, 215).
        drawSpriteAt(iconSprite, 12 + teamCursor / 4 * 27, 193 + teamCursor % 4 * 22, false);
        drawSoftKeys(0, 1);
    }

    // filled box with a one-pixel border and cut corners
    private static void drawPanel(int borderColor, int x, int y, int width, int height) {
        canvasGraphics.setColor(15656943);
        canvasGraphics.fillRect(x, y, width, height);
        canvasGraphics.setColor(borderColor);
        canvasGraphics.drawRect(x, y, width, height);
        // drawRect covers x..x+width, so these lines sit one pixel outside it. They stop one pixel
        // short of each corner.
        canvasGraphics.drawLine(x + 1, y - 1, x + width - 1, y - 1);
        canvasGraphics.drawLine(x + 1, y + height + 1, x + width - 1, y + height + 1);
        canvasGraphics.drawLine(x - 1, y + 1, x - 1, y + height - 1);
        canvasGraphics.drawLine(x + width + 1, y + 1, x + width + 1, y + height - 1);
    }

    private static void fillCenteredRect(int color, int centerX, int centerY, int halfWidth, int halfHeight) {
        canvasGraphics.setColor(color);
        // The full size is twice each half. Centre 67 with half-width 27 fills x 40..93.
        canvasGraphics.fillRect(centerX - halfWidth, centerY - halfHeight, halfWidth << 1, halfHeight << 1);
    }

    private static void drawRatingStars(int x, int y, int team) {
        // There are 32 counts, so team must be 0..31.
        byte[] starCounts = new byte[]{3, 4, 3, 5, 5, 3, 2, 3, 5, 3, 3, 3, 5, 3, 3, 3, 5, 4, 3, 3, 5, 3, 2, 3, 5,
                2, 2, 4, 5, 4, 2, 3};
        byte count = starCounts[team];
        // stars are placed symmetrically around x
        for (int offset = count % 2 == 0 ? 1 : 0; offset < count; offset += 2) {
            menuSprite.drawFrame(canvasGraphics, x + offset * 6, y, 120);
            menuSprite.drawFrame(canvasGraphics, x - offset * 6, y, 120);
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
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.setColor(color);
        // There are six edges, and edge k joins spoke k to spoke k+1. Edge 5 closes the outline
        // back to spoke 0, so index edge + 1 is never read past 5.
        for (int edge = 0; edge < ratings[0].length; edge++) {
            switch (edge) {
                case 0:
                    // Each edge is drawn twice, one pixel apart, to make a two-pixel line.
                    canvasGraphics.drawLine(174 + points[ratings[team][edge]][0], 92 + points[ratings[team][edge]][1],
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]), 92 + points[ratings[team][edge + 1] + 4][1]);
                    canvasGraphics.drawLine(174 + points[ratings[team][edge]][0], 92 + points[ratings[team][edge]][1] + 1,
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]), 92 + points[ratings[team][edge + 1] + 4][1] + 1);
                    break;
                case 1:
                    // Upper-right spoke to lower-right spoke: x is mirrored, and the second y is
                    // mirrored downward.
                    canvasGraphics.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]), 92 + points[ratings[team][edge] + 4][1],
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]), 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]));
                    canvasGraphics.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]), 92 + points[ratings[team][edge] + 4][1] + 1,
                            174 + Math.abs(points[ratings[team][edge + 1] + 4][0]) - 1, 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]));
                    break;
                case 2:
                    canvasGraphics.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]), 92 + Math.abs(points[ratings[team][edge] + 4][1]),
                            174 + Math.abs(points[ratings[team][edge + 1]][0]), 92 + Math.abs(points[ratings[team][edge + 1]][1]));
                    canvasGraphics.drawLine(174 + Math.abs(points[ratings[team][edge] + 4][0]) - 1, 92 + Math.abs(points[ratings[team][edge] + 4][1]),
                            174 + Math.abs(points[ratings[team][edge + 1]][0]), 92 + Math.abs(points[ratings[team][edge + 1]][1]) - 1);
                    break;
                case 3:
                    // Bottom spoke to lower-left spoke: only y is mirrored, so x stays on the
                    // left.
                    canvasGraphics.drawLine(174 + points[ratings[team][edge]][0], 92 + Math.abs(points[ratings[team][edge]][1]),
                            174 + points[ratings[team][edge + 1] + 4][0], 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]));
                    canvasGraphics.drawLine(174 + points[ratings[team][edge]][0], 92 + Math.abs(points[ratings[team][edge]][1]) - 1,
                            174 + points[ratings[team][edge + 1] + 4][0], 92 + Math.abs(points[ratings[team][edge + 1] + 4][1]) - 1);
                    break;
                case 4:
                    canvasGraphics.drawLine(174 + points[ratings[team][edge] + 4][0], 92 + Math.abs(points[ratings[team][edge] + 4][1]),
                            174 + points[ratings[team][edge + 1] + 4][0], 92 + points[ratings[team][edge + 1] + 4][1]);
                    canvasGraphics.drawLine(174 + points[ratings[team][edge] + 4][0], 92 + Math.abs(points[ratings[team][edge] + 4][1]) - 1,
                            174 + points[ratings[team][edge + 1] + 4][0] - 1, 92 + points[ratings[team][edge + 1] + 4][1]);
                    break;
                case 5:
                    // Upper-left spoke back to the top spoke, which closes the polygon.
                    canvasGraphics.drawLine(174 + points[ratings[team][edge] + 4][0], 92 + points[ratings[team][edge] + 4][1], 174 + points[ratings[team][0]][0],
                            92 + points[ratings[team][0]][1]);
                    canvasGraphics.drawLine(174 + points[ratings[team][edge] + 4][0] - 1, 92 + points[ratings[team][edge] + 4][1], 174 + points[ratings[team][0]][0],
                            92 + points[ratings[team][0]][1] - 1);
                    break;
                default:
                    break;
            }
        }
    }

    private static void drawMatchStats() {
        // The flag is cleared, but the whole screen is still redrawn on every call.
        if (redraw) {
            redraw = false;
        }
        canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
        canvasGraphics.setClip(0, 0, 240, 320);
        drawPanel(6436357, 26, 40, 191, 239);
        fillCenteredRect(12433085, 67, 63, 27, 19);
        fillCenteredRect(12433085, 173, 63, 27, 19);
        menuSprite.drawFrame(canvasGraphics, 120, 160, 59);
        menuSprite.drawFrame(canvasGraphics, 120, 160, 60);
        menuSprite.drawFrame(canvasGraphics, 67, 93, selectedIndices[0] + 23);
        menuSprite.drawFrame(canvasGraphics, 173, 93, selectedIndices[1] + 23);
        teamFlagSprite.drawFrame(canvasGraphics, 67, 63, 0 + selectedIndices[0]);
        teamFlagSprite.drawFrame(canvasGraphics, 173, 63, 0 + selectedIndices[1]);
        menuSprite.drawFrame(canvasGraphics, 120, 63, 77);
        drawNumber(menuSprite, 110, 63, 14, GameData.homeTeam.goals, 78);
        drawNumber(menuSprite, 130, 63, 14, GameData.awayTeam.goals, 78);
        for (int row = 0; row < 8; row++) {
            // for rows 4 and 5 the lower value is the better one
            if (row > 3 && row < 6) {
                // Both sides get frame 98 for the better value and frame 88 otherwise. A tie gives
                // 88 to both.
                drawNumber(menuSprite, 100, 109 + row * 20, 6, matchStats[0][row], matchStats[0][row] < matchStats[1][row] ? 98 : 88);
                drawNumber(menuSprite, 140, 109 + row * 20, 6, matchStats[1][row], matchStats[1][row] < matchStats[0][row] ? 98 : 88);
            } else {
                drawNumber(menuSprite, 100, 109 + row * 20, 6, matchStats[0][row], matchStats[0][row] > matchStats[1][row] ? 98 : 88);
                drawNumber(menuSprite, 140, 109 + row * 20, 6, matchStats[1][row], matchStats[1][row] > matchStats[0][row] ? 98 : 88);
            }
            // Rows 6 and 7 also get a marker: frame 134 for the strictly larger side, 135
            // otherwise.
            if (row > 5 && row < 8) {
                menuSprite.drawFrame(canvasGraphics, 100, 109 + row * 20, matchStats[0][row] > matchStats[1][row] ? 134 : 135);
                menuSprite.drawFrame(canvasGraphics, 140, 109 + row * 20, matchStats[1][row] > matchStats[0][row] ? 134 : 135);
            }
        }
        drawSoftKeys(0, -1);
        processMenuInput();
    }

    private static void drawSaveConfirm() {
        if (redraw) {
            redraw = false;
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            canvasGraphics.setClip(0, 0, 240, 320);
            drawPanel(6436357, 1, 106, 238, 102);
            menuSprite.drawFrame(canvasGraphics, 120, 160, 62);
            if (menuCursor == 0) {
                drawText(canvasGraphics, "\u6ce8\u610f:\u65e7\u5b58\u6863\u5c06\u88ab\u8986\u76d6", 120, 128, 1, 1, 2);
            } else if (gameType == 1 && cupRound != 0) {
                drawText(canvasGraphics, "\u8bfb\u53d6\u5f53\u524d\u5b58\u6863", 120, 128, 1, 1, 2);
            } else {
                drawText(canvasGraphics, "\u6ce8\u610f:\u76ee\u524d\u6ca1\u6709\u5b58\u6863", 120, 128, 1, 1, 2);
            }
            for (int option = 0; option < 2; option++) {
                if (menuCursor == option) {
                    menuSprite.drawFrame(canvasGraphics, 120, 160, 63 + option);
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
        canvasGraphics.setClip(x, y, width, height);
        for (int strip = 0; strip < 10; strip++) {
            canvasGraphics.drawRGB(shadeBuffer, 0, 240, 0, strip * 32, 240, 32, true);
        }
    }

    private static void drawAbout() {
        marqueeX--;
        if (marqueeX < -320) {
            marqueeX = 240;
        }
        if (redraw) {
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            panelSprite.drawFrame(canvasGraphics, 0, 100, 3);
            redraw = false;
        }
        if (!fromMatch) {
            canvasGraphics.setClip(0, 0, 240, 320);
        }
        canvasGraphics.setColor(0);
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
        processMenuInput();
    }

    private static void drawHelp() {
        if (redraw) {
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            panelSprite.drawFrame(canvasGraphics, 0, 100, 5);
            redraw = false;
        }
        if (!fromMatch) {
            canvasGraphics.setClip(0, 0, 240, 320);
        }
        canvasGraphics.setClip(0, 0, 240, 320);
        drawOutlinedText(0, 16777215, " \u6b64\u6e38\u620f\u65e0\u58f0\u97f3   ", 120, 246, 65);
        drawOutlinedText(0, 16777215, " \u5448\u73b0\u903c\u771f\u6bd4\u8d5b\u6c1b\u56f4\uff0c", 120, 106, 65);
        drawOutlinedText(0, 16777215, " \u4f53\u9a8c\u8db3\u7403\u65e0\u9650\u4e50\u8da3\u3002", 120, 126, 65);
        drawOutlinedText(0, 16777215, "\u65b9\u5411\u952e: \u5954\u8dd1", 120, 146, 65);
        drawOutlinedText(0, 16777215, " 5 \u952e: \u4f20\u7403/\u62a2\u65ad", 120, 166, 65);
        drawOutlinedText(0, 16777215, " 0 \u952e: \u5c04\u95e8/\u94f2\u7403", 120, 186, 65);
        drawOutlinedText(0, 16777215, " # \u952e: \u957f\u4f20\u7403/\u94f2\u7403", 120, 206, 65);
        drawOutlinedText(0, 16777215, " \u53f3\u8f6f\u952e: \u542f\u52a8\u65f6\u5149\u6c99\u6f0f", 120, 226, 65);
        drawSoftKeys(-1, 1);
        processMenuInput();
    }

    private static void updateOptionsMenu() {
        // In a match there is one item. In the penalty shootout mode, or once matchPeriod is 99, only
        // the quit item is offered.
        int itemCount = fromMatch ? 1 : 3;
        int quitOnly = 0;
        if (fromMatch && (shootoutMode || matchPeriod == 99)) {
            quitOnly = 1;
            itemCount = 1;
        }
        if (redraw) {
            if (fromMatch) {
                renderTiles(cameraX, cameraY);
                drawWorld();
                canvasGraphics.setClip(0, 0, 100, 320);
                drawScore(canvasGraphics);
            } else {
                canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            }
            drawShade(3, 99, 144, 143);
            panelSprite.drawFrame(canvasGraphics, 0, 100, 2);
            drawMenuHighlight(canvasGraphics, 0, 105, itemCount, menuCursor);
            if (itemCount == 4) {
                panelSprite.drawFrame(canvasGraphics, 0, 100, 6);
            } else if (itemCount == 3) {
                panelSprite.drawFrame(canvasGraphics, 0, 100, 7);
            } else if (itemCount == 2) {
                panelSprite.drawFrame(canvasGraphics, 0, 100, 9);
            } else {
                panelSprite.drawFrame(canvasGraphics, 0, 100, 11);
            }
            // A forced redraw keeps dirty set, so the next frame repaints the backdrop again.
            if (resumed) {
                resumed = false;
            } else {
                redraw = false;
            }
        }
        if (quitOnly != 0) {
            panelSprite.drawFrame(canvasGraphics, 120, 125, hintsOn ? 18 : 19);
        } else if (itemCount == 3) {
            panelSprite.drawFrame(canvasGraphics, 120, 125, hintsOn ? 18 : 19);
        } else {
            panelSprite.drawFrame(canvasGraphics, 120, 125, hintsOn ? 18 : 19);
        }
        if (!fromMatch) {
            if (itemCount == 3) {
                panelSprite.drawFrame(canvasGraphics, 105, 151, 14 + difficulty);
                panelSprite.drawFrame(canvasGraphics, 95, 177, 20 + lengthIndex);
            } else {
                panelSprite.drawFrame(canvasGraphics, 105, 177, 14 + difficulty);
                panelSprite.drawFrame(canvasGraphics, 95, 203, 20 + lengthIndex);
            }
        }
        drawSoftKeys(2, 1);
        processMenuInput();
        navigateMenu(itemCount, 16, 1);
        // Back returns to state 3 during a match and to state 101 from the main menu.
        if (isKeyPressed(4096)) {
            if (fromMatch) {
                setMenuState(3);
            } else {
                setMenuState(101);
            }
        }
        if (menuCursor == 0) {
            // 8448 is 8192 plus 256, the two keys used for confirming elsewhere.
            if (isKeyPressed(8448)) {
                if (quitOnly != 0) {
                    // The first press only arms quitConfirmed. A second press clears it and leaves
                    // the match.
                    quitConfirmed = !quitConfirmed;
                    if (!quitConfirmed) {
                        try {
                            leaveMatch();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } else {
                    hintsOn = !hintsOn;
                }
                redraw = true;
            }
        } else if (menuCursor == 1) {
            if (isKeyPressed(8448)) {
                redraw = true;
                // Each press steps to the next of three settings through wrap. The same applies to
                // the match length below.
                difficulty = wrapIndex(++difficulty, 3);
            }
        } else if (menuCursor == 2 && isKeyPressed(8448)) {
            redraw = true;
            lengthIndex = wrapIndex(++lengthIndex, 3);
        }
        // Outside a match, the title frame and soft keys are drawn again after input handling.
        if (!fromMatch) {
            panelSprite.drawFrame(canvasGraphics, 0, 100, 2);
            drawSoftKeys(-1, 1);
        }
    }

    private static void drawChoiceMenu() {
        if (redraw) {
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            redraw = false;
        }
        if (!fromMatch) {
            drawDefaultBackground();
        }
        drawTable(40, 125, 160, 3, 30, 100, false, true);
        for (int item = 0; item < 3; item++) {
            // Items come from texts 31..33 and are 27 pixels apart, starting at tableTextY. The
            // selected one uses style 2.
            drawText(canvasGraphics, labels[31 + item], 120, tableTextY + item * 27 + 5, 1, 1, item == menuCursor ? 2 : 3);
        }
        processMenuInput();
        navigateMenu(3, 16, 1);
    }

    private static void drawDialog() {
        if (redraw) {
            if (fromMatch) {
                renderTiles(cameraX, cameraY);
                drawWorld();
                canvasGraphics.setClip(0, 0, 100, 320);
                drawScore(canvasGraphics);
            } else {
                canvasGraphics.setClip(0, 0, 240, 320);
                canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            }
            // Dialog type 2 draws only the backdrop, with no shaded box or choices.
            if (dialogKind != 2) {
                drawShade(3, 99, 144, 143);
                panelSprite.drawFrame(canvasGraphics, 0, 100, 4);
                drawMenuHighlight(canvasGraphics, 0, 105, 2, menuCursor);
                panelSprite.drawFrame(canvasGraphics, 0, 100, 12);
            }
            if (resumed) {
                resumed = false;
            } else {
                redraw = false;
            }
        }
        if (!fromMatch && dialogKind != 2) {
            panelSprite.drawFrame(canvasGraphics, 0, 100, 4);
            drawMenuHighlight(canvasGraphics, 0, 105, 2, menuCursor);
            panelSprite.drawFrame(canvasGraphics, 0, 100, 12);
        }
        if (!fromMatch && dialogKind == 1) {
            panelSprite.drawFrame(canvasGraphics, 0, 100, 4);
        }
        drawSoftKeys(0, -1);
        processMenuInput();
    }

    private static void drawLogoScreen() {
        if (redraw) {
            canvasGraphics.drawImage(backgroundImage, 0, 0, 0);
            redraw = false;
            // The logo is prepared only on the redraw that clears dirty, not on every frame.
            resetAnimation();
        }
        drawSpriteAt(markerSprite, 120, 160, false);
        processMenuInput();
    }

    private static void startNextPeriod() {
        // keepClock preserves the remaining clock across the period change. Otherwise it
        // resets from the chosen length. For example, 5 minutes gives 300000 ms.
        if (!keepClock) {
            periodMillis = periodMinutes[lengthIndex] * 60 * 1000;
        }
        matchPeriod++;
        periodElapsed = 0L;
        // Periods 1 and 2 are 45-minute halves, and periods 3 and 4 last 15 minutes. The displayed
        // clock starts at 45 for period 2, at 15 for period 4, and at 0 otherwise.
        clockMinutes = matchPeriod == 2 ? 45 : matchPeriod == 4 ? 15 : 0;
        clockSeconds = 0;
        clockHeld = false;
        periodEndMinute = matchPeriod <= 2 ? 45 : 15;
    }


    // Camera modes
    private static final int CAMERA_FOLLOW = 0;
    private static final int CAMERA_TARGET = 1;
    private static final int CAMERA_PAN = 2;

    /**
     * Atualiza a lógica do cronômetro da partida, controlando minuto e
     * segundo atuais e os eventos ligados ao tempo de jogo.
     */
    private static void updateTimer() {
        if (phase != 1 && GameData.matchPhase == 0) {
            if (gameMode == 2 || gameMode == 6) {
                return;
            }

            if (matchPeriod == 99) {
                return;
            }

            // While clockHeld is set, the clock does not advance and lastTick is not
            // refreshed.
            if (!clockHeld) {
                long now = now();
                periodElapsed += now - lastTick;
                lastTick = now;
                // Scales real time to match time. When periodElapsed reaches periodMillis, clockSeconds
                // reaches 5400, which is then split into clockMinutes = clockSeconds / 60 and a 0..59
                // remainder. Example: periodMillis 180000 and periodElapsed 60000 give 1800, so
                // clockMinutes is 30 and clockSeconds is 0. The long product keeps 5400 * periodElapsed
                // from overflowing int. periodMillis must be nonzero.
                clockSeconds = (int)((5400L * periodElapsed) / periodMillis);
                clockMinutes = clockSeconds / 60;
                clockSeconds %= 60;
            }

            if (clockMinutes >= periodEndMinute) {
                boolean periodOver = false;

                // When time runs out, the period ends at once if the ball's x is within ±67584.
                // Past the right edge it ends only in state 3 when the active team lacks the ball,
                // and past the left edge only in state 3 when it has it. Otherwise clockHeld
                // holds the clock and this check repeats every frame.
                if (Player2.ball.worldX <= 67584 && Player2.ball.worldX >= -67584) {
                    periodOver = true;
                } else if (Player2.ball.worldX > 67584) {
                    if (GameData.matchPhase != 0 && GameData.matchPhase == 3 && !GameData.teams[GameData.activeTeam].hasBall) {
                        periodOver = true;
                    }
                } else if (Player2.ball.worldX < -67584) {
                    if (GameData.matchPhase != 0 && GameData.matchPhase == 3 && GameData.teams[GameData.activeTeam].hasBall) {
                        periodOver = true;
                    }
                }

                if (periodOver) {
                    GameData.queueEvent(9, GameData.sideTurn, Player2.ball.worldX, Player2.ball.worldY);
                    clockHeld = false;
                } else {
                    clockHeld = true;
                }

                // Clamped so the count stops at periodEndMinute, with clockSeconds 0, once the period
                // is over.
                clockMinutes = periodEndMinute;
                clockSeconds = 0;
            }

            // Within this call, the offset is added after the comparison with periodEndMinute.
            if (matchPeriod == 2) {
                clockMinutes += 45;
            } else if (matchPeriod == 4) {
                clockMinutes += 15;
            }

            // shownSeconds only follows clockSeconds on a jump of 15 or more either way, or on 0.
            // From 0, a value of 15 updates it but 14 does not.
            if (clockSeconds > shownSeconds + 14 || clockSeconds == 0 || clockSeconds + 14 < shownSeconds) {
                shownSeconds = clockSeconds;
            }
            return;
        }

        // Outside live play the reference tick is refreshed every frame, so this time is not added
        // to periodElapsed later.
        lastTick = now();
    }

    private static void updateGame() {
        gameTicks++;
        // Ignored in state 9, and in state 1 with subState 0.
        if (isKeyPressed(8192) && GameData.matchPhase != 9 && (GameData.matchPhase != 1 || GameData.phaseStep != 0)) {
            if (gameMode == 6) {
                GameData.paused = false;
                // Mode 6 returns to mode 0 only when firstRound is set, shootoutMode is off and
                // cupRound is 0. Otherwise it reinitialises with menu state 131.
                if (!firstRound || shootoutMode || cupRound != 0) {
                    leaveMatch();
                    nextMenuState = 131;
                    GameData.paused = true;
                } else {
                    gameMode = 0;
                    setGameState(3);
                }
            } else {
                setGameState(2);
                setMenuState(3);
                fromMatch = true;
            }
        } else if (isKeyPressed(4096) && GameData.matchPhase != 9 && 
           (GameData.matchPhase != 1 || GameData.phaseStep != 0) &&
           GameData.matchPhase < 101 && !GameData.paused) {
            frameRate = 7;
            slowMotionTimer = 45;
        }

        // frameRate 7 lasts 45 frames, then becomes 15.
        if (frameRate == 7) {
            slowMotionTimer--;
            if (slowMotionTimer == 0) {
                frameRate = 15;
            }
        }

        if (!GameData.paused && gameMode == 6 && (GameData.matchPhase == 0 || GameData.matchPhase == 2 && GameData.phaseStep == 3 || GameData.matchPhase == 1)) {
            GameData.refreshTeams();
        }

        // Verifica se o jogo está pausado
        if (GameData.paused && gameState != 5) {
            // gameTicks counts updateGame calls, so a pause cannot be dismissed before frame
            // pauseEnd. 5120 combines the 4096 and 1024 key bits.
            if (gameTicks > GameData.pauseEnd) {
                if (isKeyPressed(5120)) {
                    GameData.paused = false;
                }
            }

            renderTiles(cameraX, cameraY); 
            
            drawWorld();
            drawTrainingHint();
        } else {
            // The camera moves before the tiles are drawn, so the frame renders at the new
            // position.
            updateTimer();
            updateObjects();
            updateCamera(false);
            renderTiles(cameraX, cameraY);
            drawSceneryRows();
            if(!GameData.paused && gameMode == 6 && (GameData.matchPhase == 0 || GameData.matchPhase == 2 && GameData.phaseStep == 3 || GameData.matchPhase == 1) && (GameData.lesson == 2 || GameData.lesson == 51) && MatchState.focusActor != null){
                drawIndicator(canvasGraphics, MatchState.focusActor.screenX - cameraX, MatchState.focusActor.screenY - cameraY);
            }

            // animating is set only while the frame is flushed and the scenery and particles
            // are drawn.
            animating = true;
            drawWorld();
            drawScenery();
            drawParticles();

            animating = false;
            renderState();
            drawSlowMotionIcon();

            if(radarShown && matchPeriod != 99 && (GameData.matchPhase == 0 && gameMode != 5 || GameData.matchPhase <= 7 && GameData.matchPhase > 0 && GameData.phaseStep == 4 || GameData.matchPhase == 8 && GameData.phaseStep == 7) && !(gameMode == 2 || gameMode == 6)){
                drawRadar();
            }

            if(GameData.matchPhase == 0 || GameData.matchPhase == 1 || GameData.matchPhase == 2 || GameData.phaseStep > 3 || GameData.clock >= 10010){
                Player2.playerMarker.draw(canvasGraphics, cameraX, cameraY, MatchState.focusActor);
                if(ballMarkerShown && GameData.matchPhase != 8){
                    Player2.ballMarker.draw(canvasGraphics, cameraX, cameraY, GameData.ballMarkerFrame);
                }
            }
            drawShotMeter();
        }
    }

    private static void drawIndicator(Graphics graphics, int x, int y) {
        switch (GameData.lesson) {
          case 2:
            // Each of the eight key bits has its own icon. A pressed bit stays in hitMask and its
            // icon stops being drawn, since nothing here clears hitMask.
            for (int i = 0; i < 8; i++) {
              if (isKeyPressed(1 << i)) {
                hitMask |= (1 << i);
              }
      
              if ((hitMask & (1 << i)) == 0) {
                // iconFrame cycles 0..2, so icon i uses frames 1+3i to 3+3i; icon 7 uses frames
                // 22..24.
                indicatorSprite.drawFrame(graphics, x, y, 1 + i * 3 + iconFrame);
              }
            }
      
            if (++iconFrame >= 3) {
              iconFrame = 0;
            }
            break;
          case 51:
            // iconFrame is not reset in this case, so frame 25 shows for the first 11 calls and
            // frame 26 after that.
            int frame = iconFrame > 10 ? 1 : 0;
            indicatorSprite.drawFrame(graphics, x, y + 15, 25 + frame);
            iconFrame++;
            break;
        }
      }

      private static void drawScenery() {
        drawSpriteIfVisible(2384, 176, scenerySprites[4]);
        drawSpriteIfVisible(2288, 144, scenerySprites[4]);
        drawSpriteIfVisible(2192, 112, scenerySprites[4]);
        drawSpriteIfVisible(2096, 80, scenerySprites[4]);
        drawSpriteIfVisible(2000, 48, scenerySprites[4]);
        drawSpriteIfVisible(1904, 16, scenerySprites[4]);
        drawSpriteIfVisible(400, 192, scenerySprites[5]);
        drawSpriteIfVisible(240, 96, scenerySprites[6]);
        drawSpriteIfVisible(464, 96, scenerySprites[6]);
        drawSpriteIfVisible(512, 96, scenerySprites[6]);
        drawSpriteIfVisible(496, 192, scenerySprites[6]);
        drawSpriteIfVisible(160, 256, scenerySprites[7]);
        drawSpriteIfVisible(64, 208, scenerySprites[7]);
        drawSpriteIfVisible(560, 128, scenerySprites[7]);
        drawSpriteIfVisible(464, 128, scenerySprites[7]);
        drawSpriteIfVisible(368, 48, scenerySprites[7]);
        drawSpriteIfVisible(160, 272, scenerySprites[8]);
        drawSpriteIfVisible(96, 224, scenerySprites[8]);
        drawSpriteIfVisible(240, 128, scenerySprites[8]);
        drawSpriteIfVisible(256, 240, scenerySprites[8]);
        
        drawSpriteIfVisible(288, 352, scenerySprites[9]);
        drawSpriteIfVisible(384, 320, scenerySprites[9]);
        drawSpriteIfVisible(480, 288, scenerySprites[9]);
        drawSpriteIfVisible(576, 256, scenerySprites[9]);
        drawSpriteIfVisible(672, 224, scenerySprites[9]);
        drawSpriteIfVisible(768, 192, scenerySprites[9]);
        drawSpriteIfVisible(864, 160, scenerySprites[9]);
        drawSpriteIfVisible(240, 368, scenerySprites[10]);
        drawSpriteIfVisible(400, 112, scenerySprites[10]);
        drawSpriteIfVisible(336, 336, scenerySprites[10]);
        drawSpriteIfVisible(432, 304, scenerySprites[10]);
        drawSpriteIfVisible(528, 272, scenerySprites[10]);
        drawSpriteIfVisible(624, 240, scenerySprites[10]);
        drawSpriteIfVisible(720, 208, scenerySprites[10]);
        drawSpriteIfVisible(816, 176, scenerySprites[10]);

        drawSpriteIfVisible(2160, 80, scenerySprites[0]);
        drawSpriteIfVisible(2464, 80, scenerySprites[0]);
        drawSpriteIfVisible(2656, 160, scenerySprites[0]);
        drawSpriteIfVisible(2032, 32, scenerySprites[0]);
        drawSpriteIfVisible(2320, 128, scenerySprites[0]);
        drawSpriteIfVisible(2256, 176, scenerySprites[0]);
        drawSpriteIfVisible(2432, 224, scenerySprites[0]);
        drawSpriteIfVisible(2368, 208, scenerySprites[0]);
        drawSpriteIfVisible(2352, 192, scenerySprites[1]);
        drawSpriteIfVisible(2480, 240, scenerySprites[1]);
        drawSpriteIfVisible(2592, 128, scenerySprites[1]);
        drawSpriteIfVisible(1952, 64, scenerySprites[1]);
        drawSpriteIfVisible(2640, 288, scenerySprites[2]);
        drawSpriteIfVisible(2496, 128, scenerySprites[2]);
        drawSpriteIfVisible(2288, 64, scenerySprites[2]);
        drawSpriteIfVisible(2064, 96, scenerySprites[2]);
        drawSpriteIfVisible(2176, 144, scenerySprites[2]);
        drawSpriteIfVisible(2240, 144, scenerySprites[2]);
        drawSpriteIfVisible(2384, 96, scenerySprites[3]);
        drawSpriteIfVisible(2240, 144, scenerySprites[3]);
        drawSpriteIfVisible(2560, 208, scenerySprites[3]);
        drawSpriteIfVisible(2400, 176, scenerySprites[3]);
        drawSpriteIfVisible(288, 288, scenerySprites[0]);
        drawSpriteIfVisible(528, 320, scenerySprites[0]);
        drawSpriteIfVisible(240, 256, scenerySprites[0]);
        drawSpriteIfVisible(384, 144, scenerySprites[0]);
        drawSpriteIfVisible(608, 256, scenerySprites[0]);
        drawSpriteIfVisible(576, 128, scenerySprites[0]);
        drawSpriteIfVisible(816, 176, scenerySprites[0]);
        drawSpriteIfVisible(336, 240, scenerySprites[1]);
        drawSpriteIfVisible(400, 192, scenerySprites[1]);
        drawSpriteIfVisible(304, 128, scenerySprites[1]);
        drawSpriteIfVisible(496, 224, scenerySprites[1]);
        drawSpriteIfVisible(480, 128, scenerySprites[1]);
        drawSpriteIfVisible(608, 192, scenerySprites[1]);
        drawSpriteIfVisible(592, 80, scenerySprites[1]);
        drawSpriteIfVisible(224, 432, scenerySprites[1]);
        drawSpriteIfVisible(784, 224, scenerySprites[1]);
        drawSpriteIfVisible(688, 272, scenerySprites[1]);
        drawSpriteIfVisible(464, 352, scenerySprites[2]);
        drawSpriteIfVisible(256, 208, scenerySprites[2]);
        drawSpriteIfVisible(416, 256, scenerySprites[2]);
        drawSpriteIfVisible(528, 96, scenerySprites[2]);
        drawSpriteIfVisible(416, 128, scenerySprites[2]);
        drawSpriteIfVisible(592, 304, scenerySprites[2]);
        drawSpriteIfVisible(784, 96, scenerySprites[2]);
        drawSpriteIfVisible(688, 160, scenerySprites[2]);
        drawSpriteIfVisible(176, 336, scenerySprites[2]);
        drawSpriteIfVisible(320, 400, scenerySprites[3]);
        drawSpriteIfVisible(368, 320, scenerySprites[3]);
        drawSpriteIfVisible(480, 288, scenerySprites[3]);
        drawSpriteIfVisible(224, 176, scenerySprites[3]);
        drawSpriteIfVisible(704, 224, scenerySprites[3]);
        drawSpriteIfVisible(880, 208, scenerySprites[3]);
        drawSpriteIfVisible(736, 128, scenerySprites[3]);
        drawSpriteIfVisible(256, 368, scenerySprites[3]);
        // Debris appears only in states 101..104, drawn after the scenery so it lies on top.
        if (GameData.matchPhase >= 101 && GameData.matchPhase <= 104) {
            drawDebris();
        }
        
    }

    private static void drawSceneryRows() {
        // Draws diagonal rows stepped 48 pixels in x and 16 in y, holding 3, 5, 5, 5 and 7
        // sprites.
        for(int i = 0; i < 7; i++){
            if(i < 3){
                drawSpriteIfVisible(960 + i * 48, 272 - i * 16, scenerySprites[12]);
            }
            if(i < 5){
                drawSpriteIfVisible(96 + i * 48, 560 - i * 16, scenerySprites[12]);
                drawSpriteIfVisible(1296 + i * 48, 160 - i * 16, scenerySprites[12]);
                drawSpriteIfVisible(1728 + i * 48, 96 + i * 16, scenerySprites[11]);
            }
            drawSpriteIfVisible(2400 + i * 48, 320 + i * 16, scenerySprites[11]);
        }
    }

    private static void drawParticles() {
        // particleX, particleY and particleSpeed are shared with drawDebris and resetParticles.
        if (weather > 1) {
            for (int i = 0; i < particleX.length; i++) {
                // A particle falling below y 320 respawns above the top at a random x. Every
                // respawn sets the shared windX to 2.
                if (particleY[i] > 320) {
                    particleX[i] = randomRange(0, 240);
                    particleSpeed[i] = randomRange(20, 25);
                    particleY[i] = -randomRange(5, 120);

                    windX = 2;
                }

                // i % 4 spreads the particles over frames 54..57.
                scenerySprites[0].drawFrameTransformed(canvasGraphics, particleX[i], particleY[i], 54 + i % 4, 3);

                particleY[i] += particleSpeed[i];
                particleX[i] += windX;
            }
        }
    }

    /**
     * Starts each particle above the view with a slow fall. drawParticles only raises the speed to
     * 20..25 as each particle respawns.
     */
    private static void resetParticles() {
        for (int i = 0; i < particleX.length; i++) {
            particleX[i] = randomRange(0, 240);
            particleSpeed[i] = randomRange(2, 4);
            particleY[i] = -randomRange(5, 120);
        }
    }

    private static void drawDebris() {
        for (int i = 0; i < particleX.length; i++) {
            if (particleY[i] > 320) {
                particleX[i] = randomRange(0, 240);
                particleSpeed[i] = randomRange(2, 4);
                particleY[i] = -randomRange(5, 120);

                // Wind is re-rolled on every respawn and shared by all debris, so it changes for
                // the whole group.
                windX = randomRange(0, 10) > 7 ? 0 : randomRange(1, 2);
            }

            // debrisSprites needs at least 6 entries.
            drawSpriteAt(debrisSprites[i % 6], particleX[i], particleY[i], false);

            particleY[i] += particleSpeed[i];
            particleX[i] += windX;
        }
    }

    private static void drawSpriteIfVisible(int x, int y, Sprite sprite) {
        // The anchor must lie in (cameraX, cameraX+240] and (cameraY, cameraY+320]. It is drawn
        // relative to the camera.
        if (x - cameraX <= 240 && x > cameraX && y > cameraY && y - cameraY <= 320) {
            drawSpriteAt(sprite, x - cameraX, y - cameraY, false);
        }
    }

    private static void resetGame() {
        if (gameMode == 3) {
            GameData.homeTeam.facing = 1;
            GameData.awayTeam.facing = 1;
        } else if (gameMode == 2) {
            GameData.awayTeam.facing = 1;
            GameData.homeTeam.facing = 0;
            GameData.homeTeam.x = homeStartX;
            GameData.homeTeam.y = homeStartY;
        } else {
            GameData.homeTeam.facing = 0;
            GameData.awayTeam.facing = 1;
        }
        GameData.sideTurn = 0;
        GameData.homeTeam.hasBall = true;
        GameData.awayTeam.hasBall = false;
        // Both matchStats rows need at least statCount entries.
        for (int i = 0; i < statCount; i++) {
            matchStats[0][i] = 0;
            matchStats[1][i] = 0;
        }
        // goals of the training before it do not count in the match
        GameData.homeTeam.goals = GameData.homeTeam.score = GameData.homeTeam.eventCount = 0;
        GameData.awayTeam.goals = GameData.awayTeam.score = GameData.awayTeam.eventCount = 0;
        GameData.focusBall = null;
        GameData.focusPlayer = null;
        MatchState.lastTouch = null;
        MatchState.kickers[0] = null;
        MatchState.kickers[1] = null;
        MatchState.kickFlags[0] = false;
        MatchState.kickFlags[1] = false;
        GameData.selectedPlayer = -1;
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 11; j++) {
                GameData.teams[i].players[j].reset();
            }
        }
        for (int i = 0; i < 2; i++) {
            GameData.teams[i].throwIns = 0;
            GameData.teams[i].corners = 0;
        }
        GameData.paused = false;
        GameData.lesson = -1;
        // Mode 4 enters state 0 directly, with no kickoff event.
        if (gameMode == 4) {
            Player2.placeBall(83968, 0);
            updateCamera(true);
            GameData.matchPhase = 0;
        } else {
            if (gameMode == 2 || gameMode == 1 || gameMode == 6) {
                GameData.queueEvent(2, GameData.sideTurn, 0, 3840);
            } else {
                GameData.clearEvents();
                // Modes other than 1, 2, 4 and 6 start in state -1, with all 22 players at fixed
                // coordinates facing 4.
                GameData.matchPhase = -1;
                GameData.nextState = GameData.matchPhase;
                // Without shootoutMode, the camera is locked onto a pan target and event 101 is
                // queued.
                if (!shootoutMode) {
                    panCameraTo(true, 2216, 101, 0, -1);
                    GameData.queueEvent(101, GameData.sideTurn, 0, 0);
                    updateCamera(true);
                    Player2.placeBall(0, 0);
                }
                for (int i = 0; i < 11; i++) {
                    MatchState homePlayer = GameData.homeTeam.players[i];
                    homePlayer.worldX = -256;
                    homePlayer.worldY = -102656;
                    homePlayer.facing = 4;
                    homePlayer.setActive(true);
                    MatchState awayPlayer = GameData.awayTeam.players[i];
                    awayPlayer.worldX = 4096;
                    awayPlayer.worldY = -102656;
                    awayPlayer.facing = 4;
                    awayPlayer.setActive(true);
                }
            }
            // matchPeriod is kept only when keepClock is set and selectedIndices[1] is 7.
            if (!keepClock || selectedIndices[1] != 7) {
                matchPeriod = 0;
            }
            startNextPeriod();
        }
        // This comes after startNextPeriod, so matchPeriod 99 and event 8 are set last.
        if (shootoutMode) {
            matchPeriod = 99;
            GameData.shootoutKicks = 0;
            GameData.sideTurn = 0;
            GameData.homeTeam.hasBall = true;
            GameData.awayTeam.hasBall = false;
            Player2.placeBall(103936, 256);
            updateCamera(true);
            GameData.queueEvent(8, GameData.sideTurn, 101888, 1024);
        }
        ringStart = 0;
        ringEnd = 0;
        ringUsed = false;
    }

    static void leaveMatch() {
        // The result is discarded; the call only advances the generator.
        random.nextInt();
        setGameState(5);
        renderTiles(cameraX, cameraY);
        drawSceneryRows();
        drawWorld();
        clearedScreen = true;
        // unitOrder needs at least 32 entries and cellFlags at least 6. unitOrder becomes 0..31
        // in order, and the first six flags become -1.
        for (int i = 0; i < 32; i++) {
            randomizeUnitFlag(0, i);
            unitOrder[i] = (byte) i;
            if (i < 6) {
                cellFlags[i] = -1;
            }
        }
        rowCount = 3;
        scrollOffset = 3;
    }

    static boolean isMatchOver() {
        boolean matchOver = false;
        // Returns false only for matchPeriod 2 with extraTimeOn set and level scores, or matchPeriod 4
        // with penaltiesOn set and level scores. Mode 99 always returns true, and every other mode
        // returns false.
        if (matchPeriod == 2) {
            matchOver = !extraTimeOn || GameData.homeTeam.goals != GameData.awayTeam.goals;
        } else if (matchPeriod == 4) {
            matchOver = !penaltiesOn || GameData.homeTeam.goals != GameData.awayTeam.goals;
        } else if (matchPeriod == 99) {
            matchOver = true;
        }
        return matchOver;
    }

    static void finishPeriod() {
        if (isMatchOver()) {
            leaveMatch();
            nextMenuState = 106;
            // matchesPlayed saturates at 255.
            if (matchesPlayed < 255) {
                matchesPlayed++;
                return;
            }
        } else {
            // A level score in matchPeriod 4 switches to mode 99 instead of playing another half.
            if (matchPeriod == 4) {
                matchPeriod = 99;
                GameData.shootoutKicks = 0;
                GameData.sideTurn = 0;
                GameData.homeTeam.hasBall = true;
                GameData.awayTeam.hasBall = false;
                GameData.queueEvent(8, GameData.sideTurn, 101888, 1024);
                return;
            }
            // Sides and possession swap before the next half's kickoff event.
            GameData.sideTurn = 1 - GameData.sideTurn;
            GameData.homeTeam.hasBall = !GameData.homeTeam.hasBall;
            GameData.awayTeam.hasBall = !GameData.awayTeam.hasBall;
            GameData.queueEvent(2, GameData.sideTurn, 0, 3840);
            startNextPeriod();
        }
    }

    private static void updateObjects() {
        // Only goals with status 0 step, in reverse index order.
        for (int i = Player2.goalCount - 1; i >= 0; i--) {
            Player2 goal;
            if ((goal = Player2.goals[i]).status == 0) {
                goal.step();
            }
        }
        MatchState.updateAll();
        // While play is stopped, only the ball moves.
        if (GameData.isStopped()) {
            Player2.ball.move();
            return;
        }
        GameData.updateMatch();
        // Modes 1 and 4 skip the home team update, and mode 4 updates only the away keeper.
        if (gameMode != 1 && gameMode != 4) {
            GameData.homeTeam.update();
        }
        GameData.awayTeam.update();
        if (gameMode == 4) {
            GameData.awayTeam.keeper.update();
        } else {
            for (int i = 10; i >= 0; i--) {
                if (gameMode != 6 || GameData.lesson < 50 || GameData.homeTeam.players[i].inPlay) {
                    GameData.homeTeam.players[i].update();
                }
                // In modes 1 and 2, only the away keeper updates. In mode 6 during state 0, only
                // away player 0 updates, plus player 9 when lesson is 50 or more.
                if (gameMode != 2 && gameMode != 1 && (gameMode != 6 || i == 0 || GameData.matchPhase != 0 || GameData.lesson >= 50 && i == 9)) {
                    GameData.awayTeam.players[i].update();
                } else if (i == 0) {
                    GameData.awayTeam.keeper.update();
                }
            }
        }
        // The ball moves after every player has updated.
        Player2.ball.move();
    }

    static void setCameraFollow(boolean lock) {
        cameraMode = CAMERA_FOLLOW;
        cameraSnap = lock;
    }

    static void setCameraTarget(boolean lock, Player2 focus, boolean playerFocus) {
        cameraMode = CAMERA_TARGET;
        cameraSnap = lock;
        focusPlayer = focus;
        focusLocked = playerFocus;
    }

    static void panCameraTo(boolean lock, int tx, int ty, int velocity, int dir) {
        // Directions 0..7 shift the target 40 pixels in x and 20 in y, matching the facing offsets
        // in updateCamera. Any other dir, such as -1, leaves it unchanged.
        switch(dir) {
            case 0:
                tx -= 40;
                ty -= 20;
                break;
            case 1:
                ty -= 20;
                break;
            case 2:
                tx += 40;
                ty -= 20;
                break;
            case 3:
                tx += 40;
                break;
            case 4:
                tx += 40;
                ty += 20;
                break;
            case 5:
                ty += 20;
                break;
            case 6:
                tx -= 40;
                ty += 20;
                break;
            case 7:
                tx -= 40;
                break;
        }

        cameraMode = CAMERA_PAN;
        cameraSnap = lock;

        // 120 and 160 are half the 240x320 view, so the target is centred. The pan only restarts
        // when the target changes, so repeated calls with the same target let it continue.
        if (cameraTargetX != tx - 120 || cameraTargetY != ty - 160) {
            cameraTargetX = tx - 120;
            cameraTargetY = ty - 160;

            cameraTargetX = clampInt(cameraTargetX, 0, cameraMaxX);
            cameraTargetY = clampInt(cameraTargetY, 0, cameraMaxY);

            int absDx = Math.abs(cameraTargetX - cameraX);
            int absDy = Math.abs(cameraTargetY - cameraY);

            // Deltas are 8.8 fixed point per step. The longer axis moves velocity pixels per step,
            // capped at its distance, and the shorter axis is scaled to keep a straight line.
            // Example: absDx 100, absDy 50 and velocity 4 give 1024 and 512, that is 4 and 2
            // pixels per step. A zero axis takes this branch, so neither division below can divide
            // by zero.
            if (absDx == 0 || absDy == 0) {
                cameraStepX = clampInt(velocity, 0, absDx) << 8;
                cameraStepY = clampInt(velocity, 0, absDy) << 8;
            } else if (absDx > absDy) {
                cameraStepX = clampInt(velocity, 0, absDx) << 8;
                cameraStepY = (cameraStepX * absDy) / absDx;
            } else {
                cameraStepY = clampInt(velocity, 0, absDy) << 8;
                cameraStepX = (cameraStepY * absDx) / absDy;
            }

            if (cameraTargetX < cameraX) cameraStepX = -cameraStepX;
            if (cameraTargetY < cameraY) cameraStepY = -cameraStepY;

            // Each position is recomputed from the start point times panStep, so rounding does
            // not accumulate.
            panStep = 1;
            panStartX = cameraX;
            panStartY = cameraY;
        }
    }

    static void updateCamera(boolean instant) {
        // ── Lock / follow mode ──────────────────────────────────
        if (cameraSnap) {
            // A lock forces one instant snap and is then cleared, so it only affects this update.
            instant = true;
            cameraSnap = false;
        }

        if (cameraMode == CAMERA_FOLLOW) {
            // Focus goes to lead once holdTime exceeds 2 or the state is not 0, then to
            // secondPlayer, and otherwise to the ball.
            if ((MatchState.lead != null && (MatchState.holdTime > 2 || GameData.matchPhase != 0)) || MatchState.secondPlayer != null) {
                focusPlayer = (MatchState.lead != null) ? MatchState.lead : MatchState.secondPlayer;
                focusLocked = true;
            } else {
                focusPlayer = Player2.ball;
                focusLocked = false;
            }
        }

        // ── Compute desired focus point ─────────────────────────
        if (cameraMode == CAMERA_FOLLOW || cameraMode == CAMERA_TARGET) {
            projectIso(focusPlayer.worldX, focusPlayer.worldY, 0);

            // In follow and target modes, cameraStepX/Y are reused as the per-frame step limit for
            // the smooth follow below.
            cameraStepX = screenX - focusPlayer.screenX;
            cameraStepY = screenY - focusPlayer.screenY;

            cameraTargetX = screenX - 120;
            cameraTargetY = screenY - 160;

            // Player-relative offset based on facing direction
            if (focusLocked) {
                // When focusLocked is set, focusPlayer must be a MatchState, or this cast
                // throws.
                switch(((MatchState)focusPlayer).facing) {
                    case 0: cameraTargetX -= 40; cameraTargetY -= 20; break;
                    case 1: cameraTargetY -= 20; break;
                    case 2: cameraTargetX += 40; cameraTargetY -= 20; break;
                    case 3: cameraTargetX += 40;               break;
                    case 4: cameraTargetX += 40; cameraTargetY += 20; break;
                    case 5: cameraTargetY += 20;               break;
                    case 6: cameraTargetX -= 40; cameraTargetY += 20; break;
                    case 7: cameraTargetX -= 40;               break;
                }
            }
        }

        if (instant) {
            tilesDirty = true;
            cameraX = cameraTargetX;
            cameraY = cameraTargetY;
            lastStepX = 0;
            lastStepY = 0;
        } else if (cameraMode == CAMERA_PAN) {
            panDone = false;

            int nextX = panStartX + ((cameraStepX * panStep) >> 8);
            int nextY = panStartY + ((cameraStepY * panStep) >> 8);

            // Snaps to the focus once the next step would pass it. panDone is set only on a later
            // frame, when the camera already sits on the focus.
            if (projectsOnSegment(cameraTargetX, cameraTargetY, cameraX, cameraY, nextX, nextY)) {
                cameraX = cameraTargetX;
                cameraY = cameraTargetY;
            } else if (cameraX == cameraTargetX && cameraY == cameraTargetY) {
                panDone = true;
            } else {
                cameraX = nextX;
                cameraY = nextY;
                panStep++;
            }
        } else {
            // Smooth follow with overshoot protection
            int dx = cameraTargetX - cameraX;
            int dy = cameraTargetY - cameraY;

            int stepX = limitStep(dx, cameraStepX);
            int stepY = limitStep(dy, cameraStepY);

            // A step against the previous frame's direction is dropped, so reversing costs one
            // still frame.
            if ((lastStepX > 0 && stepX < 0) || (lastStepX < 0 && stepX > 0)) stepX = 0;
            if ((lastStepY > 0 && stepY < 0) || (lastStepY < 0 && stepY > 0)) stepY = 0;

            cameraX += stepX;
            cameraY += stepY;

            lastStepX = stepX;
            lastStepY = stepY;
        }

        // ── Clamp to map bounds ─────────────────────────────────
        cameraX = clampInt(cameraX, 0, cameraMaxX);
        // cameraMaxX and cameraMaxY bound the camera origin, the same limits panCameraTo applies to
        // its target.
        cameraY = clampInt(cameraY, 0, cameraMaxY);

        if (cameraX < 599) {
            Player2.cameraMarker.screenX = 48; Player2.cameraMarker.screenY = 640;
        } else if (cameraX < 1391) { 
            Player2.cameraMarker.screenX = 1152; Player2.cameraMarker.screenY = 1008;
        } else if (cameraX < 2183) { 
            Player2.cameraMarker.screenX = 1632; Player2.cameraMarker.screenY = 112;
        } else {
            Player2.cameraMarker.screenX = 2736; Player2.cameraMarker.screenY = 479;
        }
    }

    /**
     * Caps a step at |limit| plus 1 when under 16 pixels away, or plus 2 otherwise, keeping the
     * sign of delta. Example: delta 30 with limit 5 gives 7, and delta -10 with limit 3 gives
     * -4. With limit 0 the camera still creeps 1 or 2 pixels a frame.
     */
    private static int limitStep(int delta, int limit) {
        if (Math.abs(delta) > Math.abs(limit)) {
            int sign = (delta < 0) ? -1 : 1;
            int extra = Math.abs(delta) < 16 ? 1 : 2;
            delta = sign * (Math.abs(limit) + extra);
        }
        return delta;
    }

    // Creates the back buffer image and graphics context
    private static void initBackBuffer() {
        // 256x336 is the 240x320 view plus one 16-pixel tile on each axis, so every partly visible
        // tile has room in the ring buffer.
        offscreenImage = Image.createImage(256, 336);
        offscreenGraphics = offscreenImage.getGraphics();
    }

    // Renders multi-tile map view with dirty region management
    private static void renderTiles(int mapX, int mapY) {
        int tx0 = mapX >> 4;
        int ty0 = mapY >> 4;
        // Inclusive last tile indices for a 240x320 viewport
        int tx1 = (mapX + 240) >> 4;
        int ty1 = (mapY + 320) >> 4;

        // A dirty camera, set on instant moves, redraws every visible tile. Otherwise only the
        // tile strips newly exposed since the last frame are marked, because tiles still in view
        // keep their pixels in the ring buffer.
        if (tilesDirty) {
            tilesDirty = false;
            drawLayers(tx0, ty0, tx1, ty1);
            // Also update clip bounds for the next frame
            tileLeft = tx0; tileTop = ty0; tileRight = tx1; tileBottom = ty1;
        } else {
            // X axis
            if (tileLeft != tx0 || tileRight != tx1) {
                int stTile, endTile;
                // Tiles are 16 pixels (>> 4), and tx1/ty1 are inclusive. Example: moving from
                // columns 10..25 to 11..26 marks only column 26.
                if (tileLeft < tx0 || tileRight < tx1) {
                    // moved right
                    stTile = tileRight + 1;
                    endTile = tx1;
                } else {
                    // moved left
                    stTile = tx0;
                    endTile = tileLeft - 1;
                }
                drawLayers(stTile, ty0, endTile, ty1);
                tileLeft = tx0; tileRight = tx1;
            }

            // Y axis
            if (tileTop != ty0 || tileBottom != ty1) {
                int stTile, endTile;
                if (tileTop < ty0 || tileBottom < ty1) {
                    // moved down
                    stTile = tileBottom + 1;
                    endTile = ty1;
                } else {
                    // moved up
                    stTile = ty0;
                    endTile = tileTop - 1;
                }
                drawLayers(tx0, stTile, tx1, endTile);
                tileTop = ty0; tileBottom = ty1;
            }
        }

        // The back buffer wraps around, so the view may need up to four blits
        int x = mapX % 256, y = mapY % 336;
        // The back buffer is a wrapping 256x336 ring, so the 240x320 view may cross its right or
        // bottom edge and need two or four blits. Example: mapX 100 gives x 100 and x2 84. Buffer
        // columns 100..255 go to screen 0..155, and columns 0..83 go to screen 156..239. The
        // camera is clamped to at least 0, so these remainders are never negative.
        int x2 = (mapX + 240) % 256;
        int y2 = (mapY + 320) % 336;

        if (x2 > x) {
            if (y2 > y) {
                drawClipped(x, y, 240, 320, 0, 0);
            } else {
                int h1 = 320 - y2;
                drawClipped(x, y, 240, h1, 0, 0);
                drawClipped(x, 0, 240, y2, 0, h1);
            }
        } else if (y2 > y) {
            int w1 = 240 - x2;
            drawClipped(x, y, w1, 320, 0, 0);
            drawClipped(0, y, x2, 320, w1, 0);
        } else {
            int w1 = 240 - x2;
            int h1 = 320 - y2;
            drawClipped(x, y, w1, h1, 0, 0);
            drawClipped(x, 0, w1, y2, 0, h1);
            drawClipped(0, y, x2, h1, w1, 0);
            drawClipped(0, 0, x2, y2, w1, h1);
        }
        canvasGraphics.setClip(0, 0, 240, 320);
    }












  public static Actor clothAnimA;

  static Actor awayBadge;









  public static int mode;




  static Sprite introAnim;

  static Sprite clothAnimB;




  public static String[] cloudLabels;







  static int ballAnimTick;


  private static byte[] data;






  private static void drawLayers(final int firstColumn, final int firstRow, final int lastColumn,
      final int lastRow) {
    // The row step must be 180 minus the columns drawn per row, or later rows drift sideways.
    // Columns wrap at 256 pixels.
    final int rowSkip = 179 - lastColumn + firstColumn;
    final int firstDestX = (firstColumn << 4) % 256;
    // Layers are drawn in this order, so later ones paint over earlier ones.
    drawTiles(
        grassTiles,
        grassMap,
        grassFlips,
        5,
        firstColumn,
        firstRow,
        lastColumn,
        lastRow,
        0,
        0,
        0,
        0,
        0,
        0,
        (short) 0,
        rowSkip,
        firstDestX);
    drawTiles(
        middleTiles,
        middleMap,
        middleFlips,
        8,
        firstColumn,
        firstRow,
        lastColumn,
        lastRow,
        0,
        0,
        0,
        0,
        0,
        0,
        (short) 0,
        rowSkip,
        firstDestX);
    drawTiles(
        topTiles,
        topMap,
        topFlips,
        8,
        firstColumn,
        firstRow,
        lastColumn,
        lastRow,
        0,
        0,
        0,
        0,
        0,
        0,
        (short) 0,
        rowSkip,
        firstDestX);
  }

  // Draws a block of 16x16 tiles from a 180-column map into the wrapping 256x336 back buffer.
  private static void drawTiles(final Image image, final short[] tileMap, final byte[] flipMap,
      final int gridCols, final int firstColumn, final int firstRow, final int lastColumn, final int lastRow,
      final int skipOffset, final int extraY, final int loopPadding, final int screenWidth,
      final int screenHeight, final int unused1, final short emptyTileIndex, final int rowSkip,
      final int firstDestX) {
    // The map is 180 tiles wide. Tile rows land in the back buffer at y * 16, wrapping at 336.
    int rowIndex = firstRow * 180 + firstColumn;
    int destY = (firstRow << 4) % 336;
    for (int y = firstRow; y <= lastRow; y++) {
      int destX = firstDestX;
      for (int x = firstColumn; x <= lastColumn; x++) {
        final short tileIndex = tileMap[rowIndex];
        // Flags for four tiles share one byte. flipXBits and flipYBits pick this tile's two flip
        // bits.
        final byte packedFlags = flipMap[rowIndex >> 2];
        // Indices of 255 and above are empty cells and are skipped.
        if (tileIndex < 255) {
          final int transform = ImageCache.transformFor(
              (packedFlags & flipXBits[rowIndex % 4]) != 0,
              (packedFlags & flipYBits[rowIndex % 4]) != 0);
          // For example, with gridCols 8, tile 19 comes from source x 48, y 32.
          final int tileX = (tileIndex % gridCols) << 4;
          final int tileY = (tileIndex / gridCols) << 4;
          offscreenGraphics.setClip(destX, destY, 16, 16);
          if (transform == 0) {
            // With no transform, the whole image is drawn offset under a 16x16 clip, so only the
            // tile shows.
            offscreenGraphics.drawImage(image, destX - tileX, destY - tileY, 0);
          } else {
            offscreenGraphics.drawRegion(image, tileX, tileY, 16, 16, transform, destX, destY, 0);
          }
        }
        rowIndex++;
        destX += 16;
        if (destX >= 256) {
          destX -= 256;
        }
      }
      // This skips to the same column of the next map row. drawLayers passes 179 - lastColumn +
      // firstColumn, which is 180 minus the columns just drawn.
      rowIndex += rowSkip;
      destY += 16;
      if (destY >= 336) {
        destY -= 336;
      }
    }
  }

  /**
   * The source area is clipped to the 240x320 screen. Back-buffer point (x, y) lands on screen at
   * (sx, sy).
   */
  private static void drawClipped(final int x, final int y, final int w, final int h, final int sx, final int sy) {
    canvasGraphics.setClip(0, 0, 240, 320);
    canvasGraphics.clipRect(sx, sy, w, h);
    canvasGraphics.drawImage(offscreenImage, sx - x, sy - y, 0);
  }





  private static void initParticles() {
    for (int i = 0; i < 60; i++) {

      // nextInt() % 100 ranges from -99 to 99, so x and y can be negative, size ranges from 1 to
      // 11 and speed from -1 to 7.
      segmentX[i] = (short) ((random.nextInt() % 100 * 240) / 100);
      segmentY[i] = (short) ((random.nextInt() % 100 * 320) / 100);

      segmentKind[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);

      segmentFlags[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);

      segmentLength[i] = randomRange(0, 16777215);
    }
  }



  private static void drawWorld() {

    writeHeader();

    Player2.drawCount = 0;

    int ballX = 0;

    int ballY = 0;

    for (int i = 0; i < Player2.entityCount; i++) {
      final Player2 entity;

      // Entities in state 3 are skipped. State 2 entities are drawn right away, outside the sort,
      // so every sorted entity draws over them.
      if ((entity = Player2.entities[i]).state == 3) {
        continue;
      }
      entity.project(cameraX, cameraY);

      if (!entity.visible && entity.kind != 2) {
        continue;
      }

      if (entity.state == 2) {

        entity.draw(canvasGraphics, cameraX, cameraY);

        continue;
      }

      // The kind 2 entity is listed at the shadow position, and its own projected point is handed
      // to ballSprite below.
      if (entity.kind == 2) {

        ballX = entity.screenX;

        ballY = entity.screenY;

        entity.screenX = Player2.shadowX;

        entity.screenY = Player2.shadowY;

        if (MatchState.shadowRaised) {
          entity.screenY--;
        }
      }

      if (((gameMode == 2) || (gameMode == 1)) &&
          ((entity.kind == 0) && (((MatchState) entity).team.controlType == 1))) {
        if (((MatchState) entity).statusFlag != 0) {

          continue;
        }
      }

      // insert into the draw list, kept sorted by screen y
      int k;

      // Strict < puts the new entry after any equal screenY, so ties keep their entity order.
      for (k = 0; (k < Player2.drawCount) && (Player2.drawList[k].screenY < entity.screenY); k++) {
      }

      for (int j = Player2.drawCount; j > k; j--) {
        Player2.drawList[j] = Player2.drawList[j - 1];
      }
      Player2.drawList[k] = entity;

      Player2.drawCount++;

    }

    Player2.ballSprite.screenX = ballX;

    Player2.ballSprite.screenY = ballY;

    // Beyond the goal lines in world x, ballSprite is moved to just before the kind 3 entry when
    // isBallInFront() is false, and just after it when true.
    if ((Player2.ballSprite.worldX > Player2.GOAL_LINE) || (Player2.ballSprite.worldX < -Player2.GOAL_LINE)) {
      int goalIndex = -1;

      int ballIndex = -1;

      for (int i = 0; i < Player2.drawCount; i++) {
        final Player2 entity;
        if ((entity = Player2.drawList[i]).kind == 3) {

          goalIndex = i;

          continue;
        }
        if (entity.kind == 2) {

          ballIndex = i;
        }
      }

      if ((goalIndex != -1) && (ballIndex != -1)) {
        if (goalIndex < ballIndex) {

          if (!Player2.isBallInFront()) {
            for (int i = ballIndex; i > goalIndex; i--) {
              Player2.drawList[i] = Player2.drawList[i - 1];
            }
            Player2.drawList[goalIndex] = Player2.ballSprite;
          }
        } else if (Player2.isBallInFront()) {
          for (int i = ballIndex; i < goalIndex; i++) {
            Player2.drawList[i] = Player2.drawList[i + 1];
          }
          Player2.drawList[goalIndex] = Player2.ballSprite;
        }
      }
    }
    if (shotMeterShown) {

      int x = GameData.teams[GameData.activeTeam].attacksRight ? Player2.GOAL_LINE : -Player2.GOAL_LINE;

      // Linear interpolation over 67 steps. For example, top 0, bottom 670 and aimPosition - mode
      // of 33 give 330.
      final int y = MatchState.markerTopY + ((MatchState.markerBottomY - MatchState.markerTopY) * (aimPosition - mode)) / 67;
      Player2.aimMarker.setFrame((GameData.teams[GameData.activeTeam].attacksRight ? 23 : 24), true);

      projectIso(x, y, 0);
      // The projected point is read back from screenX and screenY after projectIso.
      Player2.aimMarker.screenX = screenX;
      Player2.aimMarker.screenY = screenY;
      Player2.aimMarker.draw(canvasGraphics, cameraX, cameraY);
    }

    for (int i = 0; i < Player2.drawCount; i++) {
      if (Player2.drawList[i].kind == 2 &&
          ((((Player2.trailEnabled && needsRedraw)) && (MatchState.controlledPlayer.team.trailMode == 0)) ||
              (effectShown))) {
        Player2.drawingTrail = true;
        Player2 entity;
        final int savedX = (entity = Player2.drawList[i]).worldX;
        final int savedY = entity.worldY;
        final int savedZ = entity.worldZ;
        final int savedFrameIndex = entity.frameIndex;
        final int savedFrameTimer = entity.frameTimer;

        // Kick type 7 draws no trail. Positions are stored as x, y, z per trailStride entries.
        for (int j = 0; (j < Player2.trailLength) && (Player2.kickType != 7); j++) {
          if (((Player2.kickType == 9) || (effectShown))) {
            entity.worldX = Player2.trailPositions[j * (Player2.trailStride)];
            entity.worldY = Player2.trailPositions[(j * (Player2.trailStride)) + 1];
            entity.worldZ = Player2.trailPositions[(j * (Player2.trailStride)) + 2];

            // The animation counts down along the trail. With trailLength 4, j = 0..3 uses 8..5
            // here and 4..1 in the other branch.
            entity.setFrame((5 + Player2.trailLength - j) - 1, true);
          } else {
            entity.worldX = Player2.trailPositions[j * (Player2.trailStride)];
            entity.worldY = Player2.trailPositions[(j * (Player2.trailStride)) + 1];
            entity.worldZ = Player2.trailPositions[(j * (Player2.trailStride)) + 2];

            entity.setFrame((1 + Player2.trailLength - j) - 1, true);
          }

          entity.project(cameraX, cameraY);
          entity.draw(canvasGraphics, cameraX, cameraY);
        }

        // The real position and frame state are restored and projected again, so the normal draw
        // below is unaffected.
        entity.worldX = savedX;
        entity.worldY = savedY;
        entity.worldZ = savedZ;
        entity.setFrame(0, true);

        entity.frameIndex = savedFrameIndex;
        entity.frameTimer = savedFrameTimer;
        entity.project(cameraX, cameraY);

        Player2.drawingTrail = false;
      }
      Player2.drawList[i].draw(canvasGraphics, cameraX, cameraY);
    }

    if (effectShown) {
      Player2.effectSprite.draw(canvasGraphics, cameraX, cameraY);
      Player2.effectSprite.animate();
      if (Player2.effectSprite.finished) {
        effectShown = false;
      }
    }

    if (animating) {
      for (int i = 0; i < Player2.entityCount; i++) {
        final Player2 entity;

        if ((entity = Player2.entities[i]).kind == 2) {

          int speed = Math.abs(entity.velocityX) +
              Math.abs(entity.velocityY) + Math.abs(entity.velocityZ);

          if (speed > 1024) {
            speed = 1024;
          }

          // faster movement animates more often
          final int period = 10 - (speed >> 6);
          if ((ballAnimTick++ >= period) && (period < 8)) {

            ballAnimTick = 0;
            entity.animate();
          }
        } else if ((entity.state != 3)) {
          entity.animate();
        }
      }
    }

    pushRecord();
  }

  /**
   * Returns false at end of stream, at the id marker 255 or on an exception. readValue returns 0
   * on error, so damaged counts give empty arrays.
   */
  private static boolean readSpriteData(final DataInputStream stream) {
    try {
      if (stream.available() <= 0) {
        return false;
      }
      final int spriteId;
      if ((spriteId = readValue(stream, 3)) == 255) {
        return false;
      }
      final int rectCount = readValue(stream, 4);
      Sprite.frameRects[spriteId] = readShorts(stream, rectCount << 2);
      final int partCount = readValue(stream, 3);
      Sprite.framePartStarts[spriteId] = new short[partCount + 1];
      int partTotal = 0;
      // Running totals become the start offsets. Part counts 2 and 3 give starts 0, 8 and 20, at
      // four shorts per part.
      for (int i = 1; i <= partCount; i++) {
        partTotal += readValue(stream, 3) * 4;
        Sprite.framePartStarts[spriteId][i] = (short) partTotal;
      }
      Sprite.frameParts[spriteId] = readShorts(stream, partTotal);
      System.gc();
      final int sequenceCount = readValue(stream, 3);
      Sprite.sequenceStarts[spriteId] = new short[sequenceCount + 1];
      int stepTotal = 0;
      for (int i = 1; i <= sequenceCount; i++) {
        stepTotal += readValue(stream, 3);
        Sprite.sequenceStarts[spriteId][i] = (short) stepTotal;
      }
      Sprite.sequenceFrames[spriteId] = readBytes(stream, stepTotal);
      Sprite.sequenceDelays[spriteId] = readBytes(stream, stepTotal);
      // Each sequence step has one frame byte, one delay byte and two offset bytes.
      Sprite.sequenceOffsets[spriteId] = readBytes(stream, stepTotal << 1);
      return true;
    } catch (final Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private static short[] readShorts(final DataInputStream stream, final int count) {
    final short[] values = new short[count];
    try {
      for (int i = 0; i < count; i++) {
        values[i] = stream.readShort();
      }
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return values;
  }

  private static byte[] readBytes(final DataInputStream stream, final int count) {
    final byte[] values = new byte[count];
    try {
      // readFully fills all count bytes, or fails at the end of the stream.
      stream.readFully(values);
    } catch (final Exception e) {
      e.printStackTrace();
    }
    return values;
  }

  // type 0: byte, 1: short, 2: int, 3: unsigned byte, otherwise unsigned short
  private static int readValue(final DataInputStream stream, final int type) {
    try {
      if (type == 0) {
        return stream.readByte();
      }
      if (type == 1) {
        return stream.readShort();
      }
      if (type == 2) {
        return stream.readInt();
      }
      if (type == 3) {
        return stream.readUnsignedByte();
      }
      return stream.readUnsignedShort();
    } catch (final Exception e) {
      e.printStackTrace();
      return 0;
    }
  }

  private static void drawSpriteAt(final Sprite sprite, final int x, final int y, final boolean flip) {
    sprite.setPosition(x, y);
    sprite.update();
    sprite.draw(canvasGraphics, flip);
  }










  private final byte[] rc4State = new byte[256];



  private int digestA;

  private int digestB;

  private int digestC;




  private int bufferLength;

  private byte[] digestBuffer;

  private int[] digestWords;


  /**
   * Returns 0 until incrementSession has raised hideState to at least 1.
   */
  public static long now() {
    return hideState >= 1 ? System.currentTimeMillis() : 0L;
  }


  public static InputStream openResource(final Class anchor, final String path) {
    if (hideState < 1) {
      return null;
    }
    if (anchor != null) {
      return anchor.getResourceAsStream(path);
    }
    final String location;

    // Class.getResourceAsStream resolves names without a leading '/' relative to the class's
    // package, which for String is java.lang, so the path is made absolute.
    if (!(location = path).startsWith("/")) {
      return "".getClass().getResourceAsStream(new StringBuffer().append("/").append(location).toString());
    }
    return "".getClass().getResourceAsStream(path);
  }

  /**
   * Returns null when nothing is shown or while hideState is below 1.
   */
  public static Displayable currentDisplayable() {
    if (Display.getDisplay(midlet).getCurrent() == null) {
      return null;
    }
    if (hideState < 1) {
      return null;
    }
    return Display.getDisplay(midlet).getCurrent();
  }

  /**
   * midlet must be a FOOTBALL2009, or the cast throws.
   */
  public void startGame() throws Exception {
    ((FOOTBALL2009) midlet).prepareStart();
    ((FOOTBALL2009) midlet).finishStart();
  }

  private void idleTick() {
  }

  private void incrementSession() {
    hideState++;
  }

  /**
   * Bytes are hashed from the last to the first, and are sign-extended. An empty string gives 147.
   */
  private static final int hashString(final String data) {
    final byte[] bytes = data.getBytes();
    int hash = 147;
    try {
      int length = bytes.length;
      while (length > 0) {
        length--;
        hash = hash * 147 ^ bytes[length];
      }
      return hash;
    } catch (final Exception e) {
      return hash;
    }
  }

  // RC4 key schedule
  private void initCipher(final byte[] key) {
    for (int i = 0; i < 256; i++) {
      this.rc4State[i] = (byte) i;
    }
    final int i;
    int j;
    j = i = 0;
    for (int k = 0; k < 256; k++) {
      // State entries are signed bytes, but the sum is masked with 255, so j matches the unsigned
      // calculation. key must not be empty, or k % key.length divides by zero.
      j = j + this.rc4State[k] + key[k % key.length] & 255;
      byte tmp = this.rc4State[k];
      this.rc4State[k] = this.rc4State[j];
      this.rc4State[j] = tmp;
    }
    this.textIndex = 0;
    // i is always 0 here, so both keystream indices restart at 0.
    this.textLength = i;
  }

  private void cipherBlock(final byte[] source, final int srcOffset, final byte[] target, final int offset,
      final int length) {
    int i = this.textIndex;
    int j = this.textLength;
    for (int k = 0; k < length; k++) {
      // textIndex and textLength carry i and j between calls, so consecutive calls continue one keystream
      // instead of restarting it.
      j = j + this.rc4State[i = i + 1 & 255] & 255;
      final byte tmp = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = tmp;
      target[offset + k] = (byte) (source[srcOffset + k] ^
          this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
    }
    this.textIndex = i;
    this.textLength = j;
  }

  // SHA-1 initial state
  private final void resetDigest() {
    this.digestA = 1732584193;
    this.digestB = -271733879;
    this.digestC = -1732584194;
    this.textX = 271733878;
    this.textY = 0;
    this.splashStart = 0L;
    this.bufferLength = 0;
    this.textY = -1009589776;
    this.digestBuffer = new byte[64];
    this.digestWords = new int[80];
  }

  private static void writeInt(final byte[] buffer, final int offset, final int value) {
    buffer[offset] = (byte) (value >>> 24);
    buffer[offset + 1] = (byte) (value >>> 16);
    buffer[offset + 2] = (byte) (value >>> 8);
    buffer[offset + 3] = (byte) value;
  }

  // SHA-1 compression of one 64-byte block
  private void processBlock(final byte[] block, int offset) {
    final int[] w = this.digestWords;
    // Words are read big-endian. Only the first byte needs no & 255, because the shift by 24 drops
    // its sign extension.
    for (int t = 0; t < 16; t++) {
      w[t] = (block[offset] << 24) | ((block[offset + 1] & 255) << 16) | ((block[offset + 2] & 255) << 8) |
          (block[offset + 3] & 255);
      offset += 4;
    }
    for (int t = 16; t < 80; t++) {
      final int temp = w[t - 3] ^ w[t - 8] ^ w[t - 14] ^ w[t - 16];
      w[t] = temp << 1 | temp >>> 31;
    }
    int a = this.digestA;
    int b = this.digestB;
    int c = this.digestC;
    int d = this.textX;
    int e = this.textY;
    int t;
    for (t = 0; t < 20; t++) {
      final int temp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + w[t] + 1518500249;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; t < 40; t++) {
      final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] + 1859775393;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; t < 60; t++) {
      final int temp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + w[t] - 1894007588;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    for (; t < 80; t++) {
      final int temp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + w[t] - 899497514;
      e = d;
      d = c;
      c = b << 30 | b >>> 2;
      b = a;
      a = temp;
    }
    this.digestA += a;
    this.digestB += b;
    this.digestC += c;
    this.textX += d;
    this.textY += e;
    this.splashStart += 512L;
  }

  private final void finishDigest(final byte[] digest, final int offset) {
    final byte[] buf;
    if ((buf = this.digestBuffer) != null) {
      final int i;
      // Message length in bits. For example, 7 + 16 bytes gives 184.
      long hiBytesLen = this.splashStart + (((i = this.bufferLength) << 3));
      buf[i] = -128;
      int k = i + 1;
      // The 0x80 byte plus the 8-byte length must fit in 64 bytes. With 55 buffered bytes, k is 56
      // and one block is enough. With 56, k is 57 and an extra zero-filled block is hashed first.
      if (k > 56) {
        while (k < 64) {
          buf[k++] = 0;
        }
        this.processBlock(buf, 0);
        k = 0;
      }
      while (k < 56) {
        buf[k++] = 0;
      }
      writeInt(buf, 56, (int) (hiBytesLen >> 32));
      writeInt(buf, 60, (int) hiBytesLen);
      this.processBlock(buf, 0);
      // Once both arrays are null, a second call only writes the same five words again.
      this.digestBuffer = null;
      this.digestWords = null;
    }
    writeInt(digest, offset, this.digestA);
    writeInt(digest, offset + 4, this.digestB);
    writeInt(digest, offset + 8, this.digestC);
    writeInt(digest, offset + 12, this.textX);
    writeInt(digest, offset + 16, this.textY);
  }

  private final byte[] digestBytes() {
    final byte[] digest = new byte[20];
    this.finishDigest(digest, 0);
    return digest;
  }

  /**
   * digestBuffer must exist, so resetDigest must come after any finishDigest. Partial input waits
   * in the buffer until 64 bytes have gathered.
   */
  private final void updateDigest(final byte[] input, int offset, int count) {
    final int bufLen;
    if ((bufLen = this.bufferLength) > 0) {
      final int bufSpace = 64 - bufLen;
      if (count >= bufSpace) {
        System.arraycopy(input, offset, this.digestBuffer, this.bufferLength, bufSpace);
        this.processBlock(this.digestBuffer, 0);
        this.bufferLength = 0;
        offset += bufSpace;
        count -= bufSpace;
      }
    }
    for (; count >= 64; offset += 64, count -= 64) {
      this.processBlock(input, offset);
    }
    System.arraycopy(input, offset, this.digestBuffer, this.bufferLength, count);
    this.bufferLength += count;
  }

  private static int readBigInt(final byte[] source, final int offset) {
    return (source[offset] & 255) << 24 | (source[offset + 1] & 255) << 16 |
        (source[offset + 2] & 255) << 8 | source[offset + 3] & 255;
  }

  // Decrypts a sealed blob (RC4 keyed by SHA-1 of header and key) and checks its trailing SHA-1.
  private byte[] unseal(final byte[] cipherKey, final byte[] sealed) {
    final int totalLen;
    if ((totalLen = sealed.length) >= 36 && sealed[0] == this.splashStep) {
      this.resetDigest();
      this.updateDigest(sealed, 1, 7);
      this.updateDigest(cipherKey, 0, cipherKey.length);
      this.initCipher(this.digestBytes());
      final int headerLen;
      final byte[] decrypted = new byte[headerLen = totalLen - 8];
      this.cipherBlock(sealed, 8, decrypted, 0, totalLen - 8);
      this.resetDigest();
      this.updateDigest(sealed, 0, 8);
      // The trailer hashes the 8 plain bytes and all decrypted bytes before the trailer, so any
      // change to the header or the body throws.
      this.updateDigest(decrypted, 0, totalLen - 28);
      final byte[] mac = this.digestBytes();
      for (int i2 = 0; i2 < 20; i2++) {
        if (mac[i2] != decrypted[totalLen - 28 + i2]) {
          throw new IllegalArgumentException();
        }
      }
      final int recordLen = readBigInt(decrypted, 0);
      // The second header word must be -1. The first gives the output length, which must be at
      // least totalLen - 36 or the copy throws; any extra length stays zero.
      if (readBigInt(decrypted, 4) == -1) {
        final byte[] out = new byte[recordLen];
        System.arraycopy(decrypted, 8, out, 0, totalLen - 36);
        return out;
      }
      throw new IllegalArgumentException();
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Each decoded string must give exactly 8 bytes, or the copy throws and this returns null.
   */
  private byte[] loadData() {
    try {
      final byte[] cipherKey = new byte[16];
      byte[] xa = decodeString("ca4;h=ce").getBytes();
      System.arraycopy(xa, 0, cipherKey, 0, 8);
      xa = decodeString(":d2f3525").getBytes();
      System.arraycopy(xa, 0, cipherKey, 8, 8);
      return unseal(cipherKey, data);
    } catch (final Exception e) {
    }
    return null;
  }

  /**
   * Any failure, including a null result from loadData, destroys the MIDlet. data is dropped
   * either way so its memory can be reclaimed.
   */
  private void loadSplash() {
    try {
      data = loadData();

      int k = 0;
      // Each entry is the decimal text of one big-endian int taken from the start of the payload.
      // The image starts at byte 80, so at most 20 entries keep clear of it.
      for (int j = 0; j < stringCache.length; j++) {
        stringCache[j] = "" +
            (((data[k++] & 255) << 24) | ((data[k++] & 255) << 16) | ((data[k++] & 255) << 8) |
                (data[k++] & 255));
      }
      this.splashLogo = Image.createImage(data, 80, data.length - 80);
      data = null;
      if (this.splashLogo == null) {
        midlet.notifyDestroyed();
      }
    } catch (final Exception e) {
      data = null;
      midlet.notifyDestroyed();
    }
  }

  /**
   * Draws black copies at the four neighbouring offsets to form an outline, then white on top.
   * Anchor 20 is TOP | LEFT.
   */
  private static final void drawOutlinedWhite(final Graphics g, final String text, final int x, final int y) {
    g.setColor(0);
    g.drawString(text, x, y - 1, 20);
    g.drawString(text, x - 1, y, 20);
    g.drawString(text, x + 1, y, 20);
    g.drawString(text, x, y + 1, 20);
    g.setColor(16777215);
    g.drawString(text, x, y, 20);
  }

  private String decodeString(final String s) {
    final char[] chars = new char[s.length()];
    s.getChars(0, s.length(), chars, 0);
    int idx = 0;
    for (int i = 0; i < chars.length; i++) {
      // This is (c - 1) XOR position. For example, 'b' at position 0 becomes 'a'.
      chars[i] = (char) (chars[i] - 1 ^ idx++);
    }
    return new String(chars);
  }

















  public static int cursorY;

  public static int score;

  public static int homeScore;

  public static int awayScore;

  public static int colorOffset;

  public static int paletteOffset;



  static Random noise;


  static boolean effectShown;

  public GameCanvas(MIDlet midlet) {
    stateStartMillis = 0L;
    GameCanvas.midlet = midlet;
    this.loadSplash();
    this.setFullScreenMode(true);
    Display.getDisplay(GameCanvas.midlet).setCurrent(this);
  }

  public void start() {
    new Thread(this).start();
  }

  /**
   * The verify methods return true when the hash does NOT match. stateStartMillis is set to 0 in the
   * constructor, so the subtraction does not change the value.
   */
  public static boolean verifySlot6() {
    return (unusedInt6 != hashString(stringCache[6]) - stateStartMillis);
  }

  public static boolean verifySlot0() {
    return (unusedInt0 != hashString(stringCache[0]) - stateStartMillis);
  }

  public static boolean verifySlot4() {
    return (unusedInt4 != hashString(stringCache[4]) - stateStartMillis);
  }

}
