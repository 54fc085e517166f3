/*
 * Drives the menus one frame at a time through Game: moving and wrapping on the main menu, help
 * returning to the screen that opened it and scrolling within bounds, quitting only after a
 * confirmation, saving finished investigations to the on-disk record store for a later launch, and
 * the canvas's own loop stopping while hidden. Keys are tapped so each press counts as new, and
 * results are read straight from MainCanvas fields.
 */
import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The main menu, help, quit, save and continue, and pausing while hidden. */
public class MenuTest {

    @Test
    public void mainMenuMovesWrapsAndPicks() throws Exception {
        Game game = Game.launch();
        MainCanvas c = game.canvas;
        game.until(() -> c.state == MainCanvas.STATE_INTRO, 120).frame(Game.SOFT_RIGHT);
        // Tapped while the menu's opening plays, before animTick reaches 26, RIGHT leaves the
        // index at 0.
        game.tap(Game.RIGHT);
        assertEquals("no input while the menu opens", 0, c.menuIndex);
        game.until(() -> c.animTick >= 26, 30);

        // Arrows and the digit keys 6 and 4 move alike; the indices show four entries that wrap,
        // as LEFT from 0 gives 3 and RIGHT from 3 gives 0.
        int[] keys = {Game.RIGHT, '6', Game.LEFT, '4', Game.LEFT, Game.RIGHT, Game.LEFT, Game.LEFT};
        int[] index = {1, 2, 1, 0, 3, 0, 3, 2};
        for (int i = 0; i < keys.length; i++) {
            game.tap(keys[i]);
            assertEquals(index[i], c.menuIndex);
        }
        game.tap(Game.SOFT_LEFT);
        assertEquals("the left soft key picks help", MainCanvas.STATE_HELP, c.state);
        // Back on the menu still at index 2, two RIGHT taps wrap through 3 to 0, where fire starts
        // the game.
        game.frame(Game.SOFT_RIGHT).taps(Game.RIGHT, 2).tap(Game.FIRE);
        assertEquals("fire on start", MainCanvas.STATE_SELECT, c.state);
    }

    @Test
    public void helpReturnsWhereItWasOpened() throws Exception {
        Game game = Game.launch().toMenu();
        MainCanvas c = game.canvas;
        game.taps(Game.RIGHT, 2).tap(Game.FIRE);
        assertEquals(MainCanvas.STATE_HELP, c.state);
        assertNotEquals("the search help", MainCanvas.MODE_MAZE_FLAG, c.helpMode);
        game.frame(Game.SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, c.state);

        // Help returned to the menu at index 2; two LEFT taps bring it to 0, start, and slot 0
        // opens the maze.
        game.taps(Game.LEFT, 2).tap(Game.FIRE).until(() -> c.animTick >= 26, 30).open(0);
        game.frame(Game.SOFT_LEFT);
        assertEquals(MainCanvas.STATE_SAVE, c.state);
        game.taps(Game.RIGHT, 2).tap(Game.FIRE);
        assertEquals(MainCanvas.STATE_HELP, c.state);
        assertEquals("the maze help", MainCanvas.MODE_MAZE_FLAG, c.helpMode);
        game.tap(Game.UP);
        // The first DOWN moves the full 36 to -6, the second only 16 to -22, the lowest this text
        // scrolls.
        assertEquals("already at the top", 30, c.scrollY);
        game.tap(Game.DOWN);
        assertEquals(-6, c.scrollY);
        game.tap(Game.DOWN);
        assertEquals("the last line stays in view", -22, c.scrollY);
        game.frame(Game.SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_SAVE, c.state);
    }

    @Test
    public void quitAsksFirstThenEndsTheMidlet() throws Exception {
        Game game = Game.launch().toMenu();
        MainCanvas c = game.canvas;
        game.tap(Game.LEFT).tap(Game.FIRE);
        assertEquals(MainCanvas.STATE_QUIT, c.state);
        game.frame(Game.SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_MENU, c.state);

        // RIGHT wraps from the quit entry to start; in the runner the left soft key opens the save
        // screen, where LEFT and fire reach the same quit question.
        game.tap(Game.RIGHT).tap(Game.FIRE).open(1).frame(Game.SOFT_LEFT).tap(Game.LEFT).tap(Game.FIRE);
        assertEquals(MainCanvas.STATE_QUIT, c.state);
        game.frame(Game.SOFT_RIGHT);
        assertEquals(MainCanvas.STATE_SAVE, c.state);
        // Two fires confirm: the loop flag drops and the MIDlet stops being the current one.
        game.tap(Game.FIRE).tap(Game.FIRE);
        assertFalse(MainCanvas.gameRunning);
        for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game.midlet; i++) {
            Thread.sleep(20);
        }
        assertNotSame("destroyed", game.midlet, MIDletBridge.getCurrentMIDlet());
        // the loops of the games launched before this one end too
        Thread.sleep(200);
    }

    @Test
    public void saveKeepsFinishedInvestigationsForTheNextRun() throws Exception {
        Game game = Game.launch();
        // Cleared after launch so the save made below is the only record the next launch can load.
        Game.deleteSaves();
        MainCanvas c = game.canvas;
        game.toSelect().open(0).playMaze();
        game.open(1).frame(Game.SOFT_LEFT);
        assertEquals(MainCanvas.STATE_SAVE, c.state);
        game.tap(Game.FIRE);
        assertEquals("continue", MainCanvas.STATE_RUNNER, c.state);
        // Fire on the save screen's first entry continued the runner; RIGHT then fire saves.
        game.frame(Game.SOFT_LEFT).tap(Game.RIGHT).tap(Game.FIRE);
        assertTrue("the saved message", c.saveDone);

        Game next = Game.launch().toMenu();
        MainCanvas n = next.canvas;
        // The new launch shows nothing finished on the menu; the flags load only once continue is
        // picked.
        assertFalse(n.unlocked[0]);
        next.tap(Game.RIGHT).tap(Game.FIRE);
        assertEquals(MainCanvas.STATE_SELECT, n.state);
        assertArrayEquals(new boolean[] {true, false, false, false}, n.unlocked);
        next.tap(Game.LEFT).tap(Game.FIRE);
        assertEquals("a finished one stays shut", MainCanvas.STATE_SELECT, n.state);
        // Fire on a finished slot stays on the select screen and never builds its maze.
        assertNull(n.mazeStage);
    }

    @Test
    public void hidingPausesAndDropsHeldKeys() throws Exception {
        Game game = Game.launch();
        MainCanvas c = game.canvas;
        c.keyPressed(Game.UP);
        game.frame(0);
        assertTrue(MainCanvas.isHeld(MainCanvas.UP));
        // Hiding drops the held UP by the next frame, so no key stays pressed after the game
        // returns.
        c.hideNotify();
        game.frame(0);
        assertFalse("no stuck key", MainCanvas.isHeld(MainCanvas.UP));

        c.showNotify();
        int tick = progress(c);
        Thread.sleep(300);
        assertTrue("runs when shown", progress(c) > tick);
        c.hideNotify();
        // Lets a frame already under way finish before sampling.
        Thread.sleep(100);
        tick = progress(c);
        Thread.sleep(300);
        assertEquals("still while hidden", tick, progress(c));
        c.showNotify();
        Thread.sleep(300);
        assertTrue("runs again", progress(c) > tick);
        c.hideNotify();
    }

    /** Grows with each frame through the logo, splash and story. */
    private static int progress(MainCanvas c) {
        return c.state * 10000 + c.stateTick * 100 - c.textY;
    }
}
