/*
 * Holds each move key until the player reaches an edge, 0 on the left and screenWidth - 21 on the
 * right, with key 52 moving left and 54 right. It then checks that key 53 during a shot's flight
 * adds no second shot.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class PlayTest {
    @Test
    public void theKeysMoveThePlayerToTheEdgesAndFireOneShotAtATime() throws Exception {
        Host.menu();
        Host.play();
        Host.park(Host.balls()[0], 0, 0);

        Host.press(Host.LEFT);
        Host.until("the left edge", () -> Host.num("playerX") == 0);
        Host.release(Host.LEFT);
        Host.press(54);
        // For example, a 176 px wide screen gives 176 - 23 + 2 = 155.
        Host.until("the right edge", () -> Host.num("playerX") == BallGameCanvas.screenWidth - 23 + 2);
        Host.release(54);
        Host.press(52);
        Host.until("a step left", () -> Host.num("playerX") < BallGameCanvas.screenWidth - 23 + 2);
        Host.release(52);
        Host.press(Host.RIGHT);
        Host.until("the right edge again", () -> Host.num("playerX") == BallGameCanvas.screenWidth - 23 + 2);
        Host.release(Host.RIGHT);

        Object[] shots = (Object[]) Host.get("shotObjects");
        Host.key(Host.FIRE);
        Object shot = shots[0];
        assertNotNull(shot);
        Host.key(53);
        // Key 53 left the live shot in place and added none.
        assertSame(shot, shots[0]);
        assertNull(shots[1]);
        // The slot empties once the shot has left the top.
        Host.until("the shot leaves the top", () -> shots[0] == null);
    }
}
