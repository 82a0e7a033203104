package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation package: "/<name>.sprite" with its sheet "/<name>.png" (or an Image).
 *
 * File layout, big-endian as DataInputStream reads it:
 *   byte regionCount, then per region: short x, y, width, height (a rectangle of the sheet);
 *   byte frameSetCount, then per frame set (one per action and direction):
 *     byte frameCount, then per frame:
 *       short delay (ms the frame stays up),
 *       byte partCount, then per part: byte region, short dx, short dy, byte transform
 *         (the region is drawn with its top-left at the sprite position plus dx, dy),
 *       byte boxCount, then per box: short x, y, width, height (relative to the sprite
 *         position; read by index: AnimatedSprite.MOVE_BOX for movement and contact,
 *         Combatant.BODY_BOX and REACH_BOX for the body and the attack's reach).
 */
public final class Sprite
{
    private static Hashtable sheets = new Hashtable();

    public Image image;
    public boolean keepLoaded;
    public boolean looping;
    public int frame;
    private String imagePath;
    private short[][] regions;
    private short[][][][] parts;  // [set][frame][part] = {region, dx, dy, transform}
    private short[][][][] boxes;  // [set][frame][box] = {x, y, width, height}
    private short[][] delays;     // [set][frame]
    private int frameSet;
    private long frameTime;
    private boolean delayed;

    public Sprite(final String packagePath, final String imagePath)
    {
        this.imagePath = imagePath;
        image = (Image)sheets.get(imagePath);
        if (image == null)
        {
            try
            {
                image = Image.createImage(imagePath);
                sheets.put(imagePath, image);
            }
            catch (Exception e)
            {
                System.out.println(new StringBuffer("Sprite image error: ").append(imagePath).toString());
            }
        }
        load(packagePath);
    }

    public Sprite(final String packagePath, final Image image)
    {
        this.image = image;
        load(packagePath);
    }

    private void load(final String packagePath)
    {
        regions = new short[0][];
        parts = boxes = new short[0][][][];
        delays = new short[0][];
        try
        {
            InputStream is = getClass().getResourceAsStream(packagePath);
            DataInputStream dis = new DataInputStream(is);
            regions = new short[dis.readByte()][];
            for (int i = 0; i < regions.length; i++)
            {
                regions[i] = readShorts(dis, 4);
            }
            int setCount = dis.readByte();
            parts = new short[setCount][][][];
            boxes = new short[setCount][][][];
            delays = new short[setCount][];
            for (int s = 0; s < setCount; s++)
            {
                int frameCount = dis.readByte();
                parts[s] = new short[frameCount][][];
                boxes[s] = new short[frameCount][][];
                delays[s] = new short[frameCount];
                for (int f = 0; f < frameCount; f++)
                {
                    delays[s][f] = dis.readShort();
                    delayed = delayed || delays[s][f] > 0;
                    parts[s][f] = new short[dis.readByte()][];
                    for (int p = 0; p < parts[s][f].length; p++)
                    {
                        parts[s][f][p] = new short[] {dis.readByte(), dis.readShort(), dis.readShort(), dis.readByte()};
                    }
                    boxes[s][f] = new short[dis.readByte()][];
                    for (int b = 0; b < boxes[s][f].length; b++)
                    {
                        boxes[s][f][b] = readShorts(dis, 4);
                    }
                }
            }
            dis.close();
        }
        catch (Exception e)
        {
            System.out.println(new StringBuffer("Sprite package error: ").append(packagePath).toString());
            e.printStackTrace();
        }
    }

    private static short[] readShorts(final DataInputStream dis, final int count) throws java.io.IOException
    {
        short[] values = new short[count];
        for (int i = 0; i < count; i++)
        {
            values[i] = dis.readShort();
        }
        return values;
    }

    /**
     * An unknown frame set holds no frames, so nothing is drawn and no box is found.
     */
    public final void setFrameSet(final int index)
    {
        if (frameSet != index)
        {
            frameSet = index;
            setFrame(0);
        }
    }

    public final void setFrame(final int index)
    {
        frame = index;
        frameTime = System.currentTimeMillis();
    }

    public final int getFrameCount()
    {
        return frameSet >= 0 && frameSet < parts.length ? parts[frameSet].length : 0;
    }

    private boolean hasFrame()
    {
        return frame >= 0 && frame < getFrameCount();
    }

    /**
     * The number of boxes the current frame holds.
     */
    public final int getTotalFrames()
    {
        return hasFrame() ? boxes[frameSet][frame].length : 0;
    }

    public final int getBoxLeft(final int index)
    {
        return boxes[frameSet][frame][index][0];
    }

    public final int getBoxTop(final int index)
    {
        return boxes[frameSet][frame][index][1];
    }

    public final int getBoxWidth(final int index)
    {
        return boxes[frameSet][frame][index][2];
    }

    public final int getBoxHeight(final int index)
    {
        return boxes[frameSet][frame][index][3];
    }

    public final boolean hasFrameDelays()
    {
        return delayed;
    }

    public final int getFrameDelay(final int index)
    {
        return index >= 0 && index < getFrameCount() ? delays[frameSet][index] : 0;
    }

    /**
     * Shows the next frame once the current one's delay has passed. After the last frame a
     * looping sprite starts again at 0 and any other stays on the last one.
     */
    public final void step()
    {
        if (System.currentTimeMillis() - frameTime >= getFrameDelay(frame))
        {
            if (frame < getFrameCount() - 1)
            {
                setFrame(frame + 1);
            }
            else if (looping)
            {
                setFrame(0);
            }
        }
    }

    /**
     * Draws every part of the current frame with the sprite position at (x, y).
     */
    public final void draw(final Graphics g, final int x, final int y)
    {
        if (image == null || !hasFrame())
        {
            return;
        }
        short[][] frameParts = parts[frameSet][frame];
        for (int i = 0; i < frameParts.length; i++)
        {
            short[] region = regions[frameParts[i][0]];
            g.drawRegion(image, region[0], region[1], region[2], region[3], frameParts[i][3],
                x + frameParts[i][1], y + frameParts[i][2], Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Drops this sprite's data. A sheet that is not kept loaded also leaves the shared cache.
     */
    public final void release()
    {
        if (!keepLoaded && imagePath != null)
        {
            sheets.remove(imagePath);
        }
        image = null;
        regions = new short[0][];
        parts = boxes = new short[0][][][];
        delays = new short[0][];
    }

    /**
     * Empties the shared sheet cache, so the next sprite reads its sheet again.
     */
    public static void clearShared()
    {
        sheets.clear();
    }
}
