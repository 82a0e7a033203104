/*
 * Shows a two-choice screen built from two images and a single confirm label, and leaves it on
 * confirmation. update() loads the image pair lazily and recomputes the layout, render() draws
 * both images and the label through clips, and setLayer() turns keys into the static mode or into
 * the exit. The mode picks which half of each image is visible, and the two images always show
 * opposite halves. On exit the screen frees its own images along with the carousel menu's and the
 * cover scene's.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DifficultyScreen extends Scene {

    public String[] labels = {"确定"};
    public int imageX;
    public int imageY;
    public String imagePrefix;
    public Image[] images;
    public byte imageCount = 2;
    public int buttonWidth;
    public int buttonHeight;
    public static byte mode;
    public int imageWidth;
    public int imageHeight;
    public int imageBottomY;
    public int buttonMargin;
    public int buttonY;

    private void loadImages() {
        if (null == images[0]) {
            GraphicsUtil.loadImageSet(images, imageCount, imagePrefix);
        }
        imageWidth = GraphicsUtil.getImageWidth(images, 0);
        // Each image stacks two frames vertically, so the visible height is half the file. With a
        // 60 px half, imageY = 260 / 3 = 86 and imageBottomY = 86 * 2 = 172.
        imageHeight = GraphicsUtil.getImageHeight(images, 0) / 2;
        imageX = (240 - imageWidth) / 2;
        imageY = (320 - imageHeight) / 3;
        imageBottomY = (320 - imageHeight) / 3 * 2;
    }

    private void drawTopImage(Graphics graphics) {
        if (mode == 0) {
            graphics.setClip(imageX, imageY, imageWidth, imageHeight);
            // Drawing one half-height higher moves the image's lower frame into the clip window.
            GraphicsUtil.drawImageSlot(graphics, images, 0, imageX, imageY - imageHeight);
        } else {
            graphics.setClip(imageX, imageY, imageWidth, imageHeight);
            GraphicsUtil.drawImageSlot(graphics, images, 0, imageX, imageY);
        }
    }

    private void drawBottomImage(Graphics graphics) {
        if (mode == 0) {
            graphics.setClip(imageX, imageBottomY, imageWidth, imageHeight);
            GraphicsUtil.drawImageSlot(graphics, images, 1, imageX, imageBottomY);
        } else {
            graphics.setClip(imageX, imageBottomY, imageWidth, imageHeight);
            GraphicsUtil.drawImageSlot(graphics, images, 1, imageX, imageBottomY - imageHeight);
        }
    }

    private void drawButton(Graphics graphics) {
        // The clip reaches one pixel past the label width on each side.
        graphics.setClip(buttonMargin - 1, buttonY, buttonWidth + 2, buttonHeight);
        GraphicsUtil.drawShadowTextLines(graphics, labels, 0xffffff, 0, buttonMargin, buttonY, buttonHeight);
    }

    public DifficultyScreen(GameCanvas manager) {
        super(manager);
        imagePrefix = "z_TT_Difficulty_";
        buttonWidth = Config.charLarge * 2;
        buttonHeight = Config.lineHeight;
        buttonMargin = 2;
        // Anchors the label to the bottom edge of the 320 px screen.
        buttonY = (320 - buttonHeight);
        images = new Image[imageCount];
        manager.manager.getModule((byte) 5);
        // Kept so the exit path can release the carousel menu's images.
        scene = (CarouselMenu) manager.manager.getModule((byte) 2);
    }

    private void drawAll(Graphics paint) {
        drawTopImage(paint);
        drawBottomImage(paint);
        drawButton(paint);
    }

    public final void remove() {
    }

    public final void update() {
        loadImages();
    }

    private void handleKey(int key) {
        // Key -1 or 50 (digit 2) selects mode 0; key -2 or 56 (digit 8) selects mode 1.
        if (key == -1 || key == 50) {
            mode = 0;
        }
        if (key == -2 || key == 56) {
            mode = 1;
        }
        // Keys -6, -5 or 53 (digit 5) confirm. The screen switches to 15 before the image sets are
        // released, and each release is skipped when that set's slot 0 is already null.
        if (key == -6 || key == -5 || key == 53) {
            Navigator.goTo((byte) 15);
            // Release the menu images that are no longer shown
            if (null != scene.images[0]) {
                GraphicsUtil.releaseImageSet(scene.images, scene.imageCount);
            }
            if (null != CoverScene.coverImages[0]) {
                GraphicsUtil.releaseImageSet(CoverScene.coverImages, CoverScene.imageCount);
            }
            if (null != images[0]) {
                GraphicsUtil.releaseImageSet(images, imageCount);
            }
            Config.navState = 0;
        }
    }

    public CarouselMenu scene;

    public final void setLayer(int key) {
        handleKey(key);
    }

    public final void setX(int x) {
    }

    public final void render(Graphics paint) {
        drawAll(paint);
    }
}
