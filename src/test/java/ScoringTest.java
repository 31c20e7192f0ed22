/*
 * Checks what each kind of catch pays by putting the frozen hook straight into a reel-in state and
 * counting the change in money, with the shop items and a fixed random roll switched on and off
 * between catches. Each level is entered with one bomb through a new run, so items set in one run
 * are back to their first values in the next.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class ScoringTest {
    /**
     * A new run at the level with no money, no hook upgrade and one bomb, with the canvas loop
     * stopped.
     */
    private static GoldMinerScreen playFrozen(int level) throws Exception {
        Game.play(level, 0, 0, 1);
        Game.freeze();
        return Game.screen.playScreen;
    }

    /** Puts the hook in a state as the dive does and returns the money it brings back. */
    private static int reelIn(GoldMinerScreen play, int state) throws Exception {
        // The animation fields are reset so each reel-in starts from the same frame; the result
        // can be negative when the catch takes money.
        int before = GoldMinerScreen.score;
        Game.set(play, "animPhase", 0);
        Game.set(play, "frameCounter", 0);
        Game.set(play, "animStep", 0);
        Game.set(play, "hookSubmerged", false);
        Game.call(play, "setState", (byte) state);
        Game.framesUntil(() -> Game.playState() == 1);
        return GoldMinerScreen.score - before;
    }

    private static Random rolling(int roll) {
        // Only the no-argument nextInt is fixed to the roll; other Random methods still draw as
        // usual.
        return new Random() {
            public int nextInt() {
                return roll;
            }
        };
    }

    @Test
    public void theTreasureFinderItemAddsFiveToACatch() throws Exception {
        playFrozen(0);
        GoldMinerScreen.treasureFinder = true;
        Game.fireDown();
        Game.framesUntil(() -> Game.playState() == 1);
        // 30 against the 25 the same catch pays in PlayTest.
        assertEquals(30, GoldMinerScreen.score);
    }

    @Test
    public void aBombDestroysTheCatchAndAddsNothing() throws Exception {
        GoldMinerScreen play = playFrozen(0);
        Game.fireDown();
        int caught = (Integer) Game.get(play, "selectedIndex");
        // 50 is KEY_NUM2; used during the reel-in it spends the one bomb, so the catch pays 0 but
        // is still marked collected.
        Game.key(50);
        assertEquals(0, GoldMinerScreen.bombCount);
        Game.framesUntil(() -> Game.playState() == 1);
        assertEquals(0, GoldMinerScreen.score);
        assertTrue(((boolean[]) Game.get(play, "objectCollected"))[caught]);
    }

    @Test
    public void theRobberTakesFiftyUnlessCagedAndGivesFiveHundredToSpinach() throws Exception {
        GoldMinerScreen play = playFrozen(1);
        GoldMinerScreen.score = 100;
        Game.set(play, "robberCaught", true);
        // With score 100, the robber's reel-in state 4 takes 50; with the cage it takes nothing,
        // and with the big bonus flag it pays 500.
        Game.framesUntil(() -> Game.playState() == 4);
        assertEquals(-50, reelIn(play, 4));
        GoldMinerScreen.robberCage = true;
        assertEquals(0, reelIn(play, 4));
        GoldMinerScreen.bigBonusMode = true;
        assertEquals(500, reelIn(play, 4));
    }

    @Test
    public void theChancePouchGivesTimeOrMoneyWithItsItemAndFiveWithout() throws Exception {
        GoldMinerScreen play = playFrozen(4);
        // Without the pouch item state 9 pays 5; with it, roll 2 pays 200 and roll 1 pays nothing
        // but adds 10000 ms to the time limit.
        assertEquals(5, reelIn(play, 9));
        GoldMinerScreen.randomBagEnabled = true;
        play.random = rolling(2);
        assertEquals(200, reelIn(play, 9));
        long limit = play.timeLimit;
        play.random = rolling(1);
        assertEquals(0, reelIn(play, 9));
        assertEquals(limit + 10000, play.timeLimit);
    }

    @Test
    public void theCarpPaysOnlyWithTheBait() throws Exception {
        GoldMinerScreen play = playFrozen(0);
        // The hook length is set again before the second reel-in so both start from the same
        // length: 0 without the bait, 200 with it.
        Game.set(play, "hookLength", 200);
        assertEquals(0, reelIn(play, 5));
        GoldMinerScreen.carpBait = true;
        Game.set(play, "hookLength", 200);
        assertEquals(200, reelIn(play, 5));
    }

    @Test
    public void animalsPayOnlyWithTheAnimalFactory() throws Exception {
        GoldMinerScreen play = playFrozen(1);
        assertEquals(0, reelIn(play, 6));
        assertEquals(0, reelIn(play, 7));
        GoldMinerScreen.animalCatch = true;
        assertEquals(200, reelIn(play, 6));
        assertEquals(200, reelIn(play, 7));
        // The new run puts animalCatch back, so it has to be set again for level 3's state 8.
        play = playFrozen(3);
        assertEquals(0, reelIn(play, 8));
        GoldMinerScreen.animalCatch = true;
        assertEquals(200, reelIn(play, 8));
    }
}
