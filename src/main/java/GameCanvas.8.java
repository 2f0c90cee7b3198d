import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gere o loop de jogo, desenha a UI e processa o estado global do jogo.
 */
public final class GameCanvas extends Canvas implements Runnable, GameHost {
    /**
     * updateCamera reads targetX and frameCount as the focus point right after panCameraTo_bounds.
     */
    static int targetX;
    static int frameCount;
    static int loadStep;
    static boolean paused;
    static boolean finalRound;
    static boolean canRestart;
    static Image backBuffer;
    static Graphics backBuffer2;
    static Image logoImage;
    static Sprite animPlayer;
    static Actor hudPanel;
    public static boolean gameOver2;
    private static boolean isHome;
    static int currentRound;
    static int elapsedFrames;
    static boolean gameOver;
    static int gameMode;
    static int levelSize;
    static int listY;
    static int animY;
    static int awaySlot;
    /**
     * Two rows, [0] and [1], cleared over levelSize entries by resetGame.
     */
    static short[][] fixtureScores;
    static boolean canUseSound;
    static byte[] extraData;
    static int photoIndex;
    static byte[][] animTable;
    static byte[] moveOrder;
    static final byte[] mapBytes2;
    static final short[] counts;
    static byte[] colorIndex;
    static int hintLevel;
    static int humanTeamId;
    static int candidateTeam;
    static byte[] bankBytes;
    static byte lastResult;
    static int pendingLevel;
    static int pendingGoals;
    /**
     * Incremented once per updateGame call and compared with GameData.pauseEnd.
     */
    public static long elapsedTime;
    static int shakeState;
    static int shakeTimer;
    public static int gameState;
    public static int phase;
    public static boolean clearedScreen;
    private static Graphics canvasGraphics;
    public static boolean drawingSprites;
    static Actor backgroundLayer;
    static Sprite goalAnim;
    static Sprite[] scoreAnims;
    static Sprite[] debrisSprites;
    static Sprite indicatorSprite;
    static int[][] palette;
    static final String[] labelTable;
    static int levelIndex2;
    public static int nextMenuState;
    private static int[] selectedIndices;
    public static byte[] cellValues;
    public static byte[] cellFlags;
    public static int rowCount;
    public static int scrollOffset;
    private static boolean autoBattle;
    public static boolean cutsceneActive;
    static Random random;
    static int homeKitIndex;
    static int battleMode;
    static long elapsedMs;
    static long lastTicks;
    static int halfTimeSet;
    static int eventTimer;
    static int lastSeconds;
    static int periodLength;
    static boolean kickoffPending;
    static int hitMask;
    static int animFrame;
    /**
     * Parallel arrays of one length, shared by the particles and the debris.
     */
    static int[] posX;
    static int[] posY;
    static int[] velY;
    static int windX;
    static int startX;
    static int startY;
    static int mapWidth;
    static int mapHeight;
    protected static int cameraX;
    protected static int cameraY;
    static int camVelX;
    static int camVelY;
    static int cameraMode;
    static boolean cameraLocked;
    static Player2 cameraFocus;
    static boolean focusIsPlayer;
    static int focusX;
    static int focusY;
    static int panDeltaX;
    static int panDeltaY;
    static int panSteps;
    static int panStartX;
    static int panStartY;
    static boolean panDone;
    static boolean cameraDirty;
    static int clipX0;
    static int clipY0;
    static int clipX1;
    static int clipY1;
    private int cachedHeight;

    // Camera modes
    private static final int CAMERA_FOLLOW = 0;
    private static final int CAMERA_TARGET = 1;
    private static final int CAMERA_PAN = 2;

    /**
     * Atualiza a lógica do cronômetro da partida, controlando minuto e
     * segundo atuais e os eventos ligados ao tempo de jogo.
     */
    private static void updateTimer() {
        if (phase != 1 && GameData.state == 0) {
            if (gameMode == 2 || gameMode == 6) {
                return;
            }

            if (battleMode == 99) {
                return;
            }

            // While kickoffPending is set, the clock does not advance and lastTicks is not
            // refreshed.
            if (!kickoffPending) {
                long ticks_ms = now();
                elapsedMs += ticks_ms - lastTicks;
                lastTicks = ticks_ms;
                // Scales real time to match time. When elapsedMs reaches loadStep, eventTimer
                // reaches 5400, which is then split into halfTimeSet = eventTimer / 60 and a 0..59
                // remainder. Example: loadStep 180000 and elapsedMs 60000 give 1800, so
                // halfTimeSet is 30 and eventTimer is 0. The long product keeps 5400 * elapsedMs
                // from overflowing int. loadStep must be nonzero.
                eventTimer = (int)((5400L * elapsedMs) / loadStep);
                halfTimeSet = eventTimer / 60;
                eventTimer %= 60;
            }

            if (halfTimeSet >= periodLength) {
                boolean sideCheck = false;

                // When time runs out, the period ends at once if the ball's x is within ±67584.
                // Past the right edge it ends only in state 3 when the active team lacks the ball,
                // and past the left edge only in state 3 when it has it. Otherwise kickoffPending
                // holds the clock and this check repeats every frame.
                if (Player2.ball.worldX <= 67584 && Player2.ball.worldX >= -67584) {
                    sideCheck = true;
                } else if (Player2.ball.worldX > 67584) {
                    if (GameData.state != 0 && GameData.state == 3 && !GameData.teams[GameData.activeTeam].hasBall) {
                        sideCheck = true;
                    }
                } else if (Player2.ball.worldX < -67584) {
                    if (GameData.state != 0 && GameData.state == 3 && GameData.teams[GameData.activeTeam].hasBall) {
                        sideCheck = true;
                    }
                }

                if (sideCheck) {
                    GameData.queueEvent(9, GameData.sideTurn, Player2.ball.worldX, Player2.ball.worldY);
                    kickoffPending = false;
                } else {
                    kickoffPending = true;
                }

                // Clamped so the count stops at periodLength, with eventTimer 0, once the period
                // is over.
                halfTimeSet = periodLength;
                eventTimer = 0;
            }

            // Within this call, the offset is added after the comparison with periodLength.
            if (battleMode == 2) {
                halfTimeSet += 45;
            } else if (battleMode == 4) {
                halfTimeSet += 15;
            }

            // lastSeconds only follows eventTimer on a jump of 15 or more either way, or on 0.
            // From 0, a value of 15 updates it but 14 does not.
            if (eventTimer > lastSeconds + 14 || eventTimer == 0 || eventTimer + 14 < lastSeconds) {
                lastSeconds = eventTimer;
            }
            return;
        }

        // Outside live play the reference tick is refreshed every frame, so this time is not added
        // to elapsedMs later.
        lastTicks = now();
    }

    private static void updateGame() {
        elapsedTime++;
        // Ignored in state 9, and in state 1 with subState 0.
        if (isKeyPressed(8192) && GameData.state != 9 && (GameData.state != 1 || GameData.subState != 0)) {
            if (gameMode == 6) {
                GameData.paused = false;
                // Mode 6 returns to mode 0 only when canRestart is set, autoBattle is off and
                // hintLevel is 0. Otherwise it reinitialises with menu state 131.
                if (!canRestart || autoBattle || hintLevel != 0) {
                    initGame();
                    nextMenuState = 131;
                    GameData.paused = true;
                } else {
                    gameMode = 0;
                    setGameState(3);
                }
            } else {
                setGameState(2);
                setMenuState(3);
                cutsceneActive = true;
            }
        } else if (isKeyPressed(4096) && GameData.state != 9 && 
           (GameData.state != 1 || GameData.subState != 0) &&
           GameData.state < 101 && !GameData.paused) {
            shakeState = 7;
            shakeTimer = 45;
        }

        // shakeState 7 lasts 45 frames, then becomes 15.
        if (shakeState == 7) {
            shakeTimer--;
            if (shakeTimer == 0) {
                shakeState = 15;
            }
        }

        if (!GameData.paused && gameMode == 6 && (GameData.state == 0 || GameData.state == 2 && GameData.subState == 3 || GameData.state == 1)) {
            GameData.refreshTeams();
        }

        // Verifica se o jogo está pausado
        if (GameData.paused && gameState != 5) {
            // elapsedTime counts updateGame calls, so a pause cannot be dismissed before frame
            // pauseEnd. 5120 combines the 4096 and 1024 key bits.
            if (elapsedTime > GameData.pauseEnd) {
                if (isKeyPressed(5120)) {
                    GameData.paused = false;
                }
            }

            renderTiles(cameraX, cameraY); 
            
            flushFrame();
            drawPauseOverlay();
        } else {
            // The camera moves before the tiles are drawn, so the frame renders at the new
            // position.
            updateTimer();
            updateObjects();
            updateCamera(false);
            renderTiles(cameraX, cameraY);
            drawBackground();
            if(!GameData.paused && gameMode == 6 && (GameData.state == 0 || GameData.state == 2 && GameData.subState == 3 || GameData.state == 1) && (GameData.setPieceType == 2 || GameData.setPieceType == 51) && MatchState.focusActor != null){
                drawIndicator(canvasGraphics, MatchState.focusActor.screenX - cameraX, MatchState.focusActor.screenY - cameraY);
            }

            // drawingSprites is set only while the frame is flushed and the scenery and particles
            // are drawn.
            drawingSprites = true;
            flushFrame();
            drawScenery();
            drawParticles();

            drawingSprites = false;
            renderState();
            drawKickIndicators();

            if(isHome && battleMode != 99 && (GameData.state == 0 && gameMode != 5 || GameData.state <= 7 && GameData.state > 0 && GameData.subState == 4 || GameData.state == 8 && GameData.subState == 7) && !(gameMode == 2 || gameMode == 6)){
                drawRadar();
            }

            if(GameData.state == 0 || GameData.state == 1 || GameData.state == 2 || GameData.subState > 3 || GameData.clock >= 10010){
                Player2.homeBanner.draw(canvasGraphics, cameraX, cameraY, MatchState.focusActor);
                if(gameOver2 && GameData.state != 8){
                    Player2.awayBanner.draw(canvasGraphics, cameraX, cameraY, GameData.ballIndex);
                }
            }
            drawHealthBar();
        }
    }

    private static void drawIndicator(Graphics graphics, int x, int y) {
        switch (GameData.setPieceType) {
          case 2:
            // Each of the eight key bits has its own icon. A pressed bit stays in hitMask and its
            // icon stops being drawn, since nothing here clears hitMask.
            for (int i = 0; i < 8; i++) {
              if (isKeyPressed(1 << i)) {
                hitMask |= (1 << i);
              }
      
              if ((hitMask & (1 << i)) == 0) {
                // animFrame cycles 0..2, so icon i uses frames 1+3i to 3+3i; icon 7 uses frames
                // 22..24.
                indicatorSprite.drawFrame(graphics, x, y, 1 + i * 3 + animFrame);
              }
            }
      
            if (++animFrame >= 3) {
              animFrame = 0;
            }
            break;
          case 51:
            // animFrame is not reset in this case, so frame 25 shows for the first 11 calls and
            // frame 26 after that.
            int frame = animFrame > 10 ? 1 : 0;
            indicatorSprite.drawFrame(graphics, x, y + 15, 25 + frame);
            animFrame++;
            break;
        }
      }

      private static void drawScenery() {
        drawSpriteIfVisible(2384, 176, scoreAnims[4]);
        drawSpriteIfVisible(2288, 144, scoreAnims[4]);
        drawSpriteIfVisible(2192, 112, scoreAnims[4]);
        drawSpriteIfVisible(2096, 80, scoreAnims[4]);
        drawSpriteIfVisible(2000, 48, scoreAnims[4]);
        drawSpriteIfVisible(1904, 16, scoreAnims[4]);
        drawSpriteIfVisible(400, 192, scoreAnims[5]);
        drawSpriteIfVisible(240, 96, scoreAnims[6]);
        drawSpriteIfVisible(464, 96, scoreAnims[6]);
        drawSpriteIfVisible(512, 96, scoreAnims[6]);
        drawSpriteIfVisible(496, 192, scoreAnims[6]);
        drawSpriteIfVisible(160, 256, scoreAnims[7]);
        drawSpriteIfVisible(64, 208, scoreAnims[7]);
        drawSpriteIfVisible(560, 128, scoreAnims[7]);
        drawSpriteIfVisible(464, 128, scoreAnims[7]);
        drawSpriteIfVisible(368, 48, scoreAnims[7]);
        drawSpriteIfVisible(160, 272, scoreAnims[8]);
        drawSpriteIfVisible(96, 224, scoreAnims[8]);
        drawSpriteIfVisible(240, 128, scoreAnims[8]);
        drawSpriteIfVisible(256, 240, scoreAnims[8]);
        
        drawSpriteIfVisible(288, 352, scoreAnims[9]);
        drawSpriteIfVisible(384, 320, scoreAnims[9]);
        drawSpriteIfVisible(480, 288, scoreAnims[9]);
        drawSpriteIfVisible(576, 256, scoreAnims[9]);
        drawSpriteIfVisible(672, 224, scoreAnims[9]);
        drawSpriteIfVisible(768, 192, scoreAnims[9]);
        drawSpriteIfVisible(864, 160, scoreAnims[9]);
        drawSpriteIfVisible(240, 368, scoreAnims[10]);
        drawSpriteIfVisible(400, 112, scoreAnims[10]);
        drawSpriteIfVisible(336, 336, scoreAnims[10]);
        drawSpriteIfVisible(432, 304, scoreAnims[10]);
        drawSpriteIfVisible(528, 272, scoreAnims[10]);
        drawSpriteIfVisible(624, 240, scoreAnims[10]);
        drawSpriteIfVisible(720, 208, scoreAnims[10]);
        drawSpriteIfVisible(816, 176, scoreAnims[10]);

        drawSpriteIfVisible(2160, 80, scoreAnims[0]);
        drawSpriteIfVisible(2464, 80, scoreAnims[0]);
        drawSpriteIfVisible(2656, 160, scoreAnims[0]);
        drawSpriteIfVisible(2032, 32, scoreAnims[0]);
        drawSpriteIfVisible(2320, 128, scoreAnims[0]);
        drawSpriteIfVisible(2256, 176, scoreAnims[0]);
        drawSpriteIfVisible(2432, 224, scoreAnims[0]);
        drawSpriteIfVisible(2368, 208, scoreAnims[0]);
        drawSpriteIfVisible(2352, 192, scoreAnims[1]);
        drawSpriteIfVisible(2480, 240, scoreAnims[1]);
        drawSpriteIfVisible(2592, 128, scoreAnims[1]);
        drawSpriteIfVisible(1952, 64, scoreAnims[1]);
        drawSpriteIfVisible(2640, 288, scoreAnims[2]);
        drawSpriteIfVisible(2496, 128, scoreAnims[2]);
        drawSpriteIfVisible(2288, 64, scoreAnims[2]);
        drawSpriteIfVisible(2064, 96, scoreAnims[2]);
        drawSpriteIfVisible(2176, 144, scoreAnims[2]);
        drawSpriteIfVisible(2240, 144, scoreAnims[2]);
        drawSpriteIfVisible(2384, 96, scoreAnims[3]);
        drawSpriteIfVisible(2240, 144, scoreAnims[3]);
        drawSpriteIfVisible(2560, 208, scoreAnims[3]);
        drawSpriteIfVisible(2400, 176, scoreAnims[3]);
        drawSpriteIfVisible(288, 288, scoreAnims[0]);
        drawSpriteIfVisible(528, 320, scoreAnims[0]);
        drawSpriteIfVisible(240, 256, scoreAnims[0]);
        drawSpriteIfVisible(384, 144, scoreAnims[0]);
        drawSpriteIfVisible(608, 256, scoreAnims[0]);
        drawSpriteIfVisible(576, 128, scoreAnims[0]);
        drawSpriteIfVisible(816, 176, scoreAnims[0]);
        drawSpriteIfVisible(336, 240, scoreAnims[1]);
        drawSpriteIfVisible(400, 192, scoreAnims[1]);
        drawSpriteIfVisible(304, 128, scoreAnims[1]);
        drawSpriteIfVisible(496, 224, scoreAnims[1]);
        drawSpriteIfVisible(480, 128, scoreAnims[1]);
        drawSpriteIfVisible(608, 192, scoreAnims[1]);
        drawSpriteIfVisible(592, 80, scoreAnims[1]);
        drawSpriteIfVisible(224, 432, scoreAnims[1]);
        drawSpriteIfVisible(784, 224, scoreAnims[1]);
        drawSpriteIfVisible(688, 272, scoreAnims[1]);
        drawSpriteIfVisible(464, 352, scoreAnims[2]);
        drawSpriteIfVisible(256, 208, scoreAnims[2]);
        drawSpriteIfVisible(416, 256, scoreAnims[2]);
        drawSpriteIfVisible(528, 96, scoreAnims[2]);
        drawSpriteIfVisible(416, 128, scoreAnims[2]);
        drawSpriteIfVisible(592, 304, scoreAnims[2]);
        drawSpriteIfVisible(784, 96, scoreAnims[2]);
        drawSpriteIfVisible(688, 160, scoreAnims[2]);
        drawSpriteIfVisible(176, 336, scoreAnims[2]);
        drawSpriteIfVisible(320, 400, scoreAnims[3]);
        drawSpriteIfVisible(368, 320, scoreAnims[3]);
        drawSpriteIfVisible(480, 288, scoreAnims[3]);
        drawSpriteIfVisible(224, 176, scoreAnims[3]);
        drawSpriteIfVisible(704, 224, scoreAnims[3]);
        drawSpriteIfVisible(880, 208, scoreAnims[3]);
        drawSpriteIfVisible(736, 128, scoreAnims[3]);
        drawSpriteIfVisible(256, 368, scoreAnims[3]);
        // Debris appears only in states 101..104, drawn after the scenery so it lies on top.
        if (GameData.state >= 101 && GameData.state <= 104) {
            drawDebris();
        }
        
    }

    private static void drawBackground() {
        // Draws diagonal rows stepped 48 pixels in x and 16 in y, holding 3, 5, 5, 5 and 7
        // sprites.
        for(int i = 0; i < 7; i++){
            if(i < 3){
                drawSpriteIfVisible(960 + i * 48, 272 - i * 16, scoreAnims[12]);
            }
            if(i < 5){
                drawSpriteIfVisible(96 + i * 48, 560 - i * 16, scoreAnims[12]);
                drawSpriteIfVisible(1296 + i * 48, 160 - i * 16, scoreAnims[12]);
                drawSpriteIfVisible(1728 + i * 48, 96 + i * 16, scoreAnims[11]);
            }
            drawSpriteIfVisible(2400 + i * 48, 320 + i * 16, scoreAnims[11]);
        }
    }

    private static void drawParticles() {
        // posX, posY and velY are shared with drawDebris and resetParticles.
        if (levelIndex2 > 1) {
            for (int i = 0; i < posX.length; i++) {
                // A particle falling below y 320 respawns above the top at a random x. Every
                // respawn sets the shared windX to 2.
                if (posY[i] > 320) {
                    posX[i] = randomRange(0, 240);
                    velY[i] = randomRange(20, 25);
                    posY[i] = -randomRange(5, 120);

                    windX = 2;
                }

                // i % 4 spreads the particles over frames 54..57.
                scoreAnims[0].drawFrame(canvasGraphics, posX[i], posY[i], 54 + i % 4, 3);

                posY[i] += velY[i];
                posX[i] += windX;
            }
        }
    }

    /**
     * Starts each particle above the view with a slow fall. drawParticles only raises the speed to
     * 20..25 as each particle respawns.
     */
    private static void resetParticles() {
        for (int i = 0; i < posX.length; i++) {
            posX[i] = randomRange(0, 240);
            velY[i] = randomRange(2, 4);
            posY[i] = -randomRange(5, 120);
        }
    }

    private static void drawDebris() {
        for (int i = 0; i < posX.length; i++) {
            if (posY[i] > 320) {
                posX[i] = randomRange(0, 240);
                velY[i] = randomRange(2, 4);
                posY[i] = -randomRange(5, 120);

                // Wind is re-rolled on every respawn and shared by all debris, so it changes for
                // the whole group.
                windX = randomRange(0, 10) > 7 ? 0 : randomRange(1, 2);
            }

            // debrisSprites needs at least 6 entries.
            drawSprite(debrisSprites[i % 6], posX[i], posY[i], false);

            posY[i] += velY[i];
            posX[i] += windX;
        }
    }

    private static void drawSpriteIfVisible(int x, int y, Sprite sprite) {
        // The anchor must lie in (cameraX, cameraX+240] and (cameraY, cameraY+320]. It is drawn
        // relative to the camera.
        if (x - cameraX <= 240 && x > cameraX && y > cameraY && y - cameraY <= 320) {
            drawSprite(sprite, x - cameraX, y - cameraY, false);
        }
    }

    private static void resetGame() {
        if (gameMode == 3) {
            GameData.homeTeam.facing = 1;
            GameData.awayTeam.facing = 1;
        } else if (gameMode == 2) {
            GameData.awayTeam.facing = 1;
            GameData.homeTeam.facing = 0;
            GameData.homeTeam.x = startX;
            GameData.homeTeam.y = startY;
        } else {
            GameData.homeTeam.facing = 0;
            GameData.awayTeam.facing = 1;
        }
        GameData.sideTurn = 0;
        GameData.homeTeam.hasBall = true;
        GameData.awayTeam.hasBall = false;
        // Both fixtureScores rows need at least levelSize entries.
        for (int i = 0; i < levelSize; i++) {
            fixtureScores[0][i] = 0;
            fixtureScores[1][i] = 0;
        }
        GameData.homeTeam.goals = 0;
        GameData.awayTeam.goals = 0;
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
        GameData.setPieceType = -1;
        // Mode 4 enters state 0 directly, with no kickoff event.
        if (gameMode == 4) {
            Player2.setBounds(83968, 0);
            updateCamera(true);
            GameData.state = 0;
        } else {
            if (gameMode == 2 || gameMode == 1 || gameMode == 6) {
                GameData.queueEvent(2, GameData.sideTurn, 0, 3840);
            } else {
                GameData.clearEvents();
                // Modes other than 1, 2, 4 and 6 start in state -1, with all 22 players at fixed
                // coordinates facing 4.
                GameData.state = -1;
                GameData.nextState = GameData.state;
                // Without autoBattle, the camera is locked onto a pan target and event 101 is
                // queued.
                if (!autoBattle) {
                    panCameraTo(true, 2216, 101, 0, -1);
                    GameData.queueEvent(101, GameData.sideTurn, 0, 0);
                    updateCamera(true);
                    Player2.setBounds(0, 0);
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
            // battleMode is kept only when canUseSound is set and selectedIndices[1] is 7.
            if (!canUseSound || selectedIndices[1] != 7) {
                battleMode = 0;
            }
            startNextHalf();
        }
        // This comes after startNextHalf, so battleMode 99 and event 8 are set last.
        if (autoBattle) {
            battleMode = 99;
            GameData.menuIndex = 0;
            GameData.sideTurn = 0;
            GameData.homeTeam.hasBall = true;
            GameData.awayTeam.hasBall = false;
            Player2.setBounds(103936, 256);
            updateCamera(true);
            GameData.queueEvent(8, GameData.sideTurn, 101888, 1024);
        }
        currentRound = 0;
        elapsedFrames = 0;
        gameOver = false;
    }

    static void initGame() {
        // The result is discarded; the call only advances the generator.
        random.nextInt();
        setGameState(5);
        renderTiles(cameraX, cameraY);
        drawBackground();
        flushFrame();
        clearedScreen = true;
        // cellValues needs at least 32 entries and cellFlags at least 6. cellValues becomes 0..31
        // in order, and the first six flags become -1.
        for (int i = 0; i < 32; i++) {
            randomizeUnitFlag(0, i);
            cellValues[i] = (byte) i;
            if (i < 6) {
                cellFlags[i] = -1;
            }
        }
        rowCount = 3;
        scrollOffset = 3;
    }

    static boolean needsRestart() {
        boolean restart = false;
        // Returns false only for battleMode 2 with paused set and level scores, or battleMode 4
        // with finalRound set and level scores. Mode 99 always returns true, and every other mode
        // returns false.
        if (battleMode == 2) {
            restart = !paused || GameData.homeTeam.goals != GameData.awayTeam.goals;
        } else if (battleMode == 4) {
            restart = !finalRound || GameData.homeTeam.goals != GameData.awayTeam.goals;
        } else if (battleMode == 99) {
            restart = true;
        }
        return restart;
    }

    static void handleRetry() {
        if (needsRestart()) {
            initGame();
            nextMenuState = 106;
            // pendingGoals saturates at 255.
            if (pendingGoals < 255) {
                pendingGoals++;
                return;
            }
        } else {
            // A level score in battleMode 4 switches to mode 99 instead of playing another half.
            if (battleMode == 4) {
                battleMode = 99;
                GameData.menuIndex = 0;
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
            startNextHalf();
        }
    }

    private static void updateObjects() {
        // Only actors with status 0 step, in reverse index order.
        for (int i = Player2.actorCount - 1; i >= 0; i--) {
            Player2 actor;
            if ((actor = Player2.actors[i]).status == 0) {
                actor.step();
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
                if (gameMode != 6 || GameData.setPieceType < 50 || GameData.homeTeam.players[i].inPlay) {
                    GameData.homeTeam.players[i].update();
                }
                // In modes 1 and 2, only the away keeper updates. In mode 6 during state 0, only
                // away player 0 updates, plus player 9 when setPieceType is 50 or more.
                if (gameMode != 2 && gameMode != 1 && (gameMode != 6 || i == 0 || GameData.state != 0 || GameData.setPieceType >= 50 && i == 9)) {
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
        cameraLocked = lock;
    }

    static void setCameraTarget(boolean lock, Player2 focus, boolean playerFocus) {
        cameraMode = CAMERA_TARGET;
        cameraLocked = lock;
        cameraFocus = focus;
        focusIsPlayer = playerFocus;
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
        cameraLocked = lock;

        // 120 and 160 are half the 240x320 view, so the target is centred. The pan only restarts
        // when the target changes, so repeated calls with the same target let it continue.
        if (focusX != tx - 120 || focusY != ty - 160) {
            focusX = tx - 120;
            focusY = ty - 160;

            focusX = clampInt(focusX, 0, mapWidth);
            focusY = clampInt(focusY, 0, mapHeight);

            int absDx = Math.abs(focusX - cameraX);
            int absDy = Math.abs(focusY - cameraY);

            // Deltas are 8.8 fixed point per step. The longer axis moves velocity pixels per step,
            // capped at its distance, and the shorter axis is scaled to keep a straight line.
            // Example: absDx 100, absDy 50 and velocity 4 give 1024 and 512, that is 4 and 2
            // pixels per step. A zero axis takes this branch, so neither division below can divide
            // by zero.
            if (absDx == 0 || absDy == 0) {
                panDeltaX = clampInt(velocity, 0, absDx) << 8;
                panDeltaY = clampInt(velocity, 0, absDy) << 8;
            } else if (absDx > absDy) {
                panDeltaX = clampInt(velocity, 0, absDx) << 8;
                panDeltaY = (panDeltaX * absDy) / absDx;
            } else {
                panDeltaY = clampInt(velocity, 0, absDy) << 8;
                panDeltaX = (panDeltaY * absDx) / absDy;
            }

            if (focusX < cameraX) panDeltaX = -panDeltaX;
            if (focusY < cameraY) panDeltaY = -panDeltaY;

            // Each position is recomputed from the start point times panSteps, so rounding does
            // not accumulate.
            panSteps = 1;
            panStartX = cameraX;
            panStartY = cameraY;
        }
    }

    static void updateCamera(boolean instant) {
        // ── Lock / follow mode ──────────────────────────────────
        if (cameraLocked) {
            // A lock forces one instant snap and is then cleared, so it only affects this update.
            instant = true;
            cameraLocked = false;
        }

        if (cameraMode == CAMERA_FOLLOW) {
            // Focus goes to lead once kickCount exceeds 2 or the state is not 0, then to
            // secondPlayer, and otherwise to the ball.
            if ((MatchState.lead != null && (MatchState.kickCount > 2 || GameData.state != 0)) || MatchState.secondPlayer != null) {
                cameraFocus = (MatchState.lead != null) ? MatchState.lead : MatchState.secondPlayer;
                focusIsPlayer = true;
            } else {
                cameraFocus = Player2.ball;
                focusIsPlayer = false;
            }
        }

        // ── Compute desired focus point ─────────────────────────
        if (cameraMode == CAMERA_FOLLOW || cameraMode == CAMERA_TARGET) {
            panCameraTo_bounds(cameraFocus.worldX, cameraFocus.worldY, 0);

            // In follow and target modes, panDeltaX/Y are reused as the per-frame step limit for
            // the smooth follow below.
            panDeltaX = targetX - cameraFocus.screenX;
            panDeltaY = frameCount - cameraFocus.screenY;

            focusX = targetX - 120;
            focusY = frameCount - 160;

            // Player-relative offset based on facing direction
            if (focusIsPlayer) {
                // When focusIsPlayer is set, cameraFocus must be a MatchState, or this cast
                // throws.
                switch(((MatchState)cameraFocus).facing) {
                    case 0: focusX -= 40; focusY -= 20; break;
                    case 1: focusY -= 20; break;
                    case 2: focusX += 40; focusY -= 20; break;
                    case 3: focusX += 40;               break;
                    case 4: focusX += 40; focusY += 20; break;
                    case 5: focusY += 20;               break;
                    case 6: focusX -= 40; focusY += 20; break;
                    case 7: focusX -= 40;               break;
                }
            }
        }

        if (instant) {
            cameraDirty = true;
            cameraX = focusX;
            cameraY = focusY;
            camVelX = 0;
            camVelY = 0;
        } else if (cameraMode == CAMERA_PAN) {
            panDone = false;

            int nextX = panStartX + ((panDeltaX * panSteps) >> 8);
            int nextY = panStartY + ((panDeltaY * panSteps) >> 8);

            // Snaps to the focus once the next step would pass it. panDone is set only on a later
            // frame, when the camera already sits on the focus.
            if (sideOfLine(focusX, focusY, cameraX, cameraY, nextX, nextY)) {
                cameraX = focusX;
                cameraY = focusY;
            } else if (cameraX == focusX && cameraY == focusY) {
                panDone = true;
            } else {
                cameraX = nextX;
                cameraY = nextY;
                panSteps++;
            }
        } else {
            // Smooth follow with overshoot protection
            int dx = focusX - cameraX;
            int dy = focusY - cameraY;

            int stepX = limitStep(dx, panDeltaX);
            int stepY = limitStep(dy, panDeltaY);

            // A step against the previous frame's direction is dropped, so reversing costs one
            // still frame.
            if ((camVelX > 0 && stepX < 0) || (camVelX < 0 && stepX > 0)) stepX = 0;
            if ((camVelY > 0 && stepY < 0) || (camVelY < 0 && stepY > 0)) stepY = 0;

            cameraX += stepX;
            cameraY += stepY;

            camVelX = stepX;
            camVelY = stepY;
        }

        // ── Clamp to map bounds ─────────────────────────────────
        cameraX = clampInt(cameraX, 0, mapWidth);
        // mapWidth and mapHeight bound the camera origin, the same limits panCameraTo applies to
        // its target.
        cameraY = clampInt(cameraY, 0, mapHeight);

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
     * Caps a step at |target| plus 1 when under 16 pixels away, or plus 2 otherwise, keeping the
     * sign of delta. Example: delta 30 with target 5 gives 7, and delta -10 with target 3 gives
     * -4. With target 0 the camera still creeps 1 or 2 pixels a frame.
     */
    private static int limitStep(int delta, int target) {
        if (Math.abs(delta) > Math.abs(target)) {
            int sign = (delta < 0) ? -1 : 1;
            int extra = Math.abs(delta) < 16 ? 1 : 2;
            delta = sign * (Math.abs(target) + extra);
        }
        return delta;
    }

    // Creates the back buffer image and graphics context
    private static void initBackBuffer() {
        // 256x336 is the 240x320 view plus one 16-pixel tile on each axis, so every partly visible
        // tile has room in the ring buffer.
        backBuffer = Image.createImage(256, 336);
        backBuffer2 = backBuffer.getGraphics();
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
        if (cameraDirty) {
            cameraDirty = false;
            markDirty(tx0, ty0, tx1, ty1);
            // Also update clip bounds for the next frame
            clipX0 = tx0; clipY0 = ty0; clipX1 = tx1; clipY1 = ty1;
        } else {
            // X axis
            if (clipX0 != tx0 || clipX1 != tx1) {
                int stTile, endTile;
                // Tiles are 16 pixels (>> 4), and tx1/ty1 are inclusive. Example: moving from
                // columns 10..25 to 11..26 marks only column 26.
                if (clipX0 < tx0 || clipX1 < tx1) {
                    // moved right
                    stTile = clipX1 + 1;
                    endTile = tx1;
                } else {
                    // moved left
                    stTile = tx0;
                    endTile = clipX0 - 1;
                }
                markDirty(stTile, ty0, endTile, ty1);
                clipX0 = tx0; clipX1 = tx1;
            }

            // Y axis
            if (clipY0 != ty0 || clipY1 != ty1) {
                int stTile, endTile;
                if (clipY0 < ty0 || clipY1 < ty1) {
                    // moved down
                    stTile = clipY1 + 1;
                    endTile = ty1;
                } else {
                    // moved up
                    stTile = ty0;
                    endTile = clipY0 - 1;
                }
                markDirty(tx0, stTile, tx1, endTile);
                clipY0 = ty0; clipY1 = ty1;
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
                drawTile(x, y, 240, 320, 0, 0);
            } else {
                int h1 = 320 - y2;
                drawTile(x, y, 240, h1, 0, 0);
                drawTile(x, 0, 240, y2, 0, h1);
            }
        } else if (y2 > y) {
            int w1 = 240 - x2;
            drawTile(x, y, w1, 320, 0, 0);
            drawTile(0, y, x2, 320, w1, 0);
        } else {
            int w1 = 240 - x2;
            int h1 = 320 - y2;
            drawTile(x, y, w1, h1, 0, 0);
            drawTile(x, 0, w1, y2, 0, h1);
            drawTile(0, y, x2, h1, w1, 0);
            drawTile(0, 0, x2, y2, w1, h1);
        }
        canvasGraphics.setClip(0, 0, 240, 320);
    }
}
