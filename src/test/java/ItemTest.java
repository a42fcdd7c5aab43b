/*
 * Drops items of several kinds straight onto the player and waits until they are caught. Kind 1
 * sets shot type 1 and adds 100 points, 3 raises a shield, 4 gives back time, and 5 starts a
 * slowdown. Three kind 6 items leave lives at 3 and a fourth makes 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ItemTest {
    /**
     * Puts a new item of the given kind into the first free slot at the player's x and y 160; with
     * no free slot nothing is dropped.
     */
    static void drop(int kind) throws Exception {
        FallingItem[] items = (FallingItem[]) Host.get("fallingObjects");
        for (int i = 0; i < items.length; i++) {
            if (items[i] == null) {
                items[i] = new FallingItem((Image) Host.get("fallingSprite"), Host.num("playerX"), 160, 12, kind);
                return;
            }
        }
    }

    static void caught() throws Exception {
        final FallingItem[] items = (FallingItem[]) Host.get("fallingObjects");
        // The items count as caught once every slot is empty again.
        Host.until("the items are caught", () -> {
            for (int i = 0; i < items.length; i++) {
                if (items[i] != null) {
                    return false;
                }
            }
            return true;
        });
    }

    @Test
    public void eachCaughtItemTakesEffect() throws Exception {
        Host.menu();
        Host.play();
        // The ball is parked in the corner so that no life is lost while items fall.
        Host.park(Host.balls()[0], 0, 0);

        drop(1);
        caught();
        assertEquals(1, Host.num("shotType"));
        assertEquals(100, Host.num("score"));

        drop(3);
        caught();
        assertEquals(Boolean.TRUE, Host.get("shieldActive"));

        // Drained to -20 first so that the refill can be seen.
        Host.set("timeOffset", -20);
        drop(4);
        caught();
        // 7 px back on the 42 px bar, less at most the one it drains meanwhile
        assertTrue(Host.num("timeOffset") >= -14);

        drop(5);
        caught();
        assertEquals(Boolean.TRUE, Host.get("slowdownActive"));

        // Three items fill three slots at once, and all must be caught before lives are read.
        for (int i = 0; i < 3; i++) {
            drop(6);
        }
        caught();
        assertEquals(3, Host.num("lives"));
        drop(6);
        caught();
        assertEquals(4, Host.num("lives"));
        // No item is left falling once all have been caught.
        assertEquals(0, Host.num("fallingCount"));
    }
}
