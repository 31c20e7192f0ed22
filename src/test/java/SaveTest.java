/*
 * Checks the save path: continue loading a save or starting at level 0 without one, retry after a
 * loss reloading the save or starting from nothing, and a save written to a file record store
 * surviving into a new run. Saves are written with the game's own saveProgress through Game.save.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SaveTest {
    @Test
    public void continueLoadsTheSaveAndOpensTheMapAtItsLevel() throws Exception {
        Game.menu();
        Game.save(3, 1234, 0, 2);
        // Zeroing the money and bombs shows that the values asserted below come from the save, not
        // from statics left by writing it.
        GoldMinerScreen.score = GoldMinerScreen.bombCount = 0;
        Game.menuEntry(1);
        Game.waitState(6);
        assertEquals((byte) 3, Game.get(Game.screen, "level"));
        assertEquals(1234, GoldMinerScreen.score);
        assertEquals(2, GoldMinerScreen.bombCount);
        assertTrue(GameBase.hasSave);
    }

    @Test
    public void continueWithoutASaveOpensTheMapAtLevelZero() throws Exception {
        Game.menu();
        Game.menuEntry(1);
        Game.waitState(6);
        assertEquals((byte) 0, Game.get(Game.screen, "level"));
        assertFalse(GameBase.hasSave);
    }

    @Test
    public void retryReloadsTheSaveAndGoesToTheShop() throws Exception {
        Game.play(2, 500, 0, 1);
        GoldMinerScreen.bombCount = 0;
        // Bombs were zeroed after the save; a loss and retry from the result go to state 10 with
        // the saved 500 money and one bomb back.
        Game.timeUp(100);
        Game.waitState(12);
        Game.press(Game.LEFT_SOFT);
        Game.waitState(10);
        assertEquals(500, GoldMinerScreen.score);
        assertEquals(1, GoldMinerScreen.bombCount);
    }

    @Test
    public void retryWithoutASaveStartsFromNothingAtTheNextLevelScreen() throws Exception {
        Game.menu();
        Game.menuEntry(1);
        Game.waitState(6);
        Game.dialogue();
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(5);
        Game.timeUp(300);
        Game.waitState(12);
        // Without a save, retry goes to state 11 instead and the money is 0, not the 300 held at
        // the end.
        Game.press(Game.LEFT_SOFT);
        Game.waitState(11);
        assertEquals(0, GoldMinerScreen.score);
    }

    @Test
    public void theSaveLastsIntoTheNextRunOfTheProgram() throws Exception {
        // Both runs use a file record store; since each start puts the statics back, the level 1
        // and 1650 seen in the second run can only come from the stored save.
        Game.menu("--rms", "file");
        Game.newGameToTheMap();
        Game.dialogue();
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(5);
        // 1650 at level 0 wins, and leaving the result for the map writes the save.
        Game.timeUp(1650);
        Game.waitState(12);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(6);

        Game.menu("--rms", "file");
        Game.menuEntry(1);
        Game.waitState(6);
        assertEquals((byte) 1, Game.get(Game.screen, "level"));
        assertEquals(1650, GoldMinerScreen.score);
    }
}
