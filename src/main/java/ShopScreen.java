/*
 * Runs a two-state shop screen driven by processInput, tick and render. State 1 shows a background
 * with three lines of text revealed left to right; key -6 opens the item list (state 2) and -7
 * sets finished. In state 2 the player moves through the first itemCount items, set by setLevel,
 * and buys one with -6 or -5, which spends GoldMinerScreen.score and sets that class's static item
 * fields, then shows a result popup that the next input closes. setState swaps which image set is
 * held, and popupShown is shared through GameBase.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ShopScreen extends GameBase {

    /**
     * 0 until the constructor runs, then 1 for the scrolling text screen or 2 for the item list;
     * change it only through setState so the matching images are loaded.
     */
    private byte state;
    private Image bgImage;
    private Image textImage;
    private Image menuImage;
    private Image tuzhuImage;
    private Image xiaImage;
    private Image shopNameImage;
    private Image shibanImage;
    private Image huishibanImage;
    private Image numImage;
    private Image nextNumImage;
    private Image whatImage;
    private Image noMoneyImage;
    /**
     * How many items are offered, set by setLevel; it stays 0 until setLevel gets a value from 1
     * to 6.
     */
    private int itemCount;
    /**
     * Set by -7 on the text screen and cleared each time that screen is entered.
     */
    public boolean finished;
    private String[] itemDescriptions = new String[]{
        "炸药：当你抓到较重且钱不多的物品时，按'方向上键/2键'即可将它炸毁，以便节省时间。价格：100金",
        "无敌笼子：可以避免在不小心抓到强盗的时候被扣除50金，只能本关使用。价格：50金",
        "动物加工厂：可以拉起动物，并获得200金，只能本关使用.价格：100金",
        "探宝镜：探宝镜能够发现稀有矿物，每拉上一块黄金或石头可得到5个金币的额外奖励，只能本关使用。价格：150金",
        "美味鱼饵：可以有机率在水中抓起金色鲤鱼，获得200金，只能本关使用.价格：100金",
        "能量菠菜:吃了它力大无比，可以从强盗身上抢夺500金财物，只能本关使用。价格：250金",
        "木质挖掘机：提高你的挖掘速度，只能本关使用。价格：300金",
        "机会口袋:可以有机率从布口袋中获得200金或者时间倒退10秒，只能本关使用.价格：100金",
        "幸运项链：可以从问号宝石中获得更多财宝和道具，只能本关使用。价格：200金",
        "钢制挖掘机：先进的挖掘机，可以大幅提高挖掘速度，只能本关使用。价格：400金"
    };
    /**
     * Indexed in step with itemDescriptions by selectedIndex.
     */
    private int[] itemPrices = new int[]{100, 50, 100, 150, 100, 250, 300, 100, 200, 400};
    public int frameTick;
    // 0 = not enough money, 1 = bought, 2 = already owned
    private byte buyResult;
    /**
     * Kept within 0 to itemCount - 1 by handleInput and used to index both item arrays.
     */
    private byte selectedIndex;
    private int scrollX;
    /**
     * Runs 0 to 40 and wraps; drawShop takes it modulo 2, 4 and 5 to animate its sprites.
     */
    private int animFrame;
    private byte level;
    public int highlightRow;
    public int extraIndex;

    private int line1Offset;
    private int line2Offset;
    private int line3Offset;
    private int line4Offset;
    private int line5Offset;
    /**
     * Pixels each scrolling line gains per tick.
     */
    private int scrollStep = 1 << 3;

    public ShopScreen() {
        setState((byte) 1);
    }

    /**
     * Drops the images of the state being left before loading those of the new one, so only one
     * screen's images stay referenced; numImage is loaded by both states but dropped only when
     * leaving state 2.
     */
    private void setState(byte newState) {
        switch (state) {
            case 1:
                bgImage = null;
                textImage = null;
                break;
            case 2:
                menuImage = null;
                tuzhuImage = null;
                xiaImage = null;
                shopNameImage = null;
                shibanImage = null;
                huishibanImage = null;
                numImage = null;
                whatImage = null;
                noMoneyImage = null;
                nextNumImage = null;
                break;
        }
        state = newState;
        // Entering state 1 restarts the text reveal and clears finished, also when the list is
        // left with -7.
        switch (state) {
            case 1:
                if (bgImage == null) {
                    bgImage = loadImage("shop_di");
                }
                if (textImage == null) {
                    textImage = loadImage("shop_txt");
                }
                if (numImage == null) {
                    numImage = loadImage("num");
                }
                line1Offset = 0;
                line2Offset = 0;
                line3Offset = 0;
                line4Offset = 0;
                line5Offset = 0;
                finished = false;
                break;
            case 2:
                if (menuImage == null) {
                    menuImage = loadImage("shop_menu");
                }
                if (tuzhuImage == null) {
                    tuzhuImage = loadImage("tuzhu");
                }
                if (xiaImage == null) {
                    xiaImage = loadImage("xia");
                }
                if (shopNameImage == null) {
                    shopNameImage = loadImage("shop_name");
                }
                if (shibanImage == null) {
                    shibanImage = loadImage("shiban");
                }
                if (huishibanImage == null) {
                    huishibanImage = loadImage("huishiban");
                }
                if (nextNumImage == null) {
                    nextNumImage = loadImage("next_num");
                }
                if (numImage == null) {
                    numImage = loadImage("num");
                }
                if (whatImage == null) {
                    whatImage = loadImage("what");
                }
                if (noMoneyImage == null) {
                    noMoneyImage = loadImage("nomoney");
                }
                // The list always opens on the first item.
                selectedIndex = 0;
                break;
        }
    }

    /**
     * render in state 1 dereferences textImage, so it must be reloaded before that state is drawn
     * again.
     */
    public final void releaseImages() {
        bgImage = null;
        textImage = null;
    }

    public final void processInput() {
        switch (state) {
            case 1:
                handleMenuKey();
                break;
            case 2:
                // The first input after a purchase only closes the result popup.
                if (!popupShown) {
                    handleInput();
                } else {
                    popupShown = false;
                }
                break;
        }
    }

    public final void render(Graphics g) {
        switch (state) {
            case 1:
                g.drawImage(bgImage, 0, 0, 0);
                // textImage holds the three lines that tick scrolls, centred on screen; each is
                // shown as far as its offset has reached.
                int lineHeight = textImage.getHeight() / 3;
                int textX = (SW - textImage.getWidth()) >> 1;
                int textY = (SH - textImage.getHeight()) >> 1;
                drawRegion(textImage, 0, 0, textX, textY, line1Offset, lineHeight, g);
                drawRegion(textImage, 0, lineHeight, textX, textY + lineHeight, line2Offset, lineHeight, g);
                drawRegion(textImage, 0, lineHeight * 2, textX, textY + lineHeight * 2, line3Offset, lineHeight, g);
                break;
            case 2:
                drawShop(g);
                // noMoneyImage holds three equal bands stacked vertically: top for a purchase
                // (buyResult 1), middle for too little money (0), bottom for an item already owned
                // (2); the chosen band is centred on screen.
                if (popupShown) {
                    if (buyResult == 1) {
                        drawRegion(noMoneyImage, 0, 0, (SW - noMoneyImage.getWidth()) >> 1, (SH - noMoneyImage.getHeight() / 3) >> 1, noMoneyImage.getWidth(), noMoneyImage.getHeight() / 3, g);
                    } else if (buyResult == 0) {
                        drawRegion(noMoneyImage, 0, noMoneyImage.getHeight() / 3, (SW - noMoneyImage.getWidth()) >> 1, (SH - noMoneyImage.getHeight() / 3) >> 1, noMoneyImage.getWidth(), noMoneyImage.getHeight() / 3, g);
                    } else if (buyResult == 2) {
                        drawRegion(noMoneyImage, 0, noMoneyImage.getHeight() / 3 * 2, (SW - noMoneyImage.getWidth()) >> 1, (SH - noMoneyImage.getHeight() / 3) >> 1, noMoneyImage.getWidth(), noMoneyImage.getHeight() / 3, g);
                    }
                }
                break;
        }
    }

    public final void tick() {
        switch (state) {
            case 1:
                scrollLines(3, true);
                break;
            case 2:
                frameTick++;
                // frameTick counts up to 11 before it resets, so animFrame steps once every 11
                // ticks.
                if (frameTick > 10) {
                    if (++animFrame > 40) {
                        animFrame = 0;
                    }
                    frameTick = 0;
                }
                // scrollX climbs 2 per tick up to the selected description's length times 30, then
                // restarts at 0; a 40-character text wraps after 600 ticks.
                scrollX = scrollX < itemDescriptions[selectedIndex].length() * 30 ? scrollX + 2 : 0;
                break;
        }
    }

    /**
     * Keys pass through mapKey first. Up and down wrap within the first itemCount items, so
     * itemCount must be at least 1. Every move resets scrollX.
     */
    private void handleInput() {
        // lastKey is overwritten with the mapped code, so anything reading it afterwards sees the
        // mapped value.
        lastKey = mapKey(lastKey);
        switch (lastKey) {
            case -7:
                // Leaves the list for the text screen, which resets its line offsets.
                setState((byte) 1);
                break;
            case -3:
            case -1:
                if (selectedIndex > 0) {
                    selectedIndex--;
                } else {
                    // From the first item, up wraps to the last offered one, itemCount - 1.
                    selectedIndex = (byte) itemCount;
                    selectedIndex--;
                }
                scrollX = 0;
                break;
            case -4:
            case -2:
                if (selectedIndex < itemCount - 1) {
                    selectedIndex++;
                } else {
                    selectedIndex = 0;
                }
                scrollX = 0;
                break;
            case -6:
            case -5:
                // The price check comes first, so buyResult 0 is reported even for an item already
                // owned.
                if (GoldMinerScreen.score >= itemPrices[selectedIndex]) {
                    switch (selectedIndex) {
                        case 0:
                            GoldMinerScreen.score -= itemPrices[selectedIndex];
                            // Bombs stack, so this item is never refused as already owned.
                            GoldMinerScreen.bombCount++;
                            buyResult = 1;
                            break;
                        case 1:
                            if (!GoldMinerScreen.robberCage) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.robberCage = true;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 2:
                            if (!GoldMinerScreen.animalCatch) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.animalCatch = true;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 3:
                            if (!GoldMinerScreen.treasureFinder) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.treasureFinder = true;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 4:
                            if (!GoldMinerScreen.carpBait) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.carpBait = true;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 5:
                            if (!GoldMinerScreen.bigBonusMode) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.bigBonusMode = true;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 6:
                            // Items 6 and 9 set hookLevel to 1 and 2; each is refused only when
                            // hookLevel already equals its own value.
                            if (GoldMinerScreen.hookLevel != 1) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.hookLevel = 1;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 7:
                            if (!GoldMinerScreen.randomBagEnabled) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.randomBagEnabled = true;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 8:
                            if (!GoldMinerScreen.luckyMode) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.luckyMode = true;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                        case 9:
                            if (GoldMinerScreen.hookLevel != 2) {
                                GoldMinerScreen.score -= itemPrices[selectedIndex];
                                GoldMinerScreen.hookLevel = 2;
                                buyResult = 1;
                            } else {
                                buyResult = 2;
                            }
                            break;
                    }
                } else {
                    buyResult = 0;
                }
                // Every purchase attempt ends with a popup, whatever buyResult is.
                popupShown = true;
                break;
        }
    }

    private void handleMenuKey() {
        switch (lastKey) {
            // Other keys are ignored on the text screen.
            case -6:
                setState((byte) 2);
                break;
            case -7:
                finished = true;
                break;
        }
    }

    public final void setLevel(byte newLevel) {
        level = newLevel;
        // Levels 1 to 6 offer 3, 5, 6, 8, 9 and 10 items; any other value keeps the previous
        // itemCount.
        switch (level) {
            case 1:
                itemCount = 3;
                break;
            case 2:
                itemCount = 5;
                break;
            case 3:
                itemCount = 6;
                break;
            case 4:
                itemCount = 8;
                break;
            case 5:
                itemCount = 9;
                break;
            case 6:
                itemCount = 10;
                break;
            default:
                break;
        }
    }

    private void drawShop(Graphics g) {
        g.drawImage(menuImage, 0, 0, 0);
        // The two halves of tuzhuImage are frames; the left one shows when animFrame is a multiple
        // of 5.
        drawRegion(tuzhuImage, animFrame % 5 == 0 ? 0 : tuzhuImage.getWidth() / 2, 0, 138, 153, tuzhuImage.getWidth() / 2, tuzhuImage.getHeight(), g);
        g.drawImage(xiaImage, 31, animFrame % 2 == 0 ? 221 : 219, 0);
        // Five plaque rows are visible, 33 px apart from y 57; the highlight stays on row 4 once
        // the selection passes the fifth item.
        highlightRow = selectedIndex > 4 ? 4 : selectedIndex;

        // The highlighted plaque takes one of four stacked frames of shibanImage by animFrame % 4;
        // the other rows use frame 0.
        drawRegion(shibanImage, 0, animFrame % 4 * shibanImage.getHeight() / 4, 0, 57 + highlightRow * 33, shibanImage.getWidth(), shibanImage.getHeight() / 4, g);
        // Items past the fifth scroll the name list
        extraIndex = selectedIndex == 5 ? 1 : selectedIndex == 6 ? 2 : selectedIndex == 7 ? 3 : selectedIndex == 8 ? 4 : selectedIndex == 9 ? 5 : 0;
        // extraIndex is selectedIndex - 4 from item 5 on, so row i shows the name of item i +
        // extraIndex: with item 7 selected, rows 0 to 4 show items 3 to 7 and the last row is
        // highlighted.
        for (int i = 0; i < 5; i++) {
            if (i != highlightRow) {
                drawRegion(shibanImage, 0, 0, 0, 57 + i * 33, shibanImage.getWidth(), shibanImage.getHeight() / 4, g);
            }
            if (i < itemCount) {
                if (highlightRow == i) {
                    // Names are 14 px rows of shopNameImage; the left 72 px column is the
                    // highlighted look, the right column the plain look.
                    drawRegion(shopNameImage, 0, (i + extraIndex) * 14, 3, 65 + i * 32, 72, 14, g);
                } else {
                    drawRegion(shopNameImage, 72, (i + extraIndex) * 14, 3, 65 + i * 32, 72, 14, g);
                }
            }
        }
        // Level 1 offers 3 items, so rows 3 and 4 (y 57 + 3 × 33 = 156 and 57 + 4 × 33 = 189) are
        // covered with grey plaques.
        if (level == 1) {
            g.drawImage(huishibanImage, 0, 156, 0);
            g.drawImage(huishibanImage, 0, 189, 0);
        }
        drawNumber(g, nextNumImage, 8, 11, 0, GoldMinerScreen.score, 134, 283);
        g.setFont(font);
        g.setColor(0xffffff);

        // Each item's description is a band of daojuwz drawn at (88, 66), 140 px wide; each band
        // starts where the previous one ends, so item 2 starts at 28 + 56 = 84.
        switch (selectedIndex) {
            case 0:
                drawRegion(loadImage("daojuwz"), 0, 0, 88, 66, 140, 28, g);
                break;
            case 1:
                drawRegion(loadImage("daojuwz"), 0, 28, 88, 66, 140, 56, g);
                break;
            case 2:
                drawRegion(loadImage("daojuwz"), 0, 84, 88, 66, 140, 42, g);
                break;
            case 3:
                drawRegion(loadImage("daojuwz"), 0, 126, 88, 66, 140, 55, g);
                break;
            case 4:
                drawRegion(loadImage("daojuwz"), 0, 181, 88, 66, 140, 56, g);
                break;
            case 5:
                drawRegion(loadImage("daojuwz"), 0, 237, 88, 66, 140, 70, g);
                break;
            case 6:
                drawRegion(loadImage("daojuwz"), 0, 307, 88, 66, 140, 42, g);
                break;
            case 7:
                drawRegion(loadImage("daojuwz"), 0, 349, 88, 66, 140, 42, g);
                break;
            case 8:
                drawRegion(loadImage("daojuwz"), 0, 391, 88, 66, 140, 42, g);
                break;
            case 9:
                drawRegion(loadImage("daojuwz"), 0, 433, 88, 66, 140, 56, g);
                break;
        }
    }

    // Advances the first unfinished line offset by one step per call
    private void scrollLines(int lineCount, boolean fillAhead) {
        // While line2Offset is below 30, lines 2 to lineCount jump to 30 and line 1 is left
        // alone. With lineCount 3 and a 200 px textImage, line 1 takes 25 steps of 8, then line
        // 2 goes from 30 to 206 in 22 steps.
        if (fillAhead && line2Offset < 30) {
            if (lineCount > 1) {
                line2Offset = 30;
            }
            if (lineCount > 2) {
                line3Offset = 30;
            }
            if (lineCount > 3) {
                line4Offset = 30;
            }
            if (lineCount > 4) {
                line5Offset = 30;
            }
        }
        // A line counts as finished once its offset reaches textImage's width. Lines numbered
        // above lineCount never move.
        if (line1Offset < textImage.getWidth() && lineCount >= 1) {
            line1Offset += scrollStep;
            return;
        }
        if (line2Offset < textImage.getWidth() && lineCount >= 2) {
            line2Offset += scrollStep;
            return;
        }
        if (line3Offset < textImage.getWidth() && lineCount >= 3) {
            line3Offset += scrollStep;
            return;
        }
        if (line4Offset < textImage.getWidth() && lineCount >= 4) {
            line4Offset += scrollStep;
            return;
        }
        if (line5Offset < textImage.getWidth() && lineCount >= 5) {
            line5Offset += scrollStep;
        }
    }
}
