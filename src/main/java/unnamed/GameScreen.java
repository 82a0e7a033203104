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
    public static byte shakeAmplitude = 4;
    public static byte shakeStepLarge = 8;
    public GameWorld menuPanel;
    public Hero level;
    public SpriteManager spriteBank;
    public QuestTracker statusBar;
    public Image buffer;
    public Graphics bufferGraphics;
    private byte shakeTimer;
    public byte shakeX;
    public byte shakeY;
    public boolean shakePending;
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
        level = new Hero(this,146, 256, (byte) 0);
        menuPanel = new GameWorld(this);
        statusBar = new QuestTracker(this);
        // State is loaded before startLevel so the restored level is the one started. The flag is
        // cleared so the next GameScreen starts fresh at level 6.
        if (GameScreen.restoreFromSave) {
            loadState(((SaveMenu) manager.manager.getModule((byte) 13)).getData());
            menuPanel.needsInit = false;
            menuPanel.startLevel(menuPanel.level);
            GameScreen.restoreFromSave = false;
            ((SaveMenu) manager.manager.getModule((byte) 13)).remove();
        } else {
            menuPanel.startLevel((byte) 6);
        }
    }

    public final GameMenuCanvas getState() {
        return (GameMenuCanvas) this.manager.manager.getModule((byte) 12);
    }

    /**
     * Fields are read in exactly the order and widths saveState writes them. Adding, removing or
     * resizing a field on one side shifts every later read.
     */
    private void loadState(byte[] data) {
        if (data != null) {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            try {
                this.level.setMoveStep(dataInputStream.readByte());
                this.menuPanel.level = dataInputStream.readByte();
                this.level.setX(dataInputStream.readShort());
                this.level.setY(dataInputStream.readShort());
                this.level.setPhase(this, dataInputStream.readByte(), true);
                this.level.maxHp = dataInputStream.readInt();
                this.level.setHp(dataInputStream.readInt());
                this.level.maxMp = dataInputStream.readInt();
                this.level.setMp(dataInputStream.readInt());
                this.level.setOffsetY(dataInputStream.readInt());
                this.level.setOffsetX(dataInputStream.readInt());
                this.level.setBaseAttack(dataInputStream.readInt());
                this.level.setBaseSpeed(dataInputStream.readInt());
                this.level.setBaseDefense(dataInputStream.readInt());
                this.level.setBaseLuck(dataInputStream.readInt());
                this.level.setBaseMagic(dataInputStream.readInt());
                this.statusBar.state = dataInputStream.readShort();
                this.level.hasRelic = dataInputStream.readBoolean();
                this.menuPanel.setMode((int) dataInputStream.readByte());
                byte pIndex = dataInputStream.readByte();
                // The count is a signed byte, so a stored count above 127 reads as negative and
                // the loop is skipped.
                for (int i = 0; i < pIndex; ++i) {
                    byte bId;
                    // 99 marks an empty equipment slot
                    short value = (short) ((byte) ((bId = dataInputStream.readByte()) != 99 ? 1 : 0));
                    if (value != 0) {
                        this.level.canCarry(bId);
                        this.level.equipFromInventory(0);
                    }
                }
                pIndex = dataInputStream.readByte();
                for (int i = 0; i < pIndex; ++i) {
                    byte itemId = dataInputStream.readByte();
                    this.level.canCarry(itemId);
                }
                pIndex = dataInputStream.readByte();
                // Each short packs id in the high byte and tier in the low byte. For example, id 3
                // and tier 2 give 0x0302 = 770.
                for (int i = 0; i < pIndex; ++i) {
                    short value = dataInputStream.readShort();
                    this.level.canCarry(value >> 8 & 255);
                    // The tier goes to slot i, so each canCarry above must fill the next item slot
                    // in order.
                    this.level.getItems()[i].setQuantity(value & 255);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void update() {
        if (!GameCanvas.hidden) {
            if (this.menuPanel != null) {
                // A pending shake is cleared before stepShake, so a running shake timer overrides
                // it. An offset set by setShake lasts at most until this update.
                this.applyPendingShake();
                this.stepShake();
                this.menuPanel.update(this);
                return;
            }
        } else if (!this.statusBar.active && !this.menuPanel.isLevel((byte) 7)) {
            GameMenuCanvas.mode = 1;
            if (this.menuPanel != null) {
                this.menuPanel.transitioning = true;
            }
        }
    }

    public final byte[] saveState() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream;
        (dataOutputStream = new DataOutputStream(byteArrayOutputStream)).writeByte(this.level.moveStep);
        dataOutputStream.writeByte(this.menuPanel.level);
        dataOutputStream.writeShort(this.level.getX());
        dataOutputStream.writeShort(this.level.getY());
        dataOutputStream.writeByte(this.level.phase);
        dataOutputStream.writeInt(this.level.maxHp);
        dataOutputStream.writeInt(this.level.hp);
        dataOutputStream.writeInt(this.level.maxMp);
        dataOutputStream.writeInt(this.level.mp);
        dataOutputStream.writeInt(this.level.offsetY);
        dataOutputStream.writeInt(this.level.offsetX);
        dataOutputStream.writeInt(this.level.getAttack2());
        dataOutputStream.writeInt(this.level.getSpeed2());
        dataOutputStream.writeInt(this.level.getDefense2());
        dataOutputStream.writeInt(this.level.getLuck());
        dataOutputStream.writeInt(this.level.getMagic());
        dataOutputStream.writeShort(this.statusBar.state);
        dataOutputStream.writeBoolean(this.level.hasRelic);
        dataOutputStream.writeByte(this.menuPanel.mode);
        dataOutputStream.writeByte(this.level.getEquipped().length);
        for (int i = 0; i < this.level.getEquipped().length; ++i) {
            if (this.level.getEquipped()[i] != null) {
                dataOutputStream.writeByte(this.level.getEquipped()[i].type);
            } else {
                dataOutputStream.writeByte(99);
            }
        }
        // Only the slots before the first free one are saved, so the inventory is taken as filled
        // from the front.
        dataOutputStream.writeByte(this.level.findFreeInventorySlot());
        for (int i = 0; i < this.level.findFreeInventorySlot(); ++i) {
            dataOutputStream.writeByte(this.level.getInventory()[i].type);
        }
        dataOutputStream.writeByte(this.level.findFreeItemSlot());
        for (int i = 0; i < this.level.findFreeItemSlot(); ++i) {
            // Id and tier must each fit in 8 bits. writeShort keeps only the low 16 bits, so a
            // larger id loses its high bits.
            dataOutputStream.writeShort(this.level.getItems()[i].type << 8 | this.level.getItems()[i].quantity);
        }
        // Closing a ByteArrayOutputStream does not discard its contents, so toByteArray still
        // returns everything written.
        byteArrayOutputStream.close();
        dataOutputStream.close();
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * Only indices 0 to 3 arm a shake. Index 0 negates b, and the others use it as given.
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
     * The int is cast to byte, so a value over 127 wraps negative and then acts as no shake.
     */
    public final void setShakeTimer(int pIndex) {
        if (pIndex > 0) {
            this.shakeTimer = (byte) pIndex;
        } else {
            this.shakeTimer = 0;
        }
    }

    private void stepShake() {
        if (this.shakeTimer > 0) {
            // The offsets cycle every five ticks. With amplitude 4, a timer of 7 gives (-4,4),
            // (4,4), (0,0), (-4,-4), (4,-4), (-4,4), (4,4).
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
            // On levels 23 and 25 the timer rearms at 28 when it runs out, so the shake never
            // stops there.
            if (this.shakeTimer <= 0 && this.menuPanel != null && (this.menuPanel.isLevel((byte) 23) || this.menuPanel.isLevel((byte) 25))) {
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
        // Keys reach the hero only while visible and while menuPanel is in state 4.
        if (!GameCanvas.hidden && this.menuPanel.state == 4) {
            this.level.handleKey(this, type);
        }
    }

    public final void setX(int pPtr) {
        this.level.onAnimEnd(this);
    }

    /**
     * The world is drawn into the 240x320 offscreen buffer from init and then copied whole at
     * top-left (anchor 20).
     */
    public final void render(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        if (this.menuPanel != null) {
            this.menuPanel.render(this, this.bufferGraphics);
        }
        if (this.buffer != null) {
            g.drawImage(this.buffer, 0, 0, 20);
        }
    }

    /**
     * References are dropped and gc requested so the buffer and sprites can be reclaimed.
     */
    public final void remove() {
        if (this.menuPanel != null) {
            this.menuPanel.reset();
            this.menuPanel = null;
        }
        this.bufferGraphics = null;
        this.buffer = null;
        this.spriteBank = null;
        this.level = null;
        System.gc();
    }
}
