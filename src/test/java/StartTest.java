/*
 * Starts the program in the headless host and checks its opening: states 1 and 2, then the sound
 * choice, state 13, where right soft opens the menu with the music off and left soft with it on.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void startsInTheHostAndReachesTheMenu() throws Exception {
        Game.start();
        Game.waitState(1);
        Game.waitState(2);
        Game.waitState(13);
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(3);
        assertFalse(GameBase.musicOn);
    }

    @Test
    public void leftSoftOnTheSoundChoiceTurnsTheMusicOn() throws Exception {
        Game.soundChoice();
        Game.press(Game.LEFT_SOFT);
        Game.waitState(3);
        assertTrue(GameBase.musicOn);
    }
}
