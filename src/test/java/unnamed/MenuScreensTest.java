/*
 * Opens main menu entries on the one started phone through openMenuEntry and checks what their
 * keys do and that -7 brings back the CarouselMenu: options change the music setting, help pages
 * scroll, the story runs out by itself, and about and more games wait for -7.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuScreensTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void optionsConfirmTurnsMusicOnAndBackKeepsTheOldChoice() {
        LogoScene settings = (LogoScene) Phone.canvas.manager.getModule((byte) 5);
        LogoScene.musicEnabled = false;
        settings.musicState = 0;
        assertTrue(Phone.openMenuEntry(3) instanceof OptionsMenu);
        // Right sets musicState to on at once; -5 then confirms it into LogoScene.musicEnabled.
        Phone.press(-4);
        assertEquals(1, settings.musicState);
        Phone.press(-5);
        assertTrue(LogoScene.musicEnabled);
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);

        Phone.openMenuEntry(3);
        Phone.press(-3);
        assertEquals(0, settings.musicState);
        // Back puts musicState back to its value on entry, undoing the left press.
        Phone.press(-7);
        assertEquals(1, settings.musicState);
        assertTrue(LogoScene.musicEnabled);
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);
    }

    @Test
    public void helpScrollsItsPagesAndBackReturnsToTheMenu() {
        Scene help = Phone.openMenuEntry(4);
        assertTrue(help instanceof HelpScreen);
        int[] first = Phone.picture(help);
        Phone.press(-2);
        // One step down draws a different page and one step up draws the first again, pixel for
        // pixel.
        assertFalse(java.util.Arrays.equals(first, Phone.picture(help)));
        Phone.press(-1);
        assertTrue(java.util.Arrays.equals(first, Phone.picture(help)));
        Phone.press(-7);
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);
        // Each opening builds a new help screen.
        assertNotSame(help, Phone.openMenuEntry(4));
    }

    @Test
    public void storyMovesOnOnceItsLastRowHasRisenToTheTopOfItsWindow() throws Exception {
        Phone.openMenuEntry(0);
        Phone.press(-5);
        int updates = 0;
        while (Phone.canvas.currentScreen instanceof StoryScreen) {
            Phone.update(1);
            updates++;
        }
        // The story's 285 characters start a line above the bottom edge, rise 3 px an update and
        // are drawn in rows of 220 / charLarge characters, charLarge apart, under the 30 px gap
        // below the sky.
        int lastRowTop = 320 - Config.lineHeight - 3 * updates + 284 / (220 / Config.charLarge) * Config.charLarge;
        assertTrue(lastRowTop <= 30 + Image.createImage("/sky.png").getHeight());
    }

    @Test
    public void aboutReturnsOnTheRightSoftKey() {
        assertTrue(Phone.openMenuEntry(5) instanceof CreditsScreen);
        // The left soft key is ignored on this screen.
        Phone.press(-6);
        assertTrue(Phone.canvas.currentScreen instanceof CreditsScreen);
        Phone.press(-7);
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);
    }

    @Test
    public void moreGamesOpensTheLinkWithMusicOffAndReturns() {
        LogoScene.musicEnabled = true;
        assertTrue(Phone.openMenuEntry(2) instanceof LogoScreen);
        // The left soft key turns the music off and stays on the screen until -7.
        Phone.press(-6);
        assertFalse(LogoScene.musicEnabled);
        assertTrue(Phone.canvas.currentScreen instanceof LogoScreen);
        Phone.press(-7);
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);
    }
}
