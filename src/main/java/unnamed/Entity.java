/*
 * Base state for anything placed in a GameScreen's world: a back reference to the game, a draw
 * layer, a short position and the active and pendingRemoval flags. Removal is deferred: once
 * pendingRemoval is set, removeIfPending hands the entity to game.world.removeSprite through
 * remove.
 */
package unnamed;

/**
 * Each constructor truncates coordinates to short. Sprites start active and not pending removal.
 */
public abstract class Entity {
    public GameScreen game;
    public short layer;
    public ShortPoint position;
    public boolean pendingRemoval;
    public boolean active;

    /**
     * With no coordinates the entity starts at (0, 0) on layer 0.
     */
    public Entity(GameScreen game) {
        this.game = game;
        this.position = new ShortPoint((short) 0, (short) 0);
        this.pendingRemoval = false;
        this.active = true;
    }

    /**
     * Layer keeps its default of 0 here.
     */
    public Entity(GameScreen game, int x, int y) {
        this.game = game;
        this.position = new ShortPoint((short) x, (short) y);
        this.active = true;
    }

    public Entity(GameScreen game, int x, int y, int layer) {
        this.game = game;
        this.layer = (short) layer;
        this.position = new ShortPoint((short) x, (short) y);
        this.active = true;
    }

    /**
     * Returns true when the sprite has just removed itself, so callers can stop using it this
     * frame.
     */
    public final boolean removeIfPending() {
        if (pendingRemoval) {
            remove();
            return true;
        }
        return false;
    }

    public final void setLayer(int layer) {
        this.layer = (short) layer;
    }

    public final void setPosition(int x, int y) {
        position.setPosition((short) x, (short) y);
    }

    /**
     * setX and setY pass the int on and ShortPoint does the cast, so values past the short range
     * wrap there.
     */
    public final void setX(int x) {
        position.setPosX(x);
    }

    public final void setY(int y) {
        position.setPosY(y);
    }

    public final short getX() {
        return position.posX;
    }

    public final short getY() {
        return position.posY;
    }

    public void remove() {
        game.world.removeSprite(this);
    }
}
