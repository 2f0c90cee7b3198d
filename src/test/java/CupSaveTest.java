import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * A cup round and the settings are saved, the MIDlet restarts, and "continue"
 * resumes the cup at the same round with the same tables while "gc2007" brings back the settings
 * and the results.
 */
public class CupSaveTest {

    static void setPrivate(String name, Object value) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getPrivate(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static byte[][] copy(byte[][] table) {
        byte[][] c = new byte[table.length][];
        for (int i = 0; i < table.length; i++) {
            c[i] = table[i].clone();
        }
        return c;
    }

    @Test
    public void cupRoundAndSettingsSurviveARestart() throws Exception {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameStart.sleep(1000);
        // options: difficulty up twice, sound left on
        for (int i = 0; i < 3; i++) {
            GameStart.press(56);
            GameStart.sleep(600);
        }
        CupTest.key(53, 120);
        GameStart.press(56);
        GameStart.press(53);
        GameStart.press(53);
        assertEquals(2, GameCanvas.difficulty);
        CupTest.key(-7, 101);
        for (int i = 0; i < 4; i++) {
            GameStart.press(56);
            GameStart.sleep(600);
        }
        // the cup with team 5, group B
        CupTest.key(53, 110);
        CupTest.key(53, 103);
        GameStart.press(54);
        GameStart.press(56);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 116, 10));
        assertEquals(5, GameCanvas.humanTeamId);
        CupTest.playMatch(3, 1);
        CupTest.key(53, 115);
        int round = GameCanvas.cupRound;
        byte[][] records = copy(GameCanvas.standings);
        byte[] results = GameCanvas.fixtures.clone();
        assertEquals(1, round);
        assertEquals(3, records[5][1]);
        assertEquals(1, GameCanvas.teamResults[5 * 3]);

        // The restart: the cup, the results and the settings go back to what a new JVM starts
        // with (the static block's values), then the game boots again from its start state 16,
        // through the logo to the loading, which reads "gc2007"; the record stores live on, as
        // on the phone.
        CupTest.onGameThread(() -> {
            GameCanvas.cupRound = 0;
            GameCanvas.humanTeamId = 0;
            GameCanvas.teamCount = 0;
            GameCanvas.gameType = 0;
            GameCanvas.standings = new byte[32][7];
            GameCanvas.bracket = new byte[32];
            GameCanvas.fixtures = new byte[64];
            GameCanvas.teamResults = new byte[263];
            GameCanvas.difficulty = 0;
            GameCanvas.matchesPlayed = 0;
            GameCanvas.nextMenuState = 101;
            try {
                setPrivate("hintsOn", true);
                setPrivate("selectedIndices", new int[2]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            GameCanvas.setGameState(16);
        });
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameStart.sleep(1000);
        assertEquals(2, GameCanvas.difficulty);
        assertEquals(true, getPrivate("hintsOn"));
        assertEquals(1, GameCanvas.matchesPlayed);
        assertEquals(1, GameCanvas.teamResults[5 * 3]);

        // wheel item 0, then "continue"
        for (int i = (int) getPrivate("menuCursor"); i % 7 != 0; i++) {
            GameStart.press(56);
            GameStart.sleep(600);
        }
        CupTest.key(53, 110);
        GameStart.press(54);
        CupTest.key(53, 114);
        assertEquals(round, GameCanvas.cupRound);
        assertEquals(5, GameCanvas.humanTeamId);
        for (int team = 0; team < 32; team++) {
            assertArrayEquals(records[team], GameCanvas.standings[team]);
        }
        assertArrayEquals(results, GameCanvas.fixtures);
        // round 1 pairs team 5 with team 7
        CupTest.key(53, 116);
        assertEquals(7, ((int[]) getPrivate("selectedIndices"))[1]);
    }
}
