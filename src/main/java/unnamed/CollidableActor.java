/*
 * Adds four-direction stepping and collision to the animated sprite. In mode 1, update calls
 * updateCollision, which projects the next position one speed step along phase (reversed in mode
 * 3). That position is tested against the map bounds, against blocked map cells on the leading
 * edge of the movement box, and against other sprites. Only if all three are clear does the actor
 * move; otherwise it drops to mode 0. The projected point lives in nextPosition, which several
 * methods overwrite, and applyState maps mode 1 and phase to the four walking frame sets.
 */
package unnamed;

public class CollidableActor
extends AnimatedSprite {
    /**
     * Frame sets chosen by applyState in mode 1: phases 0 to 3 map to 4, 5, 6 and 7 in order.
     */
    public static byte ANIM_DOWN = 4;
    public static byte ANIM_UP = 5;
    public static byte ANIM_LEFT = 6;
    public static byte ANIM_RIGHT = 7;
    /**
     * Step size in pixels. It is read through getSpeed, which turns 0 or a negative value into 1.
     */
    private byte speed;
    /**
     * Shared scratch point for the projected position, reused by each look-ahead call instead of
     * being reallocated.
     */
    public ShortPoint nextPosition;

    public CollidableActor(GameScreen game, byte anim) {
        super(game);
        this.animId = anim;
        // Each constructor starts at speed 4 and allocates nextPosition, which the bound methods
        // write into.
        this.setSpeed(4);
        this.nextPosition = new ShortPoint();
    }

    public CollidableActor(GameScreen game, int x, int y, byte anim) {
        super(game, x, y, anim);
        this.setSpeed(4);
        this.nextPosition = new ShortPoint();
    }

    public CollidableActor(GameScreen game, int x, int y, byte anim, byte direction) {
        super(game, x, y, anim, direction);
        this.setSpeed(4);
        this.nextPosition = new ShortPoint();
    }

    public void updateCollision() {
        // All three checks run before the test, so side effects in findCollidedActor (teleport,
        // lever use) still happen when the map bound already blocks.
        boolean blocked = this.checkMapCollision(super.game.world);
        boolean hitTarget = this.hitsTarget(super.game.world);
        boolean hitActor = this.findCollidedActor(super.game.world);
        if (!blocked && !hitTarget && !hitActor) {
            this.moveStep();
        } else {
            // Any block, including a lever use that returns true, ends the walk by dropping to
            // mode 0.
            this.setMode(super.game, (byte)0, true);
        }
        // The hero's camera scroll is checked whether or not the step went ahead.
        if (this instanceof Hero) {
            boolean atBound = super.game.world.isNearAhead((Hero)this);
            if (atBound) {
                super.game.world.scrollCamera(this.phase, this.getSpeed());
            }
        }
    }

    public void update(GameScreen game) {
        // Only mode 1 moves. The collision check and the step run before the parent's update.
        switch (this.mode) {
            case 1: {
                this.updateCollision();
                break;
            }
        }
        super.update(game);
    }

    /**
     * Empty default hook; AuraEffect overrides it.
     */
    public void onIdle(GameScreen game) {
    }

    public void moveStep() {
        this.advance(this.getSpeed());
    }

    public final void advance(byte delta) {
        // Phase 0 subtracts from y, 1 adds to y, 2 subtracts from x and 3 adds to x; any other
        // phase leaves the position alone. The short cast wraps on overflow.
        switch (this.phase) {
            case 0: {
                this.setY((short)(this.getY() - delta));
                break;
            }
            case 1: {
                this.setY((short)(this.getY() + delta));
                break;
            }
            case 2: {
                this.setX((short)(this.getX() - delta));
                break;
            }
            case 3: {
                this.setX((short)(this.getX() + delta));
            }
        }
    }

    public final ShortPoint getNextPosition(ShortPoint out) {
        // Projects one getSpeed step, so a stored speed of 0 still looks 1 pixel ahead.
        return this.computeNextPosition(out, this.getSpeed());
    }

    public final void setSpeed(int value) {
        this.speed = (byte)value;
    }

    public byte getSpeed() {
        // setSpeed casts to byte, so setSpeed(200) stores -56 and this returns 1.
        return this.speed > 0 ? this.speed : 1;
    }

    public final ShortPoint computeNextPosition(ShortPoint out, byte distance) {
        short x = this.getX();
        short y = this.getY();
        // Mode 3 flips the sign. With phase 2, x 100 and distance 4, the result is 96 normally and
        // 104 in mode 3.
        switch (this.phase) {
            case 0: {
                y = (short)(this.isMode((byte)3) ? y + distance : y - distance);
                break;
            }
            case 1: {
                y = (short)(this.isMode((byte)3) ? y - distance : y + distance);
                break;
            }
            case 2: {
                x = (short)(this.isMode((byte)3) ? x + distance : x - distance);
                break;
            }
            case 3: {
                x = (short)(this.isMode((byte)3) ? x - distance : x + distance);
                break;
            }
            // Unknown phase: out gets the current position unchanged.
            default: {
                out.setPosition(x, y);
                return out;
            }
        }
        // Writes into and returns the caller's point, so passing nextPosition updates the shared
        // field.
        out.setPosition(x, y);
        return out;
    }

    /**
     * The look-ahead point is kept in nextPosition, which getBoundLeft and getBoundTop overwrite on
     * each call.
     */
    public final boolean checkMapCollision(GameWorld world) {
        this.nextPosition = this.getNextPosition(this.nextPosition);
        return this.isBlocked(world, this.nextPosition.posX, this.nextPosition.posY);
    }

    public final boolean isBlocked(GameWorld world, short candidateX, short candidateY) {
        // Only the axis of travel is checked. The box offsets from getMinY/getMaxY or
        // getMinX/getMaxX are added to the candidate, and anything below 0 or past the map height
        // or width blocks. Any other phase reports no block.
        switch (this.phase) {
            case 0: 
            case 1: {
                if (getMinY() + candidateY < 0 || getMaxY() + candidateY > world.getMapHeight()) {
                    return true;
                }
                return false;
            }
            case 2: 
            case 3: {
                if (getMinX() + candidateX < 0 || getMaxX() + candidateX > world.getMapWidth()) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

    public boolean hitsTarget(GameWorld world) {
        // A sprite with no movement-box frame logs a message and counts as unblocked.
        if (this.getFrameCount() <= AnimatedSprite.MOVE_BOX) {
            System.out.println("\u672a\u8bbe\u7f6e\u79fb\u52a8\u78b0\u649e");
            return false;
        }
        int minX = 0;
        int minY = 0;
        int maxX = 0;
        int maxY = 0;
        // probe the leading edge of the movement box in the current direction
        switch (this.phase) {
            case 0: {
                minX = this.getBoundLeft(AnimatedSprite.MOVE_BOX);
                minY = this.getBoundTop(AnimatedSprite.MOVE_BOX);
                maxX = minX + this.getHitWidth(AnimatedSprite.MOVE_BOX);
                maxY = minY;
                break;
            }
            case 1: {
                minX = this.getBoundLeft(AnimatedSprite.MOVE_BOX);
                minY = this.getBoundTop(AnimatedSprite.MOVE_BOX) + this.getHitHeight(AnimatedSprite.MOVE_BOX);
                maxX = minX + this.getHitWidth(AnimatedSprite.MOVE_BOX);
                maxY = minY;
                break;
            }
            case 2: {
                minX = this.getBoundLeft(AnimatedSprite.MOVE_BOX);
                minY = this.getBoundTop(AnimatedSprite.MOVE_BOX);
                maxX = minX;
                maxY = minY + this.getHitHeight(AnimatedSprite.MOVE_BOX);
                break;
            }
            case 3: {
                minX = this.getBoundLeft(AnimatedSprite.MOVE_BOX) + this.getHitWidth(AnimatedSprite.MOVE_BOX);
                minY = this.getBoundTop(AnimatedSprite.MOVE_BOX);
                maxX = minX;
                maxY = minY + this.getHitHeight(AnimatedSprite.MOVE_BOX);
                break;
            }
        }
        // Three points are tested: both ends of the leading edge and its midpoint, (minX + maxX)
        // >> 1 because + binds tighter than >>. For phase 3 with bound left 10, width 20, top 30
        // and height 16, the points are (30,30), (30,46) and (30,38).
        return world.isBlocked(minX, minY) || world.isBlocked(maxX, maxY) || world.isBlocked(minX + maxX >> 1, minY + maxY >> 1);
    }

    /**
     * The actor itself and any Spell are ignored, and the first overlapping sprite in list order
     * decides. A non-hero stops at any overlap. For a hero, a Pickup teleports and blocks, a
     * Lever's result comes from interactWith, an Enemy with stunTicks > 0 can be walked through,
     * and anything else blocks.
     */
    public boolean findCollidedActor(GameWorld world) {
        AnimatedSprite actor;
        byte i = 0;
        while (i < world.getSprites().size()) {
            // The bounds used by collidesWith come from the projected position, so the overlap is
            // tested where the actor would stand after this step.
            if ((actor = world.getSprite(i)) != this && !(actor instanceof Spell) && this.collidesWith(AnimatedSprite.MOVE_BOX, actor, AnimatedSprite.MOVE_BOX)) {
                if (!(this instanceof Hero)) {
                    return true;
                }
                if (actor instanceof Pickup) {
                    Pickup hole = (Pickup)actor;
                    hole.teleport(super.game);
                    return true;
                }
                if (actor instanceof Lever) {
                    Lever board = (Lever)actor;
                    Hero hero = (Hero)this;
                    return hero.useLever(board);
                }
                if (actor instanceof Enemy) {
                    Enemy enemy = (Enemy)actor;
                    return !(enemy.stunTicks > 0);
                }
                return true;
            }
            ++i;
        }
        return false;
    }

    public final boolean collidesWith(byte frame, AnimatedSprite other, byte otherFrame) {
        // A frame index past the animation's frame count means there is no box, so no hit.
        if (this.getFrameCount() <= frame) {
            return false;
        }
        short x;
        short y;
        int width;
        int height;
        try {
            x = this.getBoundLeft(frame);
            y = this.getBoundTop(frame);
            width = this.getHitWidth(frame);
            height = this.getHitHeight(frame);
        }
        catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return false;
        }
        // The other sprite's box is taken from its own frame otherFrame.
        return AnimatedSprite.overlapsHitbox(x, y, width, height, other, otherFrame);
    }

    public final short getBoundLeft(byte frame) {
        // A flying frame ignores the box offset: the left edge is the projected x minus 16.
        if (this.isFlying(frame)) {
            return (short)(this.getNextPosition(this.nextPosition).posX - 16);
        }
        // Box left offset plus projected x; getNextPosition rewrites nextPosition as a side
        // effect.
        return (short)(this.currentAnimation().getBoxLeft(frame) + this.getNextPosition(this.nextPosition).posX);
    }

    public final short getBoundTop(byte frame) {
        // Flying frame: the top is the projected y itself.
        if (this.isFlying(frame)) {
            return this.getNextPosition(this.nextPosition).posY;
        }
        return (short)(this.currentAnimation().getBoxTop(frame) + this.getNextPosition(this.nextPosition).posY);
    }

    public void applyState(GameScreen game) {
        // Mode 0 defers to the parent. Modes other than 0 and 1 change nothing here, so the
        // current frame set is kept.
        switch (this.mode) {
            case 0: {
                super.applyState(game);
                return;
            }
            case 1: {
                switch (this.phase) {
                    case 0: {
                        this.setFrameSet(ANIM_DOWN);
                        break;
                    }
                    case 1: {
                        this.setFrameSet(ANIM_UP);
                        break;
                    }
                    case 2: {
                        this.setFrameSet(ANIM_LEFT);
                        break;
                    }
                    case 3: {
                        this.setFrameSet(ANIM_RIGHT);
                    }
                }
            }
        }
    }
}
