import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseQuitTest {

    @Test
    public void theLeftSoftKeyPausesFiveResumesAndQuitLeadsBackToTheWheel() {
        MatchStart.toKickoff(false);
        GameStart.press(-6);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuIndex == 3, 5));
        int timer = GameData.phaseTimer;
        GameStart.sleep(500);
        assertEquals(timer, GameData.phaseTimer);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 4 && GameData.phaseTimer > timer, 5));
        GameStart.press(-6);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuIndex == 3, 5));
        GameStart.press(56);
        GameStart.press(56);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuIndex == 124, 5));
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuIndex == 101, 30));
    }
}
