import java.lang.reflect.Field;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test support: starts the game in MicroEmulator's headless device from behind the splash
 * check. The splash needs the sealed /_bb, which the source does not hold, so this MIDlet does
 * what the check does when it passes (hideState raised to 1, as the splash thread's
 * incrementSession does) and then joins the game as startGame does: prepareStart, finishStart.
 */
public class GameStart extends FOOTBALL2009 {

    protected void startApp() {
        if (midlet == null) {
            midlet = this;
            try {
                Field hideState = GameCanvas.class.getDeclaredField("hideState");
                hideState.setAccessible(true);
                hideState.setInt(null, 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            prepareStart();
            finishStart();
        }
    }

    static void launch(String midletClass) {
        Headless.main(new String[] {"--resizableDevice", "240", "320", "--rms", "memory",
                "--appclassloader", "system", midletClass});
    }

    /**
     * Boots to the wheel, turns it to the given item and takes 5 through the team pick (two
     * teams), the kits and on to the match options, menu 118.
     */
    static void toMatchOptions(int wheelItem) {
        launch("GameStart");
        org.junit.Assert.assertTrue(waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
        sleep(1000);
        for (int i = 0; i < wheelItem; i++) {
            press(56);
            sleep(600);
        }
        for (int i = 0; i < 4; i++) {
            press(53);
        }
        org.junit.Assert.assertTrue(waitFor(() -> GameCanvas.menuState == 118, 5));
    }

    /** Reads one of GameCanvas's private statics. */
    static Object field(String name) {
        try {
            Field field = GameCanvas.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until the condition holds, up to the given seconds; returns whether it did. */
    static boolean waitFor(java.util.function.BooleanSupplier condition, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep(20);
        }
        return condition.getAsBoolean();
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Presses and releases a key, holding it for three frames so the game's key edges see it. */
    static void press(int keyCode) {
        display().keyPressed(keyCode);
        sleep(250);
        display().keyReleased(keyCode);
        sleep(150);
    }
}
