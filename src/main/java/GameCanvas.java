/*
 * Drives the game: the constructor creates the GameScreen and starts a thread whose loop polls two
 * on-screen touch buttons, updates the screen, requests a repaint and sleeps to hold about
 * targetFrameMillis per frame. Key and pointer callbacks only record state in GameBase statics and
 * the pointer fields, which the loop and the screen read on the next frame. The loop ends when
 * GameMIDlet.running becomes false.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements Runnable {
    public static GameScreen screen = null;
    public static long frameStartTime;
    public static long sleepTime;
    public static int targetFrameMillis = 40;

    public int pointerX = -1;
    public int pointerY = -1;
    public int buttonHeight = 32;
    public int buttonWidth = 60;
    /**
     * Cleared when a touch button fires and set again by pointerReleased, so a held finger gives
     * one key press per tap.
     */
    public boolean tapReady = true;

    public GameCanvas() {
        GameMIDlet.running = true;

        // Create and initialize the game screen
        screen = new GameScreen();

        setFullScreenMode(true);

        // The thread runs run() at once, so screen must be assigned before it starts.
        Thread gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Called by MIDlet system for rendering
     */
    public final void paint(Graphics g) {
        screen.render(g);
    }

    public final void run() {
        try {
            while (GameMIDlet.running) {
                frameStartTime = System.currentTimeMillis();

            // Handle touch controls
            if (tapReady && isLeftButtonTouched()) {
                tapReady = false;
                keyPressed(-6); // Simulate key press
            }
            if (tapReady && isRightButtonTouched()) {
                tapReady = false;
                keyPressed(-7); // Simulate key press
            }

            screen.update();
            repaint();

            sleepTime = System.currentTimeMillis() - frameStartTime;
            // Sleeps for the rest of the frame, or 10 ms when the frame overran: a 15 ms frame
            // sleeps 25 ms, a 50 ms frame sleeps 10 ms.
            sleepTime = sleepTime < targetFrameMillis ? targetFrameMillis - sleepTime : 10L;
            Thread.sleep(sleepTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode) {


        // While a popup is up, a key only dismisses it and is not recorded as lastKey.
        if (GameBase.popupShown) {
            GameBase.popupShown = false;
            return;
        }
        GameBase.handled = false;
        GameBase.lastKey = keyCode;
    }

    public final void keyReleased(int keyCode) {
        GameBase.lastKey = 0;
    }

    public final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
    }

    public final void pointerReleased(int x, int y) {
        pointerX = -1;
        pointerY = -1;
        tapReady = true;
    }

    private boolean isLeftButtonTouched() {
        // A buttonWidth by buttonHeight strip in the bottom-left corner with exclusive bounds; the
        // -1 that pointerReleased sets fails pointerX > 0, so no press is seen after release.
        return pointerX < buttonWidth && pointerX > 0 && pointerY < GameBase.SH && pointerY > GameBase.SH - buttonHeight;
    }

    private boolean isRightButtonTouched() {
        return pointerX > GameBase.SW - buttonWidth && pointerX < GameBase.SW && pointerY < GameBase.SH && pointerY > GameBase.SH - buttonHeight;
    }

    public final void hideNotify() {
        screen.onHideNotify();
    }

    public final void showNotify() {
        screen.onShowNotify();
    }
}
