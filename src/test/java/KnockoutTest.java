import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * In the cup, a knockout match level at full time goes to extra time, two periods run by
 * the program's clock, then to penalties, and the shootout's winner goes on in the bracket.
 */
public class KnockoutTest {

    static void level() {
        int goals = Math.max(GameData.homeTeam.goals, GameData.awayTeam.goals);
        GameData.homeTeam.goals = GameData.homeTeam.score = goals;
        GameData.awayTeam.goals = GameData.awayTeam.score = goals;
    }

    @Test
    public void aLevelKnockoutGoesThroughExtraTimeAndPenaltiesToTheNextRound() {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameStart.sleep(1000);
        CupTest.key(53, 110);
        CupTest.key(53, 103);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 116, 10));
        for (int round = 0; round < 3; round++) {
            CupTest.playMatch(2, 0);
            CupTest.key(53, 115);
            CupTest.key(53, round < 2 ? 114 : 126);
            CupTest.key(53, 116);
        }
        assertEquals(3, GameCanvas.cupRound);
        CupTest.key(53, 117);
        CupTest.key(53, 118);
        // the shortest length: 15 minutes of extra time take 30 seconds
        GameStart.press(52);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 4 && GameData.matchPhase == 101, 40));
        GameStart.press(-7);
        assertTrue(GameStart.waitFor(() -> GameData.matchPhase == 2 && GameData.phaseStep == 3, 10));
        GameStart.press(53);
        // Standing in for the 89 minutes before (the whole match takes minutes): the second
        // half with a second to go at 1:1; the program's own clock ends it.
        CupTest.onGameThread(() -> {
            GameCanvas.matchPeriod = 2;
            GameCanvas.periodElapsed = GameCanvas.periodMillis - 1000;
            GameData.homeTeam.goals = GameData.homeTeam.score = 1;
            GameData.awayTeam.goals = GameData.awayTeam.score = 1;
        });
        long end = System.currentTimeMillis() + 240000L;
        boolean[] ended = new boolean[5];
        while (GameCanvas.matchPeriod != 99 && System.currentTimeMillis() < end) {
            if (GameCanvas.gameState == 2 && GameCanvas.menuState == 50) {
                GameStart.press(-6);
            } else if (GameData.matchPhase == 9) {
                ended[GameCanvas.matchPeriod] = true;
                assertEquals(144 + GameCanvas.matchPeriod, GameCanvas.messageLabel);
                GameStart.waitFor(() -> GameData.phaseTimer > 90, 10);
                GameStart.press(53);
            } else if (GameCanvas.matchPeriod == 4 && (GameData.matchPhase == 0 || GameData.matchPhase == 2)
                    && GameData.homeTeam.goals != GameData.awayTeam.goals) {
                // the computer may have scored in extra time: level again, at the latest at the
                // kickoff after the goal, so that the shootout follows (extra time alone settling
                // it is a rules test)
                CupTest.onGameThread(KnockoutTest::level);
            } else {
                GameStart.press(53);
            }
        }
        assertTrue(ended[2] && ended[3] && ended[4]);
        assertEquals(GameData.homeTeam.goals, GameData.awayTeam.goals);
        assertTrue(GameStart.waitFor(() -> GameData.matchPhase == 8, 5));
        ShootoutTest.playShootout();
        boolean won = GameData.homeTeam.score > GameData.awayTeam.score;
        CupTest.key(53, 115);
        assertEquals(4, GameCanvas.cupRound);
        assertEquals(won, GameCanvas.bracket[16] == GameCanvas.humanTeamId);
        assertEquals(!won, GameCanvas.eliminated);
    }
}
