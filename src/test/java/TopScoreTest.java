/*
 * Ends games with a set score. A score of 500 opens name entry, where LEFT and RIGHT turn a letter
 * round from A to Z and FIRE moves on. The name and score then head the list and are written to
 * the store. A score of 0 goes straight to the list.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TopScoreTest {
    /**
     * Plays, sets the score and one life, then puts the ball on the player. It waits ten frames of
     * the game-over screen before pressing FIRE.
     */
    static void loseTheLastLife(int score) throws Exception {
        Host.play();
        Host.set("score", score);
        Host.set("lives", 1);
        Host.ballOnThePlayer();
        Host.waitFor("gameState", 12);
        Host.until("the game over shows", () -> Host.num("animTick") >= 10);
        Host.key(Host.FIRE);
    }

    static void letter(int key, final String field, final char expected) throws Exception {
        Host.key(key);
        // The letter being edited is taken when the screen is drawn.
        Host.until("the letter " + expected, () -> Host.get(field).equals(expected));
    }

    @Test
    public void aBeatenScoreTakesANameAndIsListedAndStored() throws Exception {
        Host.menu();
        loseTheLastLife(500);
        assertEquals(15, Host.num("gameState"));
        // RIGHT from A gives B, and LEFT from A wraps round to Z.
        letter(Host.RIGHT, "nameChar1", 'B');
        Host.key(Host.FIRE);
        letter(Host.LEFT, "nameChar2", 'Z');
        Host.key(Host.FIRE);
        // The third letter steps B, A, Z, A, wrapping both ways before it is kept.
        letter(Host.RIGHT, "nameChar3", 'B');
        letter(Host.LEFT, "nameChar3", 'A');
        letter(Host.LEFT, "nameChar3", 'Z');
        letter(Host.RIGHT, "nameChar3", 'A');
        Host.key(Host.FIRE);
        Host.waitFor("gameState", 7);
        assertEquals("BZA", ((String[]) Host.get("topNames"))[0]);
        assertEquals(500, ((int[]) Host.get("topScores"))[0]);
        Object[] stored = Host.storedTopScores();
        // The four places no name has taken are stored as 0 and N/A.
        assertArrayEquals(new int[] {500, 0, 0, 0, 0}, (int[]) stored[0]);
        assertArrayEquals(new String[] {"BZA", "N/A", "N/A", "N/A", "N/A"}, (String[]) stored[1]);
        Host.key(Host.SOFT_RIGHT);
        assertEquals(4, Host.num("gameState"));

        // A score that beats none goes straight to the list.
        loseTheLastLife(0);
        assertEquals(7, Host.num("gameState"));
        assertEquals(500, ((int[]) Host.storedTopScores()[0])[0]);
    }
}
