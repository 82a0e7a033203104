/*
 * Shows a short-lived popup, usually a number, tied to a Combatant and drawn at its world position
 * minus the screen camera. The constructor fixes the start point from kind and the owner's
 * position. draw is then called each frame: it picks an image set by kind, sometimes switching
 * sets after a delay, and moves the popup up 1 px. Kind 5 is the exception; it re-anchors above
 * its moving owner and climbs by its step count. Once more than 1000 ms have passed since
 * creation, draw takes the effect out of the owner's popup vector instead of drawing it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effect {

    // ---- 字段 ----
    public short posX, posY;          // 坐标
    public Combatant owner;              // 所属作用对象
    public int value;                // 显示的数值
    public byte kind;               // 特效类型
    public long spawnTime;            // 创建时间，用于动画效果
    /**
     * Grows by one on each draw of a kind 5 effect, and dropStep multiplies it by the step size,
     * so after 10 draws the icon sits 40 + 10 px above the owner.
     */
    public short stepCount;               // 累计上升步数，用于类型5的动画

    // ---- 构造函数 ----
    public Effect(Combatant owner, int value, byte kind) {

        this.owner = owner;
        this.value = value;
        this.kind = kind;
        updateByKind(this.kind); // 按类型设置初始位置
        this.spawnTime = System.currentTimeMillis();   //记录创建时间
    }

    // ---- 私有辅助方法 ----
    private void updateByKind(byte t) {
        // Kinds 1, 2, 3 and 6 start 20 px above the owner. Kind 4 starts 20 px toward owner.phase
        // (0 up, 1 down, 2 left, 3 right). Other kinds keep 0,0; for kind 5, dropStep places it
        // before its first drawing.
        switch (t) {
            case 1:
            case 2:
            case 3:
            case 6:
                setX(owner.getX());
                setY(owner.getY() - 20);
                break;
            case 4: // 按朝向偏移
                switch (owner.phase) {
                    case 0:
                        setX(owner.getX());
                        setY(owner.getY() - 20);
                        break;
                    case 1:
                        setX(owner.getX());
                        setY(owner.getY() + 20);
                        break;
                    case 2:
                        setX(owner.getX() - 20);
                        setY(owner.getY());
                        break;
                    case 3:
                        setX(owner.getX() + 20);
                        setY(owner.getY());
                        break;
                }
                break;
        }
    }

    private void setX(int v) {
        // The int is cast to short, so values outside -32768..32767 wrap around.
        this.posX = (short) v;
    }

    private void setY(int v) {
        this.posY = (short) v;
    }

    private void applyOffset(byte yDelta) {
        switch (this.kind) {
            case 5: // 类型5不额外偏移
                break;
            default: // 其他特效统一上移
                // Lowering posY moves the popup up the screen; draw passes 1, so it rises one
                // pixel per frame.
                setY(this.posY - yDelta);
                break;
        }
    }

    private void dropStep(byte numberOfStepsAfer) {
        switch (this.kind) {
            case 5: // 类型5跟随对象并逐步上升
                setX(owner.getX());
                // With step 1 the first draw puts it 40 px above the owner, the next 41, then 42,
                // while x keeps tracking the owner.
                setY(owner.getY() - 40 - numberOfStepsAfer * this.stepCount);
                this.stepCount++;
                break;
        }
    }

    // ---- 公开方法 ----
    public final void draw(GameScreen screen, Graphics g) {
        // Expiry is checked before any drawing, so an effect older than 1000 ms disappears on that
        // frame.
        if (isExpired()) {
            removeFromOwner();
            return;
        }

        // Runs before drawing so a kind 5 effect appears at its updated spot; other kinds are
        // untouched.
        dropStep((byte) 1);
        switch (this.kind) {
            case 1:
            case 3:
            case 4:
                drawFrame(screen, g, (byte) 1);
                break;
            case 2:
                // Kind 2 uses image set 3 for its first 200 ms, then set 1 like kinds 1, 3 and 4.
                if (System.currentTimeMillis() - spawnTime >= 200) {

                    drawFrame(screen, g, (byte) 1);
                } else {
                    drawFrame(screen, g, (byte) 3);
                }

                break;
            case 5:
                drawImageFrame(screen, g, (byte) 4);
                break;
            case 6:
                drawTimedFrame(screen, g);
                break;
        }
        applyOffset((byte) 1);
    }

    private void drawFrame(GameScreen screen, Graphics g, byte type) {
        System.out.println();
        // World to screen: posX 300 with cameraX 240 draws at x 60.
        GraphicsUtil.drawDigitsHorizontal(g, ImageManager.getInstance().getImage(
                type), value, posX - screen.world.cameraX,
                posY - screen.world.cameraY);
    }

    private void drawImageFrame(GameScreen screen, Graphics g, byte type) {
        // TOP|HCENTER puts the image's top edge centered on posX.
        g.drawImage(ImageManager.getInstance().getImage(type),
                posX - screen.world.cameraX, posY - screen.world.cameraY,
                Graphics.TOP | Graphics.HCENTER);
    }

    private void drawTimedFrame(GameScreen screen, Graphics g) {
        // Image set 0 for the first 333 ms, set 1 afterwards.
        if (System.currentTimeMillis() - spawnTime < 333) {
            GraphicsUtil.drawDigitsHorizontal(g, ImageManager.getInstance().getImage(
                    (byte) 0), value, posX - screen.world.cameraX,
                    posY - screen.world.cameraY);
        } else {
            GraphicsUtil.drawDigitsHorizontal(g, ImageManager.getInstance().getImage(
                    (byte) 1), value, posX - screen.world.cameraX,
                    posY - screen.world.cameraY);
        }
    }

    private boolean isExpired() {
        return System.currentTimeMillis() - spawnTime > 1000; // 1秒
    }

    private void removeFromOwner() {
        // Only an effect still held in the owner's popups is removed and has its owner reference
        // dropped.
        if (owner.getPopups().contains(this)) {
            owner.getPopups().removeElement(this);
            owner = null;
        }
    }
}
