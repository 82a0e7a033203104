package unnamed;

import org.junit.Test;

public class DebugTest {
    @Test
    public void dump() throws Exception {
        GameCanvas canvas = Phone.start();
        canvas.showScreen((byte) 12);
        GameMenuCanvas menu = (GameMenuCanvas) canvas.currentScreen;
        Phone.update(130);
        GameWorld w = menu.session.menuPanel;
        Hero h = menu.session.level;
        canvas.keyPressed(-1);
        for (int i = 0; i < 80; i++) {
            Phone.update(1);
            if (i % 10 == 0) System.out.println("DBG hero " + h.getX() + "," + h.getY() + " mode=" + h.mode + " cam=" + w.cameraX + "," + w.cameraY + " bar=" + menu.session.statusBar.active + " lvl=" + w.level + " st=" + w.state);
            if (menu.session.statusBar.active) { Phone.press(-5); Phone.press(-5); Phone.press(-5); Phone.press(-5); canvas.keyPressed(-1); }
        }
    }
}
