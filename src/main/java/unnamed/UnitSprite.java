/*
 * A sprite with a frameset given at construction that fetches its animation from the sprite bank
 * once, and skips drawing while the world's shop is open.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitSprite extends AnimatedSprite {

    public UnitSprite(GameScreen module, int x, int y, byte type, byte frameset) {
        super(module, x, y, type);
        this.frameSet = frameset;
    }

    public final Sprite currentAnimation() {
        if (animation == null) {
            animation = game.spriteBank.getSprite(animId);
        }
        animation.setFrameSet(frameSet);
        animation.setFrame(frameIndex);
        return animation;
    }

    public final void render(GameScreen module, Graphics g) {
        if (!module.world.shopOpen) {
            super.render(module, g);
        }
    }
}
