/*
 * Extends the collidable actor with an on/off switch, an effect level taken from the plot state,
 * and extra overlays. updateState picks one chooser by animId, and that chooser reads game.quest
 * and stores a level. render then draws an optional ground image, the parent sprite, a name label
 * from getDisplayName and, for levels 1 to 3, a bobbing image. While enabled, onIdle waits more
 * than 2000 ms in mode 0, then either starts a step in a random phase (mode 1) or restarts the
 * wait. applyState shows frame set 0 whenever the actor is disabled.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Actor whose effect level (0 to 3) comes from the plot state, using a table chosen by its
 * own animId. Levels 1 to 3 draw an image above it.
 */
public final class AuraEffect
extends CollidableActor {
    /**
     * When false, onIdle does nothing and applyState holds frame set 0.
     */
    public boolean enabled;
    /**
     * Starts at 0 and is written only by the choosers, so an animId without a chooser keeps
     * whatever level it last had.
     */
    private byte effectLevel;
    /**
     * Bob counter for the level image; it cycles 0 to 12, one step per draw.
     */
    private byte animFrame;

    public AuraEffect(GameScreen game, int x, int y, byte direction, int speed, boolean enabled) {
        super(game, x, y, direction, (byte)speed);
        this.enabled = enabled;
    }

    private void setEffectLevel(int v) {
        this.effectLevel = (byte)v;
    }

    public final void updateState(GameScreen game) {
        // Six animIds have a chooser (6 F, 7 E, 16 A, 20 B, 21 D, 22 C), and any other animId
        // leaves effectLevel unchanged.
        switch (this.animId) {
            case 6: {
                this.chooseLevelGroupF(game);
                break;
            }
            case 7: {
                this.chooseLevelGroupE(game);
                break;
            }
            case 16: {
                this.chooseLevelGroupA(game);
                break;
            }
            case 20: {
                this.chooseLevelGroupB(game);
                break;
            }
            case 21: {
                this.chooseLevelGroupD(game);
                break;
            }
            case 22: {
                this.chooseLevelGroupC(game);
            }
        }
    }

    /**
     * Each chooser maps plot states to levels 3, 2 or 1, and any other state resets the level
     * to 0.
     */
    private void chooseLevelGroupA(GameScreen game) {
        QuestTracker quest = game.quest;
        switch (quest.state) {
            case 7: 
            case 9: 
            case 14: 
            case 21: 
            case 24: 
            case 30: {
                this.setEffectLevel(3);
                break;
            }
            case 8: 
            case 13: 
            case 20: 
            case 23: 
            case 29: {
                this.setEffectLevel(2);
                break;
            }
            case 5: 
            case 12: 
            case 15: 
            case 19: 
            case 22: 
            case 28: {
                this.setEffectLevel(1);
                break;
            }
            default: {
                this.setEffectLevel(0);
            }
        }
    }

    private void chooseLevelGroupB(GameScreen game) {
        QuestTracker quest = game.quest;
        switch (quest.state) {
            case 6: {
                this.setEffectLevel(3);
                break;
            }
            default: {
                this.setEffectLevel(0);
            }
        }
    }

    private void chooseLevelGroupC(GameScreen game) {
        QuestTracker quest = game.quest;
        switch (quest.state) {
            case 1: 
            case 3: {
                this.setEffectLevel(2);
                break;
            }
            case 2: 
            case 4: {
                this.setEffectLevel(3);
                break;
            }
            case 0: {
                this.setEffectLevel(1);
                break;
            }
            default: {
                this.setEffectLevel(0);
            }
        }
    }

    private void chooseLevelGroupD(GameScreen game) {
        QuestTracker quest = game.quest;
        switch (quest.state) {
            case 1: {
                this.setEffectLevel(3);
                break;
            }
            case 2: {
                this.setEffectLevel(2);
                break;
            }
            default: {
                this.setEffectLevel(0);
            }
        }
    }

    private void chooseLevelGroupE(GameScreen game) {
        QuestTracker quest = game.quest;
        switch (quest.state) {
            case 11: {
                // State 11 depends on quest.counter: below 5 gives level 2, and 5 or more gives level
                // 3.
                if (quest.counter < 5) {
                    this.setEffectLevel(2);
                    break;
                }
                this.setEffectLevel(3);
                break;
            }
            case 10: {
                this.setEffectLevel(1);
                break;
            }
            default: {
                this.setEffectLevel(0);
                break;
            }
        }
    }

    private void chooseLevelGroupF(GameScreen game) {
        QuestTracker quest = game.quest;
        switch (quest.state) {
            case 16: 
            case 25: {
                this.setEffectLevel(1);
                break;
            }
            case 17: 
            case 26: {
                this.setEffectLevel(2);
                break;
            }
            case 18: 
            case 27: {
                this.setEffectLevel(3);
                break;
            }
            default: {
                this.setEffectLevel(0);
            }
        }
    }

    public final String getDisplayName() {
        // Keyed by layer, not animId. An unlisted layer gives the empty string, which drawTitle
        // still draws.
        switch (this.layer) {
            case -2: {
                return "\u795e\u7684\u58f0\u97f3";
            }
            case -1: {
                return "\u8c1c\u4e4b\u97f3";
            }
            case 6: {
                return "\u739b\u59ec";
            }
            case 9: {
                return "\u739b\u742a\u8fea\u5c14";
            }
            case 16: {
                return "\u7279\u4e3d\u838e";
            }
            case 20: {
                return "\u4e54\u6cbb";
            }
            case 21: {
                return "\u739b\u4e3d";
            }
            case 7: {
                return "\u5f17\u5170\u9f50";
            }
            case 22: {
                return "\u7f57\u4f2f\u7279";
            }
        }
        return "";
    }

    public final void onIdle(GameScreen game) {
        if (!this.enabled) {
            return;
        }
        switch (this.mode) {
            case 0: {
                byte nextDir;
                // Mode 0 acts only once more than 2000 ms have passed since stateTime.
                if (!this.enabled || System.currentTimeMillis() - this.stateTime <= 2000) break;
                // A roll below 4 is used as a phase (the four directions advance moves along) and
                // starts walking. Any higher roll only restarts the 2000 ms wait.
                if ((nextDir = (byte)Direction.randomRange(0, 5)) < 4) {
                    this.setPhase(game, nextDir, false);
                    this.setMode(game, (byte)1, true);
                    break;
                }
                this.stateTime = System.currentTimeMillis();
                break;
            }
            case 1: {
                // Any idle call in mode 1 returns the actor to mode 0.
                this.setMode(game, (byte)0, true);
            }
        }
    }

    public final void applyState(GameScreen game) {
        if (!this.enabled) {
            // Skips the parent's mode and phase frame choice, so a disabled actor keeps frame set
            // 0 here whatever its mode.
            this.setFrameSet(0);
            return;
        }
        super.applyState(game);
    }

    private void drawEffectLevel(Graphics g) {
        // Levels outside 1 to 3, including the reset value 0, draw nothing and leave animFrame
        // unchanged.
        if (this.effectLevel <= 0 || this.effectLevel >= 4) {
            return;
        }
        int drawX = this.getX() - super.game.world.cameraX;
        int drawY = this.getY() - super.game.world.cameraY;
        // Levels 1, 2 and 3 use image ids 34, 35 and 36. Anchor 33 is BOTTOM|HCENTER, so the image
        // sits centred 50 pixels above the actor and is moved down 0 to 3 pixels by animFrame / 4
        // (for example, animFrame 9 gives 2).
        g.drawImage(ImageManager.getInstance().getImage((byte)(this.effectLevel + 33)), drawX, drawY - 50 + this.animFrame / 4, 33);
        // Pre-increment, then wrap: 12 becomes 13, which exceeds 12 and resets to 0, so the values
        // run from 0 to 12.
        this.animFrame = ++this.animFrame > 12 ? 0 : this.animFrame;
    }

    private void drawTitle(Graphics g) {
        g.setColor(2457);
        int drawX = this.getX() - super.game.world.cameraX;
        int drawY = this.getY() - super.game.world.cameraY;
        // Label centred with its bottom 33 pixels above the actor. Like the level image, it uses
        // the camera offset but not game.shakeX or game.shakeY.
        GraphicsUtil.drawOutlinedText(g, Config.font, this.getDisplayName(), drawX, drawY - 33, 16777215, 39321, 33);
    }

    public final void render(GameScreen game, Graphics g) {
        if (this.animId == 22 || this.animId == 21 || this.animId == 20) {
            // Only animIds 20, 21 and 22 get image 31 drawn under them, anchored TOP|HCENTER (17)
            // with screen shake applied. Its top sits 8 pixels below the actor's y for animId 20
            // and 4 pixels below for 21 and 22.
            g.drawImage(ImageManager.getInstance().getImage((byte)31), this.getX() - game.world.cameraX + game.shakeX, this.getY() + 8 - (this.animId == 22 || this.animId == 21 ? 4 : 0) - game.world.cameraY + game.shakeY, 17);
        }
        super.render(game, g);
        // Drawn after the sprite so that the label and the level image lie on top of it.
        this.drawTitle(g);
        this.drawEffectLevel(g);
    }
}
