/*
 * Turns the sound off on the welcome menu's sound screen and exits through the menu. It then
 * builds a fresh canvas on the same MIDlet to check that the off setting was stored and read back.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitSavesTheSoundSettingAndEndsTheMidlet() throws Exception {
        Host.menu();
        Host.key(Host.RIGHT);
        Host.key(Host.RIGHT);
        Host.key(Host.FIRE);
        Host.key(Host.FIRE);
        assertEquals(Boolean.FALSE, Host.get("soundOn"));
        Host.key(Host.SOFT_RIGHT);
        // Three steps left from sound pass help and new game, then wrap round to exit.
        Host.key(Host.LEFT);
        Host.key(Host.LEFT);
        Host.key(Host.LEFT);
        Host.key(Host.FIRE);
        // The MIDlet has ended once the host's current MIDlet is no longer the one the test
        // started.
        Host.until("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);

        // The next start reads the setting back.
        Host.canvas = new BallGameCanvas(Host.midlet);
        assertEquals(Boolean.FALSE, Host.get("soundOn"));
    }
}
