/**
 * One side of a match: its squad of footballers, its goals and its control settings.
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
    MatchState[] actors = players;
    MatchState[] units = players;
    int unitCount;
    MatchState keeper;
    Team side = this;

    void setTeam(int teamId) {
        this.teamId = teamId;
    }

    void update() {
    }
}
