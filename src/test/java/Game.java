import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Headless;

/**
 * Runs GameMIDlet in MicroEmulator's headless host, in-process, and gives its canvas keys, taps
 * and hide/show as the host does. Each start is a new run of the program: the statics it starts
 * with are put back first.
 */
final class Game {
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas canvas;
    static GameScreen screen;
    /** The game's statics as the program starts with them, taken before any test runs it. */
    private static final List<Object[]> FIRST_STATICS = new ArrayList<Object[]>();

    static {
        for (Class<?> type : new Class<?>[] {GameBase.class, GameCanvas.class, GameScreen.class, GoldMinerScreen.class}) {
            for (Field f : type.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    try {
                        FIRST_STATICS.add(new Object[] {f, f.get(null)});
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start(String... hostArguments) throws Exception {
        if (GameMIDlet.instance != null) {
            GameMIDlet.quit();
        }
        waitUntil(() -> !loopRunning());
        for (Object[] first : FIRST_STATICS) {
            ((Field) first[0]).set(null, first[1]);
        }
        String[] arguments = {"--appclassloader", "system", "--resizableDevice", "240", "320"};
        String[] all = new String[arguments.length + hostArguments.length + 1];
        System.arraycopy(arguments, 0, all, 0, arguments.length);
        System.arraycopy(hostArguments, 0, all, arguments.length, hostArguments.length);
        all[all.length - 1] = "GameMIDlet";
        Headless.main(all);
        canvas = GameMIDlet.instance.canvas;
        screen = GameCanvas.screen;
    }

    /** A new run at the sound choice; the logo runs at a faster frame rate. */
    static void soundChoice(String... hostArguments) throws Exception {
        start(hostArguments);
        GameCanvas.targetFrameMillis = 1;
        waitState(13);
        GameCanvas.targetFrameMillis = 40;
    }

    /** A new run with the sound off, at the menu with its panel open. */
    static void menu(String... hostArguments) throws Exception {
        soundChoice(hostArguments);
        press(RIGHT_SOFT);
        waitState(3);
        press(FIRE);
    }

    /** From the menu with its panel open, the menu entry picked by moving down. */
    static void menuEntry(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** From the menu with its panel open: a new game, its intro, and the map. */
    static void newGameToTheMap() throws Exception {
        menuEntry(0);
        waitState(4);
        press(RIGHT_SOFT);
        waitUntil(() -> GameScreen.subStage == 2);
        press(RIGHT_SOFT);
        waitState(6);
    }

    /** From the map, through the level's dialogue. */
    static void dialogue() throws Exception {
        press(FIRE);
        while (state() == 7) {
            press(FIRE);
        }
    }

    /** Saves level, money, hook level and bombs as the game does, continues, and plays. */
    static void play(int level, int money, int hookLevel, int bombs) throws Exception {
        menu();
        save(level, money, hookLevel, bombs);
        menuEntry(1);
        waitState(6);
        dialogue();
        if (state() == 10) {
            press(RIGHT_SOFT);
            waitState(11);
        }
        press(RIGHT_SOFT);
        press(FIRE);
        waitState(5);
    }

    /** In play: the clock runs out with this money. */
    static void timeUp(int money) {
        GoldMinerScreen.score = money;
        screen.playScreen.timeLimit = 0;
    }

    /** Writes a save through the game's own saveProgress. */
    static void save(int level, int money, int hookLevel, int bombs) throws Exception {
        GameScreen saved = new GameScreen();
        set(saved, "level", (byte) level);
        GoldMinerScreen.score = money;
        GoldMinerScreen.hookLevel = (byte) hookLevel;
        GoldMinerScreen.bombCount = (byte) bombs;
        call(saved, "saveProgress");
    }

    /** Presses and releases a key once the game has taken it. */
    static void press(int key) throws Exception {
        canvas.keyPressed(key);
        waitUntil(() -> GameBase.handled);
        canvas.keyReleased(key);
    }

    /** Ends the canvas loop, so the test runs the frames itself. */
    static void freeze() throws Exception {
        GameMIDlet.running = false;
        waitUntil(() -> !loopRunning());
    }

    private static boolean loopRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals("GameCanvas") && frame.getMethodName().equals("run")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** While frozen: frames until the condition holds. */
    static void framesUntil(Condition condition) throws Exception {
        for (int i = 0; !condition.holds(); i++) {
            if (i > 3000) {
                throw new AssertionError("the condition never held");
            }
            screen.update();
        }
    }

    /** While frozen: fires the hook straight down and waits for what it catches. */
    static void fireDown() throws Exception {
        set(screen.playScreen, "swingAngle", 88);
        set(screen.playScreen, "swingReverse", false);
        key(FIRE);
        framesUntil(() -> (Integer) get(screen.playScreen, "selectedIndex") != -1);
    }

    /** While frozen: a key taken by the next frame. */
    static void key(int key) {
        canvas.keyPressed(key);
        screen.update();
        canvas.keyReleased(key);
    }

    static int state() throws Exception {
        return ((Byte) get(screen, "state")).intValue();
    }

    static int playState() throws Exception {
        return ((Byte) get(screen.playScreen, "state")).intValue();
    }

    /** Waits for the state and for the key that led there, if any, to be taken. */
    static void waitState(int wanted) throws Exception {
        waitUntil(() -> state() == wanted && GameBase.handled);
    }

    static void waitUntil(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in state " + (screen == null ? "none" : "" + state()));
            }
            Thread.sleep(2);
        }
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    static void call(Object owner, String name, Object... arguments) throws Exception {
        for (Method m : owner.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == arguments.length) {
                m.setAccessible(true);
                m.invoke(owner, arguments);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
