/*
 * Runs one level of the game as a small state machine, from loading through fades to play, and it
 * also draws that level. Calling enterLevel freezes the current screen into an image and fades it
 * to black. startLevel then shows a loading screen while fadeTimer counts load steps: cleanup,
 * tile sheet, map file, spawning, camera and hero. The level then fades in from black to RUNNING,
 * where sprites update and the world draws each frame. All sprites sit in one list kept ordered by
 * y, while monsters and aura effects are also kept in their own lists. Level 7 is a map-choice
 * screen driven by onKey.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class GameWorld
{
    /**
     * State codes kept in state. setState returns early when asked for the state it already has,
     * and the field starts at 0, which is none of these.
     */
    private static final byte STATE_LOADING = 1;
    private static final byte STATE_FADE_OUT = 2;
    private static final byte STATE_FADE_IN = 3;
    private static final byte STATE_RUNNING = 4;

    /**
     * Load step numbers that runLoadSequence compares with fadeTimer. The counter goes up by one
     * on each LOADING tick, starting at 0, so each step runs once and in this order. For example,
     * LOAD_LEVEL_DATA runs on the 31st tick.
     */
    private static final short LOAD_CLEANUP = 10;
    private static final short LOAD_MAP_ASSETS = 20;
    private static final short LOAD_LEVEL_DATA = 30;
    private static final short LOAD_RESUME_GAME = 40;
    private static final short LOAD_PAUSE_GAME = 50;
    private static final short LOAD_SPAWN_ENTITIES = 60;
    private static final short LOAD_POSITION_CAMERA = 70;
    private static final short LOAD_ADD_HERO = 80;
    private static final short LOAD_DUNGEON_STATS = 90;
    private static final short LOAD_RESET_PARALLAX = 100;

    /**
     * effects and monsters are extra lists of AuraEffect and Enemy objects that are also in
     * sprites. drops is a separate list of Worm objects that is updated and drawn apart from
     * sprites.
     */
    private Vector effects;
    private Vector drops;
    /**
     * Holds the tile sheet while a level runs, and the map-choice picture on level 7. During
     * FADE_IN setState replaces it with a frozen copy of the screen.
     */
    private Image mapImage;
    /**
     * Three [row][col] tile grids read from the map file. A cell of -1 is empty. Otherwise it
     * holds a tile index shifted left by two, with a transform in the low two bits.
     */
    private short[][] groundLayer;
    private short[][] objectLayer;
    private short[][] blockLayer;

    public byte level;
    public byte state;

    /**
     * Map size in tiles and the tile edge in pixels, all bytes, so loops over a map stay within
     * 127 columns and rows. tilesPerRow is how many tiles fit across one row of the tile sheet.
     */
    private byte mapCols;
    private byte mapRows;
    private byte tileSize;
    private byte tilesPerRow;
    /**
     * Top-left corner of the 240x320 view in world pixels. clampCameraX and clampCameraY keep it
     * inside the map.
     */
    public short cameraX;
    public short cameraY;

    private byte tipIndex;
    /**
     * Used three ways. It is the fade level in FADE_IN (0 up past 255) and FADE_OUT (255 down past
     * 0), and the load step counter (0 to 101) in LOADING.
     */
    private short fadeTimer;
    public boolean transitioning;

    /**
     * Loading-screen lines. drawLoadingScreen shows the one at tipIndex, which startLevel picks at
     * random.
     */
    public static String[] loadingTips = {
        "提升等级和装备很重要",
        "怒气满了可按0键变身",
        "必杀和变身技能很强大",
        "杀死怪物能够获得怒气",
        "技能道具都可设快捷键",
        "9键可切换法术快捷栏",
        "7键可切换物品快捷栏"
    };

    public StarField starField;
    /**
     * Row-major cell numbers of blocked tiles, read after the three layers in loadMap.
     */
    private short[] obstacleIds;

    /**
     * Cursor on the map-choice screen, kept in 0..5 with wrap-around by onKey and used by
     * drawMapSelect.
     */
    private byte mapIndex;
    /**
     * Typewriter state for drawTypewriterText. textIndex picks the story line, and charIndex
     * counts frames, six per character shown.
     */
    public int textIndex;
    public int charIndex;

    public GameScreen game;
    /**
     * Horizontal positions of the two cloud rows drawn on levels 0 and 6. drawClouds moves them
     * leftward and puts them back at 240.
     */
    private short cloudOffsetA;
    private short cloudOffsetB;
    private Vector sprites;
    private Vector monsters;
    
    /**
     * Number of times a cleared dungeon level can be refilled with monsters. updateSpawnQuota
     * copies it into spawnQuota.
     */
    private static final byte MAX_REVIVES = 3;
    /**
     * spawnQuota counts the refills left. spawnDelay is a countdown in update ticks; 0 or -1 means
     * no refill is pending.
     */
    private byte spawnQuota;
    private byte spawnDelay;
    public boolean shopOpen;
    private ShopMenu shop;
    public boolean flashing;
    /**
     * Frames left in a screen flash, six per flash. drawFade counts it down and picks the color
     * from it.
     */
    private byte flashTimer;
    public boolean fadingOut;
    /**
     * Leftward shift of the scrolling background strip on some levels. It goes up one per drawn
     * frame and goes back to 0 at 127.
     */
    private byte scrollOffset;
    /**
     * When true, the next level set-up moves the hero to that level's start point for the levels
     * that have one. updateHero then clears it.
     */
    public boolean needsInit;
    public boolean locked;
    /**
     * Two images drawn only on level 1. They are loaded on first use and kept until the world is
     * dropped.
     */
    private Image armImage;
    private Image goodsImage;
    public byte chapter;


    /**
     * setState needs parent.hero to be set already. needsInit starts true so the first level
     * entered places the hero.
     */
    public GameWorld(GameScreen parent)
    {
        game = parent;
        // state is still 0 here, so this call goes through. It resets the hero's mode and zeroes
        // fadeTimer without drawing anything.
        setState(STATE_RUNNING);
        chapter = 0;
        needsInit = true;
    }

    public final void setChapter(int m)
    {
        chapter = (byte)m;
    }

    /**
     * Clamps to 0 first and then to map width minus 240. For a 480-pixel-wide map, x = 300 becomes
     * 240 and x = -5 becomes 0. The same two-step rule with height minus 320 is used for y.
     */
    private void clampCameraX(int x)
    {
        cameraX = (short)(x < 0 ? 0 : x);
        cameraX = (short)(cameraX > mapCols * tileSize - 240 ? mapCols * tileSize - 240 : cameraX);
    }
    private void clampCameraY(int y)
    {
        cameraY = (short)(y < 0 ? 0 : y);
        cameraY = (short)(cameraY > mapRows * tileSize - 320 ? mapRows * tileSize - 320 : cameraY);
    }

    /**
     * The state changes before level is set, so the snapshot taken by setState still shows the
     * level being left. update later passes this level to startLevel once the screen is fully
     * dark.
     */
    public final void enterLevel(byte lvl)
    {
        setState(STATE_FADE_IN);
        level = lvl;
    }

    private void setState(byte s)
    {
        if(state == s)
            return;
        state = s;
        // Runs on every state change: the hero's mode is reset to 0 unless it is in mode 4.
        // game.hero must already be set, also when the constructor calls this.
        if (!game.hero.isMode((byte)4))
            game.hero.setMode(game, (byte)0, true);
        switch(state)
        {
            case STATE_FADE_IN:
            {
                // The current scene is drawn into an off-screen 240x320 image, and render shows
                // that frozen picture under a growing black overlay during FADE_IN. mapImage is
                // swapped only after drawScene, because drawing still reads the old tile sheet
                // from it.
                Image img = Image.createImage(240, 320);
                drawScene(game, img.getGraphics());
                fadeTimer = 0;
                mapImage = img;
                break;
            }
            case STATE_FADE_OUT:
                // Starting at 255, update takes away 25 a tick: 230, 205 and so on to 5, then -20
                // on the 11th tick, which switches to RUNNING.
                fadeTimer = 255;
                break;
            case STATE_LOADING:
            case STATE_RUNNING:
                // LOADING needs the counter at 0 so that every load step from 10 to 100 is
                // reached.
                fadeTimer = 0;
                break;
        }
    }

    public final short getMapWidth()
    {
        // Pixel size of the map; for example, 64 columns of 16 pixels gives 1024. It is cast to
        // short, and the map fields are bytes.
        return (short)(mapCols * tileSize);
    }
    public final short getMapHeight()
    {
        return (short)(mapRows * tileSize);
    }

    /**
     * Only opening passes index to the shop. Closing just clears the flag, so the ShopMenu object
     * and its state stay for the next open.
     */
    public final void setShopOpen(boolean flag, int index)
    {
        shopOpen = flag;
        if(shopOpen)
            getShop().open(index);
    }

    /**
     * Only the first call creates a star field. Later calls ignore starType until reset drops it.
     */
    public final void showStars(int starType)
    {
        if (starField == null)
              starField = new StarField(game, (byte)starType);
    }

    /**
     * Obstacles are stored as row-major cell numbers, row * mapCols + col. With mapCols 20, column
     * 3 of row 2 is 43. Pixel positions are divided by game.world's tileSize, not this object's,
     * and the list is scanned in full.
     */
    public final boolean isBlocked(int x, int y)
    {
        // Pixels are turned into a column and row by integer division. For example, with 16-pixel
        // tiles x = 50 is column 3, and both values are cast to byte.
        byte col = (byte)(x / game.world.tileSize);
        byte row = (byte)(y / game.world.tileSize);

        for(int i = 0; i < obstacleIds.length; i++)
            if(obstacleIds[i] == row * mapCols + col)
                return true;
        return false;
    }

    /**
     * true starts a single six-frame flash through startFlash. false stops any flash at once and
     * leaves fadingOut as it is.
     */
    public final void setFlashing(boolean flash)
    {
        if (flash)
        {
            startFlash(flash, 1);
            return;
        }
        flashing = flash;
        flashTimer = 0;

    }
    public final boolean isBusy()
    {
        // True while drawFade covers the screen. Tile layers, the background, the status bars and
        // the corner icon are then skipped.
        return fadingOut || flashing;
    }
    /**
     * A flash lasts times * 6 frames; for example, times 2 gives 12 frames. The count is stored in
     * a byte, so times up to 21 fits. Passing false does nothing, while a flash turns off
     * fadingOut so the flash colors take the screen.
     */
    public final void startFlash(boolean flash, int times)
    {
        if (flash)
        {
            fadingOut = false;
            flashing = flash;
            flashTimer = (byte)(times * 6);
        }
    }

    /**
     * Writes into the menu module's toast fields, with module id 12 cast to GameMenuCanvas. The
     * text is shown for 30 of its ticks.
     */
    public final void showMessage(String text)
    {
        ((GameMenuCanvas)game.manager.manager.getModule((byte)12)).toastText = text;
        ((GameMenuCanvas)game.manager.manager.getModule((byte)12)).toastTicks = 30;
    }

    /**
     * Level 7 is the map-choice screen. loadMap reads no map file for it, and drawScene draws
     * drawMapSelect instead of the world.
     */
    public final boolean isSafeLevel()
    {
        if(level == 7)
            return true;
        return false;
    }

    /**
     * target.phase is read as a direction, the same as scrollCamera's: 0 up, 1 down, 2 left, 3
     * right. The result is true when the target is within 150 pixels of the screen edge it faces
     * vertically, or 100 pixels horizontally. With cameraY 200 and target y 330 in phase 0, 330 -
     * 200 = 130, which is within 150, so true. Any other phase gives false.
     */
    public final boolean isNearAhead(Hero target)
    {
        boolean result = false;
        switch(target.phase)
        {
            case 0:
                result = target.getY() - cameraY <= 150;
                break;
            case 1:
                result = (cameraY + 320) - target.getY() <= 150;
                break;
            case 2:
                result = target.getX() - cameraX <= 100;
                break;
            case 3:
                result = (cameraX + 240) - target.getX() <= 100;
                break;
        }
        return result;
    }
    /**
     * Same test as isNearAhead, but against the edge behind the target. Phase 0 measures from the
     * bottom edge, and phase 3 from the left edge.
     */
    public final boolean isNearBehind(Hero target)
    {
        boolean result = false;
        switch(target.phase)
        {
            case 0:
                result = (cameraY + 320) - target.getY() <= 150;
                break;
            case 1:
                result = target.getY() - cameraY <= 150;
                break;
            case 2:
                result = (cameraX + 240) - target.getX() <= 100;
                break;
            case 3:
                result = (target.getX() - cameraX) <= 100;
                break;
        }
        return result;
    }

    /**
     * Moves the view by distance in the given direction (0 up, 1 down, 2 left, 3 right) and clamps
     * it to the map. Any other direction leaves the camera unchanged.
     */
    public final void scrollCamera(byte direction, short distance)
    {
        switch(direction)
        {
            case 0:
                clampCameraY((short)(cameraY - distance));
                return;
            case 1:
                clampCameraY((short)(cameraY + distance));
                return;
            case 2:
                clampCameraX((short)(cameraX - distance));
                return;
            case 3:
                clampCameraX((short)(cameraX + distance));
                return;
        }
    }

    // levels 20 and 25 reuse the map data of levels 19 and 23
    private static byte remapLevelId(byte id)
    {
        switch (id)
        {
            case 20:
                return 19;
            case 25:
                return 23;
        }
        return id;
    }

    private void loadMap(byte levelId)
    {
        // Layers and obstacles are dropped first, so the safe level, or a read that fails before
        // allocation, leaves them null.
        groundLayer = objectLayer = blockLayer = null;
        obstacleIds = null;
        if(isSafeLevel())
            return;

        // Resource name is "/map" plus the remapped id plus ".m"; level 20, for example, reads
        // /map19.m. A missing resource makes getResourceAsStream return null, and the first read
        // then throws into the catch below.
        InputStream is = getClass().getResourceAsStream(new StringBuffer("/map").append(remapLevelId(levelId)).append(".m").toString());
        DataInputStream dis = new DataInputStream(is);
        try
        {
            // File layout: three header bytes (columns, rows, tile size). Then, for each cell in
            // row-major order, three shorts for the ground, object and block layers, interleaved.
            // Last come a short count and that many obstacle cell numbers. A 20x15 map holds 300
            // cells, so 900 layer shorts.
            mapCols = dis.readByte();
            mapRows = dis.readByte();
            tileSize = dis.readByte();
            // mapImage must already hold this level's tile sheet, which load step 20 loads before
            // this step (30). For example, a 256-pixel-wide sheet with 16-pixel tiles gives 16
            // tiles per row.
            tilesPerRow =  (byte)(mapImage.getWidth() / tileSize);

            groundLayer = new short[mapRows][mapCols];
            objectLayer = new short[mapRows][mapCols];
            blockLayer = new short[mapRows][mapCols];

            int tileCount = mapRows * mapCols;
            for(int i = 0; i < tileCount; i++)
            {
                // Cell i lies at row i / mapCols, column i % mapCols. With 20 columns, cell 43 is
                // row 2, column 3.
                groundLayer[i / mapCols][i % mapCols] = dis.readShort();
                objectLayer[i / mapCols][i % mapCols] = dis.readShort();
                blockLayer[i / mapCols][i % mapCols] = dis.readShort();
            }

            short obstacleCount = dis.readShort();
            obstacleIds = new short[obstacleCount];
            for(int i = 0; i < obstacleCount; i++)
                obstacleIds[i] = dis.readShort();

            is.close();
            dis.close();
        }
        catch (Exception e)
        {
            // On a failed read the method returns with whatever was filled so far. Arrays already
            // allocated keep zeros in unread cells, and obstacleIds may stay null.
            System.out.println("loadMap ------ error!!!");
            e.printStackTrace();
            return;
        }
    }

    private void loadImage(String path)
    {
        try
        {
            // On failure mapImage stays as it was. During loading that is null, since reset
            // cleared it at step 10.
            mapImage = Image.createImage(path);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    private Image getArmImage()
    {
        // Loaded lazily. If loading fails the field stays null, so the next call tries again.
        if(armImage == null)
           try
           {
               armImage = Image.createImage("/arm.png");
           }
           catch(Exception e)
           {
               e.printStackTrace();
           }
        return armImage;
    }
    private Image getGoodsImage()
    {
        if(goodsImage == null)
           try
           {
               goodsImage = Image.createImage("/goods.png");
           }
           catch(Exception e)
           {
               e.printStackTrace();
           }
        return goodsImage;
    }

    private void spawnLevelEntities(byte levelId)
    {
        // Order matters. updateHero places the hero before spawnInteractables, whose cases 23 and
        // 25 then override the hero's phase. The final loop clears stun only on the monsters now
        // in the list.
        spawnMonsters(levelId);
        spawnEffects(levelId);
        spawnItems(levelId);
        spawnSpecials(levelId);
        updateHero(levelId, game.hero);
        spawnInteractables();
        for(int i = 0; i < getMonsters().size(); i++)
            getMonster(i).clearStun();
    }

    private void updateSpawnQuota()
    {
        // Dungeon levels, which are every level except 1 to 4, get MAX_REVIVES refills after being
        // cleared. Other levels get none.
        if(isInDungeon())
            spawnQuota = MAX_REVIVES;
        else
            spawnQuota = 0;
    }

    private void spawnInteractables()
    {
        // Adds Pickup objects per level, and on levels 23 and 25 also a Lever. Levels 5 and 7 get
        // nothing. Level 0 chooses between two pickups by quest state, and level 1's fourth pickup
        // appears only once quest state passes 2.
        switch (level)
        {
            case 0:
                if (game.quest.state < 0)
                    addSprite(new Pickup(game, 305, 75, (byte)18, 5, 120, 290));
                else
                    addSprite(new Pickup(game, 305, 75, (byte)18, 24, 240, 290));
                break;
            case 1:
                addSprite(new Pickup(game, 210, 102, (byte)18, 2, 120, 330));
                addSprite(new Pickup(game, 96, 444, (byte)17, 3, 120, 270));
                addSprite(new Pickup(game, 540, 213, (byte)17, 4, 120, 270));
                if (game.quest.state > 2)
                    addSprite(new Pickup(game, 236, 618, (byte)18, 7));
                break;
            case 2:
                addSprite(new Pickup(game, 120, 382, (byte)18, 1, 210, 108));
                break;
            case 3:
                addSprite(new Pickup(game, 120, 300, (byte)18, 1, 96, 450));
                break;
            case 4:
                addSprite(new Pickup(game, 120, 300, (byte)18, 1, 540, 220));
                break;
            case 6:
                addSprite(new Pickup(game, 162, 66, (byte)18, 0, 306, 540));
                break;
            case 8:
                addSprite(new Pickup(game, 240, 380, (byte)18, 18, 20, 220));
                break;
            case 9:
                addSprite(new Pickup(game, 660, 30, (byte)18, 10, 244, 672));
                addSprite(new Pickup(game, 600, 706, (byte)18, 7));
                break;
            case 10:
                addSprite(new Pickup(game, 428, 30, (byte)18, 11, 184, 440));
                addSprite(new Pickup(game, 244, 702, (byte)18, 9, 660, 40));
                break;
            case 11:
                addSprite(new Pickup(game, 184, 462, (byte)18, 10, 428, 40));
                break;
            case 12:
                addSprite(new Pickup(game, 20, 623, (byte)18, 19, 430, 43));
                addSprite(new Pickup(game, 456, 25, (byte)18, 20, 250, 280));
                break;
            case 13:
                addSprite(new Pickup(game, 190, 380, (byte)18, 12, 456, 35));
                break;
            case 14:
                addSprite(new Pickup(game, 1004, 352, (byte)18, 21, 46, 230));
                addSprite(new Pickup(game, 25, 86, (byte)18, 15, 226, 360));
                break;
            case 15:
                addSprite(new Pickup(game, 226, 388, (byte)18, 14, 26, 106));
                break;
            case 16:
                addSprite(new Pickup(game, 300, 250, (byte)18, 7));
                addSprite(new Pickup(game, 20, 120, (byte)18, 17, 270, 244));
                break;
            case 17:
                addSprite(new Pickup(game, 300, 250, (byte)18, 16, 56, 114));
                addSprite(new Pickup(game, 160, 26, (byte)18, 18, 352, 270));
                break;
            case 18:
                addSprite(new Pickup(game, 352, 300, (byte)18, 17, 160, 58));
                addSprite(new Pickup(game, 20, 190, (byte)18, 8, 240, 350));
                break;
            case 19:
                addSprite(new Pickup(game, 136, 20, (byte)18, 7));
                addSprite(new Pickup(game, 456, 25, (byte)18, 12, 42, 599));
                break;
            case 20:
                addSprite(new Pickup(game, 250, 310, (byte)18, 12, 456, 35));
                addSprite(new Pickup(game, 456, 25, (byte)18, 13, 190, 350));
                break;
            case 21:
                addSprite(new Pickup(game, 390, 176, (byte)18, 7));
                addSprite(new Pickup(game, 14, 230, (byte)18, 14, 974, 352));
                break;
            case 22:
                // Centred on the map's width, which loadMap has already set at step 30.
                addSprite(new Pickup(game, getMapWidth() >> 1, 20, (byte)18, 5, 120, 270));
                break;
            case 23:
                addSprite(new Pickup(game, 120, 20, (byte)18, 22, 208, 620));
                // Sets the hero to phase 0 here, after updateHero has run. If the hero has no
                // relic, a Lever is added and the screen shake timer is set to 28.
                game.hero.setPhase(game, (byte)0, true);
                if(!game.hero.hasRelic)
                {
                    addSprite(new Lever(game, 120, 140, (byte)27, 9));
                    game.setShakeTimer(28);
                }
                break;
            case 24:
                addSprite(new Pickup(game, 20, 160, (byte)18, 23, 120, 290));
                addSprite(new Pickup(game, 460, 160, (byte)18, 25, 120, 290));
                break;
            case 25:
                addSprite(new Pickup(game, 120, 20, (byte)18, 22, 208, 620));
                game.hero.setPhase(game, (byte)0, true);
                if(!game.hero.hasRelic)
                {
                    addSprite(new Lever(game, 120, 140, (byte)27, 5));
                    game.setShakeTimer(28);
                }
                break;
        }
    }

    private void updateHero(byte levelId, Hero target)
    {
        // A start point exists only for levels 0, 1, 6, 9, 16, 19 and 21. Other levels keep the
        // hero where it is, but needsInit is still cleared, so positions are never applied twice.
        if (needsInit)
        {
            switch (levelId)
            {
                case 0:
                    target.setX(306);
                    target.setY(540);
                    target.setPhase(game, (byte)0, false);
                    break;
                case 1:
                    target.setX(234);
                    target.setY(580);
                    target.setPhase(game, (byte)0, false);
                    // Early quest state (below 1) on level 1 strips the hero's equipment,
                    // inventory and rage.
                    if (game.quest.state < 1)
                    {
                        target.resetEquipment();
                        target.resetInventory();
                        target.setRage(0);
                    }
                    break;
                case 6:
                    target.setX(162);
                    target.setY(380);
                    target.setPhase(game, (byte)0, false);
                    // When quest state is below 0, six canCarry and equipFromInventory(0) pairs
                    // run with the given numbers, in this order.
                    if (game.quest.state < 0)
                    {
                        target.canCarry(5);
                        target.equipFromInventory(0);
                        target.canCarry(15);
                        target.equipFromInventory(0);
                        target.canCarry(21);
                        target.equipFromInventory(0);
                        target.canCarry(27);
                        target.equipFromInventory(0);
                        target.canCarry(33);
                        target.equipFromInventory(0);
                        target.canCarry(39);
                        target.equipFromInventory(0);
                    }
                    break;
                case 9:
                    target.setPosition(600, 682);
                    target.setPhase(game, (byte)0, false);
                    break;
                case 16:
                    target.setPosition(274, 250);
                    target.setPhase(game, (byte)2, false);
                    break;
                case 19:
                    target.setPosition(136, 42);
                    target.setPhase(game, (byte)1, false);
                    break;
                case 21:
                    target.setPosition(360, 176);
                    target.setPhase(game, (byte)2, false);
                    break;
            }
            needsInit = false;
        }
        // Runs on every level entry, whether or not the hero was placed. isLevel below compares
        // the field level, which equals levelId because runLoadSequence passes level.
        target.setMode(game, (byte)0, false);
        target.applyState(game);

        // Quest hooks for set quest states on given levels. Each hook either sets a task on the
        // quest tracker and makes it active, or starts a hint message.
        if (isLevel((byte)2) && game.quest.isState(-1))
        {
            game.hero.setEnraged(false);
            game.hero.pendingItem = game.hero.findPendingItem(game);
            if (game.hero.pendingItem != null)
            {
                game.quest.setActive(true);
                game.quest.setTask(game.hero.pendingItem);
                game.hero.pendingItem = null;
            }
        }
        if (isLevel((byte)5) && game.quest.isState(-2))
        {
            game.quest.setActive(true);
            game.quest.setTask(new AuraEffect(game, -100, -100, (byte)9, 9, false));
            game.hero.setMode(game, (byte)0, true);
        }
        if (isLevel((byte)0) && game.quest.isState(-3))
            game.quest.start(Messages.hintFirst);
        if ((isLevel((byte)23) || isLevel((byte)25)) && game.quest.isState(32) && !game.hero.hasRelic)
            game.quest.start(Messages.hintSecond);

        if (isLevel((byte)5) && game.quest.isState(32))
        {
            game.quest.setActive(true);
            game.quest.setTask(new AuraEffect(game, -100, -100, (byte)-1, 9, false));
            game.hero.setMode(game, (byte)0, true);
        }
    }

    private void spawnMonsters(byte levelId)
    {
        // Spawns nothing while any monster is still listed, which also stops updateSpawnTimer from
        // stacking a refill on live monsters. Levels with no case get no monsters.
        if (getMonsters().size() != 0) return;
        switch (levelId)
        {
            case 0:
                spawnTutorialSlimes();
                break;
            case 6:
                spawnForestMonsters();
                break;
            case 9:
                spawnDungeonMonsters();
                break;
            case 10:
                spawnSeaMonsters();
                break;
            case 12:
                spawnBeachMonsters();
                break;
            case 14:
                spawnJungleMonsters();
                break;
            case 16:
                addSprite(new Enemy(game, 208, 340, (byte)12));
                addSprite(new Enemy(game, 130, 82, (byte)12));
                addSprite(new Enemy(game, 226, 72, (byte)12));
                addSprite(new Enemy(game, 126, 172, (byte)12));
                break;
            case 17:
                addSprite(new Enemy(game, 126, 346, (byte)14));
                addSprite(new Enemy(game, 186, 112, (byte)14));
                addSprite(new Enemy(game, 48, 182, (byte)14));
                addSprite(new Enemy(game, 111, 204, (byte)14));
                break;
            case 18:
                addSprite(new Enemy(game, 404, 88, (byte)12));
                addSprite(new Enemy(game, 428, 213, (byte)14));
                addSprite(new Enemy(game, 238, 115, (byte)14));
                addSprite(new Enemy(game, 74, 256, (byte)14));
                addSprite(new Enemy(game, 50, 146, (byte)12));
                addSprite(new Enemy(game, 182, 178, (byte)12));
                break;
            case 19:
                addSprite(new Enemy(game, 88, 188, (byte)14));
                addSprite(new Enemy(game, 256, 270, (byte)14));
                addSprite(new Enemy(game, 352, 222, (byte)14));
                addSprite(new Enemy(game, 346, 78, (byte)14));
                addSprite(new Enemy(game, 274, 150, (byte)14));
                break;
            case 20:
                addSprite(new Enemy(game, 88, 188, (byte)15));
                addSprite(new Enemy(game, 356, 270, (byte)15));
                addSprite(new Enemy(game, 352, 222, (byte)15));
                addSprite(new Enemy(game, 346, 78, (byte)15));
                addSprite(new Enemy(game, 274, 150, (byte)15));
                break;
            case 21:
                addSprite(new Enemy(game, 192, 110, (byte)12));
                addSprite(new Enemy(game, 246, 314, (byte)3));
                addSprite(new Enemy(game, 96, 302, (byte)12));
                addSprite(new Enemy(game, 120, 194, (byte)3));
                addSprite(new Enemy(game, 196, 218, (byte)12));
                break;
            case 22:
                addSprite(new Enemy(game, 202, 134, (byte)2));
                addSprite(new Enemy(game, 94, 224, (byte)11));
                addSprite(new Enemy(game, 28, 338, (byte)2));
                addSprite(new Enemy(game, 142, 380, (byte)11));
                addSprite(new Enemy(game, 106, 470, (byte)2));
                addSprite(new Enemy(game, 346, 434, (byte)11));
                addSprite(new Enemy(game, 382, 290, (byte)2));
                addSprite(new Enemy(game, 232, 272, (byte)11));
                break;
            case 24:
                addSprite(new Enemy(game, 378, 196, (byte)2));
                addSprite(new Enemy(game, 282, 56, (byte)11));
                addSprite(new Enemy(game, 180, 86, (byte)2));
                addSprite(new Enemy(game, 84, 200, (byte)11));
                break;
        }
    }

    private void spawnTutorialSlimes()
    {
        addSprite(new Enemy(game, 150, 228, (byte)2));
        addSprite(new Enemy(game, 420, 396, (byte)2));
        addSprite(new Enemy(game, 492, 252, (byte)11));
        addSprite(new Enemy(game, 318, 396, (byte)11));
        addSprite(new Enemy(game, 294, 202, (byte)11));
    }

    private void spawnForestMonsters()
    {
        // The forest group appears only once quest state is above 0.
        if (game.quest.state > 0)
        {
            addSprite(new Enemy(game, 276, 338, (byte)2));
            addSprite(new Enemy(game, 24, 320, (byte)11));
            addSprite(new Enemy(game, 90, 200, (byte)2));
            addSprite(new Enemy(game, 228, 248, (byte)11));
        }
    }

    private void spawnDungeonMonsters()
    {
        addSprite(new Enemy(game, 462, 586, (byte)13, (byte)1));
        addSprite(new Enemy(game, 342, 652, (byte)2));
        addSprite(new Enemy(game, 213, 574, (byte)2));
        addSprite(new Enemy(game, 352, 448, (byte)2));
        addSprite(new Enemy(game, 322, 357, (byte)13, (byte)1));
        addSprite(new Enemy(game, 698, 195, (byte)2));
        addSprite(new Enemy(game, 472, 446, (byte)13, (byte)1));
        addSprite(new Enemy(game, 382, 88, (byte)2));
        addSprite(new Enemy(game, 658, 375, (byte)13, (byte)1));
    }

    private void spawnSeaMonsters()
    {
        addSprite(new Enemy(game, 178, 564, (byte)13, (byte)1));
        addSprite(new Enemy(game, 322, 428, (byte)2));
        addSprite(new Enemy(game, 538, 456, (byte)13, (byte)1));
        addSprite(new Enemy(game, 526, 328, (byte)2));
        addSprite(new Enemy(game, 487, 184, (byte)13, (byte)1));
        addSprite(new Enemy(game, 272, 158, (byte)2));
        addSprite(new Enemy(game, 361, 267, (byte)13, (byte)1));
    }

    private void spawnBeachMonsters()
    {
        addSprite(new Enemy(game, 210, 228, (byte)15));
        addSprite(new Enemy(game, 336, 316, (byte)15));
        addSprite(new Enemy(game, 410, 428, (byte)15));
        addSprite(new Enemy(game, 595, 296, (byte)14));
        addSprite(new Enemy(game, 792, 282, (byte)14));
        addSprite(new Enemy(game, 288, 546, (byte)14));
    }

    private void spawnJungleMonsters()
    {
        addSprite(new Enemy(game, 146, 240, (byte)12));
        addSprite(new Enemy(game, 323, 461, (byte)3));
        addSprite(new Enemy(game, 407, 520, (byte)12));
        addSprite(new Enemy(game, 497, 184, (byte)3));
        addSprite(new Enemy(game, 389, 118, (byte)12));
        addSprite(new Enemy(game, 581, 208, (byte)3));
        addSprite(new Enemy(game, 731, 208, (byte)12));
        addSprite(new Enemy(game, 827, 106, (byte)3));
        addSprite(new Enemy(game, 893, 220, (byte)12));
        addSprite(new Enemy(game, 887, 502, (byte)12));
    }

    private void spawnEffects(byte levelId)
    {
        // Only levels 1 to 4 get aura effects. The loop then calls updateState on each listed
        // effect. reset emptied the list at step 10, so these are the effects just added.
        switch (levelId)
        {
            case 1:
                addSprite(new AuraEffect(game, 240, 270, (byte)20, 20, false));
                addSprite(new AuraEffect(game, 528, 450, (byte)22, 22, false));
                addSprite(new AuraEffect(game, 670, 242, (byte)21, 21, true));
                break;
            case 2:
                addSprite(new AuraEffect(game, 120, 143, (byte)16, 16, false));
                break;
            case 3:
                addSprite(new AuraEffect(game, 120, 160, (byte)7, 7, false));
                break;
            case 4:
                addSprite(new AuraEffect(game, 134, 160, (byte)6, 6, false));
                break;
        }
        for(int i = 0; i < getEffects().size(); i++)
            getEffect(i).updateState(game);
    }

    private void spawnItems(byte levelId)
    {
        // Adds UnitSprite objects for levels 0 to 4 and 9 to 11, either inline or through the
        // helper methods below.
        switch (levelId)
        {
            case 0:
                spawnTutorialItems(levelId);
                break;
            case 1:
                spawnForestItems();
                break;
            case 2:
                addSprite(new UnitSprite(game, 68, 190, (byte)3, (byte)1));
                addSprite(new UnitSprite(game, 173, 190, (byte)3, (byte)1));
                break;
            case 3:
                addSprite(new UnitSprite(game, 183, 18, (byte)3, (byte)0));
                addSprite(new UnitSprite(game, 70, 18, (byte)3, (byte)0));
                addSprite(new UnitSprite(game, 200, 304, (byte)3, (byte)1));
                addSprite(new UnitSprite(game, 40, 304, (byte)3, (byte)1));
                break;
            case 4:
                addSprite(new UnitSprite(game, 151, 18, (byte)3, (byte)0));
                addSprite(new UnitSprite(game, 70, 18, (byte)3, (byte)0));
                break;
            case 9:
                spawnDungeonDragons();
                break;
            case 10:
                spawnSeaDragons();
                break;
            case 11:
                spawnSwampItems();
                break;
        }
    }

    private void spawnTutorialItems(byte levelId)
    {
        // The first sixteen take levelId as their third argument and the rest take 5.
        addSprite(new UnitSprite(game, 164, 623, levelId, (byte)4));
        addSprite(new UnitSprite(game, 429, 623, levelId, (byte)5));
        addSprite(new UnitSprite(game, 40, 230, levelId, (byte)7));
        addSprite(new UnitSprite(game, 600, 230, levelId, (byte)0));
        addSprite(new UnitSprite(game, 20, 310, levelId, (byte)1));
        addSprite(new UnitSprite(game, 3, 230, levelId, (byte)6));
        addSprite(new UnitSprite(game, 43, 448, levelId, (byte)6));
        addSprite(new UnitSprite(game, 504, 192, levelId, (byte)6));
        addSprite(new UnitSprite(game, 80, 280, levelId, (byte)10));
        addSprite(new UnitSprite(game, 592, 450, levelId, (byte)3));
        addSprite(new UnitSprite(game, 590, 570, levelId, (byte)1));
        addSprite(new UnitSprite(game, 191, 170, levelId, (byte)11));
        addSprite(new UnitSprite(game, 416, 170, levelId, (byte)11));
        addSprite(new UnitSprite(game, 231, 40, levelId, (byte)12));
        addSprite(new UnitSprite(game, 376, 40, levelId, (byte)12));
        addSprite(new UnitSprite(game, 301, 95, levelId, (byte)2));
        addSprite(new UnitSprite(game, 21, 525, (byte)5, (byte)7));
        addSprite(new UnitSprite(game, 521, 405, (byte)5, (byte)5));
        addSprite(new UnitSprite(game, 306, 290, (byte)5, (byte)10));
        addSprite(new UnitSprite(game, 438, 300, (byte)5, (byte)9));
        addSprite(new UnitSprite(game, 150, 320, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 366, 428, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 342, 240, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 90, 320, (byte)5, (byte)2));
        addSprite(new UnitSprite(game, 6, 490, (byte)5, (byte)0));
        addSprite(new UnitSprite(game, 165, 288, (byte)5, (byte)1));
        addSprite(new UnitSprite(game, 468, 234, (byte)5, (byte)12));
        addSprite(new UnitSprite(game, 354, 420, (byte)5, (byte)13));
        addSprite(new UnitSprite(game, 516, 254, (byte)5, (byte)14));
    }

    private void spawnForestItems()
    {
        addSprite(new UnitSprite(game, 162, 230, (byte)5, (byte)10));
        addSprite(new UnitSprite(game, 224, 470, (byte)5, (byte)5));
        addSprite(new UnitSprite(game, 212, 316, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 444, 632, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 348, 624, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 38, 558, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 102, 632, (byte)5, (byte)2));
        addSprite(new UnitSprite(game, 126, 590, (byte)5, (byte)12));
        addSprite(new UnitSprite(game, 156, 610, (byte)5, (byte)13));
        addSprite(new UnitSprite(game, 176, 590, (byte)5, (byte)14));
        addSprite(new UnitSprite(game, 236, 360, (byte)5, (byte)12));
        addSprite(new UnitSprite(game, 246, 380, (byte)5, (byte)15));
        addSprite(new UnitSprite(game, 266, 360, (byte)5, (byte)16));
    }

    private void spawnDungeonDragons()
    {
        addSprite(new UnitSprite(game, 93, 670, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 193, 370, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 333, 270, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 696, 592, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 684, 274, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 450, 580, (byte)5, (byte)16));
        addSprite(new UnitSprite(game, 455, 588, (byte)5, (byte)1));
        addSprite(new UnitSprite(game, 414, 266, (byte)5, (byte)2));
        addSprite(new UnitSprite(game, 498, 686, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 468, 496, (byte)5, (byte)2));
        addSprite(new UnitSprite(game, 198, 502, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 156, 538, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 258, 265, (byte)5, (byte)1));
        addSprite(new UnitSprite(game, 336, 352, (byte)5, (byte)2));
        addSprite(new UnitSprite(game, 210, 310, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 264, 226, (byte)5, (byte)12));
        addSprite(new UnitSprite(game, 246, 286, (byte)5, (byte)13));
        addSprite(new UnitSprite(game, 318, 112, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 396, 64, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 600, 464, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 576, 418, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 468, 124, (byte)5, (byte)1));
    }

    private void spawnSeaDragons()
    {
        addSprite(new UnitSprite(game, 442, 618, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 280, 336, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 298, 54, (byte)5, (byte)11));
        addSprite(new UnitSprite(game, 244, 148, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 280, 168, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 310, 222, (byte)5, (byte)2));
        addSprite(new UnitSprite(game, 286, 382, (byte)5, (byte)1));
        addSprite(new UnitSprite(game, 370, 444, (byte)5, (byte)2));
        addSprite(new UnitSprite(game, 382, 402, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 238, 558, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 130, 660, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 76, 672, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 382, 666, (byte)5, (byte)1));
        addSprite(new UnitSprite(game, 374, 176, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 442, 636, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 520, 610, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 502, 540, (byte)5, (byte)12));
        addSprite(new UnitSprite(game, 598, 456, (byte)5, (byte)13));
        addSprite(new UnitSprite(game, 592, 136, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 590, 446, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 380, 316, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 532, 150, (byte)5, (byte)0));
        addSprite(new UnitSprite(game, 508, 78, (byte)5, (byte)1));
    }

    private void spawnSwampItems()
    {
        addSprite(new UnitSprite(game, 224, 248, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 262, 302, (byte)5, (byte)4));
        addSprite(new UnitSprite(game, 256, 218, (byte)5, (byte)0));
        addSprite(new UnitSprite(game, 286, 382, (byte)5, (byte)1));
        addSprite(new UnitSprite(game, 58, 154, (byte)5, (byte)3));
        addSprite(new UnitSprite(game, 106, 72, (byte)5, (byte)4));
    }

    private void spawnSpecials(byte levelId)
    {
        // Level 5 always gets its boss. Levels 8, 11, 13 and 15 get theirs only at a given quest
        // state, and level 15 also needs both quest counters at 20 or more.
        switch (levelId)
        {
            case 5:
                addSprite(new Boss(game, 116, 115, (byte)9));
                break;
            case 8:
                if (game.quest.isState(13))
                    addSprite(new Boss(game, 180, 180, (byte)10));
                break;
            case 11:
                if (game.quest.isState(29))
                    addSprite(new Boss(game, 170, 160, (byte)25));
                break;
            case 13:
                if (game.quest.isState(20))
                    addSprite(new Boss(game, 186, 100, (byte)23));
                break;
            case 15:
                if (game.quest.isState(23) && game.quest.counter >= 20 && game.quest.secondaryCounter >= 20)
                    addSprite(new Boss(game, 206, 88, (byte)24));
                break;
            default:
                break;
        }
    }

    private void resetStats()
    {
        // Loads a fixed set of ImageManager images and one sprite bank entry. It runs only at load
        // step 90 and only on dungeon levels, after reset unloaded every image at step 10. Image
        // 33 is the corner overlay used by drawFrameOverlay.
        ImageManager.loadImage((byte)12);
        ImageManager.loadImage((byte)13);
        ImageManager.loadImage((byte)14);
        ImageManager.loadImage((byte)15);
        ImageManager.loadImage((byte)3);
        ImageManager.loadImage((byte)0);
        ImageManager.loadImage((byte)1);
        ImageManager.loadImage((byte)33);
        game.spriteBank.loadSprite((byte)5);
    }
    
    public final void addSprite(Entity sprite)
    {
        int spriteCount;
        // Keeps sprites ordered by y. The new sprite goes in front of the first one whose y is
        // equal or greater. With ys [10, 40, 80], adding 50 gives [10, 40, 50, 80]. Adding 90
        // finds no slot, so it is appended when the last index is reached.
        if((spriteCount = getSprites().size()) != 0)
        {
            for(int i = 0; i < spriteCount; i++)
            {
                if(sprite.getY() <= ((Entity)sprites.elementAt(i)).getY())
                {
                    sprites.insertElementAt(sprite, i);
                    break;
                }
                if(i == spriteCount - 1)
                    sprites.addElement(sprite);
            }

        }
        else
        {
            sprites.addElement(sprite);
        }
        // Enemy and AuraEffect also go to their own lists, so monster counts and effect updates do
        // not have to scan every sprite. Adding the same sprite twice lists it twice.
        if(sprite instanceof Enemy)
            getMonsters().addElement(sprite);
        else if(sprite instanceof AuraEffect)
            getEffects().addElement(sprite);
    }

    public final void removeSprite(Entity sprite)
    {
        // Each list is checked before removal, so removing a sprite that is not listed has no
        // effect.
        if(getSprites().contains(sprite))
            getSprites().removeElement(sprite);
        if(sprite instanceof Enemy)
        {
            if(getMonsters().contains(sprite))
                getMonsters().removeElement(sprite);
        }
        else if(sprite instanceof AuraEffect)
            if(getEffects().contains(sprite))
                getEffects().removeElement(sprite);
    }

    public final Vector getSprites()
    {
        // The list getters create their Vector on first use, so callers get an empty list rather
        // than null.
        if(sprites == null)
            sprites = new Vector();
        return sprites;
    }

    public final AnimatedSprite getSprite(int index)
    {
        // Reads the sprites field directly and returns null for an index outside the list.
        // Elements are cast to AnimatedSprite here.
        if (index >= 0 && index < sprites.size())
            return (AnimatedSprite)sprites.elementAt(index);
        return null;
    }

    public final Vector getDrops()
    {
        if(drops == null)
            drops = new Vector();
        return drops;
    }

    private Worm getDrop(byte index)
    {
        // Takes a byte index, as the drop loops use byte counters.
        if(index >= 0 && index < getDrops().size())
            return (Worm)getDrops().elementAt(index);
        return null;
    }

    public final Vector getMonsters()
    {
        if(monsters == null)
            monsters = new Vector();
        return monsters;
    }

    public final Enemy getMonster(int index)
    {
        if (index >= 0 && index < getMonsters().size())
            return (Enemy)getMonsters().elementAt(index);
        return null;
    }

    public final Vector getEffects()
    {
        if(effects == null)
            effects = new Vector();
        return effects;
    }

    public final AuraEffect getEffect(int index)
    {
        if (index >= 0 && index < getEffects().size())
            return (AuraEffect)getEffects().elementAt(index);
        return null;
    }

    public final ShopMenu getShop()
    {
        if(shop == null)
            shop = new ShopMenu(game);
        return shop;
    }

    private void drawLayers(Graphics g, byte colStart, byte rowStart, byte colEnd, byte rowEnd)
    {
        // Ground first, then objects on top, over the same visible window.
        drawTileLayer(g, groundLayer, colStart, rowStart, colEnd, rowEnd);
        drawTileLayer(g, objectLayer, colStart, rowStart, colEnd, rowEnd);
    }

    private void drawBlockLayer(Graphics g, byte colStart, byte rowStart, byte colEnd, byte rowEnd)
    {
        drawTileLayer(g, blockLayer, colStart, rowStart, colEnd, rowEnd);
    }
    public final byte getStarType()
    {
        // 0 when there is no star field. drawTileLayer, drawBackground and drawCornerIcon all test
        // for type 1.
        if(starField != null)
            return starField.starType;
        return 0;
    }

    private void drawTileLayer(Graphics g, short[][] layer, byte colStart, byte rowStart, byte colEnd, byte rowEnd)
    {
        // No tiles are drawn during a flash or black fade, or while star type 1 is up, so the
        // full-screen fill from drawFade stays visible.
        if(isBusy()) return;
        if(getStarType() == 1) return;

        int spriteIndex = 0;
        for (int i = rowStart; i < rowEnd; i++)
        {
            for (int j = colStart; j < colEnd; j++)
            {
                // Cells of -1 are skipped, so the layers beneath show through.
                if (isValidTile(layer[i][j]))
                {
                    // low two bits hold the transform, the rest the tile index
                    byte flip = (byte)(layer[i][j] & 3);
                    // For example, a cell value of 150 gives transform 2 and tile 37. With 16
                    // tiles per row and 16-pixel tiles, that is read from x = 80, y = 32 on the
                    // sheet. The transform values 0 to 3 are the MIDP Sprite constants NONE,
                    // MIRROR_ROT180, MIRROR and ROT180.
                    int tileId = layer[i][j] >> 2;
                    // The screen position is the tile's world pixel position minus the camera,
                    // plus the current shake offset.
                    g.drawRegion(mapImage, tileId % tilesPerRow * tileSize, tileId / tilesPerRow * tileSize, tileSize, tileSize,
                            flip, j * tileSize - cameraX + game.shakeX, i * tileSize - cameraY + game.shakeY , Graphics.LEFT | Graphics.TOP);
                }
            }
        }
    }

    private static boolean isValidTile(int tile)
    {
        return tile != -1;
    }

    private void drawSprites(Graphics g)
    {
        // Byte counters in these loops reach at most 127 entries.
        for (byte i = 0; i < getSprites().size(); i++)
              getSprite(i).render(game, g);
    }

    private void drawDrops(Graphics g)
    {
        for(byte i = 0; i < getDrops().size(); i++)
            getDrop(i).render(game, g);
    }

    /**
     * Frames step only in each sprite's update, so an update sees every frame its sprite shows,
     * also after a dialog or the menu held the world; drawing just fetches the animation.
     */
    private void updateSprites()
    {
        for (byte i = 0; i < getSprites().size(); i++)
            getSprite(i).currentAnimation();
    }

    public final void update(GameScreen parent)
    {
        // Called once per game tick. FADE_OUT and FADE_IN each take 11 ticks, and LOADING takes
        // 101.
        switch (state)
        {
            case STATE_LOADING:
                runLoadSequence();
                break;
            case STATE_FADE_OUT:
                if((fadeTimer -= 25) <= 0)
                    setState(STATE_RUNNING);
                break;
            case STATE_FADE_IN:
                // Counts 0, 25 ... 250, then 275 on the 11th tick. The screen is then black, so
                // the level is swapped out behind it.
                if((fadeTimer += 25) >= 255)
                {
                    fadeTimer = 0;
                    startLevel(level);
                }
                break;
            case STATE_RUNNING:
                // The world only advances when no transition is running, the quest tracker is
                // inactive and GameMenuCanvas.mode is 0.
                if(!transitioning && !parent.quest.active && GameMenuCanvas.mode == 0)
                {
                    tickSprites();
                    tickDrops();
                }
                break;
        }
        // Runs in every state, so a pending refill keeps counting during fades and while the world
        // is held.
        updateSpawnTimer();
    }

    public final void startSpawnTimer()
    {
        // Arms a 100-tick wait, only on dungeon levels and only once the monster list is empty.
        if (isInDungeon() && getMonsters().size() == 0)
            spawnDelay = 100;
    }

    private void updateSpawnTimer()
    {
        // Counts down only while no monsters remain. At zero, with quota left, the level's
        // monsters are spawned again, one refill is used and the delay becomes -1, so it stays
        // idle until startSpawnTimer arms it again. With quota 0 the countdown simply stops at 0.
        if (spawnDelay > 0 && getMonsters().size() == 0)
            if (--spawnDelay == 0 && spawnQuota > 0)
            {
                spawnMonsters(level);
                spawnQuota--;
                spawnDelay = -1;
            }
    }

    public final boolean isLevel(byte levelId)
    {
        return level == levelId;
    }
    public final boolean isActive()
    {
        return state == STATE_RUNNING;
    }

    public final void startLevel(byte levelId)
    {
        // Clears transitioning so the background, clouds and flash counters move again. It also
        // picks a random loading tip with Direction.randomRange(0, loadingTips.length).
        level = levelId;
        transitioning = false;
        tipIndex = (byte)Direction.randomRange(0, loadingTips.length);
        setState(STATE_LOADING);
    }

    private void runLoadSequence()
    {
        // Order rules: reset empties everything before anything else (10). The tile sheet must
        // load before loadMap reads its width (20, 30). Spawning places the hero before the camera
        // is centred on it (60, 70). The hero is added back to the list reset emptied (80).
        switch (fadeTimer)
        {
            case LOAD_CLEANUP:
                reset();
                break;
            case LOAD_MAP_ASSETS:
                loadImage(new StringBuffer("/map").append(getMapImageId()).append(".png").toString());
                break;
            case LOAD_LEVEL_DATA:
                loadMap(level);
                break;
            case LOAD_RESUME_GAME:
                game.getMenu().layoutSlots();
                break;
            case LOAD_PAUSE_GAME:
                game.getMenu().layoutPanels();
                break;
            case LOAD_SPAWN_ENTITIES:
                spawnLevelEntities(level);
                updateSpawnQuota();
                break;
            case LOAD_POSITION_CAMERA:
                // Centres the view on the hero, half of 240 and half of 320, and then clamps it. A
                // hero at (100, 500) on a large map gives a camera of (0, 340).
                clampCameraX(game.hero.getX() - 120);
                clampCameraY(game.hero.getY() - 160);
                break;
            case LOAD_ADD_HERO:
                addSprite(game.hero);
                break;
            case LOAD_DUNGEON_STATS:
                if(isInDungeon())
                    resetStats();
                else if(game.hero.enraged)
                    game.hero.setEnraged(false);
                break;
            case LOAD_RESET_PARALLAX:
                // Only level 0 resets its background strip and cloud positions. Other levels keep
                // their last values.
                if (level == 0)
                {
                    scrollOffset = 0;
                    cloudOffsetA = 240;
                    cloudOffsetB = 80;
                }
                // Passes 40L to GameCanvas.sleep on the last step.
                GameCanvas.sleep(40L);
                break;
        }
        fadeTimer++;
        // Becomes true after step 100, at counter 101. render runs while state is still LOADING,
        // so the loading screen is drawn one last time with the bar full (101 * 240 / 100 = 242
        // pixels). Only then is image 25, the bar image, unloaded. Resetting GameMenuCanvas.mode
        // to 0 lets update's RUNNING branch tick sprites.
        if(fadeTimer > 100)
        {
            if (LogoScene.musicEnabled)
                ((LogoScene)game.manager.manager.getModule((byte)5)).selectStateMusic(level);
            render(game, game.bufferGraphics);
            setState(STATE_FADE_OUT);
            ImageManager.unloadImage((byte)25);
            GameMenuCanvas.mode = 0;
        }
    }

    private static void resetGlobals()
    {
        // Unloads ImageManager ids 0 to 42.
        for (byte i = 0; i < 43; i++)
            ImageManager.unloadImage(i);
    }

    private byte getMapImageId()
    {
        // Picks the tile sheet file number for a level. Several levels share one sheet, so level
        // 17 loads /map8.png, while unlisted levels such as 9 use their own number.
        switch (level)
        {
            case 3:
            case 4:
                return 2;

            case 5:
            case 6:
            case 22:
            case 23:
            case 24:
            case 25:
                return 0;

            case 10:
            case 11:
                return 9;

            case 13:
            case 19:
            case 20:
                return 12;

            case 15:
            case 21:
                return 14;

            case 16:
            case 17:
            case 18:
                return 8;
            default:
                return level;
        }
    }

    public final boolean isInDungeon()
    {
        // Only levels 1 to 4 are outside the dungeon group; every other level, including 0, counts
        // as a dungeon. This decides refill quota, HUD icons and the step-90 loads.
        return !(level == 1 || level == 3 || level == 4 || level == 2);
    }

    private void tickSprites()
    {
        // Only active sprites are updated. The list is then sorted again, since updates may have
        // moved sprites in y.
        for (byte i = 0; i < getSprites().size(); i++)
            if (getSprite(i).active)
                getSprite(i).update(game);
        sortSprites();
    }
    private void tickDrops()
    {
        for(byte i = 0; i < getDrops().size(); i++)
            getDrop(i).update();
    }

    private void sortSprites()
    {
        byte spriteCount;
        // A bubble sort over the y order. An adjacent pair is swapped by removing the later sprite
        // and putting it back one slot earlier. Equal ys are left as they are, so the order stays
        // stable. For example, [30, 10] becomes [10, 30].
        if((spriteCount = (byte)getSprites().size()) > 1)
        {
            for(byte i = 0; i < spriteCount; i++)
            {
                for (byte j = 0; j < (spriteCount - i) - 1; j++)
                {
                    if (getSprite(j).getY() > getSprite(j + 1).getY())
                    {
                        AnimatedSprite sprite = getSprite(j + 1);
                        getSprites().removeElement(sprite);
                        getSprites().insertElementAt(sprite, j);
                    }
                }
            }
        }
    }

    public final void onKey(int keyCode)
    {
        // Codes 50, 52, 54, 56 and 53 are the MIDP key codes for keypad 2, 4, 6, 8 and 5, and they
        // share cases with the negative codes. Back keys wrap the cursor from 0 to 5, forward keys
        // wrap 5 to 0, and confirm enters the chosen map.
        switch (keyCode)
        {
            case -1:
            case -3:
            case 50:
            case 52:
                if((--mapIndex) < 0) mapIndex = 5;
                return;
            case -2:
            case -4:
            case 54:
            case 56:
                if((++mapIndex) > 5) mapIndex = 0;
                break;
            case -5:
            case 53:
                // Set before the quest check, so it stays true even when the map is locked. The
                // hero is then placed on the next level entered.
                needsInit = true;
                switch (mapIndex)
                {
                    case 0:
                        enterLevel((byte)1);
                        break;
                    case 1:
                        // Maps 1 to 5 need quest state of at least 3, 14, 21, 25 and 31 in turn.
                        // Map 0 is always open.
                        if(game.quest.state >= 3)
                            enterLevel((byte)16);
                        else
                            showMessage("地图未开启");
                        break;
                    case 2:
                        if(game.quest.state >= 14)
                            enterLevel((byte)19);
                        else
                            showMessage("地图未开启");
                        break;
                    case 3:
                        if(game.quest.state >= 21)
                            enterLevel((byte)21);
                        else
                            showMessage("地图未开启");
                        break;
                    case 4:
                        if(game.quest.state >= 25)
                            enterLevel((byte)9);
                        else
                            showMessage("地图未开启");
                        break;
                    case 5:
                        if(game.quest.state >= 31)
                            enterLevel((byte)6);
                        else
                            showMessage("地图未开启");
                        break;
                }
                return;
        }
    }

    private void renderWorld(GameScreen parent, Graphics g)
    {
        // tileSize is 0 until a map file has been read. Returning early also guards the divisions
        // below.
        if (tileSize == 0)
            return;

        // Visible tile window. With 16-pixel tiles, cameraX 100 and no shake, columns 6 to 23 are
        // drawn, capped at mapCols. The +2 covers part-shown tiles at each edge and the shake
        // offset.
        byte colStart = (byte) Math.max((cameraX - parent.shakeX) / tileSize, 0);
        byte rowStart = (byte) Math.max((cameraY - parent.shakeY) / tileSize, 0);
        byte colEnd = (byte) Math.min((colStart + (240 / tileSize)) + 2, mapCols);
        byte rowEnd = (byte) Math.min((rowStart + (320 / tileSize)) + 2, mapRows);

        // Draw order, back to front: background strip, stars, fade fill, ground and objects,
        // sprites, drops, block layer, then world-anchored icons, clouds and the fixed-position
        // HUD.
        updateSprites();
        drawBackground(g);
        drawStars(g);
        drawFade(parent, g);
        drawLayers(g, colStart, rowStart, colEnd, rowEnd);
        drawSprites(g);
        drawDrops(g);
        // The block layer is drawn after sprites and drops, so they pass behind it.
        drawBlockLayer(g, colStart, rowStart, colEnd, rowEnd);
        drawEquipIcons(g);
        drawClouds(g);
        drawHudIcons(g);
        drawStatusBars(g, parent.hero);
        drawCornerIcon(g);
    }

    private void drawEquipIcons(Graphics g)
    {
        if(isLevel((byte)1))
        {
            // The two images are pinned to map positions, moving with the camera and the shake.
            g.drawImage(getArmImage(), 145 - game.world.cameraX + game.shakeX, 362 - game.world.cameraY + game.shakeY, 0);
            g.drawImage(getGoodsImage(), 454 - game.world.cameraX + game.shakeX, 122 - game.world.cameraY + game.shakeY, 0);
        }
    }

    private void drawHudIcons(Graphics g)
    {
        // Dungeon HUD in the lower right of the screen. The arm icon is page 28 + selectedArm of
        // the menu module and is shown only if that element count is above zero. The item icon is
        // shown only when an item is selected.
        if(game.world.isInDungeon())
        {
            g.drawImage(ImageManager.getInstance().getImage((byte)23), 236, 314, 
                        Graphics.BOTTOM | Graphics.RIGHT);
            g.drawImage(ImageManager.getInstance().getImage((byte)2), 163, 289, Graphics.TOP | Graphics.LEFT);
            g.drawImage(ImageManager.getInstance().getImage((byte)40), 195, 274, Graphics.TOP | Graphics.LEFT);
            if(game.hero.getElements()[game.hero.selectedArm] > 0)
                g.drawImage(((GameMenuCanvas)game.manager.manager.getModule((byte)12)).pageImages[28 + game.hero.selectedArm],
                        217, 279, Graphics.VCENTER | Graphics.HCENTER);
            if(game.hero.hasSelectedItem())
                g.drawImage(Item.getImage(game.hero.getSelectedItem().type), 185, 293, Graphics.VCENTER | Graphics.HCENTER);
        }
    }

    private void drawBackground(Graphics g)
    {
        // Drawn only on levels 0, 5, 6 and 22 to 25, and not while star type 1 is up or isBusy is
        // true.
        if(getStarType() == 1)
            return;
        if (!(level == 0 || level == 5 || level == 6 || 
                level == 22 || level == 24 || level == 23 || level == 25)) return;

        if(!isBusy())
        {
            int i;
            g.setClip(0, 0, 240, 320);

            for(i = 0; i < 5; i++)
            {
                // Five 128-pixel columns of image 17 regions, each shifted left by scrollOffset
                // and by the camera, give three rows starting at the map top.
                g.drawRegion(ImageManager.getInstance().getImage((byte)17), 0, 0, 128, 64, Sprite.TRANS_MIRROR_ROT180, i * 128 - scrollOffset - cameraX, -cameraY, 0);
                g.drawRegion(ImageManager.getInstance().getImage((byte)17), 0, 0, 128, 64, Sprite.TRANS_NONE, i * 128 - scrollOffset - cameraX, 64 - cameraY, 0);
                g.drawRegion(ImageManager.getInstance().getImage((byte)17), 128, 0, 64, 64, Sprite.TRANS_NONE, i * 128 - scrollOffset - cameraX, 128 - cameraY, 0);
                g.drawRegion(ImageManager.getInstance().getImage((byte)17), 128, 0, 64, 64, Sprite.TRANS_NONE, i * 128 - scrollOffset + 64 - cameraX, 128 - cameraY, 0);

                if(level == 5)
                {
                    // Level 5 adds two more rows at fixed screen y, without the camera offset.
                    g.drawRegion(ImageManager.getInstance().getImage((byte)17), 0, 0, 128, 64, Sprite.TRANS_NONE, i * 128 - scrollOffset, 192, 0);
                    g.drawRegion(ImageManager.getInstance().getImage((byte)17), 128, 0, 64, 64, Sprite.TRANS_NONE, i * 128 - scrollOffset, 256, 0);
                    g.drawRegion(ImageManager.getInstance().getImage((byte)17), 128, 0, 64, 64, Sprite.TRANS_NONE, i * 128 - scrollOffset + 64, 256, 0);
                }

                if(level == 24 || level == 22)
                    g.drawRegion(ImageManager.getInstance().getImage((byte)17), 0, 0, 128, 64, Sprite.TRANS_MIRROR_ROT180, i * 128 - scrollOffset - cameraX, getMapHeight() - cameraY, Graphics.BOTTOM | Graphics.LEFT);
            }

            // The strip moves one pixel per drawn frame unless a transition is running, so its
            // speed follows the frame rate. It goes back to 0 when it reaches 127.
            if(!transitioning)
                scrollOffset++;
            if(scrollOffset >= 127)
                scrollOffset = 0;
        }
    }

    private void drawClouds(Graphics g)
    {
        // Clouds show only on levels 0 and 6 and hide during a flash or black fade. Each pass
        // draws three clouds, and a second pass repeats them 340 pixels further right.
        if((level == 0 || level == 6) && !flashing && !fadingOut)
        {
            g.setClip(0, 0, 240, 320);
            for(int i = 0; i < 2; i++)
            {
                g.drawImage(ImageManager.getInstance().getImage((byte)18), i * 340 + cloudOffsetA - cameraX, 128 - cameraY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ImageManager.getInstance().getImage((byte)18), i * 340 + cloudOffsetB - cameraX, 78 - cameraY, Graphics.TOP | Graphics.LEFT);
                g.drawImage(ImageManager.getInstance().getImage((byte)18), i * 340 + cloudOffsetB - cameraX, 580 - cameraY, Graphics.TOP | Graphics.LEFT);
            }
            if(!transitioning)
            {
                // Row A moves 1 pixel a frame and row B 2. Either goes back to 240 once it reaches
                // -100, so B at -98 becomes 240 on the next frame.
                if(--cloudOffsetA <= -100)
                    cloudOffsetA = 240;
                cloudOffsetB = (short)(cloudOffsetB - 2 <= -100 ? 240 : cloudOffsetB - 2);
            }
        }
    }

    private void drawStatusBars(Graphics g, Hero hero)
    {
        if(!isBusy())
        {
            g.drawImage(ImageManager.getInstance().getImage((byte)8), 2, 2, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x40769C);
            g.fillRect(30, 17, 56, 4);
            g.fillRect(28, 24, 54, 4);
            g.fillRect(25, 31, 53, 3);
            // Each bar's clip width is its full width scaled by the current value over the
            // maximum, using integer division. 30 of 60 hp shows 56 * 30 / 60 = 28 pixels. maxHp,
            // maxMp and maxRage must not be zero.
            g.setClip(30, 17, 56 * hero.hp / hero.maxHp, 4);
            g.drawImage(ImageManager.getInstance().getImage((byte)9), 30, 17, Graphics.TOP | Graphics.LEFT);
            g.setClip(28, 24, 54 * hero.mp / hero.maxMp, 4);
            g.drawImage(ImageManager.getInstance().getImage((byte)10), 28, 24, Graphics.TOP | Graphics.LEFT);
            g.setClip(25, 31, 53 * hero.rage / hero.maxRage, 3);
            g.drawImage(ImageManager.getInstance().getImage((byte)11), 25, 31, Graphics.TOP | Graphics.LEFT);
            // The full-screen clip is restored before the level digits are drawn, so later drawing
            // is not cut to the last bar.
            g.setClip(0, 0, 240, 320);
            GraphicsUtil.drawDigitsHorizontal(g, ImageManager.getInstance().getImage((byte)37), game.hero.level, 32, 4);
        }
    }

    private void drawFade(GameScreen parent, Graphics g)
    {
        // Levels 9 to 11 have a solid color fill and image 27 as their base, drawn under the
        // tiles.
        if(isLevel((byte)9) || isLevel((byte)10) || isLevel((byte)11))
        {
            g.setColor(0x4499FF);
            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);

            g.drawImage(ImageManager.getInstance().getImage((byte)27), 10, 10, Graphics.TOP | Graphics.LEFT);
        }

        if (flashing)
        {
            // The color follows flashTimer % 6: 0 and 1 black, 2 and 3 light grey, 4 and 5 white.
            // A six-frame flash therefore shows white, white, grey, grey, black. Counting happens
            // here while drawing, and stops while a transition is running.
            if (flashTimer % 6 == 0 || flashTimer % 6 == 1)
                g.setColor(0);
            else if (flashTimer % 6 == 2 || flashTimer % 6 == 3)
                g.setColor(0xE0E2E4);
            else g.setColor(0xFFFFFF);

            if(!transitioning)
                flashTimer--;
            flashing = flashTimer > 0;

            g.setClip(0, 0, 240, 320);
            g.fillRect(0, 0, 240, 320);
            return;
        }
        else if (fadingOut)
        {
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
        }
    }

    private static void drawFrameOverlay(GameScreen parent, Graphics g)
    {
        if(parent.shakePending)
        {
            // Draws image 33 into all four screen corners, mirrored or rotated to fit each one,
            // while parent.shakePending is set.
            short w = (short)ImageManager.getInstance().getImage((byte)33).getWidth();
            short h = (short)ImageManager.getInstance().getImage((byte)33).getHeight();
            g.drawRegion(ImageManager.getInstance().getImage((byte)33), 0, 0, w, h, Sprite.TRANS_MIRROR, 0, 0, Graphics.LEFT | Graphics.TOP);
            g.drawRegion(ImageManager.getInstance().getImage((byte)33), 0, 0, w, h, Sprite.TRANS_NONE, 240, 0, Graphics.RIGHT | Graphics.TOP);
            g.drawRegion(ImageManager.getInstance().getImage((byte)33), 0, 0, w, h, Sprite.TRANS_MIRROR_ROT270, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
            g.drawRegion(ImageManager.getInstance().getImage((byte)33), 0, 0, w, h, Sprite.TRANS_ROT90, 240, 320, Graphics.RIGHT | Graphics.BOTTOM);
        }

    }

    /**
     * The corner icon appears only on the listed levels, never during a flash or fade or while
     * star type 1 is up.
     */
    private void drawCornerIcon(Graphics g)
    {
        if (getStarType() == 1)
        {
            return;
        }
        else if(isBusy() || !(isLevel((byte)2) || isLevel((byte)3) || isLevel((byte)4) || isLevel((byte)14) || isLevel((byte)15) || 
                isLevel((byte)21) || isLevel((byte)12) || isLevel((byte)13) || isLevel((byte)19) || isLevel((byte)20)))
            return;


        g.drawImage(ImageManager.getInstance().getImage((byte)7), 240, 0, Graphics.RIGHT | Graphics.TOP);
    }



    private void drawScene(GameScreen parent, Graphics g)
    {
        // Sets the full-screen clip first, since earlier drawing may have left a narrower one.
        g.setClip(0, 0, 240 ,320);
        if(isSafeLevel())
        {
            drawMapSelect(g);
            return;
        }
        // After the world come the corner overlay, the hero's own render and popup, the shop, the
        // quest panel, and the typewriter text, which is drawn last so it is on top.
        renderWorld(parent, g);
        drawFrameOverlay(parent, g);
        parent.hero.render(g);
        parent.hero.drawPopup(g);
        drawShop(g);
        drawTopLayer(g);
        drawTypewriterText(parent, g);
    }

    private void drawTopLayer(Graphics g)
    {
        if(game.quest.active)
        	game.quest.paint(g);
    }

    private void drawMapSelect(Graphics g)
    {
        // Black screen, then the map picture. A marker image is drawn at the chosen map's spot,
        // and that map's name is centred near the bottom in the set color.
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);

        g.setColor(0xEEAACC);
        switch (mapIndex)
        {
            case 0:
                g.drawImage(ImageManager.getInstance().getImage((byte)26), 55, 42, Graphics.TOP | Graphics.LEFT);
                g.drawString("塞克鲁斯村", 120, 280, Graphics.TOP | Graphics.HCENTER);
                break;
            case 1:
                g.drawImage(ImageManager.getInstance().getImage((byte)26), 162, 168, Graphics.TOP | Graphics.LEFT);
                g.drawString("碧湖小径", 120, 280, Graphics.TOP | Graphics.HCENTER);
                break;
            case 2:
                g.drawImage(ImageManager.getInstance().getImage((byte)26), 212, 96, Graphics.TOP | Graphics.LEFT);
                g.drawString("熔岩之地", 120, 280, Graphics.TOP | Graphics.HCENTER);
                break;
            case 3:
                g.drawImage(ImageManager.getInstance().getImage((byte)26), 174, 23, Graphics.TOP | Graphics.LEFT);
                g.drawString("古代山洞", 120, 280, Graphics.TOP | Graphics.HCENTER);
                break;
            case 4:
                g.drawImage(ImageManager.getInstance().getImage((byte)26), 46, 157, Graphics.TOP | Graphics.LEFT);
                g.drawString("遗迹之森", 120, 280, Graphics.TOP | Graphics.HCENTER);
                break;
            case 5:
                g.drawImage(ImageManager.getInstance().getImage((byte)26), 116, 74, Graphics.TOP | Graphics.LEFT);
                g.drawString("神都贝亚拉比", 120, 280, Graphics.TOP | Graphics.HCENTER);
                break;
        }
    }

    private void drawStars(Graphics g)
    {
        if(starField != null)
            starField.paint(g);
    }

    private void drawShop(Graphics g)
    {
        if(shopOpen)
            getShop().render(g);
    }

    public final void render(GameScreen parent, Graphics g)
    {
        // FADE_OUT draws the live scene under a black GraphicsUtil.fillColorRect with fadeTimer as
        // its last argument, falling from 255. FADE_IN draws the frozen snapshot in mapImage
        // instead, so the world does not move while it darkens.
        switch (state)
        {
            case STATE_LOADING:
                drawLoadingScreen(g);
                return;
            case STATE_FADE_OUT:
                drawScene(parent, g);
                GraphicsUtil.fillColorRect(g, 0, 0, 240, 320, 0, fadeTimer);
                return;
            case STATE_FADE_IN:
                g.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                GraphicsUtil.fillColorRect(g, 0, 0, 240, 320, 0, fadeTimer);
                break;
            case STATE_RUNNING:
                drawScene(parent, g);
                return;
        }
    }

    private void drawTypewriterText(GameScreen parent, Graphics g)
    {
        // Runs only at quest state 35.
        if(parent.quest.isState(35))
        {
            g.setColor(0xAA9922);
            // Characters are drawn one at a time in a 160-pixel-wide block. Each row holds 160 /
            // charSmall characters and then wraps down by lineHeight.
            for(int k = 0; k < (charIndex / 6); k++)
                g.drawString(new StringBuffer().append(Messages.storyLines[textIndex].charAt(k)).toString(),
                        40 + (k % (160 / Config.charSmall)) * Config.charSmall, 
                        120 + (k / (160 / Config.charSmall)) * Config.lineHeight, Graphics.TOP | Graphics.LEFT);

            // charIndex grows by one each frame, and one more character shows every six frames.
            // Once the count passes the line length, the next line starts. After storyLines[1] is
            // done, the game screen is closed and menu, navigation and music state are reset.
            // Module 8 is released, the menu session is dropped, and this world's game reference
            // is cleared as the very last step.
            if((++charIndex / 6) > Messages.storyLines[textIndex].length())
            {
                charIndex = 0;
                textIndex++;
                if(textIndex > 1)
                {
                    game.manager.showScreen((byte)2);
                    game.getMenu().tab = 0x00;
                    GameMenuCanvas.mode = 0;
                    Config.navState = 0;
                    if(LogoScene.musicEnabled)
                        game.getMenu().music.playTrack(0);

                    game.manager.manager.releaseModule((byte)8);
                    game.getMenu().session = null;
                    game.remove();
                    game = null;
                }
            }
        }
    }

    private void drawLoadingScreen(Graphics g)
    {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString(loadingTips[tipIndex], 120, 100, Graphics.TOP | Graphics.HCENTER);
        // The dots cycle with fadeTimer % 9: 0 to 2 gives one dot, 3 to 5 two, and 6 to 8 three.
        // The bar's clip width is fadeTimer * 240 / 100, so at step 50 it is 120 pixels.
        g.drawString(new StringBuffer("读取中").append((fadeTimer % 9) < 3 ? "." : (fadeTimer % 9) < 6 ? ".." : "...").toString(), 10, 310, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(0, 180, (fadeTimer * 240) / 100, 140);
        g.drawImage(ImageManager.getInstance().getImage((byte)25), 0, 180, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 240, 320);
    }

    private static void clearVector(Vector v)
    {
        // Null-safe, so lists never created are skipped.
        if(v != null && v.size() > 0)
            v.removeAllElements();
    }

    public final void reset()
    {
        // Load step 10 calls this before anything is loaded. It empties every list, including the
        // hero's popups and effects, drops the star field, map image, layers and obstacles,
        // unloads images 0 to 42 and releases the sprite bank. mapCols, mapRows and tileSize keep
        // their old values until the next map is read.
        clearVector(sprites);
        clearVector(monsters);
        clearVector(drops);
        clearVector(effects);
        clearVector(game.hero.getPopups());
        clearVector(game.hero.getEffects());

        if(starField != null)
        	starField = null;

        mapImage = null;
        groundLayer = objectLayer = blockLayer = null;
        obstacleIds = null;
        resetGlobals();
        game.spriteBank.releaseAll();
        ((GameMenuCanvas)game.manager.manager.getModule((byte)12)).toastTicks = -1;
        System.gc();
    }

}
