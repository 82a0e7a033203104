/*
 * Runs an Enemy whose behaviour, stats, frame sets and spawns all depend on animId, which takes
 * the values 9, 10, 23, 24 or 25. The constructor sets stats through setupStage. Each update call
 * first runs updateStatusEffects, which drives the companion, spawns timed shots and counts down
 * the busy timer; the stage's own per-tick attack work follows, then super.update. onIdle picks
 * the next mode from random rolls, the vertical gap to the hero and the hero's combo count, and
 * applyState turns the mode into a frame set. timer and timerActive are shared by every routine:
 * setTimer only raises the count, updateStatusEffects lowers it, and isFree reports false while it
 * runs.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Boss-level enemy with companion effects and multi-phase attacks.
public final class Boss extends Enemy {
    /**
     * Set and cleared only for animId 9: mode 9 builds it on frame 0 and onIdle releases it when
     * mode 9 ends, while mode 7 builds a fresh one on frame 2 and drops it on frame 6. render
     * draws it whenever it is non-null.
     */
    public CarouselItem companion;
    /**
     * Built lazily by getGlowSprite the first time stage 24 asks for it, then reused; remove
     * releases it.
     */
    public Sprite glowSprite;
    /**
     * While true the boss counts as busy in isFree, and updateStatusEffects lowers timer once per
     * update call.
     */
    private boolean timerActive;
    /**
     * A byte, so any count must stay within 127; the largest value this class passes is 100.
     */
    private byte timer;

    public Boss(GameScreen screen, int x, int y, byte layer) {
        // The base constructor runs before setupStage, so the fields read there, such as animId
        // and game, must already be set by Enemy.
        super(screen, x, y, layer);
        setLayer(layer);
        setupStage();
        cooldownMs = 600L;
    }

    /**
     * Each known stage scales maxHp by the tier from Enemy.pickTier and fills hp and mp from the
     * new maxima. It then sets timings, puts the boss in phase 1 and mode 0, and applies the
     * matching frame set. Any other animId keeps whatever the base constructor set.
     */
    private void setupStage() {
        switch (animId) {
            case 9:
                maxHp = 80000 * Enemy.pickTier();
                maxMp = 300;
                // restoreHp and restoreMp come after maxHp and maxMp are assigned, so they fill to
                // the new values.
                restoreHp();
                restoreMp();
                // Stage 9 under quest state -2 gets a different first and fourth configure
                // argument (700 and 600 instead of 1100 and 30); the other arguments match.
                if (game.quest.isState(-2)) {
                    configure(700, 10, 10, 600, 60, 30, 5);
                } else {
                    configure(1100, 10, 10, 30, 60, 30, 5);
                }
                cooldownMs = 2000L;
                range = 180;
                wanderDelay = 500L;
                // These calls are the overridden setMode and applyState of this class. Flag 0
                // triggers none of the stage-specific side effects in setMode.
                setPhase(game, (byte) 1, false);
                setMode(game, (byte) 0, false);
                applyState(game);
                return;
            case 10:
                maxHp = 12000 * Enemy.pickTier();
                maxMp = 300;
                restoreHp();
                restoreMp();
                configure(500, 10, 10, 30, 60, 100, 5);
                cooldownMs = 1000L;
                range = 180;
                wanderDelay = 500L;
                setPhase(game, (byte) 1, false);
                setMode(game, (byte) 0, false);
                applyState(game);
                return;
            case 23:
                maxHp = 30000 * Enemy.pickTier();
                maxMp = 300;
                restoreHp();
                restoreMp();
                configure(480, 10, 10, 30, 60, 30, 5);
                cooldownMs = 3000L;
                range = 180;
                wanderDelay = 500L;
                setPhase(game, (byte) 1, false);
                setMode(game, (byte) 0, false);
                applyState(game);
                break;
            case 24:
                maxHp = 50000 * Enemy.pickTier();
                maxMp = 300;
                restoreHp();
                restoreMp();
                configure(700, 10, 10, 30, 60, 30, 5);
                cooldownMs = 3000L;
                range = 180;
                wanderDelay = 500L;
                setPhase(game, (byte) 1, false);
                setMode(game, (byte) 0, false);
                applyState(game);
                return;
            case 25:
                maxHp = 50000 * Enemy.pickTier();
                maxMp = 300;
                restoreHp();
                restoreMp();
                configure(600, 10, 10, 30, 60, 30, 5);
                cooldownMs = 3000L;
                range = 180;
                wanderDelay = 500L;
                setPhase(game, (byte) 1, false);
                setMode(game, (byte) 0, false);
                applyState(game);
                return;
            default:
                break;
        }
    }

    /**
     * Only stage 24 creates the glow; any other stage gets the field back unchanged, which stays
     * null unless set elsewhere. The frame set is reset to 0 on every call, including the per-tick
     * call from update.
     */
    private Sprite getGlowSprite() {
        switch (animId) {
            case 24:
                if (glowSprite == null) {
                    // Built once and marked looping so the same animation keeps cycling under the
                    // boss.
                    glowSprite = new Sprite("/guangquan.sprite", "/guangquan.png");
                    glowSprite.looping = true;
                }
                glowSprite.setFrameSet(0);
                break;
            default:
                break;
        }
        return glowSprite;
    }

    public final void update(GameScreen screen) {
        // Status effects run first, so the timer has already counted down and the companion frame
        // is updated before the attack check and the base update.
        updateStatusEffects(screen);
        // Every branch reaches super.update exactly once, either through its own return or by
        // falling out of the switch.
        switch (animId) {
            case 9:
                // Stages 9 and 25 try to hit the hero only during mode 7; stage 23 tries on every
                // update call.
                switch (mode) {
                    case 7:
                        onAttackTick();
                        super.update(screen);
                        return;
                    default:
                        super.update(screen);
                        return;
                }
            case 23:
                onAttackTick();
                break;
            case 24:
                // Steps the glow animation even when nothing is drawn, so it keeps time with the
                // boss.
                getGlowSprite().step();
                // During mode 2, each update call that finds the boss on frame 6 shakes the screen
                // with the large step, keyed by the current phase.
                if (isMode((byte) 2) && frameIndex == 6) {
                    screen.setShake(phase, GameScreen.shakeStepLarge);
                }
                break;
            case 25:
                switch (mode) {
                    case 7:
                        onAttackTick();
                        super.update(screen);
                        return;
                    default:
                        super.update(screen);
                        return;
                }
            default:
                break;
        }
        super.update(screen);
    }

    /**
     * Raises the count but never lowers it. For example, with timer at 18, setTimer(15, true)
     * keeps 18 while setTimer(20, true) sets 20. Passing false clears only the flag and leaves the
     * old count in place, so a later activation with a smaller value resumes that count.
     */
    public final void setTimer(int ticks, boolean active) {
        this.timerActive = active;
        if (active && timer < ticks) {
            timer = (byte) ticks;
        }
    }

    /**
     * Modes 3, 4 and 9 and a running timer each make the boss busy.
     */
    public final boolean isFree() {
        if (isMode((byte) 3) || isMode((byte) 4) || isMode((byte) 9) || timerActive) {
            return false;
        }
        return true;
    }

    /**
     * Returns a per-stage, per-mode count and 0 for any pair not listed. For example, stage 9 in
     * mode 7 gives 12, stage 9 in mode 0 gives 2, and stage 25 in mode 7 gives 10.
     */
    public final byte getStepCount() {
        switch (animId) {
            case 9:
                switch (mode) {
                    case 2:
                        return 6;
                    case 7:
                        return 12;
                    default:
                        return 2;
                }
            case 10:
                switch (mode) {
                    case 2:
                        return 6;
                    default:
                        return 2;
                }
            case 24:
                switch (mode) {
                    case 7:
                        return 6;
                    default:
                        return 0;
                }
            case 25:
                switch (mode) {
                    case 2:
                        return 6;
                    case 7:
                        return 10;
                    default:
                        return 0;
                }
            default:
                return 0;
        }
    }

    /**
     * Drives frame-timed effects for stages 9 and 24, then counts the busy timer down by one for
     * each call while it is active.
     */
    private void updateStatusEffects(GameScreen screen) {
        switch (animId) {
            case 9:
                switch (mode) {
                    case 9:
                        // Mode 9: frame 0 creates the companion and starts the world flash, and
                        // every later frame keeps the timer at no less than 20. Later frames
                        // expect the companion built on frame 0.
                        switch (currentAnimation().frame) {
                            case 0:
                                companion = new CarouselItem(screen, this, (byte) 1, (byte) 39);
                                game.world.startFlash(true, 5);
                                break;
                            default:
                                setTimer(20, true);
                                // The companion cycles through four frames, so boss frame 6 shows
                                // companion frame 2.
                                companion.setFrame(currentAnimation().frame % 4);
                                // Stars start only after the flash begun on frame 0 has finished.
                                if (!game.world.flashing) {
                                    game.world.showStars(1);
                                }
                                break;
                        }
                        break;
                    case 7:
                        // Mode 7 drives its own companion through frames 0, 1 and 2 on boss frames
                        // 2, 4 and 5. Frame 5 also turns on flashing and a two-step shake, and
                        // frame 6 drops the companion.
                        switch (currentAnimation().frame) {
                            case 2:
                                companion = new CarouselItem(screen, this, (byte) 1, (byte) 40);
                                companion.setFrame(0);
                                break;
                            case 4:
                                companion.setFrame(1);
                                break;
                            case 5:
                                companion.setFrame(2);
                                game.world.setFlashing(true);
                                game.setShakeTimer(2);
                                break;
                            case 6:
                                companion = null;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (mode) {
                    case 3:
                        byte roll;
                        // While stage 24 is in mode 3, each call with a roll under 10 holds the
                        // boss busy for at least 30 ticks.
                        if ((roll = Direction.randomPercent()) < 10) {
                            setTimer(30, true);
                        }
                        break;
                    case 10:
                        // Moving frameIndex past 8 right after the spawn stops the next call from
                        // seeing frame 8 again and firing a second shot.
                        if (frameIndex == 8) {
                            screen.world.addSprite(new SkillShot(screen, getX(), getY(), (byte) 26, phase, true));
                            frameIndex = 9;
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Pre-decrement: a count of 20 stays active through 19 further calls and is switched off
        // on the 20th, when it reaches 0.
        if (timerActive && --timer <= 0) {
            setTimer(0, false);
        }
    }

    public final void onAttackTick() {
        // No attack once the hero is shielded or out of reach.
        if (!game.hero.shielded && canAttackTarget(game.hero)) {
            attack(game.hero);
        }
    }

    /**
     * Only stage 24 uses the base wandering; every other stage skips it and stays where it is.
     */
    public final void wander() {
        switch (animId) {
            case 24:
                super.wander();
                break;
            default:
                break;
        }
    }

    /**
     * Only stage 24 runs the base collision update; the other stages skip it.
     */
    public final void updateCollision() {
        switch (animId) {
            case 24:
                super.updateCollision();
                break;
            default:
                break;
        }
    }

    /**
     * Stage-specific side effects run first, then the base class always applies the mode change.
     */
    public final void setMode(GameScreen screen, byte flag, boolean z) {
        switch (animId) {
            case 9:
                if (flag == 9) {
                    // Entering mode 9 locks the hero only if the countdown is negative and it is
                    // not locked yet, then holds the boss busy for 100 ticks.
                    if (screen.quest.state < 0 && !screen.hero.stunned) {
                        screen.hero.stunned = true;
                    }
                    // The 100-tick hold also explains why onIdle's following setTimer(20, true)
                    // leaves the count at 100: setTimer never lowers it.
                    setTimer(100, true);
                }
                break;
            case 24:
                if (flag == 7) {
                    // Entering mode 7 on stage 24 launches a kind-4 shot 40 pixels below the boss,
                    // in the current phase.
                    screen.world.addSprite(new SkillShot(screen, getX(), getY() + 40, (byte) 4, phase));
                }
                break;
            default:
                break;
        }
        super.setMode(screen, flag, z);
    }

    public final void render(GameScreen screen, Graphics graphics) {
        int x, y;
        switch (animId) {
            case 24:
                // Screen position is the world position minus the camera plus the shake offset,
                // the same shift the boss sprite needs so the glow shakes with it.
                x = getX() - screen.world.cameraX + screen.shakeX;
                y = getY() - screen.world.cameraY + screen.shakeY;
                // The glow is drawn 50 pixels below the boss before super.render, so the boss is
                // painted over it.
                getGlowSprite().draw(graphics, x, y + 50);
                break;
            default:
                break;
        }
        super.render(screen, graphics);
        // The companion is drawn last, on top of the boss.
        if (companion != null) {
            companion.render(screen, graphics);
        }
    }

    public final void onIdle(GameScreen screen) {
        byte roll;
        // A combo above 3 during mode 3 makes every stage except 23 switch to mode 2 and return.
        // That path skips the stage switch and the closing applyState. Stage 23 only gets the
        // 30-tick hold and falls through to its own handling.
        if (mode == 3 && screen.hero.comboCount > 3) {
            setTimer(30, true);
            if (animId != 23) {
                setMode(screen, (byte) 2, true);
                return;
            }
        }
        switch (animId) {
            case 9:
                // Quest states -2 and 31 freeze stage 9's choices and return before applyState.
                if (!screen.quest.isState(-2)
                        && !screen.quest.isState(31)) {
                    switch (mode) {
                        case 0:
                            // Star type 1 allows the distance-based attacks. Any other star type
                            // starts mode 9, but only once the timer is not running.
                            if (screen.world.getStarType() == 1) {
                                if (cooldownOver()) {
                                    roll = Direction.randomPercent();
                                    // Vertical gap to the hero decides the attack: under 70 picks
                                    // mode 7 or 2, under 135 picks 2 or 10, farther picks 10 or 2.
                                    // A roll of 90 or more near, or 80 or more far, keeps mode 0.
                                    if (screen.hero.getY() - getY() < 70) {
                                        // For example, with a gap of 40 and a roll of 65, the
                                        // first test fails and the second picks mode 2 with no
                                        // extra hold.
                                        if (roll < 50) {
                                            setTimer(15, true);
                                            setMode(screen, (byte) 7, false);
                                        } else if (roll < 90) {
                                            setMode(screen, (byte) 2, false);
                                        }
                                    } else if (screen.hero.getY() - getY() < 135) {
                                        if (roll < 50) {
                                            setTimer(15, true);
                                            setMode(screen, (byte) 2, false);
                                        } else if (roll < 90) {
                                            setMode(screen, (byte) 10, false);
                                        }
                                    } else if (roll < 50) {
                                        setMode(screen, (byte) 10, false);
                                    } else if (roll < 80) {
                                        setMode(screen, (byte) 2, false);
                                    }
                                }
                            } else if (!timerActive) {
                                setMode(screen, (byte) 9, false);
                                setTimer(20, true);
                            }
                            break;
                        case 1:
                            setMode(screen, (byte) 0, false);
                            break;
                        case 2:
                        case 7:
                            // Stamping lastShotTime when an attack mode ends restarts the wait
                            // before cooldownOver allows the next attack.
                            lastShotTime = System.currentTimeMillis();
                            setMode(screen, (byte) 0, false);
                            break;
                        case 9:
                            // The mode-9 companion is released here, when the mode ends, before
                            // returning to mode 0.
                            if (companion != null) {
                                companion.release();
                                companion = null;
                            }
                            setMode(screen, (byte) 0, false);
                            break;
                        case 3:
                            // At zero hp the boss only refills while quest.state is negative.
                            // Otherwise it moves to mode 4, whose base onIdle handles the rest.
                            if (hp <= 0) {
                                if (screen.quest.state < 0) {
                                    restoreHp();
                                } else {
                                    setMode(screen, (byte) 4, false);
                                }
                            } else if (screen.hero.comboCount > 6) {
                                setTimer(20, true);
                                setMode(screen, (byte) 7, false);
                            } else if (cooldownOver()) {
                                // Roll under 20 returns to mode 0, 20 to 49 gives mode 2 and 50 or
                                // more gives mode 7, each attack with a 15-tick hold. A roll of 35
                                // therefore picks mode 2.
                                roll = Direction.randomPercent();
                                if (roll < 20) {
                                    setMode(screen, (byte) 0, false);
                                } else if (roll < 50) {
                                    setTimer(15, true);
                                    setMode(screen, (byte) 2, false);
                                } else {
                                    setTimer(15, true);
                                    setMode(screen, (byte) 7, false);
                                }
                            } else {
                                setMode(screen, (byte) 0, false);
                            }
                            break;
                        case 10:
                            // Strikes the hero with the kind-7 lightning before returning to mode
                            // 0, then restarts the shot cooldown.
                            screen.hero.addStatusEffect(7);
                            setMode(screen, (byte) 0, false);
                            lastShotTime = System.currentTimeMillis();
                            break;
                        case 4:
                            super.onIdle(screen);
                            break;
                        default:
                            break;
                    }
                } else {
                    return;
                }
                break;
            case 10:
                // Stage 10 draws one roll per call and reuses it for whichever mode is current.
                roll = Direction.randomPercent();
                switch (mode) {
                    case 0:
                        // Rolls of 70 or more leave the boss in mode 0 for another pass.
                        if (roll < 70) {
                            setTimer(20, true);
                            setMode(screen, (byte) 2, false);
                        }
                        break;
                    case 2:
                        // A roll under 30 clears the timer flag and returns to mode 0, 30 to 59
                        // repeats mode 2 with a 20-tick hold, and 60 or more stays in mode 2.
                        // Either way lastShotTime is stamped.
                        if (roll < 30) {
                            setTimer(0, false);
                            setMode(screen, (byte) 0, false);
                        } else if (roll < 60) {
                            setTimer(20, true);
                            setMode(screen, (byte) 2, false);
                        }
                        lastShotTime = System.currentTimeMillis();
                        break;
                    case 3:
                        // A roll under 20 or a high combo sends the boss back into mode 2 with a
                        // 20-tick hold instead of resting.
                        if (roll >= 20 && screen.hero.comboCount <= 3) {
                            setMode(screen, (byte) 0, false);
                        } else {
                            setTimer(20, true);
                            setMode(screen, (byte) 2, false);
                        }
                        break;
                    case 4:
                        super.onIdle(screen);
                        break;
                    default:
                        break;
                }
                break;
            case 23:
                switch (mode) {
                    case 3:
                        setMode(screen, (byte) 0, false);
                        break;
                    case 4:
                        super.onIdle(screen);
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                roll = Direction.randomPercent();
                switch (mode) {
                    case 0:
                        // Attacks start only after the cooldown. A roll under 20 gives mode 7, 20
                        // to 49 gives mode 10, and anything higher waits in mode 0.
                        if (super.cooldownOver()) {
                            if (roll < 20) {
                                setTimer(20, true);
                                setMode(screen, (byte) 7, false);
                            } else if (roll < 50) {
                                setTimer(20, true);
                                setMode(screen, (byte) 10, false);
                            }
                        }
                        break;
                    case 2:
                    case 7:
                    case 10:
                        lastShotTime = System.currentTimeMillis();
                        setMode(screen, (byte) 0, false);
                        break;
                    case 3:
                        // Half the time stage 24 answers mode 3 with mode 7 and a 30-tick hold;
                        // otherwise it stays in mode 3.
                        if (roll < 50) {
                            setTimer(30, true);
                            setMode(screen, (byte) 7, false);
                        }
                        break;
                    case 4:
                        super.onIdle(screen);
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                roll = Direction.randomPercent();
                switch (mode) {
                    case 0:
                        // Stage 25 ignores cooldownOver here: any roll under 50 starts mode 2
                        // straight away.
                        if (roll < 50) {
                            setTimer(20, true);
                            setMode(screen, (byte) 2, false);
                        }
                        break;
                    case 2:
                        // The same roll splits three ways: under 30 rests, 30 to 59 goes to mode
                        // 7, and 60 or more stays in mode 2.
                        if (roll < 30) {
                            setMode(screen, (byte) 0, false);
                        } else if (roll < 60) {
                            setTimer(20, true);
                            setMode(screen, (byte) 7, false);
                        }
                        lastShotTime = System.currentTimeMillis();
                        break;
                    case 3:
                        // Only a roll under 20 leaves mode 3, going to mode 2; otherwise the boss
                        // stays in mode 3.
                        if (roll < 20) {
                            setTimer(20, true);
                            setMode(screen, (byte) 2, false);
                        }
                        break;
                    case 4:
                        super.onIdle(screen);
                        break;
                    case 7:
                        setMode(screen, (byte) 0, false);
                        lastShotTime = System.currentTimeMillis();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Refreshes the frame set for whatever mode the stage switch left in place, including an
        // unchanged one.
        applyState(screen);
    }

    /**
     * Maps the current mode, and for stage 24 also the phase, to a frame set. Stage 23 always uses
     * set 0. Stage 24 hands every mode other than 7 and 10 to the base class. Any mode not listed
     * for stages 9, 10 and 25 leaves the current frame set in place.
     */
    public final void applyState(GameScreen screen) {
        switch (animId) {
            case 9:
                switch (mode) {
                    case 0:
                    case 1:
                    case 4:
                        setFrameSet(0);
                        return;
                    case 2:
                        setFrameSet(1);
                        return;
                    case 3:
                        setFrameSet(2);
                        return;
                    case 7:
                        setFrameSet(3);
                        return;
                    case 9:
                        setFrameSet(5);
                        return;
                    case 10:
                        setFrameSet(4);
                        return;
                    default:
                        return;
                }
            case 10:
                switch (mode) {
                    case 0:
                    case 3:
                    case 4:
                        setFrameSet(0);
                        return;
                    case 2:
                        // Mode 2 picks a random frame set from Direction.randomRange(1, 4) each time
                        // the state is applied.
                        setFrameSet(Direction.randomRange(1, 4));
                        return;
                    default:
                        return;
                }
            case 23:
                setFrameSet(0);
                break;
            case 24:
                switch (mode) {
                    case 7:
                        // Stage 24's mode 7 uses one of four Combatant animation ids chosen by
                        // phase 0 to 3; any other phase changes nothing.
                        switch (phase) {
                            case 0:
                                setFrameSet(Combatant.ANIM_ID_20);
                                return;
                            case 1:
                                setFrameSet(Combatant.ANIM_ID_21);
                                return;
                            case 2:
                                setFrameSet(Combatant.ANIM_ID_22);
                                return;
                            case 3:
                                setFrameSet(Combatant.ANIM_ID_23);
                                break;
                            default:
                                return;
                        }
                        return;
                    case 10:
                        // Mode 10 uses a second group of four animation ids, again indexed by
                        // phase 0 to 3.
                        switch (phase) {
                            case 0:
                                setFrameSet(Combatant.ANIM_ID_24);
                                return;
                            case 1:
                                setFrameSet(Combatant.ANIM_ID_25);
                                return;
                            case 2:
                                setFrameSet(Combatant.ANIM_ID_26);
                                return;
                            case 3:
                                setFrameSet(Combatant.ANIM_ID_27);
                                break;
                            default:
                                return;
                        }
                        return;
                    default:
                        super.applyState(screen);
                        return;
                }
            case 25:
                switch (mode) {
                    case 0:
                    case 3:
                    case 4:
                        setFrameSet(0);
                        return;
                    case 2:
                        setFrameSet(1);
                        return;
                    case 7:
                        setFrameSet(2);
                        break;
                    default:
                        return;
                }
                return;
            default:
                break;
        }
    }

    /**
     * Adds kind-19 Lever sprites around the boss, each with a stage-specific last argument. Stage
     * 10 uses seven fixed offsets. Stage 23 scatters eight with x offsets from randomRange(-80,
     * 80) and y offsets from randomRange(140, 220). Stage 24 places four within randomRange(-20,
     * 20) on each axis, and stage 25 places six within randomRange(-40, 40). Other stages add
     * nothing.
     */
    public final void pickAttack() {
        switch (animId) {
            case 10:
                // Offsets are relative to the boss position when the call is made, so the spread
                // follows wherever the boss stands.
                game.world.addSprite(new Lever(game, getX() - 16, getY() + 34, (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() - 22, getY() + 42, (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() + 6, getY() + 39, (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() + 38, getY() + 42, (byte) 19, 7));
                game.world.addSprite(new Lever(game, getX() + 26, getY() + 28, (byte) 19, 28));
                game.world.addSprite(new Lever(game, getX() - 27, getY() + 37, (byte) 19, 34));
                game.world.addSprite(new Lever(game, getX(), getY() + 28, (byte) 19, 49));
                return;
            case 23:
                // Each lever draws its own x and y offsets, so the eight land at independent spots
                // below the boss.
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 41));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 6));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 29));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-80, 80), getY() + Direction.randomRange(140, 220), (byte) 19, 35));
                return;
            case 24:
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-20, 20), getY() + Direction.randomRange(-20, 20), (byte) 19, 7));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-20, 20), getY() + Direction.randomRange(-20, 20), (byte) 19, 30));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-20, 20), getY() + Direction.randomRange(-20, 20), (byte) 19, 36));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-20, 20), getY() + Direction.randomRange(-20, 20), (byte) 19, 49));
                return;
            case 25:
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-40, 40), getY() + Direction.randomRange(-40, 40), (byte) 19, 31));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-40, 40), getY() + Direction.randomRange(-40, 40), (byte) 19, 37));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-40, 40), getY() + Direction.randomRange(-40, 40), (byte) 19, 4));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-40, 40), getY() + Direction.randomRange(-40, 40), (byte) 19, 47));
                // Three levers share the same last argument 47; each is still placed at its own
                // random offset.
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-40, 40), getY() + Direction.randomRange(-40, 40), (byte) 19, 47));
                game.world.addSprite(new Lever(game, getX() + Direction.randomRange(-40, 40), getY() + Direction.randomRange(-40, 40), (byte) 19, 47));
                break;
            default:
                break;
        }
    }

    public final void remove() {
        // Glow is released and the stage's sprites unloaded before super.remove; the quest tracker is
        // given the boss only after removal.
        companion = null;
        if (glowSprite != null) {
            glowSprite.release();
        }
        // Releases the bank sprite keyed by animId, the same id that selects the stage throughout
        // this class.
        game.spriteBank.releaseSprite(animId);
        super.remove();
        game.quest.onEvent(this);
    }
}
