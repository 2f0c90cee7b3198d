import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A group of image frames that entities draw from. images holds the shared pictures the groups
 * cut their frames from, all the groups read from /bo by drawing layer.
 * A group's layer is its index, the number each drawn frame is recorded under for the replay.
 */
public class ImageCache {
    static Image[] images = new Image[4];
    static ImageCache[] all;

    int index;
    int imageIndex;
    // four shorts a frame: x, y, width and height in the image; a frame is drawn with the middle
    // of its bottom edge on the point
    short[] frames;

    static int transformFor(boolean flipX, boolean flipY) {
        if (flipX) {
            return flipY ? Sprite.TRANS_ROT180 : Sprite.TRANS_MIRROR;
        }
        return flipY ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_NONE;
    }

    void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int action) {
        GameCanvas.writePacket(index, x, y, flipX, flipY, frame, action);
        Image image = images[imageIndex];
        if (image == null) {
            return;
        }
        int f = (frame % (frames.length >> 2)) << 2;
        int w = frames[f + 2];
        int h = frames[f + 3];
        g.drawRegion(image, frames[f], frames[f + 1], w, h, transformFor(flipX, flipY), x - w / 2, y - h, 0);
    }

    // The group: the image index and the frame count as unsigned bytes, then four shorts a frame.
    void load(DataInputStream stream) throws Exception {
        imageIndex = stream.readUnsignedByte();
        frames = new short[stream.readUnsignedByte() << 2];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = stream.readShort();
        }
    }
}
