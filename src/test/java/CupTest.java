import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;

/** A new cup from the wheel, three group rounds played on the pitch, into the knockouts. */
public class CupTest {

    static void key(int code, int menu) {
        GameStart.press(code);
        assertTrue("menu " + menu, GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == menu, 20));
        GameStart.sleep(300);
    }

    /** Runs code on the event thread, between two frames, and waits for it. */
    static void onGameThread(Runnable r) {
        Display.getDisplay(FOOTBALL2009.midlet).callSerially(r);
        GameStart.sleep(500);
    }

    /**
     * From the fixture screen 116 through the kits (117), the match options (118) and the level
     * loading (state 6) to the match on the pitch, then to the result screen 106. A match played
     * from the keys takes about four minutes, so, standing in for its play only, this sets the
     * final score and calls the program's own full-time step, finishPeriod (what the period-end
     * event calls), on the game's event thread.
     */
    static void playMatch(int goalsFor, int goalsAgainst) {
        key(53, 117);
        key(53, 118);
        GameStart.press(53);
        assertTrue("match", GameStart.waitFor(() -> GameCanvas.gameState == 4, 40));
        GameStart.sleep(1000);
        onGameThread(() -> {
            GameData.homeTeam.goals = GameData.homeTeam.score = goalsFor;
            GameData.awayTeam.goals = GameData.awayTeam.score = goalsAgainst;
            GameCanvas.matchPeriod = 2;
            GameCanvas.finishPeriod();
        });
        assertTrue("result", GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 106, 30));
        GameStart.sleep(500);
    }

    static int points(int team) {
        return GameCanvas.standings[team][1];
    }

    @Test
    public void newCupThroughTheGroupIntoTheKnockouts() {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameStart.sleep(1000);
        key(53, 110);
        key(53, 103);
        // team 0 plays group A: 1, then 2, then 3
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 116, 10));
        assertEquals(1, GameCanvas.gameType);
        assertEquals(0, GameCanvas.humanTeamId);
        int[] opponents = {1, 2, 3};
        for (int round = 0; round < 3; round++) {
            assertEquals(round, GameCanvas.cupRound);
            assertEquals(opponents[round], GameCanvas.fixtures[1]);
            playMatch(2, 0);
            key(53, 115);
            assertEquals(round + 1, GameCanvas.cupRound);
            assertEquals(3 * (round + 1), points(0));
            if (round < 2) {
                key(53, 114);
                key(53, 116);
            }
        }
        // after the last group round: the results (115), the stats (126), the first knockout round
        key(53, 126);
        key(53, 116);
        assertEquals(3, GameCanvas.cupRound);
        assertEquals(0, GameCanvas.bracket[0]);
        int runnerUpB = GameCanvas.bracket[1];
        assertTrue(runnerUpB >= 4 && runnerUpB < 8);
        assertEquals(runnerUpB, GameCanvas.fixtures[1]);
        playMatch(1, 0);
        key(53, 115);
        assertEquals(4, GameCanvas.cupRound);
        assertEquals(0, GameCanvas.bracket[16]);
        key(53, 116);
        assertEquals(0, GameCanvas.fixtures[0]);
    }
}
