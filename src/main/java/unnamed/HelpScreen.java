/*
 * Shows a fixed help text as a scrollable page of lines with a back label and scroll arrows. The
 * text, back label and arrows are built lazily on first use, and remove() drops only the text,
 * which getHelpLines() then rebuilds. setLayer() moves scrollIndex one line per key press, clamped
 * to the range 0 to length minus visibleLines. render() draws the visibleLines lines starting at
 * scrollIndex.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends Scene {

    private String[] helpLines;
    private byte scrollIndex = 0;
    /**
     * Rows that fit after subtracting one line height and 48 px from the screen height: with
     * lineHeight 16, (320 - 16 - 48) / 16 = 16 rows.
     */
    private byte visibleLines = (byte) ((320 - Config.lineHeight - 8 - 40) / Config.lineHeight);
    private String backLabel;
    private String upArrow;
    private String downArrow;

    public HelpScreen(GameCanvas manager) {
        super(manager);
    }

    private String[] getHelpLines() {
        if (null == helpLines) {
            helpLines = new String[]{
                "{游戏介绍}", 
                "剑与魔法，天使", 
                "与魔兽，在神秘",
                "的依诺斯大陆", 
                "上体验火爆、", 
                "刺激、精彩连绵", 
                "的冒险！通过不", 
                "断地提高自身装", 
                "备和等级，完成", 
                "任务获取丰厚", 
                "的奖励。与天神",
                "大战，拯救世界",
                "改变自己命运！",
                "",
                "{操作}",
                "",
                "菜单界面——",
                "方向键上",
                "（或数字键２）：",
                "向上移动",
                "",
                "方向键下",
                "（或数字键８）：",
                "向下移动",
                "",
                "方向键左",
                "（或数字键４）：",
                "向左移动",
                "",
                "方向键右",
                "（或数字键６）：",
                "向右移动",
                "",
                "左软键",
                "（或数字键５或",
                "五向操纵杆键",
                "的中间键）：",
                "确定",
                "",
                "右软键：返回",
                "",
                "游戏界面——",
                "",
                "方向键上",
                "（或数字键２）：",
                "向上移动",
                "",
                "方向键下",
                "（或数字键８）：",
                "向下移动",
                "",
                "方向键左",
                "（或数字键４）：",
                "向左移动",
                "",
                "方向键右",
                "（或数字键６）：",
                "向右移动",
                "",
                "五向操纵杆键",
                "的中心键",
                "（或数字键５）：",
                "普通攻击 ，",
                "与NPC对话",
                "",
                "数字键1 ：",
                "特殊攻击",
                "",
                "数字键3：",
                "释放必杀",
                "",
                "数字键7：",
                "切换快捷栏道具",
                "",
                "数字键9：",
                "切换快捷栏技能",
                "",
                "数字键0：",
                "释放变身技能",
                "",
                "键盘*键：",
                "使用快捷栏道具",
                "",
                "键盘#键：", 
                "使用快捷栏技能", 
                "",
                "左软键：",
                "调出系统菜单",
                "或确认",
                "",
                "右软键：",
                "返回", 
                "或取消",
                ""
            };
        }
        return helpLines;
    }

    private String getBackLabel() {
        if (null == backLabel) {
            backLabel = "返回";
        }
        return backLabel;
    }

    private String getUpArrow() {
        if (null == upArrow) {
            upArrow = "↑";
        }
        return upArrow;
    }

    private String getDownArrow() {
        if (null == downArrow) {
            downArrow = "↓";
        }
        return downArrow;
    }

    public final void remove() {
        helpLines = null;
    }

    /**
     * Key -7 leaves the screen; -1 or 50 (digit 2) scrolls up and -2 or 56 (digit 8) scrolls down.
     * Other keys are ignored.
     */
    public final void setLayer(int key) {
        switch (key) {
            case -7:
                // From mode 2 it returns to screen 12. Otherwise it goes to screen 2, releases
                // screen 3 and resets the nav state.
                if (GameMenuCanvas.mode == 2) {
                    Navigator.goTo((byte) 12);
                } else {
                    Navigator.goTo((byte) 2);
                    Config.navState = 0;
                    Navigator.manager.manager.releaseModule((byte) 3);
                }
                break;
            case -1:
            case 50:
                scrollIndex--;
                // Clamp at the first line so the index never goes negative.
                scrollIndex = scrollIndex < 0 ? (byte) 0 : scrollIndex;
                break;
            case -2:
            case 56:
                scrollIndex++;
                // Clamp so the last visible row is the last help line; for example, with 90 lines
                // and 16 rows the highest index is 74.
                scrollIndex = scrollIndex > (getHelpLines().length - visibleLines) ? (byte) (getHelpLines().length - visibleLines) : scrollIndex;
                break;
        }
    }

    public final void update() {
    }

    public final void setX(int x) {
    }

    public final void render(Graphics paint) {
        paint.setColor(0);
        paint.fillRect(0, 0, 240, 320);
        paint.setColor(0xffffff);
        for (int i = 0; i < visibleLines; i++) {
            // Row i shows line i + scrollIndex at y = 20 plus one line height per row; the clamps
            // in setLayer bound this index.
            paint.drawString(getHelpLines()[i + scrollIndex], 10, (10 + 10) + i * Config.lineHeight, 0);
        }
        // The back label sits in the bottom-right corner. The arrows are anchored right at 115 and
        // left at 125, so they flank the centre of the 240 px screen.
        paint.drawString(getBackLabel(), 236, 316, Graphics.BOTTOM | Graphics.RIGHT);
        // The up arrow appears only when lines are hidden above; the down arrow appears only while
        // lines remain below.
        if (scrollIndex > 0) {
            paint.drawString(getUpArrow(), 115, 316, Graphics.BOTTOM | Graphics.RIGHT);
        }
        if (scrollIndex < getHelpLines().length - visibleLines) {
            paint.drawString(getDownArrow(), 125, 316, Graphics.BOTTOM | Graphics.LEFT);
        }
    }
}
