/*
 * Runs the game's screens as a state machine on the byte field state: update animates the current
 * state and then handles a pending key once, render draws it, and setState releases the images of
 * the state being left before loading those of the next. Control goes logo (1, 2), music prompt
 * (13), menu (3), text reveal (4), map (6), talk (7), ShopScreen (10), target screen (11),
 * optionally 17, play in GoldMinerScreen (5), then result (12) or, past the last level, 15. Shared
 * fields such as counter, menuSelection and the barWidth values are reset on entry. Progress is
 * kept through SaveStore.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameBase {
	/**
	 * Current screen number that render, update and handleInput each switch on. setState changes
	 * it together with the images; onHideNotify and onShowNotify assign it directly and load or
	 * release nothing.
	 */
	private byte state;
	private Image logoImage;
	/**
	 * Stage index from 0 to 7. It indexes levelScores (0 to 6), buttonPositions (0 to 6),
	 * mapImages, talkImages, stepLengths and talkFrames, and it is saved as a single byte.
	 */
	private byte level = 0;
	/**
	 * One background per level. Only mapImages[level] is loaded, on entry to state 5.
	 */
	private Image[] mapImages = new Image[8];
	/**
	 * Set by the lost-result handler so that the next entry to state 3 preselects menu row 1
	 * instead of row 0.
	 */
	private boolean pendingMenu;
	private Image musicOnIcon;
	private Image musicOffIcon;
	private Image musicIcon;
	private Image chongImage;
	public GoldMinerScreen playScreen;
	public ShopScreen subScene;
	private Image menuBg;
	private Image menuPointer;
	private Image smokeImage;
	private Image glowImage;
	private Image frontBar;
	private Image fireImage;
	private Image backChar;
	private Image passButton;
	private Image groundImage;
	private Image continueButton;
	private Image menuPanel;
	private Image rightArrow;
	private Image pressAnyKey;
	private Image tvImage;
	private Image baihuaImage;
	private Image textLine1;
	private Image textLine2;
	private Image downArrow;
	private Image bagImage;
	private Image letterImage;
	private Image mapBg;
	private Image sideImage;
	private Image mapFrame;
	private Image gemImage;
	private Image leftRightImage;
	private Image backImage;
	private Image eyeImage;
	private Image mapNameImage;
	private Image helpBg;
	private Image helpText;
	private Image aboutText;
	private Image backButton;
	private Image nextBg;
	private Image nextSkip;
	private Image nextHead;
	private Image nextTxt;
	private Image nextNum;
	private Image nextBack;
	private Image passWinImage;
	private Image keyImage;
	private Image loseImage;
	private Image flashImage;
	private Image boyTalk;
	private Image muImage;
	private Image shootImage;
	private Image frameImage;
	private Image paintImage;
	private Image characterImage;
	private Image submenuImage;
	private Image submenuIcon;
	private Image skipButton;
	private Image gameOverImage;
	private Image aboutTitle;
	private Image overText;
	/**
	 * Per-level talk text. Entering state 7 loads only the slot for the current level.
	 */
	private Image[] talkImages = new Image[8];
	/**
	 * Horizontal scroll of the menu ground strip. updateBg adds 2 per frame and wraps it to 0 once
	 * it passes the image width.
	 */
	private int bgScrollX;
	private int flipFlag;
	private byte animFrame;
	private byte menuSelection;
	private int introStep;
	private int creditIndex;
	private int creditOffset = 0;
	private int animIndexA;
	private int animIndexB;
	/**
	 * Score needed to clear each level, indexed by level 0 to 6. It is copied into
	 * playScreen.targetScore, compared in update and shown on screens 11 and 12.
	 */
	private int[] levelScores = { 1600, 3200, 5460, 7514, 9538, 11412, 15722 };

	/**
	 * Top-left corner of each level's button on the map. Rows 0 to 3 are drawn while panelOpen is
	 * false and rows 4 to 6 while it is true.
	 */
	private int[][] buttonPositions = { 
			{ 74, 83 }, 
			{ 120, 121 },
			{ 172, 117 }, 
			{ 210, 63 }, 
			{ 20, 35 }, 
			{ 66, 88 },
			{ 79, 148 } };
	private int logoX = SW;
	private int logoY = SH;
	/**
	 * How far the map has slid since the last panel switch. updateMap adds 4 while it is below
	 * 114, so it stops at 116, and buttons appear only once it passes 100.
	 */
	private int slideOffset;
	private byte frameTick;
	/**
	 * Revealed widths of up to six text rows. updateBars grows them and drawLines and drawLetters
	 * draw each row only that wide, so every new block of text starts with all six set to 0.
	 */
	private int barWidth1;
	private int barWidth2;
	private int barWidth3;
	private int barWidth4;
	private int barWidth5;
	private int barWidth6;
	private byte blinkFrame;
	private byte toggleFrame;
	private int talkOffset;
	/**
	 * Line count of each talk step, per level. Level 0 has seven steps and the other levels have
	 * two, and handleTalkInput leaves state 7 once stepIndex reaches the row length.
	 */
	private byte[][] stepLengths = new byte[][] { { 2, 4, 3, 1, 4, 2, 5 },
			{ 2, 4 }, { 1, 4 }, { 1, 3 }, { 1, 5 }, { 2, 4 }, { 2, 5 },
			{ 2, 2 } };
	/**
	 * First source row in the talk image for each step, per level. Each entry equals the previous
	 * one plus the previous step's line count: for level 0, 0+2=2, 2+4=6, 6+3=9 and so on up to
	 * 14+2=16.
	 */
	private byte[][] talkFrames = new byte[][] { { 0, 2, 6, 9, 10, 14, 16 },
			{ 0, 2 }, { 0, 1 }, { 0, 1 }, { 0, 1 }, { 0, 2 }, { 0, 2 },
			{ 0, 2 } };
	/**
	 * Result of the last finished round. Set in update when playScreen.timeOver is seen, and read
	 * by drawOver and handleOverInput.
	 */
	private boolean won;
	/**
	 * Current talk step, an index into stepLengths[level] and talkFrames[level]. It is kept below
	 * the row length while state stays 7.
	 */
	private byte stepIndex;
	private byte talkPose;
	private byte scrollSpeed;
	/**
	 * Set by updateBars once every requested row is fully revealed, and cleared whenever a new
	 * block of text starts.
	 */
	private boolean stepDone;
	/**
	 * True while the settings panel is shown over the pause screen. While it is set, handleInput
	 * sends keys to handleSettingsInput.
	 */
	private boolean showingOverlay;
	/**
	 * Play time left when play was paused or hidden. It becomes playScreen.timeLimit again on
	 * resume.
	 */
	private long savedTime;
	public int pressTimer;
	public boolean showPressPrompt;
	/**
	 * State to return to: the state settings was opened from, or the state that was active when
	 * onHideNotify ran.
	 */
	private byte backState;
	/**
	 * False until update has loaded the overlay images, so render skips the overlay for the first
	 * frame after it opens.
	 */
	private boolean overlayReady;
	private int timer;
	private long elapsed;
	public int bounce;
	public int bounceTimer;
	public int flashTimer;
	/**
	 * ARGB buffer for the fade region. initPixels sets it up and fadePixels raises its alpha.
	 */
	private int[] pixels;
	private int pixelWidth;
	private int pixelHeight;
	private int pixelX;
	private int pixelY;
	private int fadeAlpha;
	private boolean fadeActive;

	/**
	 * Step within the state-4 sequence: 0, 1 and 2 draw different pages, and reaching 2 or 3 by
	 * key leaves for the map.
	 */
	public static int subStage = 0;
	/**
	 * menuOpen shows the six-row panel on the main menu. panelOpen selects which half of the map,
	 * levels 0 to 3 or 4 to 6, is shown.
	 */
	public boolean menuOpen, panelOpen;
	private byte initialState;
	/**
	 * True while the pause panel covers play. It is also set by onShowNotify when returning to
	 * state 5.
	 */
	private boolean paused;

	/**
	 * state starts at 0, which has no release case in setState, so the first call only loads the
	 * state-1 images.
	 */
	public GameScreen() {
		scrollSpeed = 2;
		playScreen = new GoldMinerScreen();
		setState((byte) 1);

		// Kept so onShowNotify can tell the first show, still in state 1, from a return after
		// onHideNotify.
		initialState = state;
	}

	/**
	 * Switches screens in three steps: release the images owned by the current state, assign
	 * newState, then load the images the new state needs and reset its counters. Each load is
	 * guarded by a null check, so images shared between states are kept if still present.
	 */
	private void setState(byte newState) {

		// Every state change starts with an empty text reveal, whichever states are involved.
		barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;
		// This switch still sees the old state, so each case drops only the images of the screen
		// being left.
		switch (state) {
		case 1:
			logoImage = null;
			break;
		case 15:
			gameOverImage = null;
			overText = null;
			glowImage = null;
			// Leaving state 15 puts level back to 0, so a later map or play entry starts from the
			// first level.
			level = 0;
			scrollSpeed = 2;
			barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;
			break;
		case 7:
			boyTalk = null;
			for (int i = 0; i < talkImages.length; i++) {
				talkImages[i] = null;
			}
			break;
		case 17:
			shootImage = null;
			frameImage = null;
			characterImage = null;
			paintImage = null;
			break;
		case 10:
			if (subScene != null) {
				// The ShopScreen releases its own images and is dropped; entering state 10 again
				// builds a fresh one.
				subScene.releaseImages();
				subScene = null;
			}
			break;
		case 12:
			nextBg = null;
			nextBack = null;
			nextHead = null;
			nextNum = null;
			nextTxt = null;
			nextSkip = null;
			passWinImage = null;
			glowImage = null;
			flashImage = null;
			keyImage = null;
			loseImage = null;
			bounce = 0;
			bounceTimer = 0;
			flashTimer = 0;
			break;
		case 11:
			nextBg = null;
			nextSkip = null;
			nextHead = null;
			nextTxt = null;
			nextNum = null;
			keyImage = null;
			break;
		case 14:
			muImage = null;
			helpBg = null;
			menuPointer = null;
			aboutText = null;
			backButton = null;

			break;
		case 3:

			menuBg = null;
			menuPointer = null;
			smokeImage = null;
			continueButton = null;
			passButton = null;
			groundImage = null;
			backChar = null;
			fireImage = null;
			frontBar = null;
			glowImage = null;
			menuPanel = null;
			rightArrow = null;
			break;
		case 4:
			skipButton = null;

			tvImage = null;
			baihuaImage = null;
			textLine1 = null;
			textLine2 = null;
			downArrow = null;
			bagImage = null;
			letterImage = null;
			break;
		case 5:

			submenuImage = null;
			submenuIcon = null;
			// Winning raises level before leaving state 5, so every map image is released.
			for (int i = 0; i < mapImages.length; i++) {
				mapImages[i] = null;
			}
			menuPointer = null;
			// The play screen's images are released along with the level art, and state 5 entry
			// reloads them through loadLevel.
			playScreen.releaseImages();
			break;
		case 6:

			eyeImage = null;
			backImage = null;
			mapNameImage = null;
			sideImage = null;
			mapBg = null;
			mapFrame = null;
			leftRightImage = null;
			gemImage = null;
			break;
		case 8:

			helpBg = null;
			backButton = null;
			aboutText = null;
			aboutTitle = null;
			break;
		case 9:

			helpBg = null;
			helpText = null;
			aboutText = null;
			backButton = null;
			break;
		case 13:

			musicOnIcon = null;
			musicOffIcon = null;
			musicIcon = null;
			chongImage = null;
			break;

		}
		state = newState;
		
		switch (state) {
		case 1:
			if (logoImage == null)
				logoImage = loadImage("logo0");
			if (pressAnyKey == null)
				pressAnyKey = loadImage("press");
			// pressAnyKey is not cleared by any release case, so the press prompt that render
			// draws can be shown over any later state.
			return;
		case 2:
			return;
		case 17:
			if (characterImage == null) {
				characterImage = loadImage("renwu");
			}
			if (paintImage == null) {
				paintImage = loadImage("kuang");
			}
			if (shootImage == null) {
				shootImage = loadImage("fashe");
			}
			if (frameImage == null) {
				frameImage = loadImage("tuzhu");
			}

			return;
		case 10:
			// A new ShopScreen is built on each entry and given the current level before its first
			// tick.
			subScene = new ShopScreen();
			subScene.setLevel(level);
			return;
		case 12:
			if (GameBase.musicOn) {
				playMusic("over");
			}
			if (nextBg == null)
				nextBg = loadImage("next_di");
			if (nextBack == null) {
				nextBack = loadImage("next_back");
			}
			if (nextHead == null) {
				nextHead = loadImage("next_head");
			}
			if (nextNum == null) {
				nextNum = loadImage("next_num");
			}
			if (nextTxt == null) {
				nextTxt = loadImage("next_txt");
			}
			if (passWinImage == null) {
				passWinImage = loadImage("passWin");
			}
			if (glowImage == null) {
				glowImage = loadImage("baiguang");
			}
			if (flashImage == null) {
				flashImage = loadImage("flash1");
			}
			if (keyImage == null) {
				keyImage = loadImage("key");
			}
			if (loseImage == null) {
				loseImage = loadImage("passLose");
			}
			if (nextSkip == null)
				nextSkip = loadImage("next_skip");
			return;
		case 11:
			if (nextBg == null)
				nextBg = loadImage("next_di");
			if (nextSkip == null)
				nextSkip = loadImage("next_skip");
			if (nextHead == null)
				nextHead = loadImage("next_head");

			if (nextNum == null)
				nextNum = loadImage("next_num");

			if (nextTxt == null)
				nextTxt = loadImage("next_txt");
			if (keyImage == null) {
				keyImage = loadImage("key");
			}
			return;
		case 14:
			menuSelection = 0;
			if (backButton == null) {
				backButton = loadImage("back");
			}
			if (aboutText == null) {
				aboutText = loadImage("about_txt");
			}
			if (menuPointer == null) {
				menuPointer = loadImage("menu_p");
			}
			if (muImage == null) {
				muImage = loadImage("mu");
			}
			if (helpBg == null)
				helpBg = loadImage("help_di");
			return;
		case 15:
			if (gameOverImage == null)
				gameOverImage = loadImage("game_over");
			if (overText == null)
				overText = loadImage("over_txt");
			if (skipButton == null) {
				skipButton = loadImage("skip");
			}
			if (glowImage == null) {
				glowImage = loadImage("baiguang");
			}
			// Counters for the state-15 glints and text reveal: counter feeds the glint timing in
			// render and stepIndex restarts at 0.
			counter = 0;
			stepIndex = 0;
			scrollSpeed = 14;
			talkOffset = 0;
			barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;
			return;
		case 13:
			if (musicOnIcon == null) {
				musicOnIcon = loadImage("musicon");
			}
			if (musicOffIcon == null) {
				musicOffIcon = loadImage("musicoff");
			}
			if (musicIcon == null) {
				musicIcon = loadImage("music");
			}
			if (chongImage == null) {
				chongImage = loadImage("chong");
			}
			return;
		case 9:
			if (helpBg == null) {
				helpBg = loadImage("help_di");
			}
			if (helpText == null) {
				helpText = loadImage("help_txt");
			}
			if (aboutText == null) {
				aboutText = loadImage("about_txt");
			}
			if (backButton == null) {
				backButton = loadImage("back");
			}
			return;

		case 8:

			if (helpBg == null) {
				helpBg = loadImage("help_di");
			}
			if (aboutTitle == null) {
				aboutTitle = loadImage("about_zi");
			}
			if (backButton == null) {
				backButton = loadImage("back");
			}
			if (aboutText == null) {
				aboutText = loadImage("about_txt");
			}
			return;
		case 7:
			if (GameBase.musicOn) {
				playMusic("heg");
			}
			if (boyTalk == null) {
				boyTalk = loadImage("boy_talk");
			}
			// Only the slot equal to level is loaded. For example, at level 2 only talkImages[2]
			// gets "hagTalkTxt2".
			for (int i = 0; i < talkImages.length; i++) {
				if (i == level) {
					if (talkImages[i] == null) {
						talkImages[i] = loadImage("hagTalkTxt" + level);
					}
				}
			}
			// Talk restarts at step 0 with the character off-screen (talkOffset 0), and updateTalk
			// slides it in.
			counter = 0;
			stepIndex = 0;
			scrollSpeed = 14;
			talkOffset = 0;
			return;
		case 6:
			if (GameBase.musicOn) {
				playMusic("map");
			}
			if (mapBg == null) {
				mapBg = loadImage("ditu");
			}
			if (mapFrame == null) {
				mapFrame = loadImage("dangban");
			}
			if (gemImage == null) {
				gemImage = loadImage("gem6");
			}
			if (leftRightImage == null) {
				leftRightImage = loadImage("zuoyou");
			}
			if (sideImage == null) {
				sideImage = loadImage("bian");
			}
			if (backImage == null) {
				backImage = loadImage("bei");
			}
			if (eyeImage == null) {
				eyeImage = loadImage("yan");
			}
			if (mapNameImage == null) {
				mapNameImage = loadImage("mapname");
			}
			counter = 0;
			return;
		case 5:
			// The round is reset, given this level's target and content, and put into its state 1
			// before any frame is drawn.
			playScreen.resetRound();
			// level must be at most 6 here because levelScores has seven entries. The map and talk
			// handlers send level 7 to state 15 instead.
			playScreen.targetScore = levelScores[level];
			playScreen.loadLevel(level);
			playScreen.setState((byte) 1);

			if (GameBase.musicOn) {
				playMusic("paly");
			}
			if (menuPointer == null) {
				menuPointer = loadImage("menu_p");
			}
			menuSelection = 0;
			if (submenuImage == null) {
				submenuImage = loadImage("submenu");
			}
			if (submenuIcon == null) {
				submenuIcon = loadImage("submenuIcon");
			}
			if (mapImages[level] == null) {
				mapImages[level] = loadImage("map" + level);
			}
			// scrollSpeed is picked from the hook level: 0 gives 8, 1 gives 10 and 2 gives 14.
			if (GoldMinerScreen.hookLevel == 0) {
				scrollSpeed = 8;
			}
			if (GoldMinerScreen.hookLevel == 1) {
				scrollSpeed = 10;
			}
			if (GoldMinerScreen.hookLevel == 2) {
				scrollSpeed = 14;
			}

			return;

		case 4:
			if (GameBase.musicOn) {
				playMusic("begin");
			}
			if (skipButton == null) {
				skipButton = loadImage("skip");
			}
			counter = 0;
			// These images are reloaded on every entry, without null checks, and are released
			// again when state 4 is left.
			tvImage = loadImage("dianshiji");
			baihuaImage = loadImage("baihua");
			textLine1 = loadImage("zi1");
			textLine2 = loadImage("zi2");
			downArrow = loadImage("xia");
			bagImage = loadImage("baozi");
			letterImage = loadImage("zimu");

			// Sets a 141 by 65 pixel fade region whose left edge is 30 px right of a 200-px-wide
			// box centred on the screen.
			initPixels((SW - 200 >> 1) + 30, SH / 2 - 65, 141, 65);
			return;

		case 3:
			if (GameBase.musicOn) {
				playMusic("menu");
			}
			if (menuBg == null) {
				menuBg = loadImage("menu");
			}
			if (menuPointer == null) {
				menuPointer = loadImage("menu_p");
			}
			if (smokeImage == null) {
				smokeImage = loadImage("zhayan");
			}
			if (passButton == null) {
				passButton = loadImage("pass_bt");
			}
			if (groundImage == null) {
				groundImage = loadImage("dtchangjing");
			}
			if (continueButton == null) {
				continueButton = loadImage("jixu");
			}

			if (backChar == null) {
				backChar = loadImage("houzi");
			}
			if (fireImage == null) {
				fireImage = loadImage("huo");
			}
			if (glowImage == null) {
				glowImage = loadImage("baiguang");
			}
			if (frontBar == null) {
				frontBar = loadImage("dangban1");
			}
			if (menuPanel == null) {
				menuPanel = loadImage("caidan");
			}
			if (rightArrow == null) {
				rightArrow = loadImage("you");
			}

			loadImage("menu0");
			loadImage("xn");
			loadImage("dx");
			loadImage("qiandao");
			counter = 0;
			// After a lost round the menu opens with row 1 preselected; in every other case it
			// opens on row 0.
			if (pendingMenu) {
				pendingMenu = false;
				menuSelection = 1;
				return;
			}
			menuSelection = 0;
			return;
		}
	}

	/**
	 * Draws the main menu. Halves of the two-frame strips alternate with counter, which updateBg
	 * cycles through 0 to 11, so each half shows for six frames.
	 */
	private void drawMenu(Graphics g) {
		g.drawImage(menuBg, 0, 0, 0);
		// fireImage holds four frames stacked vertically; animFrame 0 to 3 picks the
		// quarter-height band.
		drawRegion(fireImage, 0, animFrame * fireImage.getHeight() / 4, 0, 215,
				fireImage.getWidth(), fireImage.getHeight() / 4, g);
		g.drawImage(frontBar, 0, SH - frontBar.getHeight(), 0);

		// For counter 6 to 11 the left half of each strip is drawn, and for 0 to 5 the right half.
		if (counter > 5) {
			drawRegion(glowImage, 0, 0, 26, 15, glowImage.getWidth() / 2,
					glowImage.getHeight(), g);
			drawRegion(smokeImage, 0, 0, 69, 17, smokeImage.getWidth() / 2,
					smokeImage.getHeight(), g);
			drawRegion(backChar, 0, 0, 149,
					30, backChar.getWidth() / 2, backChar.getHeight(), g);
		} else {
			drawRegion(glowImage, glowImage.getWidth() / 2, 0, 26, 15,
					glowImage.getWidth() / 2, glowImage.getHeight(), g);
			drawRegion(smokeImage, smokeImage.getWidth() / 2, 0, 69, 17,
					smokeImage.getWidth() / 2, smokeImage.getHeight(), g);
			drawRegion(backChar, backChar.getWidth() / 2, 0, 149, 30,
					backChar.getWidth() / 2, backChar.getHeight(), g);
		}
		// With the panel open, the unselected list is drawn from the left half and the selected
		// row is copied over it from the right half. Rows are 15 px high, so row 2 lands at y 164.
		// The arrow moves right by animFrame pixels.
		if (menuOpen) {
			drawRegion(menuPanel, 0, 0, 159, 134, menuPanel.getWidth() / 2,
					menuPanel.getHeight(), g);
			g.drawImage(rightArrow, 136 + animFrame, 135 + menuSelection * 15,
					0);
			drawRegion(menuPanel, menuPanel.getWidth() / 2, 15 * menuSelection,
					159, 134 + menuSelection * 15, menuPanel.getWidth() / 2, 15,
					g);
			return;
		}
		// The panel hides the ground strip and buttons; they are drawn only while the panel is
		// closed.
		g.drawImage(groundImage, -bgScrollX, 146, 0);
		// A second copy placed 474 px after the first fills the gap as the first scrolls away. For
		// example, at bgScrollX 300 it is drawn at x 174.
		if (bgScrollX >= 234) {
			g.drawImage(groundImage, 474 - bgScrollX, 146, 0);
		}
		// The button takes the opposite half from the strips above on each frame, so they blink
		// out of phase.
		drawRegion(passButton, counter > 5 ? 0 : passButton.getWidth() / 2, 0, 97,
				258, passButton.getWidth() / 2, passButton.getHeight(), g);
		g.drawImage(continueButton, 70, 296, 0);
	}

	/**
	 * Draws the map. The background slides by slideOffset, and buttons appear only after the slide
	 * has passed 100 px.
	 */
	private void drawMap(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		g.drawImage(mapFrame, 0, SH - mapFrame.getHeight(), 0);
		// Open panel: the background moves left from x -20 to -136 and shows the buttons for
		// levels 4 to 6.
		if (panelOpen) {
			g.drawImage(mapBg, -20 - slideOffset, -19, 0);
			drawRegion(sideImage, 0, 0, SW - sideImage.getWidth() / 2, 100,
					sideImage.getWidth() / 2, sideImage.getHeight(), g);
			if (slideOffset > 100) {

				for (int i = 4; i < 7; i++) {
					// The left half of backImage marks levels below level (already passed); the
					// right half marks the rest. mapNameImage holds seven name rows stacked.
					drawRegion(backImage, i < level ? 0 : backImage.getWidth()
							/ 2, 0, buttonPositions[i][0],
							buttonPositions[i][1], backImage.getWidth() / 2,
							backImage.getHeight(), g);
					drawRegion(mapNameImage, 0, i * mapNameImage.getHeight() / 7,
							buttonPositions[i][0] - 10,
							buttonPositions[i][1] + 30,
							mapNameImage.getWidth(),
							mapNameImage.getHeight() / 7, g);
				}
				// The current level gets a highlight only when it lies on this half; level 3 or
				// below is on the other half.
				if (level <= 3)
					return;
				// The passed-level button flashes on even frameTick values, and the eye cycles
				// three frames via frameTick % 3 (0, 1, 2, 0).
				if ((frameTick % 2) == 0) {
					drawRegion(backImage, 0, 0, buttonPositions[level][0],
							buttonPositions[level][1], backImage.getWidth() / 2,
							backImage.getHeight(), g);
				}
				drawRegion(eyeImage, (frameTick % 3) * eyeImage.getWidth() / 3,
						0, buttonPositions[level][0] - 10,
						buttonPositions[level][1] - 10,
						eyeImage.getWidth() / 3, eyeImage.getHeight(), g);
			}
		} else {
			// Closed panel: the background moves right from x -89 to 27 and shows the buttons for
			// levels 0 to 3.
			g.drawImage(mapBg, -89 + slideOffset, -19, 0);
			drawRegion(sideImage, sideImage.getWidth() / 2, 0, 0, 100,
					sideImage.getWidth() / 2, sideImage.getHeight(), g);
			if (slideOffset > 100) {

				for (int i = 0; i < 4; i++) {
					drawRegion(backImage, i < level ? 0 : backImage.getWidth()
							/ 2, 0, buttonPositions[i][0],
							buttonPositions[i][1], backImage.getWidth() / 2,
							backImage.getHeight(), g);
					drawRegion(mapNameImage, 0, i * mapNameImage.getHeight() / 7,
							buttonPositions[i][0] - 10,
							buttonPositions[i][1] + 30,
							mapNameImage.getWidth(),
							mapNameImage.getHeight() / 7, g);
				}
				if (level >= 4)
					return;
				if ((frameTick % 2) == 0) {
					drawRegion(backImage, 0, 0, buttonPositions[level][0],
							buttonPositions[level][1], backImage.getWidth() / 2,
							backImage.getHeight(), g);
				}
				drawRegion(eyeImage, (frameTick % 3) * eyeImage.getWidth() / 3,
						0, buttonPositions[level][0] - 10,
						buttonPositions[level][1] - 10,
						eyeImage.getWidth() / 3, eyeImage.getHeight(), g);
			}
		}
	}

	/**
	 * Draws one page of the state-4 sequence chosen by subStage. blinkFrame, which steps 0 to 3
	 * every ten frames, animates the arrow bob and the small overlays.
	 */
	private void drawIntro(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, SW, SH);
		switch (subStage) {
		case 1:
			g.drawImage(bagImage, 39, 49, 0);
			drawLines(g, textLine1, 0,218);
			g.drawImage(downArrow, 210, 295 + blinkFrame % 2, 0);
			break;
		case 2:
			g.drawImage(bagImage, 39, 49, 0);
			drawLines(g, textLine2, 0, 218);
			g.drawImage(downArrow, 210, 295 + blinkFrame % 2, 0);
			break;
		case 0:
			// Two-frame image: blinkFrame % 2 chooses the half.
			drawRegion(baihuaImage, blinkFrame % 2 * baihuaImage.getWidth() / 2,
					0, 0, 0, baihuaImage.getWidth() / 2,
					baihuaImage.getHeight(), g);
			drawRegion(tvImage, 0, 0, 32, 46, 191, tvImage.getHeight(), g);
			// Blink frames 1 to 3 each copy a different 15 by 15 patch from the right of tvImage
			// onto the same spot; frame 0 copies none.
			if (blinkFrame == 1) {
				drawRegion(tvImage, 215, 8, 90, 99, 15, 15, g);
			} else if (blinkFrame == 2) {
				drawRegion(tvImage, 215, 23, 90, 99, 15, 15, g);
			} else if (blinkFrame == 3) {
				drawRegion(tvImage, 215, 43, 90, 99, 15, 15, g);
			}
			if (blinkFrame % 2 == 0) {
				drawRegion(tvImage, 204, 66, 123, 112, 39, 14, g);
			}
	

			g.drawImage(downArrow, 210, 295 + blinkFrame % 2, 0);
			drawLetters(g, letterImage, 0, 218);
			break;

		}
		// Resets the clip to the full screen so the drawing that render does after this is not
		// confined by any earlier clip.
		g.setClip(0, 0, SW, SH);
	}

	/**
	 * Draws up to five text rows of letterImage centred on the screen, each only as wide as
	 * barWidth1 to barWidth5. With yIndex 0 the source rows start at y 0, 26, 41, 55 and 69.
	 */
	private void drawLetters(Graphics g, Image img, int yIndex, int y) {
		drawRegion(img, 0, yIndex * 18, (SW >> 1) - (img.getWidth() >> 1),
				y + 0, barWidth1, 18, g);
		drawRegion(img, 0, (yIndex + 1) * 26,
				(SW >> 1) - (img.getWidth() >> 1), y + 26, barWidth2, 14, g);
		drawRegion(img, 0, (yIndex + 1) * 41,
				(SW >> 1) - (img.getWidth() >> 1), y + 42, barWidth3, 14, g);
		drawRegion(img, 0, (yIndex + 1) * 55,
				(SW >> 1) - (img.getWidth() >> 1), y + 55, barWidth4, 14, g);
		drawRegion(img, 0, (yIndex + 1) * 69,
				(SW >> 1) - (img.getWidth() >> 1), y + 69, barWidth5, 14, g);
	}
	/**
	 * Draws six 15-px rows of img centred on the screen, starting at source row yIndex and clipped
	 * to barWidth1 to barWidth6. For example, talk level 0 step 2 passes yIndex 6, so rows 6 to 11
	 * are drawn at y, y+15 and so on down to y+75.
	 */
	private void drawLines(Graphics g, Image img, int yIndex, int y) {
		drawRegion(img, 0, yIndex * 15,
				(SW >> 1) - (img.getWidth() >> 1), y + 0, barWidth1, 15, g);
		drawRegion(img, 0, (yIndex + 1) * 15,
				(SW >> 1) - (img.getWidth() >> 1), y + 15, barWidth2, 15, g);
		drawRegion(img, 0, (yIndex + 2) * 15,
				(SW >> 1) - (img.getWidth() >> 1), y + 30, barWidth3, 15, g);
		drawRegion(img, 0, (yIndex + 3) * 15,
				(SW >> 1) - (img.getWidth() >> 1), y + 45, barWidth4, 15, g);
		drawRegion(img, 0, (yIndex + 4) * 15,
				(SW >> 1) - (img.getWidth() >> 1), y + 60, barWidth5, 15, g);
		drawRegion(img, 0, (yIndex + 5) * 15,
				(SW >> 1) - (img.getWidth() >> 1), y + 75, barWidth6, 15, g);
	}

	/**
	 * The level background goes first and the play screen draws on top of it.
	 */
	private void drawLevel(Graphics g) {
	
		g.drawImage(mapImages[level], 0, 0, 0);
		playScreen.renderScene(g);
	}

	/**
	 * counter cycles 0 to 10 here. At 0 and 10 the left half of frameImage is drawn and shootImage
	 * sits 2 px lower; the character is shown only while counter is below 5.
	 */
	private void drawCharacter(Graphics g) {
		g.drawImage(paintImage, 0, -1, 0);
		drawRegion(frameImage, counter % 10 == 0 ? 0
				: (frameImage.getWidth() / 2), 0, 167, 226,
				frameImage.getWidth() / 2, frameImage.getHeight(), g);
		g.drawImage(shootImage, 44, counter % 10 == 0 ? 116 : 114, 0); // 发射
		if (counter < 5)
			drawRegion(characterImage, 2 * characterImage.getWidth() / 3, 0, 150, 27,
					characterImage.getWidth() / 3, characterImage.getHeight(), g);// 人物

	}

	/**
	 * aboutText holds three stacked title rows; row 0 titles the help screen, row 1 the about
	 * screen and row 2 the settings screen.
	 */
	private void drawHelp(Graphics g) {
		g.drawImage(helpBg, 0, 0, 0);
		g.drawImage(backButton, SW - backButton.getWidth() - 10 + 4, SH
				- backButton.getHeight() - 10 + 4, 0);
		g.drawImage(helpText, (SW - helpText.getWidth()) >> 1,
				((SH - helpText.getHeight()) >> 1) + 2, 0);
		drawRegion(aboutText, 0, 0, SW - aboutText.getWidth() >> 1, 0,
				aboutText.getWidth(), aboutText.getHeight() / 3, g);
	}

	/**
	 * The character enters from the right edge as talkOffset grows. talkPose 0 or 1 picks which
	 * half of boyTalk is drawn.
	 */
	private void drawBoyTalk(Graphics g) {
		drawRegion(boyTalk, talkPose * (boyTalk.getWidth() >> 1), 0, SW
				- talkOffset, 0, boyTalk.getWidth() >> 1,
				boyTalk.getHeight(), g);
		// The text block starts at the row this step owns in talkFrames and is revealed by the
		// current bar widths.
		drawLines(g, talkImages[level], talkFrames[level][stepIndex],(SH>>1)-40);
	}

	/**
	 * Target screen before a level: collected keys, the target score for this level, a skip button
	 * and the current score.
	 */
	private void drawNext(Graphics g) {
		g.drawImage(nextBg, 0, 0, 0);
		// Two keys are shown from level 5 up and one key from level 3 up.
		if (level >= 5) {
			g.drawImage(keyImage, 67, 276, 0);
			g.drawImage(keyImage, 102, 276, 0);
		} else if (level >= 3) {

			g.drawImage(keyImage, 67, 276, 0);
		}
		drawRegion(nextTxt, 0, 4 * nextTxt.getHeight() / 5, 72, 168
				- nextTxt.getHeight() / 5 + 5-35, nextTxt.getWidth(),
				nextTxt.getHeight() / 5, g);
		// The target is drawn just right of the fifth text row of nextTxt, 35 px higher than the
		// row's nominal position.
		drawNumberPadded(g, nextNum, 8, 11, 0, levelScores[level], 72
				+ nextTxt.getWidth() - 10, 168 - nextTxt.getHeight() / 5 + 5
				+ 2 - 35);
		g.drawImage(nextSkip, 0, SH - nextSkip.getHeight() - 10, 0);
		drawRegion(nextTxt, 0, 3 * (nextTxt.getHeight() / 5), 72, 236,
				28, nextTxt.getHeight() / 5, g);
		drawRegion(nextTxt, 44, 3 * (nextTxt.getHeight() / 5), 158,
				236, 14, nextTxt.getHeight() / 5, g);
		// The running score, drawn unpadded beside the label built from two slices of nextTxt row
		// 3.
		drawNumber(g, nextNum, 8, 11, 0, GoldMinerScreen.score, 142, 238);
	}

	/**
	 * Result screen. On a win, level has already been raised, so level 3 means the third level
	 * (index 2) was just cleared, and a new key drops into its slot.
	 */
	private void drawOver(Graphics g) {
		g.drawImage(nextBg, 0, 0, 0);
		if (level > 5) {
			g.drawImage(keyImage, 67, 276, 0);
			g.drawImage(keyImage, 102, 276, 0);
		} else if (level > 3) {
			g.drawImage(keyImage, 67, 276, 0);
		}
		// Win layout: the win banner, a skip button, text rows 0 and 1, and the target of the
		// level that comes next.
		if (won) {
			g
					.drawImage(passWinImage, SW - passWinImage.getWidth() >> 1,
							(SH >> 1) - passWinImage.getHeight() - 10 - 25, 0);

			g.drawImage(nextSkip, 0, SH - nextSkip.getHeight() - 10, 0);
			drawRegion(nextTxt, 0, 0, 72, 168 - nextTxt.getHeight() / 5 - 25,
					nextTxt.getWidth(), nextTxt.getHeight() / 5, g);
			drawRegion(nextTxt, 0, 1 * (nextTxt.getHeight() / 5), 72, 148,
					nextTxt.getWidth(), nextTxt.getHeight() / 5, g);

			drawNumberPadded(g, nextNum, 8, 11, 0, levelScores[level], 72
					+ nextTxt.getWidth() - 10, 150);
			// The key drops from y 246 as bounce grows by 2 up to 32. bounceTimer then grows by 2
			// up to 32, and at multiples of 6 a flash frame bounceTimer/6 is drawn rising 15 px
			// per step. For example, bounceTimer 12 draws frame 2 at y 230.
			if (level == 3) {
				g.drawImage(keyImage, 67, 221 +25+ bounce, 0);
				if (bounceTimer % 6 == 0 && bounce > 30) {
					drawRegion(flashImage, (bounceTimer / 6)
							* flashImage.getWidth() / 5, 0, 47, 260
							- 15 * (bounceTimer / 6),
							flashImage.getWidth() / 5,
							flashImage.getHeight(), g);
				}
				// Once bounceTimer passes 28 (values 30 and 32), a glow sits on the key, switching
				// halves whenever flashTimer is a multiple of 10.
				if (bounceTimer > 28) {
					drawRegion(glowImage, flashTimer % 10 == 0 ? 0
							: (glowImage.getWidth() / 2), 0, 63, 251,
							glowImage.getWidth() / 2, glowImage.getHeight(), g);
				}
			}
			if (level == 5) {
				g.drawImage(keyImage, 102, 221 +25+ bounce, 0);
				if (bounceTimer % 6 == 0 && bounce > 30) {
					drawRegion(flashImage, (bounceTimer / 6)
							* flashImage.getWidth() / 5, 0, 82, 260
							- 15 * (bounceTimer / 6),
							flashImage.getWidth() / 5,
							flashImage.getHeight(), g);
				}
				if (bounceTimer > 28) {
					drawRegion(glowImage, flashTimer % 10 == 0 ? 0
							: (glowImage.getWidth() / 2), 0, 98, 251,
							glowImage.getWidth() / 2, glowImage.getHeight(), g);
				}
			}
			if (level == 7) {
				g.drawImage(keyImage, 137, 221 +25+ bounce, 0);
				if (bounceTimer % 6 == 0 && bounce > 30) {
					drawRegion(flashImage, (bounceTimer / 6)
							* flashImage.getWidth() / 5, 0, 117, 260
							- 15 * (bounceTimer / 6),
							flashImage.getWidth() / 5,
							flashImage.getHeight(), g);
				}
				if (bounceTimer > 28) {
					drawRegion(glowImage, flashTimer % 10 == 0 ? 0
							: (glowImage.getWidth() / 2), 0, 133, 251,
							glowImage.getWidth() / 2, glowImage.getHeight(), g);
				}
			}
		} else {
			// Lose layout: the lose banner, a back button, and the target of the level that was
			// not cleared.
			g.drawImage(loseImage, SW - loseImage.getWidth() >> 1, (SH >> 1)
					- 25 - loseImage.getHeight() - 10, 0);
			g.drawImage(nextBack, 0, SH - nextBack.getHeight() - 10, 0);
			drawRegion(nextTxt, 0, 0, 72, 168 - nextTxt.getHeight() / 5 - 25,
					nextTxt.getWidth(), nextTxt.getHeight() / 5, g);
			drawRegion(nextTxt, 0, 4 * nextTxt.getHeight() / 5, 72,
					148, nextTxt.getWidth(), nextTxt.getHeight() / 5, g);
			drawNumberPadded(g, nextNum, 8, 11, 0, levelScores[level], 72
					+ nextTxt.getWidth() - 10, 168 - nextTxt.getHeight() / 5
					+ 2 + 20 - 25);
			if (level >= 5) {
				g.drawImage(keyImage, 67, 276, 0);
				g.drawImage(keyImage, 102, 276, 0);
			} else if (level >= 3) {
				g.drawImage(keyImage, 67, 276, 0);
			}
		}
		// Both layouts finish with the padded score and the same score label and value as
		// drawNext.
		drawNumberPadded(g, nextNum, 8, 11, 0, GoldMinerScreen.score, 72
				+ nextTxt.getWidth() - 10, 168 - nextTxt.getHeight() / 5 + 2
				- 25);
		drawRegion(nextTxt, 0, 3 * (nextTxt.getHeight() / 5), 72, 236, 28,
				nextTxt.getHeight() / 5, g);
		drawRegion(nextTxt, 44, 3 * (nextTxt.getHeight() / 5), 158, 236, 14,
				nextTxt.getHeight() / 5, g);
		drawNumber(g, nextNum, 8, 11, 0, GoldMinerScreen.score, 142, 238);
	}

	/**
	 * Any of the two accepted keys moves the talk on one step. When the steps of this level run
	 * out, level 0 goes to the target screen and other levels go to the shop.
	 */
	private void handleTalkInput() {
		lastKey = mapKey(lastKey);

		switch (lastKey) {
		case -5:
		case -7:
			if (level == 7) {
				setState((byte) 15);
			} else {
				barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;
				stepIndex++;
				stepDone = false;
				// stepIndex is checked right after the increment, so updateTalk never indexes
				// stepLengths past the end.
				if (stepIndex >= stepLengths[level].length) {
					if (level == 0)
						setState((byte) 11);
					else
						setState((byte) 10);
				}

			}
		}
	}

	/**
	 * With the panel closed, only key -5 opens it. With it open, up and down wrap the selection
	 * through rows 0 to 5, and -5 or -6 acts on the selected row.
	 */
	private void handleMenuInput() {
		lastKey = mapKey(lastKey);
		if (menuOpen) {
			switch (lastKey) {
			case -6:
			case -5:
				switch (menuSelection) {
				case 0:
					// New game: state 4 is entered first, then level, subStage and the play totals
					// are zeroed and saved, so continue starts from level 0.
					setState((byte) 4);
					barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;
					level = 0;
					subStage = 0;
					GoldMinerScreen.score = 0;
					GoldMinerScreen.hookLevel = 0;
					GoldMinerScreen.bombCount = 0;
					saveProgress();
					return;
				case 1:
					subStage = 0;
					// Continue: level, score, hook level and bomb count come from the save before
					// the map is built, so the map highlights the saved level.
					loadProgress();
					setState((byte) 6);
					return;
				case 2:
					// Records state 3 as the place to return to, so -7 in settings goes back to
					// the menu.
					backState = state;
					setState((byte) 14);
					return;
				case 3:
					setState((byte) 9);
					return;
				case 4:
					setState((byte) 8);
					return;
				case 5:
					GameMIDlet.quit();
					return;
				default:
					return;
				}
			// Row 5 wraps to 0 and row 0 wraps to 5.
			case -4:
			case -2:
				if (menuSelection < 5) {
					menuSelection++;
				} else {
					menuSelection = 0;
				}
				return;
			case -3:
			case -1:
				if (menuSelection > 0) {
					menuSelection--;
				} else {
					menuSelection = 5;
				}
				return;
			default:
				return;
			}
		}
		// The select key first opens the menu panel
		if (lastKey == -5) {
			menuOpen = true;
		}
	}

	/**
	 * Key -7 skips forward. Pressing at subStage 1 gives 2 and leaves for the map; if the stage-1
	 * text had finished, updateIntro has already moved to 2, and the press gives 3 and also
	 * leaves.
	 */
	private void handleBeginInput() {

		lastKey = mapKey(lastKey);
		switch (lastKey) {
		case -7:
			stepDone = false;
			barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;

			subStage++;

			if (subStage == 3 || subStage == 2) {
				setState((byte) 6);
			}
		}
	}

	/**
	 * Key -7 after a win goes to the map and saves the raised level; after a loss it goes to the
	 * menu. Key -6 after a loss retries from the saved progress. The branches that break fall to
	 * the power-up reset at the end.
	 */
	private void handleOverInput() {
		switch (lastKey) {
		case -7:
			if (won) {
				// 下一关
				if (level > 3) {
					panelOpen = true;
				}
				setState((byte) 6);
				GoldMinerScreen.hookLevel = 0;
				GoldMinerScreen.treasureFinder = false;
				GoldMinerScreen.luckyMode = false;
				GoldMinerScreen.robberCage = false;
				GoldMinerScreen.bigBonusMode = false;
				GoldMinerScreen.carpBait = false;
				GoldMinerScreen.randomBagEnabled = false;
				GoldMinerScreen.animalCatch = false;

				// Saving after level has been raised means a later continue resumes at the next
				// level.
				saveProgress();
				return;
			}
			pendingMenu = true;
			setState((byte) 3);
			break;
		case -6:
			// 失败 重玩
			if (!won) {
				// The zeros remain only if no save exists, since loadProgress overwrites all three
				// from the record when one is present.
				GoldMinerScreen.score = 0;// 重新设置钱
				GoldMinerScreen.hookLevel = 0;
				GoldMinerScreen.bombCount = 0;
				loadProgress();
				if (GameBase.musicOn) {
					playMusic("heg");
				}
				// A retry skips the talk screen and goes to the target screen for level 0 or the
				// shop for other levels.
				if (level == 0) {
					setState((byte) 11);
				} else {
					setState((byte) 10);
				}
				break;
			}
			return;
		default:
			return;
		}
		// Clears the power-up flags for the lost-result paths; the win path clears the same flags
		// itself before returning.
		GoldMinerScreen.hookLevel = 0;
		GoldMinerScreen.treasureFinder = false;
		GoldMinerScreen.luckyMode = false;
		GoldMinerScreen.robberCage = false;
		GoldMinerScreen.bigBonusMode = false;
		GoldMinerScreen.carpBait = false;
		GoldMinerScreen.randomBagEnabled = false;
		GoldMinerScreen.animalCatch = false;
	}

	/**
	 * Left and right switch the map half and restart the slide from 0. Key -7 returns to the menu,
	 * and -5 or -6 starts the selected level's talk, or state 15 at level 7.
	 */
	private void handleMapInput() {
		lastKey = mapKey(lastKey);
		switch (lastKey) {
		case -2:
		case -4:
			if (!panelOpen) {
				panelOpen = true;
				// The slide restarts only on an actual switch, so pressing the same direction
				// again does not replay it.
				slideOffset = 0;
			}
			break;
		case -1:
		case -3:
			if (panelOpen) {
				panelOpen = false;
				slideOffset = 0;
			}
			break;
		case -7:
			playScreen.loadLevel(level);
			setState((byte) 3);
			break;
		case -6:
		case -5:
			playScreen.loadLevel(level);

			if (level == 7) {
				setState((byte) 15);
			} else {
				barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;
				stepDone = false;
				setState((byte) 7);
			}
			break;
		}
	}

	/**
	 * Advances the menu ground scroll and steps animFrame every three frames through 0 to 3. When
	 * counter reaches 12 it is reset to 0 without changing animFrame, so frame 3 lasts one extra
	 * frame.
	 */
	private void updateBg() {
		bgScrollX += 2;

		if (bgScrollX > groundImage.getWidth()) {
			bgScrollX = 0;
		}
		++counter;

		if (counter >= 0 && counter < 3) {
			animFrame = 0;
		} else if (counter >= 3 && counter < 6) {
			animFrame = 1;
		} else if (counter >= 6 && counter < 9) {
			animFrame = 2;
		} else if (counter >= 9 && counter < 12) {
			animFrame = 3;
		} else {
			counter = 0;
		}
	}

	/**
	 * Slides the map and steps frameTick every ten frames through 0 to 3; counter wraps from 40
	 * back to 0.
	 */
	private void updateMap() {
		++counter;
		if (slideOffset < 114) {
			slideOffset += 4;
		}

		if (counter >= 0 && counter < 10) {
			frameTick = 0;
		} else if (counter >= 10 && counter < 20) {
			frameTick = 1;
		} else if (counter >= 20 && counter < 30) {
			frameTick = 2;
		} else if (counter >= 30 && counter < 40) {
			frameTick = 3;
		} else {
			counter = 0;
		}
	}

	/**
	 * Reveals the page's text rows (5, 6 and 3 rows for subStages 0, 1 and 2) and steps blinkFrame
	 * every ten frames.
	 */
	private void updateIntro() {
		switch (subStage) {
		
		case 0:
			updateBars(letterImage, 5, false);
			break;
		case 1:
			updateBars(textLine1, 6, false);
			// When the six-row page finishes, it moves on to subStage 2 by itself with an empty
			// reveal.
			if (stepDone) {
				subStage++;
				barWidth1 = barWidth2 = barWidth3 = barWidth4 = barWidth5 = barWidth6 = 0;
			}
			break;
		case 2:
			updateBars(textLine2, 3, false);
			break;
		}
		counter++;
		if (counter >= 0 && counter < 10) {
			blinkFrame = 0;
		} else if (counter >= 10 && counter < 20) {
			blinkFrame = 1;
		} else if (counter >= 20 && counter < 30) {
			blinkFrame = 2;
		} else if (counter >= 30 && counter < 40) {
			blinkFrame = 3;
		} else {
			counter = 0;
		}
	}

	/**
	 * Slides the character in during the first step where it speaks and alternates talkPose every
	 * third frame until the text of the step is revealed. The parity of the step that animates
	 * depends on whether the level is 0.
	 */
	private void updateTalk() {
		++counter;

		if (counter >= 120) {
			counter = 0;
		}

		// Level 0 slides in on step 1; other levels slide in on step 0. The slide stops 10 px
		// short of the image width plus the edge.
		if (level == 0) {
			if (stepIndex == 1 && talkOffset <= SW - boyTalk.getWidth() - 10) {
				talkOffset += 10;
			}
			if (stepIndex % 2 == 0 && !stepDone) {
				if (counter % 3 == 0) {
					++toggleFrame;
				}

				if (toggleFrame >= 2) {
					toggleFrame = (byte) (toggleFrame % 2);
					toggleFrame += 2;
				}
			} else if (!stepDone) {
				if (counter % 3 == 0) {
					++talkPose;
					talkPose = (byte) (talkPose % 2);
				}
			}
		} else {
			if (stepIndex == 0 && talkOffset <= SW - boyTalk.getWidth() - 10) {
				talkOffset += 10;
			}

			if (stepIndex % 2 == 1 && !stepDone) {
				if (counter % 3 == 0) {
					++toggleFrame;
				}

				if (toggleFrame >= 2) {
					toggleFrame = (byte) (toggleFrame % 2);
					toggleFrame += 2;
				}
			} else if (!stepDone) {
				if (counter % 3 == 0) {
					++talkPose;
					talkPose = (byte) (talkPose % 2);
				}
			}
		}
		// Uses this step's line count, so the reveal stops after the rows that belong to the step.
		updateBars(talkImages[level], stepLengths[level][stepIndex], false);
	}

	/**
	 * Reveals rows one at a time: each call adds 4 px to the first row that is still narrower than
	 * the image and within lineCount, and sets stepDone once all of them are full. For example,
	 * with a 120 px image and lineCount 2, row 1 takes 30 calls, row 2 another 30, and the next
	 * call sets stepDone.
	 */
	private void updateBars(Image image, int lineCount, boolean fillAhead) {

		// The step size is fixed at 4 px, whatever scrollSpeed was set to on state entry.
		scrollSpeed = 4;
		// When fillAhead is true and row 2 is still below 40 px, rows 2 to lineCount are
		// pre-filled to 40 px.
		if (fillAhead) {
			if (barWidth2 < 40) {
				if (lineCount > 1)
					barWidth2 = 40;
				if (lineCount > 2)
					barWidth3 = 40;
				if (lineCount > 3)
					barWidth4 = 40;
				if (lineCount > 4)
					barWidth5 = 40;
				if (lineCount > 5)
					barWidth6 = 40;
			}

		}
		if (barWidth1 < image.getWidth() && lineCount >= 1) {
			barWidth1 += scrollSpeed;
			return;
		} else if (barWidth2 < image.getWidth() && lineCount >= 2) {
			barWidth2 += scrollSpeed;
			return;
		} else if (barWidth3 < image.getWidth() && lineCount >= 3) {
			barWidth3 += scrollSpeed;
			// While subStage is 3, 30 px of row 3 is enough to finish the step and fall through to
			// advance stepIndex; otherwise the call ends here.
			if (subStage == 3 &&barWidth3 >=30)
				stepDone = true;
			else
				return;
		} else if (barWidth4 < image.getWidth() && lineCount >= 4) {
			barWidth4 += scrollSpeed;
			return;
		} else if (barWidth5 < image.getWidth() && lineCount >= 5) {
			barWidth5 += scrollSpeed;
			return;
		} else if (barWidth6 < image.getWidth() && lineCount >= 6) {
			barWidth6 += scrollSpeed;
			return;
		} else {
			stepDone = true;
			if (state != 7)// 当状态为7时，停留一帧，再下一帧按键才执行
				++stepIndex;
			return;
		}

		++stepIndex;

	}

	/**
	 * Key -7 turns music off and -6 turns it on, then both go to the menu; other keys leave the
	 * prompt up.
	 */
	private void handleSoundToggle() {
		boolean enabled = false;
		switch (lastKey) {
		case -7:
			enabled = false;
			break;
		case -6:
			enabled = true;
			break;
		default:
			return;

		}
		GameBase.musicOn = enabled;
		setState((byte) 3);
	}

	/**
	 * chongImage alternates halves on each frame as timer counts in state 13. The on and off icons
	 * sit in the bottom corners, 12 px in.
	 */
	private void drawSound(Graphics g) {

		g.setColor(0);
		g.fillRect(0, 0, SW, SH);

		g.setColor(255, 255, 255);
		g.setFont(GameBase.font);
		drawRegion(chongImage, timer % 2 * chongImage.getWidth() / 2, 0,
				(SW - chongImage.getWidth() / 2) >> 1,
				(SH - chongImage.getHeight()) >> 1, chongImage.getWidth() / 2,
				chongImage.getHeight(), g);
		g.drawImage(musicIcon, (SW - musicIcon.getWidth()) >> 1, ((SH - chongImage.getHeight()) >> 1)+80, 0);

		g.drawImage(musicOnIcon, 12, SH - musicOnIcon.getHeight() - 12, 0);
		g.drawImage(musicOffIcon, SW - musicOffIcon.getWidth() - 12, SH
				- musicOffIcon.getHeight() - 12, 0);

	}

	/**
	 * Shift binds looser than minus, so this centres muImage horizontally and places its top at
	 * (SH - h/2) >> 1; with SH 320 and a 100 px image, that is 135.
	 */
	private void drawSettings(Graphics g) {
		g.drawImage(helpBg, 0, 0, 0);
		g.drawImage(muImage, SW - muImage.getWidth() >> 1, SH
				- muImage.getHeight() / 2 >> 1, 0);
		// Two options 21 px apart, matching handleSettingsInput's selection range of 0 to 1.
		drawRegion(menuPointer, animFrame * menuPointer.getWidth() / 3, 0, 80,
				151 + menuSelection * 21, menuPointer.getWidth() / 3,
				menuPointer.getHeight(), g);
		drawRegion(aboutText, 0, aboutText.getHeight() / 3 * 2, SW
				- aboutText.getWidth() >> 1, 26, aboutText.getWidth(),
				aboutText.getHeight() / 3, g);
		g.drawImage(backButton,
				SW - backButton.getWidth() - 10,
				SH - backButton.getHeight() - 10, 0);
	}

	/**
	 * Handles keys for both the settings state 14 and the pause overlay. Rows 0 and 1 wrap, and
	 * confirming applies music on or off at once.
	 */
	private void handleSettingsInput() {

		switch (lastKey) {
		case -1:
		case -3:
			if (menuSelection > 0) {
				menuSelection--;
			} else {
				menuSelection = 1;
			}

			break;
		case -2:
		case -4:
			if (menuSelection < 1) {
				menuSelection++;
			} else {
				menuSelection = 0;
			}

			break;
		case -5:
		case -6:
			// The track that restarts depends on whether the panel covers play (showingOverlay) or
			// is the standalone settings screen.
			if (menuSelection == 0) {
				GameBase.musicOn = true;
				if (showingOverlay) {
					playMusic("paly");
				} else
					playMusic("menu");
			} else {
				GameBase.musicOn = false;
				stopMusic();
			}
			break;
		// When opened from pause, -7 restores the remaining time and closes the overlay, leaving
		// state at 5 and the pause panel up; otherwise it goes to the menu.
		case -7:
			if (backState == 5) {
				playScreen.remainingTime = savedTime;
				showingOverlay = false;
			} else {
				setState((byte) 3);
			}
		}

	}

	/**
	 * Draws row 1 of aboutText as the title, the back button and the centred aboutTitle image.
	 */
	private void drawAbout(Graphics g) {
		g.drawImage(helpBg, 0, 0, 0);
		drawRegion(aboutText, 0, 1 * aboutText.getHeight() / 3, SW
				- aboutText.getWidth() >> 1, 26, aboutText.getWidth(),
				aboutText.getHeight() / 3, g);
		g.drawImage(backButton,
				SW - backButton.getWidth() - 10,
				SH - backButton.getHeight() - 10, 0);
		g.drawImage(aboutTitle, (SW - aboutTitle.getWidth()) >> 1,
				(SH - aboutTitle.getHeight()) >> 1, 0);
	}

	/**
	 * Draws the current state, then the settings overlay and the press prompt on top. State 16 has
	 * no case, so only those two can appear while hidden.
	 */
	public final void render(Graphics g) {
		switch (state) {
		case 5:
			this.drawLevel(g);
			// The pause panel's pointer moves 15 px per row over rows 0 to 3.
			g.drawImage(submenuIcon, 5, SH - submenuIcon.getHeight() - 5, 0);
			if (paused) {
				g.drawImage(submenuImage, SW - submenuImage.getWidth() >> 1,
						SH - submenuImage.getHeight() >> 1, 0);
				drawRegion(menuPointer, animFrame * menuPointer.getWidth() / 3,
						0, 80, 132 + menuSelection * 15,
						menuPointer.getWidth() / 3, menuPointer.getHeight(),
						g);
			}
			break;
		case 4:
			this.drawIntro(g);
			if (fadeActive) {
				drawPixels(g);

			}
			break;
		case 17:
			this.drawCharacter(g);
			break;
		case 9:
			drawHelp(g);
			break;
		case 11:
			drawNext(g);
			break;
		case 12:
			drawOver(g);
			break;
		case 13:
			drawSound(g);
			break;
		case 8:
			drawAbout(g);
			break;
		case 14:
			drawSettings(g);
			break;
		case 1:
			g.drawImage(logoImage, 0, 0, 0);
			break;
		case 3:
			this.drawMenu(g);
			break;
		case 6:
			drawMap(g);
			break;
		case 10:
			subScene.render(g);
			break;
		case 7:
			drawBoyTalk(g);

			break;
		case 15:
			g.drawImage(gameOverImage, 0, 0, 0);
			// counter runs 0 to 20 in state 15. Glints appear at four spots on frames 0-1, 5-6,
			// 10-11 and 15-16, and the parity of counter picks the glow half.
			if (counter == 0 || counter == 1) {
				// 一个白光
				drawRegion(glowImage, (counter % 2) * glowImage.getWidth() / 2,
						0, 30, 180, glowImage.getWidth() / 2,
						glowImage.getHeight(), g);
			} else if (counter == 5 || counter == 6) {
				// 一个白光
				drawRegion(glowImage, (counter % 2) * glowImage.getWidth() / 2,
						0, 111, 185, glowImage.getWidth() / 2,
						glowImage.getHeight(), g);
			} else if (counter == 10 || counter == 11) {
				// 一个白光
				drawRegion(glowImage, (counter % 2) * glowImage.getWidth() / 2,
						0, 59, 237, glowImage.getWidth() / 2,
						glowImage.getHeight(), g);
			} else if (counter == 15 || counter == 16) {
				// 一个白光
				drawRegion(glowImage, (counter % 2) * glowImage.getWidth() / 2,
						0, 150, 236, glowImage.getWidth() / 2,
						glowImage.getHeight(), g);
			}
			drawLines(g, overText, 0, 48);
			break;
		}
		// Drawn only after update has loaded its images, so the overlay never draws with images
		// that are not loaded.
		if (showingOverlay && overlayReady) {
			drawSettings(g);
		}
		// pressTimer counts render calls, and the prompt is visible for remainders 0, 1 and 2 of
		// every 7.
		if (showPressPrompt) {
			pressTimer++;
			if ((pressTimer % 7 == 0) || (pressTimer % 7 == 1)
					|| (pressTimer % 7 == 2)) {
				g.drawImage(pressAnyKey,
						SW - pressAnyKey.getWidth() >> 1,
						SH - pressAnyKey.getHeight() >> 1, 0);
			}
		}
	}

	/**
	 * Sends the pending key to exactly one handler: the press prompt first, then the pause
	 * overlay, then the current state. It then marks the key handled so update does not pass it on
	 * again until handled is false.
	 */
	private void handleInput() {
		// The first key after a return only restarts the state's music and clears the prompt;
		// lastKey becomes -100, which no branch here matches.
		if (showPressPrompt) {
			showStateMusic();
			this.showPressPrompt = false;
			lastKey = -100;
		} else if (showingOverlay) {
			handleSettingsInput();
		} else {
			switch (state) {
			case 4:
				handleBeginInput();
				break;
			case 11:
				// From the target screen, -7 goes to state 17 when a save record was found and
				// straight to play otherwise.
				if (lastKey == -7) {
					if (GameBase.hasSave) {
						setState((byte) 17);
					} else {
						setState((byte) 5);
					}
				}
				break;
			case 5:
				
				// While paused is true the pause panel is drawn and update does not call
				// playScreen.update. Keys also come here while playScreen.levelStartTime is 0.
				if (paused || playScreen.levelStartTime == 0) {
					if (lastKey == -7) {
						paused = false;
						// Restarts the level clock: levelStartTime becomes now and the limit is the time
						// left when play was paused.
						playScreen.levelStartTime = System.currentTimeMillis();
						playScreen.timeLimit = savedTime;
					} else if (lastKey == -1) {
						if (menuSelection > 0) {
							menuSelection--;
						} else {
							menuSelection = 3;
						}
					} else if (lastKey == -2) {
						if (menuSelection < 3) {
							menuSelection++;
						} else {
							menuSelection = 0;
						}
					} else if (lastKey == -5 || lastKey == -6) {
						switch (menuSelection) {
						case 2:
							paused = false;
							setState((byte) 3);
							break;
						case 0:
							paused = false;
							playScreen.levelStartTime = System.currentTimeMillis();
							playScreen.timeLimit = savedTime;

							break;
						case 1:
							backState = state;
							showingOverlay = true;
							overlayReady = false;
							break;
						case 3:
							GameMIDlet.quit();
							
						default:
							break;
						}
					}
				} else {
					// While playing, the play screen sees every key first; -6 also pauses and
					// keeps the remaining time.
					playScreen.handleKey();
					if (lastKey == -6) {
						paused = true;
						savedTime = playScreen.remainingTime;
					}
				}
				break;
			case 3:
				handleMenuInput();
				break;
			case 17:
				if (lastKey == -5 || lastKey == Canvas.KEY_NUM5) {
					setState((byte) 5);
				}
				break;
			case 9:
				if (lastKey == -7) {
					setState((byte) 3);
				}
				break;
			case 8:
				if (lastKey == -7) {
					setState((byte) 3);
				}
				break;
			case 13:
				handleSoundToggle();
				break;
			case 6:
				handleMapInput();
				break;
			case 10:
				subScene.processInput();
				break;
			case 7:
				handleTalkInput();
				break;
			case 12:
				handleOverInput();
				break;
			case 14:
				handleSettingsInput();
				break;
			case 15:
				if (lastKey == -7) {
					setState((byte) 3);
				}
				break;
			}
		}
		// Set after any branch, including keys that matched nothing, so each key is handled once.
		handled = true;
	}

	/**
	 * Runs the timers, animations and transitions of the current state, loads the overlay if
	 * needed, and finally handles a pending key. Because input comes last, a state changed by
	 * input is first animated on the next update.
	 */
	public final void update() {
		if (state == 13) {
			timer++;
			if (timer > 100) {
				timer = 0;
			}
		}
		// Logo and blank states each last 2000 ms of accumulated frame time; at 50 ms a frame that
		// is 40 updates each. Leaving state 1 resets elapsed, so state 2 counts from 0.
		if (state == 1) {
			elapsed += GameCanvas.targetFrameMillis;
			if (elapsed >= 2000) {
				setState((byte) 2);
				elapsed = 0;
			}
		}
		if (state == 2) {
			elapsed += GameCanvas.targetFrameMillis;
			if (elapsed >= 2000) {
				setState((byte) 13);
				elapsed = 0;
			}
		}
		// Steps the menu's introStep animation: 0 moves the logo up-left, 1 to 6 each wait three
		// ticks, 7 waits and then moves it out, 8 lifts it, 9 waits, 10 drops it below the screen,
		// and 11 scrolls creditOffset left to -300 before starting over at 0.
		switch (state) {
		case 3:
			switch (introStep) {
			case 10:
				timer++;
				if (timer == 3) {
					timer = 0;
					flipFlag++;
					flipFlag = flipFlag == 0 ? 1 : 0;
				}
				logoY += 25;
				if (logoY >= SH + 10) {
					introStep = 11;
					creditIndex = 0;
					creditOffset = SW;
				}
				break;
			case 11:
				creditOffset -= 6;
				timer++;
				if (timer > 2) {
					++animIndexB;
					if (animIndexB == 4) {
						animIndexB = 0;
					}
					++animIndexA;
					if (animIndexA == 4) {
						animIndexA = 0;
					}
					creditIndex++;
					timer = 0;
					if (creditIndex == 6) {
						creditIndex = 0;
					}
				}
				if (creditOffset <= -300) {
					introStep = 0;
					logoX = SW;
					logoY = SH;
				}
				break;
			case 3:
				timer++;
				if (timer == 3) {
					timer = 0;
					introStep = 4;
				}
				break;
			case 2:
				timer++;
				if (timer == 3) {
					timer = 0;
					introStep = 3;
				}
				break;
			case 1:
				timer++;
				if (timer == 3) {
					timer = 0;
					introStep = 2;
				}
				break;
			case 9:
				timer++;
				if (timer >= 8) {
					introStep = 10;
				}
				break;
			case 4:
				timer++;
				if (timer == 3) {
					timer = 0;
					introStep = 5;
				}
				break;
			case 5:
				timer++;
				if (timer == 3) {
					timer = 0;
					introStep = 6;
				}
				break;
			case 6:
				timer++;
				if (timer == 3) {
					timer = 0;
					introStep = 7;
				}
				break;
			case 0:
				logoX -= 5;
				logoY -= 5;
				if (logoX <= SW - 40) {
					introStep = 1;
				}
				break;
			// This case falls into case 8, so while in step 7 both bodies run every frame: timer
			// rises twice per frame and logoY is also lifted.
			case 7:
				timer++;
				if (timer >= 15) {
					logoX += 10;
					logoY += 10;
					if (logoX >= SW + 60) {
						introStep = 8;
						timer = 0;
						logoX = SW / 2;
						logoY = SH - 50;
					}
				}
				// falls through
			case 8:
				timer++;
				if (timer == 3) {
					timer = 0;
					flipFlag++;
					flipFlag = flipFlag == 0 ? 1 : 0;
				}
				logoY -= 5;
				if (logoY <= SH - 100) {
					introStep = 9;
					flipFlag = 2;
				}
				break;
			}
		}
		// Loads the overlay images once per opening and resets its selection, then marks it ready
		// for render.
		if (showingOverlay && !overlayReady) {

			if (helpBg == null) {
				helpBg = loadImage("help_di");
			}

			menuSelection = 0;
			if (backButton == null) {
				backButton = loadImage("back");
			}
			if (aboutText == null) {
				aboutText = loadImage("about_txt");
			}
			if (menuPointer == null) {
				menuPointer = loadImage("menu_p");
			}
			if (muImage == null) {
				muImage = loadImage("mu");
			}
			overlayReady = true;
		}
		switch (state) {
		case 3:
			this.updateBg();
			break;
		case 6:
			this.updateMap();
			break;
		// counter wraps after 20 for the glint timing, while the five text rows reveal.
		case 15:
			++counter;
			if (counter > 20) {
				counter = 0;
			}
			this.updateBars(overText, 5, false);
			break;
		// bounce rises by 2 up to 32 first, and only then does bounceTimer rise by 2 up to 32;
		// drawOver keys its key-drop and flash frames off these.
		case 12:

			++flashTimer;
			if (flashTimer > 30) {
				flashTimer = 0;
			}
			if (bounce <= 30) {

				bounce += 2;
			} else {

				if (bounceTimer <= 30) {
					bounceTimer += 2;
				}
			}
			break;
		// The ShopScreen runs until it sets finished, then the target screen follows and the shop
		// is released by setState.
		case 10:

			subScene.tick();
			if (subScene.finished) {
				setState((byte) 11);
			}
			break;
		case 5:
			if (paused) {
				++counter;
				// While paused, counter cycles 0 to 8 to step the pointer's animFrame 0 to 2.
				if (counter >= 0 && counter < 3) {
					animFrame = 0;

				} else if (counter >= 3 && counter < 6) {
					animFrame = 1;
				} else if (counter >= 6 && counter < 9) {
					animFrame = 2;
				} else {
					counter = 0;
				}

			} else {
				++counter;
				playScreen.update();
				// A finished round compares score with the level's target. For example, at level 2
				// (target 5460) a score of 6000 wins, level becomes 3 and the result screen plays
				// the key drop for slot 3.
				if (playScreen.timeOver) {
					if (GoldMinerScreen.score >= levelScores[level]) {
						won = true;
						// Clearing level 6 skips the result screen: level becomes 7 and state 15
						// follows.
						if (level < 6) {
							level++;
							setState((byte) 12);
						} else {
							level = 7;
							setState((byte) 15);
						}

					} else {
						won = false;
						setState((byte) 12);
					}

				}
			}
			break;
		case 4:
			this.updateIntro();
			// The fade only progresses while fadeActive is true; initPixels clears it on every
			// entry to state 4.
			if (fadeActive) {
				fadePixels();
			}
			break;
		case 7:
			this.updateTalk();
			break;
		// counter cycles 0 to 10 for drawCharacter's frame timing.
		case 17:
			++counter;

			if (counter > 10) {
				counter = 0;
			}
			break;
		case 14:
			updateFrame();
			break;
		}
		// A key is handled at most once per update and only when it is not marked handled.
		if (!handled) {
			handleInput();
		}
	}

	/**
	 * Same three-frame step as the pause animation: animFrame goes 0, 1, 2 while counter is 0 to
	 * 8, then counter resets.
	 */
	private void updateFrame() {
		++counter;

		if (counter >= 0 && counter < 3) {
			animFrame = 0;
		} else if (counter >= 3 && counter < 6) {
			animFrame = 1;
		} else if (counter >= 6 && counter < 9) {
			animFrame = 2;
		} else {
			counter = 0;
		}
	}

	/**
	 * Sets the fade rectangle and allocates its pixel buffer, starting fully transparent with the
	 * fade inactive.
	 */
	private void initPixels(int x, int y, int width, int height) {
		this.fadeActive = false;
		this.stepDone = false;
		this.fadeAlpha = 0;
		this.pixelX = x;
		this.pixelY = y;
		this.pixelWidth = width;
		this.pixelHeight = height;
		this.pixels = new int[width * height];

		// The new array is all zero, and the mask keeps only the RGB bits, so every pixel starts
		// as transparent black.
		for (int i = 0; i < this.pixels.length; ++i) {
			this.pixels[i] &= 16777215;
		}

	}

	/**
	 * Draws the buffer with alpha processing, clipped to its own rectangle.
	 */
	private void drawPixels(Graphics g) {
		g.setClip(this.pixelX, this.pixelY, this.pixelWidth, this.pixelHeight);
		g.drawRGB(this.pixels, 0, this.pixelWidth, this.pixelX, this.pixelY,
				this.pixelWidth, this.pixelHeight, true);
	}

	/**
	 * Writes fadeAlpha into the top byte of every pixel while keeping its RGB, then raises
	 * fadeAlpha by 5. The buffer is written before the increase, so it goes 0, 5, and so on up to
	 * 255 after 51 calls.
	 */
	private void fadePixels() {
		for (int i = 0; i < this.pixels.length; ++i) {
			this.pixels[i] = this.fadeAlpha << 24
					| this.pixels[i] & 16777215;
		}

		if (this.fadeAlpha < 255) {
			this.fadeAlpha += 5;
		}

	}

	/**
	 * Keeps the remaining play time and the current state, then parks the screen in state 16,
	 * which no update or render case advances. Music stops and the press prompt is armed.
	 */
	public final void onHideNotify() {
		System.out.println("hidenotify state" + state);
		System.out.println("hidenotify showState" + initialState);
		System.out.println("hidenotify backstate" + backState);

		if (state == 5) {
			savedTime = playScreen.remainingTime;
		}
		backState = state;
		// State 16 matches no case in update's switches, so timers and play stop until
		// onShowNotify restores the state.
		state = 16;
		if (GameBase.musicOn) {
			GameBase.stopMusic();
		}
		this.showPressPrompt = true;
	}

	/**
	 * Restores the state kept by onHideNotify. The initialState test skips the notification that
	 * arrives while the logo state from the constructor is still current.
	 */
	public final void onShowNotify() {
		System.out.println("shownotify state" + state);
		System.out.println("shownotify showState" + initialState);
		System.out.println("shownotify backstate" + backState);

		// After onHideNotify the state is 16, so the saved state is always restored. A return to
		// play restarts the clock from savedTime and sets paused so the pause panel shows first.
		if (state != initialState) {
			if (backState == 5) {
				playScreen.levelStartTime = System.currentTimeMillis();
				playScreen.timeLimit = savedTime;
			}

			// Any other restored state clears paused, so a stale pause flag cannot carry over into
			// a non-play screen.
			paused = backState == 5;
			this.state = backState;
		}
	}

	/**
	 * Restarts the track for the current state when music is on. States without a case, such as
	 * 3's sub-screens 8, 9 and 14, play nothing new.
	 */
	private void showStateMusic() {
		if (GameBase.musicOn) {
			switch (state) {
			case 3:
				playMusic("menu");
				break;
			case 4:
				playMusic("begin");
				break;
			case 5:
				playMusic("paly");
				break;
			case 6:
				playMusic("map");
				break;
			case 7:
				playMusic("heg");
				break;
			case 12:
				playMusic("over");
				break;
			case 17:
				playMusic("paly");
				break;
			}
		}
	}

	/**
	 * Serializes the progress through writeState into a byte array and stores it as the record
	 * "wjzk_1", replacing what SaveStore holds.
	 */
	private void saveProgress() {

		ByteArrayOutputStream bOutputStream;
		DataOutputStream dOutputStream;
		SaveStore rs;
		byte[] data;
		bOutputStream = new ByteArrayOutputStream();
		dOutputStream = new DataOutputStream(bOutputStream);
		try {

			writeState(dOutputStream);
		} catch (IOException e) {
			e.printStackTrace();
		}
		data = bOutputStream.toByteArray();
		rs = new SaveStore("wjzk_1");
		rs.write(data);
		rs.close();
	}

	/**
	 * Sets hasSave from whether the record exists, and only then reads level, score, hook level
	 * and bomb count back from it.
	 */
	private void loadProgress() {

		ByteArrayInputStream bInputStream;
		DataInputStream dInputStream;
		SaveStore rs;
		byte[] data;
		rs = new SaveStore("wjzk_1");
		hasSave = !rs.isEmpty();
		if (!rs.isEmpty()) {
			data = rs.read();
			bInputStream = new ByteArrayInputStream(data);
			dInputStream = new DataInputStream(bInputStream);
			try {
				readState(dInputStream);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		rs.close();
	}

	/**
	 * Record layout, 7 bytes in order: level (1 byte), score (4-byte int), hookLevel (1 byte),
	 * bombCount (1 byte). readState must read in the same order.
	 */
	private void writeState(DataOutputStream dOutput) throws IOException {
		dOutput.writeByte(level);
		dOutput.writeInt(GoldMinerScreen.score);
		dOutput.writeByte(GoldMinerScreen.hookLevel);
		dOutput.writeByte(GoldMinerScreen.bombCount);

	}

	/**
	 * readByte sign-extends, so hookLevel or bombCount values above 127 would come back negative;
	 * level 0 to 7 round-trips unchanged.
	 */
	private void readState(DataInputStream dInput) throws IOException {
		level = dInput.readByte();
		GoldMinerScreen.score = dInput.readInt();
		GoldMinerScreen.hookLevel = dInput.readByte();
		GoldMinerScreen.bombCount = dInput.readByte();
	}
}
