package unnamed;

/**
 * Static navigation for the screens: manager is the running GameCanvas, set when it starts.
 */
public final class Navigator
{
    public static GameCanvas manager;

    public static void goTo(final byte id)
    {
        manager.showScreen(id);
    }
}
