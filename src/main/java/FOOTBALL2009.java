import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. It first shows the publisher splash on a GameCanvas built with this MIDlet, whose
 * check needs the sealed /_bb; when the splash is done the canvas calls startGame, which comes
 * back here to put the game canvas on the screen and run it.
 */
public class FOOTBALL2009 extends MIDlet {
    static FOOTBALL2009 midlet;
    private GameCanvas gameCanvas;

    protected void startApp() {
        if (midlet == null) {
            midlet = this;
            new GameCanvas(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    void prepareStart() {
        gameCanvas = new GameCanvas();
    }

    void finishStart() {
        Display.getDisplay(this).setCurrent(gameCanvas);
        new Thread(gameCanvas).start();
    }
}
