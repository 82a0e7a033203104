package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void splashHandsOverToCoverAndMenu() throws Exception {
        GameCanvas canvas = Phone.start();
        assertTrue(canvas.currentScreen instanceof LogoScene);
        Phone.update(40);
        Phone.press(-7);
        Phone.update(120);
        assertTrue(canvas.currentScreen instanceof CoverScene);
        Phone.press(-5);
        assertTrue(canvas.currentScreen instanceof CarouselMenu);
    }
}
