/*
 * Starts the emulated phone once and checks the launch sequence. A probe thread records which
 * MIDlet is current when the canvas appears. The splash asks about music and then leads to the
 * cover and the carousel menu. Hiding the canvas pauses it until key 53, even across a
 * pauseApp/startApp cycle. All tests share Phone.canvas.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gardelin.midlet.GardeLinMidlet;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest {
    /**
     * Written by the probe thread in phone() and read by the first test; it stays null if the
     * canvas never appears within the join time.
     */
    private static MIDlet currentWhenTheCanvasCame;

    @BeforeClass
    public static void phone() throws Exception {
        // A thread without a MIDlet context of its own, as the game loop is, looks up the MIDlet
        // as soon as the game's canvas exists.
        Thread loop = new Thread() {
            public void run() {
                // A non-null Navigator.manager marks that the canvas exists; yield keeps the busy
                // wait from holding the processor.
                while (Navigator.manager == null) {
                    Thread.yield();
                }
                currentWhenTheCanvasCame = MIDletBridge.getCurrentMIDlet();
            }
        };
        // As a daemon, and joined for at most 5 seconds, the probe cannot keep the JVM or the
        // setup waiting forever.
        loop.setDaemon(true);
        loop.start();
        Phone.start();
        loop.join(5000);
    }

    @Test
    public void gameLoopStartsOnceItsMidletIsCurrentSoTheSplashFindsItsImages() {
        assertSame(GardeLinMidlet.getInstance(), currentWhenTheCanvasCame);
    }

    @Test
    public void splashAsksForMusicThenHandsOverToCoverAndMenu() {
        GameCanvas canvas = Phone.canvas;
        assertTrue(canvas.currentScreen instanceof LogoScene);
        LogoScene splash = (LogoScene) canvas.currentScreen;
        Phone.update(40);
        // The logo is centred on the screen.
        assertEquals(320, 2 * splash.logoY + splash.logoImages[1].getHeight());
        // Key -6 answers the music question with yes, turning musicEnabled on before 120 updates
        // move on to the cover.
        Phone.press(-6);
        assertTrue(LogoScene.musicEnabled);
        Phone.update(120);
        assertTrue(canvas.currentScreen instanceof CoverScene);
        // Key 53 leaves the cover for the carousel menu; 12 updates pass before key -4 moves slot
        // 0 to offset 6.
        Phone.press(53);
        assertTrue(canvas.currentScreen instanceof CarouselMenu);
        Phone.update(12);
        Phone.press(-4);
        assertEquals(6, CarouselMenu.slotOffsets[0]);
        // Key -5 picks the entry now selected, and 12 more updates bring up the quit screen.
        Phone.press(-5);
        Phone.update(12);
        assertTrue(canvas.currentScreen instanceof QuitScreen);
    }

    @Test
    public void hiddenPhonePausesUntilFive() throws Exception {
        GameCanvas canvas = Phone.canvas;
        Scene screen = canvas.currentScreen;
        // paused is cleared first, so the next assertion proves hideNotify set it.
        canvas.paused = false;
        canvas.hideNotify();
        assertTrue(canvas.paused);
        // Key -5 does not resume a paused canvas; only 53 does, as checked below.
        canvas.keyPressed(-5);
        assertTrue(canvas.paused);
        // The phone starts the MIDlet again after a pause: the same canvas stays, still paused.
        MIDletBridge.getMIDletAccess(GardeLinMidlet.getInstance()).pauseApp();
        MIDletBridge.getMIDletAccess(GardeLinMidlet.getInstance()).startApp();
        assertSame(canvas, Navigator.manager);
        assertTrue(canvas.paused);
        canvas.keyPressed(53);
        assertFalse(canvas.paused);
        assertTrue(canvas.currentScreen == screen);
        // Puts paused back to true, the state this test leaves for later tests sharing the canvas.
        canvas.paused = true;
    }
}
