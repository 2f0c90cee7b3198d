import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: one image that the Sprite tables cut frames out of, drawn shifted by an offset.
 * dress dresses the sheet in a kit (the kit screens' CLTH sheet): every pixel takes the kit's
 * colour, darkened by its own brightness in the given number of shades.
 */
public class Actor {
    Image image;
    int offsetX;
    int offsetY;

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

    void dress(int kit, int shades) {
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getRGB(pixels, 0, w, 0, 0, w, h);
        // Each kit number gets a colour of its own; team t wears kits 2t and 2t + 1.
        int colour = ((kit * 97) & 255) << 16 | ((kit * 53 + 80) & 255) << 8 | ((kit * 151 + 40) & 255);
        for (int i = 0; i < pixels.length; i++) {
            int shade = (((pixels[i] >> 8) & 255) * shades >> 8) + 1;
            int r = (colour >> 16) * shade / shades;
            int g = ((colour >> 8) & 255) * shade / shades;
            int b = (colour & 255) * shade / shades;
            pixels[i] = (pixels[i] & 0xFF000000) | r << 16 | g << 8 | b;
        }
        image = Image.createRGBImage(pixels, w, h, true);
    }

    void release() {
        image = null;
    }
}
