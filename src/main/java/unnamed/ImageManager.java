/*
 * Lazily loads and caches the game's PNG images in two static arrays: 43 fixed slots addressed by
 * numeric id and 40 goods slots whose file names are built from the id. getImage and getGoodsImage
 * load a slot on first request and return the cached Image afterwards, while unloadImage empties a
 * fixed slot so the next getImage reads the file again. The single instance is built in the static
 * initialiser and works only on static state, so every caller shares one cache.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageManager {

    /**
     * Created once in the static block; the private constructor leaves getInstance() as the only
     * way to reach an ImageManager.
     */
    private static ImageManager instance;
    /**
     * Slot i holds the image for id i, or null until it is loaded and again after it is unloaded.
     */
    private static Image[] images;
    private static Image[] goodsImages;

    private ImageManager() {
    }

    static {
        instance = new ImageManager();
        // These sizes bound the valid ids: 0 to 42 for images and 0 to 39 for goods images.
        images = new Image[43];
        goodsImages = new Image[40];
    }

    /**
     * Returns the instance built in the static block, so it is set as soon as the class is loaded.
     */
    public static ImageManager getInstance() {
        return instance;
    }

    public final Image getImage(byte id) {
        // Loads only when the id is within the array and the slot is still empty; the same id then
        // returns the same Image object until unloadImage clears it.
        if (id < images.length && images[id] == null) {
            loadImage(id);
        }
        return images[id];
    }

    /**
     * Maps each id from 0 to 42 to one fixed resource path and stores the decoded image in that
     * slot. The cases are not in numeric order, so find a case by its number, not its position.
     */
    public static void loadImage(byte id) {
        try {
            switch (id) {
                case 0: {
                    // Each case returns right after storing its image, so one file is read per
                    // call.
                    images[id] = Image.createImage("/numl.png");
                    return;
                }
                case 1: {
                    images[id] = Image.createImage("/nums.png");
                    return;
                }
                case 15: {
                    images[id] = Image.createImage("/numll.png");
                    return;
                }
                case 3: {
                    images[id] = Image.createImage("/numm.png");
                    return;
                }
                case 40: {
                    images[id] = Image.createImage("/kj.png");
                    return;
                }
                case 2: {
                    images[id] = Image.createImage("/kx.png");
                    return;
                }
                case 27: {
                    images[id] = Image.createImage("/yue.png");
                    return;
                }
                case 6: {
                    images[id] = Image.createImage("/particle.png");
                    return;
                }
                case 23: {
                    images[id] = Image.createImage("/handy.png");
                    return;
                }
                case 34: {
                    images[id] = Image.createImage("/taskAlert1.png");
                    return;
                }
                case 35: {
                    images[id] = Image.createImage("/taskAlert2.png");
                    return;
                }
                case 36: {
                    images[id] = Image.createImage("/taskAlert3.png");
                    return;
                }
                case 32: {
                    images[id] = Image.createImage("/fontExp.png");
                    return;
                }
                case 19: {
                    images[id] = Image.createImage("/nameFrame.png");
                    return;
                }
                case 38: {
                    images[id] = Image.createImage("/valueup.png");
                    return;
                }
                case 39: {
                    images[id] = Image.createImage("/valuedown.png");
                    return;
                }
                case 26: {
                    images[id] = Image.createImage("/point.png");
                    return;
                }
                case 7: {
                    images[id] = Image.createImage("/sun.png");
                    return;
                }
                case 8: {
                    images[id] = Image.createImage("/blood.png");
                    return;
                }
                case 21: {
                    images[id] = Image.createImage("/armtou.png");
                    return;
                }
                case 4: {
                    images[id] = Image.createImage("/evasion.png");
                    return;
                }
                case 24: {
                    images[id] = Image.createImage("/experience.png");
                    return;
                }
                case 18: {
                    images[id] = Image.createImage("/cloudTop.png");
                    return;
                }
                case 17: {
                    images[id] = Image.createImage("/cloudBottom.png");
                    return;
                }
                case 22: {
                    images[id] = Image.createImage("/goodstou.png");
                    return;
                }
                case 25: {
                    images[id] = Image.createImage("/loading.png");
                    return;
                }
                case 12: {
                    images[id] = Image.createImage("/attackcount.png");
                    return;
                }
                case 13: {
                    images[id] = Image.createImage("/attackcountl.png");
                    return;
                }
                case 14: {
                    images[id] = Image.createImage("/attackcounts.png");
                    return;
                }
                case 30: {
                    images[id] = Image.createImage("/headboss.png");
                    return;
                }
                case 28: {
                    images[id] = Image.createImage("/headmomo.png");
                    return;
                }
                case 29: {
                    images[id] = Image.createImage("/headhero.png");
                    return;
                }
                case 37: {
                    images[id] = Image.createImage("/lvnum.png");
                    return;
                }
                case 5: {
                    images[id] = Image.createImage("/talkFrame.png");
                    return;
                }
                case 16: {
                    images[id] = Image.createImage("/alert.png");
                    return;
                }
                case 33: {
                    images[id] = Image.createImage("/screenEffect.png");
                    return;
                }
                case 9: {
                    images[id] = Image.createImage("/hp.png");
                    return;
                }
                case 10: {
                    images[id] = Image.createImage("/mp.png");
                    return;
                }
                case 41: {
                    images[id] = Image.createImage("/num_yellow.png");
                    return;
                }
                case 42: {
                    images[id] = Image.createImage("/num_green.png");
                    return;
                }
                case 31: {
                    images[id] = Image.createImage("/shadow.png");
                    return;
                }
                case 20: {
                    images[id] = Image.createImage("/down.png");
                    return;
                }
                case 11: {
                    images[id] = Image.createImage("/sp.png");
                    return;
                }
            }
        } catch (Exception e) {
            // Any failure, such as a missing resource, is printed and swallowed; the slot stays
            // null, so getImage returns null and tries the file again on its next call.
            System.out.println("ImageManager ----------> createImage  -----------> error");
            e.printStackTrace();
        }
    }

    public static void unloadImage(byte id) {
        // Drops the cached reference so the image can be reclaimed once no caller holds it; the
        // next getImage(id) reloads it from the resource.
        images[id] = null;
    }

    /**
     * Same lazy pattern as getImage but keyed by an int; a failed load leaves the slot null and is
     * retried on the next request.
     */
    public final Image getGoodsImage(int id) {
        if (id < goodsImages.length && goodsImages[id] == null) {
            loadGoodsImage(id);
        }
        return goodsImages[id];
    }

    private static void loadGoodsImage(int id) {
        try {
            // The path is built from the id, so id 7 reads /goods/goods7.png.
            goodsImages[id] = Image.createImage(new StringBuffer("/goods/goods").append(id).append(".png").toString());
        } catch (Exception e) {
            // Prints the failing id, then the stack trace.
            System.out.println(new StringBuffer("创建物品图片错误:  ").append(id).toString());
            e.printStackTrace();
        }
    }
}
