/**
 * A footballer, and the match-wide state of who controls, leads and kicks.
 * lead is the footballer with the ball at his feet; controlledPlayer the one the phone's keys run.
 */
public class MatchState extends Player2 {
    // world direction of each facing, 1024 long; facings are screen directions clockwise from
    // up-left (0) to left (7), as updateCamera reads them
    static final int[] DIR_X = {491, 756, 931, 756, -491, -756, -931, -756};
    static final int[] DIR_Y = {-898, -691, -426, 691, 898, 691, 426, -691};
    // the 4-4-2 shape of a side defending the left goal, keeper first
    static final int[] HOME_X = {-128000, -92000, -96000, -96000, -92000, -50000, -54000, -54000, -50000, -12000, -12000};
    static final int[] HOME_Y = {0, -56000, -20000, 20000, 56000, -58000, -20000, 20000, 58000, -18000, 18000};

    static MatchState controlledPlayer;
    static MatchState lead;
    static MatchState secondPlayer;
    static MatchState focusActor;
    static MatchState shooter;
    static MatchState lastTouch;
    static MatchState chargingPlayer;
    static MatchState currentMatch;
    static MatchState lastScorer;
    static MatchState[] kickers = new MatchState[2];
    static boolean[] kickFlags = new boolean[2];
    static int holdTime;
    static int currentTurn;
    static int lastTurn;
    static int mode;
    static int shotPower;
    static int barStartY;
    static int barEndY;
    static int markerTopY;
    static int markerBottomY;
    static boolean shadowRaised;
    // counts the kicks, so that a keeper tries once for each shot that reaches him
    static int kickId;

    Team team;
    int facing;
    int nameIndex;
    int statusFlag;
    int score;
    boolean inPlay;
    int kickTimer;
    int sprintTimer;
    int slideTimer;
    int savedKick;

    static int dirX(int facing) {
        return DIR_X[facing];
    }

    static int dirY(int facing) {
        return DIR_Y[facing];
    }

    static int facingOf(int dx, int dy) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int i = 0; i < 8; i++) {
            long dot = (long) dx * DIR_X[i] + (long) dy * DIR_Y[i];
            if (dot > bestDot) {
                bestDot = dot;
                best = i;
            }
        }
        return best;
    }

    static int distance(Player2 a, int x, int y) {
        return GameCanvas.approxLength(a.worldX - x, a.worldY - y);
    }

    /**
     * Match-wide: how long the carrier has had the ball, and the handover of control to the
     * footballer of the player's side best placed for the ball.
     */
    static void updateAll() {
        holdTime = lead == null ? 0 : holdTime + 1;
        Team human = GameData.homeTeam;
        if (human.cpuControlled || human.players[0] == null) {
            controlledPlayer = null;
        } else if (lead != null && lead.team == human) {
            controlledPlayer = lead;
        } else {
            MatchState best = human.nearest(Player2.ball.worldX, Player2.ball.worldY, false);
            if (controlledPlayer == null || controlledPlayer.team != human || controlledPlayer.slideTimer == 0
                    && distance(best, ball.worldX, ball.worldY) + 12000 < distance(controlledPlayer, ball.worldX, ball.worldY)) {
                controlledPlayer = best;
            }
        }
        focusActor = controlledPlayer;
    }

    // A kick of the ball towards a point: ground speed and lift.
    void kick(int x, int y, int speed, int lift) {
        int dx = x - ball.worldX;
        int dy = y - ball.worldY;
        int length = GameCanvas.approxLength(dx, dy);
        if (length == 0) {
            length = 1;
        }
        lead = null;
        lastTouch = this;
        kickTimer = 8;
        kickId++;
        ball.velocityX = dx * speed / length;
        ball.velocityY = dy * speed / length;
        ball.velocityZ = lift;
        facing = facingOf(dx, dy);
    }

    // A pass along the ground that rolls to the teammate, or a lofted one that drops by him.
    void pass(MatchState to, boolean lofted) {
        int distance = distance(ball, to.worldX, to.worldY);
        if (lofted) {
            // 21 frames in the air at a lift of 3000
            kick(to.worldX, to.worldY, GameCanvas.clampInt(distance / 21, 1500, 6000), 3000);
        } else {
            kick(to.worldX, to.worldY, GameCanvas.clampInt(distance / 14, 1200, 4000), 0);
        }
        GameCanvas.countStat(team == GameData.homeTeam ? 0 : 1, 2);
    }

    // A shot at the goal the side attacks, aimed at height and width y.
    void shoot(int y, int speed) {
        shooter = this;
        kick(team.attacksRight ? GOAL_LINE + 2048 : -GOAL_LINE - 2048, y, speed, speed / 3);
        GameCanvas.countStat(team == GameData.homeTeam ? 0 : 1, 0);
        if (y > -POST && y < POST) {
            GameCanvas.countStat(team == GameData.homeTeam ? 0 : 1, 1);
        }
    }

    // The teammate a pass in the facing goes to: the nearest within the cone, or the nearest.
    MatchState passTarget(boolean far) {
        MatchState best = null;
        int bestScore = Integer.MAX_VALUE;
        for (int i = 0; i < 11; i++) {
            MatchState m = team.players[i];
            if (m == this) {
                continue;
            }
            int dx = m.worldX - worldX;
            int dy = m.worldY - worldY;
            int length = GameCanvas.approxLength(dx, dy);
            int along = (dx * (DIR_X[facing] >> 4) + dy * (DIR_Y[facing] >> 4)) >> 6;
            int value = along * 2 > length ? (far ? -length : length) : Integer.MAX_VALUE / 2 + length;
            if (value < bestScore) {
                bestScore = value;
                best = m;
            }
        }
        return best;
    }

    void setActive(boolean active) {
        state = active ? 0 : 3;
    }

    boolean isActive() {
        return state != 3;
    }

    // Back to the kickoff shape at rest.
    void reset() {
        setActive(true);
        inPlay = true;
        kickTimer = 0;
        sprintTimer = 0;
        slideTimer = 0;
        velocityX = 0;
        velocityY = 0;
        worldZ = 0;
        worldX = homeX(true);
        worldY = HOME_Y[nameIndex];
        facing = team.attacksRight ? 2 : 6;
    }

    // The place in the shape: at a kickoff in the own half, in play moved with the ball.
    int homeX(boolean kickoff) {
        int x = HOME_X[nameIndex];
        if (!kickoff && nameIndex != 0) {
            int ballX = team.attacksRight ? Player2.ball.worldX : -Player2.ball.worldX;
            x = GameCanvas.clampInt(x + 50000 + ballX / 2, -120000, 110000);
        }
        return team.attacksRight ? x : -x;
    }

    int homeY(boolean kickoff) {
        return kickoff ? HOME_Y[nameIndex] : HOME_Y[nameIndex] * 3 / 4 + Player2.ball.worldY / 4;
    }

    void runTo(int x, int y, int speed) {
        int dx = x - worldX;
        int dy = y - worldY;
        int length = GameCanvas.approxLength(dx, dy);
        if (length < speed) {
            velocityX = dx;
            velocityY = dy;
        } else {
            velocityX = dx * speed / length;
            velocityY = dy * speed / length;
        }
    }

    // skill out of 100: the computer's side plays better at a higher difficulty
    int skill() {
        return team.cpuControlled ? 45 + 20 * GameCanvas.difficulty : 60;
    }

    void update() {
        if (state == 3) {
            return;
        }
        if (kickTimer > 0) {
            kickTimer--;
        }
        int phase = GameData.matchPhase;
        if (phase == 0) {
            if (this == controlledPlayer) {
                control();
            } else {
                play();
            }
        } else if (phase >= 101) {
            runTo(homeX(true), homeY(true), 500);
        } else if (phase == 8) {
            // the shootout: all stand, and the keeper's dive slows to a stop
            velocityX = velocityX * 7 / 8;
            velocityY = velocityY * 7 / 8;
        } else if (this != GameData.taker) {
            runTo(homeX(phase == 2), homeY(phase == 2), 900);
        } else {
            velocityX = 0;
            velocityY = 0;
        }
        worldX = GameCanvas.clampInt(worldX + velocityX, -GOAL_LINE - 12000, GOAL_LINE + 12000);
        worldY = GameCanvas.clampInt(worldY + velocityY, -TOUCH_LINE - 12000, TOUCH_LINE + 12000);
        if (velocityX != 0 || velocityY != 0) {
            facing = facingOf(velocityX, velocityY);
        }
        setPose(facing, false);
        if (phase == 0) {
            take();
        }
    }

    // Reaching a loose ball takes it; the keeper may catch a shot that comes within his reach.
    void take() {
        if (lead != null || kickTimer > 0) {
            return;
        }
        int reach = distance(this, ball.worldX, ball.worldY);
        if (this == team.keeper && reach < 6000 && ball.worldZ < BAR + 1024 && savedKick != kickId
                && lastTouch != null && lastTouch.team != team) {
            savedKick = kickId;
            if (GameCanvas.randomRange(0, 100) < skill() + 20) {
                lead = this;
                lastTouch = this;
                team.hasBall = true;
                team.other().hasBall = false;
                ball.velocityZ = 0;
            }
            return;
        }
        // a hard shot is only stopped by one who stands in its way while it runs along the grass
        boolean hard = Math.abs(ball.velocityX) + Math.abs(ball.velocityY) > 3000;
        if (reach < (hard ? 1400 : 2800) && ball.worldZ < (hard ? 600 : 3000)) {
            lead = this;
            lastTouch = this;
            team.hasBall = true;
            team.other().hasBall = false;
        }
    }

    // The phone's keys: arrows run (a double tap sprints), 5 passes or tackles, 0 shoots (held
    // longer, harder) or slides, # long-passes.
    void control() {
        int dir = -1;
        int[] masks = {1, 4, 16, 64};
        int[] facings = {1, 3, 5, 7};
        for (int i = 0; i < 4; i++) {
            if (GameCanvas.isKeyHeld(masks[i])) {
                dir = facings[i];
                if (GameCanvas.isKeyTapped(masks[i])) {
                    sprintTimer = 30;
                }
            }
        }
        if (sprintTimer > 0) {
            sprintTimer--;
        }
        if (slideTimer > 0) {
            slideTimer--;
            if (lead != null && lead.team != team && distance(this, ball.worldX, ball.worldY) < 4500) {
                win();
            }
            return;
        }
        if (dir >= 0) {
            int speed = sprintTimer > 0 ? 1600 : 1100;
            velocityX = DIR_X[dir] * speed >> 10;
            velocityY = DIR_Y[dir] * speed >> 10;
        } else {
            velocityX /= 2;
            velocityY /= 2;
        }
        if (lead == this) {
            if (GameCanvas.isKeyHeld(1024)) {
                chargingPlayer = this;
                barStartY = -38912;
                barEndY = 38912;
                markerTopY = -14000;
                markerBottomY = 14000;
                if (shotPower < 12) {
                    shotPower++;
                }
            } else if (chargingPlayer == this) {
                // the shot goes where the marker sweeping the goal mouth stands
                chargingPlayer = null;
                shoot(markerTopY + (markerBottomY - markerTopY) * (GameCanvas.aimPosition - GameCanvas.mode) / 67,
                        2400 + shotPower * 250);
                shotPower = 0;
            } else if (GameCanvas.isKeyPressed(256)) {
                pass(passTarget(false), false);
            } else if (GameCanvas.isKeyPressed(512)) {
                pass(passTarget(true), true);
            }
        } else if (GameCanvas.isKeyPressed(256)) {
            if (lead != null && lead.team != team && distance(this, lead.worldX, lead.worldY) < 4000) {
                if (GameCanvas.randomRange(0, 100) < 70) {
                    win();
                }
            }
        } else if (GameCanvas.isKeyPressed(1024)) {
            slideTimer = 8;
            velocityX = DIR_X[facing] * 2000 >> 10;
            velocityY = DIR_Y[facing] * 2000 >> 10;
        }
    }

    void win() {
        lead = this;
        lastTouch = this;
        team.hasBall = true;
        team.other().hasBall = false;
        GameCanvas.countStat(team == GameData.homeTeam ? 0 : 1, 3);
    }

    // The computer: the keeper guards his line, the nearest chases, the carrier dribbles,
    // passes and shoots, the rest keep the shape.
    void play() {
        int speed = 850 + 100 * GameCanvas.difficulty;
        if (lead == this) {
            int goalX = team.attacksRight ? GOAL_LINE : -GOAL_LINE;
            int toGoal = Math.abs(goalX - worldX);
            if (this == team.keeper) {
                if (holdTime > 15) {
                    pass(passTarget(true), true);
                }
                velocityX = 0;
                velocityY = 0;
            } else if (toGoal < 45000 && holdTime > 4) {
                shoot(GameCanvas.randomRange(-POST - 4000 + skill() * 40, POST + 4000 - skill() * 40), 3600);
            } else if (holdTime > 10 && pressed() && GameCanvas.randomRange(0, 100) < skill()) {
                pass(passTarget(false), false);
            } else {
                runTo(goalX, worldY * 3 / 4, speed);
            }
            return;
        }
        if (this == team.keeper) {
            int x = team.attacksRight ? -GOAL_LINE + 3000 : GOAL_LINE - 3000;
            runTo(x, GameCanvas.clampInt(ball.worldY, -POST, POST), speed);
            return;
        }
        if (this == team.nearest(ball.worldX, ball.worldY, false) && (lead == null || lead.team != team)) {
            runTo(ball.worldX, ball.worldY, speed);
            if (lead != null && distance(this, lead.worldX, lead.worldY) < 2000
                    && GameCanvas.randomRange(0, 500) < skill()) {
                win();
            }
            return;
        }
        runTo(homeX(false), homeY(false), speed * 3 / 4);
    }

    // Whether an opponent stands close.
    boolean pressed() {
        Team other = team.other();
        for (int i = 0; i < 11; i++) {
            if (distance(other.players[i], worldX, worldY) < 9000) {
                return true;
            }
        }
        return false;
    }
}
