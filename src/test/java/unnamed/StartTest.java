package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void splashAsksForMusicThenHandsOverToCoverAndMenu() {
        GameCanvas canvas = Phone.canvas;
        assertTrue(canvas.currentScreen instanceof LogoScene);
        Phone.update(40);
        Phone.press(-6);
        assertTrue(LogoScene.musicEnabled);
        Phone.update(120);
        assertTrue(canvas.currentScreen instanceof CoverScene);
        Phone.press(53);
        assertTrue(canvas.currentScreen instanceof CarouselMenu);
        Phone.update(12);
        Phone.press(-4);
        assertEquals(6, CarouselMenu.slotOffsets[0]);
        Phone.press(-5);
        Phone.update(12);
        assertTrue(canvas.currentScreen instanceof QuitScreen);
    }

    @Test
    public void hiddenPhonePausesUntilFive() {
        GameCanvas canvas = Phone.canvas;
        Scene screen = canvas.currentScreen;
        canvas.paused = false;
        canvas.hideNotify();
        assertTrue(canvas.paused);
        canvas.keyPressed(-5);
        assertTrue(canvas.paused);
        canvas.keyPressed(53);
        assertFalse(canvas.paused);
        assertTrue(canvas.currentScreen == screen);
        canvas.paused = true;
    }
}
