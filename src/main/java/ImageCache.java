import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A group of image frames that entities draw from. images holds the shared pictures the groups
 * cut their frames from, all the groups read from /bo, and sprites the groups by drawing layer.
 */
public class ImageCache {
    static Image[] images = new Image[4];
    static ImageCache[] all;
    static ImageCache[] sprites;

    int index;

    static int transformFor(boolean flipX, boolean flipY) {
        return 0;
    }

    void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame, int action) {
    }

    void load(DataInputStream stream) throws Exception {
    }
}
