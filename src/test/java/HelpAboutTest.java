import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {

    @Test
    public void helpAndAboutOpenFromTheWheelAndTheSoftKeyReturns() {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameStart.sleep(1000);
        for (int i = 0; i < 4; i++) {
            GameStart.press(56);
            GameStart.sleep(600);
        }
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 121, 5));
        GameStart.press(-7);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 101, 5));
        GameStart.press(56);
        GameStart.sleep(600);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 119, 5));
    }
}
