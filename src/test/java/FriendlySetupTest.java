import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FriendlySetupTest {

    @Test
    public void friendlyGoesFromTeamPickThroughKitsAndOptionsToTheLevelLoad() {
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        GameStart.press(56);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 103, 5));
        GameStart.press(53);
        // Right moves one column of four: team 4.
        GameStart.press(54);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 117, 5));
        int[] teams = (int[]) GameStart.field("selectedIndices");
        assertEquals(0, teams[0]);
        assertEquals(4, teams[1]);
        // Kit pairing 0 dresses the home side in its first kit and the away side in its second,
        // pairing 1 the other way round.
        GameStart.sleep(300);
        assertEquals(0, GameCanvas.homeKitIndex);
        assertEquals(9, GameCanvas.awayKitIndex);
        GameStart.press(54);
        GameStart.sleep(300);
        assertEquals(1, GameCanvas.homeKitIndex);
        assertEquals(8, GameCanvas.awayKitIndex);
        // Back to the team pick, whose cursor still moves: team 8 at home, team 4 away.
        GameStart.press(-7);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 103, 5));
        GameStart.press(54);
        assertEquals(8, teams[0]);
        GameStart.press(53);
        GameStart.press(54);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 117, 5));
        assertEquals(4, teams[1]);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 118, 5));
        GameStart.press(56);
        GameStart.press(54);
        GameStart.press(56);
        GameStart.press(54);
        GameStart.press(54);
        assertEquals(1, GameCanvas.pitchIndex);
        assertEquals(2, GameCanvas.weather);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 6, 5));
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 3 || GameCanvas.gameState == 4, 30));
    }
}
