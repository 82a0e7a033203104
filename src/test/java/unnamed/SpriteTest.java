/*
 * Loads a sprite package and its sheet image from test resources after Phone.start(), then checks
 * frame sets, frame delays, boxes, drawing and timed stepping. Each test builds its own Sprite, so
 * frame and looping changes stay within one test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteTest {
    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void packageGivesFramesDelaysAndBoxes() {
        Sprite sprite = new Sprite("/probe.sprite", "/probe.png");
        assertEquals(1, sprite.getFrameCount());
        assertEquals(1, sprite.getTotalFrames());
        assertEquals(3, sprite.getBoxWidth(0));
        // After switching to frame set 1 and its frame 1, the counts and box values below differ
        // from those of the default set checked above.
        sprite.setFrameSet(1);
        sprite.setFrame(1);
        assertEquals(2, sprite.getFrameCount());
        // Frame 1 of set 1 waits 150, which the stepping test outlasts with its 160 ms sleep.
        assertEquals(150, sprite.getFrameDelay(1));
        assertEquals(2, sprite.getTotalFrames());
        assertEquals(-6, sprite.getBoxLeft(0));
        assertEquals(-7, sprite.getBoxTop(0));
        assertEquals(12, sprite.getBoxWidth(1));
        assertEquals(13, sprite.getBoxHeight(1));
    }

    @Test
    public void drawsTheFramesSheetRegionAtItsOffset() {
        Sprite sprite = new Sprite("/probe.sprite", "/probe.png");
        sprite.setFrameSet(1);
        sprite.setFrame(1);
        // Drawing into a 20x20 mutable image at (10,10) lets single pixels be read back with
        // getRGB; masking with 0xFFFFFF drops the alpha byte.
        Image screen = Image.createImage(20, 20);
        sprite.draw(screen.getGraphics(), 10, 10);
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 8, 15, 1, 1);
        assertEquals(0x00FF00, pixel[0] & 0xFFFFFF);
        // Pixel (8,15) must be the green of the sheet region and (12,15) the white a new mutable
        // image starts with, so the drawn region ends between x 8 and 12.
        screen.getRGB(pixel, 0, 1, 12, 15, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void unknownFrameSetHoldsNothing() {
        Sprite sprite = new Sprite("/probe.sprite", "/probe.png");
        // Set 5 is not in the package, so both counts come back 0.
        sprite.setFrameSet(5);
        assertEquals(0, sprite.getFrameCount());
        assertEquals(0, sprite.getTotalFrames());
    }

    @Test
    public void steppingStopsOnTheLastFrameUnlessLooping() throws Exception {
        Sprite sprite = new Sprite("/probe.sprite", "/probe.png");
        sprite.setFrameSet(1);
        // The 100 ms sleep outlasts frame 0's delay, so step advances to frame 1; the 160 ms sleep
        // outlasts frame 1's 150, but without looping step keeps the sprite on that last frame.
        Thread.sleep(100);
        sprite.step();
        assertEquals(1, sprite.frame);
        Thread.sleep(160);
        sprite.step();
        assertEquals(1, sprite.frame);
        // With looping set, the same overdue step wraps back to frame 0.
        sprite.looping = true;
        sprite.step();
        assertEquals(0, sprite.frame);
    }
}
