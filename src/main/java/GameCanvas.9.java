import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable, GameHost {
  static final byte[] matchMinutes;

  static Image backBuffer;

  static Graphics backBuffer2;

  private static short[] paletteRed;

  private static short[] paletteGreen;

  private static short[] paletteBlue;

  private static byte[] maskRed;

  private static byte[] maskGreen;

  private static byte[] maskBlue;

  static Actor hudSprite;

  static Image logoImage;

  public static Actor clothAnimA;

  static Actor awayBadge;

  static Image frameImage2;

  static Image tilesetImage;

  static Sprite hudAnim;

  static Actor backgroundLayer;

  static Sprite goalAnim;

  static Actor scoreSprite;

  public static boolean needsRedraw;

  public static int sceneIndex;

  public static int mode;

  public static boolean hudVisible;

  static Actor menuBgSprite;

  static Sprite menuBgAnim;

  static Sprite introAnim;

  static Sprite clothAnimB;

  static int[][] palette;

  static final String[] labelTable;

  public static short[][] animShorts;

  public static String[] cloudLabels;

  static Random random;

  protected static int cameraX;

  protected static int cameraY;

  private static final int[] bitMaskA;

  private static final int[] bitMaskB;

  static final int[] particleColor;

  static int tickSkip;

  private static String[] textLines;

  private static byte[] data;

  private static MIDlet midlet;

  private static int hideState;

  private static int digest0 = -1464659359;

  private static int digest4 = -304632279;

  private static int digest6 = -1334412506;

  private static void drawLayers(final int cameraX, final int cameraY, final int srcY,
      final int srcHeight) {
    // The row step must be 180 minus the columns drawn per row, or later rows drift sideways.
    // Columns wrap at 256 pixels.
    final int destBaseY = 179 - srcY + cameraX;
    final int startY = (cameraX << 4) % 256;
    // Layers are drawn in this order, so later ones paint over earlier ones.
    drawTiles(
        logoImage,
        paletteBlue,
        maskBlue,
        5,
        cameraX,
        cameraY,
        srcY,
        srcHeight,
        0,
        0,
        0,
        0,
        0,
        0,
        (short) 0,
        destBaseY,
        startY);
    drawTiles(
        frameImage2,
        paletteRed,
        maskRed,
        8,
        cameraX,
        cameraY,
        srcY,
        srcHeight,
        0,
        0,
        0,
        0,
        0,
        0,
        (short) 0,
        destBaseY,
        startY);
    drawTiles(
        tilesetImage,
        paletteGreen,
        maskGreen,
        8,
        cameraX,
        cameraY,
        srcY,
        srcHeight,
        0,
        0,
        0,
        0,
        0,
        0,
        (short) 0,
        destBaseY,
        startY);
  }

  // Draws a block of 16x16 tiles from a 180-column map into the wrapping 256x336 back buffer.
  private static void drawTiles(final Image image, final short[] paletteIndices, final byte[] flagTable,
      final int gridCols, final int startX, final int startY, final int srcYEnd, final int layerWidth,
      final int skipOffset, final int extraY, final int loopPadding, final int screenWidth,
      final int screenHeight, final int unused1, final short emptyTileIndex, final int destBaseY,
      final int startY2) {
    // The map is 180 tiles wide. Tile rows land in the back buffer at y * 16, wrapping at 336.
    int rowIndex = startY * 180 + startX;
    int destY = (startY << 4) % 336;
    for (int y = startY; y <= layerWidth; y++) {
      int destX = startY2;
      for (int x = startX; x <= srcYEnd; x++) {
        final short tileIndex = paletteIndices[rowIndex];
        // Flags for four tiles share one byte. bitMaskA and bitMaskB pick this tile's two flip
        // bits.
        final byte packedFlags = flagTable[rowIndex >> 2];
        // Indices of 255 and above are empty cells and are skipped.
        if (tileIndex < 255) {
          final int transform = ImageCache.transformFor(
              (packedFlags & bitMaskA[rowIndex % 4]) != 0,
              (packedFlags & bitMaskB[rowIndex % 4]) != 0);
          // For example, with gridCols 8, tile 19 comes from source x 48, y 32.
          final int tileX = (tileIndex % gridCols) << 4;
          final int tileY = (tileIndex / gridCols) << 4;
          backBuffer2.setClip(destX, destY, 16, 16);
          if (transform == 0) {
            // With no transform, the whole image is drawn offset under a 16x16 clip, so only the
            // tile shows.
            backBuffer2.drawImage(image, destX - tileX, destY - tileY, 0);
          } else {
            backBuffer2.drawRegion(image, tileX, tileY, 16, 16, transform, destX, destY, 0);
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
      rowIndex += destBaseY;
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
    canvasGraphics.drawImage(backBuffer, sx - x, sy - y, 0);
  }

  static final short[] particleX;

  static final short[] particleY;

  static final byte[] particleSize;

  static final byte[] particleSpeed;

  private static void initParticles() {
    for (int i = 0; i < 60; i++) {

      // nextInt() % 100 ranges from -99 to 99, so x and y can be negative, size ranges from 1 to
      // 11 and speed from -1 to 7.
      particleX[i] = (short) ((random.nextInt() % 100 * 240) / 100);
      particleY[i] = (short) ((random.nextInt() % 100 * 320) / 100);

      particleSize[i] = (byte) (6 + random.nextInt() % 100 * 6 / 100);

      particleSpeed[i] = (byte) (3 + random.nextInt() % 100 * 5 / 100);

      particleColor[i] = randomRange(0, 16777215);
    }
  }

  static int frameCount;

  static int targetX;

  private static void drawWorld() {

    writeHeader();

    Player2.drawCount = 0;

    int opponentX = 0;

    int opponentY = 0;

    for (int i = 0; i < Player2.entityCount; i++) {
      final Player2 player2;

      // Entities in state 3 are skipped. State 2 entities are drawn right away, outside the sort,
      // so every sorted entity draws over them.
      if ((player2 = Player2.entities[i]).state == 3) {
        continue;
      }
      player2.project(cameraX, cameraY);

      if (!player2.visible && player2.kind != 2) {
        continue;
      }

      if (player2.state == 2) {

        player2.draw(canvasGraphics, cameraX, cameraY);

        continue;
      }

      // The kind 2 entity is listed at the shadow position, and its own projected point is handed
      // to ballSprite below.
      if (player2.kind == 2) {

        opponentX = player2.screenX;

        opponentY = player2.screenY;

        player2.screenX = Player2.shadowX;

        player2.screenY = Player2.shadowY;

        if (MatchState.shadowRaised) {
          player2.screenY--;
        }
      }

      if (((gameMode == 2) || (gameMode == 1)) &&
          ((player2.kind == 0) && (((MatchState) player2).team.controlType == 1))) {
        final MatchState showSzone;
        if ((showSzone = (MatchState) player2).statusFlag != 0) {

          continue;
        }
      }

      // insert into the draw list, kept sorted by screen y
      int k;

      // Strict < puts the new entry after any equal screenY, so ties keep their entity order.
      for (k = 0; (k < Player2.drawCount) && (Player2.drawList[k].screenY < player2.screenY); k++) {
      }

      for (int j = Player2.drawCount; j > k; j--) {
        Player2.drawList[j] = Player2.drawList[j - 1];
      }
      Player2.drawList[k] = player2;

      Player2.drawCount++;

    }

    Player2.ballSprite.screenX = opponentX;

    Player2.ballSprite.screenY = opponentY;

    // Beyond +-135168 in world x, ballSprite is moved to just before the kind 3 entry when
    // isBallInFront() is false, and just after it when true.
    if ((Player2.ballSprite.worldX > 135168) || (Player2.ballSprite.worldX < -135168)) {
      int bricks = -1;

      int fortress = -1;

      for (int i = 0; i < Player2.drawCount; i++) {
        final Player2 player2;
        if ((player2 = Player2.drawList[i]).kind == 3) {

          bricks = i;

          continue;
        }
        if (player2.kind == 2) {

          fortress = i;
        }
      }

      if ((bricks != -1) && (fortress != -1)) {
        if (bricks < fortress) {

          if (!Player2.isBallInFront()) {
            for (int i = fortress; i > bricks; i--) {
              Player2.drawList[i] = Player2.drawList[i - 1];
            }
            Player2.drawList[bricks] = Player2.ballSprite;
          }
        } else if (Player2.isBallInFront()) {
          for (int i = fortress; i < bricks; i++) {
            Player2.drawList[i] = Player2.drawList[i + 1];
          }
          Player2.drawList[bricks] = Player2.ballSprite;
        }
      }
    }
    if (hudVisible) {

      int x = GameData.activeTeam.attacksRight ? 135168 : -135168;

      // Linear interpolation over 67 steps. For example, top 0, bottom 670 and sceneIndex - mode
      // of 33 give 330.
      final int y = MatchState.markerTopY + ((MatchState.markerBottomY - MatchState.markerTopY) * (sceneIndex - mode)) / 67;
      Player2.sideMarker.setAnimation((GameData.activeTeam.attacksRight ? 23 : 24), true);

      projectIso(x, y, 0);
      // The projected point is read back from targetX and frameCount after projectIso.
      Player2.sideMarker.screenX = targetX;
      Player2.sideMarker.screenY = frameCount;
      Player2.sideMarker.draw(canvasGraphics, cameraX, cameraY);
    }

    for (int i = 0; i < Player2.drawCount; i++) {
      if (Player2.drawList[i].kind == 2 &&
          ((((Player2.trailEnabled && needsRedraw)) && (MatchState.controlledPlayer.team.trailMode == 0)) ||
              (awayKitShown))) {
        Player2.drawingTrail = true;
        Player2 player2;
        final int bC1 = (player2 = Player2.drawList[i]).worldX;
        final int bD1 = player2.worldY;
        final int bE1 = player2.worldZ;
        final int cj1 = player2.frameIndex;
        final int ck1 = player2.frameTimer;

        // Kick type 7 draws no trail. Positions are stored as x, y, z per trailStride entries.
        for (int j = 0; (j < Player2.trailLength) && (Player2.kickType != 7); j++) {
          final int k;
          if (((Player2.kickType == 9) || (awayKitShown))) {
            k = j;
            player2.worldX = Player2.trailPositions[k * (Player2.trailStride)];
            player2.worldY = Player2.trailPositions[(k * (Player2.trailStride)) + 1];
            player2.worldZ = Player2.trailPositions[(k * (Player2.trailStride)) + 2];

            // The animation counts down along the trail. With trailLength 4, j = 0..3 uses 8..5
            // here and 4..1 in the other branch.
            player2.setAnimation((5 + Player2.trailLength - j) - 1, true);
          } else {
            k = j;
            player2.worldX = Player2.trailPositions[k * (Player2.trailStride)];
            player2.worldY = Player2.trailPositions[(k * (Player2.trailStride)) + 1];
            player2.worldZ = Player2.trailPositions[(k * (Player2.trailStride)) + 2];

            player2.setAnimation((1 + Player2.trailLength - j) - 1, true);
          }

          player2.project(cameraX, cameraY);
          player2.draw(canvasGraphics, cameraX, cameraY);
        }

        // The real position and frame state are restored and projected again, so the normal draw
        // below is unaffected.
        player2.worldX = bC1;
        player2.worldY = bD1;
        player2.worldZ = bE1;
        player2.setAnimation(0, true);

        player2.frameIndex = cj1;
        player2.frameTimer = ck1;
        player2.project(cameraX, cameraY);

        Player2.drawingTrail = false;
      }
      Player2.drawList[i].draw(canvasGraphics, cameraX, cameraY);
    }

    if (awayKitShown) {
      Player2.effectSprite.draw(canvasGraphics, cameraX, cameraY);
      Player2.effectSprite.animate();
      if (Player2.effectSprite.finished) {
        awayKitShown = false;
      }
    }

    if (drawingSprites) {
      for (int i = 0; i < Player2.entityCount; i++) {
        final Player2 player2;

        if ((player2 = Player2.entities[i]).kind == 2) {

          int absolutevelocity = Math.abs(player2.velocityX) +
              Math.abs(player2.velocityY) + Math.abs(player2.velocityZ);

          if (absolutevelocity > 1024) {
            absolutevelocity = 1024;
          }

          // faster movement animates more often
          final int drawperiod = 10 - (absolutevelocity >> 6);
          if ((tickSkip++ >= drawperiod) && (drawperiod < 8)) {

            tickSkip = 0;
            player2.animate();
          }
        } else if ((player2.state != 3)) {
          player2.animate();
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
      // read may fill fewer bytes than count; the unfilled bytes stay zero.
      stream.read(values);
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

  private static void drawSpriteAt(final Sprite sprite, final int x, final int y, final boolean flag) {
    sprite.setPosition(x, y);
    sprite.update();
    sprite.draw(canvasGraphics, flag);
  }

  static int boardSize;

  static int lastRound;

  private static Graphics canvasGraphics;

  public static boolean drawingSprites;

  private Image splashLogo;

  private int frameDelay = 64;

  private long endMillis = 2048;

  private static long startMillis;

  private byte fontSize = (byte) 2;

  private final byte[] rc4State = new byte[256];

  private int tickA;

  private int tickB;

  private int digestA;

  private int digestB;

  private int digestC;

  private int cachedWidth;

  private int cachedHeight;

  private long lastStamp;

  private int bufferLength;

  private byte[] digestBuffer;

  private int[] digestWords;

  public static byte[] cellValues;

  /**
   * Returns 0 until incrementSession has raised hideState to at least 1.
   */
  public static long now() {
    return hideState >= 1 ? System.currentTimeMillis() : 0L;
  }

  public static boolean cutsceneActive;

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
    this.tickA = 0;
    // i is always 0 here, so both keystream indices restart at 0.
    this.tickB = i;
  }

  private void cipherBlock(final byte[] source, final int srcOffset, final byte[] target, final int offset,
      final int length) {
    int i = this.tickA;
    int j = this.tickB;
    for (int k = 0; k < length; k++) {
      // tickA and tickB carry i and j between calls, so consecutive calls continue one keystream
      // instead of restarting it.
      j = j + this.rc4State[i = i + 1 & 255] & 255;
      final byte tmp = this.rc4State[i];
      this.rc4State[i] = this.rc4State[j];
      this.rc4State[j] = tmp;
      target[offset + k] = (byte) (source[srcOffset + k] ^
          this.rc4State[this.rc4State[i] + this.rc4State[j] & 255]);
    }
    this.tickA = i;
    this.tickB = j;
  }

  // SHA-1 initial state
  private final void resetDigest() {
    this.digestA = 1732584193;
    this.digestB = -271733879;
    this.digestC = -1732584194;
    this.cachedWidth = 271733878;
    this.cachedHeight = 0;
    this.lastStamp = 0L;
    this.bufferLength = 0;
    this.cachedHeight = -1009589776;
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
    int d = this.cachedWidth;
    int e = this.cachedHeight;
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
    this.cachedWidth += d;
    this.cachedHeight += e;
    this.lastStamp += 512L;
  }

  private final void finishDigest(final byte[] digest, final int offset) {
    final byte[] buf;
    if ((buf = this.digestBuffer) != null) {
      final int i;
      // Message length in bits. For example, 7 + 16 bytes gives 184.
      long hiBytesLen = this.lastStamp + (((i = this.bufferLength) << 3));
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
    writeInt(digest, offset + 12, this.cachedWidth);
    writeInt(digest, offset + 16, this.cachedHeight);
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
    if ((totalLen = sealed.length) >= 36 && sealed[0] == this.fontSize) {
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
      for (int j = 0; j < textLines.length; j++) {
        textLines[j] = "" +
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
  private static final void DrawEffect(final Graphics g, final String text, final int x, final int y) {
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

  static int animX;

  static int playerOne;

  static short[][] fixtureScores;

  static String[] menuTexts;

  static String[] labels;

  static byte[][] blobs;

  static int moveLogSize;

  static byte lastResult;

  static int levelIndex2;

  static int lineupHome;

  static int cursor;

  static int gameMode;

  static int currentRound;

  static boolean inputLocked;

  static int loadCounter;

  static int loadStep;

  public static int cursorY;

  public static int score;

  public static int homeScore;

  public static int awayScore;

  public static int colorOffset;

  public static int paletteOffset;

  static boolean canRestart;

  public static int animFrame;

  static Random noise;

  static int awayKitIndex;

  static boolean awayKitShown;

  public GameCanvas(MIDlet midlet) {
    startMillis = 0L;
    GameCanvas.midlet = midlet;
    this.loadSplash();
    this.setFullScreenMode(true);
    Display.getDisplay(GameCanvas.midlet).setCurrent(this);
  }

  public void start() {
    new Thread(this).start();
  }

  /**
   * The verify methods return true when the hash does NOT match. startMillis is set to 0 in the
   * constructor, so the subtraction does not change the value.
   */
  public static boolean verifySlot6() {
    return (digest6 != hashString(textLines[6]) - startMillis);
  }

  public static boolean verifySlot0() {
    return (digest0 != hashString(textLines[0]) - startMillis);
  }

  public static boolean verifySlot4() {
    return (digest4 != hashString(textLines[4]) - startMillis);
  }
}
