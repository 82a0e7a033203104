/*
 * Implements the player-controlled hero: input, combat state machine, stats, leveling, rage,
 * inventory and drawing. handleKey turns key presses into phases and modes, and onIdle runs when
 * an animation ends, chaining the combo modes 2, 5 and 6 when another press was queued, applying
 * level-ups and handling death. update(GameScreen) triggers per-mode screen shake and monster
 * hits, then runs the superclass update and the shield, rage-burn, combo-decay and effect ticks.
 * Each stat getter doubles its base value while enraged and adds bonuses from the six equipped
 * slots, indexed by each piece's tier. Consumables and unworn equipment live in two 16-slot
 * arrays, and most removal paths shift later entries left so that scans can stop at the first
 * null.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Hero extends Combatant {
    /**
     * Milliseconds within which a new attack press continues the combo chain in cycleAttackPhase,
     * and within which comboCount survives since the last hit in tickComboDecay.
     */
    public static int COMBO_WINDOW_MS = 1000;
    /**
     * Passed to every Spell built by createSpell.
     */
    public static byte ARM_ID = 4;
    /**
     * Set in onIdle when combo mode 2 or 5 ends with no queued press; cycleAttackPhase measures
     * COMBO_WINDOW_MS from it.
     */
    public long lastAttackTime;
    /**
     * Set by addCombo, and read by tickComboDecay and by the combo counter in render(Graphics),
     * which shows a different image from 100 to 200 ms after a hit.
     */
    public long lastHitTime;
    /**
     * Created at frame 11 of mode 11 in drawSpecialFx, painted through frame 31 and cleared at
     * frame 32.
     */
    private CarouselItem effect;
    public AuraEffect pendingItem;
    /**
     * Sixteen consumable slots, created lazily by getItems. Most removal paths keep them packed
     * from index 0, which findStackSlot, findFirstSlot and hasEquipmentCharge rely on, because
     * they stop at the first null.
     */
    private Consumable[] items;
    /**
     * Sixteen slots of unworn equipment, created lazily by getInventory and compacted on removal
     * in the same way as items.
     */
    private ItemStats[] inventory;
    /**
     * Six worn slots indexed by ItemStats.tier. Slot 0 decides the arm image and also feeds
     * getAttack and getHitRate.
     */
    private ItemStats[] equipped;
    private Vector effects;
    private Sprite armSprite;
    private Image armImage;
    /**
     * Four counters that start at 1 and are capped at 10 by addElement. selectedArm indexes them,
     * and selectNextElement skips zero entries.
     */
    private byte[] elements;
    public String label;
    public int maxRage;
    private int baseAttack;
    private int baseDefense;
    private int baseSpeed;
    private int baseLuck;
    private int baseMagic;
    /**
     * Combo mode last started by cycleAttackPhase: 2, 5 or 6, or -1 once the chain has wrapped
     * past mode 6 back to 2.
     */
    private byte lastAttackPhase;
    /**
     * Hit count shown by render(Graphics). addCombo caps it at 99, and tickComboDecay zeroes it
     * after COMBO_WINDOW_MS without a hit.
     */
    public byte comboCount;
    public byte selectedArm;
    public byte selectedItem;
    /**
     * Frames of shield left. tickShield counts it down, and setShielded or setShieldFor reload it.
     */
    private byte shieldTimer;
    /**
     * Calls of drawPopup still to show the experience popup. resetPopup sets it to 30.
     */
    private byte popupTimer;
    /**
     * Variant number of the arm image currently loaded, compared with armVariantFor to decide
     * whether to reload.
     */
    private byte armVariant;
    public boolean shielded;
    public boolean enraged;
    /**
     * Set when a press arrives during an attack or when cycleAttackPhase starts one. onIdle reads
     * it to chain into the next combo mode, and onAnimEnd clears it.
     */
    private boolean attackQueued;
    /**
     * Set when attackNearbyMonsters lands at least one hit in a call, so that the call pauses once
     * afterwards.
     */
    private boolean pendingHit;
    public boolean stunned;
    public boolean hasRelic;
    /**
     * Becomes 1 when mode 11 is entered. setEnraged(false) resets it and returns to mode 0 only
     * when it is 1, and setEnraged(true) enters mode 11 only when it is 0.
     */
    public byte exhaustFlag;

    public Hero(GameScreen game, int x, int y, byte kind) {
        super(game, x, y, kind);
        setLayer((int) kind);
        setSpeed(6);
        lastAttackPhase = -1;
        attackQueued = false;
        hasRelic = false;
        label = "艾丽斯";
        // The level must be set before initStats, because maxHp and maxMp are computed from it.
        setLevel(50);
        initStats();
    }

    /**
     * Resets gold, base stats, maxima and meters. The constructor calls it, and so does the death
     * reset in onIdle after setLevel(1), so the same formulas then give 720 + 20 + 200 = 940 hp.
     */
    private void initStats() {
        gold = 500;
        setBaseAttack(100);
        setBaseDefense(100);
        setBaseSpeed(100);
        setBaseLuck(100);
        setBaseMagic(100);
        // maxHp = 720 + level * 20 + 2 * getDefenseStat(). At level 50 with base defense 100 and
        // nothing equipped, that is 720 + 1000 + 200 = 1920. maxMp with luck and speed 100 is 710
        // + 500 + 100 + 100 = 1410. The base stats above must be set before either is computed.
        maxHp = 720 + (level << 1) * 10 + (getDefenseStat() << 1);
        maxMp = 710 + level * 10 + getLuck() + getSpeedStat();
        restoreHp();
        restoreMp();
        // maxRage must be set before fillRage, because setRage clamps to the current
        // maxRage.
        setMaxRage(1000);
        fillRage();
        setHitRate(5);
        setEvadeRate(5);
    }

    public final void setBaseAttack(int value) {
        // Stored in a short, so values above 32767 wrap. The other base-stat setters behave the
        // same way.
        baseAttack = (short) value;
    }

    /**
     * Base attack doubled while enraged, plus the totalDefense of every non-null equipped piece.
     * For example, base 100 while enraged with one piece giving 15 returns 215.
     */
    public final int getAttackStat() {
        int total = baseAttack;
        if (enraged) {
            total = baseAttack << 1;
        }
        for (int i = 0; i < getEquipped().length; i++) {
            if (getEquipped()[i] != null) {
                total += getEquipped()[i].totalDefense();
            }
        }
        return total;
    }

    /**
     * Loads the arm image when none is held. Otherwise it reloads only if the slot-0 equipment now
     * maps to a different variant than the one loaded.
     */
    private void refreshArm() {
        if (armImage == null) {
            loadArmImage(armVariantFor());
            return;
        }
        if (armVariant != armVariantFor()) {
            armImage = null;
            loadArmImage(armVariantFor());
        }
    }

    /**
     * armVariant is recorded before loading, so a failed load still counts as that variant. The
     * exception is printed and armImage keeps its previous value, which is null when refreshArm
     * cleared it. Variant 2 loads "/arm2.png".
     */
    private void loadArmImage(byte variant) {
        this.armVariant = variant;
        try {
            armImage = Image.createImage(new StringBuffer("/arm").append(variant).append(".png").toString());
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Builds the arm sprite once, after refreshArm, so that the sprite starts with the image for
     * the current slot-0 equipment.
     */
    private Sprite getArmSprite() {
        if (armSprite == null) {
            refreshArm();
            armSprite = new Sprite("/heroArm.sprite", armImage);
        }
        return armSprite;
    }

    /**
     * When the sprite already exists, it re-checks the variant and swaps the new image into the
     * sprite. Otherwise it just creates the sprite with the current image.
     */
    private void updateArmSprite() {
        if (armSprite != null) {
            refreshArm();
            getArmSprite().image = armImage;
            return;
        }
        getArmSprite();
    }

    /**
     * Maps the type of the slot-0 piece to an arm image variant. Types 2 to 4 give 2, 5 gives 4, 8
     * gives 3, 9 gives 5, and any other type or an empty slot gives 1.
     */
    private byte armVariantFor() {
        if (getEquipped()[0] != null) {
            switch (getEquipped()[0].type) {
                case 2:
                case 3:
                case 4:
                    return 2;
                case 5:
                    return 4;
                case 8:
                    return 3;
                case 9:
                    return 5;
                default:
                    return 1;
            }
        }
        return 1;
    }

    /**
     * True when any of the four element counters is above zero. selectNextElement does nothing
     * without one.
     */
    private boolean hasElement() {
        for (int i = 0; i < 4; i++) {
            if (getElements()[i] > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the consumable at selectedItem, which may be null.
     */
    public final Consumable getSelectedItem() {
        return getItems()[selectedItem];
    }

    public final boolean hasSelectedItem() {
        if (getSelectedItem() != null && getSelectedItem().isConsumable()) {
            return true;
        }
        return false;
    }

    /**
     * True if any consumable before the first empty slot reports isConsumable. It relies on items
     * being packed from index 0.
     */
    private boolean hasEquipmentCharge() {
        for (int i = 0; i < getItems().length && getItems()[i] != null; i++) {
            if (getItems()[i].isConsumable()) {
                return true;
            }
        }
        return false;
    }

    public final void setBaseDefense(int value) {
        baseDefense = (short) value;
    }

    /**
     * Base defense doubled while enraged, plus each equipped piece's totalSpeed. initStats feeds
     * this value into maxHp, and getDefense uses a quarter of it.
     */
    public final int getDefenseStat() {
        int total = baseDefense;
        if (enraged) {
            total = baseDefense << 1;
        }
        for (int i = 0; i < getEquipped().length; i++) {
            if (getEquipped()[i] != null) {
                total += getEquipped()[i].totalSpeed();
            }
        }
        return total;
    }

    public final void setBaseSpeed(int value) {
        baseSpeed = (short) value;
    }

    /**
     * Base speed doubled while enraged, plus each equipped piece's totalHp. It adds into maxMp.
     */
    public final int getSpeedStat() {
        int total = baseSpeed;
        if (enraged) {
            total = baseSpeed << 1;
        }
        for (int i = 0; i < getEquipped().length; i++) {
            if (getEquipped()[i] != null) {
                total += getEquipped()[i].totalHp();
            }
        }
        return total;
    }

    public final void setBaseLuck(int value) {
        baseLuck = (short) value;
    }

    /**
     * Base luck doubled while enraged, plus each equipped piece's totalMp. It also adds into
     * maxMp.
     */
    public final int getLuck() {
        int total = baseLuck;
        if (enraged) {
            total = baseLuck << 1;
        }
        for (int i = 0; i < getEquipped().length; i++) {
            if (getEquipped()[i] != null) {
                total += getEquipped()[i].totalMp();
            }
        }
        return total;
    }

    public final void setBaseMagic(int value) {
        baseMagic = (short) value;
    }

    /**
     * Base magic doubled while enraged, plus each equipped piece's totalCrit. getEvadeRate gains
     * one point per 50 of it.
     */
    public final int getMagic() {
        int total = baseMagic;
        if (enraged) {
            total = baseMagic << 1;
        }
        for (int i = 0; i < getEquipped().length; i++) {
            if (getEquipped()[i] != null) {
                total += getEquipped()[i].totalCrit();
            }
        }
        return total;
    }

    private Spell createSpell(GameScreen game) {
        return new Spell(game, this, ARM_ID);
    }

    /**
     * Starts from getAttackStat plus the totalAttack of the slot-0 piece. Mode 7 then adds half,
     * so 300 becomes 450, and mode 11 halves it, so 300 becomes 150; both shifts round down.
     */
    public final int getAttack() {
        int attack = 0;
        if (getEquipped()[0] != null) {
            attack = getAttackStat() + getEquipped()[0].totalAttack();
        } else {
            attack = getAttackStat();
        }
        switch (mode) {
            case 7:
                attack += attack >> 1;
                break;
            case 11:
                attack >>= 1;
                break;
            default:
                break;
        }
        return attack;
    }

    public final int getDefense() {
        // A quarter of getDefenseStat, rounded down (101 gives 25), plus each piece's totalDodge.
        int defense = getDefenseStat() >> 2;
        for (int index = 0; index < getEquipped().length; index++) {
            if (getEquipped()[index] != null) {
                defense += getEquipped()[index].totalDodge();
            }
        }
        return defense;
    }

    /**
     * The superclass rate plus the slot-0 piece's totalElement, added in byte arithmetic.
     */
    public final byte getHitRate() {
        byte rate = super.getHitRate();
        if (getEquipped()[0] != null) {
            rate += getEquipped()[0].totalElement();
        }
        return rate;
    }

    public final byte getEvadeRate() {
        // Integer division, so magic 149 adds 2 and magic 150 adds 3.
        return (byte) (super.getEvadeRate() + getMagic() / 50);
    }

    /**
     * Turning the shield on reloads 80 frames. Turning it off leaves the timer as it was.
     */
    private void setShielded(boolean shielded) {
        this.shielded = shielded;
        if (shielded) {
            shieldTimer = 80;
        }
    }

    /**
     * The frame count is cast to a byte, so counts above 127 wrap. Mode 3 uses 30.
     */
    private void setShieldFor(boolean shielded, int frames) {
        this.shielded = shielded;
        if (shielded) {
            shieldTimer = (byte) frames;
        }
    }

    /**
     * Sets rage through the superclass. Negative values are dropped rather than clamped, and
     * values above maxRage are clamped to it. While enraged, any increase is refused, so a gain
     * cannot offset the drain in tickBurn.
     */
    public final void setRage(int value) {
        if (enraged && value > rage) {
            return;
        }
        if (value < 0) {
            return;
        }
        super.setRage(value > maxRage ? maxRage : value);
    }

    /**
     * While enraged, setRage refuses increases, so this only has an effect at or below the current
     * rage.
     */
    public final void fillRage() {
        setRage(maxRage);
    }

    private void setMaxRage(int value) {
        maxRage = (short) value;
    }

    public final void setExperience(int value) {
        // At level 50 and above, experience is frozen and no popup is shown. Below it, each change
        // restarts the 30-draw popup.
        if (level < 50) {
            resetPopup();
            super.setExperience(value);
        }
    }

    private void resetPopup() {
        popupTimer = 30;
    }

    /**
     * Modes 11 and 9 hold the shield without counting down. Otherwise it ends on the update that
     * takes the timer below zero, so 80 frames last 81 updates.
     */
    private void tickShield() {
        if (shielded && !isMode((byte) 11) && !isMode((byte) 9)) {
            if (--shieldTimer < 0) {
                shielded = false;
            }
        }
    }

    /**
     * When short of gold, it shows a message and returns false, so callers can use it directly as
     * a guard.
     */
    public final boolean hasGold(int amount) {
        if (gold >= amount) {
            return true;
        }
        game.world.showMessage("金钱不够");
        return false;
    }

    public final Vector getEffects() {
        if (effects == null) {
            effects = new Vector();
        }
        return effects;
    }

    public final byte[] getElements() {
        if (elements == null) {
            elements = new byte[]{1, 1, 1, 1};
        }
        return elements;
    }

    /**
     * Advances each special status effect stored by addStatusEffect, once per update(GameScreen).
     */
    private void updateEffects(GameScreen game) {
        for (int i = 0; i < getEffects().size(); i++) {
            ((CarouselItem) getEffects().elementAt(i)).update(game);
        }
    }

    /**
     * While enraged and the plot state is positive, rage drops by 1 every update, and
     * at 0 the hero enters mode 12. setRage rejects -1, so rage stops at 0.
     */
    private void tickBurn() {
        if (enraged && game.quest.state > 0) {
            setRage(rage - 1);
            if (rage <= 0) {
                setMode(game, (byte) 12, true);
            }
        }
    }

    private void tickComboDecay() {
        // Once more than COMBO_WINDOW_MS has passed since the last addCombo, the count drops
        // straight to 0.
        if (System.currentTimeMillis() - lastHitTime > COMBO_WINDOW_MS) {
            comboCount = 0;
        }
    }

    public final void addCombo() {
        // The cap is applied right after the byte increment, so the count stays between 1 and 99
        // and cannot wrap.
        comboCount++;
        comboCount = comboCount > 99 ? (byte) 99 : comboCount;
        lastHitTime = System.currentTimeMillis();
    }

    /**
     * Per-mode step count returned to the superclass. Mode 2 defers to it, and modes other than 2,
     * 5, 6, 7, 9 and 10 return 0.
     */
    public final byte getStepCount() {
        switch (mode) {
            case 2:
                return super.getStepCount();
            case 5:
                return 3;
            case 6:
            case 7:
            case 10:
                return 6;
            case 9:
                return 2;
            default:
                return 0;
        }
    }

    public final byte getSpeed() {
        // Enraged movement is 2 faster than the superclass speed.
        if (enraged) {
            return (byte) (super.getSpeed() + 2);
        }
        return super.getSpeed();
    }

    /**
     * Moves by stunTimer only when no map tile, path check or other unit blocks it, and scrolls
     * the camera by negative speed when the hero is near the trailing edge. Then it counts
     * stunTimer down toward 0.
     */
    public final void update() {
        if (!checkMapCollision(game.world) && !isPathClear(game.world) && !isBlockedByUnit(game.world)) {
            moveBy(stunTimer);
            if (game.world.isNearBehind(this)) {
                game.world.scrollCamera(phase, (short) -getSpeed());
            }
        }
        if (stunTimer > 0) {
            setStunTimer(stunTimer - 1);
        }
    }

    /**
     * Hits each monster that is in reach and targetable. A Boss met while comboCount is above 3
     * only gets setTimer(30, true), and the loop stops there, so neither it nor the monsters after
     * it are hit. The lunge step and camera scroll run afterwards, and the call pauses 20 ms if
     * anything was hit.
     */
    private void attackNearbyMonsters() {
        for (int i = 0; i < game.world.getMonsters().size(); i++) {
            Enemy enemy = game.world.getMonster(i);
            if (canAttackTarget(enemy) && isTargetable(enemy)) {
                if (enemy instanceof Boss && comboCount > 3) {
                    ((Boss) enemy).setTimer(30, true);
                    break;
                }
                attack(enemy);
                pendingHit = true;
            }
        }
        updateStatusFlags();
        if (pendingHit) {
            GameCanvas.sleep(20L);
            pendingHit = false;
        }
    }

    public final boolean isFree() {
        // Free means not in mode 3 or 4 and not shielded.
        if (!isMode((byte) 3) && !isMode((byte) 4) && !shielded) {
            return true;
        }
        return false;
    }

    /**
     * Frame 0 adds worm.amount to experience, and frame 1 adds it to rage. The whole call is
     * ignored in state 4.
     */
    public final void handleWorm(Worm worm) {
        if (!isMode((byte) 4)) {
            switch (worm.frame) {
                case 0:
                    setExperience(experience + worm.amount);
                    if (!isMode((byte) 11) && !isMode((byte) 12) && !isMode((byte) 9)) {
                        levelUp();
                        return;
                    }
                    break;
                case 1:
                    setRage(rage + worm.amount);
                    break;
                default:
                    break;
            }
        }
    }

    public final void addStatusEffect(int effectKind) {
        // Special kinds are kept as CarouselItems in this hero's own effect list, which
        // update(GameScreen) advances and render draws. All other kinds go to the superclass.
        if (CarouselItem.isSpecial(effectKind)) {
            getEffects().addElement(new CarouselItem(game, this, (byte) 5, (byte) effectKind));
            return;
        }
        super.addStatusEffect(effectKind);
    }

    /**
     * Only starts the level-up animation, mode 8, with a shield. applyLevelUp runs from onIdle
     * when that animation ends.
     */
    private void levelUp() {
        if (experience >= experienceToNextLevel()) {
            setShielded(true);
            setMode(game, (byte) 8, true);
        }
    }

    /**
     * Applies one level, then calls itself again while experience still covers the next threshold,
     * so a large gain can raise several levels in one call. The current level's threshold is
     * subtracted before the level rises. setExperience ignores changes at level 50 and above, so from
     * there experience is not reduced.
     */
    private void applyLevelUp() {
        setExperience(experience - experienceToNextLevel());
        setLevel(level + 1);
        setBaseAttack(baseAttack + 10);
        setBaseDefense(baseDefense + 10);
        setBaseSpeed(baseSpeed + 10);
        setBaseLuck(baseLuck + 10);
        setBaseMagic(baseMagic + 10);
        // Uses the level after the increment. Going from 10 to 11 adds 5 * 10 + 20 + 30 = 100 to
        // maxHp, and restoreHp then fills it.
        maxHp = maxHp + (level >> 1) * 10 + 20;
        maxHp += 30;
        restoreHp();
        restoreMp();
        if (experience >= experienceToNextLevel()) {
            applyLevelUp();
        }
    }

    /**
     * 4 * (level + 1) squared, so level 1 needs 16 and level 49 needs 10000.
     */
    private int experienceToNextLevel() {
        return 4 * (level + 1) * (level + 1);
    }

    private boolean atMaxRage() {
        if (rage == maxRage) {
            return true;
        }
        return false;
    }

    /**
     * Enraging only succeeds at full rage; otherwise the flag is cleared again and the hero
     * returns to mode 0. Entering mode 11 sets exhaustFlag to 1. Turning the flag off only resets
     * the mode and plays the sound when exhaustFlag is 1.
     */
    public final void setEnraged(boolean enraged) {
        // The flag is set first, so that atMaxRage and the later branches see the requested value.
        this.enraged = enraged;
        if (this.enraged) {
            if (!atMaxRage()) {
                this.enraged = false;
                setMode(game, (byte) 0, true);
                return;
            }
            if (exhaustFlag == 0) {
                setMode(game, (byte) 11, true);
                game.spriteBank.playSound((byte) 0);
                return;
            }
        } else if (exhaustFlag == 1) {
            exhaustFlag = 0;
            setMode(game, (byte) 0, true);
            game.spriteBank.playSound((byte) 1);
        }
    }

    /**
     * The attack's lunge step from computeAction only runs when the map edge, a blocked tile or
     * another sprite does not stop it, as a walking step is stopped.
     */
    private void updateStatusFlags() {
        // All three checks run before the step, and any of them cancels it. The camera then
        // scrolls forward if the hero is near the leading edge, whether or not the step happened.
        boolean c = checkMapCollision(game.world);
        boolean a1 = hitsTarget(game.world);
        boolean b1 = findCollidedActor(game.world);
        if (!c && !a1 && !b1) {
            advance(computeAction());
        }
        if (game.world.isNearAhead(this)) {
            game.world.scrollCamera(phase, getSpeed());
        }
    }

    /**
     * Gives the lunge code for advance: mode 2 gives 1, mode 5 gives 1 on frame 0 only, and mode 6
     * gives a per-frame code that differs between phases 0 or 1 and phases 2 or 3. Everything else
     * gives 0.
     */
    private byte computeAction() {
        switch (mode) {
            case 2:
                return 1;
            case 5:
                if (frameIndex == 0) {
                    return 1;
                }
                return 0;
            case 6:
                switch (phase) {
                    case 0:
                    case 1:
                        switch (frameIndex) {
                            case 0:
                                return 1;
                            case 1:
                                return 3;
                            case 2:
                                return 4;
                            default:
                                return 0;
                        }
                    case 2:
                    case 3:
                        switch (frameIndex) {
                            case 0:
                                return 1;
                            case 1:
                                return 2;
                            case 2:
                                return 2;
                            case 3:
                                return 2;
                            default:
                                return 0;
                        }
                    default:
                        return 0;
                }
            default:
                break;
        }
        return 0;
    }

    private void cycleAttackPhase() {
        // Inside the window, the chain advances 2 to 5 to 6 and back to 2, where lastAttackPhase
        // becomes -1. With -1 inside the window, no mode is set and only attackQueued is raised.
        // Outside the window it restarts at mode 2.
        if (System.currentTimeMillis() - lastAttackTime < COMBO_WINDOW_MS) {
            switch (lastAttackPhase) {
                case 2:
                    setMode(game, (byte) 5, false);
                    lastAttackPhase = 5;
                    break;
                case 5:
                    setMode(game, (byte) 6, false);
                    lastAttackPhase = 6;
                    break;
                case 6:
                    setMode(game, (byte) 2, false);
                    lastAttackPhase = -1;
                    break;
                default:
                    break;
            }
        } else {
            setMode(game, (byte) 2, false);
            lastAttackPhase = 2;
        }
        attackQueued = true;
    }

    public final void addElement(byte element) {
        // element must be 0 to 3. The counter stops at 10.
        getElements()[element]++;
        if (getElements()[element] > 10) {
            getElements()[element] = 10;
        }
    }

    /**
     * Returns the first world effect whose BODY_BOX overlaps the hero's BODY_BOX, or null.
     */
    public final AuraEffect findPendingItem(GameScreen game) {
        int size = game.world.getEffects().size();
        for (int i = 0; i < size; i++) {
            if (isInRange(BODY_BOX, game.world.getEffect(i), BODY_BOX)) {
                return game.world.getEffect(i);
            }
        }
        return null;
    }

    public static void openMenuPanel(GameScreen game, int panel) {
        game.world.setShopOpen(true, panel);
    }

    /**
     * Handles one key press, and the order of checks matters. The revive check in state 4 runs
     * first. Then an open menu, dialog or busy quest tracker takes the key before the hero does. In
     * attack modes 2, 5 and 6, a press only queues the next attack.
     */
    public final void handleKey(GameScreen game, int key) {
        if (isMode((byte) 4) && game.quest.state < -1) {
            restoreHp();
            restoreMp();
            setMode(game, (byte) 0, true);
        }
        // An open shop, a safe level or an active quest each consume the key and return before
        // stun and mode checks, so the hero does not move behind them.
        if (game.world.shopOpen) {
            game.world.getShop().handleKey(key);
            return;
        }
        if (game.world.isSafeLevel()) {
            game.world.onKey(key);
            return;
        }
        if (game.quest.active) {
            game.quest.onKey(key);
            return;
        }
        if (stunned) {
            return;
        }
        // Outside modes 0 and 1 a key does nothing, except that in combo modes it queues the next
        // hit for onIdle.
        if (!isMode((byte) 0) && !isMode((byte) 1)) {
            if (isMode((byte) 2) || isMode((byte) 5) || isMode((byte) 6)) {
                attackQueued = true;
            }
            return;
        }
        // Keys use the MIDP key codes: negative codes alongside the numeric keys. Keys 2, 8, 4 and
        // 6 set phases 0, 1, 2 and 3 and enter walk mode 1, which onAnimEnd returns to mode 0.
        switch (key) {
            case -5:
            case 53:
                if (game.world.isInDungeon()) {
                    cycleAttackPhase();
                    break;
                }
                // Outside a dungeon the fire key starts a quest task for an overlapping effect.
                // The early return skips applyState, because the mode has not changed.
                pendingItem = findPendingItem(game);
                if (pendingItem != null) {
                    game.quest.setActive(true);
                    game.quest.setTask(pendingItem);
                    pendingItem = null;
                    return;
                }
                break;
            case -4:
            case 54:
                setPhase(game, (byte) 3, false);
                setMode(game, (byte) 1, false);
                break;
            case -3:
            case 52:
                setPhase(game, (byte) 2, false);
                setMode(game, (byte) 1, false);
                break;
            case -2:
            case 56:
                setPhase(game, (byte) 1, false);
                setMode(game, (byte) 1, false);
                break;
            case -1:
            case 50:
                setPhase(game, (byte) 0, false);
                setMode(game, (byte) 1, false);
                break;
            case 35:
                if (game.world.isInDungeon()) {
                    castSpell(selectedArm);
                }
                break;
            case 42:
                if (game.world.isInDungeon()) {
                    useItem(selectedItem);
                }
                break;
            case 48:
                // Enraging is offered only when not already enraged. setEnraged still needs full
                // rage.
                if (!enraged && game.world.isInDungeon()) {
                    setEnraged(true);
                }
                break;
            case 49:
                setMode(game, (byte) 7, false);
                break;
            case 51:
                setMode(game, (byte) 9, false);
                break;
            case 55:
                selectNextItem();
                break;
            case 57:
                selectNextElement();
                break;
            default:
                break;
        }
        // Re-selects the frame set for whatever mode and phase the key produced.
        applyState(game);
    }

    private void selectNextElement() {
        // Scans the three other element indices, wrapping modulo 4, and stops at the first
        // positive counter. With selectedArm 3 it checks 0, 1 and then 2. If none is found, the
        // selection stays.
        if (game.world.isInDungeon() && hasElement()) {
            for (byte index = (byte) (selectedArm + 1); index < selectedArm + 4; index++) {
                if (getElements()[index % 4] > 0) {
                    selectedArm = (byte) (index % 4);
                    return;
                }
            }
            return;
        }
    }

    private void selectNextItem() {
        if (game.world.isInDungeon() && hasEquipmentCharge()) {
            // Scans the 15 other item slots, wrapping modulo 16, for the next consumable. With
            // selectedItem 14 it checks 15, 0, 1 and so on up to 13.
            for (byte index = (byte) (selectedItem + 1); index < selectedItem + 16; index++) {
                if (getItems()[index % 16] != null && getItems()[index % 16].isConsumable()) {
                    selectedItem = (byte) (index % 16);
                    return;
                }
            }
            return;
        }
    }

    public final void onAnimEnd(GameScreen game) {
        // Walking returns to idle at once. Combo animations only drop the queued flag, and onIdle
        // decides what follows.
        switch (mode) {
            case 1:
                setMode(game, (byte) 0, true);
                return;
            case 2:
            case 5:
            case 6:
                attackQueued = false;
                break;
            default:
                break;
        }
    }

    private void spawnTreasure() {
        // In quest state -4, once the hero's y is below 290, it opens the quest with a fresh
        // AuraEffect task and returns the hero to mode 0. It is checked on every update.
        if (game.quest.isState(-4) && getY() < 290) {
            game.quest.setActive(true);
            game.quest.setTask(new AuraEffect(game, 1, 1, (byte) 0, -1, false));
            setMode(game, (byte) 0, true);
        }
    }

    public final void update(GameScreen game) {
        spawnTreasure();
        // Each attack mode shakes the screen on one frame that depends on phase and on rage, then
        // calls attackNearbyMonsters. Mode 9 instead flashes the world and sets a 14-step shake
        // timer on frame 37 or 40.
        switch (mode) {
            case 2:
            case 5:
                attackNearbyMonsters();
                break;
            case 6:
                if (enraged) {
                    switch (phase) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            if (frameIndex == 1) {
                                game.setShake(phase, GameScreen.shakeStepSmall);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (phase) {
                        case 0:
                            if (frameIndex == 1) {
                                game.setShake(phase, GameScreen.shakeStepSmall);
                            }
                            break;
                        case 1:
                            if (frameIndex == 2) {
                                game.setShake(phase, GameScreen.shakeStepLarge);
                            }
                            break;
                        case 2:
                        case 3:
                            if (frameIndex == 3) {
                                game.setShake(phase, GameScreen.shakeStepLarge);
                            }
                            break;
                        default:
                            break;
                    }
                }
                attackNearbyMonsters();
                break;
            case 7:
                if (enraged) {
                    switch (phase) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            if (frameIndex == 4) {
                                game.setShake(phase, GameScreen.shakeStepLarge);
                            }
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (phase) {
                        case 0:
                        case 2:
                        case 3:
                            if (frameIndex == 6) {
                                game.setShake(phase, GameScreen.shakeStepLarge);
                            }
                            break;
                        case 1:
                            if (frameIndex == 7) {
                                game.setShake(phase, GameScreen.shakeStepLarge);
                            }
                            break;
                        default:
                            break;
                    }
                }
                attackNearbyMonsters();
                break;
            case 9:
                switch (phase) {
                    case 0:
                    case 1:
                        if (frameIndex == 37) {
                            game.world.startFlash(true, 6);
                            game.setShakeTimer(14);
                        }
                        break;
                    case 2:
                    case 3:
                        if (frameIndex == 40) {
                            game.world.startFlash(true, 6);
                            game.setShakeTimer(14);
                        }
                        break;
                    default:
                        break;
                }
                attackNearbyMonsters();
                break;
            case 11:
                // During frames 15 to 31 of the mode-11 animation, every monster reporting isFree
                // is hit on each update, with no range check.
                if (currentAnimation().frame > 14 && currentAnimation().frame < 32) {
                    for (int i = 0; i < game.world.getMonsters().size(); i++) {
                        if (game.world.getMonster(i).isFree()) {
                            attack(game.world.getMonster(i));
                        }
                    }
                }
                break;
            default:
                break;
        }
        // The ticks run after the superclass update, so they see this frame's mode and rage
        // changes.
        super.update(game);
        tickShield();
        tickBurn();
        tickComboDecay();
        updateEffects(game);
    }

    private void castSpell(byte index) {
        // Spell.offsetFor(index) is added to mp, and a spell is only cast when the sum is not
        // negative. It is refused while enraged.
        if (!enraged && mp + Spell.offsetFor(index) >= 0) {
            setMode(game, (byte) 10, false);
            createSpell(game).launch(index);
        }
    }

    /**
     * Does nothing when the hero is already in the requested mode. Modes 7, 9 and 11 are refused
     * unless the world allows interaction. Modes 9 and 11 also lock input until onIdle releases
     * it.
     */
    public final void setMode(GameScreen game, byte mode, boolean force) {
        if (!isMode(mode)) {
            switch (mode) {
                case 3:
                    // Entering mode 3 gives a 30-frame shield.
                    setShieldFor(true, 30);
                    break;
                case 7:
                    if (!game.world.isInDungeon()) {
                        return;
                    }
                    break;
                // Mode 9 costs half of maxRage and needs at least that much rage. With
                // maxRage 1000 it needs 500 and takes 500. It is refused while enraged or when
                // the world does not allow interaction.
                case 9:
                    if (!enraged && game.world.isInDungeon()) {
                        if (rage >= maxRage >> 1) {
                            game.world.locked = true;
                            setShielded(true);
                            setRage(rage - (maxRage >> 1));
                            break;
                        }
                        game.world.showMessage("怒气值不够");
                        return;
                    }
                    return;
                case 11:
                    if (!game.world.isInDungeon()) {
                        return;
                    }
                    // Locks the world and shields the hero. Both are undone in onIdle when mode 11
                    // ends, and exhaustFlag lets setEnraged(false) exit cleanly.
                    game.world.locked = true;
                    setShielded(true);
                    exhaustFlag = 1;
                    frameIndex = 0;
                    break;
                // Mode 12 is entered by tickBurn when rage runs out. The shield stays on until
                // another mode turns it off.
                case 12:
                    frameIndex = 0;
                    setShielded(true);
                    break;
                default:
                    break;
            }
            // Only reached when the checks above passed, so a refused mode leaves the current one
            // in place.
            super.setMode(game, mode, force);
        }
    }

    public final void onIdle(GameScreen game) {
        switch (mode) {
            case 2:
                // A press queued during mode 2 chains into 5, 5 chains into 6, and 6 chains back
                // into 2. Without a press the hero idles, and after modes 2 and 5 the end time is
                // stored for cycleAttackPhase.
                if (attackQueued) {
                    setMode(game, (byte) 5, true);
                    return;
                }
                setMode(game, (byte) 0, true);
                lastAttackTime = System.currentTimeMillis();
                return;
            case 3:
                super.onIdle(game);
                return;
            // Death. When the plot state is -1, the hero is reset to level 1 with empty bags
            // and three starter pieces, each placed in the slot given by its own tier, and wakes
            // in the church. Otherwise, if the plot state is positive, hp, mp and rage are
            // restored and the hero starts again in the village.
            case 4:
                setEnraged(false);
                setShielded(false);
                this.game.spriteBank.playSound((byte) 1);
                if (game.quest.isState(-1)) {
                    // Every equipped and inventory slot is cleared, and items are cleared up to
                    // the first empty slot.
                    for (int i = 0; i < getEquipped().length; i++) {
                        equipped[i] = null;
                    }
                    for (int i = 0; i < getInventory().length; i++) {
                        if (getInventory()[i] != null) {
                            getInventory()[i] = null;
                        }
                    }
                    for (int i = 0; i < getItems().length && items[i] != null; i++) {
                        items[i] = null;
                    }
                    // The level is entered before the position and stats are reset, and needsInit
                    // is cleared so that the placement set here is kept.
                    game.world.enterLevel((byte) 2);
                    setLevel(1);
                    initStats();
                    stunned = false;
                    setPosition(120, 164);
                    setPhase(game, (byte) 0, false);
                    game.world.needsInit = false;
                    ItemStats equip1 = new ItemStats(this.game, 0);
                    ItemStats equip2 = new ItemStats(this.game, 10);
                    ItemStats equip3 = new ItemStats(this.game, 16);
                    // Each starter piece goes into the slot named by its own tier, so two pieces
                    // with the same tier would share a slot.
                    equipped[equip1.tier] = equip1;
                    equipped[equip2.tier] = equip2;
                    equipped[equip3.tier] = equip3;
                    // Clearing the image forces updateArmSprite to load the variant for the new
                    // slot-0 piece.
                    armImage = null;
                    updateArmSprite();
                } else if (game.quest.state > 0) {
                    restoreHp();
                    restoreMp();
                    fillRage();
                    game.world.enterLevel((byte) 1);
                    game.world.needsInit = true;
                }
                // Whichever branch ran, the hero returns to idle with the matching frame set.
                setMode(game, (byte) 0, false);
                applyState(game);
                break;
            case 5:
                if (attackQueued) {
                    setMode(game, (byte) 6, true);
                    return;
                }
                setMode(game, (byte) 0, true);
                lastAttackTime = System.currentTimeMillis();
                return;
            case 6:
                if (attackQueued) {
                    setMode(game, (byte) 2, true);
                    return;
                }
                setMode(game, (byte) 0, true);
                return;
            case 7:
                setMode(game, (byte) 0, true);
                return;
            case 8:
                // Applying the level here, after the mode-8 animation, keeps the stat change in
                // step with the visual.
                applyLevelUp();
                setShielded(false);
                setMode(game, (byte) 0, true);
                return;
            case 9:
                setMode(game, (byte) 0, true);
                // Releases the lock set when mode 9 started. levelUp then checks whether
                // experience gained during the move is enough for a level.
                game.world.locked = false;
                game.world.setFlashing(false);
                setShielded(false);
                levelUp();
                return;
            case 10:
                setMode(game, (byte) 0, true);
                return;
            case 11:
                setPhase(game, (byte) 1, false);
                setMode(game, (byte) 0, true);
                game.world.locked = false;
                game.world.setFlashing(false);
                setShielded(false);
                levelUp();
                return;
            case 12:
                // Leaving the rage-out mode calls setEnraged(false), which resets exhaustFlag and
                // returns to mode 0 only when exhaustFlag is 1.
                setEnraged(false);
                levelUp();
                return;
            default:
                break;
        }
    }

    public final void applyState(GameScreen game) {
        // Modes 5 to 10 pick one of four frame sets by phase. Modes 11 and 12 use a single set
        // each, and all other modes defer to the superclass.
        switch (mode) {
            case 5:
                switch (phase) {
                    case 0:
                        setFrameSet(ANIM_ID_20);
                        return;
                    case 1:
                        setFrameSet(ANIM_ID_21);
                        return;
                    case 2:
                        setFrameSet(ANIM_ID_22);
                        return;
                    case 3:
                        setFrameSet(ANIM_ID_23);
                        break;
                    default:
                        break;
                }
                return;
            case 6:
                switch (phase) {
                    case 0:
                        setFrameSet(ANIM_ID_24);
                        return;
                    case 1:
                        setFrameSet(ANIM_ID_25);
                        return;
                    case 2:
                        setFrameSet(ANIM_ID_26);
                        return;
                    case 3:
                        setFrameSet(ANIM_ID_27);
                        break;
                    default:
                        break;
                }
                return;
            case 7:
                switch (phase) {
                    case 0:
                        setFrameSet(ANIM_ID_28);
                        return;
                    case 1:
                        setFrameSet(ANIM_ID_29);
                        return;
                    case 2:
                        setFrameSet(ANIM_ID_30);
                        return;
                    case 3:
                        setFrameSet(ANIM_ID_31);
                        break;
                    default:
                        break;
                }
                return;
            case 8:
                switch (phase) {
                    case 0:
                        setFrameSet(ANIM_ID_32);
                        return;
                    case 1:
                        setFrameSet(ANIM_ID_33);
                        return;
                    case 2:
                        setFrameSet(ANIM_ID_34);
                        return;
                    case 3:
                        setFrameSet(ANIM_ID_35);
                        break;
                    default:
                        break;
                }
                return;
            case 9:
                switch (phase) {
                    case 0:
                        setFrameSet(ANIM_ID_36);
                        return;
                    case 1:
                        setFrameSet(ANIM_ID_37);
                        return;
                    case 2:
                        setFrameSet(ANIM_ID_38);
                        return;
                    case 3:
                        setFrameSet(ANIM_ID_39);
                        break;
                    default:
                        break;
                }
                return;
            case 10:
                switch (phase) {
                    case 0:
                        setFrameSet(ANIM_ID_40);
                        return;
                    case 1:
                        setFrameSet(ANIM_ID_41);
                        return;
                    case 2:
                        setFrameSet(ANIM_ID_42);
                        return;
                    case 3:
                        setFrameSet(ANIM_ID_43);
                        break;
                    default:
                        break;
                }
                return;
            case 11:
                setFrameSet(ANIM_ID_36_ALT);
                return;
            case 12:
                setFrameSet(ANIM_ID_37_ALT);
                return;
            default:
                super.applyState(game);
                return;
        }
    }

    public final void render(GameScreen game, Graphics graphics) {
        // The image 31 is drawn horizontally centered below the hero: at y + 8 normally, at y + 20
        // while enraged outside modes 11 and 12, and not at all in mode 4. Camera and shake
        // offsets apply.
        if (!enraged && !isMode((byte) 4)) {
            graphics.drawImage(ImageManager.getInstance().getImage((byte) 31),
                    getX() - game.world.cameraX + game.shakeX,
                    getY() + 8 - game.world.cameraY + game.shakeY, 17);
        } else if (!isMode((byte) 11) && !isMode((byte) 12) && !isMode((byte) 4)) {
            graphics.drawImage(ImageManager.getInstance().getImage((byte) 31),
                    getX() - game.world.cameraX + game.shakeX,
                    getY() + 20 - game.world.cameraY + game.shakeY, 17);
        }
        // Status effects are drawn first, then the body and arm, then the mode-11 full-screen
        // effect on top.
        drawEffects(graphics);
        drawLayered(game, graphics);
        drawSpecialFx(graphics);
    }

    private void drawLayered(GameScreen game, Graphics graphics) {
        // The arm is drawn behind the body, except for the two downward frame sets, where it is
        // drawn in front.
        if (frameSet != AnimatedSprite.FRAMESET_DOWN && frameSet != CollidableActor.ANIM_DOWN) {
            drawArm(game, graphics);
            super.render(game, graphics);
            return;
        }
        super.render(game, graphics);
        drawArm(game, graphics);
    }

    private void drawArm(GameScreen game, Graphics graphics) {
        // The arm uses the body's frame set and frame index, so the arm sprite must have the same
        // frames. It is hidden while enraged.
        if (!enraged) {
            getArmSprite().setFrameSet(frameSet);
            getArmSprite().setFrame(frameIndex);
            int x = getX() - game.world.cameraX + game.shakeX;
            int y = getY() - game.world.cameraY + game.shakeY;
            getArmSprite().draw(graphics, x, y);
        }
    }

    private void drawEffects(Graphics graphics) {
        for (int i = 0; i < getEffects().size(); i++) {
            ((CarouselItem) getEffects().elementAt(i)).render(game, graphics);
        }
    }

    private void drawSpecialFx(Graphics graphics) {
        // Keyed to frameIndex of mode 11. Frame 11 creates the effect that frames 12 to 31 paint,
        // so those frames depend on frame 11 having been drawn. Frames 14 to 17 alternate two
        // colors over four 50-pixel-wide bars at x 5, 65, 125 and 185, and frame 18 fills the 240
        // by 320 screen before painting.
        if (isMode((byte) 11)) {
            switch (frameIndex) {
                case 11:
                    effect = new CarouselItem(game, this, (byte) 5, (byte) 0);
                    effect.paintRow(graphics, 0, 0, (byte) 0, 0);
                    return;
                case 12:
                    effect.paintRow(graphics, 0, 0, (byte) 0, 1);
                    return;
                case 13:
                    effect.paintRow(graphics, 0, 0, (byte) 0, 2);
                    return;
                case 14:
                case 16:
                    graphics.setColor(7876608);
                    for (int i = 0; i < 4; i++) {
                        graphics.fillRect(5 + i * 60, 0, 50, 320);
                    }
                    return;
                case 15:
                case 17:
                    graphics.setColor(16777215);
                    for (int i = 0; i < 4; i++) {
                        graphics.fillRect(5 + i * 60, 0, 50, 320);
                    }
                    return;
                case 18:
                    graphics.setColor(16777215);
                    graphics.fillRect(0, 0, 240, 320);
                    effect.paintRow(graphics, 0, 0, (byte) 0, 7);
                    return;
                case 19:
                    effect.paintRow(graphics, 0, 0, (byte) 1, 0);
                    return;
                case 20:
                    effect.paintRow(graphics, 0, 0, (byte) 1, 1);
                    game.world.startFlash(true, 10);
                    return;
                case 21:
                    effect.paintRow(graphics, 0, 0, (byte) 1, 2);
                    return;
                case 22:
                    effect.paintRow(graphics, 0, 0, (byte) 1, 3);
                    return;
                case 23:
                    effect.paintRow(graphics, 0, 0, (byte) 1, 4);
                    return;
                case 24:
                    effect.paintRow(graphics, 0, 0, (byte) 1, 5);
                    return;
                case 25:
                    effect.paintRow(graphics, 0, 0, (byte) 1, 6);
                    return;
                case 26:
                    effect.paintRow(graphics, 0, 0, (byte) 2, 0);
                    return;
                case 27:
                    effect.paintRow(graphics, 0, 0, (byte) 2, 1);
                    return;
                case 28:
                    effect.paintRow(graphics, 0, 0, (byte) 2, 2);
                    return;
                case 29:
                    effect.paintRow(graphics, 0, 0, (byte) 2, 3);
                    return;
                case 30:
                    effect.paintRow(graphics, 0, 0, (byte) 2, 4);
                    return;
                case 31:
                    effect.paintRow(graphics, 0, 0, (byte) 2, 5);
                    return;
                case 32:
                    effect = null;
                    break;
                default:
                    break;
            }
        }
    }

    public final void render(Graphics graphics) {
        // Shown from the second hit on. The counter images are anchored at the right edge, x 240,
        // and the digits start at x 165.
        if (comboCount > 1) {
            graphics.drawImage(ImageManager.getInstance().getImage((byte) 12), 240, 70, 24);
            if (System.currentTimeMillis() - lastHitTime > 100L
                    && System.currentTimeMillis() - lastHitTime < 200L) {
                graphics.drawImage(ImageManager.getInstance().getImage((byte) 13), 174, 56, 0);
            } else {
                graphics.drawImage(ImageManager.getInstance().getImage((byte) 14), 177, 62, 0);
            }
            GraphicsUtil.drawDigitsHorizontal(graphics, ImageManager.getInstance().getImage((byte) 15),
                    comboCount, 165, 63);
        }
    }

    public final void drawPopup(Graphics graphics) {
        // Drawn for 30 calls after setExperience resets popupTimer, counting down once per draw.
        if (popupTimer > 0) {
            graphics.drawImage(ImageManager.getInstance().getImage((byte) 24), 240, 30, 24);
            graphics.drawImage(ImageManager.getInstance().getImage((byte) 24), 220, 30, 24);
            graphics.setColor(0);
            graphics.drawRegion(Item.getImage((byte) 5), 0, 0, 23, 23, 3, 185, 10, 0);
            GraphicsUtil.drawNumberRight(graphics,
                    ((GameMenuCanvas) game.manager.manager.getModule((byte) 12)).pageImages[
                            ((GameMenuCanvas) game.manager.manager.getModule((byte) 12)).idxItemIcon],
                    experience, 187, 27);
            GraphicsUtil.drawCounter(graphics,
                    ((GameMenuCanvas) game.manager.manager.getModule((byte) 12)).pageImages,
                    ((GameMenuCanvas) game.manager.manager.getModule((byte) 12)).idxItemIcon,
                    205, 16, experienceToNextLevel());
            graphics.drawImage(ImageManager.getInstance().getImage((byte) 32), 198, 34, 17);
            popupTimer--;
        }
    }

    public final boolean useLever(Lever lever) {
        // The lever's mode is used as the item kind. The lever is removed from the world only when
        // the pickup succeeded, and kinds 5 and 9 also flash the world and set hasRelic.
        if (tryPickUp(lever.mode)) {
            if (lever.mode == 5 || lever.mode == 9) {
                game.world.startFlash(true, 3);
                game.setShakeTimer(0);
                hasRelic = true;
            }
            game.world.removeSprite(lever);
            return true;
        }
        return false;
    }

    // Tier 0 slots take item types 67-69; every other tier takes types 55-66.
    public final byte findNextSlot(byte start, ItemStats tierSlot) {
        // Starts just after start and wraps around all 16 slots, checking start itself last. With
        // start 15 it checks 0 to 15. It returns -1 when no matching item is found.
        for (int i = start + 1; i <= getItems().length + start; i++) {
            if (getItems()[i % getItems().length] != null) {
                switch (tierSlot.tier) {
                    case 0:
                        if (getItems()[i % getItems().length].type >= 67
                                && getItems()[i % getItems().length].type <= 69) {
                            return (byte) (i % getItems().length);
                        }
                        break;
                    default:
                        if (getItems()[i % getItems().length].type < 67
                                && getItems()[i % getItems().length].type >= 55) {
                            return (byte) (i % getItems().length);
                        }
                        break;
                }
            }
        }
        return -1;
    }

    public final byte findPrevSlot(byte start, ItemStats tierSlot) {
        // Walks backwards from start - 1, wrapping, and ends at start. With start 0 it checks 15
        // down to 0. start must not be negative.
        for (int i = start + getItems().length - 1; i >= start; i--) {
            if (getItems()[i % getItems().length] != null) {
                switch (tierSlot.tier) {
                    case 0:
                        if (getItems()[i % getItems().length].type >= 67
                                && getItems()[i % getItems().length].type <= 69) {
                            return (byte) (i % getItems().length);
                        }
                        break;
                    default:
                        if (getItems()[i % getItems().length].type < 67
                                && getItems()[i % getItems().length].type >= 55) {
                            return (byte) (i % getItems().length);
                        }
                        break;
                }
            }
        }
        return -1;
    }

    public final byte findFirstSlot(ItemStats tierSlot) {
        // Scans only up to the first empty slot and returns the lowest index whose type fits the
        // tier, or -1.
        for (byte index = 0; index < getItems().length && getItems()[index] != null; index++) {
            switch (tierSlot.tier) {
                case 0:
                    if (getItems()[index].type >= 67 && getItems()[index].type <= 69) {
                        return index;
                    }
                    break;
                default:
                    if (getItems()[index].type < 67 && getItems()[index].type >= 55) {
                        return index;
                    }
                    break;
            }
        }
        return -1;
    }

    public final byte findFreeInventorySlot() {
        for (byte index = 0; index < getInventory().length; index++) {
            if (getInventory()[index] == null) {
                return index;
            }
        }
        // Returns 16, which is one past the last index, when every slot is full. Callers must
        // check for it before indexing.
        return 16;
    }

    public final byte findFreeItemSlot() {
        for (byte index = 0; index < getItems().length; index++) {
            if (getItems()[index] == null) {
                return index;
            }
        }
        return 16;
    }

    public final boolean canCarry(int kind) {
        // Does not only check: kinds below 40 are added as equipment and 40 to 69 as consumables,
        // with no message. Kinds 70 and above return false.
        boolean added = false;
        if (kind < 70) {
            if (kind < 40) {
                added = addEquipment(kind);
            } else {
                added = addConsumable(kind);
            }
            return added;
        }
        return false;
    }

    public final boolean tryPickUp(int kind) {
        boolean added = false;
        // Adds the item in the same way as canCarry and then reports the result in a world
        // message. An out-of-range kind gets an error message and false.
        if (kind < 70) {
            if (kind < 40) {
                added = addEquipment(kind);
            } else {
                added = addConsumable(kind);
            }
            if (game.world != null) {
                if (added) {
                    game.world.showMessage(new StringBuffer("获得")
                            .append(Item.getName((byte) kind)).toString());
                } else {
                    game.world.showMessage("背包已满");
                }
            }
            return added;
        }
        game.world.showMessage("物品错误");
        return false;
    }

    public final Consumable[] getItems() {
        if (items == null) {
            items = new Consumable[16];
        }
        return items;
    }

    private boolean addConsumable(int kind) {
        // Tops up the first stack of the same type that is below 99. Only when none exists does it
        // take the first empty slot.
        int found;
        if ((found = findStackSlot(kind)) != -1) {
            getItems()[found].increment();
            return true;
        }
        return placeItem(new Consumable(game, kind));
    }

    private boolean placeItem(Consumable item) {
        for (int i = 0; i < getItems().length; i++) {
            if (getItems()[i] == null) {
                getItems()[i] = item;
                return true;
            }
        }
        return false;
    }

    public final void useItem(int index) {
        // The item's use decides success. When the stack reaches 0, the slot is cleared and the
        // items after it shift left to keep the array packed.
        if (getItems()[index] != null && getItems()[index].use(this)) {
            game.world.showMessage("使用成功");
            if (getItems()[index].quantity == 0) {
                getItems()[index] = null;
                for (int next = index + 1; next < 16 && getItems()[next] != null; next++) {
                    getItems()[next - 1] = getItems()[next];
                    getItems()[next] = null;
                }
                return;
            }
        }
    }

    private void consumeOne(int index) {
        // Only materials are decremented. A non-material is left untouched, and a material at 0 is
        // removed with the same left shift.
        if (getItems()[index].isMaterial() && --getItems()[index].quantity == 0) {
            getItems()[index] = null;
            for (int next = index + 1; next < 16 && getItems()[next] != null; next++) {
                getItems()[next - 1] = getItems()[next];
                getItems()[next] = null;
            }
            return;
        }
    }

    private int findStackSlot(int kind) {
        for (int index = 0; index < getItems().length && getItems()[index] != null; index++) {
            if (getItems()[index].type == kind && getItems()[index].quantity < 99) {
                return index;
            }
        }
        return -1;
    }

    public final void consumeItem(int index) {
        if (getItems()[index] != null) {
            // Goes through setQuantity and removes the slot at 0 or below, so it works for any
            // item type.
            getItems()[index].setQuantity(getItems()[index].quantity - 1);
            if (getItems()[index].quantity <= 0) {
                getItems()[index] = null;
                for (int next = index + 1; next < 16 && getItems()[next] != null; next++) {
                    getItems()[next - 1] = getItems()[next];
                    getItems()[next] = null;
                }
                return;
            }
        }
    }

    public final ItemStats[] getInventory() {
        if (inventory == null) {
            inventory = new ItemStats[16];
        }
        return inventory;
    }

    private boolean addEquipment(int kind) {
        // Each equipment pickup takes its own slot. There is no stacking.
        for (int index = 0; index < getInventory().length; index++) {
            if (getInventory()[index] == null) {
                getInventory()[index] = new ItemStats(game, kind);
                return true;
            }
        }
        return false;
    }

    public final boolean moveToInventory(int index) {
        // The message is shown both for an invalid or empty index and for a full inventory. When
        // slot 0 is emptied, the arm image is updated.
        if (index >= 0 && index < getEquipped().length && getEquipped()[index] != null) {
            for (int slot = 0; slot < getInventory().length; slot++) {
                if (getInventory()[slot] == null) {
                    getInventory()[slot] = getEquipped()[index];
                    getEquipped()[index] = null;
                    if (index == 0) {
                        updateArmSprite();
                    }
                    return true;
                }
            }
        }
        game.world.showMessage("物品栏已满");
        return false;
    }

    public final void equipFromInventory(int index) {
        // If the target slot is empty, the piece moves in and the inventory is compacted.
        // Otherwise the piece is removed first, which frees a slot, so moveToInventory can always
        // return the worn piece before the new one takes its place.
        boolean armChanged = getInventory()[index].tier == 0;
        if (getEquipped()[getInventory()[index].tier] == null) {
            getEquipped()[getInventory()[index].tier] = getInventory()[index];
            getInventory()[index] = null;
            for (int next = index + 1; next < getInventory().length && getInventory()[next] != null; next++) {
                getInventory()[next - 1] = getInventory()[next];
                getInventory()[next] = null;
            }
        } else {
            ItemStats swap = getInventory()[index];
            getInventory()[index] = null;
            for (int next = index + 1; next < getInventory().length && getInventory()[next] != null; next++) {
                getInventory()[next - 1] = getInventory()[next];
                getInventory()[next] = null;
            }
            moveToInventory(swap.tier);
            getEquipped()[swap.tier] = swap;
        }
        if (armChanged) {
            updateArmSprite();
        }
    }

    public final ItemStats[] getEquipped() {
        if (equipped == null) {
            equipped = new ItemStats[6];
        }
        return equipped;
    }

    public final void resetEquipment() {
        // Clears every worn slot and resets the arm to its default variant 1.
        for (int i = 0; i < getEquipped().length; i++) {
            getEquipped()[i] = null;
        }
        updateArmSprite();
    }

    public final void resetInventory() {
        for (int i = 0; i < getInventory().length; i++) {
            getInventory()[i] = null;
        }
    }

    public final void dropInventory(int index) {
        if (getInventory()[index] != null) {
            getInventory()[index] = null;
            for (int next = index + 1; next < getInventory().length && getInventory()[next] != null; next++) {
                getInventory()[next - 1] = getInventory()[next];
                getInventory()[next] = null;
            }
            return;
        }
    }

    public final void socketGem(int inventoryIndex, int itemIndex) {
        // The target equipment must be socketable and so must the item. The item's type is written
        // into slotTwo, replacing any earlier gem, and one unit is consumed if it is a material.
        if (getInventory()[inventoryIndex].isUsable()) {
            if (getItems()[itemIndex].isUsable()) {
                getInventory()[inventoryIndex].slotTwo = getItems()[itemIndex].type;
                consumeOne(itemIndex);
                game.world.showMessage("镶嵌成功");
                return;
            }
            game.world.showMessage("物品不可镶嵌");
            return;
        }
        game.world.showMessage("此装备无镶嵌槽");
    }

    public final void socketEquipGem(int equippedIndex, int itemIndex) {
        // Works like socketGem, but on a worn piece, so its bonus takes effect through the stat
        // getters.
        if (getEquipped()[equippedIndex].isUsable()) {
            if (getItems()[itemIndex].isUsable()) {
                getEquipped()[equippedIndex].slotTwo = getItems()[itemIndex].type;
                consumeOne(itemIndex);
                game.world.showMessage("镶嵌成功");
                return;
            }
            game.world.showMessage("物品不可镶嵌");
            return;
        }
        game.world.showMessage("此装备无镶嵌槽");
    }

    public final void remove() {}
}
