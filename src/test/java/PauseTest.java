import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseTest {
    @Test
    public void theHostPausesPlayAndStarResumes() throws Exception {
        Host.menu();
        Host.play();
        final BouncingBall ball = Host.balls()[0];
        MIDletBridge.getMIDletAccess(Host.midlet).pauseApp();
        assertEquals(0, Host.num("screenState"));
        // Nothing is awaited here: a tick and a paint already under way finish, then nothing may
        // move over ten ticks.
        Thread.sleep(300);
        int y = ball.yFixed;
        // Both counters go into one int, so one assert catches a change in either; for example -5
        // and 120 give -4880.
        int time = Host.num("timeOffset") * 1000 + Host.num("hudTick");
        Thread.sleep(1000);
        assertEquals(y, ball.yFixed);
        assertEquals(time, Host.num("timeOffset") * 1000 + Host.num("hudTick"));

        MIDletBridge.getMIDletAccess(Host.midlet).startApp();
        // The host shows the canvas again on its event thread; wait until that has been done.
        final boolean[] shown = {false};
        Display.getDisplay(Host.midlet).callSerially(() -> shown[0] = true);
        Host.until("the host shows the canvas", () -> shown[0]);
        assertSame(Host.canvas, Display.getDisplay(Host.midlet).getCurrent());
        // The host's resume leaves play held; only the star key lets it run again.
        assertEquals(0, Host.num("screenState"));
        Host.key(Host.STAR);
        assertEquals(1, Host.num("screenState"));
        // The ball was not parked, so it moves once play runs.
        Host.until("the ball moves", () -> ball.yFixed != y);
        assertEquals(10, Host.num("gameState"));
    }
}
