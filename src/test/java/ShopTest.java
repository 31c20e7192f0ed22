/*
 * Checks the shop between levels: the selection wrapping, what a purchase returns and costs, hooks
 * replacing one another, leaving for the next screen, and the intro page drawing its text line by
 * line. Helpers reach the shop by saving and continuing, and read its private state by reflection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ShopTest {
    /** Continues at the level and opens the shop's intro page. */
    private static ShopScreen shop(int level, int money) throws Exception {
        Game.menu();
        Game.save(level, money, 0, 0);
        Game.menuEntry(1);
        Game.waitState(6);
        Game.dialogue();
        // After the dialogue of a saved level the map leads to state 10, whose sub-scene is the
        // shop.
        Game.waitState(10);
        return Game.screen.subScene;
    }

    /** Continues at the level and opens the shop's item list. */
    private static ShopScreen itemList(int level, int money) throws Exception {
        ShopScreen shop = shop(level, money);
        Game.press(Game.LEFT_SOFT);
        return shop;
    }

    /** Whether the canvas shows the white text image at x px into its line (lines 10 px high). */
    private static boolean textShown(int line, int x) {
        Image frame = Image.createImage(GameBase.SW, GameBase.SH);
        Graphics g = frame.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, GameBase.SW, GameBase.SH);
        Game.canvas.paint(g);
        int[] pixel = new int[1];
        frame.getRGB(pixel, 0, 1, (GameBase.SW - 90) / 2 + x, (GameBase.SH - 30) / 2 + line * 10 + 5, 1, 1);
        return (pixel[0] & 0xffffff) == 0xffffff;
    }

    private static void select(ShopScreen shop, int item) throws Exception {
        // Moves down until the wanted item is selected.
        while ((Byte) Game.get(shop, "selectedIndex") != item) {
            Game.press(Game.DOWN);
        }
    }

    /** Buys the selected item, closes the popup and returns what it said. */
    private static byte buy(ShopScreen shop) throws Exception {
        Game.press(Game.FIRE);
        assertTrue(GameBase.popupShown);
        // Down closes the popup; the test asserts the popup is gone before reading the result.
        Game.press(Game.DOWN);
        assertFalse(GameBase.popupShown);
        return (Byte) Game.get(shop, "buyResult");
    }

    @Test
    public void shopSellsAnItemAndLeavesForTheNextLevelScreen() throws Exception {
        ShopScreen shop = itemList(1, 120);
        assertEquals((byte) 2, Game.get(shop, "state"));
        // Level 1 lists three items: up from 0 wraps to 2, down wraps to 0.
        Game.press(Game.UP);
        assertEquals((byte) 2, Game.get(shop, "selectedIndex"));
        Game.press(Game.DOWN);
        assertEquals((byte) 0, Game.get(shop, "selectedIndex"));
        // Result 1 is a sale: item 0 takes 100 of the 120 and adds a bomb, and the selection stays
        // on it.
        assertEquals((byte) 1, buy(shop));
        assertEquals(20, GoldMinerScreen.score);
        assertEquals(1, GoldMinerScreen.bombCount);
        assertEquals((byte) 0, Game.get(shop, "selectedIndex"));
        Game.press(Game.RIGHT_SOFT);
        // Right soft goes back to the intro page, and right soft there leaves for state 11.
        assertEquals((byte) 1, Game.get(shop, "state"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(11);
    }

    @Test
    public void purchasesCheckMoneyAndOwnershipAndHooksReplaceEachOther() throws Exception {
        ShopScreen shop = itemList(6, 1000);
        select(shop, 6);
        // Item 6 costs 300 and sets hook level 1; buying it again returns 2 and takes nothing.
        // Item 9 sets hook level 2, item 6 then sets it back to 1, and the two take the remaining
        // 700.
        assertEquals((byte) 1, buy(shop));
        assertEquals(1, GoldMinerScreen.hookLevel);
        assertEquals(700, GoldMinerScreen.score);
        assertEquals((byte) 2, buy(shop));
        assertEquals(700, GoldMinerScreen.score);
        select(shop, 9);
        assertEquals((byte) 1, buy(shop));
        assertEquals(2, GoldMinerScreen.hookLevel);
        select(shop, 6);
        assertEquals((byte) 1, buy(shop));
        assertEquals(1, GoldMinerScreen.hookLevel);
        assertEquals(0, GoldMinerScreen.score);
        select(shop, 7);
        // With no money left item 7 returns 0, so the pouch item stays off and the money stays 0.
        assertEquals((byte) 0, buy(shop));
        assertFalse(GoldMinerScreen.randomBagEnabled);
        assertEquals(0, GoldMinerScreen.score);
    }

    @Test
    public void theIntroPageRevealsItsTextLineByLine() throws Exception {
        ShopScreen shop = shop(1, 0);
        Game.freeze();
        // An all-white text image makes any revealed pixel white.
        Image text = Image.createImage(90, 30);
        Graphics g = text.getGraphics();
        g.setColor(0xffffff);
        g.fillRect(0, 0, 90, 30);
        Game.set(shop, "textImage", text);
        Game.framesUntil(() -> (Integer) Game.get(shop, "line1Offset") >= 90);
        // With the first line's offset at 90 it is drawn to x 85, while the second line is drawn
        // at 20 but not yet at 40.
        assertTrue(textShown(0, 85));
        assertTrue(textShown(1, 20));
        assertFalse(textShown(1, 40));
    }
}
