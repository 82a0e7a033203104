/*
 * Shows a quit screen: the shared background plus two frames loaded from the quit prefix, laid out
 * like the logo screen. update loads the images while they are missing and recomputes the layout
 * on every call. Key -6 goes to screen 2, resets brightness and navState and frees the images; key
 * -7 stops the navigator.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class QuitScreen
extends Scene {
    public int frame0Width;
    public int frame0Height;
    public int frame0X;
    public int frame0Y;
    public int frame1Width;
    public int frame1Height;
    public int frame1X;
    public int frame1Y;
    public Image logoImage;
    public byte imageCount = 2;
    public String imagePrefix = "logo/Quit_";
    public Image[] quitFrames = new Image[this.imageCount];
    public byte firstFrameIndex = 0;
    public byte secondFrameIndex = 1;

    private void loadLogo() {
        // Loads only while logoImage is null. A failed background load keeps it null, so the load
        // is retried on the next update.
        if (this.logoImage == null) {
            try {
                this.logoImage = Image.createImage("/logo/Logo_0.png");
            }
            catch (IOException e) {
                e.printStackTrace();
                System.out.println("ssss");
            }
            GraphicsUtil.loadImageSet(this.quitFrames, this.imageCount, this.imagePrefix);
        }
    }

    private void computeLayout() {
        this.frame0Width = GraphicsUtil.getImageWidth(this.quitFrames, this.firstFrameIndex);
        this.frame0Height = GraphicsUtil.getImageHeight(this.quitFrames, this.firstFrameIndex);
        // Same placement as the logo screen: frame 0 centred both ways, frame 1 centred across and
        // flush with the bottom.
        this.frame0X = (240 - this.frame0Width) / 2;
        this.frame0Y = (320 - this.frame0Height) / 2;
        this.frame1Width = GraphicsUtil.getImageWidth(this.quitFrames, this.secondFrameIndex);
        this.frame1Height = GraphicsUtil.getImageHeight(this.quitFrames, this.secondFrameIndex);
        this.frame1X = (240 - this.frame1Width) / 2;
        this.frame1Y = 320 - this.frame1Height;
    }

    private void drawScreen(Graphics g) {
        // Nothing is drawn until the background has loaded.
        if (this.logoImage != null) {
            g.setClip(0, 0, 240, 320);
            g.drawImage(this.logoImage, 0, 0, 0);
            g.drawImage(this.quitFrames[this.firstFrameIndex], this.frame0X, this.frame0Y, 0);
            g.drawImage(this.quitFrames[this.secondFrameIndex], this.frame1X, this.frame1Y, 0);
        }
    }

    private void handleKey(int keyId) {
        if (keyId == -6) {
            Navigator.goTo((byte)2);
            Config.brightness = 255;
            Config.navState = 0;
            // Nulling logoImage makes the next update reload all three images.
            this.logoImage = null;
            GraphicsUtil.releaseImageSet(this.quitFrames, this.imageCount);
        }
        if (keyId == -7) {
            Navigator.manager.stopped = true;
        }
    }

    public QuitScreen(GameCanvas canvas) {
        super(canvas);
    }

    public final void remove() {
    }

    public final void update() {
        this.loadLogo();
        // Layout runs after loading on each update, so it always reflects the current frames.
        this.computeLayout();
    }

    public final void setLayer(int keyId) {
        this.handleKey(keyId);
    }

    public final void setX(int offset) {
    }

    public final void render(Graphics g) {
        this.drawScreen(g);
    }
}
