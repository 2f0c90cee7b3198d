import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The rules of play and of its restarts, on the footballers /bo made, behind the wheel. */
public class MatchRulesTest {
    static MatchState[] home;
    static MatchState[] away;

    @BeforeClass
    public static void boot() {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameData.homeTeam.setTeam(0);
        GameData.awayTeam.setTeam(1);
        GameData.awayTeam.facing = 1;
        home = GameData.homeTeam.players;
        away = GameData.awayTeam.players;
    }

    @Before
    public void kickoffShape() {
        GameCanvas.matchPeriod = 1;
        GameCanvas.extraTimeOn = false;
        GameCanvas.difficulty = 2;
        GameData.sideTurn = 0;
        GameData.homeTeam.update();
        GameData.awayTeam.update();
        GameData.clearEvents();
        GameData.matchPhase = 0;
        Player2.placeBall(0, 0);
        MatchState.lastTouch = null;
        for (int i = 0; i < 11; i++) {
            home[i].reset();
            away[i].reset();
        }
    }

    static void put(MatchState m, int x, int y) {
        m.worldX = x;
        m.worldY = y;
    }

    @Test
    public void controlGoesToTheCarrierOrToTheFootballerBestPlacedForTheBall() {
        Player2.placeBall(50000, 0);
        put(home[9], 48000, 0);
        MatchState.controlledPlayer = home[1];
        MatchState.updateAll();
        assertSame(home[9], MatchState.controlledPlayer);
        MatchState.lead = home[5];
        MatchState.updateAll();
        assertSame(home[5], MatchState.controlledPlayer);
    }

    @Test
    public void passesAlongTheGroundAndThroughTheAirReachTheTeammate() {
        for (int lofted = 0; lofted < 2; lofted++) {
            put(home[5], 0, 0);
            put(home[9], 40000, 12000);
            MatchState.lead = home[5];
            Player2.ball.move();
            home[5].pass(home[9], lofted == 1);
            for (int i = 0; i < 80 && MatchState.lead == null; i++) {
                Player2.ball.move();
                home[9].take();
            }
            assertSame(home[9], MatchState.lead);
        }
    }

    @Test
    public void theKeeperSavesAShotThatComesWithinHisReach() {
        put(away[0], Player2.GOAL_LINE - 3000, 0);
        put(home[9], Player2.GOAL_LINE - 30000, 0);
        MatchState.lead = home[9];
        Player2.ball.move();
        home[9].shoot(0, 3600);
        for (int i = 0; i < 30 && MatchState.lead == null; i++) {
            Player2.ball.move();
            away[0].take();
        }
        assertSame(away[0], MatchState.lead);
        assertEquals(0, GameData.matchPhase);
    }

    @Test
    public void theBallFallsBouncesRollsAndStops() {
        GameData.matchPhase = -1;
        Player2 ball = Player2.ball;
        ball.worldZ = 12000;
        ball.velocityX = 1000;
        boolean bounced = false;
        for (int i = 0; i < 300; i++) {
            int fall = ball.velocityZ;
            ball.move();
            assertTrue(ball.worldZ >= 0);
            bounced |= fall < 0 && ball.velocityZ > 0;
        }
        assertTrue(bounced);
        assertEquals(0, ball.worldZ);
        assertEquals(0, ball.velocityX);
        assertTrue(ball.worldX > 20000);
    }

    @Test
    public void aBallOutGivesTheRestartToTheSideThatDidNotTouchItLast() {
        // home attacks the right goal: over its line off a home boot is a goal kick for away
        MatchState.lastTouch = home[9];
        GameData.checkOut(140000, 30000, 0);
        assertEquals(3, GameData.matchPhase);
        assertEquals(1, GameData.activeTeam);
        assertSame(away[0], MatchState.lead);
        GameData.matchPhase = 0;
        MatchState.lastTouch = away[3];
        GameData.checkOut(140000, 30000, 0);
        assertEquals(5, GameData.matchPhase);
        assertEquals(0, GameData.activeTeam);
        GameData.matchPhase = 0;
        MatchState.lastTouch = home[4];
        GameData.checkOut(-20000, -90000, 0);
        assertEquals(6, GameData.matchPhase);
        assertEquals(1, GameData.activeTeam);
        assertEquals(-Player2.TOUCH_LINE, Player2.ball.worldY);
        GameData.matchPhase = 0;
        int goals = GameData.homeTeam.goals;
        GameData.checkOut(140000, 2000, 1000);
        assertEquals(1, GameData.matchPhase);
        assertEquals(0, GameData.scoringSide);
        assertEquals(goals + 1, GameData.homeTeam.goals);
    }

    @Test
    public void halfTimeChangesEndsAndKickoffAndFullTimeFollowsTheSecondHalf() {
        GameData.queueEvent(9, 0, 0, 0);
        assertEquals(145, GameCanvas.messageLabel);
        GameCanvas.finishPeriod();
        assertEquals(2, GameCanvas.matchPeriod);
        assertEquals(2, GameData.matchPhase);
        assertEquals(1, GameData.activeTeam);
        assertFalse(GameData.homeTeam.attacksRight);
        assertTrue(GameData.awayTeam.attacksRight);
        assertTrue(GameData.awayTeam.hasBall);
        GameData.queueEvent(9, 1, 0, 0);
        assertEquals(146, GameCanvas.messageLabel);
    }
}
