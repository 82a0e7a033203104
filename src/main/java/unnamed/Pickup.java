/*
 * Map object that can carry a destination: teleport enters the level numbered by mode and then
 * places the hero at destX and destY, and applyState resets the frame set to 0. The five-argument
 * constructor leaves both destinations at 0.
 */
package unnamed;

public final class Pickup extends MapObject
{  
    public int destX;   
    public int destY;   

    public Pickup(final GameScreen game, final int p_x, final int p_y,
        final byte type, final int mode)
    {  
        super(game, p_x, p_y, type, mode);
    }

    public Pickup(final GameScreen game, final int p_x, final int p_y,
        final byte type, final int mode, final int destX, final int destY)
    {
        super(game, p_x, p_y, type, mode);

        this.destX = destX;
        this.destY = destY;
    }
    
    public final void teleport(final GameScreen game)
    {
        // mode is the level this leads to; the hero is placed at the destination there.
        game.world.enterLevel((byte)mode);
        game.hero.setPosition(destX, destY);
    }

    public final void applyState(final GameScreen game)
    {
        setFrameSet(0);
    }
}
