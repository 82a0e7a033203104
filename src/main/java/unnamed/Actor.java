/*
 * Abstract base for entities that hold hit points and magic points as shorts; both setters narrow
 * an int by cast, without clamping.
 */
package unnamed;

/**
 * 角色基类，包含 HP/MP 字段。
 */
public abstract class Actor extends Entity {
    public short hp;
    public short mp;

    public Actor(GameScreen owner, short x, short y) {
        super(owner, x, y);
    }

    public final void setHp(int value) {
        hp = (short) value;
    }

    public final void setMp(int value) {
        mp = (short) value;
    }

    public abstract void remove();
}
