// Stand-in for the ad service's VservManager: the ad service is not rebuilt here. It shows no
// advertisement and hands control on, at the start to the game and at the end to the host.
import java.util.Hashtable;

public class VservManager {

    public static boolean startMainApp;

    private GameMIDlet midlet;

    public VservManager(GameMIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        startMainApp = true;
        midlet.constructorMainApp();
        midlet.startMainApp();
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
