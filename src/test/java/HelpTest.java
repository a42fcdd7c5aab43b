/*
 * Opens help from the welcome menu and checks its scrolling. Each DOWN moves the text up one 20 px
 * line, the scroll stops at both ends, and back returns to the welcome menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpTest {
    @Test
    public void scrollsToTheEndAndBackToTheTopAndBackReturns() throws Exception {
        Host.menu();
        Host.key(Host.RIGHT);
        Host.key(Host.FIRE);
        assertEquals(6, Host.num("gameState"));
        int top = Host.num("helpScroll");
        // Full text height at 20 px a line; for example, 30 lines make 600 px.
        int text = 20 * ((String[]) Host.get("helpLines")).length;
        int bottom = Host.num("helpBottom");
        Host.key(Host.DOWN);
        assertEquals(top - 20, Host.num("helpScroll"));
        for (int i = 0; i < 50; i++) {
            Host.key(Host.DOWN);
        }
        int end = Host.num("helpScroll");
        // The last line has come into view and no further.
        assertTrue(end + text <= bottom && end + text > bottom - 20);
        // Sixty UP presses outnumber the 51 DOWN presses, so the scroll must have stopped at its
        // top.
        for (int i = 0; i < 60; i++) {
            Host.key(Host.UP);
        }
        assertEquals(top, Host.num("helpScroll"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(4, Host.num("gameState"));
    }
}
