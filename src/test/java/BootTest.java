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
    public void gameCanvasRunsItsFirstFrames() {
        assertTrue(GameStart.waitFor(() -> GameStart.current() instanceof GameCanvas, 10));
        assertTrue(GameStart.waitFor(() -> GameCanvas.frameTicks > 10, 20));
        System.out.println("state " + GameCanvas.gameState + " phase " + GameCanvas.phase);
    }
}
