/*
 * Toggles sound on its screen with FIRE and with the left soft key, then returns to the welcome
 * menu. It then checks that the first player starts during play and stops once the in-game menu
 * opens.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {
    @Test
    public void theSoundMenuTogglesAndTheMusicPlaysInPlayOnly() throws Exception {
        Host.menu();
        Host.key(Host.RIGHT);
        Host.key(Host.RIGHT);
        Host.key(Host.FIRE);
        assertEquals(5, Host.num("gameState"));
        assertEquals(Boolean.TRUE, Host.get("soundOn"));
        Host.key(Host.FIRE);
        assertEquals(Boolean.FALSE, Host.get("soundOn"));
        Host.key(Host.SOFT_LEFT);
        assertEquals(Boolean.TRUE, Host.get("soundOn"));
        Host.key(Host.SOFT_RIGHT);
        assertEquals(4, Host.num("gameState"));

        // Two steps left go from sound back to new game, so play() starts a game.
        Host.key(Host.LEFT);
        Host.key(Host.LEFT);
        Host.play();
        final Player music = ((Player[]) Host.get("players"))[0];
        Host.until("the music starts", () -> music.getState() == Player.STARTED);
        Host.key(Host.SOFT_LEFT);
        assertEquals(14, Host.num("gameState"));
        Host.until("the music stops", () -> music.getState() != Player.STARTED);
    }
}
