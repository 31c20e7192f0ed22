/*
 * Plays levels through the headless host and checks catching and reeling in, the pause panel, the
 * end of the clock with a win or a loss, the save written after a win, the last level's ending,
 * and hiding the program. Some tests freeze the canvas loop and run frames themselves; others set
 * the clock or the money and wait for the loop to react.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class PlayTest {
    @Test
    public void theHookDivesCatchesAndReelsInTheValue() throws Exception {
        Game.play(0, 0, 0, 0);
        Game.freeze();
        Game.fireDown();
        // Play state 3 holds while the catch is reeled in; back at 1 it has paid 25, the value
        // ScoringTest adds five to.
        assertEquals(3, Game.playState());
        Game.framesUntil(() -> Game.playState() == 1);
        assertEquals(25, GoldMinerScreen.score);
    }

    @Test
    public void pausePanelWrapsResumesOpensSettingsAndLeavesForTheMenu() throws Exception {
        Game.play(0, 0, 0, 0);
        Game.press(Game.LEFT_SOFT);
        assertTrue((Boolean) Game.get(Game.screen, "paused"));
        // The time left is stored on pausing; the 300 ms sleep would shorten it if the clock kept
        // running.
        long left = (Long) Game.get(Game.screen, "savedTime");
        Thread.sleep(300);
        // The pause panel has four entries: up from 0 wraps to 3, down wraps back.
        Game.press(Game.UP);
        assertEquals((byte) 3, Game.get(Game.screen, "menuSelection"));
        Game.press(Game.DOWN);
        assertEquals((byte) 0, Game.get(Game.screen, "menuSelection"));
        Game.press(Game.RIGHT_SOFT);
        assertFalse((Boolean) Game.get(Game.screen, "paused"));
        // Resuming puts back exactly the stored time, so the paused 300 ms do not count.
        assertEquals(left, Game.screen.playScreen.timeLimit);
        Game.press(Game.LEFT_SOFT);
        // Entry 1 opens an overlay; right soft closes it and leaves the panel open and the game
        // paused.
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitUntil(() -> (Boolean) Game.get(Game.screen, "overlayReady"));
        Game.press(Game.RIGHT_SOFT);
        assertFalse((Boolean) Game.get(Game.screen, "showingOverlay"));
        assertTrue((Boolean) Game.get(Game.screen, "paused"));
        // Two downs from entry 1 reach entry 3, which leaves for the menu.
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        Game.waitState(3);
    }

    @Test
    public void atZeroTheTargetWinsAndTheResultSavesAndOpensTheMap() throws Exception {
        Game.play(0, 0, 0, 2);
        GoldMinerScreen.treasureFinder = GoldMinerScreen.animalCatch = GoldMinerScreen.carpBait = true;
        GoldMinerScreen.score = 1600;
        Game.screen.playScreen.levelStartTime = System.currentTimeMillis();
        // The clock ends 3000 ms after now; after 200 ms play is still on, then the result screen
        // follows.
        Game.screen.playScreen.timeLimit = 3000;
        Thread.sleep(200);
        assertEquals(5, Game.state());
        Game.waitState(12);
        assertTrue((Boolean) Game.get(Game.screen, "won"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(6);
        assertEquals((byte) 1, Game.get(Game.screen, "level"));
        assertFalse(GoldMinerScreen.treasureFinder || GoldMinerScreen.animalCatch || GoldMinerScreen.carpBait);
        RecordStore store = RecordStore.openRecordStore("wjzk_1", false);
        // The save reads level 1, money 1600 as four bytes high first (6 * 256 + 64 = 1600), hook
        // level 0 and the two bombs; the three items are cleared on leaving.
        assertArrayEquals(new byte[] {1, 0, 0, 6, 64, 0, 2}, store.getRecord(1));
        store.closeRecordStore();
    }

    @Test
    public void oneBelowTheTargetLosesAndGoesToTheMenuAtContinue() throws Exception {
        Game.play(2, 0, 0, 0);
        // 5459 at level 2 loses and keeps the level; continuing lands on the menu with entry 1
        // selected.
        Game.timeUp(5459);
        Game.waitState(12);
        assertFalse((Boolean) Game.get(Game.screen, "won"));
        assertEquals((byte) 2, Game.get(Game.screen, "level"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
        assertEquals((byte) 1, Game.get(Game.screen, "menuSelection"));
    }

    @Test
    public void winningTheLastLevelShowsTheEndingThenTheMenuAtLevelZero() throws Exception {
        Game.play(6, 0, 0, 0);
        // 15722 at level 6 leads to state 15, and leaving it resets the level to 0.
        Game.timeUp(15722);
        Game.waitState(15);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
        assertEquals((byte) 0, Game.get(Game.screen, "level"));
    }

    @Test
    public void hidingFreezesThePlayAndAKeyBringsItBackPaused() throws Exception {
        Game.play(0, 0, 0, 0);
        Thread.sleep(200);
        // Hiding moves to state 16 and stores the time left; showing returns to play with a
        // prompt, which a frame is drawn with before a key clears it and leaves the game paused
        // with the stored time.
        Game.canvas.hideNotify();
        assertEquals(16, Game.state());
        long left = (Long) Game.get(Game.screen, "savedTime");
        Thread.sleep(300);
        Game.canvas.showNotify();
        assertEquals(5, Game.state());
        assertTrue(Game.screen.showPressPrompt);
        Game.screen.render(Image.createImage(240, 320).getGraphics());
        Game.press(Game.FIRE);
        assertFalse(Game.screen.showPressPrompt);
        assertTrue((Boolean) Game.get(Game.screen, "paused"));
        assertEquals(left, Game.screen.playScreen.timeLimit);
    }
}
