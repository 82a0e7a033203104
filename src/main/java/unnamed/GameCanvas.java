/*
 * Full-screen canvas that owns the game loop: a thread started in the constructor updates the
 * current scene, sleeps to keep about 20 ms per frame, then repaints and waits for the paint to
 * finish. Key presses go to the scene's setLayer and releases to setX, except that while paused
 * only key 5 acts, resuming and restarting music. hideNotify pauses and stops music, and paint
 * then shows a resume prompt instead of the scene. Setting stopped ends the loop and quits the
 * midlet.
 */
package unnamed;

import com.gardelin.midlet.GardeLinMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements Runnable
{  
    public ModuleRegistry manager;
    public Scene currentScreen; 

    public boolean updatesPaused;
    public boolean stopped;
    public boolean paused;   

    public static boolean hidden; // 状态

    public GameCanvas(final Display display)
    {  
        setFullScreenMode(true); // "full screen mode".
        Navigator.manager = this;
        // showScreen creates the ModuleRegistry on first use, then pushes module 5.
        showScreen((byte)5); // 启动
        updatesPaused = stopped = paused = hidden = false;     
        // The loop thread starts last, after the flags are cleared, so its first pass sees them
        // false.
        new Thread(this).start(); // 游戏循环
    } 

    public final void hideNotify()
    { 
        hidden = true;
        paused = true;

        // Module 5 holds the music state, so pausing stops music only when that state is 1.
        if (((LogoScene)manager.getModule((byte)5)).musicState == 1)
        {
            LogoScene.stopMusic();
        }
    }

    private void resume()
    {
        hidden = false;
        paused = false;  

        // Resuming always plays track 0, whatever track was playing before.
        if (((LogoScene)manager.getModule((byte)5)).musicState == 1)
        {
            ((LogoScene)manager.getModule((byte)5)).playTrack(0);
        }
    }

    public final void run()
    {  
        long delta = 0;
        long startTime = 0;

        while (!stopped)
        {   
            startTime = System.currentTimeMillis();

            // Only updatesPaused is checked here; the paused flag does not stop updates, only what
            // paint draws.
            if (currentScreen != null && !updatesPaused)
            {
                currentScreen.update(); // 更新游戏状态
            } 

            delta = System.currentTimeMillis() - startTime; 
            // Pads each frame to 20 ms: an update taking 8 ms sleeps 12, and one over 20 ms does
            // not sleep.
            if (delta < 1000 / 50) // 50 fps
            { 
               sleep(1000 / 50 - delta);
           }  

           repaint();  
           serviceRepaints();
       } 

       GardeLinMidlet.quit();
    }

    public final void showScreen(byte id)
    {   
        if (manager == null)
        {
            manager = new ModuleRegistry(this);
        } 

        manager.getModule(id).push();
    }
 
    public final void keyPressed(final int keyCode)
    {   
        if (paused)
        {   
            // Key code 53 is the '5' key; other presses are ignored while paused, though releases
            // still reach the scene.
            if (keyCode == 53) // 5 键
            {
                resume();
            }
        }
        else if (currentScreen != null)
        {
            currentScreen.setLayer(keyCode); 
        } 
    } 

    public final void keyReleased(final int keyCode)
    {    
        if (currentScreen != null)
        {          
            currentScreen.setX(keyCode);      
        }
    }

    public final void paint(final Graphics graphics)
    {  
        // black background
        graphics.setColor(0);
        graphics.setFont(Config.font); // system
        // Clears the fixed 240 by 320 area on every frame.
        graphics.fillRect(0, 0, 240, 320); // 背景

        if (paused)
        {
            graphics.setColor(0x000000); // paused window
            graphics.fillRect(0, 0, 240, 320);
            graphics.setColor(16777215);
            graphics.drawString("按5键继续", 120, 180, Graphics.TOP | Graphics.HCENTER);
        }
        else if (currentScreen != null)
        { 
            currentScreen.render(graphics); // 每screen 的render
        } 
    }

    /**
     * Exceptions from the sleep, such as an interrupt, are printed and the frame continues.
     */
    public static void sleep(final long time)
    {
        try
        { Thread.sleep(time);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
