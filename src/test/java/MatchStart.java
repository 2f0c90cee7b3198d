import static org.junit.Assert.assertTrue;

/**
 * Test support: a friendly match reached from the keys. From the wheel, item 1, 5 for the home
 * and the away team, the kits and the match options (left first for the shortest length); the
 * first match is the training one, which the left soft key leaves for the real match; the right
 * soft key skips the walk-out and 5 kicks off.
 */
public class MatchStart {

    static void toKickoff(boolean shortest) {
        GameStart.toMatchOptions(1);
        if (shortest) {
            GameStart.press(52);
        }
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 4 && GameData.matchPhase == 2, 30));
        GameStart.sleep(1000);
        GameStart.press(-6);
        assertTrue(GameStart.waitFor(() -> GameData.matchPhase == 101, 30));
        GameStart.sleep(500);
        GameStart.press(-7);
        assertTrue(GameStart.waitFor(() -> GameData.matchPhase == 2 && GameData.phaseStep == 3, 10));
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameData.matchPhase == 0, 5));
    }
}
