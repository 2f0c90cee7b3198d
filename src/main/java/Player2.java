import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Every entity drawn on the pitch: the ball, the footballers, the markers and the banners.
 * World positions are in the units projectIso takes: the pitch runs from -135168 to 135168 in x
 * (the goal lines) and from -86016 to 86016 in y (the touch lines); z is the height.
 */
public class Player2 {
    static final int GOAL_LINE = 135168;
    static final int TOUCH_LINE = 86016;
    static final int POST = 9728;
    static final int BAR = 6400;

    static Player2[] entities = new Player2[64];
    static int entityCount;
    static Player2[] drawList = new Player2[64];
    static int drawCount;
    static Player2[] goals = new Player2[64];
    static int goalCount;
    static Player2[] all = new Player2[64];
    static int count;
    static Player2 ball;
    static Player2 ballSprite;
    static Player2 buttonMarker;
    static Player2 cameraMarker;
    static Player2 aimMarker;
    static Player2 playerMarker;
    static Player2 ballMarker;
    static Player2 effectSprite;
    static int shadowX;
    static int shadowY;
    static int gridX;
    static int gridY;
    static int kickType;
    static boolean isDisabled;
    static boolean trailEnabled;
    static boolean drawingTrail;
    static int trailLength;
    static int trailStride = 3;
    static int[] trailPositions = new int[30];

    int kind;
    int worldX;
    int worldY;
    int worldZ;
    int velocityX;
    int velocityY;
    int velocityZ;
    int screenX;
    int screenY;
    int posX;
    int posY;
    int spotX;
    int spotY;
    int state;
    int status;
    boolean visible;
    int frame;
    int frameIndex;
    int frameTimer;
    long frameTicks;
    boolean finished;
    int pose;
    int cacheId;
    ImageCache cache;

    // Entities: a count byte, then per entity its kind, group and pose bytes. Footballers come
    // first (home then away), then the ball, the goals, the corner flag and the six markers.
    static void load(DataInputStream stream) throws Exception {
        count = stream.readUnsignedByte();
        int markers = 0;
        for (int i = 0; i < count; i++) {
            int kind = stream.readUnsignedByte();
            Player2 p = kind == 0 ? new MatchState() : new Player2();
            p.kind = kind;
            p.cacheId = stream.readUnsignedByte();
            p.pose = stream.readUnsignedByte();
            p.visible = true;
            all[i] = p;
            if (kind == 4) {
                markers++;
                ballSprite = markers == 1 ? p : ballSprite;
                buttonMarker = markers == 2 ? p : buttonMarker;
                aimMarker = markers == 3 ? p : aimMarker;
                playerMarker = markers == 4 ? p : playerMarker;
                ballMarker = markers == 5 ? p : ballMarker;
                effectSprite = markers == 6 ? p : effectSprite;
                continue;
            }
            if (kind == 2) {
                ball = p;
            } else if (kind == 3) {
                p.worldX = goalCount == 0 ? -GOAL_LINE - 2048 : GOAL_LINE + 2048;
                goals[goalCount++] = p;
            } else if (kind == 5) {
                cameraMarker = p;
                p.state = 2;
            }
            entities[entityCount++] = p;
        }
    }

    // Puts the ball at rest at a point.
    static void placeBall(int x, int y) {
        MatchState.lead = null;
        ball.worldX = x;
        ball.worldY = y;
        ball.worldZ = 0;
        ball.velocityX = 0;
        ball.velocityY = 0;
        ball.velocityZ = 0;
    }

    // Whether the ball is drawn over the goal it is behind: only while above the crossbar.
    static boolean isBallInFront() {
        return ball.worldZ > BAR;
    }

    void setPose(int pose, boolean restart) {
        this.pose = pose;
        setFrame(pose, restart);
    }

    void setFrame(int frame, boolean restart) {
        this.frame = frame;
        if (restart) {
            frameIndex = 0;
            frameTimer = 0;
            finished = false;
        }
    }

    // Map position of the entity; markers (kinds 4 and 5) are placed by their screen point.
    void project(int cameraX, int cameraY) {
        if (kind >= 4) {
            return;
        }
        posX = worldX;
        posY = worldY;
        GameCanvas.projectIso(worldX, worldY, worldZ);
        screenX = GameCanvas.screenX;
        screenY = GameCanvas.screenY;
        if (kind == 2) {
            GameCanvas.projectIso(worldX, worldY, 0);
            shadowX = GameCanvas.screenX;
            shadowY = GameCanvas.screenY;
        }
        visible = screenX > cameraX - 48 && screenX < cameraX + 288 && screenY > cameraY - 16
                && screenY < cameraY + 380;
    }

    // The ball is listed at its shadow and draws itself at ballSprite's point, its real one.
    void draw(Graphics g, int cameraX, int cameraY) {
        if (kind == 2) {
            cache.draw(g, screenX - cameraX, screenY - cameraY, false, false, 1, 0);
            cache.draw(g, ballSprite.screenX - cameraX, ballSprite.screenY - cameraY, false, false, 0, 0);
            return;
        }
        cache.draw(g, screenX - cameraX, screenY - cameraY, false, false, frame, 0);
    }

    void draw(Graphics g, int cameraX, int cameraY, int frame) {
        cache.draw(g, shadowX - cameraX, shadowY - cameraY - 8, false, false, frame, 0);
    }

    // A marker over the target's head.
    void draw(Graphics g, int cameraX, int cameraY, Player2 target) {
        if (target != null) {
            cache.draw(g, target.screenX - cameraX, target.screenY - cameraY - 24, false, false, frame, 0);
        }
    }

    void animate() {
        frameTimer++;
        if (frameTimer > 3) {
            frameTimer = 0;
            frameIndex++;
            finished = frameIndex > 3;
        }
    }

    // Nothing to resolve: the pictures are drawn straight from the group.
    void update() {
    }

    void step() {
        worldX += velocityX;
        worldY += velocityY;
        worldZ += velocityZ;
    }

    /**
     * The ball: at the carrier's feet, or flying, falling, bouncing and slowing on the grass.
     * In play, leaving the pitch queues the restart it gives.
     */
    void move() {
        MatchState carrier = MatchState.lead;
        if (carrier != null) {
            worldX = carrier.worldX + MatchState.dirX(carrier.facing) * 5 / 4;
            worldY = carrier.worldY + MatchState.dirY(carrier.facing) * 5 / 4;
            worldZ = 0;
            velocityX = carrier.velocityX;
            velocityY = carrier.velocityY;
            velocityZ = 0;
        } else {
            worldX += velocityX;
            worldY += velocityY;
            worldZ += velocityZ;
            if (worldZ > 0) {
                velocityZ -= 300;
            } else {
                worldZ = 0;
                if (velocityZ < -900) {
                    // a bounce keeps half the fall speed and loses a quarter of the run
                    velocityZ = -velocityZ / 2;
                    velocityX = velocityX * 3 / 4;
                    velocityY = velocityY * 3 / 4;
                } else {
                    velocityZ = 0;
                    velocityX -= velocityX / 16;
                    velocityY -= velocityY / 16;
                    if (Math.abs(velocityX) + Math.abs(velocityY) < 96) {
                        velocityX = 0;
                        velocityY = 0;
                    }
                }
            }
        }
        if (Math.abs(worldX) > GOAL_LINE + 4096) {
            // the net stops it
            worldX = worldX > 0 ? GOAL_LINE + 4096 : -GOAL_LINE - 4096;
            velocityX = 0;
            MatchState.lead = null;
        }
        if (GameData.matchPhase == 0) {
            GameData.checkOut(worldX, worldY, worldZ);
        }
    }
}
