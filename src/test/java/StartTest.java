import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {
    @Test
    public void logoThenWelcomeMenuAndAKeySkipsTheLogo() throws Exception {
        Host.start();
        assertEquals(3, Host.num("gameState"));
        Host.key(Host.FIRE);
        assertEquals(30, Host.num("startTick"));
        Host.waitFor("gameState", 4);
    }
}
