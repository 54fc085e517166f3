import static org.junit.Assert.*;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts SMIDlet in MicroEmulator's Headless host, stops its loop and steps
 * MainCanvas one frame at a time as run() does; plays each investigation through as a player.
 */
class Game {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    final SMIDlet midlet;
    final MainCanvas canvas;
    final Image screen = Image.createImage(176, 208);
    final Graphics g = screen.getGraphics();

    private Game(SMIDlet midlet, MainCanvas canvas) {
        this.midlet = midlet;
        this.canvas = canvas;
    }

    /** Launches the game with a record store kept on disk, and pauses its own loop. */
    static Game launch() throws Exception {
        Headless.main(new String[] {"--rms", "file", "--appclassloader", "system", "SMIDlet"});
        SMIDlet midlet = (SMIDlet) MIDletBridge.getCurrentMIDlet();
        MainCanvas canvas = null;
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(10);
            canvas = (MainCanvas) Display.getDisplay(midlet).getCurrent();
        }
        // The first frame loads the logo; then the loop is paused, and a frame already under way
        // is let finish.
        for (int i = 0; i < 300 && canvas.state == MainCanvas.STATE_INIT; i++) {
            Thread.sleep(10);
        }
        canvas.pauseGame();
        Thread.sleep(150);
        return new Game(midlet, canvas);
    }

    /** Drops the game's record store, so that a test starts with nothing saved. */
    static void deleteSaves() {
        try {
            RecordStore.deleteRecordStore("DataFile");
        } catch (RecordStoreException noStoreYet) {
        }
    }

    /** One frame as run() does it, with key (0 for none) pressed and released inside it. */
    Game frame(int key) {
        if (key != 0) {
            canvas.keyPressed(key);
        }
        canvas.updateState();
        canvas.tickLogic();
        canvas.paint(g);
        if (key != 0) {
            canvas.keyReleased(key);
        }
        return this;
    }

    Game frames(int n) {
        for (int i = 0; i < n; i++) {
            frame(0);
        }
        return this;
    }

    /** A key tapped, then a frame without it, so that the next tap is a new press. */
    Game tap(int key) {
        return frame(key).frame(0);
    }

    Game taps(int key, int n) {
        for (int i = 0; i < n; i++) {
            tap(key);
        }
        return this;
    }

    static int rgb(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    /** Steps frames until done holds; fails after max frames. */
    Game until(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) {
            frame(0);
        }
        assertTrue("not reached in " + max + " frames", done.getAsBoolean());
        return this;
    }

    /** Through the logo, splash and story to the main menu, once its opening has played. */
    Game toMenu() {
        until(() -> canvas.state == MainCanvas.STATE_INTRO, 120);
        frame(SOFT_RIGHT);
        return until(() -> canvas.animTick >= 26, 30);
    }

    /** "start" on the main menu, to the select screen once its opening has played. */
    Game toSelect() {
        toMenu().tap(FIRE);
        assertEquals(MainCanvas.STATE_SELECT, canvas.state);
        return until(() -> canvas.animTick >= 26, 30);
    }

    /** Opens investigation slot from the select screen. */
    Game open(int slot) {
        until(() -> canvas.animTick >= 26, 30);
        while (canvas.menuIndex != slot) {
            tap(RIGHT);
        }
        return tap(FIRE);
    }

    /** Back on the select screen after an investigation, with that slot finished. */
    void assertFinished(int slot) {
        assertTrue(canvas.unlocked[slot]);
        assertEquals(MainCanvas.STATE_SELECT, canvas.state);
    }

    // ---- slot 0: the maze ----

    void playMaze() {
        RoadPuzzle m = canvas.mazeStage;
        until(() -> m.state == RoadPuzzle.STATE_IDLE, 80);
        // North-south tiles down column 1 (cursor columns count from 0) to the corner above the
        // exit, and a plain corner in the exit cell: a route without the letter.
        swap(m, 1, 0, 2, 0);
        swap(m, 1, 1, 0, 1);
        swap(m, 1, 2, 0, 3);
        assertEquals("no route yet", RoadPuzzle.STATE_IDLE, m.state);
        swap(m, 2, 3, 2, 2);
        assertEquals("the ball sets off", 3, m.state);
        until(() -> m.state != 3, 400);
        assertEquals("the retry message", 5, m.state);
        assertFalse(m.letterTaken);
        while (m.state == 5) {
            tap(FIRE);
        }
        until(() -> m.state == RoadPuzzle.STATE_IDLE, 80);
        // The letter's corner tile goes round to the exit cell, the plain one back above it.
        swap(m, 0, 2, 1, 3);
        swap(m, 1, 3, 2, 3);
        swap(m, 1, 3, 0, 2);
        assertEquals(3, m.state);
        until(() -> m.state != 3, 400);
        assertEquals("the letter message", 4, m.state);
        assertTrue(m.letterTaken);
        assertEquals("ends in the exit cell", 100, m.ballX);
        for (int i = 0; i < 3; i++) {
            tap(FIRE);
        }
    }

    private void swap(RoadPuzzle m, int col1, int row1, int col2, int row2) {
        moveCursor(m, col1, row1).tap(FIRE);
        moveCursor(m, col2, row2).tap(FIRE);
    }

    private Game moveCursor(RoadPuzzle m, int col, int row) {
        while (m.cursorCol != col) {
            tap(m.cursorCol < col ? RIGHT : LEFT);
        }
        while (m.cursorRow != row) {
            tap(m.cursorRow < row ? DOWN : UP);
        }
        return this;
    }

    // ---- slot 1: the treadmill ----

    void playRunner() {
        RunnerScreen r = canvas.runnerStage;
        until(() -> r.gameState == RunnerScreen.STATE_ROOM, 10);
        // onto the treadmill and off it again: fire there does nothing
        taps(RIGHT, 5).taps(DOWN, 3).taps(UP, 3).tap(FIRE);
        assertFalse("no message away from the treadmill", r.paused);
        // onto the treadmill, and fire on the message that starts the run
        taps(DOWN, 3);
        assertEquals(2, r.hitState);
        tap(FIRE).until(() -> r.actionPending, 5);
        assertEquals(0, r.messageIndex);
        tap(FIRE);
        assertEquals(RunnerScreen.STATE_RUNNING, r.gameState);
        // Without the shoes only every fifth hit counts; then the time runs out.
        assertEquals(20, runArrows(r, 20));
        assertEquals(4, r.distance);
        until(() -> r.finished, 3700);
        until(() -> r.actionPending, 5);
        assertEquals(10, r.messageIndex);
        tap(FIRE).until(() -> r.actionPending, 5).tap(FIRE).until(() -> r.actionPending, 5);
        assertEquals("continue or return", 14, r.messageIndex);
        tap(RIGHT).tap(FIRE);
        assertEquals("back in the room", RunnerScreen.STATE_ROOM, r.gameState);
        assertTrue("the shoes are there", r.retryAvailable);
        taps(DOWN, 8).tap(FIRE);
        assertTrue(r.inRecordMode);
        until(() -> r.actionPending, 5).tap(FIRE);
        taps(RIGHT, 5).taps(UP, 5).tap(FIRE).until(() -> r.actionPending, 5);
        assertEquals(4, r.messageIndex);
        tap(FIRE);
        // With the shoes every hit counts, more later in the run.
        runArrows(r, 200);
        assertEquals(RunnerScreen.STATE_ENDING, r.gameState);
        assertTrue(r.distance > 95);
        until(() -> r.actionPending, 5);
        assertEquals(6, r.messageIndex);
        tap(FIRE);
        // the ending text scrolls until its closing pair
        until(() -> r.actionPending, 300);
        assertEquals(8, r.messageIndex);
        tap(FIRE);
    }

    /** Presses the key of each arrow once it is over the zone, until hits or the run ends. */
    private int runArrows(RunnerScreen r, int hits) {
        final int[] keys = {UP, DOWN, LEFT, RIGHT};
        int n = 0;
        for (int i = 0; i < 4000 && n < hits && r.gameState == RunnerScreen.STATE_RUNNING && !r.finished; i++) {
            if (!r.arrowFlipped && SpriteUtil.rectsOverlap(r.arrowX, 12, r.arrowWidth, r.arrowHeight, 98, 8, 51, 47)) {
                frame(keys[r.arrowFrame]);
                n++;
            }
            frame(0);
        }
        return n;
    }

    // ---- slot 2: talk and search ----

    void playTalk() throws InterruptedException {
        IntroScene s = canvas.deductionStage;
        // the first picture stays 1800 ms by the clock
        Thread.sleep(1900);
        until(() -> s.answered, 120);
        assertEquals(1, s.scene);
        for (int pair = 0; pair < 52; pair += 2) {
            assertEquals(pair, s.dialogIndex);
            tap(FIRE).until(() -> s.answered || s.scene != 1, 5);
        }
        assertEquals("the scripted scene", 5, s.scene);
        until(() -> s.scene == 6 && !s.answered && s.wipeCount == 6, 40);
        // the hidden spot is at the right-hand edge
        tap(FIRE);
        assertFalse(s.clueFound);
        taps(RIGHT, 11);
        assertEquals(2, s.cursorMode);
        tap(FIRE).until(() -> s.answered, 5);
        assertEquals(52, s.dialogIndex);
        tap(FIRE).until(() -> s.answered, 5);
        assertEquals(54, s.dialogIndex);
        tap(FIRE);
    }

    // ---- slot 3: the sliding puzzle ----

    void playPuzzle() {
        PuzzleScreen p = canvas.puzzleStage;
        for (int i = 0; i < 13; i++) {
            until(() -> p.state == PuzzleScreen.MODE_IDLE && p.subStep == 2, 90);
            assertEquals(2 * i, p.textIndex);
            tap(FIRE);
        }
        assertEquals(PuzzleScreen.STATE_PUZZLE, p.gameState);
        for (int cell : solve(p.board)) {
            tap('1' + cell);
        }
        assertEquals(PuzzleScreen.STATE_SOLVED, p.gameState);
        assertTrue("the finished picture", p.completing);
        until(() -> p.scene == PuzzleScreen.SCENE_GAME, 15);
        for (int page = 26; page <= 30; page += 2) {
            until(() -> p.subStep == 2, 5);
            assertEquals(page, p.textIndex);
            tap(FIRE);
        }
        until(() -> p.mode == PuzzleScreen.MODE_READY, 10);
        // the scroll on the shelf
        taps(RIGHT, 3).taps(DOWN, 4);
        assertEquals(PuzzleScreen.MODE_SCROLL, p.mode);
        tap(FIRE).until(() -> p.subStep == 2, 5).tap(FIRE);
        assertEquals("the scroll is in hand", PuzzleScreen.MODE_GIVE, p.mode);
        // over the envelope it reads three pages
        taps(LEFT, 8).tap(UP);
        assertEquals(PuzzleScreen.MODE_ENVELOPE, p.mode);
        for (int page = 44; page <= 48; page += 2) {
            until(() -> p.subStep == 2, 5);
            assertEquals(page, p.textIndex);
            tap(FIRE);
        }
        assertEquals(PuzzleScreen.MODE_READY, p.mode);
        // the letter on the floor reads five pages
        taps(RIGHT, 6).taps(DOWN, 5).tap(FIRE);
        assertEquals(PuzzleScreen.MODE_INTRO, p.mode);
        for (int page = 32; page <= 40; page += 2) {
            until(() -> p.subStep == 2, 5);
            assertEquals(page, p.textIndex);
            tap(FIRE);
        }
        // the closing line
        until(() -> p.subStep == 2, 5);
        assertEquals(50, p.textIndex);
        tap(FIRE);
    }

    /** The cells (row * 3 + col) to press, in order, to solve a 3x3 board whose gap holds 8. */
    static LinkedList<Integer> solve(int[][] board) {
        StringBuilder start = new StringBuilder();
        for (int[] row : board) {
            for (int v : row) {
                start.append(v);
            }
        }
        String goal = "012345678";
        Map<String, String> from = new HashMap<>();
        ArrayDeque<String> queue = new ArrayDeque<>();
        from.put(start.toString(), "");
        queue.add(start.toString());
        while (!from.containsKey(goal)) {
            String s = queue.poll();
            int gap = s.indexOf('8');
            for (int cell = 0; cell < 9; cell++) {
                if (Math.abs(cell / 3 - gap / 3) + Math.abs(cell % 3 - gap % 3) == 1) {
                    char[] next = s.toCharArray();
                    next[gap] = next[cell];
                    next[cell] = '8';
                    String n = new String(next);
                    if (from.putIfAbsent(n, s) == null) {
                        queue.add(n);
                    }
                }
            }
        }
        LinkedList<Integer> presses = new LinkedList<>();
        for (String s = goal; !from.get(s).isEmpty(); s = from.get(s)) {
            presses.addFirst(s.indexOf('8'));
        }
        return presses;
    }
}
