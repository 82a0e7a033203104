/*
 * Each update dispatches on state: followPath adds offsets from the two wiggle tables to the
 * position while tick steps by 2, then switches to updateState. That step records the position in
 * trail, moves toward the hero in steps of hero speed plus 2 and, after arriving, removes the worm
 * once its position stops changing. Rendering picks a row of image 6 by frame and draws the head
 * from column 0 and up to three trail copies from columns 1 to 3. remove notifies the hero and
 * drops the actor from the world's drops list.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Actor that first follows a fixed wiggle path (state 0), then chases the hero (state 1). Once
 * it arrives it is drawn as two copies around the hero position, and it despawns when it stops
 * moving.
 */
public final class Worm extends Actor
{  
    private byte state;                       // 行为状态
    public short amount;                    // 经验或变身值
    public byte offX1, offY1;               // 坐标1
    public byte offX2, offY2;               // 坐标2
    /**
     * Starts between -5 and 24; negative values delay the wiggle, and each followPath call adds 2.
     */
    private int tick;                        // 计时
    private boolean arrived;                // 是否到达目标
    public byte frame;                      // 帧序
    /**
     * Rows 0 and 1 hold x and y, with column 0 the newest position; -1 marks an empty slot for
     * render.
     */
    public short trail[][];                 // 尾部坐标记录
    private boolean reversed;               // 倒序标志
    /**
     * One cell of image 6, which is four cells wide and two tall.
     */
    public short width, height;             // 单帧尺寸

    // 运动轨迹
    public static final byte offsets[][] =
    {
        {
            0, 1, 2, 3, 4, 5, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 5, 4, 3,
                2, 1, 0, -1, -2, -3, -4, -5, -6, -6, -6, -6, -6, -6, -6, -6,
                -6, -6, -6, -6, -6, -5, -4, -3, -2, -1
        },
            {
                6, 6, 6, 6, 6, 6, 6, 5, 4, 3, 2, 1, 0, -1, -2, -3, -4, -5, -6,
                    -6, -6, -6, -6, -6, -6, -6, -6, -6, -6, -6, -6, -5, -4, -3,
                    -2, -1, 0, 1, 2, 3, 4, 5, 6, 6, 6, 6, 6, 6
            }
    };

    // 构造函数
    public Worm(final GameScreen game, final int p_x, final int p_y,
        final int amount, final byte frame)
    {
        super(game, (short)p_x, (short)p_y);
        jitterStart();

        this.amount = (short)amount;
        this.frame = frame;

        state = 0;
        // Example: a start of -3 idles for two updates (-3, -1), then moves at 1, 3 and so on up
        // to 47, and switches to state 1 at 49.
        tick = (byte)Direction.randomRange(-5, 25);
        // True for randomPercent values 51 to 100, 50 of the 101 outcomes.
        reversed = rollChance();

        reset();
    }

    private void reset()
    {
        trail = new short[3][3];  // reset Tail
        for (int index = 0; index < 3; ++index)
        {
            trail[index][0] = -1;
            trail[index][1] = -1;
        }

        arrived = false;  // unreach

        // The quarter width and half height match the four columns and two frame rows that render
        // reads.
        width = (short)(getSprite().getWidth() / 4);  // clipped width
        height = (short)(getSprite().getHeight() / 2);
    }

    private static Image getSprite()
    {
        return ImageManager.getInstance().getImage((byte)6);
    }

    private byte getStep()
    {
        // The step is the hero's speed plus 2.
        return (byte)(game.hero.getSpeed() + 2);
    }

    private void jitterStart()
    {
        // randomRange(-25, 20) shifts each axis by -25 to 19.
        setX(getX() + Direction.randomRange(-25, -5 + 25));
        setY(getY() + Direction.randomRange(-25, -5 + 25));
    }


    private static boolean rollChance()
    {
        return Direction.randomPercent() > 50 ? true : false;
    }

    private void pushTrail(final short p_x, final short p_y)
    {
        /*
         * 队尾向前拖动
         */
        for (int index = trail.length - 1; index > 0; --index)
        {
            // Shifts older entries one column right, dropping the oldest, before storing the
            // newest in column 0.
            trail[0][index] = trail[0][index - 1];
            trail[1][index] = trail[1][index - 1];
        }
        trail[0][0] = p_x;
        trail[1][0] = p_y;
    }

    private void followPath()
    {
        if (tick >= 0)
        {
            // reach target
            if (tick >= 1 * offsets[0].length)
            {
                state = 1;
            }
            else if (reversed)
            {
                // The reversed walk reads the tables backwards and subtracts: tick 0 uses index
                // (47 - 0) % 47 = 0, tick 2 uses 45, tick 4 uses 43.
                int position = tick % 47;
                position = (47 - position) % (offsets[0].length - 1);
                setX(getX() - offsets[0][position]);
                setY(getY() - offsets[1][position]);
            }
            else
            {
                // The forward walk uses index tick % 47, so both walks read indices 0 to 46 only.
                int position = tick % (offsets[0].length - 1);
                setX(getX() + offsets[0][position]);
                setY(getY() + offsets[1][position]);
            }
        }
        tick += 2;
    }

    private void updateState()
    {
        // The trail records every chase update, including those after arrival, which checkTrail
        // relies on.
        pushTrail(getX(), getY());

        if (!arrived)
        {
            moveToward(game.hero);

            // Offsets are rerolled on each update where the worm overlaps the hero without having
            // arrived; after arrival this branch no longer runs, so they stay fixed.
            if (arrived || touches(getX(), getY(), game.hero))
            {
                // x offsets range from -15 to 9 and y offsets from -35 to 9.
                offX1 = (byte)Direction.randomRange(-15, -5 + 15);
                offY1 = (byte)Direction.randomRange(-35, 10);

                offX2 = (byte)Direction.randomRange(-15, -5 + 15);
                offY2 = (byte)Direction.randomRange(-35, 10);
            }
        }
        else
        {
            checkTrail();
        }
    }

    private void moveToward(final Hero p_flag)
    {
        final int differX = p_flag.getX() - getX(),
              differY = p_flag.getY() - getY(),
              differ = Math.max(Math.abs(differX), Math.abs(differY)),
              steps = differ / getStep();

        // reach.
        if (steps == 0)
        {
            arrived = true;
            return;
        }

        // steps is the larger axis gap divided by the step size; gaps of 30 and -10 with step 6
        // give 5 steps, so the worm moves 6 and -2. When the larger gap is below one step, steps
        // is 0 and the worm counts as arrived, which also avoids dividing by zero.
        final int stepX = differX / steps,
              stepY = differY / steps;
        setX(getX() + stepX);
        setY(getY() + stepY);
    }

    public final void render(final GameScreen game, final Graphics graphics)
    {
        if (arrived)
        {
            // Once arrived, both copies are placed around the hero's position plus their offsets,
            // not around the worm's own x and y.
            GraphicsUtil.drawClipped(game.hero.getX() -
                (width >> 1) - game.world.cameraX + game.shakeX + offX1,
                game.hero.getY() - (height >> 1) -
                game.world.cameraY + game.shakeY + offY1,
                width, height, 0, frame * height, getSprite(), graphics);

            GraphicsUtil.drawClipped(game.hero.getX() -
                (width >> 1) - game.world.cameraX + game.shakeX + offX2,
                game.hero.getY() - (height >> 1) -
                game.world.cameraY + game.shakeY + offY2,
                width, height, 0, frame * height, getSprite(), graphics);
        }
        else
        {
            GraphicsUtil.drawClipped(getX() - game.world.cameraX -
                (width >> 1) + game.shakeX, getY() - game.world.cameraY -
                (height >> 1) + game.shakeY, width, height, 0,
                frame * height, getSprite(), graphics);
        }
        // 绘制尾部
        for (int index = 0; index < trail.length; ++index)
        {
            // Drawing stops at the first empty slot, and the return also skips every later entry.
            if (trail[0][index] == -1 || trail[1][index] == -1)
            {
                return;
            }
            // Trail copy index i uses sprite column i + 1, while the head uses column 0.
            GraphicsUtil.drawClipped(trail[0][index] - (width >> 1) -
                game.world.cameraX + game.shakeX, trail[1][index] -
                (height >> 1) - game.world.cameraY + game.shakeY,
                width, height, (index + 1) * width, frame * height,
                getSprite(), graphics);
        }
    }

    public final void update()
    {
        switch (state)
        {
            case 0:  // 沿轨迹移动
            followPath();
            break;
            case 1:  // 追击
            updateState();
            break;
        }
    }

    private void checkTrail()
    {
        // Equal entries in columns 1 and 2 mean two consecutive updates recorded the same
        // position, which happens after arrival because moveToward no longer runs.
        if (trail[0][2] == trail[0][1] && trail[1][2] == trail[1][1])
        {
            remove();  // despawn
        }
    }

    private boolean touches(final int p_x, final int p_y, final Hero p_flag)
    {
        // The strict bounds treat the worm's position as a box's top-left corner here, while
        // render centers the sprite on it.
        if (p_flag.getX() > p_x && p_flag.getY() > p_y &&
            p_flag.getX() < p_x + width && p_flag.getY() < p_y + height)
        {
            return true;
        }
        return false;
    }

    public final void remove()
    {
        // The hero is told about the worm before its trail is cleared.
        game.hero.handleWorm(this);
        trail = null;
        if (game.world.getDrops().contains(this))
        {
            game.world.getDrops().removeElement(this);
        }
        System.gc();
    }
}
