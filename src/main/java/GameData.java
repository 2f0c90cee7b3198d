/**
 * The match: its teams, its phase and the events that move it from one phase to the next.
 * Phases: 101 the walk-out, 2 the kickoff, 0 play, 3 a goal kick, 5 a corner, 6 a throw-in,
 * 1 a goal, 9 the end of a period, 8 a kick of the penalty shootout. An event starts its phase
 * at once; phaseTimer counts its frames and phaseStep its stages (3 waits for the taker's kick).
 */
public class GameData {
    static Team homeTeam = new Team();
    static Team awayTeam = new Team();
    static Team[] teams = {homeTeam, awayTeam};
    static int activeTeam;
    static int matchPhase;
    static int phaseStep;
    static int phaseTimer;
    static int nextState;
    static int lesson;
    static int scoringSide;
    static int sideTurn;
    static boolean paused;
    static long pauseEnd;
    static int shotDirection;
    static boolean shotReady;
    static int shootoutKicks;
    static boolean[] shootoutGoals = new boolean[10];
    static MatchState currentKicker;
    static Player2 focusBall;
    static Player2 focusPlayer;
    static int selectedPlayer;
    static int ballMarkerFrame;
    static boolean forceBar;
    static int clock;
    static int modeOption;
    static int matchesPlayed;
    static int replayPending;
    static boolean replayFinished;
    // the footballer who takes the kickoff or the restart
    static MatchState taker;
    static int eventX;
    static int eventY;
    // whether the shootout's kick in flight goes in
    static boolean kickScored;

    static void queueEvent(int type, int side, int x, int y) {
        matchPhase = type;
        nextState = type;
        phaseStep = 0;
        phaseTimer = 0;
        activeTeam = side;
        eventX = x;
        eventY = y;
        taker = null;
        homeTeam.update();
        awayTeam.update();
        if (type == 1) {
            scoringSide = side;
            Team scorers = teams[side];
            scorers.goals++;
            scorers.score++;
            scorers.eventCount++;
            MatchState.currentMatch = null;
            MatchState.lastScorer = MatchState.lastTouch != null ? MatchState.lastTouch : scorers.players[10];
            GameCanvas.logGoal(scorers.teamId);
            // the goal's frames stay in the record until the replay has shown them
            replayPending = 1;
        } else if (type == 2) {
            for (int i = 0; i < 11; i++) {
                homeTeam.players[i].reset();
                awayTeam.players[i].reset();
            }
            homeTeam.hasBall = side == 0;
            awayTeam.hasBall = side == 1;
            Player2.placeBall(x, y);
            taker = teams[side].players[10];
            taker.worldX = x - (teams[side].attacksRight ? 1500 : -1500);
            taker.worldY = y;
            GameCanvas.setCameraFollow(true);
        } else if (type >= 3 && type <= 7) {
            Player2.placeBall(x, y);
            taker = type == 3 ? teams[side].keeper : teams[side].nearest(x, y, false);
            taker.worldX = x;
            taker.worldY = y;
            taker.facing = MatchState.facingOf(-x, -y);
            taker.kickTimer = 0;
            MatchState.lead = taker;
            if (type == 5) {
                teams[side].corners++;
                GameCanvas.countStat(side, 6);
            } else if (type == 6) {
                teams[side].throwIns++;
                GameCanvas.countStat(side, 4);
            } else {
                GameCanvas.countStat(side, 5);
            }
        } else if (type == 8) {
            // A kick of the shootout from the spot (x, y) before the right goal. shootoutKicks counts
            // the kicks taken (its callers zero it), side kicks with its squad from the last
            // footballer back, the other side's keeper stands on his line, the rest wait by the
            // centre circle.
            scoringSide = side;
            shotDirection = 0;
            shotReady = false;
            for (int i = 0; i < 11; i++) {
                for (int t = 0; t < 2; t++) {
                    MatchState m = teams[t].players[i];
                    m.reset();
                    m.worldX = 20000 + 6000 * t;
                    m.worldY = -35000 + 7000 * i;
                    m.facing = 2;
                }
            }
            MatchState kicker = teams[side].players[10 - shootoutKicks / 2 % 10];
            kicker.worldX = x - 3000;
            kicker.worldY = y;
            MatchState keeper = teams[1 - side].keeper;
            keeper.worldX = keeper.spotX = Player2.GOAL_LINE - 1500;
            keeper.worldY = keeper.spotY = 0;
            keeper.facing = 6;
            Player2.placeBall(x, y);
            taker = currentKicker = MatchState.shooter = MatchState.lastScorer = kicker;
            MatchState.currentMatch = null;
            MatchState.currentTurn++;
            GameCanvas.setCameraFollow(true);
        } else if (type == 9) {
            // the text of the period's end: 145 to 148 for the halves and the periods of extra
            // time, 146 when the match is over
            GameCanvas.messageLabel = GameCanvas.isMatchOver() ? 146 : 144 + GameCanvas.matchPeriod;
        }
    }

    static void clearEvents() {
        matchPhase = -1;
        phaseStep = 0;
        phaseTimer = 0;
        scoringSide = -1;
        replayPending = 0;
        replayFinished = false;
        taker = null;
        MatchState.lead = null;
        MatchState.chargingPlayer = null;
        MatchState.shotPower = 0;
    }

    // A ball in play that leaves the pitch: into the goal a goal, over a touch line a throw-in
    // for the side that did not touch it last, over a goal line a corner or a goal kick.
    static void checkOut(int x, int y, int z) {
        int toucher = MatchState.lastTouch != null && MatchState.lastTouch.team == awayTeam ? 1 : 0;
        if (x > Player2.GOAL_LINE || x < -Player2.GOAL_LINE) {
            // the side defending this goal
            int defender = homeTeam.attacksRight == (x < 0) ? 0 : 1;
            if (y > -Player2.POST && y < Player2.POST && z < Player2.BAR) {
                queueEvent(1, 1 - defender, x, y);
            } else if (toucher == defender) {
                queueEvent(5, 1 - defender, x > 0 ? Player2.GOAL_LINE - 1024 : 1024 - Player2.GOAL_LINE,
                        y > 0 ? Player2.TOUCH_LINE - 1024 : 1024 - Player2.TOUCH_LINE);
            } else {
                queueEvent(3, defender, x > 0 ? Player2.GOAL_LINE - 16000 : 16000 - Player2.GOAL_LINE, 0);
            }
        } else if (y > Player2.TOUCH_LINE || y < -Player2.TOUCH_LINE) {
            queueEvent(6, 1 - toucher, x, y > 0 ? Player2.TOUCH_LINE : -Player2.TOUCH_LINE);
        }
    }

    static void updateMatch() {
        phaseTimer++;
        if (GameCanvas.gameMode == 6) {
            train();
        }
        switch (matchPhase) {
            case 101:
                // the teams walk out to their places; the right soft key skips it
                if (phaseTimer > 100 || GameCanvas.isKeyPressed(4096)) {
                    queueEvent(2, sideTurn, 0, 3840);
                }
                break;
            case 1:
                if (phaseTimer == 25) {
                    phaseStep = 3;
                } else if (phaseTimer == 110) {
                    replayFinished = false;
                    GameCanvas.setGameState(2);
                    GameCanvas.setMenuState(51);
                } else if (replayFinished) {
                    replayFinished = false;
                    replayPending = 0;
                    queueEvent(2, 1 - scoringSide, 0, 3840);
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (phaseTimer == 20) {
                    phaseStep = 3;
                } else if (phaseStep == 3) {
                    restart();
                }
                break;
            case 8:
                shootout();
                break;
            case 9:
                if (phaseTimer > 80 && GameCanvas.isKeyPressed(256)) {
                    matchPhase = -1;
                    GameCanvas.finishPeriod();
                }
                break;
            default:
                break;
        }
    }

    // The taker's kick that puts the ball back in play: the player's keys (5 a pass, # or 0 a
    // long one) or, for the computer, a pass after a short wait.
    static void restart() {
        Team side = teams[activeTeam];
        boolean human = !side.cpuControlled;
        boolean lofted = matchPhase == 3 || matchPhase == 5;
        if (human && GameCanvas.isKeyPressed(256)) {
            lofted = false;
        } else if (human && GameCanvas.isKeyPressed(512 | 1024)) {
            lofted = true;
        } else if (human || phaseTimer < 45) {
            return;
        }
        if (matchPhase == 2) {
            taker.pass(side.players[9], false);
        } else {
            MatchState.lead = taker;
            taker.pass(taker.passTarget(lofted), lofted);
        }
        MatchState.controlledPlayer = null;
        taker = null;
        phaseStep = 4;
        matchPhase = 0;
    }

    /**
     * A kick of the shootout. Stage 0 the kicker steps up; 2 the aim and the dive are chosen,
     * the player's with the arrows (up or left the near post, down or right the far one, none
     * the middle) and 0 to shoot, the computer's at random; 3 the ball flies and the keeper
     * dives: one who guesses the side saves three kicks of four; 4 the kick is counted, then the
     * next one or, once the shootout is decided, the end.
     */
    static void shootout() {
        boolean humanKicks = !currentKicker.team.cpuControlled;
        MatchState keeper = teams[1 - activeTeam].keeper;
        if (phaseStep < 2) {
            if (phaseTimer > 20) {
                phaseStep = 2;
            }
        } else if (phaseStep == 2) {
            if (GameCanvas.isKeyHeld(1 | 64)) {
                shotDirection = -1;
            } else if (GameCanvas.isKeyHeld(4 | 16)) {
                shotDirection = 1;
            }
            shotReady = humanKicks;
            if (humanKicks ? GameCanvas.isKeyPressed(1024) : phaseTimer > 60) {
                int guess = GameCanvas.randomRange(-1, 1);
                int aim = humanKicks ? shotDirection : guess;
                int dive = humanKicks ? guess : shotDirection;
                kickScored = aim != dive || GameCanvas.randomRange(0, 3) == 0;
                currentKicker.kick(Player2.GOAL_LINE + 2048, aim * (Player2.POST - 2500), 3000, 900);
                keeper.velocityY = dive * 1000;
                MatchState.lastTurn = MatchState.currentTurn;
                phaseStep = 3;
                phaseTimer = 0;
            }
        } else if (phaseStep == 3) {
            Player2 ball = Player2.ball;
            if (!kickScored && ball.velocityX > 0 && ball.worldX > keeper.worldX - 2500) {
                // the keeper's hands send it back out
                ball.velocityX = -ball.velocityX / 3;
                ball.velocityY = keeper.velocityY;
            }
            if (phaseTimer == 40) {
                shootoutGoals[shootoutKicks % 10] = kickScored;
                if (kickScored) {
                    Team scorers = teams[activeTeam];
                    scorers.score++;
                    scorers.eventCount++;
                    GameCanvas.logGoal(scorers.teamId);
                }
                shootoutKicks++;
                phaseStep = 4;
                phaseTimer = 0;
            }
        } else if (phaseTimer == 30) {
            if (shootoutOver(shootoutKicks, teams[sideTurn].score - teams[1 - sideTurn].score)) {
                queueEvent(9, sideTurn, eventX, eventY);
            } else {
                queueEvent(8, 1 - activeTeam, eventX, eventY);
            }
        }
    }

    // Whether a shootout is decided after the kicks taken, with the side that kicks first ahead
    // by diff: within five kicks each once the other cannot catch up, then after a pair of kicks
    // that differ.
    static boolean shootoutOver(int kicks, int diff) {
        if (kicks < 10) {
            return diff > 5 - kicks / 2 || -diff > 5 - (kicks + 1) / 2;
        }
        return kicks % 2 == 0 && diff != 0;
    }

    /**
     * The training match (GameCanvas.gameMode 6): the run in the eight directions (lesson 2, an
     * icon by the footballer for each direction until it is pressed), then the shot (lesson 51:
     * the striker alone with the ball before the keeper and one defender, again after each
     * shot). Each lesson opens with its text in the pause panel, which the right soft key or 0
     * closes.
     */
    static void train() {
        if (lesson < 0 || lesson == 2 && GameCanvas.hitMask == 255) {
            lesson = lesson < 0 ? 2 : 51;
            GameCanvas.hitMask = 0;
            GameCanvas.messageLabel = lesson == 2 ? 176 : 177;
            paused = true;
            pauseEnd = GameCanvas.gameTicks + 10;
        }
        if (lesson == 51 && matchPhase >= 2 && matchPhase <= 7) {
            clearEvents();
            matchPhase = 0;
            for (int i = 0; i < 11; i++) {
                homeTeam.players[i].reset();
                homeTeam.players[i].inPlay = i == 9;
                awayTeam.players[i].reset();
            }
            MatchState striker = homeTeam.players[9];
            striker.worldX = homeTeam.attacksRight ? 60000 : -60000;
            striker.worldY = 0;
            Player2.placeBall(striker.worldX, 0);
            MatchState.lead = MatchState.lastTouch = striker;
        }
    }

    // Play is stopped while the match is paused; then only the ball moves.
    static boolean isStopped() {
        return paused;
    }

    // Possession follows the carrier.
    static void refreshTeams() {
        if (MatchState.lead != null) {
            homeTeam.hasBall = MatchState.lead.team == homeTeam;
            awayTeam.hasBall = !homeTeam.hasBall;
        }
    }
}
