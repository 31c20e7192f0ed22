/*
 * Runs one screen of a swinging-hook grab game. A hook swings on a pivot, shoots out when fired
 * and grabs scored objects from per-level layout tables, or a robber, a bag, a fish, a glede or
 * the level-1 animals, then reels them back for points, bombs or extra time. update() is the
 * per-tick entry: it calls updateGame, which drives the byte state machine (1 swing, 2 extend, 3
 * reel in and score, 4 robber fight, 5 water catch, 6 and 7 the level-1 animal catches, 8 glede, 9
 * bag), then advances scenery timers. renderScene draws that state, and handleKey turns key codes
 * into state changes. loadLevel and setState(1) must both run before drawing, because drawHud uses
 * images that only they load; score, bombCount and the upgrade flags are static, so they outlive
 * one screen object.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GoldMinerScreen extends GameBase {
   // Sine of 0..90 degrees, scaled so that 4096 stands for 1.0
   public static final int[] sinTable = new int[]{0, 71, 142, 214, 285, 357, 428, 499, 570, 641, 711, 781, 851, 921, 990, 1060, 1128, 1197, 1265, 1333, 1400, 1468, 1534, 1600, 1665, 1730, 1795, 1859, 1922, 1985, 2048, 2109, 2170, 2230, 2290, 2349, 2407, 2464, 2521, 2577, 2632, 2686, 2740, 2793, 2845, 2896, 2946, 2995, 3043, 3091, 3137, 3183, 3227, 3271, 3313, 3355, 3395, 3434, 3473, 3510, 3547, 3582, 3616, 3649, 3681, 3712, 3741, 3770, 3797, 3823, 3849, 3872, 3895, 3917, 3937, 3956, 3974, 3991, 4006, 4020, 4033, 4045, 4056, 4065, 4073, 4080, 4086, 4090, 4093, 4095, 4096};
   /**
    * Rope pivot, horizontally centred; hook, bomb and popup positions are all measured from it.
    */
   private int hookOriginX = GameBase.SW >> 1;
   /**
    * Pivot height; loadLevel and setState(1) set it to 80 on level 1 and 107 elsewhere, and the
    * miner sprites hang off it.
    */
   private int hookOriginY = 107;
   /**
    * Hook tip in screen pixels, recomputed from hookLength and swingAngle after every length
    * change; collisions and carried sprites read it.
    */
   private int hookX;
   private int hookY;
   /**
    * Rope length in table units; grows by pullSpeed in state 2 and shrinks back to minHookLength
    * in every reel-in state.
    */
   private int hookLength;
   /**
    * Resting rope length; reaching it ends each reel-in.
    */
   private int minHookLength = 60;
   /**
    * Degrees, with small angles pointing left of the pivot, 90 straight down and 180 right,
    * because x subtracts the cosine term.
    */
   private int swingAngle;
   /**
    * Swing bounds set by resetRound to 160 and 20; state 1 reverses direction on reaching either.
    */
   private int maxSwingAngle;
   private int minSwingAngle;
   /**
    * Static, so points carry across levels and screen objects; resetRound and loadLevel leave it
    * untouched.
    */
   public static int score;
   /**
    * Bomb stock; handleKey spends one per throw and a lucky type-4 pickup adds one.
    */
   public static byte bombCount;
   /**
    * Upgrade tier 0 to 2: picks the hook sprite set, the extend speed (8, 10, 12) and the extra
    * reel speed (0, 2, 4). Any other value keeps the previous pullSpeed and draws no hook.
    */
   public static byte hookLevel;
   /**
    * Adds 5 to ordinary pickups and to the shown popup, and turns a type-5 pickup into a roll that
    * can pay 100.
    */
   public static boolean treasureFinder;
   /**
    * Makes a type-4 pickup roll: a bomb instead of points, or its value plus the roll.
    */
   public static boolean luckyMode;
   /**
    * Turns the robber fight from a 50-point loss into a 500-point gain.
    */
   public static boolean bigBonusMode;
   /**
    * After the robber fight, shows the closing cage instead of taking 50 points.
    */
   public static boolean robberCage;
   /**
    * True while the swing angle is decreasing.
    */
   private boolean swingReverse;
   /**
    * Current hook mode; updateGame lists what each value does per tick.
    */
   private byte state;
   /**
    * Smoke puff stage 0 to 4 drawn beside the miner while a heavy object is reeled.
    */
   private byte pullStage;
   /**
    * Ticks spent reeling a heavy object, capped at 30; drawObjects picks flash frames from it.
    */
   private byte pullCount;
   /**
    * Level index 0 to 6; selects the layout, images, scenery animations and which extra catchables
    * exist.
    */
   private byte levelType;
   private Image crookImage;
   private Image crookFlipImage;
   private Image crook1Image;
   private Image crook1FlipImage;
   private Image crook2Image;
   private Image crook2FlipImage;
   private Image circleImage;
   private Image characterImage;
   private Image minerImage;
   private Image smokeImage;
   private Image waterImage;
   private Image water1Image;
   private Image digitsImage;
   private Image skyImage;
   private Image textImage;
   private Image popupDigitsImage;
   private Image flashImage1;
   private Image flashImage2;
   private Image explodeImage;
   private Image bombImage;
   private Image bombIconImage;
   private Image timesIconImage;
   /**
    * One sprite strip per object type, indexed by column 0 of a layout row; setState(1) loads them
    * as gem0 to gem8.
    */
   private Image[] gemImages = new Image[9];
   private Image robberImage;
   private Image robberFlipImage;
   private Image hammerImage;
   private Image nextNumImage;
   private Image cageImage;
   /**
    * Robber walk frame 0 to 3; set to -1 or 4 when caught, which makes the drawn frame 0 of the
    * flipped strip or 4 of the normal one.
    */
   private byte animFrame;
   /**
    * Robber walks 4 pixels per tick between -95 and SW + 90 while free; its hit box is tested at
    * the fixed y 260, 55 by 50.
    */
   private int robberX;
   private int robberY = 260;
   /**
    * True while robberX decreases; true draws the normal strip, false the flipped one.
    */
   private boolean robberGoingLeft;
   /**
    * Wall-clock start in milliseconds, set on the first setState(1) after resetRound; the
    * countdown is measured from it.
    */
   public long levelStartTime;
   /**
    * timeLimit minus elapsed milliseconds; updated only while not negative, so it freezes below
    * zero once timeOver is set.
    */
   public long remainingTime;
   public Random random;
   private Image fishImage;
   /**
    * Shared: cycles 0 to 2 for the fish in state 5, toggles 0 and 1 during elephant phase 0, and
    * is passed to the first tod draw.
    */
   private int fishAnimFrame;
   /**
    * Toggled during giraffe phase 0 and passed to the second tod draw.
    */
   private int fishAnimFrame2;
   /**
    * Shared tick counter for the fish frame rate and the elephant phases; each phase that uses it
    * resets it on leaving.
    */
   private int frameCounter;
   /**
    * When the returning hook first rises above this y in state 5, the catch is released and
    * reeling speeds up.
    */
   private int waterSurfaceY = 220;
   /**
    * Point where the fish was let go; caughtY then falls 14 per tick until 290.
    */
   private int caughtX;
   private int caughtY;
   /**
    * Set once in state 5 when hookY first goes above waterSurfaceY; cleared on entering state 5
    * from state 2.
    */
   private boolean hookSubmerged;
   private Image todImage;
   private Image elephantImage;
   private int animStep;
   private int animPhase;
   /**
    * The elephant and giraffe lifts, 50 units per tick, stop once hookY is above 180.
    */
   private int bottomLimitY = 180;
   /**
    * Elephant pose 0 to 2, each a different region of elephantImage in drawHud.
    */
   private int animPose;
   /**
    * Played one entry per tick in elephant phase 2.
    */
   private byte[] poseSequence;
   /**
    * Where an animal that animalCatch does not keep is drawn while it drops; it falls until y 240.
    */
   private int pulledX;
   private int pulledY;
   private int poseIndex;
   private Image leafImage;
   private int leaf1X;
   private int leaf1Y;
   private int leaf2X;
   private int leaf2Y;
   /**
    * Two leaf flights sharing leaf1, leaf2 and leafPhase: A starts when an animal is lifted, B
    * when one drops back; update moves them and clears the flag once leaf1X reaches 0.
    */
   private boolean leafFallingA;
   private boolean leafFallingB;
   private int leafPhase;
   private Image giraffeImage;
   /**
    * Giraffe phase 3 and 4 piece, starting 30 right and 20 below the tip and drifting 2 right and
    * 2 up per tick in phase 3.
    */
   private int flyingX;
   private int flyingY;
   /**
    * In state 5, keeps the fish on the hook and pays 200 when the rope is back, instead of letting
    * it fall.
    */
   public static boolean carpBait;
   /**
    * Keeps a caught elephant, giraffe or glede on the hook and pays 200; without it the animal
    * drops or is let go.
    */
   public static boolean animalCatch;
   /**
    * Lets a reeled-in bag pay 10 seconds or 200 points at random instead of 5 points.
    */
   public static boolean randomBagEnabled;
   /**
    * Two-frame splash at caughtX, SH - 60; update switches frames at splashTimer 5 and clears it
    * at 10.
    */
   private boolean splashActiveFlag;
   private int splashFrame;
   private int splashTimer;
   private Image gledeImage;
   /**
    * Glede flies 4 pixels per tick between -100 and SW + 100 and bobs 2 per tick, reversing every
    * 10 ticks.
    */
   private int gledeX;
   private int gledeY;
   private int gledeFrame;
   private int gledeTimer;
   private int gledeBobTimer;
   private boolean gledeBobDown;
   /**
    * True while gledeX increases; also selects the boolean drawFrame overload for the sprite.
    */
   private boolean gledeMovingLeft;
   private int idleTimer;
   /**
    * Sub-state of state 8; updateDragState handles only 0.
    */
   private int dragState;
   private Image bagImage;
   /**
    * Set when the bag is reeled in; hides the bag and blocks another bag catch until loadLevel of
    * a bag level clears it.
    */
   private boolean bagHit;
   private int bagX;
   private int bagY;
   private Image liyuImage;
   private int liyuTimer;
   private boolean liyuVisible;
   /**
    * Leaping fish phase: 0 rising, 1 falling, 2 waiting 15 ticks before hiding.
    */
   private int liyuPhase;
   private int liyuX;
   private int liyuY;
   private int jumpSplashX;
   private int jumpSplashY;
   private int liyuFrame;
   /**
    * Drawn only while liyuVisible, because renderScene nests it there.
    */
   private boolean jumpSplashVisible;
   private int jumpSplashTimer;
   private int shFrame;
   private int glowFrame;
   /**
    * Flips every 30 ticks on level 1; true jiggles the idle elephant by glowFrame, false jiggles
    * the idle giraffe.
    */
   private boolean glowToggle;
   private int blinkCounter;
   /**
    * One row per object type: frame width, frame height, frame count, reel speed per tick, value.
    * Example: type 6 is 16 by 23 with 3 frames, reels 8 units per tick and scores 1000; type 2
    * reels only 2 per tick and scores 500.
    */
   private int[][] objectSpecs;
   /**
    * Rows of {type, x, y}. The row index is also the slot in objectCollected and objectDisplayX/Y,
    * so a layout may hold at most 30 rows; the longest has 29.
    */
   private int[][] levelLayout6;
   private int[][] levelLayout3;
   private int[][] levelLayout5;
   private int[][] levelLayout2;
   private int[][] levelLayout1;
   private int[][] levelLayout0;
   private int[][] levelLayout4;
   /**
    * Hook sprite row (of 6) and the offset from hookX/hookY to the sprite's top-left corner, set
    * by updateSwingOffset; the offset also places the 7 by 7 hit probe.
    */
   public byte hookFrame;
   public byte hookOffsetX;
   public byte hookOffsetY;
   public int targetScore;
   private byte cageFrame;
   /**
    * Number shown in the rising popup; drawHud rewrites it each frame from the held row while one
    * is held.
    */
   public int popupValue;
   private boolean penaltyPopup;
   private byte hammerFrame;
   /**
    * Bomb launch point, 9 left of and above the pivot, reset on every setState(1).
    */
   private int bombOriginX;
   private int bombOriginY;
   private int bombX;
   private int bombY;
   /**
    * Distance flown by the bomb in table units, 30 per tick.
    */
   private int bombTravel;
   private byte bombFrame;
   private byte explosionFrame;
   private int explosionX;
   private int explosionY;
   /**
    * The explosion shows frames 0 to 4, one per tick, then clears itself.
    */
   private boolean explosionActive;
   /**
    * Shared by score and penalty popups, +2 per tick for each active one; both clear at 30, so a
    * lone popup lasts 15 ticks and rises 28 pixels.
    */
   private int popupTimer;
   /**
    * Layout row on the hook, or -1; set by checkHookCollisions and reset to -1 by setState(1).
    */
   private int selectedIndex;
   private byte gemFrame;
   private byte ticker;
   /**
    * Where each row is drawn: its layout position while nothing is held, and a hook-following
    * position for the held row.
    */
   private int[] objectDisplayX;
   private int[] objectDisplayY;
   /**
    * Per-slot pickup flags, cleared by loadLevel; collected rows are neither drawn nor hit-tested.
    */
   private boolean[] objectCollected;
   private byte waterTick;
   private byte waterFrame;
   /**
    * Set by handleKey; while true the held row scores nothing and the pull smoke stops. Cleared on
    * setState(1).
    */
   private boolean bombThrown;
   /**
    * Round length in milliseconds: 60000 on the first setState(1) after resetRound, plus 10000 per
    * lucky bag.
    */
   public long timeLimit;
   public boolean timeOver;
   private boolean scorePopupActive;
   private boolean bombLanded;
   /**
    * Makes the score popup show the bomb icon instead of a number.
    */
   private boolean bombRewardShown;
   private boolean robberCaught;
   private byte pullSpeed;
   private boolean cageActive;
   private Image shImage;
   /**
    * Miner and circle frame: 0 while cycleTimer is 1 to 4, 1 for 5 to 14, 2 for 15 to 19; at 20
    * the timer resets and frame 2 holds one more tick.
    */
   public int cycleFrame;
   public int cycleTimer;

   /**
    * Reads column 0, the object type, of the held row in the current level's layout, or returns 0
    * for a level outside 0 to 6. Requires selectedIndex != -1, which every caller tests first.
    */
   private int selectedObjectType() {
      int[][] layout;
      switch(this.levelType) {
         case 0:
            layout = this.levelLayout0;
            break;
         case 1:
            layout = this.levelLayout1;
            break;
         case 2:
            layout = this.levelLayout2;
            break;
         case 3:
            layout = this.levelLayout3;
            break;
         case 4:
            layout = this.levelLayout4;
            break;
         case 5:
            layout = this.levelLayout5;
            break;
         case 6:
            layout = this.levelLayout6;
            break;
         default:
            return 0;
      }

      return layout[this.selectedIndex][0];
   }

   /**
    * Builds the data tables, sizes the per-slot arrays to 30 and calls resetRound. No images are
    * loaded here, so loadLevel and setState(1) must run before renderScene.
    */
   public GoldMinerScreen() {
      this.poseSequence = new byte[]{0, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 0, 0, 0, 1, 1, 2, 2, 1, 1, 0};
      this.liyuX = 190;
      this.liyuY = SH;
      this.liyuFrame = 2;
      this.objectSpecs = new int[][]{{11, 9, 1, 8, 100}, {19, 18, 1, 4, 200}, {27, 24, 1, 2, 500}, {23, 20, 1, 8, 40}, {22, 19, 1, 8, 50}, {23, 29, 1, 8, 5}, {16, 23, 3, 8, 1000}, {27, 22, 1, 4, 20}, {41, 36, 1, 2, 25}};
      this.levelLayout6 = new int[][]{{0, 57, 187}, {0, 175, 177}, {0, 145, 242}, {1, 23, 177}, {1, 91, 206}, {1, 152, 199}, {2, 21, 262}, {2, 95, 246}, {2, 203, 199}, {4, 164, 264}, {6, 6, 273}, {6, 203, 259}, {8, 52, 259}, {5, 0, 320}, {5, 120, 320}, {5, 180, 320}, {5, 240, 320}, {1, 14, 215}, {1, 60, 237}, {7, 114, 185}, {7, 177, 230}};
      this.levelLayout3 = new int[][]{{0, 68, 216}, {0, 146, 232}, {0, 173, 276}, {1, 146, 207}, {1, 109, 248}, {1, 163, 249}, {1, 137, 291}, {2, 8, 268}, {2, 67, 253}, {2, 197, 285}, {6, 88, 285}, {7, 88, 224}, {8, 22, 224}, {8, 193, 245}, {1, 84, 192}, {1, 52, 284}, {7, 135, 262}, {7, 206, 201}};
      this.levelLayout5 = new int[][]{{0, 55, 158}, {0, 30, 190}, {0, 96, 227}, {1, 152, 217}, {1, 16, 257}, {2, 9, 154}, {2, 59, 273}, {2, 157, 244}, {4, 51, 197}, {4, 203, 197}, {6, 203, 272}, {7, 166, 170}, {8, 109, 177}, {1, 30, 220}, {1, 51, 244}, {7, 111, 275}, {7, 191, 230}};
      this.levelLayout2 = new int[][]{{0, 36, 170}, {0, 73, 176}, {0, 99, 215}, {1, 188, 192}, {1, 142, 202}, {1, 179, 231}, {2, 63, 268}, {2, 160, 260}, {7, 148, 176}, {7, 120, 227}, {8, 43, 198}, {6, 43, 249}, {1, 94, 192}, {1, 34, 281}, {7, 103, 262}, {7, 202, 218}};
      this.levelLayout1 = new int[][]{{0, 13, 180}, {0, 178, 153}, {0, 99, 215}, {0, 138, 244}, {1, 131, 199}, {1, 50, 142}, {2, 6, 251}, {2, 203, 237}, {7, 98, 167}, {7, 175, 204}, {8, 49, 212}, {6, 23, 227}, {1, 46, 182}, {1, 101, 242}, {7, 161, 244}};
      this.levelLayout0 = new int[][]{{0, 29, 204}, {0, 125, 194}, {0, 162, 211}, {6, 183, 226}, {1, 188, 200}, {1, 83, 217}, {2, 48, 272}, {0, 230, 276}, {7, 0, 208}, {8, 109, 219}, {5, 0, 320}, {5, 60, 320}, {5, 150, 320}, {5, 210, 320}, {1, 52, 199}, {1, 165, 187}, {7, 49, 239}, {7, 129, 277}};
      this.levelLayout4 = new int[][]{{0, 68, 216}, {0, 146, 232}, {0, 173, 276}, {1, 146, 207}, {1, 109, 248}, {1, 163, 249}, {1, 137, 291}, {2, 8, 268}, {2, 67, 253}, {2, 197, 285}, {6, 88, 285}, {7, 88, 224}, {8, 22, 224}, {8, 193, 245}, {5, 0, 320}, {5, 30, 320}, {5, 60, 320}, {5, 90, 320}, {5, 120, 320}, {5, 150, 320}, {5, 180, 320}, {5, 210, 320}, {5, 240, 320}, {1, 51, 200}, {1, 156, 180}, {1, 24, 196}, {1, 122, 218}, {7, 196, 207}, {7, 102, 276}};
      this.popupValue = 0;
      // -1 means nothing is held; drawObjects, handleKey and the reel code test for it.
      this.selectedIndex = -1;
      this.objectDisplayX = new int[30];
      this.objectDisplayY = new int[30];
      this.objectCollected = new boolean[30];
      this.pullSpeed = 8;
      this.random = new Random();
      this.resetRound();
   }

   /**
    * Resets timing and hook geometry for a new round. Zeroing levelStartTime and timeLimit makes
    * the next setState(1) restart the clock at 60 seconds; score, bombCount, layouts and collected
    * flags stay as they are.
    */
   public final void resetRound() {
      this.levelStartTime = 0L;
      this.timeLimit = 0L;
      this.remainingTime = 0L;
      this.maxSwingAngle = 160;
      this.minSwingAngle = 20;
      this.hookLength = this.minHookLength;
      this.swingAngle = 20;
      // Puts the tip on the pivot; the first updateGame tick recomputes it from length 60 and
      // angle 20.
      this.hookX = GameBase.SW >> 1;
      this.hookY = this.hookOriginY;
      stateTicks = 0;
      this.robberCaught = false;
      // Robber restarts off the left edge, free and walking.
      this.robberX = -55;
      this.robberY = 260;
      this.penaltyPopup = false;
      this.bombRewardShown = false;
      this.popupTimer = 0;
   }

   /**
    * Switches to level 0 to 6: resets the leaping fish, drops every scenery image and reloads only
    * the ones this level uses, places the glede and bag, and clears objectCollected. Shared
    * sprites are left to setState(1).
    */
   public final void loadLevel(byte level) {
      this.gledeFrame = 0;
      this.levelType = level;
      this.splashActiveFlag = false;
      this.jumpSplashVisible = false;
      this.liyuVisible = false;
      this.liyuTimer = 0;
      this.liyuPhase = 0;
      this.cageActive = false;
      this.liyuX = 190;
      this.liyuY = SH;
      this.jumpSplashTimer = 0;
      this.liyuFrame = 2;
      // Nulling first releases the previous level's scenery; only the loads in the matching case
      // below refill the fields.
      this.fishImage = null;
      this.shImage = null;
      this.liyuImage = null;
      this.todImage = null;
      this.leafImage = null;
      this.elephantImage = null;
      this.giraffeImage = null;
      this.hammerImage = null;
      this.nextNumImage = null;
      this.cageImage = null;
      this.gledeImage = null;
      switch(this.levelType) {
         case 0:
            // setState(1) sets the same pivot height again, so the bomb origin derived there
            // always matches it.
            this.hookOriginY = 107;
            this.fishImage = loadImage("fish");
            this.shImage = loadImage("sh");
            this.liyuImage = loadImage("liyu");
            break;
         case 1:
            this.todImage = loadImage("tod");
            this.leafImage = loadImage("leaf");
            this.elephantImage = loadImage("elephant");
            this.giraffeImage = loadImage("giraffe");
            this.hammerImage = loadImage("dadou");
            this.nextNumImage = loadImage("next_num2");
            this.cageImage = loadImage("longziImg");
            this.hookOriginY = 80;
            break;
         case 2:
            this.fishImage = loadImage("fish");
            this.shImage = loadImage("sh");
            this.liyuImage = loadImage("liyu");
            this.hookOriginY = 107;
            break;
         case 3:
            this.gledeImage = loadImage("glede");
            this.hammerImage = loadImage("dadou");
            this.nextNumImage = loadImage("next_num2");
            this.cageImage = loadImage("longziImg");
            // Starts 100 pixels past the right edge, the same point update uses as its right
            // turning point.
            this.gledeX = GameBase.SW + 100;
            this.gledeY = GameBase.SH / 2 + 50;
            break;
         case 4:
            this.gledeImage = loadImage("glede");
            this.gledeX = GameBase.SW + 100;
            this.gledeY = GameBase.SH / 2 + 50;
            this.bagHit = false;
            // Bag box is 28 by 36 at this corner; the hook tests it in state 2.
            this.bagX = 47;
            this.bagY = 280;
            this.bagImage = loadImage("bag");
            break;
         case 5:
            this.gledeImage = loadImage("glede");
            this.hammerImage = loadImage("dadou");
            this.nextNumImage = loadImage("next_num2");
            this.cageImage = loadImage("longziImg");
            this.gledeX = GameBase.SW + 100;
            this.gledeY = GameBase.SH / 2 + 50;
            this.bagHit = false;
            this.bagX = 127;
            this.bagY = 223;
            this.bagImage = loadImage("bag");
            break;
         case 6:
            this.gledeImage = loadImage("glede");
            this.gledeX = GameBase.SW + 100;
            this.gledeY = GameBase.SH / 2 + 50;
            this.bagHit = false;
            this.bagX = 42;
            this.bagY = 200;
            this.bagImage = loadImage("bag");
            this.fishImage = loadImage("fish");
            this.shImage = loadImage("sh");
            this.liyuImage = loadImage("liyu");
            break;
         default:
            break;
      }

      // Every slot is cleared, not only this layout's, so flags left by a longer layout cannot
      // hide objects.
      for(int i = 0; i < this.objectCollected.length; ++i) {
         this.objectCollected[i] = false;
      }

   }

   /**
    * Drops the shared sprites that setState(1) loads on demand, so they are reloaded on the next
    * entry. Scenery images from loadLevel stay referenced, except the hammer, next-number and cage
    * images.
    */
   public final void releaseImages() {
      this.crookImage = null;
      this.crookFlipImage = null;
      this.crook1Image = null;
      this.crook1FlipImage = null;
      this.crook2Image = null;
      this.crook2FlipImage = null;
      this.circleImage = null;
      this.characterImage = null;
      this.minerImage = null;
      this.smokeImage = null;
      this.waterImage = null;
      this.water1Image = null;
      this.digitsImage = null;
      this.skyImage = null;
      this.textImage = null;
      this.popupDigitsImage = null;
      this.flashImage1 = null;
      this.flashImage2 = null;
      this.explodeImage = null;
      this.bombImage = null;
      this.bombIconImage = null;
      this.timesIconImage = null;
      this.robberImage = null;
      this.robberFlipImage = null;
      this.hammerImage = null;
      this.nextNumImage = null;
      this.cageImage = null;

      for(int i = 0; i < this.gemImages.length; ++i) {
         this.gemImages[i] = null;
      }

   }

   /**
    * Changes state. Leaving 3 clears the pull counters; entering 1, 3 or 4 runs the setup below.
    * Re-entering the current state, as checkHookCollisions does on several hits, simply reruns it.
    */
   public final void setState(byte newState) {
      switch(this.state) {
         case 3:
            this.pullCount = 0;
            this.pullStage = 0;
            stateTicks = 0;
            break;
         default:
            break;
      }

      this.state = newState;
      switch(this.state) {
         case 1:
            // Only a fresh round, with timeLimit 0 after resetRound, gets the default 60 seconds,
            // so time added by bags survives later swings.
            if (this.timeLimit == 0L) {
               this.timeLimit = 60000L;
            }

            // Each image loads only while its field is null, so repeated swings cost nothing after
            // the first entry and releaseImages forces a reload.
            if (this.robberImage == null) {
               this.robberImage = loadImage("qiandao");
            }

            if (this.robberFlipImage == null) {
               this.robberFlipImage = loadImage("transQiandao");
            }

            if (this.bombIconImage == null) {
               this.bombIconImage = loadImage("zdIocn");
            }

            if (this.timesIconImage == null) {
               this.timesIconImage = loadImage("x");
            }

            if (this.crookImage == null) {
               this.crookImage = loadImage("crook");
            }

            if (this.crookFlipImage == null) {
               this.crookFlipImage = loadImage("transCrook");
            }

            if (this.crook1Image == null) {
               this.crook1Image = loadImage("crook1");
            }

            if (this.crook1FlipImage == null) {
               this.crook1FlipImage = loadImage("transCrook1");
            }

            if (this.crook2Image == null) {
               this.crook2Image = loadImage("crook2");
            }

            if (this.crook2FlipImage == null) {
               this.crook2FlipImage = loadImage("transCrook2");
            }

            if (this.smokeImage == null) {
               this.smokeImage = loadImage("yan1");
            }

            if (this.minerImage == null) {
               this.minerImage = loadImage("wakuangji");
            }

            if (this.characterImage == null) {
               this.characterImage = loadImage("renwu");
            }

            if (this.circleImage == null) {
               this.circleImage = loadImage("quan");
            }

            if (this.popupDigitsImage == null) {
               this.popupDigitsImage = loadImage("next_num");
            }

            if (this.flashImage1 == null) {
               this.flashImage1 = loadImage("flash1");
            }

            if (this.flashImage2 == null) {
               this.flashImage2 = loadImage("flash2");
            }

            if (this.explodeImage == null) {
               this.explodeImage = loadImage("explode");
            }

            if (this.bombImage == null) {
               this.bombImage = loadImage("bomb");
            }

            // Background strips per level: two-row water1 for 0, three-row water for 2 and 6, sky
            // for 3; drawHud reads exactly these.
            switch(this.levelType) {
               case 0:
                  if (this.water1Image == null) {
                     this.water1Image = loadImage("water1");
                  }
                  break;
               case 2:
               case 6:
                  if (this.waterImage == null) {
                     this.waterImage = loadImage("water");
                  }
                  break;
               case 3:
                  if (this.skyImage == null) {
                     this.skyImage = loadImage("sky");
                  }
                  break;
               default:
                  break;
            }

            if (this.textImage == null) {
               this.textImage = loadImage("play_txt");
            }

            for(int i = 0; i < this.gemImages.length; ++i) {
               if (this.gemImages[i] == null) {
                  this.gemImages[i] = loadImage("gem" + i);
               }
            }

            if (this.digitsImage == null) {
               this.digitsImage = loadImage("num");
            }

            // Set once per round; later swings keep counting from the same start.
            if (this.levelStartTime == 0L) {
               this.levelStartTime = System.currentTimeMillis();
            }

            this.timeOver = false;
            // Releases the held row; rows already flagged in objectCollected stay hidden.
            this.selectedIndex = -1;
            this.bombThrown = false;
            // The bomb origin below is derived from the pivot, so the pivot height is fixed first.
            this.hookOriginY = this.levelType == 1 ? 80 : 107;
            this.bombOriginX = this.hookOriginX - 9;
            this.bombOriginY = this.hookOriginY - 9;
            this.bombX = this.bombOriginX;
            this.bombY = this.bombOriginY;
            this.bombLanded = false;
            this.bombTravel = 0;
            // Extend speed per tick by hook tier.
            switch(hookLevel) {
               case 0:
                  this.pullSpeed = 8;
                  break;
               case 1:
                  this.pullSpeed = 10;
                  break;
               case 2:
                  this.pullSpeed = 12;
                  break;
               default:
                  break;
            }
            break;
         case 2:
            break;
         case 3:
            this.pullStage = 0;
            stateTicks = 0;
            break;
         case 4:
            // Restarts the shared stateTicks for the 16-tick fight and hides any cage left from an
            // earlier fight.
            stateTicks = 0;
            this.cageFrame = 0;
            this.cageActive = false;
            break;
         default:
            break;
      }
   }

   /**
    * Draws one frame: drawHud paints nearly everything, then the splash, cage, glede and leaping
    * fish go on top in that order.
    */
   public final void renderScene(Graphics graphics) {
      pointerFlag = false;
      this.drawHud(graphics);
      if (this.splashActiveFlag) {
         drawFrame(this.shImage, this.splashFrame, this.caughtX, SH - 60, 73, 49, 0, graphics);
      }

      if (this.cageActive) {
         this.drawCage(graphics);
      }

      // The glede exists only on levels 3 to 6; in state 8 it hangs from the hook, 30 left of and
      // 10 above the tip.
      if (this.levelType == 3 || this.levelType == 4 || this.levelType == 5 || this.levelType == 6) {
         if (this.state == 8) {
            if (this.gledeMovingLeft) {
               drawFrame(this.gledeImage, this.gledeFrame, this.hookX - 30, this.hookY - 10, 52, 40, graphics, true);
            } else {
               drawFrame(this.gledeImage, this.gledeFrame, this.hookX - 30, this.hookY - 10, 52, 40, 0, graphics);
            }
         } else if (this.gledeMovingLeft) {
            drawFrame(this.gledeImage, this.gledeFrame, this.gledeX, this.gledeY, 52, 40, graphics, true);
         } else {
            drawFrame(this.gledeImage, this.gledeFrame, this.gledeX, this.gledeY, 52, 40, 0, graphics);
         }
      }

      // Leaping fish and its splash, on the water levels where update animates them.
      if (this.liyuVisible) {
         drawFrame(this.liyuImage, this.liyuFrame, this.liyuX, this.liyuY, 43, 34, 0, graphics);
         if (this.jumpSplashVisible) {
            drawFrame(this.shImage, this.shFrame, this.jumpSplashX, this.jumpSplashY, 73, 49, 0, graphics);
         }
      }

   }

   /**
    * Per-tick entry: runs updateGame, then the scenery timers, which keep running in every state,
    * the robber fight included.
    */
   public final void update() {
      this.updateGame();
      // Level 1 idle jiggle switches between the two animals every 30 ticks.
      if (this.levelType == 1) {
         ++this.blinkCounter;
         if (this.blinkCounter >= 30) {
            this.blinkCounter = 0;
            this.glowToggle = !this.glowToggle;
         }
      }

      // Leaping-fish cycle on water levels 0, 2 and 6: hidden for 50 ticks, then it rises from
      // (190, SH) 5 up and 5 left per tick until y 250, falls at the same slope until y reaches
      // SH, splashes and stays 15 ticks before hiding again.
      if (this.levelType == 0 || this.levelType == 2 || this.levelType == 6) {
         if (this.jumpSplashVisible) {
            ++this.jumpSplashTimer;
            // Splash shows its first frame until tick 4 and hides at tick 7; level 0's sh strip
            // uses frames 2 and 3, the others 0 and 1.
            if (this.jumpSplashTimer == 4) {
               this.shFrame = this.levelType == 0 ? 3 : 1;
            }

            if (this.jumpSplashTimer == 7) {
               this.jumpSplashVisible = false;
            }
         }

         if (this.liyuVisible) {
            switch(this.liyuPhase) {
               case 0:
                  this.liyuY -= 5;
                  this.liyuX -= 5;
                  if (this.liyuY <= 250) {
                     this.liyuFrame = 0;
                     this.liyuPhase = 1;
                  }
                  break;
               case 1:
                  this.liyuY += 5;
                  this.liyuX -= 5;
                  if (this.liyuY >= 270) {
                     // From y 270 the falling fish shows its diving frame.
                     this.liyuFrame = 4;
                  }

                  if (this.liyuY >= SH) {
                     this.liyuFrame = 4;
                     this.jumpSplashVisible = true;
                     this.jumpSplashTimer = 0;
                     // Landing splash sits 5 left of and 45 above the fish; the entry splash below
                     // sits 40 left and 50 above the start point.
                     this.jumpSplashX = this.liyuX - 5;
                     this.jumpSplashY = this.liyuY - 45;
                     this.shFrame = this.levelType == 0 ? 2 : 0;
                     this.liyuPhase = 2;
                  }
                  break;
               case 2:
                  ++this.liyuTimer;
                  if (this.liyuTimer >= 15) {
                     this.liyuTimer = 0;
                     this.liyuVisible = false;
                  }
                  break;
               default:
                  break;
            }
         } else {
            ++this.liyuTimer;
            if (this.liyuTimer >= 50) {
               this.liyuTimer = 0;
               this.liyuPhase = 0;
               this.liyuX = 190;
               this.liyuY = SH;
               this.jumpSplashTimer = 0;
               this.liyuFrame = 2;
               this.liyuVisible = true;
               this.jumpSplashVisible = true;
               this.jumpSplashX = this.liyuX - 40;
               this.jumpSplashY = this.liyuY - 50;
               this.shFrame = this.levelType == 0 ? 2 : 0;
            }
         }
      }

      // glowFrame cycles 0 to 2 and is the jiggle distance in pixels.
      if (this.levelType == 1) {
         ++this.glowFrame;
         if (this.glowFrame == 3) {
            this.glowFrame = 0;
         }
      }

      if (this.levelType == 3 || this.levelType == 4 || this.levelType == 5 || this.levelType == 6) {
         ++this.gledeTimer;
         // Every third tick: frames 0 to 2 loop while flying, frames 3 and 4 alternate while
         // carried in state 8.
         if (this.gledeTimer == 3) {
            this.gledeTimer = 0;
            if (this.state == 8) {
               if (this.gledeFrame < 3) {
                  this.gledeFrame = 3;
               } else if (this.gledeFrame == 3) {
                  this.gledeFrame = 4;
               } else if (this.gledeFrame == 4) {
                  this.gledeFrame = 3;
               }
            } else {
               ++this.gledeFrame;
               if (this.gledeFrame == 3) {
                  this.gledeFrame = 0;
               }
            }
         }

         // Flight pauses in state 8, so a glede let go without animalCatch reappears where it was
         // caught.
         if (this.state != 8) {
            ++this.gledeBobTimer;
            if (this.gledeBobTimer == 10) {
               this.gledeBobTimer = 0;
               this.gledeBobDown = !this.gledeBobDown;
            }

            // Bob direction flips every 10 ticks at 2 pixels per tick, a 20-pixel sway.
            this.gledeY = this.gledeBobDown ? this.gledeY + 2 : this.gledeY - 2;
            if (this.gledeMovingLeft) {
               this.gledeX += 4;
               if (this.gledeX >= SW + 100) {
                  this.gledeMovingLeft = false;
               }
            } else {
               this.gledeX -= 4;
               if (this.gledeX <= -100) {
                  this.gledeMovingLeft = true;
               }
            }
         }
      }

      if (this.splashActiveFlag) {
         ++this.splashTimer;
         // At splashTimer 5 the second frame shows; at the next multiple, 10, the splash ends.
         if (this.splashTimer % 5 == 0) {
            System.out.println("wather teime is " + this.splashTimer);
            if (this.splashTimer == 5) {
               this.splashFrame = this.levelType == 0 ? 3 : 1;
            } else {
               this.splashTimer = 0;
               this.splashActiveFlag = false;
            }
         }
      }

      // Leaf flight B: leaf1 climbs 13 and moves 8 left per tick until above y 210, then falls 10
      // and drifts 6 left until x 0, with leaf2 drifting right.
      if (this.leafFallingB) {
         if (this.leafPhase == 0) {
            this.leaf2Y -= 7;
            this.leaf2X += 6;
            this.leaf1Y -= 13;
            this.leaf1X -= 8;
            if (this.leaf1Y < 210) {
               this.leafPhase = 1;
            }
         } else {
            this.leaf1Y += 10;
            this.leaf1X -= 6;
            this.leaf2Y += 7;
            this.leaf2X += 5;
            if (this.leaf1X <= 0) {
               this.leafFallingB = false;
            }
         }
      }

      // Leaf flight A: leaf2 only sinks. From the elephant start (90, 260) leaf1 climbs 10 per
      // tick, passes below 230 after 4 ticks at x 70, then falls 10 and drifts 5 left, reaching x
      // 0 after 14 more ticks.
      if (this.leafFallingA) {
         this.leaf2Y += 4;
         this.leaf2X -= 2;
         if (this.leafPhase == 0) {
            this.leaf1Y -= 10;
            this.leaf1X -= 5;
            if (this.leaf1Y < 230) {
               this.leafPhase = 1;
            }
         } else {
            this.leaf1Y += 10;
            this.leaf1X -= 5;
            if (this.leaf1X <= 0) {
               this.leafFallingA = false;
            }
         }
      }

   }

   /**
    * The cage strip has 3 equal frames side by side and cageFrame picks one; its position is fixed
    * per robber level 1, 3 or 5.
    */
   private void drawCage(Graphics graphics) {
      int x = 0;
      int y = 0;
      switch(this.levelType) {
         case 1:
            x = 141;
            y = 23;
            break;
         case 3:
            x = 200;
            y = 138;
            break;
         case 5:
            x = 160;
            y = 66;
            break;
         default:
            break;
      }

      drawRegion(this.cageImage, this.cageImage.getWidth() / 3 * this.cageFrame, 0, x, y, this.cageImage.getWidth() / 3, this.cageImage.getHeight(), graphics);
   }

   /**
    * Paints the HUD, miner, rope and hook, popups, level-1 animals, objects and water, then bomb,
    * explosion and hammer, back to front. Every shared image loaded by setState(1) must be
    * present, or the getWidth calls fail.
    */
   private void drawHud(Graphics graphics) {
      // The sky is repainted over the scene only on every fifth ticker value.
      if (this.levelType == 3 && this.ticker % 5 == 0) {
         drawRegion(this.skyImage, 50, 0, 50, 0, this.skyImage.getWidth() - 50, this.skyImage.getHeight(), graphics);
      }

      // Bomb counter: icon, times sign, then the count, laid out left to right from SW - 54.
      graphics.drawImage(this.bombIconImage, SW - 54, 15, 0);
      graphics.drawImage(this.timesIconImage, SW - 54 + this.bombIconImage.getWidth() + 2, 17, 0);
      drawNumber(graphics, this.digitsImage, 11, 12, 0, bombCount, SW - 54 + this.bombIconImage.getWidth() + this.timesIconImage.getWidth() + 4, 15);
      // play_txt holds three stacked strips of equal height: the first labels the timer, the other
      // two sit at the top left before score and target.
      drawRegion(this.textImage, 0, 0, SW - 54, 0, this.textImage.getWidth(), this.textImage.getHeight() / 3, graphics);
      // Two timer digits: tens of seconds modulo 6 and units. Example: 47300 ms gives 47300 /
      // 10000 % 6 = 4 and 47300 / 1000 % 10 = 7, shown as 47.
      drawNumber(graphics, this.digitsImage, 11, 12, 0, (int)this.remainingTime / 10000 % 6, SW - 22, 1);
      drawNumber(graphics, this.digitsImage, 11, 12, 0, (int)this.remainingTime / 1000 % 10, SW - 11, 1);
      drawRegion(this.textImage, 0, this.textImage.getHeight() / 3 * 1, 0, 0, this.textImage.getWidth(), this.textImage.getHeight() / 3, graphics);
      drawRegion(this.textImage, 0, this.textImage.getHeight() / 3 * 2, 0, 13, this.textImage.getWidth(), this.textImage.getHeight() / 3, graphics);
      drawNumber(graphics, this.digitsImage, 11, 12, 0, score, 34, 1);
      drawNumber(graphics, this.digitsImage, 11, 12, 0, this.targetScore, 54, 15);
      graphics.drawImage(this.minerImage, 55, this.hookOriginY - 7 - this.minerImage.getHeight() + 10, 0);
      drawRegion(this.characterImage, 0, 0, 50 + this.minerImage.getWidth(), this.hookOriginY - this.characterImage.getHeight(), this.characterImage.getWidth() / 3, this.characterImage.getHeight(), graphics);
      // Character and circle animate on cycleFrame, with 3 and 5 equal-width frames.
      drawRegion(this.characterImage, this.cycleFrame % 3 * this.characterImage.getWidth() / 3, 0, 50 + this.minerImage.getWidth(), this.hookOriginY - this.characterImage.getHeight(), this.characterImage.getWidth() / 3, this.characterImage.getHeight(), graphics);
      drawRegion(this.circleImage, this.cycleFrame % 5 * this.circleImage.getWidth() / 5, 0, 31 + this.minerImage.getWidth() + 15, this.hookOriginY - this.characterImage.getHeight() + 47, this.circleImage.getWidth() / 5, this.circleImage.getHeight(), graphics);
      // The puff grows with pullStage: each step takes a taller region from higher in smokeImage
      // and draws it 10 further right and 10 higher.
      if (this.pullStage == 1) {
         drawRegion(this.smokeImage, 0, 46, 50 + this.minerImage.getWidth() - 36, this.hookOriginY - this.minerImage.getHeight(), 28, 14, graphics);
      } else if (this.pullStage == 2) {
         drawRegion(this.smokeImage, 0, 34, 50 + this.minerImage.getWidth() - 26, this.hookOriginY - this.minerImage.getHeight() - 10, 28, 13, graphics);
      } else if (this.pullStage == 3) {
         drawRegion(this.smokeImage, 0, 19, 50 + this.minerImage.getWidth() - 16, this.hookOriginY - this.minerImage.getHeight() - 20, 28, 15, graphics);
      } else if (this.pullStage == 4) {
         drawRegion(this.smokeImage, 0, 0, 50 + this.minerImage.getWidth() - 6, this.hookOriginY - this.minerImage.getHeight() - 30, 28, 19, graphics);
      }

      graphics.setColor(11321039);
      graphics.drawLine(this.hookOriginX, this.hookOriginY, this.hookX, this.hookY);
      // The right-hand half of the swing, above 90 degrees, uses the flipped sheets; row height is
      // taken from the unflipped sheet, so each pair must share its size.
      if (this.swingAngle <= 90) {
         switch(hookLevel) {
            case 0:
               drawRegion(this.crookImage, 0, this.crookImage.getHeight() / 6 * this.hookFrame, this.hookX - this.hookOffsetX, this.hookY - this.hookOffsetY, this.crookImage.getWidth(), this.crookImage.getHeight() / 6, graphics);
               break;
            case 1:
               drawRegion(this.crook1Image, 0, this.crook1Image.getHeight() / 6 * this.hookFrame, this.hookX - this.hookOffsetX, this.hookY - this.hookOffsetY, this.crook1Image.getWidth(), this.crook1Image.getHeight() / 6, graphics);
               break;
            case 2:
               drawRegion(this.crook2Image, 0, this.crook2Image.getHeight() / 6 * this.hookFrame, this.hookX - this.hookOffsetX, this.hookY - this.hookOffsetY, this.crook2Image.getWidth(), this.crook2Image.getHeight() / 6, graphics);
               break;
            default:
               break;
         }
      } else {
         switch(hookLevel) {
            case 0:
               drawRegion(this.crookFlipImage, 0, this.crookImage.getHeight() / 6 * this.hookFrame, this.hookX - this.hookOffsetX, this.hookY - this.hookOffsetY, this.crookFlipImage.getWidth(), this.crookFlipImage.getHeight() / 6, graphics);
               break;
            case 1:
               drawRegion(this.crook1FlipImage, 0, this.crook1Image.getHeight() / 6 * this.hookFrame, this.hookX - this.hookOffsetX, this.hookY - this.hookOffsetY, this.crook1FlipImage.getWidth(), this.crook1FlipImage.getHeight() / 6, graphics);
               break;
            case 2:
               drawRegion(this.crook2FlipImage, 0, this.crook2Image.getHeight() / 6 * this.hookFrame, this.hookX - this.hookOffsetX, this.hookY - this.hookOffsetY, this.crook2FlipImage.getWidth(), this.crook2FlipImage.getHeight() / 6, graphics);
               break;
            default:
               break;
         }
      }

      // The number rises one pixel per popupTimer unit from 50 above the pivot. At popupTimer 0,
      // 6, 12, 18 and 24 one of 5 flash frames appears, stepping 10 left and 15 up each time;
      // timer 12 draws frame 2 at (60, 26).
      if (this.scorePopupActive) {
         if (!this.bombRewardShown) {
            drawNumber(graphics, this.popupDigitsImage, 8, 11, 0, this.popupValue, SW - 8 >> 1, this.hookOriginY - 50 - this.popupTimer);
            if (this.popupTimer % 6 == 0) {
               drawRegion(this.flashImage1, this.popupTimer / 6 * this.flashImage1.getWidth() / 5, 0, 80 - 10 * (this.popupTimer / 6), 56 - 15 * (this.popupTimer / 6), this.flashImage1.getWidth() / 5, this.flashImage1.getHeight(), graphics);
            }
         } else {
            graphics.drawImage(this.bombIconImage, SW - this.bombIconImage.getWidth() >> 1, this.hookOriginY - 50 - this.popupTimer, 0);
         }
      }

      if (this.penaltyPopup) {
         graphics.drawImage(this.nextNumImage, SW - this.nextNumImage.getWidth() >> 1, this.hookOriginY - 50 - this.popupTimer, 0);
      }

      // In state 5 the fish follows the tip until it is let go, then the falling point caughtX,
      // caughtY.
      if (this.state == 5) {
         if (this.hookSubmerged && !carpBait) {
            drawFrame(this.fishImage, this.fishAnimFrame, this.caughtX, this.caughtY, 87, 68, 0, graphics);
         } else {
            drawFrame(this.fishImage, this.fishAnimFrame, this.hookX - 17, this.hookY - 15, 87, 68, 0, graphics);
         }
      }

      if (this.levelType == 1) {
         if (this.state == 6) {
            // Elephant while caught: phases 1 and 2 show the pose chosen by animPose, 3 and 4 hang
            // the standard pose from the tip, 5 draws it dropping at pulledX, pulledY.
            if (this.animPhase == 1 || this.animPhase == 2) {
               switch(this.animPose) {
                  case 0:
                     drawRegion(this.elephantImage, 63, 0, this.hookX - 30, this.hookY, 60, 90, graphics);
                     break;
                  case 1:
                     drawRegion(this.elephantImage, 2, 11, this.hookX - 30, this.hookY, 58, 78, graphics);
                     break;
                  case 2:
                     drawRegion(this.elephantImage, 124, 25, this.hookX - 30, this.hookY, 62, 65, graphics);
                     break;
                  default:
                     break;
               }
            }

            if (this.animPhase == 3) {
               drawRegion(this.elephantImage, 63, 0, this.hookX - 30, this.hookY, 60, 90, graphics);
               // The extra 21 by 18 region shows whenever frameCounter is not 0, on 4 of each 5
               // ticks of phase 3.
               if (this.frameCounter != 0) {
                  drawRegion(this.elephantImage, 184, 78, this.hookX - 8, this.hookY + 7, 21, 18, graphics);
               }
            }

            if (this.animPhase == 4) {
               drawRegion(this.elephantImage, 63, 0, this.hookX - 30, this.hookY, 60, 90, graphics);
            }

            if (this.animPhase == 5) {
               drawRegion(this.elephantImage, 63, 0, this.pulledX, this.pulledY, 60, 90, graphics);
            }
         } else {
            // Idle elephant at (70, 250), shifted right by glowFrame while glowToggle is true.
            if (this.glowToggle) {
               drawRegion(this.elephantImage, 63, 0, 70 + this.glowFrame, 250, 60, 90, graphics);
            } else {
               drawRegion(this.elephantImage, 63, 0, 70, 250, 60, 90, graphics);
            }
         }

         // Giraffe while caught: phases 1 and 2 show body and head, 3 and 4 add the flying piece
         // at flyingX/Y, and 5 either keeps it on the hook in a taller region or draws it
         // dropping.
         if (this.state == 7) {
            if (this.animPhase == 1) {
               drawRegion(this.giraffeImage, 0, 0, this.hookX - 15, this.hookY - 20, 50, 177, graphics);
               drawRegion(this.giraffeImage, 74, 0, this.hookX - 15, this.hookY - 20 + 20, 22, 17, graphics);
               drawRegion(this.giraffeImage, 49, 40, this.hookX - 15 + 20, this.hookY - 20 + 10, 12, 11, graphics);
            }

            if (this.animPhase == 2) {
               drawRegion(this.giraffeImage, 0, 0, this.hookX - 15, this.hookY - 20, 50, 177, graphics);
               drawRegion(this.giraffeImage, 74, 0, this.hookX - 15, this.hookY - 20 + 20, 22, 17, graphics);
               drawRegion(this.giraffeImage, 49, 40, this.hookX - 15 + 20, this.hookY - 20 + 10, 12, 11, graphics);
            }

            if (this.animPhase == 3) {
               drawRegion(this.giraffeImage, 0, 0, this.hookX - 15, this.hookY - 20, 50, 177, graphics);
               drawRegion(this.giraffeImage, 49, 0, this.hookX - 15, this.hookY - 20 + 20, 25, 25, graphics);
               drawRegion(this.giraffeImage, 48, 24, this.flyingX - 15, this.flyingY - 20, 20, 16, graphics);
            }

            if (this.animPhase == 4) {
               drawRegion(this.giraffeImage, 0, 0, this.hookX - 15, this.hookY - 20, 50, 177, graphics);
               drawRegion(this.giraffeImage, 49, 0, this.hookX - 15, this.hookY - 20 + 20, 25, 25, graphics);
               drawRegion(this.giraffeImage, 74, 22, this.flyingX - 15, this.flyingY - 20, 21, 30, graphics);
            }

            if (this.animPhase == 5) {
               if (animalCatch) {
                  drawRegion(this.giraffeImage, 0, 0, this.hookX - 15, this.hookY - 20, 50, 220, graphics);
                  drawRegion(this.giraffeImage, 74, 0, this.hookX - 15, this.hookY - 20 + 20, 22, 17, graphics);
                  drawRegion(this.giraffeImage, 49, 40, this.hookX - 15 + 20, this.hookY - 20 + 10, 12, 11, graphics);
               } else {
                  drawRegion(this.giraffeImage, 0, 0, this.pulledX - 15, this.pulledY - 20, 50, 177, graphics);
                  drawRegion(this.giraffeImage, 74, 0, this.pulledX - 15, this.pulledY - 20 + 20, 22, 17, graphics);
                  drawRegion(this.giraffeImage, 49, 40, this.pulledX - 15 + 20, this.pulledY - 20 + 10, 12, 11, graphics);
               }
            }
         } else {
            // Idle giraffe at (150, 240), shifted down by glowFrame while glowToggle is false.
            if (!this.glowToggle) {
               drawRegion(this.giraffeImage, 0, 0, 150, 240 + this.glowFrame, 50, 177, graphics);
            } else {
               drawRegion(this.giraffeImage, 0, 0, 150, 240, 50, 177, graphics);
            }
         }

         if (this.leafFallingA || this.leafFallingB) {
            drawFrame(this.leafImage, 0, this.leaf1X, this.leaf1Y, 21, 16, 0, graphics);
            drawFrame(this.leafImage, 1, this.leaf2X, this.leaf2Y, 21, 16, 0, graphics);
         }

         // Both tod sprites sit at y 256; their last argument comes from the two animal phase-0
         // toggles.
         drawFrame(this.todImage, 0, 0, 256, 181, 65, this.fishAnimFrame, graphics);
         drawFrame(this.todImage, 0, 90, 256, 181, 65, this.fishAnimFrame2, graphics);
      }

      // Each level draws its layout, then sets popupValue from the held row's value, plus 5 with
      // treasureFinder.
      switch(this.levelType) {
         case 0:
            this.drawObjects(graphics, this.levelLayout0);
            if (this.selectedIndex != -1) {
               this.popupValue = this.objectSpecs[this.levelLayout0[this.selectedIndex][0]][4];
               if (treasureFinder) {
                  this.popupValue += 5;
               }
            }

            // The water strip is drawn after the objects, across the bottom of the screen.
            drawRegion(this.water1Image, 0, this.waterFrame * (this.water1Image.getHeight() / 2), 0, SH - this.water1Image.getHeight() / 2, this.water1Image.getWidth(), this.water1Image.getHeight() / 2, graphics);
            break;
         case 1:
            this.drawObjects(graphics, this.levelLayout1);
            if (this.selectedIndex != -1) {
               this.popupValue = this.objectSpecs[this.levelLayout1[this.selectedIndex][0]][4];
               if (treasureFinder) {
                  this.popupValue += 5;
               }
            }

            // The robber walks on levels 1, 3 and 5 and is hidden during the fight, where the
            // hammer is drawn instead.
            if (this.state != 4) {
               if (this.robberGoingLeft) {
                  drawRegion(this.robberImage, this.animFrame * this.robberImage.getWidth() / 5, 0, this.robberX, this.robberY, this.robberImage.getWidth() / 5, this.robberImage.getHeight(), graphics);
               } else {
                  drawRegion(this.robberFlipImage, (this.animFrame + 1) * this.robberFlipImage.getWidth() / 5, 0, this.robberX, this.robberY, this.robberFlipImage.getWidth() / 5, this.robberFlipImage.getHeight(), graphics);
               }
            }
            break;
         case 2:
            this.drawObjects(graphics, this.levelLayout2);
            drawRegion(this.waterImage, 0, this.waterFrame * (this.waterImage.getHeight() / 3), 0, SH - this.waterImage.getHeight() / 3, this.waterImage.getWidth(), this.waterImage.getHeight() / 3, graphics);
            if (this.selectedIndex != -1) {
               this.popupValue = this.objectSpecs[this.levelLayout2[this.selectedIndex][0]][4];
               if (treasureFinder) {
                  this.popupValue += 5;
               }
            }
            break;
         case 3:
            this.drawObjects(graphics, this.levelLayout3);
            if (this.selectedIndex != -1) {
               this.popupValue = this.objectSpecs[this.levelLayout3[this.selectedIndex][0]][4];
               if (treasureFinder) {
                  this.popupValue += 5;
               }
            }

            if (this.state != 4) {
               if (this.robberGoingLeft) {
                  drawRegion(this.robberImage, this.animFrame * this.robberImage.getWidth() / 5, 0, this.robberX, this.robberY, this.robberImage.getWidth() / 5, this.robberImage.getHeight(), graphics);
               } else {
                  drawRegion(this.robberFlipImage, (this.animFrame + 1) * this.robberFlipImage.getWidth() / 5, 0, this.robberX, this.robberY, this.robberFlipImage.getWidth() / 5, this.robberFlipImage.getHeight(), graphics);
               }
            }
            break;
         case 4:
            this.drawObjects(graphics, this.levelLayout4);
            // Bag sits at its spot until hit; in state 9 it hangs 20 left of the tip.
            if (!this.bagHit) {
               if (this.state == 9) {
                  drawFrame(this.bagImage, 0, this.hookX - 20, this.hookY, 28, 36, 0, graphics);
               } else {
                  drawFrame(this.bagImage, 0, this.bagX, this.bagY, 28, 36, 0, graphics);
               }
            }

            if (this.selectedIndex != -1) {
               this.popupValue = this.objectSpecs[this.levelLayout4[this.selectedIndex][0]][4];
               if (treasureFinder) {
                  this.popupValue += 5;
               }
            }
            break;
         case 5:
            this.drawObjects(graphics, this.levelLayout5);
            if (!this.bagHit) {
               if (this.state == 9) {
                  drawFrame(this.bagImage, 0, this.hookX - 20, this.hookY, 28, 36, 0, graphics);
               } else {
                  drawFrame(this.bagImage, 0, this.bagX, this.bagY, 28, 36, 0, graphics);
               }
            }

            if (this.selectedIndex != -1) {
               this.popupValue = this.objectSpecs[this.levelLayout5[this.selectedIndex][0]][4];
               if (treasureFinder) {
                  this.popupValue += 5;
               }
            }

            if (this.state != 4) {
               if (this.robberGoingLeft) {
                  drawRegion(this.robberImage, this.animFrame * this.robberImage.getWidth() / 5, 0, this.robberX, this.robberY, this.robberImage.getWidth() / 5, this.robberImage.getHeight(), graphics);
               } else {
                  drawRegion(this.robberFlipImage, (this.animFrame + 1) * this.robberFlipImage.getWidth() / 5, 0, this.robberX, this.robberY, this.robberFlipImage.getWidth() / 5, this.robberFlipImage.getHeight(), graphics);
               }
            }
            break;
         case 6:
            this.drawObjects(graphics, this.levelLayout6);
            if (!this.bagHit) {
               if (this.state == 9) {
                  drawFrame(this.bagImage, 0, this.hookX - 20, this.hookY, 28, 36, 0, graphics);
               } else {
                  drawFrame(this.bagImage, 0, this.bagX, this.bagY, 28, 36, 0, graphics);
               }
            }

            drawRegion(this.waterImage, 0, this.waterFrame * (this.waterImage.getHeight() / 3), 0, SH - this.waterImage.getHeight() / 3, this.waterImage.getWidth(), this.waterImage.getHeight() / 3, graphics);
            if (this.selectedIndex != -1) {
               this.popupValue = this.objectSpecs[this.levelLayout6[this.selectedIndex][0]][4];
               if (treasureFinder) {
                  this.popupValue += 5;
               }
            }
            break;
         default:
            break;
      }

      // Bomb, explosion and hammer draw last, above the objects.
      if (this.bombThrown) {
         this.drawBomb(graphics);
      }

      if (this.explosionActive) {
         this.drawExplosion(graphics);
      }

      if (this.state == 4) {
         this.drawHammer(graphics);
      }

   }

   private void drawHammer(Graphics graphics) {
      // Two-frame hammer strip centred on the tip.
      drawRegion(this.hammerImage, this.hammerFrame * this.hammerImage.getWidth() / 2, 0, this.hookX - this.hammerImage.getWidth() / 4, this.hookY - this.hammerImage.getHeight() / 2, this.hammerImage.getWidth() >> 1, this.hammerImage.getHeight(), graphics);
   }

   private void drawBomb(Graphics graphics) {
      // Two stacked rows; bombFrame alternates them while the bomb flies.
      drawRegion(this.bombImage, 0, this.bombFrame * (this.bombImage.getHeight() >> 1), this.bombX, this.bombY, this.bombImage.getWidth(), this.bombImage.getHeight() >> 1, graphics);
   }

   private void drawExplosion(Graphics graphics) {
      // Four-frame strip centred on the tip where the bomb arrived.
      drawRegion(this.explodeImage, this.explosionFrame * (this.explodeImage.getWidth() / 4), 0, this.explosionX - this.explodeImage.getWidth() / 4 / 2, this.explosionY - this.explodeImage.getHeight() / 2, this.explodeImage.getWidth() / 4, this.explodeImage.getHeight(), graphics);
   }

   /**
    * Draws every uncollected row. Animated types pick their frame as gemFrame modulo frame count
    * times frame width, so type 6 at gemFrame 7 shows frame 1 from source x 16. While a row is
    * held, its display position tracks the hook and a flash shows over its layout spot at set
    * pullCount values.
    */
   private void drawObjects(Graphics graphics, int[][] layout) {
      for(int i = 0; i < layout.length; ++i) {
         if (!this.objectCollected[i]) {
            // With nothing held, display positions snap back to the layout.
            if (this.selectedIndex == -1) {
               this.objectDisplayX[i] = layout[i][1];
               this.objectDisplayY[i] = layout[i][2];
            }

            drawRegion(this.gemImages[layout[i][0]], this.gemFrame % this.objectSpecs[layout[i][0]][2] * this.objectSpecs[layout[i][0]][0], 0, this.objectDisplayX[i], this.objectDisplayY[i], this.objectSpecs[layout[i][0]][0], this.objectSpecs[layout[i][0]][1], graphics);
            if (this.selectedIndex != -1) {
               Image flashImage = null;
               int flashFrame = 0;
               // Flash frames by pullCount: frame 0 at 1 to 3, frame 1 at 6 and 7, frame 2 at 12
               // and 13, nothing in between.
               switch(this.pullCount) {
                  case 1:
                  case 2:
                  case 3:
                     flashImage = this.flashImage2;
                     flashFrame = 0;
                     break;
                  case 6:
                  case 7:
                     flashImage = this.flashImage2;
                     flashFrame = 1;
                     break;
                  case 12:
                  case 13:
                     flashImage = this.flashImage2;
                     flashFrame = 2;
                     break;
                  default:
                     break;
               }

               if (flashImage != null) {
                  drawRegion(flashImage, flashFrame * this.flashImage2.getWidth() / 3, 0, layout[this.selectedIndex][1] - 45, layout[this.selectedIndex][2] - 50, this.flashImage2.getWidth() / 3, this.flashImage2.getHeight(), graphics);
               }

               // The held row's corner goes half its width left of the hook sprite corner, then 8
               // right and 8 down, so it hangs under the hook while reeled.
               this.objectDisplayX[this.selectedIndex] = this.hookX - this.hookOffsetX - (this.objectSpecs[layout[this.selectedIndex][0]][0] >> 1) + 8;
               this.objectDisplayY[this.selectedIndex] = this.hookY - this.hookOffsetY + 8;
            }
         }
      }

   }

   /**
    * Tests a 7 by 7 probe, 5 in from the hook sprite corner, against each uncollected row's frame
    * box. Each hit selects the row and enters state 3; the loop does not stop, so when boxes
    * overlap the last row hit is the one held.
    */
   private void checkHookCollisions(int[][] layout) {
      for(int i = 0; i < layout.length; ++i) {
         if (!this.objectCollected[i] && rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, layout[i][1], layout[i][2], this.objectSpecs[layout[i][0]][0], this.objectSpecs[layout[i][0]][1])) {
            this.selectedIndex = i;
            this.setState((byte)3);
         }
      }

   }

   /**
    * Edges are inclusive, so boxes that only touch overlap: a 7-wide box at x 0 meets one starting
    * at x 7.
    */
   private static boolean rectsOverlap(int x1, int y1, int width1, int height1, int x2, int y2, int width2, int height2) {
      if (y1 + height1 >= y2 && y1 <= y2 + height2 && x1 + width1 >= x2 && x1 <= x2 + width2) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Maps lastKey through mapKey first. Key -5 starts extending from any state other than 3 to 9;
    * key -1 throws a bomb only while a row is held in state 3, stock is above 0 and no bomb is
    * flying. The key is marked handled either way.
    */
   public final void handleKey() {
      lastKey = mapKey(lastKey);
      switch(lastKey) {
         case -5:
            if (this.state != 3 && this.state != 5 && this.state != 6 && this.state != 4 && this.state != 8 && this.state != 7 && this.state != 9) {
               this.setState((byte)2);
            }
            break;
         case -1:
            if (this.state == 3 && this.selectedIndex != -1 && bombCount > 0 && !this.bombThrown) {
               --bombCount;
               stateTicks = 0;
               this.bombThrown = true;
            }
            break;
         default:
            break;
      }

      handled = true;
   }

   /**
    * Drives state 6, entered when the hook leaves the screen between 80 and 90 degrees on level 1.
    * Phases run 0 to 5 in order, one step per tick; phase 6 has no case and idles until updateGame
    * resets animPhase on the next elephant shot.
    */
   private void updateElephantCatch() {
      switch(this.animPhase) {
         case 0:
            ++this.frameCounter;
            // Phase 0 toggles the tod frame every 2 ticks; 6 toggles take 12 ticks.
            if (this.frameCounter == 2) {
               this.frameCounter = 0;
               ++this.animStep;
               this.fishAnimFrame = this.fishAnimFrame == 0 ? 1 : 0;
            }

            if (this.animStep >= 6) {
               this.animStep = 0;
               this.animPhase = 1;
            }
            break;
         case 1:
            // Phase 1 shortens the rope 50 units per tick until the tip is above bottomLimitY,
            // then starts leaf flight A.
            this.hookLength -= 50;
            this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
            this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
            if (this.hookY < this.bottomLimitY) {
               this.animPhase = 2;
               this.leafFallingA = true;
               this.leafPhase = 0;
               this.leaf1X = 90;
               this.leaf1Y = 260;
               this.leaf2X = 115;
               this.leaf2Y = 230;
            }
            break;
         case 2:
            // The index advances before the read, so a run shows entries 1 to 20 and ends on entry
            // 0 after wrapping.
            ++this.poseIndex;
            if (this.poseIndex >= this.poseSequence.length) {
               this.poseIndex = 0;
               this.fishAnimFrame = 0;
               this.frameCounter = 0;
               this.animStep = 0;
               this.animPhase = 3;
            }

            this.animPose = this.poseSequence[this.poseIndex];
            break;
         case 3:
            ++this.frameCounter;
            // Phase 3 holds for 2 steps of 5 ticks.
            if (this.frameCounter == 5) {
               this.frameCounter = 0;
               ++this.animStep;
            }

            if (this.animStep == 2) {
               this.animStep = 0;
               this.frameCounter = 0;
               this.animPhase = 4;
            }
            break;
         case 4:
            // Phase 4: with animalCatch the elephant is reeled 4 units per tick and pays 200 on
            // arrival; otherwise it hangs 20 ticks and is let go.
            if (animalCatch) {
               if (this.hookLength > this.minHookLength) {
                  this.hookLength -= 4;
               } else {
                  this.setState((byte)3);
                  this.popupValue = 200;
                  score += 200;
                  this.scorePopupActive = true;
               }

               this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
               this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
            } else {
               ++this.frameCounter;
               if (this.frameCounter == 20) {
                  this.frameCounter = 0;
                  this.animPhase = 5;
                  this.pulledX = this.hookX - 30;
                  this.pulledY = this.hookY;
               }
            }
            break;
         case 5:
            // Phase 5 drops it 20 pixels per tick from the tip; at y 240 leaf flight B starts 40
            // below it and the empty hook returns through state 3.
            this.pulledY += 20;
            if (this.pulledY >= 240) {
               this.setState((byte)3);
               this.leafFallingB = true;
               this.animPhase = 6;
               this.leafPhase = 0;
               this.leaf1X = this.pulledX;
               this.leaf1Y = this.pulledY + 40;
               this.leaf2X = this.leaf1X + 35;
               this.leaf2Y = this.leaf1Y - 10;
            }
            break;
         default:
            break;
      }

   }

   /**
    * Drives state 8, entered when the extending hook touches the glede. With animalCatch it reels
    * 10 units per tick, pays 200 and sends the glede back past the right edge; otherwise the glede
    * is held 20 ticks and the hook returns empty through state 3.
    */
   private void updateDragState() {
      switch(this.dragState) {
         case 0:
            if (animalCatch) {
               if (this.hookLength > this.minHookLength) {
                  this.hookLength -= 10;
               } else {
                  this.gledeFrame = 0;
                  this.popupValue = 200;
                  score += 200;
                  this.scorePopupActive = true;
                  this.gledeX = SW + 100;
                  this.gledeY = SH / 2 + 50;
                  this.gledeMovingLeft = false;
                  this.setState((byte)3);
               }

               this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
               this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
            } else {
               ++this.idleTimer;
               if (this.idleTimer == 20) {
                  this.idleTimer = 0;
                  this.gledeFrame = 0;
                  this.setState((byte)3);
               }
            }
            break;
         default:
            break;
      }
   }

   /**
    * Drives state 7, entered when the hook leaves the screen between 96 and 106 degrees on level
    * 1. It mirrors the elephant sequence with leaves starting 50 pixels further right, a 20-tick
    * pause, a piece flying up and right for 10 ticks, a 5-tick hold and a slower drop.
    */
   private void updateGiraffeCatch() {
      switch(this.animPhase) {
         case 0:
            ++this.frameCounter;
            if (this.frameCounter == 2) {
               this.frameCounter = 0;
               ++this.animStep;
               this.fishAnimFrame2 = this.fishAnimFrame2 == 0 ? 1 : 0;
            }

            if (this.animStep >= 6) {
               this.animStep = 0;
               this.animPhase = 1;
            }
            break;
         case 1:
            // Same 50-unit lift as the elephant, ending once the tip is above bottomLimitY.
            this.hookLength -= 50;
            this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
            this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
            if (this.hookY < this.bottomLimitY) {
               this.animPhase = 2;
               this.leafFallingA = true;
               this.leafPhase = 0;
               this.leaf1X = 140;
               this.leaf1Y = 260;
               this.leaf2X = 165;
               this.leaf2Y = 230;
            }
            break;
         case 2:
            ++this.animStep;
            if (this.animStep >= 20) {
               this.animStep = 0;
               // The flying piece starts 30 right of and 20 below the tip.
               this.flyingX = this.hookX + 30;
               this.flyingY = this.hookY + 20;
               this.animPhase = 3;
            }
            break;
         case 3:
            ++this.animStep;
            this.flyingX += 2;
            this.flyingY -= 2;
            if (this.animStep == 10) {
               this.animStep = 0;
               this.animPhase = 4;
            }
            break;
         case 4:
            ++this.animStep;
            if (this.animStep == 5) {
               this.pulledX = this.hookX;
               this.pulledY = this.hookY;
               this.animStep = 0;
               this.animPhase = 5;
            }
            break;
         case 5:
            // With animalCatch the giraffe is reeled 4 units per tick and pays 200; otherwise it
            // drops 10 per tick from the tip to y 240 and starts leaf flight B.
            if (animalCatch) {
               if (this.hookLength > this.minHookLength) {
                  this.hookLength -= 4;
               } else {
                  this.setState((byte)3);
                  this.popupValue = 200;
                  score += 200;
                  this.scorePopupActive = true;
               }

               this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
               this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
            } else {
               this.pulledY += 10;
               if (this.pulledY >= 240) {
                  this.setState((byte)3);
                  this.leafFallingB = true;
                  this.animPhase = 6;
                  this.leafPhase = 0;
                  this.leaf1X = this.pulledX;
                  this.leaf1Y = this.pulledY + 40;
                  this.leaf2X = this.leaf1X + 35;
                  this.leaf2Y = this.leaf1Y - 10;
               }
            }
            break;
         default:
            break;
      }

   }

   /**
    * Drives state 5 on water levels. Reels 4 units per tick until the tip rises above
    * waterSurfaceY, then 20. Without carpBait the fish is let go at that point and falls 14 per
    * tick to y 290, where the splash starts; with carpBait it stays on and pays 200 at minimum
    * length. Entering state 3 at the end finds nothing held, so the next tick returns to swinging.
    */
   private void updateReturnHook() {
      ++this.frameCounter;
      // Fish frame 0 to 2, one step every 3 ticks.
      if (this.frameCounter >= 3) {
         this.frameCounter = 0;
         ++this.fishAnimFrame;
         if (this.fishAnimFrame == 3) {
            this.fishAnimFrame = 0;
         }
      }

      if (this.hookSubmerged) {
         // The fall stops once the splash is active, so caughtY stays at the splash height.
         if (!carpBait && !this.splashActiveFlag) {
            this.caughtY += 14;
            if (this.caughtY >= 290) {
               this.splashFrame = this.levelType == 0 ? 2 : 0;
               this.splashActiveFlag = true;
            }
         }
      } else if (this.hookY < this.waterSurfaceY) {
         this.hookSubmerged = true;
         this.caughtX = this.hookX;
         this.caughtY = this.hookY;
      }

      if (this.hookSubmerged) {
         if (this.hookLength > this.minHookLength) {
            this.hookLength -= 20;
         } else {
            System.out.println("back...");
            this.setState((byte)3);
            if (carpBait) {
               this.popupValue = 200;
               score += 200;
               this.scorePopupActive = true;
            }
         }
      } else if (this.hookLength > this.minHookLength) {
         this.hookLength -= 4;
      } else {
         this.setState((byte)3);
      }

      // Recomputed here because state 5 returns before the shared recompute in updateGame.
      this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
      this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
   }

   /**
    * Runs state 4 for 16 ticks while the hammer swings, then returns to swinging and settles the
    * outcome: bigBonusMode pays 500, plus the cage with robberCage; robberCage alone shows the
    * cage; otherwise 50 is taken off, floored at 0, so 120 becomes 70 and 30 becomes 0. The robber
    * then restarts at x -55.
    */
   private void updateRobberFight() {
      ++stateTicks;
      if (stateTicks > 15) {
         this.setState((byte)1);
         stateTicks = 0;
         if (bigBonusMode) {
            score += 500;
            this.popupValue = 500;
            this.scorePopupActive = true;
            if (robberCage) {
               this.cageActive = true;
            }
         } else if (robberCage) {
            this.cageActive = true;
         } else {
            this.penaltyPopup = true;
            if (score > 0) {
               score = score > 50 ? score - 50 : 0;
            }
         }

         this.robberCaught = false;
         this.robberY = 260;
         this.robberX = -55;
      }

      // hammerFrame steps every 4 ticks and is folded to 0 or 1.
      if (stateTicks % 4 == 0) {
         ++this.hammerFrame;
      }

      this.hammerFrame = (byte)(this.hammerFrame % 2);
   }

   /**
    * Core tick: animation timers, countdown, cage, robber, explosion, popups, then the per-state
    * switch. States 5 to 9 and the robber fight set the hook themselves and return early; states 1
    * and 3 fall through to the shared recompute at the end.
    */
   private void updateGame() {
      ++this.cycleTimer;
      if (this.cycleTimer >= 0 && this.cycleTimer < 5) {
         this.cycleFrame = 0;
      } else if (this.cycleTimer >= 5 && this.cycleTimer < 15) {
         this.cycleFrame = 1;
      } else if (this.cycleTimer >= 15 && this.cycleTimer < 20) {
         this.cycleFrame = 2;
      } else {
         this.cycleTimer = 0;
      }

      // Tested before assigning, so the first negative value is kept, timeOver is set on the next
      // tick and remainingTime stops changing.
      if (this.remainingTime >= 0L) {
         this.remainingTime = this.timeLimit - (System.currentTimeMillis() - this.levelStartTime);
      } else {
         this.timeOver = true;
      }

      // The cage closes over 8 ticks: cageFrame advances each time stateTicks hits a multiple of 4
      // and holds at 2.
      if (this.cageActive) {
         ++stateTicks;
         if (stateTicks % 4 == 0 && this.cageFrame < 2) {
            ++this.cageFrame;
         }
      }

      // The robber fight freezes everything below, including the swing, popups and water.
      if (this.state == 4) {
         this.updateRobberFight();
         return;
      }

      // A free robber walks and bounces between -95 and SW + 90.
      if (!this.robberCaught) {
         ++this.animFrame;
         this.animFrame = (byte)(this.animFrame % 4);
         if (!this.robberGoingLeft) {
            this.robberX += 4;
            if (this.robberX >= SW + 90) {
               this.robberGoingLeft = true;
            }
         } else {
            this.robberX -= 4;
            if (this.robberX <= -95) {
               this.robberGoingLeft = false;
            }
         }
      } else {
         // While caught, the robber is pinned to the hook each tick and state 3 is re-entered,
         // which clears the pull counters; with no row held the reel uses pullSpeed, and reaching
         // minimum length starts the fight.
         this.animFrame = (byte)(!this.robberGoingLeft ? -1 : 4);
         this.robberX = this.hookX - this.hookOffsetX - this.robberImage.getWidth() / 5 / 2;
         this.robberY = this.hookY - this.hookOffsetY;
         this.setState((byte)3);
      }

      if (this.explosionActive) {
         ++this.explosionFrame;
         if (this.explosionFrame > 4) {
            this.explosionActive = false;
            this.explosionFrame = 0;
         }
      }

      // ticker runs 0 to 30; gems animate only while it is 0 to 6, 7 ticks of each 31.
      ++this.ticker;
      if (this.ticker > 30) {
         this.ticker = 0;
      }

      if (this.ticker >= 0 && this.ticker < 7) {
         ++this.gemFrame;
         if (this.gemFrame > 120) {
            this.gemFrame = 0;
         }
      }

      // Water frame steps every 5 ticks, folded to 2 frames on level 0 and 3 elsewhere.
      ++this.waterTick;
      if (this.waterTick % 5 == 0) {
         ++this.waterFrame;
      }

      this.waterFrame = (byte)(this.waterFrame % (this.levelType == 0 ? 2 : 3));
      // Both popups advance the same timer, so one runs twice as fast while the other is also
      // active.
      if (this.scorePopupActive) {
         this.popupTimer += 2;
      }

      if (this.popupTimer >= 30) {
         this.scorePopupActive = false;
         this.bombRewardShown = false;
         this.popupTimer = 0;
      }

      if (this.penaltyPopup) {
         this.popupTimer += 2;
      }

      if (this.popupTimer >= 30) {
         this.penaltyPopup = false;
         this.bombRewardShown = false;
         this.popupTimer = 0;
      }

      switch(this.state) {
         case 1:
            // Swing by 2 degrees per tick between the bounds: from 158 it reaches 160, the next
            // tick sees the bound and goes back to 158.
            if (this.swingAngle >= this.maxSwingAngle) {
               this.swingReverse = true;
            }

            if (this.swingAngle <= this.minSwingAngle) {
               this.swingReverse = false;
            }

            if (!this.swingReverse) {
               this.swingAngle += 2;
            } else {
               this.swingAngle -= 2;
            }

            // Only the swing updates the hook sprite frame, so it stays fixed while extending and
            // reeling.
            this.updateSwingOffset();
            break;
         case 2:
            // Extend by pullSpeed and recompute the tip before hit-testing.
            this.hookLength += this.pullSpeed;
            this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
            this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
            // Rows are tested first; the robber, bag and glede count only when no row was selected
            // this tick.
            switch(this.levelType) {
               case 0:
                  this.checkHookCollisions(this.levelLayout0);
                  break;
               case 1:
                  this.checkHookCollisions(this.levelLayout1);
                  // The robber box uses the fixed y 260, its walking height.
                  if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.robberX, 260, 55, 50) && this.selectedIndex == -1) {
                     this.robberCaught = true;
                  }
                  break;
               case 2:
                  this.checkHookCollisions(this.levelLayout2);
                  break;
               case 3:
                  this.checkHookCollisions(this.levelLayout3);
                  // On level 3 the glede and robber are tested independently; both can fire on the
                  // same tick.
                  if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.gledeX, this.gledeY, 52, 40) && this.selectedIndex == -1) {
                     this.setState((byte)8);
                  }

                  if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.robberX, 260, 55, 50) && this.selectedIndex == -1) {
                     this.robberCaught = true;
                  }
                  break;
               case 4:
                  this.checkHookCollisions(this.levelLayout4);
                  if (this.selectedIndex == -1) {
                     // The bag wins over the glede; this break leaves the level switch, and the
                     // off-screen test below still runs.
                     if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.bagX, this.bagY, 28, 36) && !this.bagHit) {
                        this.setState((byte)9);
                        break;
                     }

                     if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.gledeX, this.gledeY, 52, 40)) {
                        this.setState((byte)8);
                     }
                  }
                  break;
               case 5:
                  this.checkHookCollisions(this.levelLayout5);
                  if (this.selectedIndex == -1) {
                     if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.bagX, this.bagY, 28, 36) && !this.bagHit) {
                        this.setState((byte)9);
                     } else if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.gledeX, this.gledeY, 52, 40)) {
                        this.setState((byte)8);
                     }
                  }

                  if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.robberX, 260, 55, 50) && this.selectedIndex == -1) {
                     this.robberCaught = true;
                  }
                  break;
               case 6:
                  this.checkHookCollisions(this.levelLayout6);
                  if (this.selectedIndex == -1) {
                     if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.bagX, this.bagY, 28, 36) && !this.bagHit) {
                        this.setState((byte)9);
                        break;
                     }

                     if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.gledeX, this.gledeY, 52, 40)) {
                        this.setState((byte)8);
                     }
                  }
                  break;
               default:
                  break;
            }

            // Still on screen, with x in 0..SW and y up to SH + 10: keep extending. The tip was
            // already recomputed above.
            if (this.hookX <= SW && this.hookX >= 0 && this.hookY <= SH + 10) {
               return;
            }

            // Off-screen outcome per level: water levels hook the fish, level 1 the animals, level
            // 4 the bag, the rest reel back empty.
            if (this.levelType != 0 && this.levelType != 2 && this.levelType != 6) {
               if (this.levelType == 1) {
                  // A near-vertical shot just left of 90 degrees catches the elephant; the band 96
                  // to 106 catches the giraffe.
                  if (this.swingAngle >= 80 && this.swingAngle <= 90) {
                     this.animPhase = 0;
                     this.frameCounter = 0;
                     this.animStep = 0;
                     this.setState((byte)6);
                     return;
                  }

                  if (this.swingAngle >= 96 && this.swingAngle <= 106) {
                     this.animPhase = 0;
                     this.frameCounter = 0;
                     this.animStep = 0;
                     this.setState((byte)7);
                     return;
                  }

                  this.setState((byte)3);
                  return;
               }

               // Level 4 tests the bag box once more at the exit point.
               if (this.levelType == 4) {
                  if (rectsOverlap(this.hookX - this.hookOffsetX + 5, this.hookY - this.hookOffsetY + 5, 7, 7, this.bagX, this.bagY, 28, 36)) {
                     this.setState((byte)9);
                     return;
                  }

                  this.setState((byte)3);
                  return;
               }

               this.setState((byte)3);
               return;
            }

            // Water levels: a steep shot between 70 and 120 degrees hooks the fish; wider angles
            // reel back empty.
            if (this.swingAngle >= 70 && this.swingAngle <= 120) {
               this.hookSubmerged = false;
               this.setState((byte)5);
               return;
            }

            this.setState((byte)3);
            return;
         case 3:
            // The bomb flies along the rope angle 30 units per tick from its own origin. Once its
            // y reaches the tip, the rope snaps to minimum and the explosion starts there, so this
            // same tick skips reeling and marks the row collected without points.
            if (this.bombThrown && this.selectedIndex != -1) {
               if (!this.bombLanded) {
                  ++this.bombFrame;
                  this.bombFrame = (byte)(this.bombFrame % 2);
                  this.bombTravel += 30;
                  this.bombX = (this.bombOriginX * 10000 - this.bombTravel * cosFixed(this.swingAngle)) / 10000;
                  this.bombY = (this.bombOriginY * 10000 + this.bombTravel * sinFixed(this.swingAngle)) / 10000;
               }

               if (this.bombY >= this.hookY) {
                  this.bombLanded = true;
                  this.hookLength = this.minHookLength;
                  this.explosionX = this.hookX;
                  this.explosionY = this.hookY;
                  this.explosionActive = true;
               }
            }

            // Heavy types 1, 2, 7 and 8 cycle the smoke: stateTicks rises by 2, so each pullStage
            // 0 to 4 lasts 2 ticks, and at 20 the counter wraps to 0 while stage 4 stays for that
            // tick.
            if (this.selectedIndex != -1 && (this.selectedObjectType() == 2 || this.selectedObjectType() == 7 || this.selectedObjectType() == 1 || this.selectedObjectType() == 8) && !this.bombThrown) {
               stateTicks += 2;
               if (stateTicks >= 0 && stateTicks < 4) {
                  this.pullStage = 0;
               } else if (stateTicks >= 4 && stateTicks < 8) {
                  this.pullStage = 1;
               } else if (stateTicks >= 8 && stateTicks < 12) {
                  this.pullStage = 2;
               } else if (stateTicks >= 12 && stateTicks < 16) {
                  this.pullStage = 3;
               } else if (stateTicks >= 16 && stateTicks < 20) {
                  this.pullStage = 4;
               } else {
                  stateTicks = 0;
               }

               if (this.pullCount < 30) {
                  ++this.pullCount;
               }
            }

            // Upgrade tiers reel a held row faster by 0, 2 or 4 units.
            int extraPull = 0;
            switch(hookLevel) {
               case 0:
                  extraPull = 0;
                  break;
               case 1:
                  extraPull = 2;
                  break;
               case 2:
                  extraPull = 4;
                  break;
               default:
                  break;
            }

            // Reels by pullSpeed when empty, else by the row type's speed plus extraPull: type 2
            // at hookLevel 1 loses 2 + 2 = 4 units per tick. The break leaves the state switch, so
            // the collection code below runs only once the rope is back at minimum.
            if (this.hookLength > this.minHookLength) {
               switch(this.levelType) {
                  case 0:
                     if (this.selectedIndex == -1) {
                        this.hookLength -= this.pullSpeed;
                     } else {
                        this.hookLength -= this.objectSpecs[this.levelLayout0[this.selectedIndex][0]][3] + extraPull;
                     }
                     break;
                  case 1:
                     if (this.selectedIndex == -1) {
                        this.hookLength -= this.pullSpeed;
                     } else {
                        this.hookLength -= this.objectSpecs[this.levelLayout1[this.selectedIndex][0]][3] + extraPull;
                     }
                     break;
                  case 2:
                     if (this.selectedIndex == -1) {
                        this.hookLength -= this.pullSpeed;
                     } else {
                        this.hookLength -= this.objectSpecs[this.levelLayout2[this.selectedIndex][0]][3] + extraPull;
                     }
                     break;
                  case 3:
                     if (this.selectedIndex == -1) {
                        this.hookLength -= this.pullSpeed;
                     } else {
                        this.hookLength -= this.objectSpecs[this.levelLayout3[this.selectedIndex][0]][3] + extraPull;
                     }
                     break;
                  case 4:
                     if (this.selectedIndex == -1) {
                        this.hookLength -= this.pullSpeed;
                     } else {
                        this.hookLength -= this.objectSpecs[this.levelLayout4[this.selectedIndex][0]][3] + extraPull;
                     }
                     break;
                  case 5:
                     if (this.selectedIndex == -1) {
                        this.hookLength -= this.pullSpeed;
                     } else {
                        this.hookLength -= this.objectSpecs[this.levelLayout5[this.selectedIndex][0]][3] + extraPull;
                     }
                     break;
                  case 6:
                     if (this.selectedIndex == -1) {
                        this.hookLength -= this.pullSpeed;
                     } else {
                        this.hookLength -= this.objectSpecs[this.levelLayout6[this.selectedIndex][0]][3] + extraPull;
                     }
                     break;
                  default:
                     break;
               }
               break;
            }

            // A caught robber turns the finished reel into the fight instead of a pickup.
            if (this.robberCaught) {
               this.setState((byte)4);
               return;
            }

            // A bombed row is collected too, but without the popup.
            if (this.selectedIndex != -1) {
               this.objectCollected[this.selectedIndex] = true;
               if (!this.bombThrown) {
                  this.scorePopupActive = true;
               }
            }

            // Scores the held row once, unless bombed. Type 4 with luckyMode rolls 0 to 99: 40 or
            // less gives a bomb and no points, otherwise value plus roll, so roll 73 pays 50 + 73
            // = 123. Type 5 with treasureFinder: 50 or less pays 100, else its value 5. Other
            // types pay their value, plus 5 with treasureFinder.
            switch(this.levelType) {
               case 0:
                  if (this.selectedIndex != -1 && !this.bombThrown) {
                     int roll;
                     if (this.levelLayout0[this.selectedIndex][0] == 4) {
                        if (luckyMode) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 40) {
                              this.bombRewardShown = true;
                              ++bombCount;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout0[this.selectedIndex][0]][4] + roll;
                        } else {
                           score += this.objectSpecs[this.levelLayout0[this.selectedIndex][0]][4];
                        }
                     } else if (this.levelLayout0[this.selectedIndex][0] == 5) {
                        if (treasureFinder) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 50) {
                              score += 100;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout0[this.selectedIndex][0]][4];
                        } else {
                           score += this.objectSpecs[this.levelLayout0[this.selectedIndex][0]][4];
                        }
                     } else {
                        score += this.objectSpecs[this.levelLayout0[this.selectedIndex][0]][4];
                        if (treasureFinder) {
                           score += 5;
                        }
                     }
                  }
                  break;
               // Levels 1 to 6 apply the level 0 rules to their own layout; adding the
               // treasureFinder bonus first does not change the sum.
               case 1:
                  if (this.selectedIndex != -1 && !this.bombThrown) {
                     int roll;
                     if (this.levelLayout1[this.selectedIndex][0] == 4) {
                        if (luckyMode) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 40) {
                              this.bombRewardShown = true;
                              ++bombCount;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout1[this.selectedIndex][0]][4] + roll;
                        } else {
                           score += this.objectSpecs[this.levelLayout1[this.selectedIndex][0]][4];
                        }
                     } else if (this.levelLayout1[this.selectedIndex][0] == 5) {
                        if (treasureFinder) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 50) {
                              score += 100;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout1[this.selectedIndex][0]][4];
                        } else {
                           score += this.objectSpecs[this.levelLayout1[this.selectedIndex][0]][4];
                        }
                     } else {
                        if (treasureFinder) {
                           score += 5;
                        }

                        score += this.objectSpecs[this.levelLayout1[this.selectedIndex][0]][4];
                     }
                  }
                  break;
               case 2:
                  if (this.selectedIndex != -1 && !this.bombThrown) {
                     int roll;
                     if (this.levelLayout2[this.selectedIndex][0] == 4) {
                        if (luckyMode) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 40) {
                              this.bombRewardShown = true;
                              ++bombCount;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout2[this.selectedIndex][0]][4] + roll;
                        } else {
                           score += this.objectSpecs[this.levelLayout2[this.selectedIndex][0]][4];
                        }
                     } else if (this.levelLayout2[this.selectedIndex][0] == 5) {
                        if (treasureFinder) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 50) {
                              score += 100;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout2[this.selectedIndex][0]][4];
                        } else {
                           score += this.objectSpecs[this.levelLayout2[this.selectedIndex][0]][4];
                        }
                     } else {
                        if (treasureFinder) {
                           score += 5;
                        }

                        score += this.objectSpecs[this.levelLayout2[this.selectedIndex][0]][4];
                     }
                  }
                  break;
               case 3:
                  if (this.selectedIndex != -1 && !this.bombThrown) {
                     int roll;
                     if (this.levelLayout3[this.selectedIndex][0] == 4) {
                        if (luckyMode) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 40) {
                              this.bombRewardShown = true;
                              ++bombCount;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout3[this.selectedIndex][0]][4] + roll;
                        } else {
                           score += this.objectSpecs[this.levelLayout3[this.selectedIndex][0]][4];
                        }
                     } else if (this.levelLayout3[this.selectedIndex][0] == 5) {
                        if (treasureFinder) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 50) {
                              score += 100;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout3[this.selectedIndex][0]][4];
                        } else {
                           score += this.objectSpecs[this.levelLayout3[this.selectedIndex][0]][4];
                        }
                     } else {
                        if (treasureFinder) {
                           score += 5;
                        }

                        score += this.objectSpecs[this.levelLayout3[this.selectedIndex][0]][4];
                     }
                  }
                  break;
               case 4:
                  if (this.selectedIndex != -1 && !this.bombThrown) {
                     int roll;
                     if (this.levelLayout4[this.selectedIndex][0] == 4) {
                        if (luckyMode) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 40) {
                              this.bombRewardShown = true;
                              ++bombCount;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout4[this.selectedIndex][0]][4] + roll;
                        } else {
                           score += this.objectSpecs[this.levelLayout4[this.selectedIndex][0]][4];
                        }
                     } else if (this.levelLayout4[this.selectedIndex][0] == 5) {
                        if (treasureFinder) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 50) {
                              score += 100;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout4[this.selectedIndex][0]][4];
                        } else {
                           score += this.objectSpecs[this.levelLayout4[this.selectedIndex][0]][4];
                        }
                     } else {
                        if (treasureFinder) {
                           score += 5;
                        }

                        score += this.objectSpecs[this.levelLayout4[this.selectedIndex][0]][4];
                     }
                  }
                  break;
               case 5:
                  if (this.selectedIndex != -1 && !this.bombThrown) {
                     int roll;
                     if (this.levelLayout5[this.selectedIndex][0] == 4) {
                        if (luckyMode) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 40) {
                              this.bombRewardShown = true;
                              ++bombCount;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout5[this.selectedIndex][0]][4] + roll;
                        } else {
                           score += this.objectSpecs[this.levelLayout5[this.selectedIndex][0]][4];
                        }
                     } else if (this.levelLayout5[this.selectedIndex][0] == 5) {
                        if (treasureFinder) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 50) {
                              score += 100;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout5[this.selectedIndex][0]][4];
                        } else {
                           score += this.objectSpecs[this.levelLayout5[this.selectedIndex][0]][4];
                        }
                     } else {
                        if (treasureFinder) {
                           score += 5;
                        }

                        score = score + this.objectSpecs[this.levelLayout5[this.selectedIndex][0]][4];
                     }
                  }
                  break;
               case 6:
                  if (this.selectedIndex != -1 && !this.bombThrown) {
                     int roll;
                     if (this.levelLayout6[this.selectedIndex][0] == 4) {
                        if (luckyMode) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 40) {
                              this.bombRewardShown = true;
                              ++bombCount;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout6[this.selectedIndex][0]][4] + roll;
                        } else {
                           score += this.objectSpecs[this.levelLayout6[this.selectedIndex][0]][4];
                        }
                     } else if (this.levelLayout6[this.selectedIndex][0] == 5) {
                        if (treasureFinder) {
                           if ((roll = Math.abs(this.random.nextInt() % 100)) <= 50) {
                              score += 100;
                              break;
                           }

                           score += this.objectSpecs[this.levelLayout6[this.selectedIndex][0]][4];
                        } else {
                           score += this.objectSpecs[this.levelLayout6[this.selectedIndex][0]][4];
                        }
                     } else {
                        if (treasureFinder) {
                           score += 5;
                        }

                        score = score + this.objectSpecs[this.levelLayout6[this.selectedIndex][0]][4];
                     }
                  }
                  break;
               default:
                  break;
            }

            // Each finished reel-in, empty or not, returns to swinging, which also releases
            // selectedIndex.
            this.setState((byte)1);
            return;
         // States 5 to 8 hand off to their own update methods, which set the tip themselves.
         case 5:
            this.updateReturnHook();
            return;
         case 6:
            this.updateElephantCatch();
            return;
         case 7:
            this.updateGiraffeCatch();
            return;
         case 8:
            this.updateDragState();
            return;
         // Reels the bag 8 units per tick; at minimum the bag is spent and pays: with
         // randomBagEnabled the low bit of nextInt chooses 10 more seconds or 200 points,
         // otherwise 5 points. State 3 then returns the empty hook to swinging.
         case 9:
            if (this.hookLength > this.minHookLength) {
               this.hookLength -= 8;
            } else {
               this.bagHit = true;
               if (randomBagEnabled) {
                  if ((this.random.nextInt() & 1) != 0) {
                     this.timeLimit += 10000L;
                  } else {
                     this.popupValue = 200;
                     score += 200;
                     this.scorePopupActive = true;
                  }
               } else {
                  this.popupValue = 5;
                  score += 5;
                  this.scorePopupActive = true;
               }

               this.setState((byte)3);
            }

            this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
            this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
            return;
         default:
            return;
      }

      // Shared recompute for states 1 and 3. Example at 120 degrees, length 200 on level 0: cos
      // -2048 and sin 3547 give x = SW/2 + 40 and y = 107 + 70 = 177.
      this.hookX = (this.hookOriginX * 10000 - this.hookLength * cosFixed(this.swingAngle)) / 10000;
      this.hookY = (this.hookOriginY * 10000 + this.hookLength * sinFixed(this.swingAngle)) / 10000;
   }

   /**
    * Maps the angle to one of twelve 15-degree bands. The hook frame climbs 0 to 5 towards 90
    * degrees and mirrors back, while the sprite offset shrinks from 14 to 3 as the hook turns
    * right. Angles outside 0..179 keep the previous values.
    */
   private void updateSwingOffset() {
      if (this.swingAngle >= 0 && this.swingAngle < 15) {
         this.hookFrame = 0;
         this.hookOffsetX = 14;
         this.hookOffsetY = 5;
      } else if (this.swingAngle >= 15 && this.swingAngle < 30) {
         this.hookFrame = 1;
         this.hookOffsetX = 14;
         this.hookOffsetY = 4;
      } else if (this.swingAngle >= 30 && this.swingAngle < 45) {
         this.hookFrame = 2;
         this.hookOffsetX = 14;
         this.hookOffsetY = 4;
      } else if (this.swingAngle >= 45 && this.swingAngle < 60) {
         this.hookFrame = 3;
         this.hookOffsetX = 12;
         this.hookOffsetY = 4;
      } else if (this.swingAngle >= 60 && this.swingAngle < 75) {
         this.hookFrame = 4;
         this.hookOffsetX = 10;
         this.hookOffsetY = 3;
      } else if (this.swingAngle >= 75 && this.swingAngle < 90) {
         this.hookFrame = 5;
         this.hookOffsetX = 9;
         this.hookOffsetY = 3;
      } else if (this.swingAngle >= 90 && this.swingAngle < 105) {
         this.hookFrame = 5;
         this.hookOffsetX = 8;
         this.hookOffsetY = 3;
      } else if (this.swingAngle >= 105 && this.swingAngle < 120) {
         this.hookFrame = 4;
         this.hookOffsetX = 7;
         this.hookOffsetY = 3;
      } else if (this.swingAngle >= 120 && this.swingAngle < 135) {
         this.hookFrame = 3;
         this.hookOffsetX = 5;
         this.hookOffsetY = 4;
      } else if (this.swingAngle >= 135 && this.swingAngle < 150) {
         this.hookFrame = 2;
         this.hookOffsetX = 3;
         this.hookOffsetY = 4;
      } else if (this.swingAngle >= 150 && this.swingAngle < 165) {
         this.hookFrame = 1;
         this.hookOffsetX = 3;
         this.hookOffsetY = 4;
      } else if (this.swingAngle >= 165 && this.swingAngle < 180) {
         this.hookFrame = 0;
         this.hookOffsetX = 3;
         this.hookOffsetY = 5;
      }

   }

   /**
    * Normalises to 0..359 and folds each quadrant onto the table: the second uses sinTable[180 -
    * a], the third and fourth negate. Example: 200 gives -sinTable[20] = -1400, about -0.342 of
    * 4096.
    */
   private static int sinFixed(int degrees) {
      int angle;
      if ((angle = degrees % 360) < 0) {
         angle += 360;
      }

      if (angle < 90) {
         return sinTable[angle];
      } else if (angle < 180) {
         return sinTable[180 - angle];
      } else {
         return angle < 270 ? -sinTable[angle - 180] : -sinTable[360 - angle];
      }
   }

   /**
    * Reads cos(a) as sin(90 - a), folded the same way: 20 gives sinTable[70] = 3849, and 120 gives
    * -sinTable[30] = -2048, which is -0.5.
    */
   private static int cosFixed(int degrees) {
      int angle;
      if ((angle = degrees % 360) < 0) {
         angle += 360;
      }

      if (angle < 90) {
         return sinTable[90 - angle];
      } else if (angle < 180) {
         return -sinTable[angle - 90];
      } else {
         return angle < 270 ? -sinTable[270 - angle] : sinTable[angle - 270];
      }
   }

}
