/*
 * Shows a two-frame logo over a full background on a 240 by 320 screen and handles two key codes.
 * The first successful update loads the background and both frames and computes their placement.
 * render draws them only once the background is loaded, and draws a back image while
 * CarouselMenu.exitRequested is set. Key -6 makes a platform request and then either stops the
 * navigator (when paused) or turns music off. Key -7 moves to screen 2 when exit was requested,
 * freeing the images.
 */
package unnamed;

import com.gardelin.midlet.GardeLinMidlet;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LogoScreen
extends Scene {
    public int frame0Width;
    public int frame0Height;
    public int frame0X;
    public int frame0Y;
    public int frame1Width;
    public int frame1Height;
    public int frame1X;
    public int frame1Y;
    private Image backImage;
    public Image logoImage;
    /**
     * Number of frames loaded from imagePrefix, and the length of logoFrames.
     */
    public byte imageCount = 2;
    public String imagePrefix = "logo/Wap_";
    public Image[] logoFrames = new Image[this.imageCount];
    public byte firstFrameIndex = 0;
    public byte secondFrameIndex = 1;

    private void loadLogo() {
        // Loads once. If the background fails to load it stays null, so the whole load and layout
        // repeat on the next update.
        if (this.logoImage == null) {
            try {
                this.logoImage = Image.createImage("/logo/Logo_0.png");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            GraphicsUtil.loadImageSet(this.logoFrames, this.imageCount, this.imagePrefix);
            this.computeLayout();
        }
    }

    private void computeLayout() {
        this.frame0Width = GraphicsUtil.getImageWidth(this.logoFrames, this.firstFrameIndex);
        this.frame0Height = GraphicsUtil.getImageHeight(this.logoFrames, this.firstFrameIndex);
        // Frame 0 is centred both ways. Frame 1 is centred across and sits on the bottom edge, so
        // a 200 by 40 frame 1 lands at (20, 280).
        this.frame0X = (240 - this.frame0Width) / 2;
        this.frame0Y = (320 - this.frame0Height) / 2;
        this.frame1Width = GraphicsUtil.getImageWidth(this.logoFrames, this.secondFrameIndex);
        this.frame1Height = GraphicsUtil.getImageHeight(this.logoFrames, this.secondFrameIndex);
        this.frame1X = (240 - this.frame1Width) / 2;
        this.frame1Y = 320 - this.frame1Height;
    }

    private void handleKey(int keyId) {
        if (keyId == -6) {
            try {
                GardeLinMidlet.getInstance().platformRequest("http://portal.example/gamecms/go/jpgd");
            }
            catch (ConnectionNotFoundException e) {
                e.printStackTrace();
            }
            // When paused, stop the navigator; otherwise silence music and reset musicState of
            // module 5.
            if (CarouselMenu.paused) {
                Navigator.manager.stopped = true;
            } else {
                LogoScene.musicEnabled = false;
                LogoScene.stopMusic();
                LogoScene scene = (LogoScene)Navigator.manager.manager.getModule((byte)5);
                scene.musicState = 0;
            }
            // The back image is dropped after either key and reloaded by getBackImage when next
            // drawn.
            this.backImage = null;
        }
        if (keyId == -7) {
            // Leaving frees both logo images and resets brightness and navState before clearing
            // the flag, so a later update reloads them.
            if (CarouselMenu.exitRequested) {
                Navigator.goTo((byte)2);
                this.logoImage = null;
                GraphicsUtil.releaseImageSet(this.logoFrames, this.imageCount);
                Config.brightness = 255;
                Config.navState = 0;
                CarouselMenu.exitRequested = false;
            }
            if (CarouselMenu.paused) {
                Navigator.manager.stopped = true;
            }
            this.backImage = null;
        }
    }

    private Image getBackImage() {
        // Lazy load; if loading fails the field stays null and the load is tried again on the next
        // call.
        if (this.backImage == null) {
            try {
                this.backImage = Image.createImage("/logo/back.png");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.backImage;
    }

    private void drawScreen(Graphics g) {
        if (this.logoImage != null) {
            // Clip to the full screen. Anchor 0 places each image by its top-left corner.
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.logoImage, 0, 0, 0);
            g.drawImage(this.logoFrames[this.firstFrameIndex], this.frame0X, this.frame0Y, 0);
            g.drawImage(this.logoFrames[this.secondFrameIndex], this.frame1X, this.frame1Y, 0);
        }
        if (CarouselMenu.exitRequested) {
            // Placed relative to frame 1, 176 pixels right and 16 down, and drawn whenever
            // exitRequested is set, even if logoImage is null.
            g.drawImage(this.getBackImage(), this.frame1X + 176, this.frame1Y + 16, 0);
        }
    }

    public LogoScreen(GameCanvas canvas) {
        super(canvas);
    }

    public final void remove() {
    }

    public final void update() {
        this.loadLogo();
    }

    /**
     * Key codes arrive through setLayer and go straight to handleKey.
     */
    public final void setLayer(int keyId) {
        this.handleKey(keyId);
    }

    public final void setX(int offset) {
    }

    public final void render(Graphics g) {
        this.drawScreen(g);
    }
}
