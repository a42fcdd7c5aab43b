import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenWelcomeMenuAndAKeySkipsTheLogo() throws Exception {
        Host.start();
        assertEquals(3, Host.num("gameState"));
        // The logo lasts 30 ticks, 3 s; a key cuts it short.
        long pressed = System.currentTimeMillis();
        Host.key(Host.FIRE);
        Host.waitFor("gameState", 4);
        // Well under the logo's 3 s, so the key ended it and not the timer.
        assertTrue(System.currentTimeMillis() - pressed < 1500);
    }
}
