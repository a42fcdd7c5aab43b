/*
 * Puts live bubbles in slots 0 and 2 around slot 1, whose fourth value already reads 40, and waits
 * until both count up to 40.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreBubbleTest {
    @Test
    public void liveBubblesBehindAFreeSlotRiseAndEnd() throws Exception {
        Host.menu();
        Host.play();
        final int[][] bubbles = (int[][]) Host.get("risingBubbles");
        bubbles[2] = new int[] {40, 150, 10, 0};
        bubbles[0] = new int[] {20, 150, 10, 0};
        assertEquals(40, bubbles[1][3]);
        Host.until("both bubbles end", () -> bubbles[0][3] >= 40 && bubbles[2][3] >= 40);
    }
}
