/*
 * Plays one shared game, started on normal difficulty, moving between levels with Phone.enter: the
 * start level 6, level 0 with its monsters, the village 1, its buildings 2 to 4 and the map select
 * 7. Each test checks walking, drawing, fighting, items, spells, status effects or rage, and the
 * hero's state carries from test to test, so some tests reset what they change.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class PlayTest {
    private static GameScreen game;

    @BeforeClass
    public static void newGame() throws Exception {
        Phone.start();
        game = Phone.newGame(false).session;
        // The first steps north open the intro dialog.
        Phone.hold(-1, 30);
        Phone.talk(game);
    }

    @Test
    public void newGameEntersLevelSixWithTheHeroPlaced() {
        assertEquals(6, game.world.level);
        assertTrue(game.world.isActive());
        assertTrue(game.world.getSprites().contains(game.hero));
        assertEquals(50, game.hero.level);
    }

    @Test
    public void heroWalksWithItsWalkingFramesAndStopsAtTheMapEdge() {
        Phone.enter(game, 6);
        Hero hero = game.hero;
        hero.setPosition(162, 380);
        // setLayer alone is a press with no release, so the hero keeps walking left until setX
        // releases the key below.
        Phone.canvas.currentScreen.setLayer(-3);
        Phone.update(5);
        assertTrue(hero.getX() < 162);
        assertEquals(CollidableActor.ANIM_LEFT, hero.frameSet);
        Phone.update(60);
        Phone.canvas.currentScreen.setX(-3);
        int stopped = hero.getX();
        // The hero stops at x 16 or beyond, and holding the key longer moves it no further.
        assertTrue(stopped >= 16);
        Phone.hold(-3, 10);
        assertEquals(stopped, hero.getX());
        assertEquals(0, hero.mode);
    }

    @Test
    public void enemyIsDrawnWhereTheCameraShowsIt() {
        Phone.enter(game, 0);
        Enemy enemy = game.world.getMonster(0);
        // The camera puts the enemy at the middle of the 240 by 320 screen, (120, 160) from its
        // top-left.
        game.world.cameraX = (short) (enemy.getX() - 120);
        game.world.cameraY = (short) (enemy.getY() - 160);
        int top = topDrawnRow(enemy);
        game.world.cameraY += 10;
        assertEquals(top - 10, topDrawnRow(enemy));
    }

    /**
     * The first row of a white screen that the sprite's drawing touches.
     */
    private static int topDrawnRow(Combatant sprite) {
        // A new mutable image is white, so any other pixel comes from the sprite.
        Image screen = Image.createImage(240, 320);
        sprite.render(game, screen.getGraphics());
        return topDrawnRow(screen);
    }

    /**
     * The first row of the white screen that holds a drawn pixel, or -1 when none does.
     */
    private static int topDrawnRow(Image screen) {
        int[] row = new int[240];
        for (int y = 0; y < 320; y++) {
            screen.getRGB(row, 0, 240, 0, y, 240, 1);
            for (int x = 0; x < 240; x++) {
                // The mask drops the alpha byte that getRGB returns, leaving only the colour.
                if ((row[x] & 0xFFFFFF) != 0xFFFFFF) {
                    return y;
                }
            }
        }
        return -1;
    }

    @Test
    public void teleporterTakesTheHeroToItsLevel() {
        Phone.enter(game, 6);
        // Walking north from (162, 110) steps onto the teleporter, which switches to level 0 at
        // once; the arrival point is checked after 130 updates of loading.
        game.hero.setPosition(162, 110);
        Phone.hold(-1, 10);
        assertEquals(0, game.world.level);
        Phone.update(130);
        assertEquals(306, game.hero.getX());
        assertEquals(540, game.hero.getY());
    }

    @Test
    public void heroWalksOutOfEachVillageBuildingAndAwayFromItsDoor() {
        Hero hero = game.hero;
        // The church, the item shop and the weapon shop, each with the point its door is entered
        // from inside.
        int[][] buildings = {{2, 120, 330}, {3, 120, 270}, {4, 120, 270}};
        for (int i = 0; i < buildings.length; i++) {
            Phone.enter(game, buildings[i][0]);
            hero.setPosition(buildings[i][1], buildings[i][2]);
            Phone.hold(-2, 15);
            Phone.waitForLevel(game);
            Phone.talk(game);
            assertEquals(1, game.world.level);
            int y = hero.getY();
            // Ten more steps south must move the hero further on while it stays on level 1.
            Phone.hold(-2, 10);
            assertEquals(1, game.world.level);
            assertTrue(hero.getY() > y);
        }
    }

    @Test
    public void lungeStopsAtAUnitAndLeavesTheHeroFreeToWalk() {
        Phone.enter(game, 6);
        Hero hero = game.hero;
        // The unit stands 70 px below the hero, in the path of the downward walk and the lunges
        // after it.
        game.world.addSprite(new UnitSprite(game, 100, 290, (byte) 0, (byte) 4));
        hero.setPosition(100, 220);
        Phone.hold(-2, 15);
        for (int i = 0; i < 6; i++) {
            Phone.press(-5);
            Phone.update(25);
        }
        int y = hero.getY();
        // Walking north afterwards shows the lunges have not left the hero stuck.
        Phone.hold(-1, 5);
        assertTrue(hero.getY() < y);
    }

    @Test
    public void fireStrikesTheEnemyInFrontOfTheHero() {
        Phone.enter(game, 0);
        Enemy enemy = game.world.getMonster(0);
        int hp = enemy.hp;
        strike(enemy);
        assertTrue(enemy.hp < hp);
        assertTrue(enemy.getPopups().size() > 0);
    }

    /**
     * Swings at the enemy from just below it until a blow lands, ten swings at most: a swing can
     * be dodged, or the enemy's own blow can knock the hero out of reach first.
     */
    private static void strike(Enemy enemy) {
        Hero hero = game.hero;
        int hp = enemy.hp;
        // restoreHp keeps the hero alive across swings, and the position is set again because a
        // blow can push the hero away.
        for (int i = 0; i < 10 && enemy.hp == hp; i++) {
            hero.restoreHp();
            hero.setPosition(enemy.getX(), enemy.getY() + 20);
            hero.setPhase(game, (byte) 0, true);
            Phone.press(-5);
            Phone.update(25);
        }
    }

    @Test
    public void heroPicksUpAnItemPileItWalksInto() {
        Phone.enter(game, 6);
        Hero hero = game.hero;
        hero.setPosition(100, 300);
        // The Lever's mode, 40, is the item kind the hero is expected to receive.
        Lever pile = new Lever(game, 100, 270, (byte) 19, 40);
        game.world.addSprite(pile);
        Phone.hold(-1, 10);
        assertFalse(game.world.getSprites().contains(pile));
        assertEquals(40, hero.getItems()[0].type);
    }

    @Test
    public void spellCostsManaAndEndsAfterItsAnimation() {
        Phone.enter(game, 6);
        Hero hero = game.hero;
        int mp = hero.mp;
        int sprites = game.world.getSprites().size();
        // Key 35 (#) casts at once: the mana changes by Spell.offsetFor the selected arm and one
        // spell sprite joins the world, gone again after 80 updates.
        Phone.press(35);
        assertEquals(mp + Spell.offsetFor(hero.selectedArm), hero.mp);
        assertEquals(sprites + 1, game.world.getSprites().size());
        Phone.update(80);
        assertEquals(sprites, game.world.getSprites().size());
        assertEquals(0, hero.mode);
    }

    @Test
    public void slowWearsOffAfterTenSecondsAndHitMarksWaitForTheirAnimation() {
        Hero hero = game.hero;
        hero.addStatusEffect(4);
        CarouselItem hit = hero.getStatusEffect(hero.getStatusEffects().size() - 1);
        hero.addStatusEffect(3);
        CarouselItem slow = hero.getStatusEffect(hero.getStatusEffects().size() - 1);
        hero.addStatusEffect(5);
        // Moving each start back 10001 ms puts it just past ten seconds: slow then counts as
        // expired, while the hit mark still waits for its animation.
        hit.stateTime -= 10001;
        slow.stateTime -= 10001;
        assertTrue(slow.isExpired());
        assertFalse(hit.isExpired());
        hit.release();
        slow.release();
        hero.getStatusEffect(hero.getStatusEffects().size() - 1).release();
    }

    @Test
    public void manaGainShowsItsAmountOverTheHero() {
        Phone.enter(game, 6);
        Hero hero = game.hero;
        // Taking 100 mana and giving it back makes a gain, whose popup is the hero's last.
        hero.changeMp(-100);
        hero.changeMp(100);
        Image screen = Image.createImage(240, 320);
        ((Effect) hero.getPopups().lastElement()).draw(game, screen.getGraphics());
        assertTrue(topDrawnRow(screen) >= 0);
    }

    @Test
    public void slainEnemyLeavesAndItsOrbsFillTheRage() {
        Phone.enter(game, 0);
        Hero hero = game.hero;
        // Rage starts at 0 and the enemy at 1 hp, so the first blow that lands slays it and the
        // rage checked below is what the slaying adds.
        hero.setRage(0);
        Enemy enemy = game.world.getMonster(0);
        enemy.setHp(1);
        strike(enemy);
        Phone.update(225);
        assertFalse(game.world.getMonsters().contains(enemy));
        assertEquals(3 * enemy.rage, hero.rage);
    }

    @Test
    public void experienceOrbsRaiseTheHerosLevel() {
        Phone.enter(game, 0);
        Hero hero = game.hero;
        hero.setLevel(1);
        hero.setExperience(0);
        // Drops of 100 from the first monster get 250 updates to reach a hero at level 1 with no
        // experience.
        game.world.getMonster(0).spawnDrops(100, (byte) 0);
        Phone.update(250);
        assertTrue(hero.level > 1);
    }

    @Test
    public void hardDifficultyDoublesEnemyHealth() {
        Phone.enter(game, 0);
        // Level 0 is entered again by way of level 6 so its monsters are built under hard
        // difficulty; the mode goes back to 0 before the check, so a failure cannot leave later
        // tests on hard.
        int normal = game.world.getMonster(0).maxHp;
        DifficultyScreen.mode = 1;
        Phone.enter(game, 6);
        Phone.enter(game, 0);
        DifficultyScreen.mode = 0;
        assertEquals(2 * normal, game.world.getMonster(0).maxHp);
    }

    @Test
    public void zeroTransformsTheHeroWhenTheRageIsFull() {
        Phone.enter(game, 6);
        Hero hero = game.hero;
        hero.fillRage();
        int attack = hero.getAttackStat();
        // Key 48 (0) with a full rage bar puts the hero in mode 11 with a higher attack, and 150
        // updates bring it back to mode 0.
        Phone.press(48);
        assertTrue(hero.enraged);
        assertEquals(11, hero.mode);
        assertTrue(hero.getAttackStat() > attack);
        Phone.update(150);
        assertEquals(0, hero.mode);
        hero.setEnraged(false);
    }

    @Test
    public void quickSlotKeysPickAndUseItemsAndElements() {
        Phone.enter(game, 6);
        Hero hero = game.hero;
        Phone.emptyBags(hero);
        hero.canCarry(40);
        hero.canCarry(43);
        hero.selectedItem = 0;
        // Key 55 (7) steps the selected item through the two carried ones and wraps back to slot
        // 0.
        Phone.press(55);
        assertEquals(1, hero.selectedItem);
        Phone.press(55);
        assertEquals(0, hero.selectedItem);
        hero.setHp(100);
        // Key 42 (*) uses item 40: hp goes from 100 to 350 and item 43 moves up to slot 0.
        Phone.press(42);
        assertEquals(350, hero.hp);
        assertEquals(43, hero.getItems()[0].type);
        byte element = hero.selectedArm;
        // Key 57 (9) moves to the next of the four arms, wrapping after the last.
        Phone.press(57);
        assertEquals((element + 1) % 4, hero.selectedArm);
    }

    @Test
    public void mapSelectOpensOnlyTheMapsTheStoryHasReached() {
        Phone.enter(game, 7);
        GameMenuCanvas menu = (GameMenuCanvas) Phone.canvas.currentScreen;
        // The entry below the first leads to a map the story has not reached: it only shows the
        // toast and stays on level 7.
        Phone.press(-2);
        Phone.press(-5);
        assertEquals("地图未开启", menu.toastText);
        assertEquals(7, game.world.level);
        // One step up, the first entry opens the village, where the hero appears at (234, 580)
        // once it has loaded.
        Phone.press(-1);
        Phone.press(-5);
        assertEquals(1, game.world.level);
        Phone.update(130);
        assertEquals(234, game.hero.getX());
        assertEquals(580, game.hero.getY());
    }
}
