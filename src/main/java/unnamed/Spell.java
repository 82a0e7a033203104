/*
 * Drives one cast spell as an animated sprite tied to the Hero that cast it. launch takes kind 0
 * to 3 and places the sprite, then applies the immediate effect: an hp change from computeDamage
 * for kind 0, status effect 100 for kind 3. It then adds the sprite to the world, charges mana and
 * starts mode 0. On each update, kinds other than 1 follow the caster and may hit overlapping
 * monsters. The kind 1 fireball flies in its facing direction until it passes Config.timeout from
 * its anchor or touches a free monster; it then blasts and damages what it overlaps. onIdle moves
 * a fireball from launch to flight and spawns its two side fireballs; other spells end there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Spell extends AnimatedSprite {
    /**
     * spawnsChildren starts false so fireballs made by spawnChild never spawn more; launch sets it
     * true for the cast spell.
     */
    public Spell(GameScreen screen,Hero owner, byte spellType) {
        super(screen);  // 调用父类AnimatedSprite的构造函数
        this.owner = owner;
        this.animId = spellType;
        this.currentAnimation();
        spawnsChildren=false;
    }

    /**
     * Mana change per launch: kinds 0 and 3 cost 200, kinds 1 and 2 cost 280, any other index 0.
     */
    public static int offsetFor(byte spellIndex) {
        int defaultValue = 0;
        switch (spellIndex) {
            case 0:
                defaultValue = -200;
                break;
            case 1:
                defaultValue = -280;
                break;
            case 2:
                defaultValue = -280;
                break;
            case 3:
                defaultValue = -200;
                break;
        }
        return defaultValue;
    }
    public Hero owner;
    public byte kind;
    public boolean spawnsChildren; // 是否生成两个子火球

    /**
     * Reference point for hasMoved. It is reset whenever a fireball is placed, so flight distance
     * counts from its spawn point.
     */
    public short anchorX, anchorY;


    /**
     * A fireball (frameSet 1) starts 30 px ahead of the owner toward owner.phase and records that
     * spot as its anchor; facing up from (100,200) gives (100,170). Other spells sit 2 px below
     * the owner's point.
     */
    private void updateTargetPosition() {
        if (this.frameSet == 1) {
            switch (this.owner.phase) {
                case 0:
                    setX(owner.getX());
                    setY((short) (owner.getY() - 30));
                    break;
                case 1:
                    setX(owner.getX());
                    setY((short) (owner.getY() + 30));
                    break;
                case 2:
                    setX((short) (owner.getX() - 30));
                    setY(owner.getY());
                    break;
                case 3:
                    setX((short) (owner.getX() + 30));
                    setY(owner.getY());
                    break;
            }
            this.anchorX = this.getX();
            this.anchorY = this.getY();
        } else {
            setX(owner.getX());
            setY((short) (owner.getY() + 2));
        }
    }
    /**
     * Same placement as updateTargetPosition, but it reads the spell's own phase and leaves the
     * anchor alone. update calls it every frame for non-fireballs so they follow the caster.
     */
    private void updateBlastPosition() {
        if (this.frameSet == 1) {
            switch (this.phase) {
                case 0:
                    setX(owner.getX());
                    setY((short) (owner.getY() - 30));
                    break;
                case 1:
                    setX(owner.getX());
                    setY((short) (owner.getY() + 30));
                    break;
                case 2:
                    setX((short) (owner.getX() - 30));
                    setY(owner.getY());
                    break;
                case 3:
                    setX((short) (owner.getX() + 30));
                    setY(owner.getY());
                    break;
            }
        } else {
            setX(owner.getX());
            setY((short) (owner.getY() + 2));
        }
    }

    /**
     * The base value per kind is multiplied by the element level, then grows 20% for each equipped
     * item whose slotTwo is 69. The bonus compounds with integer division: kind 1 at level 2 gives
     * -600, with one such item -720 and with two -864. Kind 0's base is a fifth of the owner's
     * maxHp, so it is positive while the others are negative.
     */
    private int computeDamage(byte skillIndex) {
        int baseDamage = 0;
        switch (skillIndex) {

            case 0:
                baseDamage = owner.maxHp / 5;
                break;
            case 1:
                baseDamage = -300;
                break;
            case 2:
                baseDamage = -120;
                break;
            case 3:
                baseDamage = -80;
                break;

        }
        // The element level comes from game.hero, while the bonus items come from owner.
        int totalDamage = baseDamage * game.hero.getElements()[skillIndex];
        for (int i = 0; i < this.owner.getEquipped().length; i++) {
            if (this.owner.getEquipped()[i] != null && this.owner.getEquipped()[i].slotTwo == 69) {
                totalDamage += totalDamage / 5;
            }
        }
        return totalDamage;
    }



    // 技能名称
    public static String[][] spellNames = {
        new String[]{"水系魔法", "回复HP"},
        new String[]{"火系魔法", "发放火球"},
        new String[]{"地系魔法", "震地", "具减速效果"},
        new String[]{"风系魔法", "提高移动速度"},};

    /**
     * Indices of 4 and above are ignored.
     */
    public final void launch(byte skillIndex) {
        if (skillIndex < 4) {
            spawnsChildren=true;
            this.kind = skillIndex;
            active=true;
            frameSet = kind;
            frameIndex = 0;

            // Must follow the frameSet assignment, because the fireball branch is chosen on
            // frameSet == 1.
            updateTargetPosition();

            setPhase(game, owner.phase, true);
            switch (this.kind) { // 设置魔法效果
                case 0:
                    owner.changeHp(computeDamage(this.kind));
                    break;
                case 1:
                    this.anchorX = this.getX();
                    this.anchorY = this.getY();
                    break;
                case 2:
                    break;
                case 3:
                    owner.addStatusEffect(100);
                    break;
                default:
                    break;
            }
            game.world.addSprite(this);
            this.owner.changeMp(offsetFor(this.kind)); // 消耗法力
            setMode(game, (byte) 0, true);
        }
    }

    public static String[] getSpellNames(byte index) {
        return spellNames[index];
    }

    /**
     * One flight step: move 4 px unless a free monster already overlaps. In that case the fireball
     * switches to blast mode 2 without moving.
     */
    private void advance() {
        if (!hasHit(game.world)) {
            stepLinear();
        } else {
            setMode(game, (byte) 2, true);
        }
    }
    // 动画状态映射表
    public static byte stateFlyA = 4, stateFlyB = 5, stateFlyC = 6, stateFlyD = 7, stateBlastA = 8, stateBlastB = 9, stateBlastC = 10, stateBlastD = 11,stateIdle=4 ;

    /**
     * True once the sprite is more than Config.timeout from its anchor on either axis.
     */
    private boolean hasMoved() {
        return !(Math.abs(this.getX() - anchorX) <= Config.timeout && Math.abs(this.getY() - anchorY) <= Config.timeout);
    }

    /**
     * On each call, applies applyEffect to every free monster whose body box overlaps this
     * sprite's move box.
     */
    private void hitOthers(GameWorld collector) {
        // With no frames there is no hitbox to test.
        if (this.getFrameCount() <= 0) {
            return;
        }
        int pLeft = this.getHitLeft(AnimatedSprite.MOVE_BOX);
        int pTop = this.getHitTop(AnimatedSprite.MOVE_BOX);
        int pWidth = this.getHitWidth(AnimatedSprite.MOVE_BOX);
        int pHeight = this.getHitHeight(AnimatedSprite.MOVE_BOX);
        for (int i = 0; i < collector.getMonsters().size(); i++) {
            Enemy monster;
            if ((monster = collector.getMonster(i)).isFree()
                    && AnimatedSprite.overlapsHitbox(pLeft, pTop, pWidth, pHeight, monster, Combatant.BODY_BOX)) {
                applyEffect(monster);
            }

        }
    }

    /**
     * Same overlap test as hitOthers, but it stops at the first match and changes nothing.
     */
    private boolean hasHit(GameWorld collector) {
        if (this.getFrameCount() <= 0) {
            return false;
        }

        int pLeft = this.getHitLeft(AnimatedSprite.MOVE_BOX);
        int pTop = this.getHitTop(AnimatedSprite.MOVE_BOX);
        int pWidth = this.getHitWidth(AnimatedSprite.MOVE_BOX);
        int pHeight = this.getHitHeight(AnimatedSprite.MOVE_BOX);
        for (int i = 0; i < collector.getMonsters().size(); i++) {
            Enemy monster;
            if ((monster = collector.getMonster(i)).isFree()
                    && AnimatedSprite.overlapsHitbox(pLeft, pTop, pWidth, pHeight, monster, Combatant.BODY_BOX)) {
                return true;
            }
        }
        return false;
    }

    private void applyEffect(Combatant monster) {
        monster.changeHp(computeDamage(this.kind));
        // Stun length is the owner's step count, and the monster then faces Direction.opposite of
        // the spell's phase before entering mode 3.
        monster.setStunTimer(owner.getStepCount());
        monster.setPhase(game, Direction.opposite(this.phase), true);
        monster.setMode(game, (byte) 3, true);
        applyBonus(monster);
    }

    /**
     * Only kind 2 adds status effect 3.
     */
    private void applyBonus(Combatant monster) {
        if (this.kind == 2) {
            monster.addStatusEffect(3);
        }
    }

    /**
     * Children are kind 1 fireballs with animation 4, facing the owner's direction and offset 16
     * px from this spell's anchor. Their spawnsChildren stays false from the constructor.
     */
    private void spawnChild(byte configIndex) {
        Spell spawn;
        (spawn = new Spell(this.game, this.owner, (byte) 4)).kind = 1;
        spawn.active = true;
        spawn.frameSet = spawn.kind;
        spawn.frameIndex = 0;
        spawn.setPhase(this.game, this.owner.phase, true);
        spawn.offsetFrom(this, configIndex, 16);
        this.game.world.addSprite(spawn);
        spawn.setMode(this.game, (byte) 0, true);
    }

    /**
     * Types 1 and 2 put the children on opposite sides of the flight line, one range step behind
     * the parent's anchor. Facing up from anchor (100,50) with range 16, type 1 lands at (84,66)
     * and type 2 at (116,66).
     */
    private void offsetFrom(Spell parent, int offsetType, int range) {
        switch (offsetType) {
            case 1:
                switch (this.phase) {
                    case 0:
                        setX((short) (parent.anchorX - range));
                        setY((short) (parent.anchorY + range));
                        break;
                    case 1:
                        setX((short) (parent.anchorX + range));
                        setY((short) (parent.anchorY - range));
                        break;
                    case 2:
                        setX((short) (parent.anchorX + range));
                        setY((short) (parent.anchorY + range));
                        break;
                    case 3:
                        setX((short) (parent.anchorX - range));
                        setY((short) (parent.anchorY - range));
                        break;
                }
                break;
            case 2:
                switch (this.phase) {
                    case 0:
                        setX((short) (parent.anchorX + range));
                        setY((short) (parent.anchorY + range));
                        break;
                    case 1:
                        setX((short) (parent.anchorX - range));
                        setY((short) (parent.anchorY - range));
                        break;
                    case 2:
                        setX((short) (parent.anchorX + range));
                        setY((short) (parent.anchorY - range));
                        break;
                    case 3:
                        setX((short) (parent.anchorX - range));
                        setY((short) (parent.anchorY + range));
                        break;
                }
                break;
        }
        // The child's anchor is reset here so hasMoved measures its own travel.
        this.anchorX = this.getX();
        this.anchorY = this.getY();
    }

    /**
     * Moves stateIdle px (4) along phase: 0 up, 1 down, 2 left, 3 right. Other phases do not move.
     */
    private void stepLinear() {
        switch(phase) {
            case 0:
                setY((short)(getY() - stateIdle));
                break;
            case 1:
                setY((short)(getY() + stateIdle));
                break;
            case 2:
                setX((short)(getX() - stateIdle));
                break;
            case 3:
                setX((short)(getX() + stateIdle));
                break;
            default:
                break;
        }
    }
    /**
     * A pending removal ends the update before anything else, including the base update.
     */
    @Override
    public final void update(GameScreen screen) {
        if (removeIfPending()) {
            return;
        }
        if(this.kind != 1) { // 火球自行移动，不跟随施法者
            updateBlastPosition();
        }
        switch (this.kind) {
            case 1: // 火球动画
                switch (this.mode) {
                    case 0:
                    case 1:
                        // The fireball flies 4 px per update until it is more than
                        // Config.timeout from its anchor or touches a free monster. Either
                        // event switches it to mode 2.
                        if (hasMoved()) {
                            setMode(screen, (byte) 2, true);
                            super.update(screen);
                            return;
                        }
                        advance();
                        super.update(screen);
                        return;
                    case 2:
                        hitOthers(screen.world);
                        super.update(screen);
                        return;
                }
                break;
            case 2:
                // Kind 2 shakes the screen on even frames only, in the spell's direction.
                if (this.frameIndex % 2 == 0) {
                    screen.setShake(this.phase, GameScreen.shakeStepLarge);
                }
                hitOthers(screen.world);
                break;
            case 3:
                hitOthers(screen.world);
                break;
        }
        super.update(screen);
    }

    @Override
    public final void onIdle(GameScreen screen) {
        // In mode 0, a fireball spawns its two children only if spawnsChildren is set, then moves to
        // flight mode. Other spells end here. Mode 2 always ends the spell.
        switch (this.mode) {
            case 0:
                if (this.frameSet == 1) {
                    if(this.spawnsChildren){
                        spawnChild((byte) 1);
                        spawnChild((byte) 2);
                    }
                    setMode(screen, (byte) 1, true);
                } else { // 其它类，播放完即结束
                    this.pendingRemoval = true;
                }
                break;
            case 1:
                if (this.frameSet == 1) {
                    setMode(screen, (byte) 2, true);
                }
                break;
            case 2:
                this.pendingRemoval = true;
                break;

        }

    }

    /**
     * For fireballs only, frameSet follows mode and phase: flight uses 4 + phase and the blast
     * uses 8 + phase, so a blast facing left (phase 2) shows set 10. Mode 0 keeps the launch set.
     */
    @Override
    public final void applyState(GameScreen screen) {
        if (this.kind == 1) {
            switch (this.mode) {
                case 1:
                    switch (this.phase) {
                        case 0:
                            this.frameSet = stateFlyA;
                            break;
                        case 1:
                            this.frameSet = stateFlyB;
                            break;
                        case 2:
                            this.frameSet = stateFlyC;
                            break;
                        case 3:
                            this.frameSet = stateFlyD;
                            break;
                    }
                    break;
                case 2:
                    switch (this.phase) {
                        case 0:
                            this.frameSet = stateBlastA;
                            break;
                        case 1:
                            this.frameSet = stateBlastB;
                            break;
                        case 2:
                            this.frameSet = stateBlastC;
                            break;
                        case 3:
                            this.frameSet = stateBlastD;
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public final void render(GameScreen screen, Graphics g) {
        super.render(screen, g);
    }

}
