/**
 * One side of a match: its squad of footballers, its goals and its control settings.
 * The home side runs the footballers Player2.load made first, the away side the next eleven.
 */
public class Team {
    int teamId;
    int goals;
    int score;
    boolean hasBall;
    boolean attacksRight;
    int facing;
    boolean cpuControlled;
    int controlMode;
    int controlType;
    int trailMode;
    int throwIns;
    int corners;
    int count;
    int x;
    int y;
    MatchState[] players = new MatchState[11];
    int eventCount;
    MatchState keeper;

    // The squad of a team from /db.bin for this side; the player's side is the home side.
    void setTeam(int teamId) {
        this.teamId = teamId;
        int first = this == GameData.homeTeam ? 0 : 11;
        for (int i = 0; i < 11; i++) {
            MatchState m = (MatchState) Player2.all[first + i];
            m.team = this;
            m.nameIndex = i;
            players[i] = m;
        }
        keeper = players[0];
        cpuControlled = this != GameData.homeTeam;
        controlMode = cpuControlled ? 1 : 0;
        score = 0;
        eventCount = 0;
    }

    // Ends change with every period, when sideTurn, the side that kicks the period off, changes:
    // facing 0 attacks right while it is 0.
    void update() {
        attacksRight = (facing == 0) == (GameData.sideTurn == 0);
    }

    Team other() {
        return this == GameData.homeTeam ? GameData.awayTeam : GameData.homeTeam;
    }

    MatchState nearest(int x, int y, boolean withKeeper) {
        MatchState best = null;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = withKeeper ? 0 : 1; i < 11; i++) {
            int d = MatchState.distance(players[i], x, y);
            if (d < bestDistance) {
                bestDistance = d;
                best = players[i];
            }
        }
        return best;
    }
}
