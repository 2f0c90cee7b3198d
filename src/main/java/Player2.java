import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * Every entity drawn on the pitch: the ball, the footballers, the markers and the banners.
 */
public class Player2 {
    static Player2[] entities = new Player2[64];
    static int entityCount;
    static Player2[] drawList = new Player2[64];
    static int drawCount;
    static Player2[] actors = new Player2[64];
    static int actorCount;
    static Player2[] players = new Player2[64];
    static int count;
    static Player2 ball;
    static Player2 ballSprite;
    static Player2 ballSpriteAlt;
    static Player2 cursor;
    static Player2 cameraMarker;
    static Player2 sideMarker;
    static Player2 homeBanner;
    static Player2 awayBanner;
    static Player2 effectSprite;
    static int shadowX;
    static int shadowY;
    static int gridX;
    static int gridY;
    static int kind;
    static int kickType;
    static boolean isDisabled;
    static boolean trailEnabled;
    static boolean drawingTrail;
    static int trailLength;
    static int trailStride = 3;
    static int[] trailPositions = new int[30];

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
    int tileX;
    int tileY;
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
    ImageCache shadowSprite;
    int shadowFrame;

    static void load(DataInputStream stream) throws Exception {
    }

    static void setBounds(int x, int y) {
    }

    static boolean isBallInFront() {
        return false;
    }

    void setPose(int pose, boolean restart) {
        this.pose = pose;
    }

    void setAnimation(int animation, boolean restart) {
    }

    void setFrame(int frame, boolean restart) {
        this.frame = frame;
    }

    void project(int cameraX, int cameraY) {
    }

    void draw(Graphics g, int cameraX, int cameraY) {
    }

    void draw(Graphics g, int cameraX, int cameraY, int frame) {
    }

    void draw(Graphics g, int cameraX, int cameraY, Player2 target) {
    }

    void animate() {
    }

    void update() {
    }

    void step() {
    }

    void move() {
    }
}
