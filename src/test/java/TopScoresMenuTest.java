/*
 * Opens the top score list, three steps right from new game. It checks that the list shows exactly
 * what record 2 of the store holds and that back returns to the welcome menu.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TopScoresMenuTest {
    @Test
    public void theListShowsTheStoredScoresAndBackReturns() throws Exception {
        Host.menu();
        for (int i = 0; i < 3; i++) {
            Host.key(Host.RIGHT);
        }
        Host.key(Host.FIRE);
        assertEquals(7, Host.num("gameState"));
        Object[] stored = Host.storedTopScores();
        assertArrayEquals((int[]) stored[0], (int[]) Host.get("topScores"));
        assertArrayEquals((String[]) stored[1], (String[]) Host.get("topNames"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(4, Host.num("gameState"));
    }
}
