import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A whole friendly of the shortest length from the keys: goals, each with its replay (5 pauses it,
 * the soft key leaves it for the kickoff), half time, the second half with ends changed, full
 * time, the result screen, and the result counted for the home team.
 */
public class FriendlyMatchTest {

    @Test
    public void aShortMatchRunsToTheResultScreenAndItsResultIsCounted() throws Exception {
        MatchStart.toKickoff(true);
        boolean homeAttacksRight = GameData.homeTeam.attacksRight;
        int replays = 0;
        long end = System.currentTimeMillis() + 600000L;
        while (GameCanvas.menuState != 106 && System.currentTimeMillis() < end) {
            if (GameCanvas.gameState == 2 && GameCanvas.menuState == 50) {
                assertEquals(1, GameData.matchPhase);
                int at = GameCanvas.playbackPos;
                GameStart.sleep(300);
                assertTrue(GameCanvas.playbackPos != at || GameCanvas.playbackPos == GameCanvas.ringEnd);
                GameStart.press(53);
                assertTrue(!GameCanvas.replayAutoPlay);
                GameStart.press(-6);
                assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 4 && GameData.matchPhase == 2, 5));
                replays++;
            } else if (GameData.matchPhase == 9) {
                GameStart.press(53);
            } else {
                // kickoffs and restarts of the player's side wait for 5
                GameStart.press(53);
                if (GameCanvas.matchPeriod == 2) {
                    assertTrue(homeAttacksRight != GameData.homeTeam.attacksRight);
                }
            }
        }
        assertEquals(106, GameCanvas.menuState);
        Field teamField = GameCanvas.class.getDeclaredField("selectedIndices");
        teamField.setAccessible(true);
        int team = ((int[]) teamField.get(null))[0];
        int home = GameData.homeTeam.score;
        int away = GameData.awayTeam.score;
        // every goal, not only the first, gets its replay
        assertTrue(home + away > 1);
        assertEquals(home + away, replays);
        int column = home > away ? 0 : home == away ? 1 : 2;
        int count = GameCanvas.teamResults[team * 3 + column];
        GameStart.sleep(1000);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 101, 10));
        assertEquals(count + 1, GameCanvas.teamResults[team * 3 + column]);
    }
}
