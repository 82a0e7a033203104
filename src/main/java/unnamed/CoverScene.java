/*
 * Shows the cover screen from three images that are loaded once, under one name prefix, into a
 * static array read by render and the static draw helpers. update loads the images if they are
 * missing and steps a counter kept in Config. render draws the third image only while that counter
 * is below 10, so it blinks. Key codes 53 or -5 switch the canvas to screen 2 and reset the
 * counter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CoverScene extends Scene {
    public static Image[] coverImages = new Image[3];
    public static byte imageCount = 3;
    public static String imagePrefix = "z_TT_Cover_";

    public CoverScene(GameCanvas manager) {
        super(manager);
    }

    @Override
    public final void remove() {
    }

    @Override
    public final void update() {
        // The cover's images load lazily on the first update. Until then `render` draws nothing.
        loadAssets();
        advanceFrame();
    }

    @Override
    public final void setLayer(int layer) {
        if (layer == 53 || layer == -5) {
            manager.showScreen((byte) 2);
            Config.navState = 0;
        }
    }

    @Override
    public final void setX(int x) {
    }

    public static void drawBackground(Graphics g) {
        if (coverImages[0] != null) {
            g.drawImage(coverImages[0], 0, 0, 0);
        } else {
            GraphicsUtil.loadImageSet(coverImages, imageCount, imagePrefix);
        }
    }

    public static void loadAssets() {
        if (coverImages[0] == null) {
            GraphicsUtil.loadImageSet(coverImages, imageCount, imagePrefix);
        }
    }

    public static void drawOverlay(Graphics g) {
        if (coverImages[1] != null) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(coverImages[1], 0, 0, 0);
        }
    }

    @Override
    public final void render(Graphics g) {
        if (coverImages[0] != null) {
            drawBackground(g);
            drawOverlay(g);
            if (Config.navState < 10) {
                g.drawImage(coverImages[2], 120, 280, 16 | 1);
            }
        }
    }

    private static void advanceFrame() {
        Config.navState++;
        // The counter cycles from 0 to 20 and then wraps to 0, so the third image shows for 10 of
        // every 21 updates.
        if (Config.navState > 20) {
            Config.navState = 0;
        }
    }
}
