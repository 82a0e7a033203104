/*
 * Checks that menu entry 6 opens a QuitScreen, that key -6 returns to the carousel menu, and that
 * key -7 stops the canvas.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class QuitTest {
    @Test
    public void quitAsksFirstThenEndsTheLoop() throws Exception {
        Phone.start();
        assertTrue(Phone.openMenuEntry(6) instanceof QuitScreen);
        Phone.press(-6);
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);
        assertTrue(Phone.openMenuEntry(6) instanceof QuitScreen);
        Phone.press(-7);
        assertTrue(Phone.canvas.stopped);
    }
}
