/*
 * Screen that toggles music between off (0) and on (1) in the musicState of the LogoScene module.
 * A press of left or right flips the value and marks that arrow pressed, which turns its shadow
 * red until the release arrives through setX. Confirm writes the choice to LogoScene.musicEnabled,
 * stops or starts the music and leaves; back restores musicState from musicEnabled and leaves.
 * Leaving goes to screen 12 when GameMenuCanvas.mode is 2, otherwise to screen 2 with
 * Config.navState reset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Music on/off screen. settings.selected is shared with LogoScene (module 5): 0 shows off, 1 shows
 * on.
 */
public final class OptionsMenu extends Scene
{
    public LogoScene settings;
    public String[] musicLabel = { "音乐：" };
    public String[] onLabel = { "开启" };
    public String[] offLabel = { "关闭" };

    // 两种箭头 
    public String[] leftArrow = { "←" };
    public String[] rightArrow = { "→" };

    public String[] okLabel = { "确定" };
    public String[] backLabel = { "返回" };

    /**
     * Layout is computed once from the font metrics for a 240 by 320 screen; if charLarge were 16,
     * buttonWidth is 32, startX 104, leftArrowX 104 - 64 - 16 = 24 and rightArrowX 104 + 96 = 200.
     */
    public int buttonWidth = Config.charLarge * 2;
    public int buttonHeight = Config.lineHeight;
    public int startX = (240 - buttonWidth) / 2;
    /**
     * The title sits a third of the way down, the arrow row and value at the middle.
     */
    public int titleY = (320 - buttonHeight) / 3;

    // arrows 
    public int leftArrowX = startX - buttonWidth * 2 - buttonWidth / 2;  
    public int rightArrowX = startX + buttonWidth * 3;               
    public int rowY = (320 - buttonHeight) / 2;  

    // text
    public int valueX = startX;
    public int valueY = rowY;

    // 确认、返回按钮
    public int okX = 3;
    public int backX = 240 - buttonWidth;
    public int buttonY = 320 - buttonHeight;

    // 左右侧箭头
    public boolean leftPressed = false;
    public boolean rightPressed = false;

    private void drawTitle(final Graphics graphics)
    {
        GraphicsUtil.drawTextLines(graphics, musicLabel, 0x00FFFFFF, startX,  
            titleY, buttonHeight);
    }

    private void drawValue(final Graphics graphics)
    {
        // Values other than 0 and 1 draw no value text.
        switch (settings.musicState)
        {
            case 0:
            GraphicsUtil.drawTextLines(graphics, offLabel, 0x00FFFF00,  
                valueX, valueY, buttonHeight);
            break;

            case 1:
            GraphicsUtil.drawTextLines(graphics, onLabel, 0x00FFFF00, valueX,  
                valueY, buttonHeight);
            break;     
        } 
    }

    private void drawArrows(final Graphics graphics)
    {        
        // The shadow color is red while the arrow's key is held and 0 otherwise.
        GraphicsUtil.drawShadowTextLines(graphics, leftArrow, 0x00FFFFFF,
            (leftPressed) ? 0x00FF0000 : 0, leftArrowX, rowY,  
            buttonHeight); 

        GraphicsUtil.drawShadowTextLines(graphics, rightArrow, 0x00FFFFFF,
            (rightPressed) ? 0x00FF0000 : 0, rightArrowX, rowY, 
            buttonHeight);
    }

    private void drawButtons(final Graphics graphics)
    {
        GraphicsUtil.drawTextLines(graphics, okLabel, 0x00FFFFFF, okX, buttonY,  
            buttonHeight);
        GraphicsUtil.drawTextLines(graphics, backLabel, 0x00FFFFFF, backX,  
            buttonY, buttonHeight);
    }

    private void renderAll(final Graphics graphics)
    {
        // Resets the clip to the full screen before drawing.
        graphics.setClip(0, 0, 240, 320); // clip

        drawTitle(graphics);  
        drawArrows(graphics); 
        drawButtons(graphics);  
        drawValue(graphics);  
    }

    private void handleKey(final int keyCode)
    {        
        // left & right keys. arrow move .
        if (keyCode == -3 || keyCode == 52) 
        { leftPressed = true;
          // With only two values, stepping down wraps 0 to 1, so left and right both toggle; 52 is
          // the '4' key.
          settings.musicState--;  
          if (settings.musicState < 0)
          { settings.musicState = 1;
          }
        }

        if (keyCode == -4 || keyCode == 54) 
        { rightPressed = true;
          // 54 is the '6' key; stepping past 1 wraps to 0.
          settings.musicState++;
          if (settings.musicState > 1)
          { settings.musicState = 0;
          }
        }
 
        // Fire确认
        if (keyCode == -5 || keyCode == -6 || keyCode == 53) 
        { switch (settings.musicState)
          {
              // Confirming off stops the music at once. In GameMenuCanvas mode 2 it returns to screen
              // 12 and leaves navState as it is; otherwise it goes to screen 2 and resets
              // navState.
              case 0: 
              LogoScene.musicEnabled = false;
              LogoScene.stopMusic(); // stop music
              if (GameMenuCanvas.mode == 2)
              {
                  manager.showScreen((byte)12);
                  break;
              } 
              manager.showScreen((byte)2);  
              Config.navState = 0;  
              break;
              
              case 1:  
              LogoScene.musicEnabled = true;
              if (GameMenuCanvas.mode == 2)
              {
                  // In mode 2 the track number is the chapter of the world in module 12's session;
                  // otherwise track 0 is played.
                  settings.playTrack(((GameMenuCanvas)manager.manager.getModule(
                      (byte)12)).session.world.chapter);
                  manager.showScreen((byte)12);
                  break;
              } 
              settings.playTrack(0);
              manager.showScreen((byte)2);  
              Config.navState = 0;
              break; 
          }
        }
        
        // Back discards an unconfirmed change by resetting selected from LogoScene.musicOn before
        // leaving.
        if (keyCode == -7) 
        {   
            if (LogoScene.musicEnabled)
            {
                settings.musicState = 1;  
            } 
            else
            {   
                settings.musicState = 0;  
            }

            if (GameMenuCanvas.mode == 2)
            {
                manager.showScreen((byte)12);
                return;
            }  
            manager.showScreen((byte)2);  
            Config.navState = 0;  
        }
    }

    private void setY(final int keyCode)
    {   
        // arrow keys
        if (keyCode == -3 || keyCode == 52)
        {
            // Clearing on release returns the arrow shadow to 0.
            leftPressed = false;
        }

        if (keyCode == -4 || keyCode == 54)
        {
            rightPressed = false;
        } 
    }

    public OptionsMenu(final GameCanvas display)
    {
        super(display); 
        // manager is the GameCanvas, whose registry supplies module 5; this screen keeps that one
        // instance from then on.
        settings = (LogoScene)manager.manager.getModule((byte)5);
    }

    public final void remove() { }

    public final void update() { }

    /**
     * GameCanvas calls setLayer on key press and setX on key release.
     */
    public final void setLayer(final int keyCode)
    {   
        handleKey(keyCode);
    }

    public final void setX(final int p_keyCode)   // key up
    {
        setY(p_keyCode);
    }

    public final void render(final Graphics graphics)
    {
        renderAll(graphics);
    }
}
