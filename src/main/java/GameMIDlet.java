/*
 * Runs the app lifecycle around an ad manager: startApp shows the start advertisement once until
 * VservManager.startMainApp is set, after which it shows the lazily built game canvas, and
 * showEndAd drops the canvas and shows the closing ad. display is set only in constructorMainApp,
 * so that must run before showGameCanvas.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    private Display display;
    private BallGameCanvas gameCanvas;

    static Hashtable configHashTable;
    /**
     * Set before the first start ad request so repeated startApp calls don't start another one.
     */
    static boolean isStartInstanceRunning;

    public void destroyMainApp(boolean unconditional) {
    }

    public void showEndAd() {
        gameCanvas = null;
        System.gc();
        destroyApp(false);
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtEnd();
    }

    public void pauseMainApp() {
        if (gameCanvas != null) {
            gameCanvas.hideNotify();
        }
    }

    public void showGameCanvas() {
        if (gameCanvas == null) {
            try {
                // If construction throws, the error is printed and gameCanvas stays null.
                gameCanvas = new BallGameCanvas(this);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        display.setCurrent(gameCanvas);
    }

    public void startMainApp() {
        showGameCanvas();
    }

    public void pauseApp() {
        // Pauses are ignored until the ad manager lets the main app start.
        if (!VservManager.startMainApp) {
            return;
        }
        pauseMainApp();
    }

    public void destroyApp(boolean unconditional) {
        destroyMainApp(unconditional);
    }


    public void constructorMainApp() {
        display = Display.getDisplay(this);
    }


    protected void startApp() {
        // 1. To show application <code>gameCanvas</code>
        if (VservManager.startMainApp) {
            startMainApp();
            return;
        }

        // 2. To show advertisement
        // To avoid multiple instance of Ad.
        if (isStartInstanceRunning) {
            return;
        }
        isStartInstanceRunning = true;

        // Start an instance for VservManager to show the start advertisement.
        configHashTable = new Hashtable();
        configHashTable.put("appId", "YOUR_APP_ID");
        VservManager vservManager = new VservManager(this, configHashTable);
        vservManager.showAtStart();
    }
}
