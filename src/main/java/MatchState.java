/**
 * A footballer, and the match-wide state of who controls, leads and kicks.
 */
public class MatchState extends Player2 {
    static MatchState controlledPlayer;
    static MatchState lead;
    static MatchState secondPlayer;
    static MatchState focusActor;
    static MatchState shooter;
    static MatchState lastTouch;
    static MatchState actor;
    static MatchState currentMatch;
    static MatchState mainMatch;
    static MatchState[] kickers = new MatchState[2];
    static boolean[] kickFlags = new boolean[2];
    static int kickCount;
    static int currentTurn;
    static int lastTurn;
    static int mode;
    static int progress;
    static int rangeStart;
    static int rangeEnd;
    static int markerTopY;
    static int markerBottomY;
    static boolean shadowRaised;

    Team team;
    Team side;
    int facing;
    int nameIndex;
    int statusFlag;
    int score;
    boolean inPlay;

    static void updateAll() {
    }

    void setActive(boolean active) {
    }

    boolean isActive() {
        return false;
    }

    void reset() {
    }
}
