/*
 * Save and load screen for two slots, each kept as record 1 in its own RecordStore named storeName
 * followed by the slot digit. Slot bytes are read lazily into firstData or secondData and cached
 * until remove() clears them. setLayer takes key codes: some select the slot, one leaves, and the
 * confirm codes either save the previous GameMenuCanvas's session state or, from any other screen,
 * push a new GameScreen set to restore. update counts down a temporary message, and render draws
 * the slot boxes with that message over them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class SaveMenu extends Scene
{
    /**
     * Shared by all instances; 0 or 1 picks a slot, and any other value makes getData return null.
     */
    public static byte slot;
    /**
     * Prefix of both store names, so slot 0 uses "RMS0" and slot 1 uses "RMS1".
     */
    public static String storeName = "RMS";
    private RecordStore store;
    /**
     * Cached record of slot 0; it stays null while that store is empty or cannot be read.
     */
    private byte[] firstData;
    private byte[] secondData;
    private String message;
    /**
     * Updates left before message is cleared; see update.
     */
    private byte messageTimer;

    public SaveMenu(GameCanvas manager)
    {
        super(manager);
    }

    private CarouselMenu getHero()
    {
        return (CarouselMenu)manager.manager.getModule((byte)2);
    }

    private byte[] getFirstData()
    {
        // An empty store leaves the field null, so each later call opens the store again.
        if(firstData == null)
            loadData((byte)0);
        return firstData;
    }

    private byte[] getSecondData()
    {
        if(secondData == null)
            loadData((byte)1);
        return secondData;
    }

    public final byte[] getData()
    {
        byte data[];
        switch(slot)
        {
        case 0: // '\0'
            data = getFirstData();
            break;
        case 1: // '\001'
            data = getSecondData();
            break;
        default:
            return null;
        }
        return data;
    }
    
    /** 读取数据 */
    private void loadData(byte index)
    {
        if(index < 0 || index >= 2) return;
        try
        {
            // createIfNecessary is true, so a missing store is created with no records and the
            // cache stays null.
            store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(storeName)).append(index).toString(), true);
            if(store.getNumRecords() > 0)
                switch(index)
                {
                case 0: // '\0'
                    // Only record id 1 is read; saveData keeps each save in that single record.
                    firstData = store.getRecord(1);
                    break;
                case 1: // '\001'
                    secondData = store.getRecord(1);
                    break;
                }
            store.closeRecordStore();
            store = null;
        }
        catch(Exception ex)
        {
            // Failures are logged and swallowed, leaving the slot's cache as it was.
            System.out.println("RMS异常    -    readData(byte index)");
            ex.printStackTrace();
        }
    }

    /** 保存数据 */
    private void saveData(byte[] data) throws Exception {
        if (data == null) return;
        try {
            // Writes to the store of the current static slot rather than to a passed index.
            store = RecordStore.openRecordStore(new StringBuffer(String.valueOf(storeName)).append(slot).toString(), true);
            // In a new store the first addRecord gets record id 1, which setRecord then overwrites
            // on later saves.
            if(store.getNumRecords() > 0)
                store.setRecord(1, data, 0, data.length);
            else
                store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            store = null;
        }
        catch(Exception exception)
        {
            System.out.println("RMS异常   ------   saveData(byte[] data)");
            // Rethrown so setLayer skips remove() and the success message.
            throw exception;
        }
    }

    public final void remove()
    {
        // Clearing both caches makes the next draw reload from the stores, so a fresh save appears
        // at once.
        firstData = null;
        secondData = null;
        slot = 0;
    }

    public final void update()
    {
        // With messageTimer set to 15, the message lasts through 15 updates and is cleared on the
        // 16th, when the count reaches -1.
        if(message != null && --messageTimer < 0)
            message = null;
    }

    private void showMessage(String msg)
    {
        message = msg;
        messageTimer = 15;
    }

    public final void setLayer(int action)
    {
        switch(action)
        {
        // 50 and 56 are Canvas.KEY_NUM2 and KEY_NUM8.
        case 50: // '2'
        case -1: 
            slot = 0;
            break;

        case 56: // '8'
        case -2:
            slot = 1;
            break;

        case -7: 
            message = null;
            messageTimer = 0;
            // Leaving goes to screen 2 and resets Config.navState when the previous screen is a
            // CarouselMenu, and to screen 12 otherwise; either way the slot resets to 0.
            if(previous instanceof CarouselMenu)
            {
                manager.showScreen((byte)2);
                Config.navState = 0;
            } else
            {
                manager.showScreen((byte)12);
            }
            slot = 0;
            break;

        case -5: 
        case -6:
            // Opened from the in-game menu, confirm saves that session's state into the current
            // slot; from any other previous screen it loads instead.
            if(previous instanceof GameMenuCanvas)
            {
                try
                {
                    saveData(((GameMenuCanvas)previous).session.saveState());
                    remove();
                    showMessage("\u5B58\u50A8\u6210\u529F");
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            } else
            if(getData() != null)
            {
                // The restore flag is raised before module 12 is released, fetched again and
                // pushed.
                GameScreen.restoreFromSave = true;
                manager.manager.releaseModule((byte)12);
                manager.manager.getModule((byte)12).push();
                // The image sets of module 2 and of the cover are freed only when their first
                // image is loaded.
                if(getHero().images[0] != null)
                {
                    GraphicsUtil.releaseImageSet(getHero().images, getHero().imageCount);
                }
                if(CoverScene.coverImages[0] != null)
                {
                    GraphicsUtil.releaseImageSet(CoverScene.coverImages, CoverScene.imageCount);
                }
                Config.navState = 0;
            }
            break;
        }
    }

    public final void setX(int x)
    {
    }

    public final void render(Graphics g)
    {
        // The message is drawn after the slots so that it lies over them.
        drawSlots(g);
        drawMessage(g);
    }

    private void drawMessage(Graphics g)
    {
        if(message != null)
        {
            g.setClip(0, 0, 240, 320);
            // The shift binds after the subtraction: x = (240 - len * charSmall) / 2 - 8. Then w
            // = 240 - 2x centres the box with 8 pixels on each side of the text. With 4 characters
            // at 12 pixels, x = 88 and w = 64.
            int x = (240 - message.length() * Config.charSmall >> 1) - 8;
            int w = 240 - (x << 1);
            // Box height is one text line plus 22 pixels; the text sits 12 pixels below the box
            // top at y = 118, and anchor 17 (HCENTER | TOP) centres it on x = 120.
            int h = Config.lineHeight + 22;
            int y = 106;
            g.setColor(6119777);
            g.fillRect(x, y, w, h);
            g.setColor(0);
            // The outer frame lies one pixel outside the fill, and the inner frame is inset by 4
            // on each side.
            g.drawRect(x - 1, y - 1, w + 1, h + 1);
            g.drawRect(x + 4, y + 4, w - 8, h - 8);
            g.setColor(0xffffff);
            g.drawString(message, 120, 118, 17);
        }
    }

    private void drawSlots(Graphics g)
    {
        g.setColor(0xffffff);
        for(int i = 0; i < 2; i++)
        {
            // Slot boxes are 120 by 50 at x = 60, so slot 0 sits at y = 70 and slot 1 at y = 160.
            int x = 60, y = 70 + i * 90;
            g.setColor(7763574);
            // The selected slot is framed in white and the other in grey.
            if(slot == i) g.setColor(0xffffff);
            g.drawRect(x, y, 120, 50);
            g.drawRect(x + 3, y + 3, 114, 44);
            switch(i)
            {
            case 0: // '\0'
                // A filled slot shows a label followed by the save's first byte as a decimal
                // number; an empty slot shows a placeholder string.
                if(getFirstData() != null)
                    g.drawString(new StringBuffer("\u7EA7\u522B: ").append(getFirstData()[0]).toString(), x + 60, y + 16, 17);
                else
                    g.drawString("\u5B58\u6863\u4E3A\u7A7A", x + 60, y + 16, 17);
                break;
            case 1: // '\001'
                if(getSecondData() != null)
                    g.drawString(new StringBuffer("\u7EA7\u522B: ").append(getSecondData()[0]).toString(), x + 60, y + 16, 17);
                else
                    g.drawString("\u5B58\u6863\u4E3A\u7A7A", x + 60, y + 16, 17);
                break;
            }
        }
        g.setColor(0xffffff);
        // The left footer label depends on whether the screen is saving or loading. Both footer
        // labels sit at y = 318 (0x13e), anchored LEFT | BOTTOM (36) at x = 2 and RIGHT | BOTTOM
        // (40) at x = 238.
        if(previous instanceof GameMenuCanvas)
            g.drawString("\u5B58\u50A8", 2, 0x13e, 36);
        else
            g.drawString("\u8BFB\u53D6", 2, 0x13e, 36);
        g.drawString("\u8FD4\u56DE", 0xee, 0x13e, 40);
    }
}
