import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of a drawn knockout: extra time, then the penalty shootout and its winner. */
public class ShootoutRulesTest {

    @BeforeClass
    public static void boot() {
        MatchRulesTest.boot();
    }

    static void score(int home, int away) {
        GameData.homeTeam.goals = GameData.homeTeam.score = home;
        GameData.awayTeam.goals = GameData.awayTeam.score = away;
    }

    /** The end of the running period, as the clock queues it; then 5, as the player goes on. */
    static void endPeriod() {
        GameData.queueEvent(9, GameData.sideTurn, 0, 0);
    }

    /** A shootout after a 1:1, home kicking first, as finishPeriod starts it. */
    static void startShootout() {
        GameCanvas.matchPeriod = 99;
        GameData.shootoutKicks = 0;
        GameData.sideTurn = 0;
        score(1, 1);
        GameData.queueEvent(8, 0, 101888, 1024);
    }

    /** The kick in flight goes in or not; its count and the pause that follows it. */
    static void kick(boolean scored) {
        GameData.phaseStep = 3;
        GameData.kickScored = scored;
        GameData.phaseTimer = 39;
        GameData.updateMatch();
        GameData.phaseTimer = 29;
        GameData.updateMatch();
    }

    @Test
    public void extraTimeOnlyWhenLevelInAKnockoutThenPenaltiesWhenStillLevel() {
        GameCanvas.extraTimeOn = GameCanvas.penaltiesOn = false;
        GameCanvas.matchPeriod = 2;
        score(1, 1);
        // a group match (neither flag set) ends level
        assertTrue(GameCanvas.isMatchOver());
        GameCanvas.extraTimeOn = GameCanvas.penaltiesOn = true;
        score(2, 1);
        assertTrue(GameCanvas.isMatchOver());
        score(1, 1);
        endPeriod();
        assertEquals(146, GameCanvas.messageLabel);
        GameCanvas.finishPeriod();
        assertEquals(3, GameCanvas.matchPeriod);
        assertEquals(2, GameData.matchPhase);
        endPeriod();
        assertEquals(147, GameCanvas.messageLabel);
        GameCanvas.finishPeriod();
        assertEquals(4, GameCanvas.matchPeriod);
        score(2, 1);
        assertTrue(GameCanvas.isMatchOver());
        score(2, 2);
        endPeriod();
        assertEquals(148, GameCanvas.messageLabel);
        GameCanvas.finishPeriod();
        assertEquals(99, GameCanvas.matchPeriod);
        assertEquals(8, GameData.matchPhase);
        assertSame(GameData.homeTeam.players[10], GameData.currentKicker);
        assertEquals(0, GameData.shootoutKicks);
    }

    @Test
    public void theShootoutEndsOnceTheOtherSideCannotCatchUpWithinFiveKicksEach() {
        startShootout();
        // home scores, away misses: 3:0 after five kicks leaves away two to make three
        for (int i = 0; i < 5; i++) {
            kick(i % 2 == 0);
            assertEquals(8, GameData.matchPhase);
            assertEquals(i % 2 == 0 ? 1 : 0, GameData.activeTeam);
        }
        kick(false);
        assertEquals(9, GameData.matchPhase);
        assertEquals(6, GameData.shootoutKicks);
        assertEquals(146, GameCanvas.messageLabel);
        assertEquals(4, GameData.homeTeam.score);
        assertEquals(1, GameData.awayTeam.score);
        assertEquals(1, GameData.homeTeam.goals);
        assertTrue(GameData.shootoutGoals[4] && !GameData.shootoutGoals[5]);
    }

    @Test
    public void levelAfterFiveKicksEachGoesToSuddenDeathWhichAPairDecides() {
        startShootout();
        for (int i = 0; i < 10; i++) {
            kick(true);
        }
        assertEquals(8, GameData.matchPhase);
        // the sixth pair: home kicks with its sixth footballer from the end
        assertSame(GameData.homeTeam.players[5], GameData.currentKicker);
        kick(true);
        assertEquals(8, GameData.matchPhase);
        kick(true);
        kick(false);
        assertEquals(8, GameData.matchPhase);
        assertFalse(GameData.shootoutGoals[2]);
        kick(true);
        assertEquals(9, GameData.matchPhase);
        assertEquals(14, GameData.shootoutKicks);
        assertEquals(7, GameData.homeTeam.score);
        assertEquals(8, GameData.awayTeam.score);
        assertTrue(GameCanvas.isMatchOver());
    }
}
