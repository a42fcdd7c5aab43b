/*
 * Clears levels by emptying the ball array. State 11 must lead to state 9 with level 1's ball and
 * clouds loaded from levelData and cloudData. With the level then set to 14, the next cleared
 * level loads 15, whose boss keeps play running while balls are cleared. Once the boss is removed,
 * FIRE reaches the top score list.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class LevelClearedTest {
    /**
     * Nulls the slots in place in the array the canvas holds, so the game sees no balls left.
     */
    static void clearBalls() throws Exception {
        BouncingBall[] balls = Host.balls();
        for (int i = 0; i < balls.length; i++) {
            balls[i] = null;
        }
    }

    @Test
    public void aClearedLevelLeadsToTheNextAndTheLastNeedsTheBossGone() throws Exception {
        Host.menu();
        Host.play();
        clearBalls();
        Host.waitFor("gameState", 11);
        Host.waitFor("gameState", 9);
        assertEquals(1, BallGameCanvas.level);
        BouncingBall ball = Host.balls()[0];
        assertEquals(BouncingBall.levelData[1][0], ball.type);
        // xFixed keeps 8 fraction bits; for example, 0x1400 >> 8 = 20 px.
        assertEquals(BouncingBall.levelData[1][1], ball.xFixed >> 8);
        assertNull(Host.balls()[1]);
        assertEquals(2, BallGameCanvas.cloudObjects.length);
        assertEquals(Cloud.cloudData[1][2], BallGameCanvas.cloudObjects[0].posY);

        // The last level, reached from the one before it.
        Host.key(Host.FIRE);
        clearBalls();
        Host.waitFor("gameState", 11);
        // Set while state 11 shows, so the next level to load is 15.
        BallGameCanvas.level = 14;
        Host.waitFor("gameState", 9);
        assertEquals(15, BallGameCanvas.level);
        final Object[] boss = (Object[]) Host.get("bossSprites");
        assertNotNull(boss[0]);
        Host.key(Host.FIRE);
        final int shown = Host.num("bossAppearTicks");
        // Balls are cleared on every poll, yet play must still run after ten frames while the boss
        // remains.
        Host.until("ten frames with the boss", () -> {
            clearBalls();
            return Host.num("bossAppearTicks") >= shown + 10;
        });
        assertEquals(10, Host.num("gameState"));
        boss[0] = null;
        clearBalls();
        Host.waitFor("gameState", 11);
        // Waits ten frames of the end screen before the key is pressed.
        Host.until("the game's end shows", () -> Host.num("animTick") >= 10);
        Host.key(Host.FIRE);
        assertEquals(7, Host.num("gameState"));
    }
}
