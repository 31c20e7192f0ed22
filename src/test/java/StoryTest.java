/*
 * JUnit tests that drive the game's story screens through the Game test helper and check which
 * numbered state each step reaches. Each test begins with Game.menu(), then presses keys or picks
 * menu entries and waits for the next expected state. The tests read and write static fields on
 * GoldMinerScreen and GameScreen, and one test reads the save record in the "wjzk_1" record store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StoryTest {
    @Test
    public void newGameStartsFromNothingAndSavesIt() throws Exception {
        Game.menu();
        // Non-zero score, bombs and level are set first, so the zero assertions below show that
        // the new game clears them rather than merely reading default values.
        GoldMinerScreen.score = 900;
        GoldMinerScreen.bombCount = 3;
        Game.set(Game.screen, "level", (byte) 4);
        Game.menuEntry(0);
        Game.waitState(4);
        assertEquals((byte) 0, Game.get(Game.screen, "level"));
        assertEquals(0, GoldMinerScreen.score);
        assertEquals(0, GoldMinerScreen.bombCount);
        RecordStore store = RecordStore.openRecordStore("wjzk_1", false);
        // Record 1 must hold exactly seven bytes, all zero, after a new game.
        assertArrayEquals(new byte[7], store.getRecord(1));
        store.closeRecordStore();
    }

    @Test
    public void introPagesLeadToTheMap() throws Exception {
        Game.menu();
        Game.menuEntry(0);
        Game.waitState(4);
        Game.press(Game.RIGHT_SOFT);
        assertEquals(1, GameScreen.subStage);
        // After one key press, subStage moves from 1 to 2 with no further input, and the state
        // must still be 4.
        Game.waitUntil(() -> GameScreen.subStage == 2);
        assertEquals(4, Game.state());
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(6);
    }

    @Test
    public void mapShowsItsPanelsAndGoesToTheMenuOrTheDialogue() throws Exception {
        Game.menu();
        Game.newGameToTheMap();
        Game.press(Game.DOWN);
        assertTrue(Game.screen.panelOpen);
        Game.press(Game.UP);
        assertFalse(Game.screen.panelOpen);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
        Game.menuEntry(1);
        Game.waitState(6);
        Game.press(Game.FIRE);
        Game.waitState(7);
    }

    @Test
    public void dialogueStepsLeadToTheNextLevelScreenOrTheShop() throws Exception {
        Game.menu();
        Game.newGameToTheMap();
        Game.press(Game.FIRE);
        Game.waitState(7);
        // Six right-soft presses must leave the state at 7; only the FIRE press after them moves
        // it on to 11.
        for (int step = 0; step < 6; step++) {
            Game.press(Game.RIGHT_SOFT);
        }
        assertEquals(7, Game.state());
        Game.press(Game.FIRE);
        Game.waitState(11);

        Game.menu();
        // With this save in place, the same dialogue path ends in state 10 instead of 11.
        Game.save(1, 0, 0, 0);
        Game.menuEntry(1);
        Game.waitState(6);
        Game.press(Game.FIRE);
        Game.press(Game.FIRE);
        assertEquals(7, Game.state());
        Game.press(Game.FIRE);
        Game.waitState(10);
    }

    @Test
    public void nextLevelScreenWithoutALoadedSaveGoesToPlay() throws Exception {
        Game.menu();
        Game.newGameToTheMap();
        Game.dialogue();
        assertEquals(11, Game.state());
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(5);
    }

    @Test
    public void characterScreenComesBeforePlayAfterContinue() throws Exception {
        Game.menu();
        Game.newGameToTheMap();
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
        Game.menuEntry(1);
        Game.waitState(6);
        Game.dialogue();
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(17);
        // A raw key code, 53, is passed rather than a named Game constant.
        Game.press(53);
        Game.waitState(5);
    }
}
