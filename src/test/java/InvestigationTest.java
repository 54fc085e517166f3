/*
 * Plays the four investigations through, each from a fresh launch, and then all four in one run to
 * reach the culprit choice. Each single test opens its slot from the select screen, checks the
 * state the canvas enters, hands play to the matching Game routine and expects the slot marked
 * finished with the select screen back.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The four investigations, each played through from the select screen, and naming the culprit. */
public class InvestigationTest {

    /**
     * Launch, menu, select screen, open the slot, then check that the canvas is in the state that
     * investigation runs in.
     */
    private static Game open(int slot, int state) throws Exception {
        Game game = Game.launch().toSelect().open(slot);
        assertEquals(state, game.canvas.state);
        return game;
    }

    @Test
    public void mazeRouteMustTakeTheLetter() throws Exception {
        Game game = open(0, MainCanvas.STATE_MAZE);
        game.playMaze();
        game.assertFinished(0);
    }

    @Test
    public void treadmillRunsFasterWithTheShoes() throws Exception {
        Game game = open(1, MainCanvas.STATE_RUNNER);
        game.playRunner();
        game.assertFinished(1);
    }

    @Test
    public void talkThenSearchFindsTheHiddenSpot() throws Exception {
        Game game = open(2, MainCanvas.STATE_DEDUCTION);
        game.playTalk();
        game.assertFinished(2);
    }

    @Test
    public void slidingPuzzleThenRoomSearch() throws Exception {
        Game game = open(3, MainCanvas.STATE_PUZZLE);
        game.playPuzzle();
        game.assertFinished(3);
    }

    @Test
    public void namingTheCulpritOnceAllFourAreFinished() throws Exception {
        // One game for the whole run, since the prompt comes only once all four slots are finished
        // in it.
        Game game = Game.launch().toSelect();
        MainCanvas c = game.canvas;
        game.open(0).playMaze();
        game.open(1).playRunner();
        game.open(2).playTalk();
        assertEquals("not yet", MainCanvas.STATE_SELECT, c.state);
        game.open(3).playPuzzle();
        assertEquals("the prompt", MainCanvas.STATE_RESULT, c.state);
        assertEquals(0, c.answerPhase);
        // After the prompt, the choice of suspect reuses the select state.
        game.until(() -> c.state == MainCanvas.STATE_SELECT, 40);

        // a wrong pick: the suspect's reply, then the choice again
        while (c.menuIndex != 0) {
            game.tap(Game.LEFT);
        }
        game.tap(Game.FIRE);
        assertEquals(MainCanvas.STATE_RESULT, c.state);
        assertEquals("象我个弱女子，", c.answerLine1);
        game.until(() -> c.state == MainCanvas.STATE_SELECT, 40);
        assertEquals(1, c.answerPhase);

        // the right pick: the ending text, scrolled within its bounds
        game.taps(Game.RIGHT, 2).tap(Game.FIRE);
        assertEquals("选对了！", c.answerLine1);
        game.until(() -> c.answerPhase == 2, 40);
        game.tap(Game.UP);
        // Scrolling starts at 30 and UP does not pass it; each DOWN moves 36, so two give 30 - 72.
        assertEquals(30, c.scrollY);
        game.taps(Game.DOWN, 2);
        assertEquals(30 - 72, c.scrollY);
        game.taps(Game.DOWN, 30);
        // Thirty more taps would reach 30 - 32 * 36 = -1122, so -834 is the floor the scroll stops
        // at.
        assertEquals(-834, c.scrollY);

        game.frame(Game.SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, c.state);
        // Leaving the ending for the menu clears every finished flag.
        for (boolean finished : c.unlocked) {
            assertFalse("progress cleared", finished);
        }
    }
}
