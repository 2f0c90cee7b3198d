/**
 * The match: its teams, its phase and the events that move it from one phase to the next.
 */
public class GameData {
    static Team homeTeam = new Team();
    static Team awayTeam = new Team();
    static Team[] teams = {homeTeam, awayTeam};
    static Team playerOne = homeTeam;
    static Team playerTwo = awayTeam;
    static int activeTeam;
    static int matchPhase;
    static int phaseStep;
    static int phaseTimer;
    static int nextState;
    static int setPieceType;
    static int scoringSide;
    static int sideTurn;
    static boolean paused;
    static long pauseEnd;
    static int shotDirection;
    static boolean shotReady;
    static int shootoutKicks;
    static boolean[] shootoutGoals = new boolean[10];
    static MatchState currentKicker;
    static MatchState activeSide;
    static Player2 homeSlot;
    static Player2 focusBall;
    static Player2 focusPlayer;
    static int selectedPlayer;
    static int ballIndex;
    static boolean bannerSprite;
    static int clock;
    static int difficulty;
    static int menuIndex;
    static int modeOption;
    static int pendingGoals;
    static int pendingLevel;
    static boolean replayFinished;

    static void queueEvent(int type, int side, int x, int y) {
    }

    static void clearEvents() {
    }

    static void updateMatch() {
    }

    static boolean isStopped() {
        return false;
    }

    static void refreshTeams() {
    }
}
