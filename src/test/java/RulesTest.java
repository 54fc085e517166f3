/*
 * Checks the rules under the investigations against one game launched for the whole class with its
 * loop paused, so each test steps what it needs itself: input folding and key repeat, RoadPuzzle's
 * route search and ball motion, PuzzleScreen's sliding, SaveStore with no record, BarResource
 * reading strings and images even from a stream that gives one byte per read, SpriteUtil's number
 * helpers, and drawing a turned region. Most tests build their own objects on the shared canvas
 * and set fields directly instead of playing through menus.
 */
import static org.junit.Assert.*;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on: input, the maze route, the sliding tiles, saving, .bar files, drawing. */
public class RulesTest {

    /**
     * Shared by every test; its loop is paused, so input and stages change only when a test calls
     * them.
     */
    private static Game game;

    @BeforeClass
    public static void launch() throws Exception {
        game = Game.launch();
    }

    @Test
    public void keysFoldIntoFramesAndHeldKeysRepeat() {
        MainCanvas c = game.canvas;
        // Input state is static, so keys left by earlier tests are cleared first.
        MainCanvas.clearInputState();
        // pressed and released twice between two frames: one press, gone the frame after
        c.keyPressed(Game.FIRE);
        c.keyReleased(Game.FIRE);
        c.keyPressed(Game.FIRE);
        c.keyReleased(Game.FIRE);
        // Two presses before one updateInput count as one press this frame; the next update clears
        // it and leaves the state 0.
        c.updateInput();
        assertTrue(MainCanvas.isPressedThisFrame(MainCanvas.KEY_FIRE));
        c.updateInput();
        assertFalse(MainCanvas.isPressedThisFrame(MainCanvas.KEY_FIRE));
        assertEquals(0, MainCanvas.getInputState());

        c.keyPressed(Game.UP);
        StringBuilder held = new StringBuilder();
        for (int frame = 1; frame <= 12; frame++) {
            c.updateInput();
            held.append(MainCanvas.isHeld(MainCanvas.UP) ? 'x' : '.');
        }
        // Held from frame 1, UP shows at once, then after a five-frame wait at frames 6, 9 and 12.
        assertEquals("at once, then from the sixth frame every third", "x....x..x..x", held.toString());
        c.keyReleased(Game.UP);
        c.updateInput();
    }

    @Test
    public void mazeRouteMustOpenOntoBothGates() {
        RoadPuzzle maze = columnToExit();
        // The column is laid but the exit cell starts as TILE_TYPE_10, so no route; TILE_TYPE_12
        // there opens it, and path holds the five cells from start to exit in order.
        assertEquals("an east-west tile in the exit cell", RoadPuzzle.TILE_TYPE_10, maze.grid[4][3]);
        assertFalse(maze.findPath(2, 1, 3, 4));
        maze.setTile(3, 4, RoadPuzzle.TILE_TYPE_12);
        assertTrue(maze.findPath(2, 1, 3, 4));
        byte[][] route = {{2, 1}, {2, 2}, {2, 3}, {2, 4}, {3, 4}};
        for (int i = 0; i < route.length; i++) {
            assertArrayEquals(route[i], maze.path[i]);
        }

        maze = columnToExit();
        maze.setTile(3, 4, RoadPuzzle.TILE_TYPE_12);
        // The same route with TILE_TYPE_12 in the start cell as well finds nothing.
        maze.setTile(2, 1, RoadPuzzle.TILE_TYPE_12);
        assertFalse("the first cell does not open north", maze.findPath(2, 1, 3, 4));
    }

    @Test
    public void ballCrossesEastWestTilesTheWayItCame() {
        RoadPuzzle maze = new RoadPuzzle(game.canvas);
        while (maze.state != RoadPuzzle.STATE_IDLE) {
            maze.update();
        }
        // east along row 1, down column 4, west along row 3, then down to the exit cell
        int[][] route = {{2, 1, 3}, {3, 1, 10}, {4, 1, 12}, {4, 2, 5}, {4, 3, 9}, {3, 3, 10}, {2, 3, 14}, {2, 4, 3}, {3, 4, 12}};
        for (int[] cell : route) {
            maze.setTile(cell[0], cell[1], cell[2]);
        }
        assertTrue(maze.findPath(2, 1, 3, 4));
        // State 3 with stepCount 0 sets the ball off along the found path, the state playMaze
        // waits on after a route is made.
        maze.state = 3;
        maze.stepCount = 0;
        int[] leftAt = new int[route.length];
        // leftAt keeps, for each path index, the ballX after the last update made while that cell
        // was current.
        while (maze.state == 3) {
            int cell = maze.pathIndex;
            maze.update();
            leftAt[cell] = maze.ballX;
        }
        // Cells 1 and 5 both hold tile 10: ballX on leaving cell 1 is 40 more than on leaving cell
        // 0, and on leaving cell 5 40 less than on leaving cell 4.
        assertEquals("entered from the west, it goes east", leftAt[0] + 40, leftAt[1]);
        assertEquals("entered from the east, it goes west", leftAt[4] - 40, leftAt[5]);
    }

    /** North-south tiles down column 2 to the corner above the exit cell. */
    private static RoadPuzzle columnToExit() {
        RoadPuzzle maze = new RoadPuzzle(game.canvas);
        for (int row = 1; row <= 3; row++) {
            maze.setTile(2, row, RoadPuzzle.TILE_TYPE_5);
        }
        return maze;
    }

    @Test
    public void onlyANeighbourOfTheGapSlides() {
        PuzzleScreen puzzle = new PuzzleScreen(game.canvas);
        puzzle.gameState = PuzzleScreen.STATE_PUZZLE;
        int[][] start = new int[3][];
        for (int row = 0; row < 3; row++) {
            start[row] = puzzle.board[row].clone();
        }
        // The gap starts at (2, 2): (0, 0) is far from it, (1, 1) diagonal and (2, 2) the gap
        // itself, so nothing moves and moveCount stays 0.
        puzzle.moveTile(0, 0);
        puzzle.moveTile(1, 1);
        puzzle.moveTile(2, 2);
        assertEquals("far, diagonal and the gap itself stay", 0, puzzle.moveCount);
        assertArrayEquals(start, puzzle.board);

        // (1, 2) is directly above the gap, so its tile drops into (2, 2), 8 takes its place and
        // the blank position follows.
        puzzle.moveTile(1, 2);
        assertEquals(1, puzzle.moveCount);
        assertEquals(start[1][2], puzzle.board[2][2]);
        assertEquals(8, puzzle.board[1][2]);
        assertEquals(1, puzzle.blankRow);
        assertEquals(2, puzzle.blankCol);
    }

    @Test
    public void loadingWithNoRecordLeavesTheFlags() throws Exception {
        Game.deleteSaves();
        boolean[] flags = {true, false, true, false};
        // With the store deleted there is no record: loadFlags returns false and the flags passed
        // in keep their values.
        assertFalse(new SaveStore(flags).loadFlags());
        assertArrayEquals(new boolean[] {true, false, true, false}, flags);
    }

    @Test
    public void barFileGivesItsStringsAndImages() {
        // test.bar: the strings "线索" and "clue", a red 2x1 image and a blue 1x3 one
        BarResource bar = new BarResource("/test.bar");
        // Indices count from 0: string 1 is the second, image 1 the blue 1x3 one.
        assertEquals("clue", bar.getString(1));
        assertArrayEquals(new String[] {"线索", "clue"}, bar.getStrings());
        Image blue = bar.getImage(1);
        assertEquals(1, blue.getWidth());
        assertEquals(3, blue.getHeight());
        assertEquals(0x0000ff, Game.rgb(blue, 0, 2));
        Image[] all = bar.getImages();
        assertEquals(2, all.length);
        assertEquals(2, all[0].getWidth());
        assertEquals(0xff0000, Game.rgb(all[0], 1, 0));
    }

    @Test
    public void barFileReadsWholeFromAStreamThatGivesAByteAtATime() throws Exception {
        // Defines BarResource again from its own class file and hands out resource streams that
        // give at most one byte per read and skip at most one byte per call; the results match the
        // normal class only if every part is read whole.
        ClassLoader trickle = new ClassLoader(RulesTest.class.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Every other class comes from the parent, so only BarResource is defined anew,
                // with this loader as its loader.
                if (!name.equals("BarResource")) {
                    return super.loadClass(name, resolve);
                }
                try (InputStream in = getParent().getResourceAsStream("BarResource.class")) {
                    byte[] code = in.readAllBytes();
                    return defineClass(name, code, 0, code.length);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
            }

            @Override
            public InputStream getResourceAsStream(String name) {
                return new FilterInputStream(getParent().getResourceAsStream(name)) {
                    @Override
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 1));
                    }

                    @Override
                    public long skip(long n) throws IOException {
                        return super.skip(Math.min(n, 1));
                    }
                };
            }
        };
        // This class is not the test's BarResource, so its methods are called by reflection and
        // their results compared with a normally loaded instance.
        Class<?> barClass = trickle.loadClass("BarResource");
        Object bar = barClass.getConstructor(String.class).newInstance("/test.bar");
        BarResource whole = new BarResource("/test.bar");
        assertEquals("clue", barClass.getMethod("getString", int.class).invoke(bar, 1));
        assertArrayEquals(new String[] {"线索", "clue"}, (String[]) barClass.getMethod("getStrings").invoke(bar));
        assertArrayEquals(whole.readBlob(1), (byte[]) barClass.getMethod("readBlob", int.class).invoke(bar, 1));
        assertArrayEquals(whole.readAllBlobs(), (byte[][]) barClass.getMethod("readAllBlobs").invoke(bar));
    }

    @Test
    public void numberHelpers() {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; i++) {
            // Bounds given as (5, 3); 300 draws must stay within 3 to 5 and hit each value.
            int value = SpriteUtil.randomInRange(5, 3);
            assertTrue(value >= 3 && value <= 5);
            seen[value - 3] = true;
        }
        assertArrayEquals("both bounds included", new boolean[] {true, true, true}, seen);

        // (0, 0, 10, 10) and (10, 10, 5, 5) touch at (10, 10), which counts; starting at x 11
        // leaves a gap and does not.
        assertTrue("touching edges overlap", SpriteUtil.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
        assertFalse(SpriteUtil.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));

        int[] digits = new int[5];
        // digits[0] takes the count and the digits follow from the most significant: 1234 gives 4,
        // then 1, 2, 3, 4; 0 gives one digit, 0.
        SpriteUtil.splitDigits(1234, digits);
        assertArrayEquals(new int[] {4, 1, 2, 3, 4}, digits);
        SpriteUtil.splitDigits(0, digits);
        assertArrayEquals(new int[] {1, 0}, new int[] {digits[0], digits[1]});

        int[] values = {3, 1, 2, 5};
        SpriteUtil.sortArray(values, true);
        assertArrayEquals(new int[] {5, 3, 2, 1}, values);
        SpriteUtil.sortArray(values, false);
        assertArrayEquals(new int[] {1, 2, 3, 5}, values);
    }

    @Test
    public void turnedRegionLandsWhereItsOffsetsSay() {
        // A 4x2 source: a green column 0 outside the region (1, 0, 3x2), whose top-left is red.
        Image source = Image.createImage(4, 2);
        Graphics s = source.getGraphics();
        s.setColor(0xffffff);
        s.fillRect(0, 0, 4, 2);
        s.setColor(0x00ff00);
        s.fillRect(0, 0, 1, 2);
        s.setColor(0xff0000);
        s.fillRect(1, 0, 1, 1);

        // the turns and flips, and where the red corner must land from (10, 5)
        int[][] expected = {
            {SpriteUtil.TRANS_ROT270, 11, 5}, {SpriteUtil.TRANS_ROT180, 12, 6}, {SpriteUtil.TRANS_ROT90, 10, 7},
            {SpriteUtil.TRANS_MIRROR, 12, 5}, {SpriteUtil.TRANS_MIRROR_ROT180, 10, 6}, {SpriteUtil.TRANS_MIRROR_ROT90, 10, 5},
        };
        for (int[] e : expected) {
            Image screen = Image.createImage(20, 20);
            Graphics g = screen.getGraphics();
            g.setColor(0);
            g.fillRect(0, 0, 20, 20);
            // The region is the 3x2 area right of the green column, holding one red and five white
            // pixels; TRANS_ROT180 must put red at (12, 6), the far corner of the area drawn at
            // (10, 5), and TRANS_MIRROR at (12, 5).
            SpriteUtil.drawSpriteRegion(g, source, 1, 0, 3, 2, e[0], 10, 5);
            int red = 0, white = 0, green = 0;
            for (int y = 0; y < 20; y++) {
                for (int x = 0; x < 20; x++) {
                    int rgb = Game.rgb(screen, x, y);
                    red += rgb == 0xff0000 ? 1 : 0;
                    white += rgb == 0xffffff ? 1 : 0;
                    green += rgb == 0x00ff00 ? 1 : 0;
                }
            }
            String t = "transform " + e[0];
            assertEquals(t, 0xff0000, Game.rgb(screen, e[1], e[2]));
            // One red, five white and no green mean the whole region was drawn once and nothing
            // beside it.
            assertEquals(t + ": one corner", 1, red);
            assertEquals(t + ": the rest of the region", 5, white);
            assertEquals(t + ": nothing from outside it", 0, green);
        }
    }
}
