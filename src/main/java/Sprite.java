import javax.microedition.lcdui.Graphics;

/**
 * Draws the frames of one of the 13 animation tables that GameCanvas.readSpriteData fills from
 * /anim.bin, cut out of an Actor's sheet, and plays the table's sequences.
 * A frame is a list of parts of four shorts: the rectangle it shows (x, y, w, h in frameRects),
 * its offset from the anchor point and its transform. A sequence is a list of steps: a frame, how
 * many updates it stays, and an offset of two bytes.
 */
public class Sprite {
    static short[][] frameRects;
    static short[][] framePartStarts;
    static short[][] frameParts;
    static short[][] sequenceStarts;
    static byte[][] sequenceFrames;
    static byte[][] sequenceDelays;
    static byte[][] sequenceOffsets;

    int table;
    Actor sheet;
    boolean loop;
    int currentAnim;
    int currentFrame;
    boolean finished;
    int posX;
    int posY;
    private int step;
    private int delay;
    private int clipX;
    private int clipY;
    private int clipW = -1;
    private int clipH;

    Sprite(int x, int table, int anim, Actor sheet, boolean loop) {
        this(x, -1, table, anim, sheet, loop);
    }

    Sprite(int x, int y, int table, int anim, Actor sheet, boolean loop) {
        posX = x;
        posY = y;
        this.table = table;
        this.sheet = sheet;
        this.loop = loop;
        setAnimation(anim);
    }

    /**
     * Sprites keep nothing but their sheet, so a sprite the game drops is collected with it and
     * one it still holds keeps drawing: there is nothing more to free.
     */
    static void releaseAll() {
    }

    void setAnimation(int anim) {
        currentAnim = anim;
        step = 0;
        delay = 0;
        finished = anim < 0;
        currentFrame = anim < 0 ? 0 : sequenceFrames[table][sequenceStarts[table][anim]] & 255;
    }

    void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * One tick of the current sequence. At its end the sprite is finished; a looping one plays on
     * from its first step, any other stays on its last.
     */
    void update() {
        if (currentAnim < 0 || finished) {
            return;
        }
        int start = sequenceStarts[table][currentAnim];
        int count = sequenceStarts[table][currentAnim + 1] - start;
        if (++delay < sequenceDelays[table][start + step]) {
            return;
        }
        delay = 0;
        if (step + 1 < count) {
            step++;
        } else {
            finished = true;
            step = loop ? 0 : step;
        }
        currentFrame = sequenceFrames[table][start + step] & 255;
    }

    /** Steps straight to the next frame of the table, wrapping at its end. */
    void nextFrame() {
        currentFrame = (currentFrame + 1) % (framePartStarts[table].length - 1);
    }

    /** Draws the current step of the sequence at the sprite's position, mirrored when flip is set. */
    void draw(Graphics g, boolean flip) {
        if (currentAnim < 0) {
            drawFrameTransformed(g, posX, posY, currentFrame, flip ? 2 : 0);
            return;
        }
        int index = (sequenceStarts[table][currentAnim] + step) << 1;
        int dx = sequenceOffsets[table][index];
        drawFrameTransformed(g, posX + (flip ? -dx : dx), posY + sequenceOffsets[table][index + 1], currentFrame, flip ? 2 : 0);
    }

    void drawFrame(Graphics g, int x, int y, int frame) {
        drawFrameTransformed(g, x, y, frame, 0);
    }

    /** Draws the frame count times, each a pixel further right, from x + dx. */
    void paintRepeat(Graphics g, int x, int y, int dx, int count) {
        for (int i = 0; i < count; i++) {
            drawFrame(g, x + dx + i, y, currentFrame);
        }
    }

    /**
     * Draws one frame with its anchor at (x, y). Transform 2 (mirror) flips the parts' offsets
     * around the anchor as well as their pixels.
     */
    void drawFrameTransformed(Graphics g, int x, int y, int frame, int transform) {
        if (sheet == null || sheet.image == null || frame < 0 || frame + 1 >= framePartStarts[table].length) {
            return;
        }
        x += sheet.offsetX;
        y += sheet.offsetY;
        if (clipW >= 0) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        short[] parts = frameParts[table];
        short[] rects = frameRects[table];
        for (int p = framePartStarts[table][frame]; p < framePartStarts[table][frame + 1]; p += 4) {
            int r = parts[p] << 2;
            int w = rects[r + 2];
            int h = rects[r + 3];
            int dx = parts[p + 1];
            int partTransform = parts[p + 3] ^ (transform == 2 ? 2 : 0);
            if (transform == 2) {
                dx = -dx - w;
            }
            g.drawRegion(sheet.image, rects[r], rects[r + 1], w, h,
                    partTransform & 7, x + dx, y + parts[p + 2], Graphics.TOP | Graphics.LEFT);
        }
        if (clipW >= 0) {
            g.setClip(0, 0, 240, 320);
        }
    }

    /** Limits later drawing to a rectangle of the screen, until resetRegion. */
    void setRegion(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    void resetRegion() {
        clipW = -1;
    }
}
