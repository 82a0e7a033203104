/*
 * Base class for screens held by a GameCanvas. push makes this scene the canvas's currentScreen
 * and stores the scene it replaces in previous, unless no screen is set or this scene is already
 * current, so previous never points to itself.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Scene {
    public Scene previous;
    public GameCanvas manager;

    public final void push() {
        if (manager != null) {
            if (manager.currentScreen != null && manager.currentScreen != this) {
                previous = manager.currentScreen;
            }
            manager.currentScreen = this;
        }
    }

    public Scene(GameCanvas manager) {
        this.manager = manager;
    }

    public abstract void update();
    public abstract void setLayer(int layer);
    public abstract void setX(int keyCode);
    public abstract void render(Graphics g);
    public abstract void remove();
}
