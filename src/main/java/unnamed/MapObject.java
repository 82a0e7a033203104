package unnamed;

/**
 * An AnimatedSprite placed on the map with an int mode: a Pickup's target level, a Lever's item
 * kind. The frame set is chosen again once the mode is known.
 */
public class MapObject extends AnimatedSprite
{
    public int mode;

    public MapObject(final GameScreen game, final int p_x, final int p_y,
        final byte type, final int mode)
    {
        super(game, p_x, p_y, type);
        this.mode = mode;
        applyState(game);
    }
}
