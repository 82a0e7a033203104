/*
 * Enemy actor whose stats come from nested switches on animId and the world's level and chapter,
 * with maxHp multiplied by the difficulty tier. Each update either counts down stunTicks or runs
 * the mode's AI (wander in mode 0, onAttackTick in mode 2) before the superclass update. Attacks
 * begin in tryHitTarget once cooldownOver is true, by box reach for aiMode 0 or a square range
 * with turning for aiMode 1. onIdle then stamps lastShotTime and, for aiMode 1, spawns a
 * projectile, and remove hands out quest, drop, gold and random item rewards.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// AI-driven enemy actor
// Modes: wandering (0), moving (1), attacking (2), hurt (3), death (4)
public class Enemy extends Combatant {
        /**
         * wander waits until this much time has passed since stateTime; initStats sets it to 500.
         */
        public long wanderDelay; // milliseconds between movements

        /**
         * Set in onIdle when an attack action finishes, so the cooldown counts from the attack's
         * end; its initial 0 makes the first cooldownOver check pass.
         */
        public long lastShotTime; // timestamp of the last attack
        /**
         * Both constructors set 1000, so a new attack can start about one second after the
         * previous one ends.
         */
        public long cooldownMs; // attack cooldown in ms
        /**
         * Half-width of the square used by isTouching; initStats sets 80.
         */
        public short range; // touch range in pixels

        /**
         * 0 attacks when the reach box hits the hero's body box; 1 attacks within attackRange and
         * fires a type 8 projectile from onIdle; any other value never starts an attack.
         */
        public byte aiMode;// AI behavior type

        /**
         * initStats sets 50, so every new enemy starts stunned: update only decrements this,
         * isFree returns false and render blinks until it reaches 0.
         */
        public byte stunTicks; // update ticks left while stunned
        
        // constructs enemy and initialises stats
        public Enemy(GameScreen g, int x, int y, byte t) {
                super(g, x, y, t);
                // Without the aiMode argument the enemy uses the box-reach attack of aiMode 0.
                aiMode = 0;
                cooldownMs = 1000L;
                initStats();
        }

        // constructor with explicit AI behavior
        public Enemy(GameScreen g, int x, int y, byte t, byte aim) {
                super(g, x, y, t);
                aiMode = aim;
                cooldownMs = 1000L;
                initStats();
        }

        // sets common combat attributes in one call
        public final void configure(int atk, int hit, int eva, int def, int spd, int rgt, int srb) {
                // The chapter-0 variants of types 2 and 11 pass 0 here.
                attack = atk;
                setHitRate(hit);
                setEvadeRate(eva);
                defense = def;
                // remove() spawns drops of type 0 when experience is positive.
                setExperience(rgt);
                // srb is scaled by 20, so srb 1 passes 20; remove() spawns drops of type 1 when
                // rage is positive.
                setRage(srb * 20);
        }

        // sets base stats for this enemy type and stage variant
        public final void initStats() {
                // Only the listed animId and stage pairs assign maxHp, combat stats and gold; any
                // other pairing leaves those fields as they were. Example: type 2 on level 6 in
                // chapter 4 on difficulty mode 1 gets maxHp 3500 * 2 = 7000, attack 450, defense
                // 240, experience 80, rage 20 and gold 100.
                switch (animId) {
                case 2:
                        switch (game.world.level) {
                        case 0:
                        case 6:
                        case 22:
                        case 24:
                                // For these levels the chapter decides; chapters other than 0, 4
                                // and 5 set nothing, and chapter 0 uses attack 0 and sets no gold.
                                switch (game.world.chapter) {
                                case 0:
                                        maxHp = 3800 * pickTier();
                                        configure(0, 10, 5, 270, 3, 100, 1);
                                        break;
                                case 4:
                                        maxHp = 3500 * pickTier();
                                        configure(450, 10, 5, 240, 3, 80, 1);
                                        gold = 100;
                                        break;
                                case 5:
                                        maxHp = 3800 * pickTier();
                                        configure(600, 10, 5, 270, 3, 100, 1);
                                        gold = 150;
                                        break;
                                default:
                                        break;
                                }
                                break;
                        case 9:
                        case 10:
                        case 11:
                                maxHp = 3500 * pickTier();
                                configure(550, 10, 5, 240, 3, 100, 1);
                                break;
                        default:
                                break;
                        }
                        break;
                case 3:
                        switch (game.world.level) {
                        case 14:
                        case 15:
                        case 21:
                                maxHp = 2400 * pickTier();
                                configure(380, 10, 5, 160, 3, 40, 1);
                                gold = 60;
                                break;
                        default:
                                break;
                        }
                        break;
                case 12:
                        switch (game.world.level) {
                        case 14:
                        case 15:
                        case 21:
                                maxHp = 2600 * pickTier();
                                configure(420, 10, 5, 200, 3, 67, 1);
                                gold = 80;
                                break;
                        case 16:
                                maxHp = 900 * pickTier();
                                configure(130, 10, 5, 60, 3, 2, 1);
                                gold = 10;
                                break;
                        case 18:
                                maxHp = 1200 * pickTier();
                                configure(150, 10, 5, 60, 3, 3, 1);
                                gold = 10;
                                break;
                        default:
                                break;
                        }
                        break;
                // Type 11 ignores the level: maxHp and gold are fixed, and only the chapter
                // changes attack, 0 in chapter 0 and 900 otherwise.
                case 11:
                        maxHp = 4200 * pickTier();
                        gold = 180;
                        switch (game.world.chapter) {
                        case 0:
                                configure(0, 10, 5, 300, 3, 107, 1);
                                break;
                        default:
                                configure(900, 10, 5, 300, 3, 107, 1);
                                break;
                        }
                        break;
                case 13:
                        switch (game.world.level) {
                        case 9:
                        case 10:
                        case 11:
                                maxHp = 3000 * pickTier();
                                configure(500, 10, 5, 200, 3, 93, 1);
                                gold = 120;
                                break;
                        default:
                                break;
                        }
                        break;
                case 14:
                        switch (game.world.level) {
                        case 12:
                        case 19:
                        case 20:
                                maxHp = 1500 * pickTier();
                                configure(230, 10, 5, 120, 3, 17, 1);
                                gold = 30;
                                break;
                        case 17:
                                maxHp = 1500 * pickTier();
                                configure(150, 10, 5, 80, 3, 3, 1);
                                gold = 15;
                                break;
                        case 18:
                                maxHp = 1600 * pickTier();
                                configure(170, 10, 5, 80, 3, 5, 1);
                                gold = 15;
                                break;
                        default:
                                break;
                        }
                        break;
                case 15:
                        switch (game.world.level) {
                        case 12:
                        case 13:
                        case 19:
                        case 20:
                                maxHp = 2200 * pickTier();
                                configure(300, 10, 5, 150, 3, 27, 1);
                                gold = 45;
                                break;
                        default:
                                break;
                        }
                        break;
                default:
                        break;
                }
                // These run for every type, even when no case matched; the refills come after
                // maxHp and maxMp are assigned, so they use this call's values.
                maxMp = 300;
                restoreHp();
                restoreMp();
                range = 80;
                wanderDelay = 500L; // 0.5 seconds between moves
                stunTicks = 50;
        }

        // 1 on difficulty mode 0, else 2
        public static byte pickTier() {
                // Only maxHp is scaled by this; attack, defense and rewards are the same on both
                // difficulties.
                return (DifficultyScreen.mode == 0 ? (byte) 1 : (byte) 2);
        }

        // returns true when within touch range of the hero
        public final boolean isTouching(Hero h) {
                // The hero never counts in mode 3 or 4. Both axis gaps must be strictly below
                // range, so with range 80 a gap of 79 counts and 80 does not.
                if (h != null && h.mode != 4 && h.mode != 3)
                        if (Math.abs(getX() - h.getX()) < range)
                                if (Math.abs(getY() - h.getY()) < range)
                                        return true;
                return false;
        }

        // instantly ends this enemy's stun
        public final void clearStun() {
                stunTicks = 0;
        }

        // returns false while stunned
        public boolean isFree() {
                return (stunTicks <= 0 ? super.isFree() : false);
        }

        // turns toward given coordinates; dominant axis wins
        public final void faceTowards(short tx, short ty) {
                int dx = getX() - tx, dy = getY() - ty; // +dx = target is to the left
                // At the same position the current facing is kept.
                if (dx == 0 && dy == 0)
                        return;
                // When both offsets have equal size the vertical branch wins.
                if (Math.abs(dx) > Math.abs(dy)) {
                        if (dx > 0)
                                setPhase(game, (byte) 2, true); // face left
                        else if (dx < 0)
                                setPhase(game, (byte) 3, true); // face right
                } else {
                        if (dy > 0)
                                setPhase(game, (byte) 0, true); // face up
                        else if (dy < 0)
                                setPhase(game, (byte) 1, true); // face down
                }
        }

        // faces the target once it is within one step along the current axis
        private void chaseTarget(Combatant h) {
                int dx = getX() - h.getX(), dy = getY() - h.getY(); // +dx = target is to the left
                int dist = 0;
                // Only the gap along the axis the enemy currently faces is measured; a phase
                // outside 0 to 3 leaves dist at 0, so the enemy always turns.
                switch (phase) {
                case 0:
                case 1:
                        dist = Math.abs(dy);
                        break;
                case 2:
                case 3:
                        dist = Math.abs(dx);
                        break;
                }
                // Example: facing right (phase 3) with dx -4 and a speed of 5, dist is 4 <= 5, so
                // the enemy turns toward the hero and may switch to the vertical axis.
                if (dist <= getSpeed())
                        faceTowards(h.getX(), h.getY());
        }

        // attempts to start an attack once the cooldown is over
        public final boolean tryHitTarget(Hero h) {
                if (cooldownOver()) {
                        boolean ok = false;
                        // aiMode 0 needs the reach box to hit the hero's body box; aiMode 1 needs
                        // the square attackRange and turns to face the hero first; any other
                        // aiMode leaves ok false.
                        switch (aiMode) {
                        case 0:
                                ok = isInRange(REACH_BOX, h, BODY_BOX);
                                break;
                        case 1:
                                // The assignment keeps the range result in ok for the check below.
                                if (ok = isInAttackRange(h))
                                        turnToward(h);
                                break;
                        }
                        if (ok) {
                                // Mode 2 makes update call onAttackTick on each tick until onIdle
                                // ends the attack.
                                setMode(game, (byte) 2, true);
                                return true;
                        }
                }
                return false;
        }

        // turns to face the hero along the dominant axis
        private void turnToward(Hero h) {
                // Unlike faceTowards there is no early return: ties and a zero offset fall to the
                // vertical branch, so dx = dy = 0 gives phase 1 (down).
                int dx = getX() - h.getX(), dy = getY() - h.getY();
                if (Math.abs(dx) > Math.abs(dy))
                        if (dx > 0)
                                setPhase(game, (byte) 2, true);
                        else
                                setPhase(game, (byte) 3, true);
                else if (dy > 0)
                        setPhase(game, (byte) 0, true);
                else
                        setPhase(game, (byte) 1, true);
        }

        // checks if the hero is within attack range
        public final boolean isInAttackRange(Hero h) {
                int dx = getX() - h.getX(), dy = getY() - h.getY(); // delta x &y
                // attackRange is 0 unless aiMode is 1, and no absolute value is below 0, so only
                // aiMode 1 enemies can pass; for them offsets of 79 and -50 pass, while 80 on
                // either axis fails.
                if (Math.abs(dx) < attackRange() && Math.abs(dy) < attackRange()) // if within radius
                        return true;
                return false;
        }

        // called every mode2 tick; drives the attack frame timing
        public void onAttackTick() {
                // Melee enemies call attack on the hero from inside the attack animation, on each
                // tick where the hero is unshielded and both checks pass; aiMode 1 relies on the
                // projectile spawned in onIdle instead.
                switch (aiMode) {
                case 0:
                        if (!game.hero.shielded)
                                if (isTargetable(game.hero))
                                        if (canAttackTarget(game.hero))
                                                attack(game.hero);
                        break;
                }
                switch (animId) {
                case 12:
                        if (frameIndex == 2) // fires on frame 2
                                game.setShake(phase, (byte) 1);
                        break;
                }
        }

        // returns pixel radius the AI scans for hero proximity
        public final short attackRange() {
                // Half-width of a square, not a radius: isInAttackRange compares each axis
                // separately against it.
                return (aiMode == 1 ? (short) 80 : 0);
        }

        // tries to attack, else turns toward a nearby hero
        public void updateCollision() {
                // A started attack returns before super.updateCollision, so the superclass
                // collision step is skipped on that tick.
                if (tryHitTarget(game.hero))
                        return;
                // Otherwise a hero inside the touch square makes the enemy turn toward it once
                // they are within one step along the current axis.
                if (isTouching(game.hero))
                        chaseTarget(game.hero);
                super.updateCollision();
        }

        // picks and initiates a random wander movement
        public void wander() {
                byte dir;
                // Acts only after wanderDelay ms since stateTime, and a possible attack takes
                // precedence. randomRange(0, 5) gives 0 to 4: 0 to 3 pick a facing and start mode
                // 1, while 4 (one chance in five) keeps waiting.
                if ((System.currentTimeMillis() - stateTime) > wanderDelay)
                        if (!tryHitTarget(game.hero))
                                if ((dir = (byte) Direction.randomRange(0, 5)) < 4) {
                                        setPhase(game, dir, false);
                                        setMode(game, (byte) 1, true);
                                }
        }

        // true once the attack cooldown has passed
        public final boolean cooldownOver() {
                // The comparison is strict: with cooldownMs 1000, a gap of exactly 1000 ms still
                // counts as cooling down.
                return ((System.currentTimeMillis() - lastShotTime) > cooldownMs);
        }

        // randomly picks a new direction unless ready to attack a nearby hero
        public final void tryRandomMove() {
                byte dir;
                // When the attack is ready and the hero is inside the touch square, no move is
                // chosen, leaving the next attack to tryHitTarget.
                if (cooldownOver() && isTouching(game.hero))
                        return;
                // Values 31 to 99 (69 of the 100) pick facing dir % 4 and return to mode 0; for
                // example 57 gives phase 1. Values 0 to 30 change nothing.
                if ((dir = (byte) Direction.randomRange(0, 100)) > 30) {
                        setPhase(game, (byte) (dir % 4), false);
                        setMode(game, (byte) 0, true);
                }
        }

        // handles the end of the current action
        public void onIdle(GameScreen g) {
                // Runs when the current action ends; mode 0 has no case, so nothing happens there.
                switch (mode) {
                case 1:
                        tryRandomMove();
                        break;
                case 2:
                        super.onIdle(g);
                        // Stamped after the superclass handling, so the cooldown starts at the end
                        // of the attack animation.
                        lastShotTime = System.currentTimeMillis();
                        switch (aiMode) {
                        case 1:
                                // Ranged enemies fire only now, after the attack animation, with
                                // projectile type 8.
                                Projectile.spawn(g, (byte) 8, this);
                                break;
                        }
                        break;
                case 3:
                        super.onIdle(g);
                        break;
                case 4:
                        // In the death mode type 15 is removed at once, while every other type
                        // gets status effect 6 and is not removed here.
                        switch (animId) {
                        case 15:
                                remove();
                                break;
                        default:
                                addStatusEffect(6);
                        }
                        break;
                }
        }

        // runs the AI for the current mode, or counts down the stun
        public void update(GameScreen g) {
                // While stunned only the counter moves; neither the AI nor super.update runs, so
                // the enemy stays frozen for stunTicks updates.
                if (stunTicks <= 0) {
                        switch (mode) {
                        case 0: // wander
                                wander();
                                break;
                        case 2: // attack
                                onAttackTick();
                                break;
                        }
                        super.update(g);
                } else
                        stunTicks--;
        }

        // draws the enemy, blinking while stunned, with an extra image for type 3
        public void render(GameScreen g, Graphics gr) {
                // Hidden when stunTicks % 10 is 0 to 5 and shown for 6 to 9, so six of every ten
                // stunned frames are blank; counting down from 50, tick 50 hides and 49 shows.
                if (stunTicks > 0)
                        if (stunTicks % 10 <= 5)
                                return;
                // For type 3 image 31 is drawn 8 pixels lower before the body, so the body paints
                // over it; it is left out in mode 4.
                if (animId == 3)
                        if (!isMode((byte) 4))
                                gr.drawImage(ImageManager.getInstance().getImage((byte) (31)),
                                                getX() - g.world.cameraX + g.shakeX,
                                                getY() + 8 - g.world.cameraY + g.shakeY,
                                                Graphics.HCENTER | Graphics.TOP);
                super.render(g, gr);
        }

        // adds an actor of type 19 with the given id at this position
        public final void spawnProjectile(int pileID) {
                game.world
                                .addSprite(new Lever(game, getX(), getY(),
                                                (byte) 19,pileID));
        }

        // randomly spawns at most one item, chances depending on type and stage
        public void pickAttack() {
                // Each else-if draws a fresh randomPercent (0 to 100), so later chances are
                // conditional. In a 10/5/5/2 chain the first id spawns with chance 10/101, about
                // 9.9%, and the second needs the first roll to fail: (91/101) * (5/101), about
                // 4.5%. Levels without a case spawn nothing.
                switch (animId) {
                case 2:
                        switch (game.world.level) {
                        case 0:
                        case 6:
                        case 22:
                        case 24:
                                if (Direction.randomPercent() < 10)
                                        spawnProjectile(45);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(56);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(59);
                                else if (Direction.randomPercent() < 2)
                                        spawnProjectile(54);
                                break;
                        case 9:
                        case 10:
                        case 11:
                                if (Direction.randomPercent() < 10)
                                        spawnProjectile(42);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(7);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(13);
                                else if (Direction.randomPercent() < 2)
                                        spawnProjectile(54);
                                break;
                        }
                        break;
                case 3:
                        switch (game.world.level) {
                        case 14:
                        case 15:
                        case 21:
                                if (Direction.randomPercent() < 10)
                                        spawnProjectile(41);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(18);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(24);
                                else if (Direction.randomPercent() < 2)
                                        spawnProjectile(51);
                                break;
                        }
                        break;
                case 12:
                        switch (game.world.level) {
                        case 14:
                        case 15:
                        case 21:
                                if (Direction.randomPercent() < 10)
                                        spawnProjectile(41);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(3);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(12);
                                else if (Direction.randomPercent() < 2)
                                        spawnProjectile(51);
                                break;
                        // These levels have only three rolls, with no fourth id.
                        case 16:
                        case 17:
                        case 18:
                                if (Direction.randomPercent() < 10)
                                        spawnProjectile(40);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(0);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(10);
                                break;
                        }
                        break;
                // Types 11, 13 and 15 ignore the level.
                case 11:
                        if (Direction.randomPercent() < 10)
                                spawnProjectile(45);
                        else if (Direction.randomPercent() < 5)
                                spawnProjectile(62);
                        else if (Direction.randomPercent() < 5)
                                spawnProjectile(65);
                        else if (Direction.randomPercent() < 2)
                                spawnProjectile(49);
                        break;
                case 13:
                        if (Direction.randomPercent() < 10)
                                spawnProjectile(42);
                        else if (Direction.randomPercent() < 5)
                                spawnProjectile(19);
                        else if (Direction.randomPercent() < 5)
                                spawnProjectile(25);
                        else if (Direction.randomPercent() < 2)
                                spawnProjectile(52);
                        break;
                case 14:
                        switch (game.world.level) {
                        case 12:
                        case 13:
                        case 19:
                        case 20:
                                if (Direction.randomPercent() < 10)
                                        spawnProjectile(43);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(17);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(23);
                                else if (Direction.randomPercent() < 2)
                                        spawnProjectile(50);
                                break;
                        case 16:
                        case 17:
                        case 18:
                                if (Direction.randomPercent() < 15)
                                        spawnProjectile(40);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(16);
                                else if (Direction.randomPercent() < 5)
                                        spawnProjectile(22);
                                break;
                        }
                        break;
                case 15:
                        if (Direction.randomPercent() < 15)
                                spawnProjectile(43);
                        else if (Direction.randomPercent() < 5)
                                spawnProjectile(1);
                        else if (Direction.randomPercent() < 5)
                                spawnProjectile(11);
                        else if (Direction.randomPercent() < 2)
                                spawnProjectile(50);
                        break;
                }
        }

        // self-removes, notifies the quest tracker and menu, spawns drops
        public void remove() {
                // Superclass removal comes first, then the quest and the world's spawn timer are
                // notified, all before any rewards.
                super.remove();
                // The plot state is read only after onReward(this) and startSpawnTimer have run, so
                // the checks below depend on that order.
                game.quest.onReward(this);
                game.world.startSpawnTimer();
                // Before the plot starts (state 0 or below), the experience drop is spawned with 0
                // instead of experience.
                if (experience > 0)
                        if (game.quest.state > 0)
                                spawnDrops(experience, (byte) 0);
                        else
                                spawnDrops(0, (byte) 0);
                // Rage drops do not depend on the quest state.
                if (rage > 0)
                        spawnDrops(rage, (byte) 1);
                // The hero only gets gold once the plot has started; it stays 0 for
                // type/stage pairs that never set it.
                if (game.quest.state > 0)
                        if (gold > 0)
                                game.hero.addGold(gold);
                // The random item roll runs last and regardless of the quest state.
                pickAttack();
        }

}
