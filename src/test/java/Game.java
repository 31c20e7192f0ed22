import java.lang.reflect.Field;

import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless host, in-process, and gives its canvas keys as the
 * host does. Each start is a new run of the program: the statics it starts with are put back.
 */
final class Game {
    static GameCanvas canvas;
    static GameScreen screen;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start() {
        if (GameMIDlet.instance != null) {
            GameMIDlet.quit();
        }
        GameBase.lastKey = 0;
        GameBase.handled = true;
        GameBase.popupShown = GameBase.musicOn = GameBase.hasSave = false;
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "--resizableDevice", "240", "320", "GameMIDlet"});
        canvas = GameMIDlet.instance.canvas;
        screen = GameCanvas.screen;
    }

    /** Presses and releases a key once the game has taken it. */
    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        waitUntil(() -> GameBase.handled);
        canvas.keyReleased(key);
    }

    static int state() throws Exception {
        return ((Byte) get(screen, "state")).intValue();
    }

    static void waitState(int wanted) throws Exception {
        waitUntil(() -> state() == wanted);
    }

    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + state());
            }
            Thread.sleep(5);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
