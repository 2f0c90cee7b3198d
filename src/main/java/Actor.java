import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image that the Sprite tables cut frames out of, drawn shifted by an offset.
 * setFrame picks the kit variant of a sheet that holds several (the kit screens' CLTH sheet),
 * each variant being a band of the image's height divided by their count.
 */
public class Actor {
    Image image;
    int offsetX;
    int offsetY;
    int variant;
    int variantCount = 1;

    void load(String path) {
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    void setFrame(int variant, int count) {
        this.variant = variant % count;
        variantCount = count;
    }

    void reset() {
        variant = 0;
        variantCount = 1;
    }

    void release() {
        image = null;
    }
}
