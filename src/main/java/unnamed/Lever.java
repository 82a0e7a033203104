/*
 * A map object whose frame set follows its mode: set 1 when mode is 5, set 0 for any other mode.
 */
package unnamed;

public final class Lever extends MapObject
{  
    public Lever(final GameScreen game, final int p_x, final int p_y,
        final byte type, final int mode)
    {  
        super(game, p_x, p_y, type, mode); 
    }

    /**
     * MapObject's constructor calls this right after storing mode, so a new lever starts with the
     * frame set that matches its mode.
     */
    public final void applyState(final GameScreen game)
    {
        if (mode == 5)
        {  
            setFrameSet(1);
        }
        else
        { 
            setFrameSet(0);
        }
    }
}
