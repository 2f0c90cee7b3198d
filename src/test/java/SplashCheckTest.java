import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class SplashCheckTest {

    @Test
    public void missingSealedSplashEndsTheMidletAtTheCheck() {
        GameStart.launch("FOOTBALL2009");
        assertNotNull(FOOTBALL2009.midlet);
        // loadSplash found no /_bb and called notifyDestroyed: the MIDlet's context is gone and
        // the game canvas was never made.
        assertTrue(GameStart.waitFor(() -> MIDletBridge.getMIDletContext(FOOTBALL2009.midlet) == null, 5));
        GameStart.sleep(500);
        assertFalse(GameStart.current() instanceof GameCanvas);
        assertTrue(GameCanvas.frameTicks == 0);
    }
}
