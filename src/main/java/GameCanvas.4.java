import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 游戏画布类，游戏的主线程
public final class GameCanvas extends Canvas implements Runnable, GameHost {
    static int frameCount;

    static final byte[] timeLimitBytes;

    static int loadStep;

    static boolean paused;

    static boolean canRestart;

    static Image backBuffer;

    static Graphics backBuffer2;

    static Image cursorImage;

    static Image frameImage2;

    static Image logoImage;

    static Sprite animPlayer;

    static Actor hudPanel;

    public static int keyState;

    public static boolean needsRedraw;

    public static int sceneIndex;

    static short[] levelShorts;

    static boolean gameOver;

    static short[] menuShorts;

    static int levelIndex;

    static boolean isRunning;

    static boolean inputLocked;

    static int loadCounter;

    static boolean cutsceneEnded;

    static int gameMode;

    static int fadeColor;

    static int fadeLevel;

    static boolean blinkPhase;

    static int bonusTimer;

    static byte[] mapBytes;

    static int awaySlot;

    static int playerOne;

    static int playerTwo;

    static byte[] dataBuffer;

    private static boolean isNewGame;

    static boolean dirty;

    static byte[][] animTable;

    static byte[] colorIndex;

    static int hintLevel;

    static int humanTeamId;

    static byte[] bankBytes;

    static int pendingGoals;

    static boolean drawPaused;

    static int lastScreen;

    private static boolean gameRunning;

    // 帧计数
    public static long frameTicks;

    /**
     * Target frames per second for the main loop; run() divides 1000 by it, so it must not be 0.
     */
    static int shakeState;

    // 游戏状态
    public static int gameState;

    // 每进入新的游戏状态，阶段计数置为0
    public static int phase;

    public static boolean clearedScreen;

    // 图形对象
    private static Graphics canvasGraphics;

    // 绘图标志(防止重复调用paint)
    static boolean drawing;

    private static long stateStartMillis;

    public static Actor openingSprite;

    public static Actor mainMenuSprite;

    public static Actor flagSprite;

    public static Actor ingameSprite;

    public static Actor boxSprite;

    public static Sprite introSprite;

    public static Sprite bigDigits;

    public static Sprite flagButton;

    public static Sprite buttonPanel;

    public static Sprite bannerSprite;

    public static Image background;

    static String loadTrace;

    static Actor loadingSprite;

    static Sprite loadingAnim;

    static Actor menuBgSprite;

    static Sprite menuBgAnim;

    static Actor hudSprite;

    static Sprite hudAnim;

    static Actor backgroundLayer;

    static Sprite goalAnim;

    static Actor scoreSprite;

    static Sprite[] scoreAnims;

    static Sprite[] debrisSprites;

    static Sprite menuAnimA;

    static Sprite dialogSprite;

    static Actor clothSpriteA;

    static Actor awayKitLoader;

    static Sprite clothAnimA;

    static Sprite awayBadge;

    static Sprite cursorSprite;

    static Actor zoomSprite;

    static Sprite indicatorSprite;

    static Image bufferImage;

    static Graphics bufferGraphics;

    static int[] pixelBuffer;

    static int[][] palette;

    private static short[] paletteRed;

    private static short[] paletteGreen;

    private static short[] paletteBlue;

    static int lineupHome;

    static int levelIndex2;

    public static int lastKey;

    public static int nextMenuState;

    static Image fieldImage;

    static Image cachedImage;

    private static Image dukeImage;

    static Graphics cachedGraphics;

    private static int menuSelection;

    private static boolean fromMenu;

    private static boolean needsReload;

    private static int[] selectedKeys;

    public static short[][] animShorts;

    private static boolean autoBattle;

    public static boolean cutsceneActive;

    public static int savedTeamA;

    public static int savedTeamB;

    private static boolean canvasShown;

    // 文本行
    private static String[] textLines;

    private int textIndex = 0;

    // 每帧毫秒数
    private int frameDelay;

    private long endMillis;

    private static long startMillis;

    // 闪屏图片
    private Image splashLogo;

    private byte fontSize = 2;

    private int tickA;

    private int tickB;

    private int cachedWidth;

    private int cachedHeight;

    private long lastStamp;

    // 小于1时运行闪屏循环
    private static int hideState;

    /**
     * On return to the canvas, the menu cursor is set from the last key before the pause check
     * below.
     */
    protected final void showNotify() {
        drawPaused = false;
        canvasShown = true;
        if (gameState == 2) {
            if (lastKey == 124) {
                if (menuSelection == 0) {
                    menuSelection = 1;
                }
            } else if (lastKey == 3) {
                menuSelection = 0;
            }
        } else if (gameState == 9) {
            menuSelection = 0;
        }
        // && binds tighter than ||, so this is state 2 with lastKey other than 3 and 0, or state
        // 8; either goes to the pause screen, state 17.
        if (gameState == 2 && (lastKey != 3 && lastKey != 0)
                || gameState == 8) {
            setGameState(17);
        }
        cutsceneEnded = true;
    }

    public final void run() {
        if (hideState < 1) {
            // startMillis moves by a fixed frameDelay per drawn frame, not by wall time, so the
            // splash lasts (endMillis - startMillis) / frameDelay frames. While the canvas is not
            // shown nothing advances and the loop keeps spinning.
            while (startMillis < endMillis) {
                if (this.isShown()) {
                    long currentTimeMillis = System.currentTimeMillis();
                    tickFrame();
                    repaint();
                    serviceRepaints();
                    int n2;
                    // n2 is how long the frame took; only the rest of frameDelay is slept, so a
                    // slow frame runs on without a pause.
                    if ((n2 = (int) (System.currentTimeMillis() - currentTimeMillis)) < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - n2);
                        } catch (Exception ex) {
                        }
                        startMillis += frameDelay;
                    } else {
                        startMillis += frameDelay;
                    }
                }
            }
            finishRun();
            try {
                shutdownCanvas();
            } catch (Exception ex2) {
            }
        } else {
            // Ends only when stopGame clears gameRunning; the MIDlet is then destroyed from this
            // thread.
            while (gameRunning) {
                // showNotify clears drawPaused; while it is set no repaint is requested and
                // frameTicks does not count.
                if (drawPaused) {
                    Thread.yield();
                } else {
                    long currentTimeMillis2 = System.currentTimeMillis();
                    repaint();
                    ++frameTicks;
                    // 等待到本帧时长结束，让线程达到预期帧率
                    while (System.currentTimeMillis() - currentTimeMillis2 < 1000 / shakeState) {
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
    public static void setGameState(int n) {
        gameState = n;
        System.out.println("s_gameState" + gameState);
        phase = 0;
        if (n == 6) {
            // 随机选出3个互不相同且不为13的值
            int count = 0;
            // Values equal to 13 or already chosen are drawn again. selectedKeys needs room for 3
            // entries, and randomRange(0, 17) must be able to yield three values other than 13, or
            // this never ends.
            while (count < 3) {
                while (true) {
                    int key;
                    if ((key = randomRange(0, 17)) == 13) {
                        continue;
                    }
                    int index;
                    for (index = 0; index < count && selectedKeys[index] != key; index++) {
                    }
                    if (index == count) {
                        selectedKeys[count] = key;
                        count++;
                        break;
                    }
                }
            }
        }
    }

    // 用指定颜色填充整个屏幕
    private static final void fillScreen(int endIndex) {
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.setColor(endIndex);
        canvasGraphics.fillRect(0, 0, 240, 320);
    }

    protected final void paint(final Graphics graphics) {
        if (hideState < 1) {
            // One text line is transformed per splash paint, 20 in all, so textLines needs at
            // least 20 entries.
            if (textIndex < 20) {
                textLines[textIndex] = transformLine(textLines[textIndex]);
                ++textIndex;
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
        packState();
        switch (gameState) {
            case 1 -> {
                graphics.setClip(0, 0, 240, 320);
                fillScreen(0);
                // At phase 0 only progress is saved; break leaves the switch, but phase still
                // rises below.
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
                    final long now = now();
                    // 延时1000毫秒
                    while (now() - now < 1000L) {
                        Thread.yield();
                    }
                }
                // loadGameData works on odd phases 1 to 13 and only collects garbage on the
                // others; phase 13 hands over to state 5.
                drawRateBarAlt(phase, 27);
                loadGameData();
            }
            case 2 -> updateState();
            case 3 -> {
                resetGame();
                setGameState(4);
                cachedImage = null;
            }
            case 4 -> updateGame();
            case 5 -> {
                loadMenuResources();
                paintProgressBar();
            }
            case 6 -> {
                loadLevelResources();
                paintProgressAltBar();
            }
            case 8 -> {
                final long now2 = now();
                // 延时1000毫秒
                if (now2 - stateStartMillis < 1000L) {
                    break;
                }
                if (background != null) {
                    graphics.drawImage(background, 0, 0, 0);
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
                    if (null != openingSprite) {
                        openingSprite.release();
                        openingSprite = null;
                    }
                    // 进入菜单
                    setGameState(2);
                    setMenuState(nextMenuState);
                    fieldImage = null;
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
                // follow menuSelection.
                drawText(graphics, "<        >", 120, 106 + ((menuSelection == 0) ? 20 : 38), 1, 1, 0);
                drawText(graphics, "选择", 5, 295, 1, 0, 0);
                if (isKeyPressed(17)) {
                    // menuSelection only ever flips between 0 and 1.
                    menuSelection = 1 - menuSelection;
                }
                if (isKeyPressed(8448)) {
                    // Selection 0 is the "是" row.
                    isNewGame = (menuSelection == 0);
                    setGameState(13);
                    clearedScreen = false;
                    needsReload = true;
                }
            }
            case 11 -> drawPhotoPicker(graphics);
            case 12 -> restartGame();
            case 13 -> {
                graphics.setColor(0);
                graphics.setClip(0, 0, 240, 320);
                graphics.fillRect(0, 0, 240, 320);
                drawSprite(introSprite, 120, 160, false);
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
                    final long now3 = now();
                    stateStartMillis = now3;
                    try {
                        background = Image.createImage("/sp");
                    } catch (Exception ex3) {
                        ex3.printStackTrace();
                    }
                    introSprite = null;
                    openingSprite = null;
                    final long now4 = now();
                    stateStartMillis = now4;
                }
            }
            case 15 -> {
                fillScreen(16777215);
                drawSprite(animPlayer, 120, 160, false);
                // Leaves the logo only after its animation finishes; hudPanel and animPlayer are
                // dropped before the loading in state 1 starts.
                if (animPlayer.finished) {
                    hudPanel.release();
                    hudPanel = null;
                    animPlayer = null;
                    setGameState(1);
                }
            }
            // 加载动画数据和进度条资源
            case 16 -> {
                fillScreen(16777215);
                try {
                    final DataInputStream dataInputStream = new DataInputStream(
                            openResource("".getClass(), "/anim.bin"));
                    // Each table gets 13 slots; loadEntries is called until it returns false.
                    Sprite.frames = new short[13][];
                    Sprite.animShortsA = new short[13][];
                    Sprite.animShortsB = new short[13][];
                    Sprite.animShortsC = new short[13][];
                    Sprite.animBytesA = new byte[13][];
                    Sprite.animBytesB = new byte[13][];
                    Sprite.animBytesC = new byte[13][];
                    while (true) {
                        if (!loadEntries(dataInputStream)) {
                            break;
                        }
                    }
                    dataInputStream.close();
                } catch (IOException ex4) {
                    ex4.printStackTrace();
                }
                hudPanel = new Actor();
                hudPanel.load("/LG");
                hudPanel.setOffset(0, 0);
                animPlayer = new Sprite(-1, 5, 0, hudPanel, true);
                loadingSprite = new Actor();
                loadingSprite.load("/LOAD");
                loadingSprite.setOffset(0, 0);
                loadingAnim = new Sprite(-1, 11, 0, loadingSprite, true);
                setGameState(15);
                // index is a byte, so colorIndex must have no more than 127 entries; each entry is
                // set to its own index.
                for (byte index = 0; index < colorIndex.length; ++index) {
                    colorIndex[index] = index;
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
        if (cutsceneActive) {
            int n = 0;
            // While a cutscene is active, the first 11 actors of both teams tick once per frame,
            // so each actors array needs at least 11 entries.
            while (n < 11) {
                // 队伍一所有角色的帧计数
                GameData.playerOne.actors[n].frameTicks += 1L;
                // 队伍二所有角色的帧计数
                GameData.playerTwo.actors[n].frameTicks += 1L;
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
                    for (int n7 = 0; n7 < count - frames; ++n7) {
                        drawFillBuffer(x, y, w, h);
                    }
                }
            } else if (frames > count) {
                for (int n6 = 0; n6 < frames - count; ++n6) {
                    drawFillBuffer(x, y, w, h);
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
            if ((phase & 0x1) != 0x0) {
                new StringBuffer().append(phase).append(" begin: ").toString();
            }
            switch (phase) {
                case 1 -> {
                    loadTable();
                }
                case 3 -> loadStage();
                case 5 -> {
                    final byte[] array = new byte[1113];
                    readResource("/ray", array);
                    // Only table 3 of "/ray" is parsed here; the menu loader parses tables 0, 1, 2
                    // and 4.
                    parseHeaderTables(array, 3);
                }
                case 7 -> loadPlayers();
                case 9, 11 -> {
                }
                case 13 -> {
                    pauseAndCollect();
                    setGameState(5);
                }
                default -> System.gc();
            }
            if ((phase & 0x1) != 0x0) {
                new StringBuffer().append(phase).append(" end: ").toString();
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
                releaseMenuImages();
                // Music keeps playing only when fromMenu is set.
                if (!fromMenu) {
                    try {
                        stopMusic();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            case 4 -> {
                // 加载主菜单资源
                mainMenuSprite = new Actor();
                mainMenuSprite.load("/MMU");
                if (mainMenuSprite == null) {
                    loadTrace += 'A';
                }
                mainMenuSprite.setOffset(0, 16);
                bigDigits = new Sprite(-1, -1, 0, -1, mainMenuSprite, false);
                menuAnimA = new Sprite(-1, -1, 0, 1, mainMenuSprite, true);
                dialogSprite = new Sprite(-1, -1, 0, 0, mainMenuSprite, true);
                cursorSprite = new Sprite(-1, -1, 0, 2, mainMenuSprite, true);
                try {
                    if (fromMenu) {
                        background = Image.createImage("/sp");
                    } else {
                        background = Image.createImage("/mainmenu_bg.png");
                    }
                } catch (IOException ex2) {
                    ex2.printStackTrace();
                }
                // 加载主菜单背景Actor资源
                menuBgSprite = new Actor();
                menuBgSprite.load("/MMB");
                menuBgSprite.setOffset(0, 0);
                // 加载主菜单背景动画精灵
                menuBgAnim = new Sprite(-1, -1, 10, -1, menuBgSprite, false);
            }
            case 5 -> {
                // 加载国旗资源
                if (flagSprite == null) {
                    flagSprite = new Actor();
                    flagSprite.load("/FLAG");
                    flagSprite.setOffset(0, 20);
                    flagButton = new Sprite(-1, -1, 1, -1, flagSprite, false);
                }
                loadTrace += '9';
                if (boxSprite == null) {
                    boxSprite = new Actor();
                    boxSprite.load("/BX");
                    boxSprite.setOffset(0, 6);
                    bannerSprite = new Sprite(-1, -1, 3, -1, boxSprite, false);
                }
                // palette exists from this phase until phase 25, where it is dropped together with
                // pixelBuffer.
                palette = new int[4][256];
            }
            case 6 -> {
            }
            case 7 -> {
                loadDatabase();
            }
            case 8 -> {
                hudSprite = new Actor();
                hudSprite.load("/HT1");
                hudSprite.setOffset(0, 5);
                hudAnim = new Sprite(-1, -1, 6, -1, hudSprite, false);
                clothSpriteA = new Actor();
                clothSpriteA.load("/CLTH");
                clothSpriteA.setOffset(0, 4);
                awayKitLoader = new Actor();
                awayKitLoader.load("/CLTH");
                awayKitLoader.setOffset(0, 4);
                clothAnimA = new Sprite(-1, -1, 9, -1, clothSpriteA, false);
                awayBadge = new Sprite(-1, -1, 9, -1, awayKitLoader, false);
            }
            case 10 -> {
                buildFillBuffer(0, 4);
            }
            case 11 -> {
                if (fromMenu) {
                    // 加载opening资源
                    openingSprite = new Actor();
                    openingSprite.load("/OP");
                    openingSprite.setOffset(0, 0);
                    introSprite = new Sprite(-1, -1, 4, 0, openingSprite, true);
                }
            }
            case 15 -> {
                // pixelBuffer must exist before loadPaletteImage reads "/duh"; it is dropped again
                // at phase 25.
                pixelBuffer = new int[12582];
                try {
                    dukeImage = loadPaletteImage("/duh", 0);
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }
            }
            case 25 -> {
                palette = (int[][]) null;
                pixelBuffer = null;
            }
            case 27 -> {
                final byte[] array2 = new byte[1113];
                // 读取ray文件中的1113个字节
                readResource("/ray", array2);
                // Table 3 is skipped because loadGameData parses it.
                for (int index = 0; index < 5; ++index) {
                    if (index != 3) {
                        parseHeaderTables(array2, index);
                    }
                }
            }
            case 29 -> {
                gameMode = 0;
                if (!dirty) {
                    dirty = true;
                }
            }
            case 31 -> {
                cutsceneActive = false;
                // With fromMenu set this goes back to the press-key screen, state 8, with the
                // cursor on the second row and fromMenu cleared; otherwise straight to the menu
                // with nextMenuState.
                if (fromMenu) {
                    setGameState(8);
                    final long now = now();
                    stateStartMillis = now;
                    if (background == null) {
                        try {
                            background = Image.createImage("/sp");
                        } catch (Exception ex35) {
                            ex35.printStackTrace();
                        }
                    }
                    menuSelection = 1;
                    fromMenu = false;
                    cachedImage = null;
                    System.gc();
                } else {
                    cachedImage = null;
                    // 进入菜单
                    setGameState(2);
                    setMenuState(nextMenuState);
                }
            }
            default -> System.gc();
        }

        if ((phase & 0x1) != 0x0) {
            new StringBuffer().append(phase).append(" end: ").toString();
        }
    }

    // 释放菜单图片资源
    private static void releaseMenuImages() {
        // Clears references so the System.gc call at the end can reclaim them; sprites are
        // released before that call.
        if (ImageCache.images[1] != null) {
            ImageCache.images[1] = null;
        }
        if (fieldImage != null) {
            fieldImage = null;
        }
        if (animShorts != null) {
            animShorts = (short[][]) null;
        }
        if (dukeImage != null) {
            dukeImage = null;
        }
        if (cachedGraphics != null) {
            cachedGraphics = null;
        }
        if (pixelBuffer != null) {
            pixelBuffer = null;
        }
        if (backBuffer != null) {
            backBuffer = null;
        }
        if (backBuffer2 != null) {
            backBuffer2 = null;
        }
        if (frameImage2 != null) {
            frameImage2 = null;
        }
        if (cursorImage != null) {
            cursorImage = null;
        }
        if (paletteRed != null) {
            paletteRed = null;
        }
        if (paletteGreen != null) {
            paletteGreen = null;
        }
        if (paletteBlue != null) {
            paletteBlue = null;
        }
        if (bufferImage != null) {
            bufferImage = null;
        }
        if (bufferGraphics != null) {
            bufferGraphics = null;
        }
        if (dataBuffer != null) {
            dataBuffer = null;
        }
        if (levelShorts != null) {
            levelShorts = null;
        }
        releaseMenuSprites();
        releaseIngameSprites();
        System.gc();
    }

    // 释放菜单精灵资源 辅助函数
    private static void releaseMenuSprites() {
        // 释放主菜单背景Actor资源
        if (null != menuBgSprite) {
            menuBgSprite.release();
            menuBgSprite = null;
        }
        // 释放主菜单背景动画精灵
        if (null != menuBgAnim) {
            Sprite.releaseAll();
            menuBgAnim = null;
        }
        if (null != bigDigits) {
            Sprite.releaseAll();
            bigDigits = null;
        }
        // 释放主菜单资源
        if (null != mainMenuSprite) {
            mainMenuSprite.release();
            mainMenuSprite = null;
        }
        if (null != menuAnimA) {
            Sprite.releaseAll();
            menuAnimA = null;
        }
        if (null != dialogSprite) {
            Sprite.releaseAll();
            dialogSprite = null;
        }
        if (null != cursorSprite) {
            Sprite.releaseAll();
            cursorSprite = null;
        }
        // 释放国旗资源
        if (null != flagSprite) {
            flagSprite.release();
            flagSprite = null;
        }
        if (null != flagButton) {
            Sprite.releaseAll();
            flagButton = null;
        }
        if (null != clothSpriteA) {
            clothSpriteA.release();
            clothSpriteA = null;
        }
        if (null != clothAnimA) {
            Sprite.releaseAll();
            clothAnimA = null;
        }
        if (null != awayKitLoader) {
            awayKitLoader.release();
            awayKitLoader = null;
        }
        if (null != awayBadge) {
            Sprite.releaseAll();
            awayBadge = null;
        }
        background = null;
    }

    // 加载游戏内菜单精灵资源
    private static void loadIngameMenu() {
        ingameSprite = new Actor();
        ingameSprite.load("/INGM");
        ingameSprite.setOffset(0, 20);
        buttonPanel = new Sprite(-1, -1, 2, -1, ingameSprite, false);
    }

    // 释放游戏内菜单精灵资源
    private static void releaseIngameSprites() {
        if (null != buttonPanel) {
            Sprite.releaseAll();
            buttonPanel = null;
        }
        if (null != ingameSprite) {
            ingameSprite.release();
            ingameSprite = null;
        }
        if (null != goalAnim) {
            Sprite.releaseAll();
            goalAnim = null;
        }
        if (null != backgroundLayer) {
            backgroundLayer.release();
            backgroundLayer = null;
        }
        if (null != scoreAnims) {
            scoreAnims = null;
        }
        if (null != scoreSprite) {
            scoreSprite.release();
            scoreSprite = null;
        }
    }

    // 加载场景资源
    private static void loadLevelResources() {
        // Does one step per odd phase up to 43; even phases and empty steps only collect garbage.
        // An exception draws "异常" at the top left, and loading goes on with the next phase.
        try {
            if ((phase & 0x1) != 0x0) {
                new StringBuffer().append(phase).append(" begin: ").toString();
            }
            switch (phase) {
                case 1 -> { // 释放菜单图片资源
                    // Also clears flagSprite, so phase 11 loads it again with its in-game offset.
                    releaseMenuImages();
                    dirty = false;
                }
                case 3 -> {
                    loadDataBlockSection();
                }
                case 5 -> {
                    frameImage2 = Image.createImage("/f1");
                }
                case 7 -> {
                    loadSubDataBlock();
                    ImageCache.images[1] = Image.createImage("/cg.png");
                }
                case 9 -> {
                    backgroundLayer = new Actor();
                    backgroundLayer.load("/GT");
                    backgroundLayer.setOffset(0, 8);
                    goalAnim = new Sprite(-1, -1, 7, -1, backgroundLayer, false);
                    resetParticles();
                    scoreSprite = new Actor();
                    scoreSprite.load("/SCF");
                    scoreSprite.setOffset(0, 40);
                    scoreAnims = new Sprite[13];
                    debrisSprites = new Sprite[6];
                    // The 13 score animations use frames 0 to 12; the first 6 indices also get
                    // debris animations at frames 13 to 18.
                    for (int index = 0; index < scoreAnims.length; index++) {
                        scoreAnims[index] = new Sprite(-1, -1, 8, index,
                                scoreSprite, true);
                        if (index < debrisSprites.length) {
                            debrisSprites[index] = new Sprite(-1, -1, 8,
                                    13 + index, scoreSprite, true);
                        }
                    }
                }
                case 11 -> {
                    int n = 0;
                    // The grass image number is 1 + lineupHome, plus 2 when levelIndex2 > 0; for
                    // example, lineupHome 1 and levelIndex2 1 load "/grass4".
                    final int n2 = 1 + lineupHome;
                    if (levelIndex2 > 0) {
                        n = 2;
                    }
                    logoImage = Image.createImage(new StringBuffer()
                            .append("/grass").append(n2 + n).toString());
                    if (flagSprite == null) {
                        flagSprite = new Actor();
                        flagSprite.load("/FLAG");
                        flagSprite.setOffset(0, 2);
                        flagButton = new Sprite(-1, -1, 1, -1, flagSprite, false);
                    }
                }
                case 13 -> {
                    cursorImage = Image.createImage("/f1.bin");
                }
                case 15 -> { // 加载游戏菜单
                    loadIngameMenu();
                }
                case 17 -> {
                    levelShorts = new short[2580];
                }
                case 19 -> {
                    // Allocated before loadPaletteImage needs it and released at phase 25.
                    pixelBuffer = new int[4293];
                    dukeImage = loadPaletteImage("/duh", 0);
                }
                case 21 -> {
                    zoomSprite = new Actor();
                    zoomSprite.load("/ZD");
                    zoomSprite.setOffset(0, 20);
                    indicatorSprite = new Sprite(-1, -1, 12, -1, zoomSprite, false);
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
                    savedTeamA = GameData.playerOne.teamId;
                    savedTeamB = GameData.playerTwo.teamId;
                    GameData.playerOne.setTeam(savedTeamA);
                    GameData.playerTwo.setTeam(savedTeamB);
                    canRestart = (hintLevel == 0);
                    // gameMode 6 and the pending goal count carry over only when no goals are
                    // pending, hintLevel is 0 and autoBattle is off.
                    if (pendingGoals <= 0 && canRestart && !autoBattle) {
                        gameMode = 6;
                        GameData.pendingGoals = pendingGoals;
                    }
                    // State 3 resets the game once and then moves to state 4.
                    setGameState(3);
                }
                default -> System.gc();
            }

            if ((phase & 0x1) != 0x0) {
                new StringBuffer().append(phase).append(" end: ").toString();
            }
        } catch (Exception ex) {
            // canvasGraphics is the Graphics of the paint in progress.
            canvasGraphics.drawString("异常", 0, 0, 0);
            ex.printStackTrace();
        }
    }

}
