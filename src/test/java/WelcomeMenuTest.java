import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WelcomeMenuTest {
    @Test
    public void movesOverTheItemsAndWrapsAtBothEnds() throws Exception {
        // RIGHT and DOWN step forward alike, and LEFT and UP step back alike.
        Host.menu();
        // new game 0, help 2, sound 4, top scores 5, exit 6
        int[] forward = {2, 4, 5, 6, 0};
        int[] keys = {Host.RIGHT, Host.DOWN, Host.RIGHT, Host.DOWN, Host.RIGHT};
        for (int i = 0; i < keys.length; i++) {
            Host.key(keys[i]);
            assertEquals(forward[i], Host.num("selectedMenuValue"));
        }
        // LEFT from new game wraps round to exit, then UP steps back to top scores.
        Host.key(Host.LEFT);
        assertEquals(6, Host.num("selectedMenuValue"));
        Host.key(Host.UP);
        assertEquals(5, Host.num("selectedMenuValue"));
        // Moving over the items never leaves the menu.
        assertEquals(4, Host.num("gameState"));
    }
}
