/*
 * Drives the menu through the headless host: wrapping of its six entries, number keys as arrows
 * and select, the help, about and settings pages, quitting from the menu and from the pause panel,
 * and taps in the bottom corners standing in for the soft keys. Each test starts a new run, so the
 * selection and flags begin from their first values.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void menuWrapsTakesNumberKeysAndRunsTheEntry() throws Exception {
        Game.menu();
        assertTrue(Game.screen.menuOpen);
        // From entry 0, up wraps to the last entry, 5, and down wraps back to 0.
        Game.press(Game.UP);
        assertEquals((byte) 5, Game.get(Game.screen, "menuSelection"));
        Game.press(Game.DOWN);
        assertEquals((byte) 0, Game.get(Game.screen, "menuSelection"));
        // 56 and 50 are Canvas.KEY_NUM8 and KEY_NUM2, taken as down and up: 0 to 1 to 2, then back
        // to 1.
        Game.press(56);
        Game.press(56);
        Game.press(50);
        assertEquals((byte) 1, Game.get(Game.screen, "menuSelection"));
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        // 53 is KEY_NUM5, taken as select, so entry 3 runs and state 9 follows, the same state
        // menuEntry(3) reaches.
        Game.press(53);
        Game.waitState(9);
    }

    @Test
    public void helpAndAboutGoBackToTheMenu() throws Exception {
        Game.menu();
        Game.menuEntry(3);
        Game.waitState(9);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
        Game.menuEntry(4);
        Game.waitState(8);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
    }

    @Test
    public void settingsSetTheMusicAndGoBack() throws Exception {
        Game.menu();
        Game.menuEntry(2);
        Game.waitState(14);
        // Fire on the first entry turns the music on; up wraps to the other entry, whose fire
        // turns it off, and down wraps back to entry 0.
        Game.press(Game.FIRE);
        assertTrue(GameBase.musicOn);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertFalse(GameBase.musicOn);
        Game.press(Game.DOWN);
        assertEquals((byte) 0, Game.get(Game.screen, "menuSelection"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Game.menu();
        Game.menuEntry(5);
        assertFalse(GameMIDlet.running);
        assertNull(GameMIDlet.instance);
        // A new run, playing, then up on the pause panel wraps to its last entry, which also ends
        // the MIDlet.
        Game.play(0, 0, 0, 0);
        Game.press(Game.LEFT_SOFT);
        Game.press(Game.UP);
        Game.press(Game.FIRE);
        assertFalse(GameMIDlet.running);
        assertNull(GameMIDlet.instance);
    }

    @Test
    public void tapsInTheBottomCornersAreTheSoftKeys() throws Exception {
        Game.soundChoice();
        // A tap at the bottom middle and one at the right but above the bottom leave the sound
        // choice in state 13; the sleeps give the loop time to act on them.
        Game.canvas.pointerPressed(120, 300);
        Thread.sleep(300);
        Game.canvas.pointerReleased(120, 300);
        Game.canvas.pointerPressed(220, 200);
        Thread.sleep(300);
        Game.canvas.pointerReleased(220, 200);
        assertEquals(13, Game.state());
        // The bottom right acts as the right soft key, reaching the menu; after fire opens the
        // panel, the bottom left acts as the left soft key and runs entry 0, reaching state 4.
        Game.canvas.pointerPressed(220, 300);
        Game.waitState(3);
        Game.canvas.pointerReleased(220, 300);
        Game.press(Game.FIRE);
        Game.canvas.pointerPressed(30, 300);
        Game.waitState(4);
        Game.canvas.pointerReleased(30, 300);
    }
}
