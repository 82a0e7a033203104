/*
 * Plays the intro story. The text scrolls up character by character beneath a mirrored sky
 * picture, with a lightning sprite once the text is high enough. The screen leaves on its own when
 * the text has passed, or when a soft key is pressed. update() steps the sprite and scrolls,
 * render() draws the picture, the clipped text and a skip label, and remove() switches to screen
 * 12 and frees the sprite, text and picture so later getters reload them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends Scene {

    private Sprite sprite;
    private String storyText;
    private Image skyImage;
    /**
     * The text starts one line height above the bottom edge.
     */
    private int scrollY = 320 - Config.lineHeight;
    // Height of the story text block once it is wrapped into rows.
    private short textHeight = (short) (getStoryText().length() / (220 / Config.charLarge) * Config.charLarge);

    public StoryScreen(GameCanvas manager) {
        super(manager);
    }

    private String getStoryText() {
        if (storyText == null) {
            storyText = "神创造了天使与凡人，天使们作为神的使者，一直生活在天界里，"
                    + "凡人则生活在依诺斯这片大陆上。作为神的子民，凡人一直信奉供养着神。"
                    + "依诺斯大陆变得繁荣昌盛，可是渐渐的人们开始变得残忍，贪婪也失去了对神的信仰。"
                    + "这使得神极为愤怒，命令神的使者，天使去毁灭依诺斯大陆。"
                    + "天使中的最高级别的大神官玛琪迪尔接受了神的旨意，要消灭凡人。"
                    + "但是天使中有一部分人希望再给凡人一次机会，相信人们内心残存的善良之处。"
                    + "由此发动了天界之战，善良的圣女艾丽斯为了保护凡人拼死对抗大神官玛琪迪，"
                    + "但在战斗中失败，堕入凡世，只有她解除四处封印，夺回天神的力量才能对抗玛琪迪尔。"
                    + "拯救依诺斯大陆的命运就掌握在她的手中!";
        }
        return storyText;
    }

    private Sprite getSprite() {
        if (sprite == null) {
            sprite = new Sprite("/shandian.sprite", "/shandian.png");
        }
        return sprite;
    }

    private Image getSkyImage() {
        if (skyImage == null) {
            try {
                skyImage = Image.createImage("/sky.png");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return skyImage;
    }

    public final void remove() {
        Navigator.manager.showScreen((byte) 12);
        Navigator.manager.manager.getModule((byte) 12).push();
        // scrollY is reset so the scroll starts from the bottom edge next time.
        scrollY = 320;
        storyText = null;
        sprite.release();
        Sprite.clearShared();
        sprite = null;
        skyImage = null;
    }

    public final void update() {
        getSprite().step();
        // Scroll the text upward until all of it has passed, then leave the screen.
        if (scrollY > ((10 + 20) + getSkyImage().getHeight()) - textHeight) {
            scrollY -= 3;
        } else {
            remove();
        }
    }

    public final void setLayer(int key) {
        switch (key) {
            case -6:
            case -5:
                remove();
                break;
            default:
                break;
        }
    }

    public final void setX(int x) {
    }

    public final void render(Graphics paint) {
        if (scrollY >= 150) {
            // The picture is drawn right-anchored at x 120, then again mirrored and left-anchored
            // there, forming a symmetric picture centred on the 240 px screen.
            paint.drawImage(getSkyImage(), 120, 14, Graphics.TOP | Graphics.RIGHT);
            paint.drawRegion(getSkyImage(), 0, 0, getSkyImage().getWidth(), getSkyImage().getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 120, 14, Graphics.TOP | Graphics.LEFT);
        } else if (scrollY < 150) {
            // Below y 150 the picture is skipped on every fourth sprite frame, so it flickers
            // while the lightning is drawn across its middle.
            if (getSprite().frame % 4 != 0) {
                paint.drawImage(getSkyImage(), 120, 14, Graphics.TOP | Graphics.RIGHT);
                paint.drawRegion(getSkyImage(), 0, 0, getSkyImage().getWidth(), getSkyImage().getHeight(), javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, 120, 14, Graphics.TOP | Graphics.LEFT);
            }
            getSprite().draw(paint, 120, 14 + (getSkyImage().getHeight() >> 1));
        }
        paint.setColor(0xffffff);
        paint.setClip(8 + 4, (10 + 20) + getSkyImage().getHeight(), 220, 260 - getSkyImage().getHeight());
        // Draw the text one character at a time in rows 220 px wide
        for (int i = 0; i < getStoryText().length(); i++) {
            // Characters per row are 220 / charLarge. With a 20 px pad that gives 11 per row,
            // and character 11 starts the second row.
            paint.drawString(new StringBuffer().append(getStoryText().charAt(i)).toString(), 8 + 4 + (i % (220 / Config.charLarge)) * Config.charLarge, scrollY + (i / (220 / Config.charLarge)) * Config.charLarge, 0);
        }
        paint.setClip(0, 0, 240, 320);
        paint.setColor(0xEEAACC);
        paint.drawString("跳过", 2 + 2, 316, Graphics.BOTTOM | Graphics.LEFT);
    }
}
