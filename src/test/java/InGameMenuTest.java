/*
 * Opens the in-game menu with the left soft key and tries each of its five items in turn. These
 * are resume, help (whose back returns to this menu), sound, return to the welcome menu, and exit,
 * which ends the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class InGameMenuTest {
    /**
     * Opens the menu and presses DOWN until menuIndex reaches the item, then selects it.
     */
    static void choose(int item) throws Exception {
        Host.key(Host.SOFT_LEFT);
        assertEquals(14, Host.num("gameState"));
        while (Host.num("menuIndex") != item) {
            Host.key(Host.DOWN);
        }
        Host.key(Host.FIRE);
    }

    @Test
    public void eachItemDoesItsJob() throws Exception {
        Host.menu();
        Host.play();
        // The ball is held in the corner so that no life is lost while the menus are used.
        Host.park(Host.balls()[0], 0, 0);
        Host.key(Host.SOFT_LEFT);
        // UP from the first item wraps to the last, index 4, and DOWN wraps back to 0.
        Host.key(Host.UP);
        assertEquals(4, Host.num("menuIndex"));
        Host.key(Host.DOWN);
        assertEquals(0, Host.num("menuIndex"));
        Host.key(Host.FIRE);
        assertEquals(10, Host.num("gameState"));

        choose(1);
        assertEquals(6, Host.num("gameState"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(14, Host.num("gameState"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(10, Host.num("gameState"));

        choose(2);
        // After the sound item is chosen the setting reads off; FIRE turns it on, and back returns
        // straight to play.
        assertEquals(Boolean.FALSE, Host.get("soundOn"));
        Host.key(Host.FIRE);
        assertEquals(Boolean.TRUE, Host.get("soundOn"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(10, Host.num("gameState"));

        choose(3);
        assertEquals(4, Host.num("gameState"));

        // Item 3 left the game, so a new game is started before exit is chosen.
        Host.play();
        choose(4);
        Host.until("the host's launcher", () -> MIDletBridge.getCurrentMIDlet() != Host.midlet);
    }
}
