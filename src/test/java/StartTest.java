/*
 * Drives the game from launch through the logo, splash and scrolling intro, checking screen pixels
 * and canvas state, then presses the right soft key and expects the menu state with a menu
 * character set.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoSplashAndStoryThenTheRightSoftKeyOpensTheMenu() throws Exception {
        Game game = Game.launch();
        MainCanvas c = game.canvas;
        game.until(() -> c.state == MainCanvas.STATE_LOGO, 2).frame(0);
        // the company picture on white, centred
        assertEquals(0x808080, Game.rgb(game.screen, 88, 104));
        assertEquals(0xffffff, Game.rgb(game.screen, 5, 5));

        game.until(() -> c.state == MainCanvas.STATE_SPLASH, 40);
        game.until(() -> c.state == MainCanvas.STATE_INTRO, 51);
        // Records where the intro text starts, so the distance it moves over the next 30 frames
        // can be compared with 10.
        int top = c.textY;
        game.frames(30);
        assertEquals("the story scrolls up", top - 10, c.textY);

        game.frame(Game.SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, c.state);
        assertNotNull(c.menuCharacter);
    }
}
