/*
 * A ball parked on the player costs a life and reloads level 0 from its start. Running out of time
 * reloads the level with the time reset and lives unchanged. When the last life goes, the game
 * stays in state 12.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LifeLostTest {
    @Test
    public void aBallOrTheTimeEndsTheRoundAndNoLivesEndTheGame() throws Exception {
        Host.menu();
        Host.play();
        Host.ballOnThePlayer();
        Host.waitFor("gameState", 12);
        assertEquals(2, Host.num("lives"));
        Host.waitFor("gameState", 9);
        assertEquals(0, BallGameCanvas.level);
        assertEquals(BouncingBall.levelData[0][1], Host.balls()[0].xFixed >> 8);

        Host.key(Host.FIRE);
        Host.park(Host.balls()[0], 0, 0);
        // -41 on the 42 px time bar leaves one px, so the time runs out almost at once.
        Host.set("timeOffset", -41);
        Host.waitFor("gameState", 12);
        Host.waitFor("gameState", 9);
        assertEquals(2, Host.num("lives"));
        assertEquals(0, Host.num("timeOffset"));

        Host.key(Host.FIRE);
        Host.set("lives", 1);
        Host.ballOnThePlayer();
        Host.waitFor("gameState", 12);
        assertEquals(0, Host.num("lives"));
        // The level would restart after 15 frames; with no lives the game stays over.
        Host.until("20 frames", () -> Host.num("animTick") >= 20);
        assertEquals(12, Host.num("gameState"));
    }
}
