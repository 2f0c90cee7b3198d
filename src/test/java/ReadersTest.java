import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The readers of the game's data: squads from /db.bin, sprites from /anim.bin, /duh. */
public class ReadersTest {

    @BeforeClass
    public static void bootToTheWheel() {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void teamPickReadsTheSquadRecordOfTheTeamUnderTheCursor() {
        GameStart.press(56);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 103, 5));
        assertEquals("巴西", GameCanvas.sideTeamNames[0]);
        assertEquals("No.1", GameCanvas.unitNames[0][0]);
        assertEquals("No.32", GameCanvas.unitNames[0][31]);
        // Stats byte 0x1B unpacks low bits first, each field stored as 3 minus its value.
        assertEquals(0, GameCanvas.unitRecords[0]);
        assertEquals(1, GameCanvas.unitRecords[1]);
        assertEquals(2, GameCanvas.unitRecords[2]);
        assertEquals(3, GameCanvas.unitRecords[3]);
        assertEquals(41, GameCanvas.unitRecords[31 * 10 + 5]);
        // Each unit record is 7 bytes, so the last one read is the unit's own, not the next name's.
        assertEquals(5, GameCanvas.unitRecords[31 * 10 + 6]);
        assertEquals(31, GameCanvas.unitRecords[31 * 10 + 8]);
    }

    @Test
    public void spriteFramesAreCutFromTheSheetAroundTheAnchor() {
        Actor sheet = new Actor();
        sheet.load("/FLAG");
        sheet.setOffset(0, 4);
        Sprite sprite = new Sprite(-1, -1, 1, -1, sheet, false);
        Image screen = Image.createImage(64, 64);
        sprite.drawFrame(screen.getGraphics(), 20, 20, 3);
        // The part sits 8 pixels up and left of the anchor, moved by the sheet's offset.
        assertEquals(0xC83C3C, pixel(screen, 12, 16));
        assertEquals(0xC83C3C, pixel(screen, 27, 31));
        assertEquals(0xFFFFFF, pixel(screen, 11, 16));
        assertEquals(0xFFFFFF, pixel(screen, 27, 32));
    }

    @Test
    public void animationsFinishAtTheirLastStepAndOnlyLoopingOnesPlayOn() {
        Actor sheet = new Actor();
        Sprite once = new Sprite(-1, -1, 0, 1, sheet, false);
        Sprite looping = new Sprite(-1, -1, 0, 1, sheet, true);
        assertEquals(4, once.currentFrame);
        for (int i = 0; i < 7; i++) {
            once.update();
            looping.update();
        }
        // Four steps of two ticks each: the seventh tick reaches the last step, frame 7.
        assertFalse(once.finished);
        assertEquals(7, once.currentFrame);
        once.update();
        looping.update();
        assertTrue(once.finished);
        assertTrue(looping.finished);
        assertEquals(7, once.currentFrame);
        assertEquals(4, looping.currentFrame);
    }

    @Test
    public void paletteImageDecodesItsRuns() throws Exception {
        Image image = (Image) GameStart.field("meterImage");
        assertEquals(80, image.getWidth());
        assertEquals(14, image.getHeight());
        assertEquals(0x808080, pixel(image, 0, 0));
        assertEquals(0x808080, pixel(image, 79, 13));
    }
}
