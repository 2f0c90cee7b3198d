import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.stream.IntStream;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

public class PauseQuitTest {

    @Test
    public void theLeftSoftKeyPausesFiveResumesAndQuitLeadsBackToTheWheel() {
        MatchStart.toKickoff(false);
        GameStart.press(-6);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 3, 5));
        int timer = GameData.phaseTimer;
        GameStart.sleep(500);
        assertEquals(timer, GameData.phaseTimer);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 4 && GameData.phaseTimer > timer, 5));
        GameStart.press(-6);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 3, 5));
        GameStart.press(56);
        GameStart.press(56);
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.menuState == 124, 5));
        // the dialog's frames show over the shade, which MicroEmulator draws opaque black
        GameStart.sleep(500);
        assertTrue(IntStream.of(DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getData())
                .anyMatch(pixel -> (pixel & 0xFFFFFF) != 0));
        GameStart.press(53);
        assertTrue(GameStart.waitFor(() -> GameCanvas.gameState == 2 && GameCanvas.menuState == 101, 30));
    }
}
