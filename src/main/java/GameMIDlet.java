/*
 * Hosts the game as a MIDlet: construction creates the GameCanvas, which starts the game thread at
 * once, and startApp makes it the current display. destroyApp clears running so the canvas loop
 * exits; quit does that, then notifies the system and drops the static instance.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet{

    public static GameMIDlet instance;
    public GameCanvas canvas;
    public static boolean running;

    public GameMIDlet() {
        init();
    }

    public void init() {
        running = true;
        canvas = new GameCanvas();
        instance = this;
    }

    public void destroyApp(boolean unconditional) {
        running = false;
    }

    public void pauseApp() {
    }

    public void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(canvas);
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }
}
