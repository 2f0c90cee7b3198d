/*
 * Launches the game once and checks that it reaches the menu wheel (game state 2, menu state 101)
 * and that the label table is loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class BootTest {

    @BeforeClass
    public static void start() {
        GameStart.launch("GameStart");
    }

    @Test
    public void bootsThroughLogoAndLoadingToTheMenuWheel() {
        assertTrue(GameStart.waitFor(() -> GameStart.current() instanceof GameCanvas, 10));
        // This wait's result is not asserted, so on a timeout the assertEquals lines below fail
        // instead.
        GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30);
        assertEquals(2, GameCanvas.gameState);
        assertEquals(101, GameCanvas.menuState);
        assertEquals("跑动训练", GameCanvas.labels[31]);
    }
}
