import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A new game's first match is the training: the run lesson with its key icons, then the
 * shot lesson, each opened by its text; the left soft key starts the real match.
 */
public class TrainingTest {

    @Test
    public void theFirstMatchIsTheTrainingAndTheSoftKeyStartsTheRealMatch() {
        GameStart.toMatchOptions(1);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 4 && GameData.paused, 30));
        assertEquals(6, GameCanvas.gameMode);
        assertEquals(2, GameData.lesson);
        assertEquals(176, GameCanvas.messageLabel);
        // the panel stays a few frames before a key closes it
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameTicks > GameData.pauseEnd, 5));
        GameStart.press(-7);
        assertTrue(GameStart.waitFor(() -> !GameData.paused && GameData.matchPhase == 2 && GameData.phaseStep == 3, 10));
        // each of the eight directions once: 2 3 6 9 8 7 4 1
        int[] keys = {50, 51, 54, 57, 56, 55, 52, 49};
        for (int i = 0; i < 8; i++) {
            assertEquals(2, GameData.lesson);
            GameStart.press(keys[i]);
        }
        assertTrue(GameStart.waitFor(() -> GameData.paused && GameData.lesson == 51, 5));
        assertEquals(177, GameCanvas.messageLabel);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameTicks > GameData.pauseEnd, 5));
        GameStart.press(48);
        assertTrue(GameStart.waitFor(() -> !GameData.paused, 5));
        assertEquals(0, GameData.matchPhase);
        assertTrue(GameData.homeTeam.players[9].inPlay);
        assertFalse(GameData.homeTeam.players[8].inPlay);
        GameStart.press(-6);
        assertTrue(GameStart.waitFor(() -> GameData.matchPhase == 101, 30));
        assertEquals(0, GameCanvas.gameMode);
        assertEquals(-1, GameData.lesson);
        assertEquals(0, GameData.homeTeam.score + GameData.awayTeam.score);
    }
}
