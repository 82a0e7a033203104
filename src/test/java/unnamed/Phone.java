package unnamed;

import com.gardelin.midlet.GardeLinMidlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the MIDlet once on MicroEmulator's headless device and drives its GameCanvas from the
 * test thread: the game loop keeps running but skips its updates and paints only the pause text,
 * so each test steps, draws and keys the screens itself, one thing at a time as the loop does.
 */
public final class Phone {
    public static GameCanvas canvas;
    private static Graphics screen;

    public static synchronized GameCanvas start() throws Exception {
        if (canvas == null) {
            Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", GardeLinMidlet.class.getName()});
            for (int i = 0; i < 200 && Navigator.manager == null; i++) {
                Thread.sleep(25);
            }
            canvas = Navigator.manager;
            canvas.updatesPaused = true;
            canvas.paused = true;
            screen = Image.createImage(240, 320).getGraphics();
        }
        return canvas;
    }

    /**
     * Runs the given number of updates at the game loop's pace of one per 20 ms, so that the
     * animations, which step by the clock, move on as in play.
     */
    public static void update(int times) {
        for (int i = 0; i < times; i++) {
            canvas.currentScreen.update();
            canvas.currentScreen.render(screen);
            GameCanvas.sleep(20);
        }
    }

    /**
     * A key press and release, handed to the screen as GameCanvas hands them on while it runs.
     */
    public static void press(int keyCode) {
        canvas.currentScreen.setLayer(keyCode);
        canvas.currentScreen.setX(keyCode);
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

    /**
     * Main menu's first entry: picks the difficulty, skips the story (the key is let go after the
     * next update, as a player's is) and waits out the loading of the first level. Returns the game module that drives the play.
     */
    public static GameMenuCanvas newGame(boolean hard) {
        openMenuEntry(0);
        press(hard ? -2 : -1);
        press(-5);
        update(12);
        hold(-6, 1);
        update(130);
        return (GameMenuCanvas) canvas.currentScreen;
    }

    /**
     * Holds a key down for the given number of updates.
     */
    public static void hold(int keyCode, int updates) {
        canvas.currentScreen.setLayer(keyCode);
        update(updates);
        canvas.currentScreen.setX(keyCode);
    }

    /**
     * Takes the hero to a level the way a teleporter does and waits until the level runs.
     */
    public static void enter(GameScreen game, int level) {
        game.world.enterLevel((byte) level);
        update(20);
        waitForLevel(game);
        talk(game);
    }

    /**
     * Updates until the level that is being entered runs.
     */
    public static void waitForLevel(GameScreen game) {
        while (game.world.state != 4) {
            update(1);
        }
    }

    /**
     * Pages through any dialog that is open, as a player does with the 5 key.
     */
    public static void talk(GameScreen game) {
        while (game.quest.active) {
            press(53);
            update(1);
        }
    }

    /**
     * The screen's pixels as the scene draws them.
     */
    public static int[] picture(Scene scene) {
        Image image = Image.createImage(240, 320);
        scene.render(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    /**
     * Empties the hero's bags, so that a test knows which slot its pieces and items land in.
     */
    public static void emptyBags(Hero hero) {
        while (hero.getInventory()[0] != null) {
            hero.dropInventory(0);
        }
        while (hero.getItems()[0] != null) {
            hero.consumeItem(0);
        }
    }
}
