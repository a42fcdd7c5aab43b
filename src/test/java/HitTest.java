/*
 * Parks a ball just above the player and fires. A hit ball splits into two of the next type, and a
 * hit on type 3 destroys it with no new ball. On the next level, a shot breaks the cloud over the
 * player for 10 points and leaves the second cloud.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class HitTest {
    @Test
    public void shotsSplitBallsDestroyTheSmallestAndBreakClouds() throws Exception {
        Host.menu();
        Host.play();
        final BouncingBall[] balls = Host.balls();
        int above = Host.num("playerX") + 1;
        Host.park(balls[0], above, 60);
        assertEquals(2, balls[0].type);
        Host.key(Host.FIRE);
        Host.until("the ball splits", () -> balls[1] != null);
        // The second half is parked in the corner so that only balls[0] meets the next shot.
        Host.park(balls[1], 0, 0);
        Host.park(balls[0], above, 60);
        assertEquals(3, balls[0].type);
        assertEquals(3, balls[1].type);

        // A fire while a shot is still live adds none, so the old shot must be gone first.
        Host.until("the shot is spent", () -> Host.call("allShotsEmpty", new Class[0]).equals(Boolean.TRUE));
        Host.key(Host.FIRE);
        Host.until("the smallest ball is destroyed", () -> balls[0] == null);
        assertNotNull(balls[1]);
        assertNull(balls[2]);

        // On to the next level, whose first cloud (kind 1) stands over the player.
        balls[1] = null;
        Host.waitFor("gameState", 9);
        Host.key(Host.FIRE);
        // The new level's ball is moved aside so that it can neither hit the player nor take the
        // shot.
        Host.park(Host.balls()[0], 0, 0);
        // Zeroed so that the score read afterwards is the cloud's points alone.
        Host.set("score", 0);
        Host.key(Host.FIRE);
        Host.until("the cloud breaks", () -> BallGameCanvas.cloudObjects[0] == null);
        assertEquals(10, Host.num("score"));
        assertNotNull(BallGameCanvas.cloudObjects[1]);
    }
}
