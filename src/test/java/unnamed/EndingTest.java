/*
 * Plays the story's end: beating the boss at quest state 32 and paging its dialog moves the quest
 * to 35, play falls back to the main carousel, and a new game starts in level 6 with a hero that
 * walks.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {
    @Test
    public void lastBossEndsTheStoryAndANewGameStartsFromTheMainMenu() throws Exception {
        Phone.start();
        GameScreen game = Phone.newGame(false).session;
        game.quest.state = 32;
        Phone.enter(game, 5);
        StoryTest.defeat(game, StoryTest.boss(game), 32);
        Phone.talk(game);
        assertEquals(35, game.quest.state);
        // At most 600 updates, 12 s of play.
        for (int i = 0; i < 600 && !(Phone.canvas.currentScreen instanceof CarouselMenu); i++) {
            Phone.update(1);
        }
        assertTrue(Phone.canvas.currentScreen instanceof CarouselMenu);
        game = Phone.newGame(false).session;
        assertEquals(6, game.world.level);
        int y = game.hero.getY();
        Phone.hold(-1, 10);
        assertTrue(game.hero.getY() < y);
    }
}
