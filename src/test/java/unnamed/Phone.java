package unnamed;

import com.gardelin.midlet.GardeLinMidlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once on MicroEmulator's headless device and drives its GameCanvas from the
 * test thread: the game loop keeps running but skips its updates, so each test steps the screens
 * itself.
 */
public final class Phone {
    public static GameCanvas canvas;

    public static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", GardeLinMidlet.class.getName()});
            for (int i = 0; i < 200 && Navigator.manager == null; i++) {
                Thread.sleep(25);
            }
            canvas = Navigator.manager;
            // Threads without a MIDlet context of their own (this one) find resources through it.
            MIDletBridge.setCurrentMIDlet(GardeLinMidlet.getInstance());
            canvas.updatesPaused = true;
        }
        return canvas;
    }

    public static void update(int times) {
        for (int i = 0; i < times; i++) {
            canvas.currentScreen.update();
        }
    }

    public static void press(int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /**
     * Shows the main menu, waits for its fade-in, turns the carousel until the entry is in front and
     * opens it.
     */
    public static Scene openMenuEntry(int entry) {
        canvas.showScreen((byte) 2);
        Config.navState = 0;
        update(12);
        while (CarouselMenu.slotOffsets[0] != entry) {
            press(-3);
        }
        press(-5);
        update(12);
        return canvas.currentScreen;
    }
}
