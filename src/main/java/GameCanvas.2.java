import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas implements Runnable, GameHost {
    static int frameCount;
    static final byte[] timeLimitBytes;
    static int pendingEvents;
    static boolean paused;
    static boolean dirty;
    static boolean dirty2;
    static boolean canRestart;

    static Image backBuffer;
    static Graphics backBuffer2;
    static Image cursorImage;
    static Image frameImage2;
    static Image logoImage;
    static Sprite animPlayer;
    static Actor hudPanel;
    public static int keyState;
    public static int sceneIndex;
    public static boolean soundOn;
    public static boolean hudVisible;
    static short[] levelShorts;
    static int currentRound;
    static int elapsedFrames;
    static int lastRound;
    static boolean gameOver;
    static short[] menuShorts;
    static int levelIndex;
    static boolean isRunning;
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
    static boolean blinkPhase;
    static Random random;
    static int bonusTimer;
    static byte[] mapBytes;
    static int listY;
    static int animX;
    static int playerOne;
    static int playerTwo;
    static short[][] fixtureScores;
    static byte[] eventLog;
    static String[] menuTexts;
    static byte[] dataBuffer;
    static String[][] teamNames;
    static String[] labels;
    static byte[][] blobs;
    static byte[] saveData;
    static byte[] settingsData;
    private static final short[] statMask;
    private static Player musicPlayer;
    static byte stateFlag;
    public static long elapsedTime;
    public static int gameState;
    private static Graphics canvasGraphics;
    public static Sprite buttonPanel;
    public static int lastKey;
    private static Image dukeImage;
    private static boolean hasPlayed;
    private static boolean autoBattle;
    public static int savedTeamA;
    public static int savedTeamB;
    static int battleMode;
    static int halfTimeSet;
    static int eventTimer;
    protected static int cameraX;
    protected static int cameraY;
    private int resourceState;
    private int timerState;

    /**
     * Colour kinds 1, 2 and unknown draw black. An unknown fontKind keeps the current font, and an
     * unknown anchorKind passes 0, which MIDP treats as TOP|LEFT.
     */
    private static void drawText(Graphics graphics, String text, int x, int y, int fontKind, int anchorKind, int colorKind) {
        if (text == null) return;
        graphics.setClip(0, 0, 240, 320);
        int c;
        switch (colorKind) {
            case 0: c = 0xFFFFFF; break;
            case 1: c = 0; break;
            case 2: c = 0; break;
            case 3: c = 0x707070; break;
            case 4: c = 0xFF0000; break;
            case 5: c = 0xFF; break;
            default: c = 0; break;
        }
        switch (fontKind) {
            case 0:
                graphics.setFont(Font.getFont(0, 0, 16)); break;
            case 1:
                graphics.setFont(Font.getFont(0, 0, 8)); break;
        }
        graphics.setColor(c);
        int anch = 0;
        switch (anchorKind) {
            case 0: // 左上对齐
                anch = 20;
                break;
            case 1: // 顶部水平居中
                anch = 17;
                break;
            case 2: // 右上对齐
                anch = 24;
                break;
            case 3: // 基线水平居中
                anch = 65;
                break;
        }
        graphics.drawString(text, x, y, anch);
    }

    private static void drawButtons() {
        drawText(canvasGraphics, GameHost.menuLabels[15], 120, 1, 1, 1, 2);
        buttonPanel.draw(canvasGraphics, 30, 233, 26);
        drawWrappedText(canvasGraphics, MatchEngine.difficulty, 75, 245, 2, 9);

        drawWrappedText(canvasGraphics, 34, 5, 301, 2, 25);
        drawWrappedText(canvasGraphics, 109, 204, 301, 2, 25);
        drawWrappedText(canvasGraphics, 175, 120, 214, 2, 25);
    }

    /**
     * 画出游戏整体时间、比分的HUD
     */
    private static void drawHealthBar() {
        // The rangeStart != rangeEnd term keeps the divisions below from dividing by zero.
        hudVisible = (MatchEngine.pendingLevel == 0 && battleMode != 99 || MatchEngine.bannerSprite)
                && (MatchState.currentMatch == null || MatchState.currentMatch.side.count == 0)
                && MatchState.actor != null && MatchState.actor.isActive() && MatchState.rangeStart != MatchState.rangeEnd;
        if (!hudVisible) {
            return;
        }

        // 1303552 is 67 * 19456, so the bar is a 19456-unit window scaled onto the 67-pixel track,
        // with its left edge at -9728. With rangeStart -38912 and rangeEnd 38912, the width is 16
        // and x is 25.
        int healthBarW = 1303552 / (MatchState.rangeEnd - MatchState.rangeStart);
        int x = 0 + (-9728 - MatchState.rangeStart) * 67 / (MatchState.rangeEnd - MatchState.rangeStart);
        if (x + healthBarW > 67) {
            healthBarW = 67 - x;
        }
        if (x < 0) {
            healthBarW += x - 0;
            x = 0;
        }

        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.drawRegion(dukeImage, 0, 0, 67, 7, 0, 25, 280, 0);
        canvasGraphics.drawRegion(dukeImage, 0, 7, 67, 7, 0, 25, 290, 0);
        canvasGraphics.setColor(0xFFFFFF);
        canvasGraphics.fillRect(25 + x, 281, healthBarW - 0, 5);

        // The black rect hides the lower track past progress * 67 / 12, so progress 6 leaves 33
        // pixels visible.
        canvasGraphics.setColor(0);
        // 下方黑色遮挡标示
        canvasGraphics.fillRect(25 + MatchState.progress * 67 / 12, 291,
                67 - MatchState.progress * 67 / 12, 5);

        // In mode 3, or with the actor in state 4, the marker holds still. Otherwise soundOn acts
        // as its direction, 5 pixels per call.
        if ((MatchState.mode == 3 || (MatchState.actor != null && MatchState.actor.state == 4))
                && (MatchEngine.pendingLevel == 0 || MatchEngine.confirmPending == 8)) {

        } else {
            // 标记在 2 与 61 之间来回移动
            sceneIndex += soundOn ? 5 : -5;
            if (sceneIndex >= 61) {
                sceneIndex = 61;
                soundOn = false;
            } else if (sceneIndex <= 2) {
                sceneIndex = 2;
                soundOn = true;
            }
        }

        canvasGraphics.drawRegion(dukeImage, 69, 0, 7, 5, 0, 25 + sceneIndex, 280, 0);
    }

    private static boolean canSendPackets() {
        // writeHeader, writePacket and pushRecord all return early when this is true. Records are
        // written only while gameState is 4 and one of these MatchEngine conditions holds.
        if (gameState == 4 && (MatchEngine.pendingLevel == 0 || MatchEngine.confirmPending == 9 ||
                MatchEngine.pendingLevel == 1 && MatchEngine.confirmPending == 0 && MatchEngine.elapsedTime <= 14)) {
            return false;
        }
        return true;
    }

    private static void writeHeader() {
        if (canSendPackets()) {
            return;
        }

        // This restarts the frame record after slot 0 (length) and slots 1 and 2 (camera).
        levelIndex = 3;
        menuShorts[1] = (short) GameCanvas.cameraX;
        menuShorts[2] = (short) GameCanvas.cameraY;
    }

    static void writePacket(int layer, int tileX, int tileY, boolean flipX, boolean flipY, int frameId, int actionId) {
        if (canSendPackets()) {
            return;
        }

        // writeHeader must have set levelIndex to 3 first. tileX and tileY are shifted left one
        // bit to carry the flip flag, so they must lie within -16384..16383 to survive the short
        // cast.
        menuShorts[levelIndex++] = (short) ((layer << 8) + actionId);
        menuShorts[levelIndex++] = (short) ((tileX << 1) + (flipX ? 0x01 : 0));
        menuShorts[levelIndex++] = (short) ((tileY << 1) + (flipY ? 0x01 : 0));
        menuShorts[levelIndex++] = (short) frameId;
    }

    private static void pushRecord() {
        if (canSendPackets()) {
            return;
        }

        int slotId;
        // Free space left in the ring buffer.
        if (currentRound >= elapsedFrames && gameOver)
            slotId = currentRound - elapsedFrames;
        else
            slotId = 2580 - elapsedFrames + currentRound;

        // This reserves the trailing length slot. A record is [length, cameraX, cameraY, 4 shorts
        // per packet, length], so a frame with two packets is 12 shorts.
        ++levelIndex;
        // Drop the oldest records until the new one fits.
        while (slotId <= levelIndex) {
            // Each record starts with its own length, so adding it moves currentRound to the next
            // record. The loop stops only when the free space is strictly larger than the new
            // record, so the write position never lands on the oldest record.
            slotId += levelShorts[currentRound];
            currentRound += levelShorts[currentRound];
            if (currentRound >= 2580)
                currentRound -= 2580;
        }

        menuShorts[0] = (short) levelIndex;

        // The length is stored at the end too, so records can be stepped back.
        menuShorts[levelIndex - 1] = (short) levelIndex;

        // The strict < keeps elapsedFrames below 2580. A record that ends exactly at the buffer
        // end takes the split path with an empty second copy, and elapsedFrames becomes 0.
        if (elapsedFrames + levelIndex < 2580) {
            System.arraycopy(menuShorts, 0, levelShorts, elapsedFrames, levelIndex);
            elapsedFrames += levelIndex;
        } else {
            // Example: with elapsedFrames 2575 and levelIndex 12, 5 shorts go at the end, 7 go at
            // the start, and elapsedFrames becomes 7.
            int i = 2580 - elapsedFrames;
            System.arraycopy(menuShorts, 0, levelShorts, elapsedFrames, i);
            System.arraycopy(menuShorts, i, levelShorts, 0, levelIndex - i);
            elapsedFrames = levelIndex - i;
        }

        gameOver = true;
    }

    // Return if frame should return.
    private static boolean pullRecord() {
        try {
            // Do not read the stored data.
            if (!cutsceneEnded && !isRunning
                    && !isKeyPressed(68) && !isKeyHeld(68)) {
                return false;
            }

            // While isRunning, this spins until now() has moved 80 past the start. That paces
            // automatic playback and blocks the calling thread.
            if (isRunning) {
                long time = now();
                while(now() < time + 80) {
                }
            }

            // Play the recorded replay forward.
            if (!isRunning && (isKeyPressed(4) || isKeyHeld(4)) || isRunning) {
                // Already get the end.
                if (lastRound == elapsedFrames && !cutsceneEnded)
                    return true;

                // This is the leading length of the record at lastRound. With cutsceneEnded set,
                // both the end check above and the loadCounter step are skipped.
                levelIndex = levelShorts[lastRound];
                if (!cutsceneEnded)
                    ++loadCounter;
                if (lastRound + levelIndex < 2580)
                    System.arraycopy(levelShorts, lastRound, menuShorts, 0, levelIndex);
                else {
                    int i = 2580 - lastRound;
                    System.arraycopy(levelShorts, lastRound, menuShorts, 0, i);
                    System.arraycopy(levelShorts, 0, menuShorts, i, levelIndex - i);
                }
                lastRound += levelIndex;
                if (lastRound >= 2580)
                    lastRound -= 2580;
            }
            // Go back into the stored data.
            else if (!isRunning && (isKeyPressed(64) || isKeyHeld(64))) {
                // Already back to the first game state.
                if (lastRound == currentRound)
                    return false;

                // loadCounter only counts forward steps taken outside cutsceneEnded. Stepping back
                // therefore stops where forward stepping began, even if older records exist.
                if (loadCounter <= 0)
                    return false;

                --loadCounter;

                // The length of the previous record sits just before lastRound.
                int i;
                if ((i = lastRound - 1) < 0)
                    i += 2580;
                levelIndex = levelShorts[i];

                if (lastRound - levelIndex >= 0)
                    System.arraycopy(levelShorts, lastRound - levelIndex, menuShorts, 0, levelIndex);
                else {
                    // Example: with lastRound 3 and levelIndex 10, shorts 0..2 land in
                    // menuShorts[7..9], and shorts 2573..2579 fill menuShorts[0..6].
                    System.arraycopy(levelShorts, 0, menuShorts, levelIndex - lastRound, lastRound);
                    System.arraycopy(levelShorts, 2580 - (levelIndex - lastRound), menuShorts, 0, levelIndex - lastRound);
                }

                lastRound -= levelIndex;
                if (lastRound < 0)
                    lastRound += 2580;
            }

            // Draw this frame image.
            renderTiles(menuShorts[1], menuShorts[2]);
            // The loop starts after the length and camera shorts and stops before the trailing
            // length. Each packet is the 4 shorts packed by writePacket.
            for (int i = 3; i < levelIndex - 1; i += 4) {
                // >> 8 and & 0xFF undo (layer << 8) + actionId, so actionId must stay within
                // 0..255. The arithmetic >> 1 brings negative tile positions back intact.
                int j = menuShorts[i] >> 8;
                int k = menuShorts[i] & 0xFF;
                int n = menuShorts[i + 1] >> 1;
                int i1 = menuShorts[i + 2] >> 1;
                boolean flag = (menuShorts[i + 1] & 1) == 1;
                boolean flag2 = (menuShorts[i + 2] & 1) == 1;
                short anchor = menuShorts[i + 3];

                ImageCache.sprites[j].draw(canvasGraphics, n, i1, flag, flag2, anchor, k);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Reset the cutsceneEnded flag.
        cutsceneEnded = false;

        return false;
    }

    private static void updateKeyEdges() {
        // Edges are measured against the previous call, so this must run once per frame before
        // isKeyPressed or isKeyReleased.
        keyPressedNow = ~keyPrevState & idleTicks;
        keyReleasedNow = keyPrevState & ~idleTicks;
        keyPrevState = idleTicks;
    }

    protected final void keyPressed(int key) {
        int mask = keyToMask(key);

        // 只处理第一个按下的键，同时按下的其他键不处理。
        if (idleTicks == 0) {
            idleTicks = mask;
            int bitLength = bitLength(mask);
            // The gap in elapsedTime since the last press of the same key feeds isKeyTapped. The
            // array is indexed by bit position, so mask 8192 needs 14 slots.
            keyHoldTime[bitLength] = elapsedTime - keyLastTime[bitLength];
            keyLastTime[bitLength] = elapsedTime;
        }
    }

    protected final void keyReleased(int key) {
        int mask = keyToMask(key);

        idleTicks &= ~mask;
    }

    public static boolean isKeyHeld(int mask) {
        if ((idleTicks & mask) != 0) {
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
        final int bitLength = bitLength(mask);

        if (mask == 256) {
            // Key 256 gets a double-press window of 12 instead of 5.
            return keyHoldTime[bitLength] < 12;
        }
        return keyHoldTime[bitLength] < 5;
    }

    public static boolean isFireHeld() {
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
        buttonPanel.draw(canvasGraphics, 123, 227, 40, 4);

        canvasGraphics.setColor(0xFFFFFF);
        canvasGraphics.setClip(0, 0, 240, 320);
        canvasGraphics.drawRect(123, 227, 104, 67);
        canvasGraphics.drawLine(175, 227, 175, 293);
        canvasGraphics.drawRect(123, 242, 17, 37);
        canvasGraphics.drawRect(210, 242, 16, 37);
        canvasGraphics.drawArc(165, 250, 20, 20, 0, 360);

        for (int index = 0; index < 11; ++index) {
            Player2 plyr = MatchEngine.playerTwo.units[index];
            if (plyr == null) continue;
            // Positions carry 8 fractional bits; dividing by 10 gives radar pixels around the
            // centre circle at (175, 260). posX 12800 gives x 179.
            int x = 175 + (plyr.posX >> 8) / 10 - 1;
            int y = 260 + (plyr.posY >> 8) / 10 - 1;

            canvasGraphics.setColor(0xF6FF00);
            canvasGraphics.drawRect(x - 1, y - 1, 3, 3);
            canvasGraphics.setColor(0xFFFFFF);
            canvasGraphics.fillRect(x, y, 2, 2);
        }

        for (int index = 0; index < 11; ++index) {
            Player2 plyr = MatchEngine.playerOne.units[index];
            if (plyr == null) continue;
            int x = 175 + (plyr.posX >> 8) / 10 - 1;
            int y = 260 + (plyr.posY >> 8) / 10 - 1;

            canvasGraphics.setColor(0xAE3BFF);
            canvasGraphics.drawRect(x - 1, y - 1, 3, 3);
            canvasGraphics.setColor(0);
            canvasGraphics.fillRect(x, y, 2, 2);
        }

        // blinkPhase flips on every call, and the homeSlot colours read the already flipped value.
        if (blinkPhase) {
            blinkPhase = false;
            canvasGraphics.setColor(0xFFDC86);
        } else {
            blinkPhase = true;
            canvasGraphics.setColor(0xE99E3E);
        }

        Player2 plyr = Player2.cursor;

        int x = 175 + (plyr.posX >> 8) / 10 - 1;
        int y = 260 + (plyr.posY >> 8) / 10 - 1;

        canvasGraphics.fillRect(x, y, 4, 4);
        canvasGraphics.setColor(0xC95102);
        canvasGraphics.drawRect(x - 1, y - 1, 5, 5);

        if (MatchEngine.homeSlot != null) {
            if (blinkPhase) {
                canvasGraphics.setColor(0x4492EE);
            } else {
                canvasGraphics.setColor(0x4476EE);
            }

            x = 175 + (MatchEngine.homeSlot.posX >> 8) / 10 - 1;
            y = 260 + (MatchEngine.homeSlot.posY >> 8) / 10 - 1;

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
    private static int bitLength(int value) {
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
        return Math.abs(random.nextInt()) % (max - min + 1) + min;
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

    static int approxMagnitude(int mm1, int mm2) {
        if (mm1 < 0)
            mm1 = -mm1;

        if (mm2 < 0)
            mm2 = -mm2;

        // (m >> 8) * m is about m²/256, and isqrt scales back by 256, so the result keeps the
        // 8-bit fixed-point scale. (768, 1024) gives 1280, which is 3-4-5 shifted left 8.
        return GameCanvas.isqrt((mm1 >> 8) * mm1 + (mm2 >> 8) * mm2);
    }

    static int weightedSolve(int rt, int maxX) {
        return GameCanvas.approxLength(maxX * 1104 / 672 + rt * 1584 / 1056, (maxX * 370 / 672 + rt * -529 / 1056) << 1);
    }

    static boolean sideOfLine(int x, int y, int x3, int y3, int x2, int y2) {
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

        int i;
        do {
            // n / prev is truncated before the * 256. The loop returns the earlier estimate once
            // two estimates differ by under 256: 6400 goes 3328, 1792, 1280, 1280 and returns
            // 1280.
            i = (prev + n / prev * 256) >> 1;
            if ((prev >= i ? (prev - i) : (i - prev)) < 256) {
                break;
            }
            prev = i;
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
            bonusTimer = is.readByte();
            mapBytes = new byte[bonusTimer * 67];

            for (int n = 0; n < mapBytes.length; n++) {
                // 255 minus the signed byte gives its bitwise inverse: 0x00 becomes 0xFF, and 0xFF
                // becomes 0x00.
                mapBytes[n] = (byte) (255 - is.readByte());
            }

            is.close();
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    static void countHit(int groundId, int posX) {
        int posX1 = posX;
        int groundId1 = groundId;

        short[] value =fixtureScores[groundId1];
        int i = posX1;
        ++value[i];
    }

    /**
     * 记录一条事件（每条 5 字节），并按结果调整主比赛的分数。
     */
    static void logEvent(int reality) {
        int row;
        MatchState match;
        // Training mode.
        if (battleMode == 99) {
            match = MatchEngine.activeSide;
        } else if (MatchState.currentMatch != null) {
            match = MatchState.currentMatch;
        } else {
            match = MatchState.mainMatch;
        }
        // Rows beyond 100 are dropped. The bytes are: 0 reality, 1 unit, 2 team id, 3 time or mode
        // marker, 4 eventTimer.
        if ((row = MatchEngine.playerOne.unitCount + MatchEngine.playerTwo.unitCount - 1) >= 100) {
            return;
        }

        eventLog[row * 5] = (byte) reality;
        eventLog[row * 5 + 2] = (byte) match.side.teamId;

        if (battleMode == 3 || battleMode == 4) {
            eventLog[row * 5 + 3] = (byte) (90 + halfTimeSet);
        } else if (battleMode == 99) {
            if (!autoBattle) {
                eventLog[row * 5 + 3] = -1;
            } else {
                eventLog[row * 5 + 3] = -2;
            }
        } else {
            eventLog[row * 5 + 3] = (byte) halfTimeSet;
        }

        eventLog[row * 5 + 4] = (byte) eventTimer;
        if (match.side.teamId == 0) {
            for (int n = 0; n < 32; n++) {
                if (labels[match.nameIndex] == teamNames[0][n]) {
                    eventLog[row * 5 + 1] = saveData[10 * n + 8];
                    break;
                }
            }
        } else {
            eventLog[row * 5 + 1] = (byte) match.nameIndex;
        }

        // Each event moves mainMatch's score by 5.
        if (reality == match.side.teamId) {
            MatchState.mainMatch.score += 5;
        } else {
            MatchState.mainMatch.score -= 5;
        }
    }

    private static void loadDatabase() {
        dataBuffer = new byte[19000];

        readResource("/db.bin", dataBuffer);
    }

    private static void loadUnit(int boss, int team, int difficulty) {
        // The increments leave n at 44 + 16 * team, followed by the unit start index as a short.
        // Team 0 reads byte 44 and then bytes 45 and 46.
        int n = 32 + team * 16;
        n += 2;
        n++;
        menuTexts[boss] = GameHost.menuNames[team];
        n += 3;
        n++;
        n++;
        n++;
        n++;
        n++;
        n++;
        if (boss == 0) {
            savedTeamA = dataBuffer[(n++)];
            MatchEngine.playerOne.setTeam(savedTeamA);
        } else {
            savedTeamB = dataBuffer[(n++)];
            MatchEngine.playerTwo.setTeam(savedTeamB);
        }

        // Team 55, or team 47 as side 1 in gameMode 6, stores -1 or -2 by difficulty instead of
        // the team number.
        if ((team == 55) || ((gameMode == 6) && (team == 47) && (boss == 1))) {
            if (difficulty == 0) {
                settingsData[boss] = -1;
            } else {
                settingsData[boss] = -2;
            }
        } else {
            settingsData[boss] = (byte) team;
        }

        int n2 = readShort(dataBuffer, n);
        loadUnitStats(boss, n2);

        // Four 2-bit fields, high bits first, are each stored as 3 minus the field. 0xD2 gives 0,
        // 2, 3, 1.
        blobs[boss][0] = ((byte) (3 - ((statMask[team] >> 6) & 0x3)));
        blobs[boss][1] = ((byte) (3 - ((statMask[team] >> 4) & 0x3)));
        blobs[boss][2] = ((byte) (3 - ((statMask[team] >> 2) & 0x3)));
        blobs[boss][3] = ((byte) (3 - (statMask[team] & 0x3)));

        // This runs after loadUnitStats and overwrites byte 9 of the side's 32 unit records. Each
        // side holds 32 records of 10 bytes, so the stride is 320.
        for (int i6 = 0; i6 < 32; i6++) {
            int position = boss * 320 + 10 * i6;
            int i8 = position + 9;
            if ((team == 55) || ((gameMode == 6) && (team == 47) && (boss == 1))) {
                saveData[i8] = ((byte) boss);
            } else {
                saveData[i8] = ((byte) team);
            }
        }
    }

    private static void loadUnitStats(int start, int index) {
        for (int j = 0; j < 32; j++) {
            int n2 = start * 320 + 10 * j;

            // 每个单位在数据中占 6 字节
            int n = 544 + 6 * (index + j - 1);
            // index is 1-based, so index 1 and unit 0 start at 544. The record is a name offset, a
            // name length, a flag byte (low bits to +7, whole byte to +9), packed stats, then +5
            // and +6.
            short nameOffset = readShort(dataBuffer, n);
            n += 2;
            byte nameLength = dataBuffer[n];
            n++;
            teamNames[start][j] = readString(nameOffset, nameLength);
            saveData[(n2 + 7)] = ((byte) (dataBuffer[n] & 0x3));
            saveData[(n2 + 9)] = dataBuffer[n];
            n++;
            short n5 = (short) dataBuffer[n];
            // This uses the same 3-minus packing as statMask, but low bits first.
            saveData[n2] = ((byte) (3 - (n5 & 0x3)));
            saveData[(n2 + 1)] = ((byte) (3 - (n5 >> 2 & 0x3)));
            saveData[(n2 + 2)] = ((byte) (3 - (n5 >> 4 & 0x3)));
            saveData[(n2 + 3)] = ((byte) (3 - (n5 >> 6 & 0x3)));
            // Byte +4 is written only here, so otherwise it keeps its earlier value.
            if ((lastKey == 103) || (lastKey == 110) || (hasPlayed)) {
                randomizeUnitFlag(start, j);
            }
            n++;
            saveData[(n2 + 5)] = dataBuffer[n];
            n++;
            saveData[(n2 + 6)] = dataBuffer[n];

            saveData[(n2 + 8)] = ((byte) j);
        }
    }

    private static void randomizeUnitFlag(int boss, int team) {
        int n2 = boss * 320 + 10 * team;

        // The split is 50% 1, 20% 0 and 30% 2.
        int i2 = randomRange(1, 100);
        if (i2 <= 50) {
            saveData[(n2 + 4)] = 1;
        } else if (i2 <= 70) {
            saveData[(n2 + 4)] = 0;
        } else {
            saveData[(n2 + 4)] = 2;
        }
    }

    private static int readResource(String red, byte[] r) {
        InputStream is = null;
        try {
            is = openResource(red.getClass(), red);
            // A single read may fill only part of r. It returns the count, or -1 on failure.
            int n = is.read(r);
            is.close();
            return n;
        } catch (Exception localException1) {
            localException1.printStackTrace();
        }

        return -1;
    }

    // 字符串数据从 5152 开始，每字节一个字符
    private static String readString(int offset, int length) {
        char[] arrayOfChar = new char[length];
        for (int n2 = 0; n2 < length; n2++) {
            arrayOfChar[n2] = ((char) (dataBuffer[offset + 5152 + n2] & 0xFF));
        }
        String string = new String(arrayOfChar);
        return string;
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
        } catch (Exception localException) {
            System.out.println("异常");
        }
    }

}
