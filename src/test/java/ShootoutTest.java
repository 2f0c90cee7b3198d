import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Wheel item 2: two teams picked, a penalty shootout alone, kicked with the arrows and 0
 * and kept with the arrows, to its end and the result screen.
 */
public class ShootoutTest {

    /**
     * Plays a shootout from the keys to its end: the player's kicks aimed up and shot with 0,
     * the computer's kept with a dive down; 5 at the end goes on.
     */
    static void playShootout() {
        long end = System.currentTimeMillis() + 240000L;
        int kicks = 0;
        while (GameData.matchPhase != 9 && System.currentTimeMillis() < end) {
            if (GameData.matchPhase == 8 && GameData.phaseStep == 2) {
                if (!GameData.currentKicker.team.cpuControlled) {
                    GameStart.press(50);
                    assertTrue(GameStart.waitFor(() -> GameData.shotReady, 2));
                    assertEquals(-1, GameData.shotDirection);
                    GameStart.press(48);
                } else {
                    GameStart.press(56);
                    assertEquals(1, GameData.shotDirection);
                }
                assertTrue(GameStart.waitFor(() -> GameData.phaseStep != 2, 5));
                assertTrue(Player2.ball.velocityX != 0 || GameData.phaseStep == 4);
                kicks++;
            } else {
                GameStart.sleep(50);
            }
        }
        assertEquals(9, GameData.matchPhase);
        assertTrue(kicks >= 6);
        assertEquals(kicks, GameData.shootoutKicks);
        assertEquals(146, GameCanvas.messageLabel);
        assertNotEquals(GameData.homeTeam.score, GameData.awayTeam.score);
        assertTrue(GameStart.waitFor(() -> GameData.phaseTimer > 90, 10));
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 106, 30));
    }

    @Test
    public void wheelItemTwoPlaysAShootoutToTheResultScreen() {
        GameStart.toMatchOptions(2);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 4 && GameData.matchPhase == 8, 30));
        assertEquals(99, GameCanvas.matchPeriod);
        assertEquals(0, GameCanvas.gameMode);
        assertEquals(0, GameData.activeTeam);
        playShootout();
        int team = ((int[]) GameStart.field("selectedIndices"))[0];
        int column = GameData.homeTeam.score > GameData.awayTeam.score ? 0 : 2;
        int count = GameCanvas.teamResults[team * 3 + column];
        GameStart.sleep(1000);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 101, 10));
        assertEquals(count + 1, GameCanvas.teamResults[team * 3 + column]);
    }
}
