/*
 * Starts a new game from the welcome menu. It must pass through state 2 to 9 with level 0, three
 * lives, zero score and one ball of that level's type, and FIRE then starts play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class NewGameTest {
    @Test
    public void loadsTheFirstLevelAndFireStartsPlay() throws Exception {
        Host.menu();
        Host.key(Host.FIRE);
        assertEquals(2, Host.num("gameState"));
        Host.waitFor("gameState", 9);
        assertEquals(0, BallGameCanvas.level);
        assertEquals(3, Host.num("lives"));
        assertEquals(0, Host.num("score"));
        BouncingBall[] balls = (BouncingBall[]) Host.get("ballSprites");
        assertNotNull(balls[0]);
        assertEquals(BouncingBall.levelData[0][0], balls[0].type);
        assertNull(balls[1]);
        Host.key(Host.FIRE);
        assertEquals(10, Host.num("gameState"));
    }
}
