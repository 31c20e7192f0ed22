import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest {
    /** Continues at the level and opens the shop's item list. */
    private static ShopScreen itemList(int level, int money) throws Exception {
        Game.menu();
        Game.save(level, money, 0, 0);
        Game.menuEntry(1);
        Game.waitState(6);
        Game.press(Game.FIRE);
        while (Game.state() == 7) {
            Game.press(Game.FIRE);
        }
        Game.waitState(10);
        Game.press(Game.LEFT_SOFT);
        return Game.screen.subScene;
    }

    private static void select(ShopScreen shop, int item) throws Exception {
        while ((Byte) Game.get(shop, "selectedIndex") != item) {
            Game.press(Game.DOWN);
        }
    }

    /** Buys the selected item, closes the popup and returns what it said. */
    private static byte buy(ShopScreen shop) throws Exception {
        Game.press(Game.FIRE);
        assertTrue(GameBase.popupShown);
        Game.press(Game.DOWN);
        assertFalse(GameBase.popupShown);
        return (Byte) Game.get(shop, "buyResult");
    }

    @Test
    public void shopSellsAnItemAndLeavesForTheNextLevelScreen() throws Exception {
        ShopScreen shop = itemList(1, 120);
        assertEquals((byte) 2, Game.get(shop, "state"));
        Game.press(Game.UP);
        assertEquals((byte) 2, Game.get(shop, "selectedIndex"));
        Game.press(Game.DOWN);
        assertEquals((byte) 0, Game.get(shop, "selectedIndex"));
        assertEquals((byte) 1, buy(shop));
        assertEquals(20, GoldMinerScreen.score);
        assertEquals(1, GoldMinerScreen.bombCount);
        assertEquals((byte) 0, Game.get(shop, "selectedIndex"));
        Game.press(Game.RIGHT_SOFT);
        assertEquals((byte) 1, Game.get(shop, "state"));
        Game.press(Game.RIGHT_SOFT);
        Game.waitState(11);
    }

    @Test
    public void purchasesCheckMoneyAndOwnershipAndHooksReplaceEachOther() throws Exception {
        ShopScreen shop = itemList(6, 1000);
        select(shop, 6);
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
        assertEquals((byte) 0, buy(shop));
        assertFalse(GoldMinerScreen.randomBagEnabled);
        assertEquals(0, GoldMinerScreen.score);
    }
}
