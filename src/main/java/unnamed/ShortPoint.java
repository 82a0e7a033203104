/*
 * Mutable pair of short coordinates; the no-argument constructor leaves both at 0, and the int
 * setters narrow by cast, so 40000 is stored as -25536.
 */
package unnamed;

public final class ShortPoint
{   
    // position 
    public short posX, posY;  

    public ShortPoint()
    {
        // do nothing.
    }

    // constructor
    public ShortPoint(final short p_x, final short p_y)
    {
        setPosition(p_x, p_y);
    }

    public final void setPosition(final short p_x, final short p_y)
    {
        posX = p_x;
        posY = p_y;
    }

    // setters.
    public final void setPosX(final int p_x)
    {
        posX = (short)p_x;
    }

    public final void setPosY(final int p_y)
    {
        posY = (short)p_y;
    }
}
