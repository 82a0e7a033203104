/*
 * Creates an enemy shot next to its shooter, aims it at the hero once, then moves it by a fixed
 * step until it hits a wall, hits the hero, travels past the shooter's attack range or goes idle.
 * spawn() builds the shot and adds it to the world. The constructor places it with aimAt() before
 * steer() measures the distance, and sets the speed before steer() divides by it.
 * updateCollision() tests the map first, then the hero, and moves the shot only when neither is
 * touched.
 */
package unnamed;

/**
 * Fired from an enemy toward the hero (game.hero). It moves in a straight line and damages the
 * hero on contact.
 */
public final class Projectile extends CollidableActor {

    /**
     * Start position, set by aimAt(); checkBounds() measures the distance travelled from it.
     */
    public short lastX;
    public short lastY;
    public Enemy shooter;
    private byte dx;
    private byte dy;

    private Projectile(GameScreen game, byte animId, Enemy shooter) {
        super(game, animId);
        this.shooter = shooter;
        setSpeed(6);
        aimAt(shooter);
        steer(game.hero);
        setMode(game, (byte) 1, true);
    }

    public static void spawn(GameScreen game, byte animId, Enemy shooter) {
        game.world.addSprite(new Projectile(game, animId, shooter));
    }

    private void aimAt(Enemy shooter) {
        // Phases 0 to 3 place the shot 10 px above, below, left or right of the shooter; any other
        // phase leaves the position unchanged.
        switch (shooter.phase) {
            case 0:
                setX(shooter.getX());
                setY(shooter.getY() - 10);
                break;
            case 1:
                setX(shooter.getX());
                setY(shooter.getY() + 10);
                break;
            case 2:
                setX(shooter.getX() - 10);
                setY(shooter.getY());
                break;
            case 3:
                setX(shooter.getX() + 10);
                setY(shooter.getY());
                break;
            default:
                break;
        }
        lastX = getX();
        lastY = getY();
    }

    private void steer(Hero hero) {
        int ax = hero.getX() - this.getX();
        int ay = hero.getY() - this.getY();
        // Distance is the larger axis gap, and speed here is the number of 6 px steps needed to
        // cover it.
        int distance = Math.max(Math.abs(ax), Math.abs(ay));
        int speed = distance / getSpeed();

        // Already close enough to the hero: hit at once
        if (speed == 0) {
            shooter.attack(game.hero);
            remove();
        } else {
            // Each axis moves by its gap divided by the step count. Example: a gap of (60, -30)
            // gives 60 / 6 = 10 steps, so dx = 6 and dy = -3. The longer axis moves 6 to 11 px per
            // step.
            dx = (byte) (ax / speed);
            dy = (byte) (ay / speed);
        }
    }

    @Override
    public final void update(GameScreen game) {
        super.update(game);
        checkBounds();
    }

    @Override
    public final Sprite currentAnimation() {
        // Re-fetches the sprite when the bank holds a different one for animId, then applies this
        // shot's frame set and frame.
        if (animation == null || animation != game.spriteBank.getSprite(animId)) {
            animation = game.spriteBank.getSprite(animId);
        }
        animation.setFrameSet(frameSet);
        animation.setFrame(frameIndex);
        return animation;
    }

    @Override
    public final void setPhase(GameScreen game, byte phase, boolean isNpc) {
        // Phases of 8 or more, and repeats of the current phase, are ignored. The frame set is
        // reset only when isNpc is true.
        if (phase >= 8 || this.phase == phase) {
            return;
        }
        this.phase = phase;
        if (isNpc) {
            applyState(game);
        }
    }

    @Override
    public final void updateCollision() {
        boolean mapBlocked = hitsTarget(game.world);
        boolean animCollision = findCollidedActor(game.world);

        if (mapBlocked) {
            remove();
        } else if (animCollision) {
            // The shot is used up on contact either way, but damage is dealt only when the hero is
            // free.
            if (game.hero.isFree()) {
                shooter.attack(game.hero);
            }
            remove();
        } else {
            moveStep();
        }
    }

    @Override
    public final boolean hitsTarget(GameWorld map) {
        // Tests the four corners of the MOVE_BOX hit box. It needs a frame set at that index.
        if (getFrameCount() > AnimatedSprite.MOVE_BOX) {
            int x1 = getHitLeft(AnimatedSprite.MOVE_BOX);
            int y1 = getHitTop(AnimatedSprite.MOVE_BOX);
            int x2 = getHitLeft(AnimatedSprite.MOVE_BOX) + getHitWidth(AnimatedSprite.MOVE_BOX);
            int y2 = getHitTop(AnimatedSprite.MOVE_BOX);
            int x3 = getHitLeft(AnimatedSprite.MOVE_BOX);
            int y3 = getHitTop(AnimatedSprite.MOVE_BOX) + getHitHeight(AnimatedSprite.MOVE_BOX);
            int x4 = getHitLeft(AnimatedSprite.MOVE_BOX) + getHitWidth(AnimatedSprite.MOVE_BOX);
            int y4 = getHitTop(AnimatedSprite.MOVE_BOX) + getHitHeight(AnimatedSprite.MOVE_BOX);
            return map.isBlocked(x2, y2) || map.isBlocked(x1, y1) || map.isBlocked(x3, y3) || map.isBlocked(x4, y4);
        }
        System.out.println("未设置移动碰撞");
        return false;
    }

    @Override
    public final void moveStep() {
        setX(getX() + dx);
        setY(getY() + dy);
    }

    @Override
    public final boolean findCollidedActor(GameWorld map) {
        return collidesWith(AnimatedSprite.MOVE_BOX, game.hero, Combatant.BODY_BOX);
    }

    private void checkBounds() {
        // Removes the shot once it is farther from its start than the shooter's attack range on
        // either axis.
        if (Math.abs(getY() - lastY) > shooter.attackRange() || Math.abs(getX() - lastX) > shooter.attackRange()) {
            remove();
        }
    }

    @Override
    public final void onIdle(GameScreen game) {
        remove();
    }

    @Override
    public final void applyState(GameScreen game) {
        setFrameSet(0);
    }

    @Override
    public final void remove() {
        super.remove();
    }
}
