/*
 * Holds shared drawing metrics and mutable global settings: the small system font, two cell widths
 * equal to one wide glyph's width plus 2 or 4 pixels, and the font's line height.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class Config
{
    // 特殊字符等尺寸
    public static final Font   font         = Font.getFont(Font.FACE_SYSTEM,
        Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int    charSmall    = font.charWidth('我') + 2;
    public static final int    charLarge    = font.charWidth('我') + 4;
    public static final int    lineHeight   = font.getHeight();

    public static int          brightness    = 0xFF;
    public static byte         navState      = 0;
    public static short        timeout      = 120;
}
