/*
 * Drives a hero-hitting skill effect whose behaviour is chosen by animId: shots 4 and 26 deal
 * damage and shake the screen, and shot 26 can also split into more shots. Each update() first
 * checks contact with the hero, then advances the animation through the superclass, then triggers
 * the shake. A split shot (26 with fireSplit) moves itself 90 px ahead when built and adds four
 * diagonal children. It adds four more on its first idle and is removed on the next idle.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SkillShot extends AnimatedSprite {

    private byte direction;
    private boolean fireSplit;

    public SkillShot(GameScreen game, int x, int y, byte animId, byte direction) {
        super(game, x, y, animId);
        this.direction = direction;
        // Shots built this way never split, so the children a split shot adds create no further
        // shots.
        fireSplit = false;
        spawnChildren();
    }

    public SkillShot(GameScreen game, int x, int y, byte animId, byte direction, boolean fireSplit) {
        super(game, x, y, animId);
        this.direction = direction;
        this.fireSplit = fireSplit;
        spawnChildren();
    }

    private void spawnChildren() {
        // 分裂飞弹在创建时发射出4个子弹对象
        switch (animId) {
            case 26:
                if (fireSplit) {
                    // The parent moves 90 px along its direction first, so the four children
                    // surround the new spot at ±30 px on each axis.
                    applyDirection();
                    game.world.addSprite(new SkillShot(game, getX() + 30, getY() + 30, animId, direction));
                    game.world.addSprite(new SkillShot(game, getX() - 30, getY() + 30, animId, direction));
                    game.world.addSprite(new SkillShot(game, getX() + 30, getY() - 30, animId, direction));
                    game.world.addSprite(new SkillShot(game, getX() - 30, getY() - 30, animId, direction));
                }
                break;
            default:
                break;
        }
    }

    private void applyDirection() {
        switch (animId) {
            case 26:
                switch (direction) {
                    case 0:
                        setY(getY() - 90);
                        break;
                    case 1:
                        setY(getY() + 90);
                        break;
                    case 2:
                        setX(getX() - 90);
                        break;
                    case 3:
                        setX(getX() + 90);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public final void update(GameScreen game) {
        checkCollision(game.hero);
        super.update(game);
        if (animId == 4) {
            // Shot 4 shakes the screen on every even frame; shot 26 shakes it only on frame 7.
            if (frameIndex % 2 == 0) {
                game.setShake(phase, GameScreen.shakeStepLarge);
            }
        } else if (animId == 26) {
            if (frameIndex == 7) {
                game.setShake(phase, GameScreen.shakeStepLarge);
            }
        }
    }

    private void checkCollision(Hero hero) {
        // hit() sets mode 3, so a hero already knocked back is not hit again on every frame of
        // contact.
        if (hero.shielded || hero.isMode((byte) 3) || hero.isMode((byte) 4)) {
            return;
        }
        if (hero.isInRange(Combatant.BODY_BOX, this, AnimatedSprite.MOVE_BOX)) {
            hit(hero);
        }
    }

    private void hit(Hero hero) {
        // Damage comes from getRange(): 140 for shot 4, 220 for shot 26 and none otherwise. The
        // stun value is 3 for shot 26 and 0 otherwise.
        hero.changeHp(-getRange());
        hero.setStunTimer(getDamageType());
        // The hero turns to face against the shot's direction before entering mode 3.
        hero.setPhase(game, Direction.opposite(direction), false);
        hero.setMode(game, (byte) 3, true);
        hero.addStatusEffect(4);
        hero.addStatusEffect(5);
        applyEffect(hero);
    }

    private int getRange() {
        switch (animId) {
            case 4:
                return 140;
            case 26:
                return 220;
            default:
                return 0;
        }
    }

    private byte getDamageType() {
        switch (animId) {
            case 26:
                return 3;
            default:
                return 0;
        }
    }

    private void applyEffect(Hero hero) {
        switch (animId) {
            case 4:
                hero.addStatusEffect(3);
                break;
            default:
                break;
        }
    }

    @Override
    public final void onIdle(GameScreen game) {
        switch (animId) {
            case 26:
                if (fireSplit) {
                    game.world.addSprite(new SkillShot(game, getX() + 30, getY(), animId, direction));
                    game.world.addSprite(new SkillShot(game, getX() - 30, getY(), animId, direction));
                    game.world.addSprite(new SkillShot(game, getX(), getY() + 30, animId, direction));
                    game.world.addSprite(new SkillShot(game, getX(), getY() - 30, animId, direction));
                    // Clearing the flag makes the next idle remove the shot instead of splitting
                    // again.
                    fireSplit = false;
                } else {
                    remove();
                }
                break;
            default:
                remove();
                break;
        }
    }

    @Override
    public final void applyState(GameScreen game) {
        switch (animId) {
            case 4:
                // Shot 4 uses frame set 2; every other shot uses frame set 0.
                setFrameSet(2);
                break;
            default:
                setFrameSet(0);
                break;
        }
    }

    @Override
    public final void remove() {
        super.remove();
    }

    @Override
    public final void render(GameScreen game, Graphics paint) {
        super.render(game, paint);
    }
}
