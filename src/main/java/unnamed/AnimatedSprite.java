/*
 * Keeps a direction (phase) and a mode for a game object, turns them into a frame set of a Sprite
 * taken from game.spriteBank by animId, steps through that set's frames on a millisecond clock and
 * draws the current frame relative to the camera. setPhase and setMode only store values unless
 * asked to apply them, and applyState turns them into a frame set and restarts at frame 0.
 * currentAnimation runs before frame counts, box queries and draws because it writes this object's
 * frameSet and frameIndex into the Sprite each time. Hit boxes come from the Sprite's boxes offset
 * by the position, except a fixed box on the move box of certain animIds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Entity
{
    // Frame set indexes:
    public static byte FRAMESET_DOWN  = 0;
    public static byte FRAMESET_LEFT  = 1;
    public static byte FRAMESET_UP    = 2;
    public static byte FRAMESET_RIGHT = 3;
    
    // Modes:
    public static byte MODE_IDLE = 0;

    // Box indexes (see also Combatant.BODY_BOX and REACH_BOX):
    public static byte MOVE_BOX = 0;
    
    // Current facing phase direction:
    public byte phase;
    /**
     * Index into game.spriteBank; a negative value means no Sprite is fetched, so currentAnimation
     * returns the cached animation and render draws nothing.
     */
    public byte animId;
    
    // Current state mode:
    public byte mode;
    /**
     * Clock time in milliseconds of the last real mode change, set only by setMode.
     */
    public long stateTime;
    public byte frameIndex;
    public Sprite animation;
    public byte frameSet;
    /**
     * Clock time of the last frame step; 0 means advanceFrame has not run yet.
     */
    private long lastTickTime;
    /**
     * Milliseconds that must be strictly exceeded before advanceFrame steps; 0 when the Sprite has
     * no per-frame delays.
     */
    private short frameDelay;

    public AnimatedSprite(GameScreen ui)
    {
        super(ui);
    }
    
    public AnimatedSprite(GameScreen ui, int x, int y, byte animId)
    {
        super(ui, x, y);
        this.animId = animId;
        frameIndex = 0;
        // Sets animId before reset so that reset's closing currentAnimation call can already fetch
        // the Sprite.
        reset();
        currentAnimation();
    }
    
    public AnimatedSprite(GameScreen ui, int x, int y, byte animId, int priority)
    {
        super(ui, x, y, priority);
        this.animId = animId;
        frameIndex = 0;
        reset();
    }
    
    /**
     * Stores phase 1 and idle mode without applying them, then applies both at once, so the object
     * starts on frame 0 of FRAMESET_LEFT with a fresh Sprite reference.
     */
    public final void reset()
    {
        setPhase(
            game,
            (byte)1,
            false
        );
        
        setMode(
            game,
            MODE_IDLE,
            false
        );
        
        applyState(game);
        currentAnimation();
    }
    
    /**
     * Values of 4 or more and an unchanged phase are ignored; with asap false the frame set stays
     * as it was until the next applyState call.
     */
    public void setPhase(GameScreen game, byte phaseValue, boolean asap)
    {
        if(phaseValue < 4)
        {
            if(phase != phaseValue)
            {
                phase = phaseValue;
                if(asap)
                {
                    applyState(game);
                }
            }
        }
    }
    
    /**
     * Only a real change stamps stateTime, so repeating the same mode keeps the earlier start
     * time.
     */
    public void setMode(GameScreen game, byte modeValue, boolean asap)
    {
        if(mode != modeValue)
        {
            mode = modeValue;
            stateTime = System.currentTimeMillis();
            if (asap)
            {
                applyState(game);
            }
        }
    }
    
    public final boolean isMode(byte mode)
    {
        return this.mode == mode;
    }
    
    /**
     * Compares the bank's Sprite by identity; a different object replaces the cache and restarts
     * at frame 0. The frame set and frame are written into the Sprite on every call, so later
     * reads and draws see this object's frame.
     */
    public Sprite currentAnimation()
    {
        if(animId < 0 )
        {
            return animation;
        }
        
        if(animation == null ||
           animation  != game.spriteBank.getSprite(animId)
        )
        {
            animation  = game.spriteBank.getSprite(animId);
            frameIndex = 0;
        }
        
        animation.setFrameSet(frameSet);
        animation.setFrame(frameIndex);
        
        return animation;
    }
    
    /**
     * Returns false when the current animation reports no frames or hitIndex is not below that
     * count; otherwise compares the rectangle with the box from the getHit methods.
     */
    public static boolean overlapsHitbox(
        int x, int y,
        int w, int h,
        AnimatedSprite animSprite,
        byte hitIndex )
    {
        if(
           animSprite.getFrameCount() <= 0 ||
           animSprite.getFrameCount() <= hitIndex
        )
        {
            return false;
        }

        return
            Direction.rectsOverlap(
                x, y,
                w, h,
                animSprite.getHitLeft(hitIndex), animSprite.getHitTop(hitIndex),
                animSprite.getHitWidth(hitIndex), animSprite.getHitHeight(hitIndex)
            );
    }
    
    /**
     * True only for the move box of the listed animIds; those use the fixed 32 by 16 box in the
     * getHit methods instead of the Sprite's box data.
     */
    public final boolean isFlying(byte box)
    {
        if (box != MOVE_BOX)
        {
            return false;
        }
        return
           animId == 13  ||
           animId == 2  ||
           animId == 14  ||
           animId == 15  ||
           animId == 11 ||
           animId == 3 ||
           animId == 1 ||
           animId == 0;
    }
    
    public final int getFrameCount()
    {
        return currentAnimation().getTotalFrames();
    }
    
    /**
     * Flying example: at x 100 the box spans 84 to 116, centred on x; otherwise the Sprite's box
     * offset is added to x.
     */
    public final int getHitLeft(byte hitIndex)
    {
        return
            isFlying(hitIndex) ?
            getX() - 16:
            currentAnimation().getBoxLeft(hitIndex) + getX();
    }
    
    /**
     * A flying box starts at y itself, so at y 50 it spans 50 to 66.
     */
    public final int getHitTop(byte hitIndex)
    {
        return
            isFlying(hitIndex) ?
            getY():
            currentAnimation().getBoxTop(hitIndex) + getY();
    }
    
    public final int getHitWidth(byte hitIndex)
    {
        return
            isFlying(hitIndex) ?
            32: currentAnimation().getBoxWidth(hitIndex);
    }
    
    public final int getHitHeight(byte hitIndex)
    {
        return
           isFlying(hitIndex) ?
           16: currentAnimation().getBoxHeight(hitIndex);
    }
    
    /**
     * Fixed bounds that ignore the object: x from -16 to 16, y from -24 to 24.
     */
    public static int getMinY()
    {
        return -24;
    }

    public static int getMaxX()
    {
        return 16;
    }
    
    public static int getMinX()
    {
        return -16;
    }
    
    public static int getMaxY()
    {
        return 24;
    }
    
    /**
     * Only a different set restarts at frame 0; passing the current set keeps the frame position.
     */
    public final void setFrameSet(int index)
    {
        if(frameSet != index)
        {
            frameSet = (byte)index;
            frameIndex = 0;
        }
    }
    
    /**
     * Loads the frame's delay from the Sprite so advanceFrame waits that long before the next
     * step.
     */
    public final void setFrame(int index)
    {
        this.frameIndex = (byte)index;
        if (currentAnimation().hasFrameDelays())
        {
            this.frameDelay = (short)(currentAnimation().getFrameDelay(frameIndex));
        }
        else
        {
            this.frameDelay = 0;
        }
    }
    
    public void update(GameScreen game)
    {
        if (!active)
        {
            return;
        }
        advanceFrame();
    }
    
    public void render(GameScreen game, Graphics g)
    {
        if (animId < 0)
        {
            return;
        }
        if (!active)
        {
            return;
        }
        // A first draw with no cached Sprite only fetches it; drawing starts on the next call.
        if (animation == null)
        {
            currentAnimation();
            return;
        }
        
        // The screen position subtracts the camera and adds the screen shake.
        int left = getX() - game.world.cameraX + game.shakeX;
        int top  = getY() - game.world.cameraY   + game.shakeY;
        
        currentAnimation().setFrameSet(frameSet);
        currentAnimation().setFrame(frameIndex);
        currentAnimation().draw(g, left, top);
    }
    
    /**
     * Called by advanceFrame each time the last frame has been shown; empty here, and subclasses
     * can override it.
     */
    public void onIdle(GameScreen ui)
    {
    }
    
    /**
     * Only mode 0 maps the phase to a frame set; other modes keep the current set. frameIndex is
     * reset in every case, so reapplying an unchanged state still restarts the animation.
     */
    public void applyState(GameScreen game)
    {
        switch(mode)
        {
            case 0:
            {
                switch(phase)
                {
                    case 0:
                    {
                        setFrameSet(FRAMESET_DOWN);
                        break;
                    }
                    case 1:
                    {
                        setFrameSet(FRAMESET_LEFT);
                        break;
                    }
                    case 2:
                    {
                        setFrameSet(FRAMESET_UP);
                        break;
                    }
                    case 3:
                    {
                        setFrameSet(FRAMESET_RIGHT);
                        break;
                    }
                }
                break;
            }
        }
        
        frameIndex = 0;
    }
    
    /**
     * Example with three frames and frameDelay 100: frames 0, 1 and 2 each show just over 100 ms,
     * then onIdle runs and the index wraps to 0. The first call only records the time.
     */
    public final void advanceFrame()
    {
        if(currentAnimation() == null) return;
        
        long l = System.currentTimeMillis(); 
        if( lastTickTime == 0 )
        {
            lastTickTime = l;
        }
        // The strict comparison means a frameDelay of 0 still needs at least 1 ms between steps.
        if( l - lastTickTime > frameDelay)
        {
            if (frameIndex >= currentAnimation().getFrameCount() - 1 )
            {
                onIdle(game);
                setFrame(0);
            }
            else
            {
                setFrame((byte)(frameIndex + 1));
            }
            
            // Elapsed time is measured from the last step, not from the last call.
            lastTickTime = l;
        }
    }
     
    public void remove()
    {
        super.remove();
    }
}
