import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in the host, headless and in-process, and reads or arranges the canvas's
 * state. Each test class runs in a JVM of its own.
 */
class Host {
    /**
     * Key codes passed straight to keyPressed; the digits 52, 53 and 54 used in PlayTest are the
     * keypad's 4, 5 and 6.
     */
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 20, SOFT_LEFT = 21, SOFT_RIGHT = 22, STAR = 42;

    static GameMIDlet midlet;
    static BallGameCanvas canvas;

    static void start() throws Exception {
        Thread host = new Thread() {
            public void run() {
                // The casts to the game's classes below hold only if the host loads them with the
                // tests' own class loader.
                Headless.main(new String[] {"--usesystemclassloader", "GameMIDlet"});
            }
        };
        // A daemon thread cannot keep the JVM alive once the tests end.
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            // The display is asked for only once the MIDlet has set it up, so that this thread
            // does not make a second one.
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            if (current instanceof GameMIDlet && field(GameMIDlet.class, "gameCanvas").get(current) != null) {
                midlet = (GameMIDlet) current;
                Object shown = Display.getDisplay(midlet).getCurrent();
                if (shown instanceof BallGameCanvas) {
                    canvas = (BallGameCanvas) shown;
                }
            }
            Thread.sleep(20);
        }
        if (canvas == null) {
            throw new AssertionError("the game canvas was not shown");
        }
    }

    /** Starts the game and waits for the welcome menu. */
    static void menu() throws Exception {
        start();
        key(FIRE);
        waitFor("gameState", 4);
    }

    /** From the welcome menu, starts a new game and waits until play runs. */
    static void play() throws Exception {
        // The first fire loads level 0 and shows it ready (9); the second starts play (10).
        key(FIRE);
        waitFor("gameState", 9);
        key(FIRE);
        waitFor("gameState", 10);
    }

    /** Holds a ball still where it is put, so that it meets the player or a shot when a test says. */
    static void park(BouncingBall ball, int x, int y) {
        ball.gravity = 0;
        ball.velX = 0;
        ball.velY = 0;
        // Positions are fixed point with 8 fraction bits: x 60 becomes 15360.
        ball.xFixed = x << 8;
        ball.yFixed = y << 8;
    }

    /** Parks the first ball inside the player's hit box, which starts 13 px below its top. */
    static void ballOnThePlayer() throws Exception {
        park(balls()[0], num("playerX"), num("playerY") + 13);
    }

    static BouncingBall[] balls() throws Exception {
        return (BouncingBall[]) get("ballSprites");
    }

    /** The record store's record 2: the five top scores, each an int and a name. */
    static Object[] storedTopScores() throws Exception {
        // Not created here, so this throws if the game has not made the store.
        RecordStore store = RecordStore.openRecordStore("GameRecord", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
        store.closeRecordStore();
        int[] scores = new int[5];
        String[] names = new String[5];
        for (int i = 0; i < 5; i++) {
            scores[i] = in.readInt();
            names[i] = in.readUTF();
        }
        return new Object[] {scores, names};
    }

    static void key(int code) throws Exception {
        press(code);
        release(code);
    }

    static void press(int code) {
        canvas.keyPressed(code);
    }

    static void release(int code) {
        canvas.keyReleased(code);
    }

    /** Calls one of the canvas's private methods. */
    static Object call(String name, Class[] types, Object... args) throws Exception {
        // Only methods declared in BallGameCanvas itself are found, and the types must match
        // exactly, int.class rather than Integer.class.
        Method method = BallGameCanvas.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(canvas, args);
    }

    static Field field(Class type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    static Object get(String name) throws Exception {
        return field(BallGameCanvas.class, name).get(canvas);
    }

    static int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        field(BallGameCanvas.class, name).set(canvas, value);
    }

    interface Check {
        boolean ok() throws Exception;
    }

    /** Polls until the check holds, for ten seconds at most. */
    static void until(String what, Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // The check runs first, so one that is already true returns at once.
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    static void waitFor(final String name, final int value) throws Exception {
        // A value held for less than one 10 ms poll can be missed.
        until(name + " " + value, () -> num(name) == value);
    }
}
