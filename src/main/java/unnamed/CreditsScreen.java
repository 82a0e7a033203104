/*
 * Static text screen: render draws each credit line centered at x 120, then the back label in the
 * bottom-right corner. Only key code -7 reacts, switching to screen 2 and resetting
 * Config.navState, while update, remove and key release do nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CreditsScreen extends Scene
{
    public String creditLines[] =
    {
        "开发商 样例软件工作室",
        "客服电话000-00000000",
        "客服邮箱support@studio.example",
        "示例互动工作室",
        "为仙神传-天界乱 游戏的软件",
        "著作权人。示例互动工作室",
        "在中国大陆从事本",
        "游戏的商业运营。示例互动",
        "工作室同时负责处",
        "理本游戏运营的相关 客户服务",
        "及技术支持。",
    };

    public int backX = Config.charLarge * 9;
    public String backLabel = "返回";

    public CreditsScreen(final GameCanvas display)
    {
        super(display);
    }

    public final void remove() { }

    public final void update() { }

    public final void setLayer(final int keyCode)
    {
        if (keyCode == -7)
        {
            manager.showScreen((byte)2);
            Config.navState = 0;
        }
    }

    public final void setX(final int keyCode)
    {
    }

    public final void render(final Graphics graphics)
    {
        graphics.setColor(0x00FFFFFF);
        graphics.setFont(Config.font);

        // draw
        for (int index = 0; index < creditLines.length; ++index)
        {
            // Rows start at y 20 and step by lineHeight plus 6, so with a 14 pixel line the third
            // entry (index 2) sits at 20 + 2 * 20 = 60.
            graphics.drawString(creditLines[index], 120, 20 + index *
                (Config.lineHeight + 6), Graphics.TOP | Graphics.HCENTER);
        }
        graphics.drawString(backLabel, 236, 316,
            Graphics.BOTTOM | Graphics.RIGHT);
    }
}
