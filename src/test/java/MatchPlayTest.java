import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MatchPlayTest {

    @Test
    public void theBallMovesWhenShotAndTheFootballerRuns() {
        MatchStart.toKickoff(false);
        // the kickoff pass reaches the home side, whose carrier the keys now run
        assertTrue(GameStart.waitFor(() -> MatchState.lead != null && MatchState.lead == MatchState.controlledPlayer, 10));
        MatchState shooter = MatchState.controlledPlayer;
        assertSame(GameData.homeTeam, shooter.team);
        GameStart.display().keyPressed(48);
        GameStart.sleep(300);
        GameStart.display().keyReleased(48);
        assertTrue(GameStart.waitFor(() -> MatchState.shooter == shooter, 2));
        int ballX = Player2.ball.worldX;
        GameStart.sleep(300);
        assertTrue(Player2.ball.worldX > ballX + 3000);

        MatchState runner = MatchState.controlledPlayer;
        int x = runner.worldX;
        GameStart.display().keyPressed(50);
        GameStart.sleep(800);
        GameStart.display().keyReleased(50);
        assertTrue(runner.worldX > x + 3000);
    }
}
