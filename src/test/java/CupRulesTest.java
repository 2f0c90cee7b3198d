/*
 * Tests the cup rules by calling GameCanvas's private scheduleRound and playRound through
 * reflection on a booted game. Each test builds a seeded 32-team cup, sets the human match's
 * result, and then reads fixtures, standings and bracket. Fixtures hold four bytes per match:
 * home, away, home goals and away goals.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

/** The cup's rules: the pairings of each round, the group ranking, the bracket's winners. */
public class CupRulesTest {

    @BeforeClass
    public static void boot() {
        // The rules run in the booted game, which then idles on the wheel.
        GameStart.launch("GameStart");
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
    }

    /**
     * Invokes a private static no-argument method of GameCanvas by name, so setAccessible is
     * needed.
     */
    static void call(String method) throws Exception {
        Method m = GameCanvas.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(null);
    }

    /**
     * Returns the opponent chosen for the human team, kept at index 1 of the private
     * selectedIndices.
     */
    static int opponent() throws Exception {
        Field f = GameCanvas.class.getDeclaredField("selectedIndices");
        f.setAccessible(true);
        return ((int[]) f.get(null))[1];
    }

    /** A new 32-team cup for the given team, as 110 and 103 set it up. */
    static void newCup(int human, long seed) throws Exception {
        // A seeded source makes the draw and the simulated results repeat from run to run.
        GameCanvas.randomSource = new Random(seed);
        GameCanvas.gameType = 1;
        GameCanvas.teamCount = 32;
        call("resetTournament");
        GameCanvas.humanTeamId = human;
        Field f = GameCanvas.class.getDeclaredField("selectedIndices");
        f.setAccessible(true);
        ((int[]) f.get(null))[0] = human;
        for (int team = 0; team < 32; team++) {
            // Column 0 of each team's row gets 0, 10, 20, 30 or 40, by team mod 5.
            GameCanvas.standings[team][0] = (byte) (team % 5 * 10);
        }
    }

    /** The player's match as the result screen 106 records it: won 2:0, or lost 0:2. */
    static void humanResult(boolean win) {
        // Sets only the human match's score and playerResult, for playRound to pick up.
        GameData.homeTeam.goals = win ? 2 : 0;
        GameData.awayTeam.goals = win ? 0 : 2;
        GameCanvas.playerResult = (byte) (win ? 3 : 1);
    }

    static int goalDiff(int team) {
        // Goal difference is the short read from offset 5 of the team's standings row.
        return GameCanvas.readShort(GameCanvas.standings[team], 5);
    }

    /** Points, then goal difference: a better than b. */
    static boolean ahead(int a, int b) {
        int pa = GameCanvas.standings[a][1];
        int pb = GameCanvas.standings[b][1];
        // Equal points with equal goal difference still counts as ahead, because the comparison
        // uses >=.
        return pa > pb || pa == pb && goalDiff(a) >= goalDiff(b);
    }

    @Test
    public void groupRoundsPairEveryTeamOnceAndEachGroupMeetsInFull() throws Exception {
        newCup(6, 1);
        Set<String> met = new HashSet<>();
        for (int round = 0; round < 3; round++) {
            GameCanvas.cupRound = round;
            call("scheduleRound");
            // Copied before playRound, so the scheduled pairs can be compared with what playRound
            // leaves in fixtures.
            byte[] scheduled = GameCanvas.fixtures.clone();
            Set<Integer> seen = new HashSet<>();
            for (int match = 0; match < 16; match++) {
                int home = scheduled[match * 4];
                int away = scheduled[match * 4 + 1];
                // Teams 4g to 4g+3 form group g, so both sides of a group match give the same id
                // divided by four.
                assertEquals(home / 4, away / 4);
                assertTrue(seen.add(home) && seen.add(away));
                // A pair already seen in an earlier round fails here, so each pair meets at most
                // once.
                assertTrue(met.add(Math.min(home, away) + "-" + Math.max(home, away)));
                if (home == 6 || away == 6) {
                    // home + away - 6 is the side that isn't team 6; for example, 6 against 7
                    // gives 7.
                    assertEquals(home + away - 6, opponent());
                }
            }
            humanResult(true);
            call("playRound");
            // playRound plays the fixtures scheduleRound listed, in the same order
            for (int match = 0; match < 16; match++) {
                assertEquals(scheduled[match * 4], GameCanvas.fixtures[match * 4]);
                assertEquals(scheduled[match * 4 + 1], GameCanvas.fixtures[match * 4 + 1]);
            }
        }
        // Eight groups of four have 6 pairs each, so 48 distinct pairs means every pair in every
        // group met.
        assertEquals(8 * 6, met.size());
        // team 6 won its three matches: 9 points, 3 wins, goal difference 6
        assertEquals(9, GameCanvas.standings[6][1]);
        assertEquals(3, GameCanvas.standings[6][2]);
        assertEquals(6, goalDiff(6));
    }

    @Test
    public void theTopTwoByPointsThenGoalDifferenceGoOnAndMeetTheNeighbourGroup() throws Exception {
        int decidedByGoalDifference = 0;
        for (long seed = 1; seed <= 10; seed++) {
            newCup(0, seed);
            for (int round = 0; round < 3; round++) {
                GameCanvas.cupRound = round;
                call("scheduleRound");
                // Team 0 wins rounds 0 and 2 and loses round 1, for 6 points.
                humanResult(round != 1);
                call("playRound");
            }
            for (int group = 0; group < 8; group++) {
                // A1 B2 B1 A2: a group winner meets the neighbouring group's runner-up
                int base = group / 2 * 4;
                int winner = GameCanvas.bracket[base + (group % 2 == 0 ? 0 : 2)];
                int second = GameCanvas.bracket[base + (group % 2 == 0 ? 3 : 1)];
                assertEquals(group, winner / 4);
                assertEquals(group, second / 4);
                assertTrue(ahead(winner, second));
                for (int team = group * 4; team < group * 4 + 4; team++) {
                    if (team != winner && team != second) {
                        assertTrue(ahead(second, team));
                        if (GameCanvas.standings[second][1] == GameCanvas.standings[team][1]
                                && goalDiff(second) > goalDiff(team)) {
                            // Counts runners-up that are level on points with a lower team and
                            // pass it only on goal difference.
                            decidedByGoalDifference++;
                        }
                    }
                }
            }
            // Team 0 is in group 0, whose qualifiers sit in slots 0 and 3.
            boolean humanThrough = GameCanvas.bracket[0] == 0 || GameCanvas.bracket[3] == 0;
            assertEquals(!humanThrough, GameCanvas.eliminated);
        }
        // At least one of the ten seeds must hinge on goal difference, so the tie-break really
        // gets exercised.
        assertTrue(decidedByGoalDifference > 0);
    }

    @Test
    public void knockoutWinnersMoveUpTheBracketToTheTitleOrThePlayerIsOut() throws Exception {
        for (boolean humanWins : new boolean[] {true, false}) {
            newCup(9, humanWins ? 3 : 4);
            for (int slot = 0; slot < 16; slot++) {
                // The knockout slots get the odd teams 1, 3, …, 31, which puts team 9 in slot 4.
                GameCanvas.bracket[slot] = (byte) (slot * 2 + 1);
            }
            // Rounds 3 to 6 draw their entrants from slots starting at 0, 16, 24 and 28, and the
            // title winner lands in slot 30.
            int[] firstSlot = {0, 16, 24, 28, 30};
            for (int round = 3; round < 7; round++) {
                GameCanvas.cupRound = round;
                call("scheduleRound");
                // 16 >> (round - 2) gives 8, 4, 2 and 1 matches.
                int matches = 16 >> (round - 2);
                for (int match = 0; match < matches; match++) {
                    // Match m's home side is the entrant at offset 2m of the round's block.
                    assertEquals(GameCanvas.bracket[firstSlot[round - 3] + match * 2], GameCanvas.fixtures[match * 4]);
                }
                humanResult(humanWins);
                call("playRound");
                for (int match = 0; match < matches; match++) {
                    int home = GameCanvas.fixtures[match * 4];
                    int away = GameCanvas.fixtures[match * 4 + 1];
                    int homeGoals = GameCanvas.fixtures[match * 4 + 2];
                    int awayGoals = GameCanvas.fixtures[match * 4 + 3];
                    assertTrue(homeGoals != awayGoals);
                    // The winner of match m moves to slot m of the next round's block.
                    assertEquals(homeGoals > awayGoals ? home : away, GameCanvas.bracket[firstSlot[round - 2] + match]);
                }
                assertEquals(!humanWins, GameCanvas.eliminated);
                if (!humanWins) {
                    // team 9 played team 11 in the first knockout round and is out
                    assertEquals(11, GameCanvas.bracket[16 + 2]);
                    break;
                }
            }
            if (humanWins) {
                // Four wins carry team 9 to slot 30.
                assertEquals(9, GameCanvas.bracket[30]);
                assertFalse(GameCanvas.eliminated);
            }
        }
    }
}
