/*
 * Static drawing helpers for a 240x320 screen: clipped image drawing, outlined text, numbers drawn
 * from digit strip images, translucent fills, and loading numbered PNG sets. Several helpers reset
 * the clip to the full 240x320 screen rather than the caller's earlier clip, so callers cannot
 * rely on a clip set before the call. Digit routines turn characters into cell indexes through
 * digitIndexOf and pick a cell by shifting the strip under a clip.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GraphicsUtil {
    /**
     * Shows a width by height window at x,y, where the offsets pick which part of the image
     * appears; offset (16,0) with width 8 shows image columns 16 to 23. A null image draws nothing
     * and leaves the clip alone.
     */
    public static void drawClipped(int x, int y, int width, int height, int offsetX, int offsetY, Image image, Graphics g) {
        if (image != null) {
            g.setClip(x, y, width, height);
            g.drawImage(image, x - offsetX, y - offsetY, 20);
            g.setClip(0, 0, 240, 320);
        }
    }

    /**
     * Draws eight copies one pixel away in each direction in the outline color, then the text on
     * top; the graphics are left in textColor and font.
     */
    public static void drawOutlinedText(Graphics g, Font font, String text, int x, int y, int textColor, int outlineColor, int anchor) {
        g.setFont(font);
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y - 1, anchor);
        g.drawString(text, x + 1, y + 1, anchor);
        g.drawString(text, x - 1, y + 1, anchor);
        g.drawString(text, x + 1, y - 1, anchor);
        g.drawString(text, x - 1, y, anchor);
        g.drawString(text, x + 1, y, anchor);
        g.drawString(text, x, y + 1, anchor);
        g.drawString(text, x, y - 1, anchor);
        g.setColor(textColor);
        g.drawString(text, x, y, anchor);
    }

    /**
     * Uses a vertical strip of ten digit rows, each height/10 tall, with the number's right edge
     * at x and bottom at y. For 42 with w 8 and h 10, the clip covers x-16 to x and y-10 to y, and
     * '2' is drawn at y-30 so its row lands in the clip. A '-' gives -1, placing the image below
     * the clip, so it shows blank.
     */
    public static void drawNumberRight(Graphics g, Image digits, int value, int x, int y) {
        String s;
        int n = (s = String.valueOf(value)).length();
        int w = digits.getWidth();
        int h = digits.getHeight() / 10;
        g.setClip(x - n * w, y - h, n * w, h);
        for (int i = n - 1; i >= 0; --i) {
            int v = digitIndexOf(s.charAt(i));
            g.drawImage(digits, x - (n - i) * w, y - h * (v + 1), 0);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Index of c in the digit string, or -1 for any other character such as '-'.
     */
    private static int digitIndexOf(char c) {
        int index = -1;
        int len = "0123456789".length();
        for (int i = 0; i < len; ++i) {
            if ("0123456789".charAt(i) == c) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Strip laid out horizontally, ten cells of width/10. Any number of two or more digits shifts
     * left by one cell only; 42 at x 100 with w 8 puts '4' at 92 and '2' at 100. Non-digits are
     * skipped but still take up their cell position.
     */
    public static void drawDigitsHorizontal(Graphics g, Image digits, int value, int x, int y) {
        String a;
        int n = (a = String.valueOf(value)).length();
        int w = digits.getWidth() / 10;
        int h = digits.getHeight();
        if (n > 1) {
            x -= w;
        }
        for (int i = 0; i < n; ++i) {
            int v = digitIndexOf(a.charAt(i));
            if (v != -1) {
                drawClipped(x + i * w, y, w, h, v * w, 0, digits, g);
            }
        }
    }

    /**
     * Same placement as the horizontal version, but cells are stacked vertically, each height/10
     * tall.
     */
    public static void drawDigitsVertical(Graphics g, Image digits, int value, int x, int y) {
        String s;
        int h;
        int n = (s = String.valueOf(value)).length();
        int pw = digits.getWidth();
        h = digits.getHeight() / 10;
        if (n > 1) {
            x -= pw;
        }
        for (int i = 0; i < n; ++i) {
            int v = digitIndexOf(s.charAt(i));
            if (v != -1) {
                drawClipped(x + i * pw, y, pw, h, 0, v * h, digits, g);
            }
        }
    }

    /**
     * Builds a width by height ARGB array per call; alpha should be 0 to 255 and color a 24-bit
     * RGB, since higher color bits are ORed into the alpha byte. Alpha 128 with 0xFF0000 gives
     * 0x80FF0000.
     */
    public static void fillColorRect(Graphics g, int x, int y, int width, int height, int color, int alpha) {
        // A fully transparent fill changes nothing; MicroEmulator's drawRGB would paint it opaque.
        if (alpha <= 0) {
            return;
        }
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; ++i) {
            pixels[i] = alpha << 24 | color;
        }
        g.drawRGB(pixels, 0, 0, x, y, width, height, true);
    }

    /**
     * Lines are placed lineHeight apart from baseY with the top-left anchor in Config.font.
     */
    public static void drawTextLines(Graphics g, String[] texts, int textColor, int baseX, int baseY, int lineHeight) {
        int i = 0;
        while (i < texts.length) {
            g.setColor(textColor);
            g.setFont(Config.font);
            g.drawString(texts[i], baseX, baseY + lineHeight * i, 0);
            ++i;
        }
    }

    /**
     * Per line, eight outline copies one pixel away are drawn before the text in textColor.
     */
    public static void drawShadowTextLines(Graphics g, String[] texts, int outlineColor, int textColor, int baseX, int baseY, int lineHeight) {
        for (int i = 0; i < texts.length; ++i) {
            g.setColor(outlineColor);
            g.setFont(Config.font);
            g.drawString(texts[i], baseX + 1, baseY + lineHeight * i + 1, 0);
            g.drawString(texts[i], baseX - 1, baseY + lineHeight * i - 1, 0);
            g.drawString(texts[i], baseX + 1, baseY + lineHeight * i - 1, 0);
            g.drawString(texts[i], baseX - 1, baseY + lineHeight * i + 1, 0);
            g.drawString(texts[i], baseX + 1, baseY + lineHeight * i, 0);
            g.drawString(texts[i], baseX - 1, baseY + lineHeight * i, 0);
            g.drawString(texts[i], baseX, baseY + lineHeight * i + 1, 0);
            g.drawString(texts[i], baseX, baseY + lineHeight * i - 1, 0);
            g.setColor(textColor);
            g.drawString(texts[i], baseX, baseY + lineHeight * i, 0);
        }
    }

    /**
     * Loads /prefix0.png up to /prefix(count-1).png; prefix "bg" with count 3 loads /bg0.png to
     * /bg2.png. A failed load prints the error, leaves that entry as it was and moves on; arr
     * needs at least count slots.
     */
    public static void loadImageSet(Image[] arr, int count, String prefix) {
        for (int i = 0; i < count; ++i) {
            try {
                arr[i] = Image.createImage(new StringBuffer("/").append(prefix).append(i).append(".png").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void releaseImageSet(Image[] arr, int count) {
        for (int i = 0; i < count; ++i) {
            arr[i] = null;
        }
        System.gc();
    }

    /**
     * Draws from the least significant digit leftwards in 8x11 cells and returns the x just past
     * the last cell. For 305 at x 10: n3 is 26, so '5' goes at 26, '0' at 18 and '3' at 10, and 34
     * is returned.
     */
    public static int drawCounter(Graphics g, Image[] arr, int index, int x, int y, int value) {
        int n = String.valueOf(value).length();
        int n2 = value;
        int n3 = x + (n - 1) * 8;
        for (int i = 0; i < n; ++i) {
            g.setClip(n3 - i * 8, y, 8, 11);
            g.drawImage(arr[index], n3 - i * 8, y - n2 % 10 * 11, 20);
            n2 /= 10;
        }
        g.setClip(0, 0, 240, 320);
        return n3 + 8;
    }

    public static void drawImageSlot(Graphics g, Image[] arr, int index, int x, int y) {
        if (arr[index] != null) {
            g.drawImage(arr[index], x, y, 0);
        }
    }

    /**
     * The image at arr[index] must be non-null, as drawRegion needs a real image; it is placed by
     * its top-left corner.
     */
    public static void drawImageRegion(Graphics g, Image[] arr, int index, int srcX, int srcY, int w, int h, int transform, int destX, int destY) {
        g.drawRegion(arr[index], srcX, srcY, w, h, transform, destX, destY, 0);
    }

    /**
     * An empty slot reports width 0.
     */
    public static int getImageWidth(Image[] arr, int index) {
        return imageWidth(arr[index]);
    }

    private static int imageWidth(Image image) {
        if (image != null) {
            return image.getWidth();
        }
        return 0;
    }

    /**
     * An empty slot reports height 0.
     */
    public static int getImageHeight(Image[] arr, int index) {
        return imageHeight(arr[index]);
    }

    private static int imageHeight(Image image) {
        if (image != null) {
            return image.getHeight();
        }
        return 0;
    }
}
