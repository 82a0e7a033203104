/*
 * Holds a fighter's hp, mp, rates and stun timer on top of the collision and animation it
 * inherits, and resolves fights between such sprites. attack() rolls a miss, computes damage,
 * applies it through changeHp or setHp with popups, then sets the target's stun timer, facing and
 * mode 3, and may add status effects. Each update(GameScreen) runs the knockback step in mode 3,
 * updates status effects and calls the superclass; render draws the sprite, then live effects,
 * then popups. Mode 4 follows hp reaching 0, and mode plus phase choose the frameset in
 * applyState.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Combatant extends CollidableActor {

    /**
     * Framesets for modes 2, 3 and 4, one per phase 0 to 3; applyState chooses among these values
     * 8 to 19.
     */
    public static byte ANIM_ACTION2_DIR0 = 8;
    public static byte ANIM_ACTION2_DIR1 = 9;
    public static byte ANIM_ACTION2_DIR2 = 10;
    public static byte ANIM_ACTION2_DIR3 = 11;
    public static byte ANIM_ACTION3_DIR0 = 12;
    public static byte ANIM_ACTION3_DIR1 = 13;
    public static byte ANIM_ACTION3_DIR2 = 14;
    public static byte ANIM_ACTION3_DIR3 = 15;
    public static byte ANIM_ACTION4_DIR0 = 16;
    public static byte ANIM_ACTION4_DIR1 = 17;
    public static byte ANIM_ACTION4_DIR2 = 18;
    public static byte ANIM_ACTION4_DIR3 = 19;
    public static byte ANIM_ID_20 = 20;
    public static byte ANIM_ID_21 = 21;
    public static byte ANIM_ID_22 = 22;
    public static byte ANIM_ID_23 = 23;
    public static byte ANIM_ID_24 = 24;
    public static byte ANIM_ID_25 = 25;
    public static byte ANIM_ID_26 = 26;
    public static byte ANIM_ID_27 = 27;
    public static byte ANIM_ID_28 = 28;
    public static byte ANIM_ID_29 = 29;
    public static byte ANIM_ID_30 = 30;
    public static byte ANIM_ID_31 = 31;
    public static byte ANIM_ID_32 = 32;
    public static byte ANIM_ID_33 = 33;
    public static byte ANIM_ID_34 = 34;
    public static byte ANIM_ID_35 = 35;
    public static byte ANIM_ID_36 = 36;
    public static byte ANIM_ID_37 = 37;
    public static byte ANIM_ID_38 = 38;
    public static byte ANIM_ID_39 = 39;
    public static byte ANIM_ID_40 = 40;
    public static byte ANIM_ID_41 = 41;
    public static byte ANIM_ID_42 = 42;
    public static byte ANIM_ID_43 = 43;
    public static byte ANIM_ID_36_ALT = 36;
    public static byte ANIM_ID_37_ALT = 37;
    /**
     * Hitbox indices for isInRange and isInAttackRange, paired with AnimatedSprite.MOVE_BOX in
     * canAttackTarget.
     */
    public static byte BODY_BOX = 1;
    public static byte REACH_BOX = 2;

    /**
     * Created lazily by getPopups() and getStatusEffects(); read them through those getters, since
     * the fields may still be null.
     */
    public Vector popups;
    public Vector statusEffects;

    public int gold;
    public int maxHp;
    public int maxMp;
    public int hp;
    public int mp;
    public int experience;
    public int rage;
    public int attack;
    public int defense;

    public byte level;
    private byte hitRate;
    private byte evadeRate;
    /**
     * Pixels moved per knockback step and the count of steps left; attack() sets it and update()
     * counts it down.
     */
    public byte stunTimer;

    public Combatant(GameScreen module, int x, int y, byte type) {
        super(module, x, y, type);
        this.frameSet = AnimatedSprite.FRAMESET_LEFT;
        setPhase(module, (byte) 1, true);
    }

    public final Vector getPopups() {
        if (popups == null) {
            popups = new Vector();
        }
        return popups;
    }

    public final Effect getPopup(byte index) {
        if (index < getPopups().size()) {
            return (Effect) getPopups().elementAt(index);
        }
        return null;
    }

    public final Vector getStatusEffects() {
        if (statusEffects == null) {
            statusEffects = new Vector();
        }
        return statusEffects;
    }

    public final CarouselItem getStatusEffect(int index) {
        if (index < getStatusEffects().size()) {
            return (CarouselItem) getStatusEffects().elementAt(index);
        }
        return null;
    }

    /**
     * contains compares with equals, so the same popup is never queued twice.
     */
    public final void addPopup(Effect popup) {
        if (!getPopups().contains(popup)) {
            getPopups().addElement(popup);
        }
    }

    public final void restoreHp() {
        setHp(maxHp);
    }

    /**
     * Clamps into 0..maxHp: with maxHp 100, 130 stores 100 and -5 stores 0.
     */
    public final void setHp(int value) {
        hp = value >= maxHp ? maxHp : value;
        hp = hp < 0 ? 0 : hp;
    }

    public final void restoreMp() {
        setMp(maxMp);
    }

    public final void setMp(int value) {
        mp = value >= maxMp ? maxMp : value;
        mp = mp < 0 ? 0 : mp;
    }

    public void setExperience(int value) {
        this.experience = value;
    }

    public void setRage(int value) {
        this.rage = value;
    }

    public final void setLevel(int value) {
        level = (byte) value;
    }

    public final void addGold(int amount) {
        gold = gold + amount;
    }

    public int getAttack() {
        return attack;
    }

    public int getDefense() {
        return defense;
    }

    /**
     * Only the top is capped: 150 stores 100. attack() uses this rate as the chance for its
     * extra-damage branch.
     */
    public final void setHitRate(int value) {
        int HIT_RATE_CAP = 100;
        value = value > HIT_RATE_CAP ? HIT_RATE_CAP : value;
        hitRate = (byte) value;
    }

    public byte getHitRate() {
        return hitRate;
    }

    /**
     * A target's evade rate is the chance attack() rolls for a miss.
     */
    public final void setEvadeRate(int value) {
        int EVADE_RATE_CAP = 100;
        value = value > EVADE_RATE_CAP ? EVADE_RATE_CAP : value;
        evadeRate = (byte) value;
    }

    public byte getEvadeRate() {
        return evadeRate;
    }

    /**
     * Strict less-than, so threshold uses the same scale as Direction.randomPercent().
     */
    public static boolean rollChance(int threshold) {
        return Direction.randomPercent() < threshold;
    }

    /**
     * Returns at the first matching effect in list order, so effects do not stack: kind 100 adds
     * 2, kind 3 subtracts 1. Base speed 4 with kinds 3 then 100 gives 3.
     */
    public byte getSpeed() {
        for (int i = 0; i < getStatusEffects().size(); i++) {
            CarouselItem effect = getStatusEffect(i);
            switch (effect.kind) {
                case 100: {
                    return (byte) (super.getSpeed() + 2);
                }
                case 3: {
                    return (byte) (super.getSpeed() - 1);
                }
            }
        }
        return super.getSpeed();
    }

    /**
     * Mode 2 gives 3, every other mode 2; attack() uses it as a non-Boss target's stun timer.
     */
    public byte getStepCount() {
        switch (mode) {
            case 2:
                return 3;
            default:
                return 2;
        }
    }

    public final void setStunTimer(int value) {
        stunTimer = (byte) value;
    }

    /**
     * Knockback step, called each frame in mode 3. The sprite slides stunTimer pixels along its
     * own phase unless checkMapCollision, isPathClear or isBlockedByUnit returns true, then the
     * timer drops by one: a timer of 3 moves 3, 2 and 1 pixels over three calls.
     */
    public void update() {
        if (!checkMapCollision(game.world) && !isPathClear(game.world) && !isBlockedByUnit(game.world)) {
            moveBy(stunTimer);
        }
        if (stunTimer > 0) {
            stunTimer--;
            return;
        }
        // Reached once the timer is 0 or less; resetting stops a negative value carrying over. A
        // dead sprite enters mode 4; otherwise a Boss keeps its mode and others return to 0.
        stunTimer = 0;
        if (hp <= 0) {
            setMode(game, (byte) 4, true);
            return;
        }

        if (!(this instanceof Boss)) {
            setMode(game, (byte) 0, true);
        }
    }

    /**
     * Phase 0 adds dist to y, 1 subtracts it, 2 adds it to x, 3 subtracts it; other phases do
     * nothing.
     */
    public final void moveBy(byte dist) {
        switch (phase) {
            case 0: {
                setY((short) (getY() + dist));
                break;
            }
            case 1: {
                setY((short) (getY() - dist));
                break;
            }
            case 2: {
                setX((short) (getX() + dist));
                break;
            }
            case 3: {
                setX((short) (getX() - dist));
                break;
            }
        }
    }

    /**
     * Returns true when map.isBlocked reports either end of a one-pixel line just outside the move
     * box on the facing side; points between the ends are not tested.
     */
    public final boolean isPathClear(GameWorld map) {
        // With no move-box frame a message is printed and false is returned, so this check does
        // not block the move.
        if (getFrameCount() <= AnimatedSprite.MOVE_BOX) {
            System.out.println("未设置移动碰撞");
            return false;
        }

        int x1 = 0;
        int y1 = 0;
        int x2 = 0;
        int y2 = 0;

        // Phase 0 with a box at left 10, top 20, width 8, height 6 gives the line (10, 27) to (18,
        // 27), one pixel below the box.
        switch (phase) {
            case 0: {
                x1 = getHitLeft(AnimatedSprite.MOVE_BOX);
                y1 = getHitTop(AnimatedSprite.MOVE_BOX) + getHitHeight(AnimatedSprite.MOVE_BOX) + 1;
                x2 = x1 + getHitWidth(AnimatedSprite.MOVE_BOX);
                y2 = y1;
                break;
            }
            case 1: {
                x1 = getHitLeft(AnimatedSprite.MOVE_BOX);
                y1 = getHitTop(AnimatedSprite.MOVE_BOX) - 1;
                x2 = x1 + getHitWidth(AnimatedSprite.MOVE_BOX);
                y2 = y1;
                break;
            }
            case 2: {
                x1 = getHitLeft(AnimatedSprite.MOVE_BOX) + getHitWidth(AnimatedSprite.MOVE_BOX) + 1;
                y1 = getHitTop(AnimatedSprite.MOVE_BOX);
                x2 = x1;
                y2 = y1 + getHitHeight(AnimatedSprite.MOVE_BOX);
                break;
            }
            case 3: {
                x1 = getHitLeft(AnimatedSprite.MOVE_BOX) - 1;
                y1 = getHitTop(AnimatedSprite.MOVE_BOX);
                x2 = x1;
                y2 = y1 + getHitHeight(AnimatedSprite.MOVE_BOX);
                break;
            }
        }

        if (map.isBlocked(x1, y1) || map.isBlocked(x2, y2)) {
            return true;
        }
        return false;
    }

    /**
     * True when any other world sprite overlaps this sprite's move box pushed one getSpeed()
     * step toward its facing.
     */
    public final boolean isBlockedByUnit(GameWorld map) {
        byte i = 0;
        AnimatedSprite unit;
        while (i < map.getSprites().size()) {
            // Skips itself by identity; isInAttackRange pushes this move box one getSpeed() step
            // forward before testing overlap.
            if ((unit = map.getSprite(i)) != this && isInAttackRange(AnimatedSprite.MOVE_BOX, unit, AnimatedSprite.MOVE_BOX)) {
                return true;
            }
            i++;
        }
        return false;
    }

    /**
     * Rejects itself and targets at 0 hp or less; isFree() then rejects any target in mode 3 or 4.
     */
    public final boolean isTargetable(Combatant target) {
        if (target == this || target.hp <= 0) {
            return false;
        }
        return target.isFree();
    }

    public boolean isFree() {
        if (isMode((byte) 3) || isMode((byte) 4)) {
            return false;
        }
        return true;
    }

    /**
     * A target with animId 10 is tested by this reach box against its move box; an attacker with
     * animId 10 uses body box against body box; otherwise reach box against body box.
     */
    public final boolean canAttackTarget(Combatant target) {
        if (target.animId == 10) {
            return isInRange(REACH_BOX, target, AnimatedSprite.MOVE_BOX);
        }
        if (animId == 10) {
            return isInRange(BODY_BOX, target, BODY_BOX);
        }
        return isInRange(REACH_BOX, target, BODY_BOX);
    }

    /**
     * Compares this sprite's hitbox with the other's; missing frames or a hitbox lookup that
     * throws count as out of range.
     */
    public final boolean isInRange(byte ownHitbox, AnimatedSprite other, byte otherHitbox) {
        if (getFrameCount() <= ownHitbox) {
            return false;
        }

        int x;
        int y;
        int w;
        int h;
        try {
            x = getHitLeft(ownHitbox);
            y = getHitTop(ownHitbox);
            w = getHitWidth(ownHitbox);
            h = getHitHeight(ownHitbox);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
        return AnimatedSprite.overlapsHitbox(x, y, w, h, other, otherHitbox);
    }

    /**
     * As isInRange, but the box is first shifted one getSpeed() step toward the facing: phase 2,
     * speed 3 and left 10 test from x 13.
     */
    public final boolean isInAttackRange(byte ownHitbox, AnimatedSprite target, byte targetHitbox) {
        if (getFrameCount() <= ownHitbox) {
            return false;
        }

        int x;
        int y;
        int w;
        int h;
        try {
            x = getHitLeft(ownHitbox);
            y = getHitTop(ownHitbox);
            w = getHitWidth(ownHitbox);
            h = getHitHeight(ownHitbox);

            switch (phase) {
                case 0: {
                    y += getSpeed();
                    break;
                }
                case 1: {
                    y -= getSpeed();
                    break;
                }
                case 2: {
                    x += getSpeed();
                    break;
                }
                case 3: {
                    x -= getSpeed();
                    break;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
        return AnimatedSprite.overlapsHitbox(x, y, w, h, target, targetHitbox);
    }

    /**
     * Resolves one hit. The target's evade rate decides a miss, which shows popup kind 5 and deals
     * nothing. Damage is attack minus defense plus Direction.randomRange(-3, 3), floored at 1.
     * Status 11 replaces the result with 25 plus randomRange(-5, 5).
     */
    public final void attack(Combatant target) {
        int RANDOM_VARIANCE = 3;
        boolean dodged;

        //判断闪避
        if (!(dodged = rollChance(target.getEvadeRate()))) {
            int damage = getAttack() - target.getDefense();
            damage += Direction.randomRange(-RANDOM_VARIANCE, RANDOM_VARIANCE);
            // Example: attack 20, defense 12 and a roll of -3 give 5; a sum of 0 or less becomes
            // 1.
            damage = damage <= 0 ? 1 : damage;

            // This checks the attacker's own mode, and the fixed value replaces the computed
            // damage, ignoring attack and defense.
            if (isMode((byte) 11)) {
                damage = 25 + Direction.randomRange(-5, 5);
            }

            //判断暴击
            if (rollChance(getHitRate())) {
                // Adds half, rounded down by the shift: 5 becomes 7. Hp is set directly with a
                // kind 6 popup, bypassing changeHp and its kind 2 popup.
                int critDamage = damage + (damage >> 1);
                target.addPopup(new Effect(target, -critDamage, (byte) 6));
                target.setHp(target.hp - critDamage);
            } else {
                target.changeHp(-damage);
            }

            // A Boss gets no knockback; other targets slide for 2 or 3 steps, depending on this
            // attacker's mode.
            if (target instanceof Boss) {
                target.setStunTimer(0);
            } else {
                target.setStunTimer(getStepCount());
            }

            // Mode 3 drives the target's knockback in update(GameScreen) and makes isFree() refuse
            // it as a target.
            target.setPhase(game, Direction.opposite(phase), false);
            target.setMode(game, (byte) 3, true);

            if (this instanceof Hero) {
                ((Hero) this).addCombo();
            }

            applyRandomEffect(target);
        }else{
            target.addPopup(new Effect(target, 0, (byte) 5));
        }
    }

    /**
     * onIdle calls this in mode 3, settling the sprite as dead or idle.
     */
    public final void playIdleAction() {
        if (hp <= 0) {
            setMode(game, (byte) 4, true);
            return;
        }
        setMode(game, (byte) 0, true);
    }

    public final void applyRandomEffect(Combatant target) {
        // Only attacks made in modes 2, 5, 6, 7, 9, 10 or 11 can add effects.
        switch (mode) {
            case 2:
            case 5:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
                break;
            default:
                return;
        }

        byte chance;
        // One roll picks the result: below 30 adds kind 4, 30 to 59 adds kind 5, higher adds both.
        if ((chance = Direction.randomPercent()) < 30) {
            target.addStatusEffect(4);
            return;
        }

        if (chance < 60) {
            target.addStatusEffect(5);
            return;
        }

        target.addStatusEffect(4);
        target.addStatusEffect(5);
    }

    /**
     * Clamps the change so hp stays in 0..maxHp and pops up the amount applied: hp 8 with delta
     * -20 shows -8 (kind 2) and leaves 0; hp 90 of 100 with delta 30 shows +10 (kind 1).
     */
    public final void changeHp(int delta) {
        if (delta != 0) {
            int change = 0x0;
            if (delta < 0) {
                if (hp + delta < 0) {
                    change = -hp;
                } else {
                    change = delta;
                }
                addPopup(new Effect(this, change, (byte) 2));
            } else {
                if (hp + delta > maxHp) {
                    change = maxHp - hp;
                } else {
                    change = delta;
                }
                addPopup(new Effect(this, change, (byte) 1));
            }
            setHp(hp + change);
        }
    }

    /**
     * Only gains are clamped and shown (kind 3); losses go straight to setMp, which floors at 0,
     * with no popup.
     */
    public final void changeMp(int delta) {
        if (delta != 0) {
            int change = 0x0;
            if (delta > 0) {
                if (mp + delta > maxMp) {
                    change = maxMp - mp;
                } else {
                    change = delta;
                }
                addPopup(new Effect(this, change, (byte) 3));
            } else {
                change = delta;
            }
            setMp(mp + change);
        }
    }

    public void addStatusEffect(int effectKind) {
        // No duplicate check, so a kind can appear twice; getSpeed() acts on the first match.
        getStatusEffects().addElement(new CarouselItem(game, this, (byte) 5, (byte) effectKind));
    }

    /**
     * Always spawns three Worm drops at this position with the same amount and kind.
     */
    public final void spawnDrops(int amount, byte kind) {
        byte FIXED_COUNT = 3;
        for (byte i = 0; i < FIXED_COUNT; i++) {
            game.world.getDrops().addElement(new Worm(game, getX(), getY(), amount, kind));
        }
    }

    /**
     * Mode 2 returns to mode 0; mode 3 goes through playIdleAction; other modes are left alone.
     */
    public void onIdle(GameScreen module) {
        switch (mode) {
            case 2: {
                setMode(module, (byte) 0, true);
                break;
            }
            case 3: {
                playIdleAction();
                break;
            }
        }
    }

    /**
     * Modes 2, 3 and 4 pick the frameset from the phase before super.applyState runs: mode 3 with
     * phase 2 selects 14. Other modes keep the current frameset.
     */
    public void applyState(GameScreen module) {
        switch (mode) {
            case 2: {
                switch (phase) {
                    case 0: {
                        setFrameSet(ANIM_ACTION2_DIR0);
                        break;
                    }
                    case 1: {
                        setFrameSet(ANIM_ACTION2_DIR1);
                        break;
                    }
                    case 2: {
                        setFrameSet(ANIM_ACTION2_DIR2);
                        break;
                    }
                    case 3: {
                        setFrameSet(ANIM_ACTION2_DIR3);
                        break;
                    }
                }
                break;
            }
            case 3: {
                switch (phase) {
                    case 0: {
                        setFrameSet(ANIM_ACTION3_DIR0);
                        break;
                    }
                    case 1: {
                        setFrameSet(ANIM_ACTION3_DIR1);
                        break;
                    }
                    case 2: {
                        setFrameSet(ANIM_ACTION3_DIR2);
                        break;
                    }
                    case 3: {
                        setFrameSet(ANIM_ACTION3_DIR3);
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (phase) {
                    case 0: {
                        setFrameSet(ANIM_ACTION4_DIR0);
                        break;
                    }
                    case 1: {
                        setFrameSet(ANIM_ACTION4_DIR1);
                        break;
                    }
                    case 2: {
                        setFrameSet(ANIM_ACTION4_DIR2);
                        break;
                    }
                    case 3: {
                        setFrameSet(ANIM_ACTION4_DIR3);
                        break;
                    }
                }
                break;
            }
        }
        super.applyState(module);
    }

    public void update(GameScreen module) {
        switch (mode) {
            case 3: {
                update();
                break;
            }
        }

        // Knockback runs first, then status effects, then the superclass update.
        updateStatusEffects(module);
        super.update(module);
    }

    private void updateStatusEffects(GameScreen module) {
        for (int i = 0; i < getStatusEffects().size(); i++) {
            getStatusEffect(i).update(module);
        }
    }

    public void render(GameScreen module, Graphics g) {
        super.render(module, g);
        paintStatusEffects(module, g);

        // Popups are drawn last, over the sprite and its effects.
        for (byte i = 0; i < getPopups().size(); i++) {
            getPopup(i).draw(module, g);
        }
    }

    private void paintStatusEffects(GameScreen module, Graphics g) {
        for (int i = 0; i < getStatusEffects().size(); i++) {
            // Expired effects are released instead of drawn; this loop does not remove them from
            // the vector.
            if (getStatusEffect(i).isExpired()) {
                getStatusEffect(i).release();
            } else {
                getStatusEffect(i).render(module, g);
            }
        }
    }
}
