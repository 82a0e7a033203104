/*
 * Runs one play session on a 240x320 off-screen buffer: init builds the hero, world and quest
 * tracker, then either restores a saved session from module 13 or starts level 6. Each visible
 * update applies any pending shake, steps the shake timer, then advances the world, and render has
 * the world draw into the buffer before copying it to the screen. saveState and loadState share
 * one field order, so a change to either must be mirrored in the other. remove drops the large
 * references and asks for a collection.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Scene {

    public static byte shakeStepSmall = 2;
    /**
     * Offset in pixels that stepShake applies on each axis.
     */
    public static byte shakeAmplitude = 4;
    public static byte shakeStepLarge = 8;
    public GameWorld world;
    public Hero hero;
    public SpriteManager spriteBank;
    public QuestTracker quest;
    public Image buffer;
    public Graphics bufferGraphics;
    /**
     * Frames of shake left; it drops by one per update and, being a byte, wraps when given values
     * above 127.
     */
    private byte shakeTimer;
    /**
     * Current shake offsets, written by setShake and stepShake and zeroed by resetShake.
     */
    public byte shakeX;
    public byte shakeY;
    /**
     * Set by setShake; the next update clears it and zeroes both offsets before stepShake runs, so
     * a setShake value lasts only until that update.
     */
    public boolean shakePending;
    /**
     * Static flag read by init; it is cleared after one restore so a later screen starts fresh.
     */
    public static boolean restoreFromSave;

    public GameScreen(GameCanvas manager) {
        super(manager);
        init();
    }

    private void init() {
        int cw = 240;
        int ch = 320;
        buffer = Image.createImage(cw, ch);
        bufferGraphics = buffer.getGraphics();
        spriteBank = new SpriteManager();
        // Starting position and phase; loadState may overwrite them when restoring.
        hero = new Hero(this,146, 256, (byte) 0);
        world = new GameWorld(this);
        quest = new QuestTracker(this);
        // loadState writes into hero, world and quest, so it must run after all three exist; the
        // level it restores is then passed back to startLevel.
        if (GameScreen.restoreFromSave) {
            loadState(((SaveMenu) manager.manager.getModule((byte) 13)).getData());
            world.needsInit = false;
            world.startLevel(world.level);
            GameScreen.restoreFromSave = false;
            ((SaveMenu) manager.manager.getModule((byte) 13)).remove();
        } else {
            world.startLevel((byte) 6);
        }
    }

    /**
     * The menu lives in module 12 of the manager's manager.
     */
    public final GameMenuCanvas getMenu() {
        return (GameMenuCanvas) this.manager.manager.getModule((byte) 12);
    }

    /**
     * Reads fields in exactly the order saveState writes them. Null data does nothing; an
     * exception stops reading, keeping fields already applied and leaving the rest as init built
     * them.
     */
    private void loadState(byte[] data) {
        if (data != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                this.hero.setLevel(dataInputStream.readByte());
                this.world.level = dataInputStream.readByte();
                this.hero.setX(dataInputStream.readShort());
                this.hero.setY(dataInputStream.readShort());
                this.hero.setPhase(this, dataInputStream.readByte(), true);
                this.hero.maxHp = dataInputStream.readInt();
                this.hero.setHp(dataInputStream.readInt());
                this.hero.maxMp = dataInputStream.readInt();
                this.hero.setMp(dataInputStream.readInt());
                this.hero.setRage(dataInputStream.readInt());
                this.hero.setExperience(dataInputStream.readInt());
                this.hero.setBaseAttack(dataInputStream.readInt());
                this.hero.setBaseSpeed(dataInputStream.readInt());
                this.hero.setBaseDefense(dataInputStream.readInt());
                this.hero.setBaseLuck(dataInputStream.readInt());
                this.hero.setBaseMagic(dataInputStream.readInt());
                this.quest.state = dataInputStream.readShort();
                this.hero.hasRelic = dataInputStream.readBoolean();
                this.world.setChapter(dataInputStream.readByte());
                // Count of equipment slots, each followed by one item id byte.
                byte pIndex = dataInputStream.readByte();
                for (int i = 0; i < pIndex; ++i) {
                    byte bId;
                    // 99 marks an empty equipment slot
                    short value = (short) ((byte) ((bId = dataInputStream.readByte()) != 99 ? 1 : 0));
                    if (value != 0) {
                        // Equipment is rebuilt through the inventory: the id goes to canCarry,
                        // then equipFromInventory(0) is called.
                        this.hero.canCarry(bId);
                        this.hero.equipFromInventory(0);
                    }
                }
                pIndex = dataInputStream.readByte();
                for (int i = 0; i < pIndex; ++i) {
                    byte itemId = dataInputStream.readByte();
                    this.hero.canCarry(itemId);
                }
                // Each record is a short with the item type in the high byte and quantity in the
                // low byte; 0x0305 gives type 3, quantity 5.
                pIndex = dataInputStream.readByte();
                for (int i = 0; i < pIndex; ++i) {
                    short value = dataInputStream.readShort();
                    this.hero.canCarry(value >> 8 & 255);
                    // The quantity goes to items slot i, the same index as the record just read.
                    this.hero.getItems()[i].setQuantity(value & 255);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * While hidden and no quest is active outside level 7, the menu mode is set to 1 and the world
     * is flagged as transitioning. While visible, shake is updated before the world so the world
     * sees this frame's offsets.
     */
    public final void update() {
        if (!GameCanvas.hidden) {
            if (this.world != null) {
                this.applyPendingShake();
                this.stepShake();
                this.world.update(this);
                return;
            }
        } else if (!this.quest.active && !this.world.isLevel((byte) 7)) {
            GameMenuCanvas.mode = 1;
            if (this.world != null) {
                this.world.transitioning = true;
            }
        }
    }

    /**
     * Layout: bytes for hero and world level, shorts for x and y, phase byte, eleven ints of hero
     * stats, quest state short, relic boolean, chapter byte, then three counted lists. writeByte
     * keeps only the low 8 bits and writeShort the low 16.
     */
    public final byte[] saveState() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream;
        (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(this.hero.level);
        dataOutputStream.writeByte(this.world.level);
        dataOutputStream.writeShort(this.hero.getX());
        dataOutputStream.writeShort(this.hero.getY());
        dataOutputStream.writeByte(this.hero.phase);
        dataOutputStream.writeInt(this.hero.maxHp);
        dataOutputStream.writeInt(this.hero.hp);
        dataOutputStream.writeInt(this.hero.maxMp);
        dataOutputStream.writeInt(this.hero.mp);
        dataOutputStream.writeInt(this.hero.rage);
        dataOutputStream.writeInt(this.hero.experience);
        dataOutputStream.writeInt(this.hero.getAttackStat());
        dataOutputStream.writeInt(this.hero.getSpeedStat());
        dataOutputStream.writeInt(this.hero.getDefenseStat());
        dataOutputStream.writeInt(this.hero.getLuck());
        dataOutputStream.writeInt(this.hero.getMagic());
        dataOutputStream.writeShort(this.quest.state);
        dataOutputStream.writeBoolean(this.hero.hasRelic);
        dataOutputStream.writeByte(this.world.chapter);
        dataOutputStream.writeByte(this.hero.getEquipped().length);
        for (int i = 0; i < this.hero.getEquipped().length; ++i) {
            if (this.hero.getEquipped()[i] != null) {
                dataOutputStream.writeByte(this.hero.getEquipped()[i].type);
            } else {
                dataOutputStream.writeByte(99);
            }
        }
        // The index from findFreeInventorySlot is written as the count, and every slot below it is
        // read, so those slots must be non-null.
        dataOutputStream.writeByte(this.hero.findFreeInventorySlot());
        for (int i = 0; i < this.hero.findFreeInventorySlot(); ++i) {
            dataOutputStream.writeByte(this.hero.getInventory()[i].type);
        }
        dataOutputStream.writeByte(this.hero.findFreeItemSlot());
        for (int i = 0; i < this.hero.findFreeItemSlot(); ++i) {
            // Packs type into the high byte; quantity must stay within 0 to 255 to survive
            // loadState's mask, e.g. type 3, quantity 5 becomes 773.
            dataOutputStream.writeShort(this.hero.getItems()[i].type << 8 | this.hero.getItems()[i].quantity);
        }
        // ByteArrayOutputStream keeps its bytes after close, so toByteArray still returns the
        // data.
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Direction 0 negates b and 1 to 3 use it as is; shakeX is untouched. Values of 4 or more are
     * ignored, while a negative value leaves shakeY alone but still sets shakePending.
     */
    public final void setShake(byte pIndex, byte b) {
        if (pIndex < 4) {
            switch (pIndex) {
                case 0:
                    this.shakeY = (byte) (-b);
                    break;
                case 1:
                case 2:
                case 3:
                    this.shakeY = b;
                    break;
                default:
                    break;
            }
            this.shakePending = true;
        }
    }

    private void applyPendingShake() {
        if (this.shakePending) {
            this.shakePending = false;
            this.resetShake();
        }
    }

    /**
     * Non-positive input gives 0; the byte cast wraps larger values, so 200 becomes -56, which
     * stepShake treats as no shake.
     */
    public final void setShakeTimer(int pIndex) {
        if (pIndex > 0) {
            this.shakeTimer = (byte) pIndex;
        } else {
            this.shakeTimer = 0;
        }
    }

    /**
     * Offsets follow the timer modulo 5; from timer 7 the frames give (-4,4), (4,4), zero,
     * (-4,-4), (4,-4), (-4,4), (4,4), then the timer reaches 0 and later calls zero the offsets.
     */
    private void stepShake() {
        if (this.shakeTimer > 0) {
            switch (this.shakeTimer % 5) {
                case 0:
                    this.resetShake();
                    break;
                case 1:
                    this.shakeX = shakeAmplitude;
                    this.shakeY = shakeAmplitude;
                    break;
                case 2:
                    this.shakeX = (byte) (-shakeAmplitude);
                    this.shakeY = shakeAmplitude;
                    break;
                case 3:
                    this.shakeX = shakeAmplitude;
                    this.shakeY = (byte) (-shakeAmplitude);
                    break;
                case 4:
                    this.shakeX = (byte) (-shakeAmplitude);
                    this.shakeY = (byte) (-shakeAmplitude);
            }
            --this.shakeTimer;
            // On levels 23 and 25 the timer reloads to 28 once it runs out, so shaking there never
            // stops by itself.
            if (this.shakeTimer <= 0 && this.world != null && (this.world.isLevel((byte) 23) || this.world.isLevel((byte) 25))) {
                this.shakeTimer = (byte) 28;
                return;
            }
        } else {
            this.resetShake();
        }
    }

    private void resetShake() {
        this.shakeX = 0;
        this.shakeY = 0;
    }

    public final void setLayer(int type) {
        // Keys reach the hero only while visible and while the world is in state 4.
        if (!GameCanvas.hidden && this.world.state == 4) {
            this.hero.handleKey(this, type);
        }
    }

    /**
     * The argument is ignored; every call forwards to the hero's animation-end handler.
     */
    public final void setX(int pPtr) {
        this.hero.onAnimEnd(this);
    }

    /**
     * Clears the screen to black, lets the world draw into the buffer, then copies the buffer at
     * the top-left; the buffer itself is not cleared here.
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.world != null) {
            this.world.render(this, this.bufferGraphics);
        }
        if (this.buffer != null) {
            g.drawImage(this.buffer, 0, 0, 20);
        }
    }

    /**
     * The world is reset before its reference is dropped; System.gc is only a request.
     */
    public final void remove() {
        if (this.world != null) {
            this.world.reset();
            this.world = null;
        }
        this.bufferGraphics = null;
        this.buffer = null;
        this.spriteBank = null;
        this.hero = null;
        System.gc();
    }
}
