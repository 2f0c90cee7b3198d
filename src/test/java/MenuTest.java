import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {

    private static void down(int times) {
        for (int i = 0; i < times; i++) {
            GameStart.press(56);
            GameStart.sleep(600);
        }
    }

    @Test
    public void optionsChangeDifficultyThenExitEndsTheMidlet() {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameStart.sleep(1000);
        down(3);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 120, 5));
        int difficulty = GameCanvas.difficulty;
        down(1);
        GameStart.press(53);
        GameStart.sleep(500);
        assertNotEquals(difficulty, GameCanvas.difficulty);
        GameStart.press(-7);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 101, 5));
        down(3);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 124, 5));
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> FOOTBALL2009.midlet == null, 10));
        assertEquals(2, GameCanvas.gameState);
    }
}
