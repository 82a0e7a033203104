/*
 * Plays story situations on one new game shared by all tests: talking to characters, buying in
 * shops, defeating bosses and counting kills. Each is checked through quest state, gold, inventory
 * and the menu's toast text. Since the session is shared and JUnit runs tests in no fixed order,
 * each test sets quest.state and enters its level itself before acting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StoryTest {
    /**
     * Created once in newGame and reused, so every test must set any state it relies on.
     */
    private static GameScreen game;
    private static GameMenuCanvas menu;

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.start();
        menu = Phone.newGame(false);
        game = menu.session;
    }

    /**
     * Places the hero 25 below the given point, sets phase 0 with the flag true, then presses 53
     * to interact with whatever stands at that point.
     */
    private static void meet(int x, int y) {
        game.hero.setPosition(x, y + 25);
        game.hero.setPhase(game, (byte) 0, true);
        Phone.press(53);
    }

    @Test
    public void talkingToRobertPagesHisDialogAndTakesTheTask() {
        // State 0 lets the character at (528,450) offer the task; accepting it moves the state to
        // 1.
        game.quest.state = 0;
        Phone.enter(game, 1);
        meet(528, 450);
        assertTrue(game.quest.active);
        assertEquals(Messages.panelDialogs[1], game.quest.dialogLines);
        // Phone.talk pages through every line; afterwards the dialog is null, the state is 1 and
        // the accepted toast is shown.
        Phone.talk(game);
        assertNull(game.quest.dialogLines);
        assertEquals(1, game.quest.state);
        assertEquals("接到任务", menu.toastText);
    }

    @Test
    public void shopSellsWhatTheGoldPaysForAndRefusesTheRest() {
        Phone.enter(game, 4);
        Hero hero = game.hero;
        meet(134, 160);
        assertTrue(game.world.shopOpen);
        // Six presses of 53 from 500 gold leave 400, so what they buy costs 100 in all and lands
        // as type 40 in item slot 0.
        hero.gold = 500;
        int[] buy = {53, 53, 53, 53, 53, 53};
        for (int i = 0; i < buy.length; i++) {
            Phone.press(buy[i]);
        }
        assertEquals(400, hero.gold);
        int potions = hero.getItems()[0].quantity;
        assertEquals(40, hero.getItems()[0].type);
        // With only 50 gold, the last four presses must leave both gold and the item count
        // unchanged and show the refusal toast.
        hero.gold = 50;
        for (int i = 2; i < buy.length; i++) {
            Phone.press(buy[i]);
        }
        assertEquals(50, hero.gold);
        assertEquals(potions, hero.getItems()[0].quantity);
        assertEquals("金钱不够", menu.toastText);
        // Key -7 closes the shop.
        Phone.press(-7);
        assertFalse(game.world.shopOpen);
    }

    @Test
    public void equipmentShopOfTheLastStageSellsTheEndOfItsList() {
        Phone.enter(game, 3);
        // Chapter 5 is set after entering level 3, so the shop offers the last stage's list.
        game.world.setChapter(5);
        meet(134, 160);
        assertTrue(game.world.shopOpen);
        // Emptied bags put the bought item in inventory slot 0, and 100000 gold covers any price.
        Phone.emptyBags(game.hero);
        game.hero.gold = 100000;
        Phone.press(53);
        Phone.press(53);
        // Thirty presses of -2 move the cursor down the list before buying; the item expected
        // there is type 38.
        for (int i = 0; i < 30; i++) {
            Phone.press(-2);
        }
        Phone.press(53);
        Phone.update(1);
        Phone.press(53);
        Phone.press(53);
        assertEquals(38, game.hero.getInventory()[0].type);
        Phone.press(-7);
    }

    /**
     * Returns the first Boss among the world's sprites, or null when the level has none.
     */
    static Boss boss(GameScreen game) {
        for (int i = 0; i < game.world.getSprites().size(); i++) {
            if (game.world.getSprite(i) instanceof Boss) {
                return (Boss) game.world.getSprite(i);
            }
        }
        return null;
    }

    /**
     * Sets the boss to 1 hp, then up to 20 times places the hero 45 below it, refills the hero's
     * hp, presses 53 and runs 20 updates, stopping once quest.state leaves the given value; 150
     * final updates let the defeat finish.
     */
    static void defeat(GameScreen game, Boss boss, int state) {
        boss.setHp(1);
        for (int i = 0; i < 20 && game.quest.state == state; i++) {
            game.hero.setPosition(boss.getX(), boss.getY() + 45);
            game.hero.setPhase(game, (byte) 0, true);
            game.hero.restoreHp();
            Phone.press(53);
            Phone.update(20);
        }
        Phone.update(150);
    }

    @Test
    public void beatingTheSnakeMovesThePlotOn() {
        game.quest.state = 13;
        Phone.enter(game, 8);
        Boss boss = boss(game);
        defeat(game, boss, 13);
        assertEquals(14, game.quest.state);
        // The beaten boss is also gone from the world's sprite list.
        assertFalse(game.world.getSprites().contains(boss));
    }

    @Test
    public void finalBossSummonsItsCompanionOnceALongOpeningDialogIsClosed() {
        game.quest.state = 32;
        // With state 32, level 5 opens with a quest dialog active.
        game.world.enterLevel((byte) 5);
        Phone.waitForLevel(game);
        Boss boss = boss(game);
        assertTrue(game.quest.active);
        // The dialog stays up for three seconds, or until the boss's summoning (mode 9) is past
        // the frame that creates its companion.
        for (int i = 0; i < 150 && !(boss.isMode((byte) 9) && boss.frameIndex > 0); i++) {
            Phone.update(1);
        }
        // Closing the dialog lets the boss go on; up to 300 updates are then allowed for its
        // companion to be created.
        Phone.talk(game);
        for (int i = 0; i < 300 && boss.companion == null; i++) {
            Phone.update(1);
        }
        assertNotNull(boss.companion);
    }

    @Test
    public void georgeHealsForGoldWhenAskedAndChargesNothingOnNo() {
        game.quest.state = 0;
        Phone.enter(game, 1);
        Hero hero = game.hero;
        // 5000 gold and 10 hp make both the refusal and the heal visible.
        hero.gold = 5000;
        hero.setHp(10);
        meet(240, 270);
        Phone.press(53);
        assertTrue(game.quest.active);
        // Key -4 moves the choice; 53 then confirms it, and gold and hp must stay as they were.
        Phone.press(-4);
        Phone.press(53);
        assertEquals(5000, hero.gold);
        assertEquals(10, hero.hp);
        meet(240, 270);
        // This time the first choice is confirmed: hp is refilled and gold falls by (level + 10) /
        // 10 * 500 with integer division, so level 1 gives 11 / 10 = 1, a cost of 500.
        Phone.press(53);
        Phone.press(53);
        assertFalse(game.quest.active);
        assertEquals(hero.maxHp, hero.hp);
        assertEquals(5000 - (hero.level + 10) / 10 * 500, hero.gold);
    }

    @Test
    public void tenBearKillsFinishTheHuntingTask() {
        // In state 8, each type-12 enemy that is added and then removed counts as one kill toward
        // ten.
        game.quest.state = 8;
        Phone.enter(game, 6);
        GameMenuCanvas menu = (GameMenuCanvas) Phone.canvas.currentScreen;
        for (int i = 1; i <= 10; i++) {
            Enemy bear = new Enemy(game, 100, 100, (byte) 12);
            game.world.addSprite(bear);
            bear.remove();
            // After nine kills the toast shows 9/10 progress and the state is still 8; the tenth
            // kill moves it to 9.
            if (i == 9) {
                assertEquals("任务完成: 9/10", menu.toastText);
                assertEquals(8, game.quest.state);
            }
        }
        assertEquals(9, game.quest.state);
    }
}
