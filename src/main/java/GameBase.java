import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Base of the screens: the 240 x 320 screen, the key being handled, the shared flags, and the
 * helpers that load images and music and draw parts of images. The drawing helpers clip to the
 * image, so no size of image makes them throw.
 */
public class GameBase {
    public static final int SW = 240;
    public static final int SH = 320;
    public static int lastKey;
    // A key is pending while handled is false.
    public static boolean handled = true;
    public static boolean popupShown;
    public static boolean musicOn;
    public static boolean hasSave;
    public static boolean pointerFlag;
    public static Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Player player;
    public int counter;
    public int stateTicks;

    /**
     * Number keys 2, 8, 4, 6 and 5 become up, down, left, right and select.
     */
    public static int mapKey(int key) {
        switch (key) {
            case Canvas.KEY_NUM2:
                return -1;
            case Canvas.KEY_NUM8:
                return -2;
            case Canvas.KEY_NUM4:
                return -3;
            case Canvas.KEY_NUM6:
                return -4;
            case Canvas.KEY_NUM5:
                return -5;
        }
        return key;
    }

    public static Image loadImage(String name) {
        try {
            return Image.createImage("/" + name + ".png");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Plays the track in a loop, in place of the one playing.
     */
    public static void playMusic(String name) {
        stopMusic();
        try {
            player = Manager.createPlayer(GameBase.class.getResourceAsStream("/" + name + ".mid"), "audio/midi");
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void stopMusic() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * Draws the w x h part of img that starts at (srcX, srcY) at (x, y).
     */
    public static void drawRegion(Image img, int srcX, int srcY, int x, int y, int w, int h, Graphics g) {
        drawPart(img, srcX, srcY, x, y, w, h, Sprite.TRANS_NONE, g);
    }

    /**
     * Draws the w x h cell at column frame and row row of a sprite sheet.
     */
    public static void drawFrame(Image img, int frame, int x, int y, int w, int h, int row, Graphics g) {
        drawPart(img, frame * w, row * h, x, y, w, h, Sprite.TRANS_NONE, g);
    }

    /**
     * Draws the w x h cell at column frame of a one-row sprite sheet, mirrored when asked.
     */
    public static void drawFrame(Image img, int frame, int x, int y, int w, int h, Graphics g, boolean mirrored) {
        drawPart(img, frame * w, 0, x, y, w, h, mirrored ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, g);
    }

    private static void drawPart(Image img, int srcX, int srcY, int x, int y, int w, int h, int transform, Graphics g) {
        if (srcX < 0) {
            x -= srcX;
            w += srcX;
            srcX = 0;
        }
        if (srcY < 0) {
            y -= srcY;
            h += srcY;
            srcY = 0;
        }
        w = Math.min(w, img.getWidth() - srcX);
        h = Math.min(h, img.getHeight() - srcY);
        if (w > 0 && h > 0) {
            g.drawRegion(img, srcX, srcY, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Draws the decimal digits of value from x, each the w x h cell d of the digit strip, gap px
     * apart.
     */
    public static void drawNumber(Graphics g, Image digits, int w, int h, int gap, int value, int x, int y) {
        drawDigits(g, digits, w, h, gap, String.valueOf(value), x, y);
    }

    /**
     * Like drawNumber, with leading zeros to five digits.
     */
    public static void drawNumberPadded(Graphics g, Image digits, int w, int h, int gap, int value, int x, int y) {
        String text = String.valueOf(value);
        while (text.length() < 5) {
            text = "0" + text;
        }
        drawDigits(g, digits, w, h, gap, text, x, y);
    }

    private static void drawDigits(Graphics g, Image digits, int w, int h, int gap, String text, int x, int y) {
        for (int i = 0; i < text.length(); i++) {
            drawRegion(digits, (text.charAt(i) - '0') * w, 0, x + i * (w + gap), y, w, h, g);
        }
    }
}
