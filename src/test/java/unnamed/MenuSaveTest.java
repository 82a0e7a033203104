/*
 * Drives the in-game menu of one shared game by key codes, starting each test from the current
 * GameMenuCanvas, and checks the hero and GameMenuCanvas.mode after the bags, the system list,
 * saving and loading. Most tests back out with -7 until mode is 0, the state the others begin in.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenuSaveTest {
    @BeforeClass
    public static void newGame() throws Exception {
        Phone.start();
        Phone.newGame(false);
    }

    /**
     * Each code is a full press and release followed by one update, so a screen that acts in
     * update takes each key before the next arrives.
     */
    private static void keys(int[] codes) {
        for (int i = 0; i < codes.length; i++) {
            Phone.press(codes[i]);
            Phone.update(1);
        }
    }

    @Test
    public void bagsEquipAndUnequipChangeTheHerosStats() {
        GameMenuCanvas menu = (GameMenuCanvas) Phone.canvas.currentScreen;
        Hero hero = menu.session.hero;
        // With the bags emptied, piece 6 lands in the first slot, the one the menu's first piece
        // selects.
        Phone.emptyBags(hero);
        hero.canCarry(6);
        int attack = hero.getAttack();
        // menu, down to the bags, open, first piece, equip
        keys(new int[] {-6, -2, -5, -5, -5});
        assertEquals(3, GameMenuCanvas.mode);
        assertEquals(6, hero.getEquipped()[0].type);
        assertTrue(hero.getAttack() < attack);
        // up into the equipped grid, to its top-left slot, unequip
        keys(new int[] {-1, -1, -1, -5, -5});
        assertNull(hero.getEquipped()[0]);
        assertTrue(hero.getAttack() < attack);
        // back out level by level
        keys(new int[] {-7, -7});
        assertEquals(0, GameMenuCanvas.mode);
    }

    @Test
    public void savedGameContinuesFromTheMainMenu() {
        GameMenuCanvas menu = (GameMenuCanvas) Phone.canvas.currentScreen;
        GameScreen game = menu.session;
        Hero hero = game.hero;
        hero.setPosition(100, 300);
        // The two pickups of 41 are expected to stack into one item slot, just before the first
        // free one, with quantity 2.
        hero.canCarry(41);
        hero.canCarry(41);
        hero.canCarry(12);
        int items = hero.findFreeItemSlot();
        int pieces = hero.findFreeInventorySlot();
        // menu, system row, save entry, save, back to the game
        keys(new int[] {-6, -1, -5, -5});
        assertTrue(Phone.canvas.currentScreen instanceof SaveMenu);
        // -5 writes the save and -7 returns to the game menu, still in the system list (mode 2).
        keys(new int[] {-5, -7});
        assertTrue(Phone.canvas.currentScreen == menu);
        assertEquals(2, GameMenuCanvas.mode);
        // still in the system list: down to its exit entry, confirm
        keys(new int[] {-2, -2, -2, -5, -5});
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);

        // Entry 1 of the main menu opens the save list for loading, and -5 loads the slot at its
        // starting position, the one the save above used.
        assertTrue(Phone.openMenuEntry(1) instanceof SaveMenu);
        Phone.press(-5);
        GameMenuCanvas restored = (GameMenuCanvas) Phone.canvas.currentScreen;
        assertNotSame(game, restored.session);
        // The same 130 updates newGame waits let the saved level load before the hero is read.
        Phone.update(130);
        Hero back = restored.session.hero;
        assertEquals(6, restored.session.world.level);
        assertEquals(100, back.getX());
        assertEquals(300, back.getY());
        assertEquals(items, back.findFreeItemSlot());
        assertEquals(pieces, back.findFreeInventorySlot());
        assertEquals(41, back.getItems()[items - 1].type);
        assertEquals(2, back.getItems()[items - 1].quantity);
    }

    @Test
    public void saveThatCannotBeWrittenShowsNoSuccess() throws Exception {
        // The second slot's store holds a record, but not record 1, which a save overwrites.
        RecordStore store = RecordStore.openRecordStore(SaveMenu.storeName + 1, true);
        // The two adds take ids 1 and 2, so deleting 1 leaves the store non-empty.
        store.addRecord(new byte[1], 0, 1);
        store.addRecord(new byte[1], 0, 1);
        store.deleteRecord(1);
        store.closeRecordStore();
        // menu, system row, save entry, second slot
        keys(new int[] {-6, -1, -5, -5, -2});
        Scene saves = Phone.canvas.currentScreen;
        // Capturing the screen before the save key shows whether anything, such as a success
        // message, is drawn after it.
        int[] before = Phone.picture(saves);
        keys(new int[] {-5});
        assertArrayEquals(before, Phone.picture(saves));
        keys(new int[] {-7, -7, -7});
        assertEquals(0, GameMenuCanvas.mode);
        // Opening with createIfNecessary false throws if the store is gone, so this checks it
        // still exists before it is deleted.
        RecordStore.openRecordStore(SaveMenu.storeName + 1, false).closeRecordStore();
        RecordStore.deleteRecordStore(SaveMenu.storeName + 1);
    }

    @Test
    public void gemInlayWaitsForItsConfirm() {
        GameMenuCanvas menu = (GameMenuCanvas) Phone.canvas.currentScreen;
        Hero hero = menu.session.hero;
        Phone.emptyBags(hero);
        // Piece 1 goes to the first inventory slot and gem 67 to the first item slot.
        hero.canCarry(1);
        hero.canCarry(67);
        // menu, bags, open, first piece, down to inlay, choose
        keys(new int[] {-6, -2, -5, -5, -2, -5});
        assertEquals(1, menu.dialogOpen);
        // -7 at the confirm closes it with the piece's second socket still empty (-1).
        Phone.press(-7);
        assertEquals(0, menu.dialogOpen);
        assertEquals(-1, hero.getInventory()[0].slotTwo);
        // Choosing again and confirming moves the gem into the socket and uses up its item.
        keys(new int[] {-5, -5});
        assertEquals(67, hero.getInventory()[0].slotTwo);
        assertNull(hero.getItems()[0]);
        keys(new int[] {-7, -7});
        assertEquals(0, GameMenuCanvas.mode);
    }

    @Test
    public void systemListOpensOptionsAndHelpThatReturnToTheGame() {
        GameMenuCanvas menu = (GameMenuCanvas) Phone.canvas.currentScreen;
        // Menu, system row, open the list, one down from save to options, choose.
        keys(new int[] {-6, -1, -5, -2, -5});
        assertTrue(Phone.canvas.currentScreen instanceof OptionsMenu);
        Phone.press(-7);
        assertTrue(Phone.canvas.currentScreen == menu);
        keys(new int[] {-2, -5});
        assertTrue(Phone.canvas.currentScreen instanceof HelpScreen);
        Phone.press(-7);
        assertTrue(Phone.canvas.currentScreen == menu);
        // Two more steps down choose the entry that leaves the list for mode 1.
        keys(new int[] {-2, -2, -5});
        assertEquals(1, GameMenuCanvas.mode);
        keys(new int[] {-7});
        assertEquals(0, GameMenuCanvas.mode);
    }
}
