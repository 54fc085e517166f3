/*
 * Runs one investigation scene as a per-frame state machine: update reads keys and moves the
 * dialogue, cursor and item flags, while paint draws the current layers and also advances every
 * animation counter. The scene starts with paced two-line dialogue (chapter and textIndex). At
 * chapter 13 it switches to a 3x3 sliding puzzle driven by handleKeys and moveTile. After the
 * puzzle, the dialogue resumes, then a bar transition opens a room where the cursor picks up two
 * items, each with its own text pages. The fields mode, scene, state, gameState and subStep are
 * shared by update and the paint methods, so their values decide which branch either side takes.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PuzzleScreen {
    MainCanvas game;

    /**
     * subStep is the text-box unroll step (0 to 2); textStep is how many of a page's two lines are
     * shown; textIndex is the first of the two messages entries on the current page.
     */
    int subStep, iconX, iconY, textStep, textIndex;
    int animPhase, mode, cursorX, cursorY, scene;

    /**
     * Sentinel values compared against animPhase, mode, scene, state, letterState and scrollState;
     * several share numbers across groups, so only compare each against its own field.
     */
    static final int PHASE_SHOW = 6, PHASE_DROP = -6, PHASE_END = 7;
    static final int MODE_ENVELOPE = -2, MODE_READY = -1, MODE_GIVE = -10, MODE_OPEN = 10;
    static final int MODE_START = -3, MODE_INTRO = 1, MODE_SCROLL = 2, MODE_IDLE = -5;
    static final int SCENE_GAME = 4, SCENE_ROOM = 5, SCENE_CLOSED = -4;
    static final int STATE_PUZZLE = -8, STATE_SOLVED = -9;
    static final int LETTER_DONE = 11, SCROLL_DONE = -11;

    /**
     * Vertical offset added to most room coordinates, so the letter item at startY + 116 sits at y
     * = 166.
     */
    private final int startY = 50;
    /**
     * Four fixed 3x3 starting boards in row-major order; each ends in 8, which matches blankRow
     * and blankCol starting at (2,2).
     */
    int[][] shuffleOrders = new int[][]{{2, 7, 5, 1, 0, 6, 4, 3, 8}, {1, 6, 7, 5, 2, 3, 4, 0, 8}, {1, 6, 0, 3, 2, 7, 5, 4, 8}, {2, 5, 0, 6, 4, 7, 3, 1, 8}};

    /**
     * chapter counts dialogue presses in the opening scene; page n is at textIndex 2n.
     */
    int chapter, state;
    int slotIndex, moveCount, spinnerX, spinnerY, spinnerStep, suspectStep, cursorStep;
    int gameState;
    boolean flashing, completing;
    int blankRow, blankCol;
    Image[] tiles;
    /**
     * board[row][col] holds a tile number 0 to 8; the cell holding 8 is tracked by blankRow and
     * blankCol rather than read from the array.
     */
    int[][] board = new int[3][3];
    /**
     * frame is shared by the bar transition and the solved-picture display, and each resets it to
     * 0 when it ends; letterState and scrollState become LETTER_DONE and SCROLL_DONE once their
     * item is taken.
     */
    int frame, letterState, scrollState;

    Image backgroundImage, slotImage, envelopeImage, panelImage, deskImage;
    Image iconSheet, introImage, overlayImage, cursorImage;
    BarResource loader;
    /**
     * Four 18x25 frames laid out side by side in slotImage, cycled by paintSlots.
     */
    int[][] slotRects = new int[][]{{0, 0, 18, 25}, {18, 0, 18, 25}, {36, 0, 18, 25}, {54, 0, 18, 25}};


    /**
     * Cursor clamp box used by update; paintCursor overwrites it every frame with per-mode limits,
     * so these constructor values only matter before the room is first drawn.
     */
    int maxX, maxY, minX, minY, barWidth;

    /**
     * loadImages must run before loadTiles, because loadTiles reads tiles 9 to 17 from the loader
     * that loadImages creates.
     */
    public PuzzleScreen(MainCanvas game) {
        this.game = game;

        this.loadImages();
        this.loadTiles();

        this.scene = SCENE_GAME;
        this.mode = MODE_START;
        this.animPhase = PHASE_DROP;
        // Starts at STATE_SOLVED, so the puzzle board is not drawn and getTileImage returns tiles
        // in picture order until chapter 13.
        this.gameState = -9;
        this.spinnerX = 82;
        this.spinnerY = startY + 124;
        this.iconX = 80;
        this.iconY = 0;
        this.cursorX = 73;
        this.cursorY = startY + 34;
        this.blankRow = 2;
        this.blankCol = 2;
        this.minX = 0;
        this.minY = 35;
        this.maxX = 176;
        this.maxY = 208;
        this.barWidth = 88;
    }

    /**
     * Layers are drawn in order: intro, room with items and cursor, puzzle board, bar transition,
     * solved picture. Each later layer is drawn over the earlier ones, and most branches also step
     * counters, so one paint call equals one animation frame.
     */
    public void paint(Graphics g) {

        if (scene == SCENE_GAME) {
            this.paintIntro(g);
        }
        // The room layer is drawn only in the room modes; MODE_START and MODE_IDLE skip it.
        if (mode == MODE_READY || mode == MODE_ENVELOPE || mode == MODE_INTRO || mode == MODE_SCROLL || mode == MODE_OPEN || mode == MODE_GIVE) {
            SpriteUtil.drawSpriteRect(g, backgroundImage, 0, 0, 176, 208, 0, 0);
            this.paintSlots(g);
            this.paintOverlay(g);
            this.paintCursor(g);

            if (mode == MODE_OPEN) {
                this.paintEnvelope(g, 0);
            }

            if (mode == MODE_ENVELOPE) {
                this.paintEnvelope(g, 31);
            }
        }

        if (this.gameState == STATE_PUZZLE) {
            SpriteUtil.drawSpriteRect(g, game.panelSprite, 0, 0, 176, 208, 0, 0);
            this.paintBoard(g);
        }

        // black bars closing in from both sides before the room opens
        if (flashing) {
            SpriteUtil.drawSpriteRect(g, backgroundImage, 0, 0, 176, 208, 0, 0);
            // With barWidth starting at 88, the two bars meet at the screen centre and then shrink
            // by 15 per frame: 88, 73, 58, 43, 28, 13. On the seventh call the room opens in
            // MODE_READY.
            if (frame < 6) {
                g.setColor(0, 0, 0);
                g.fillRect(0, 30, barWidth, 148);
                g.fillRect(176 - barWidth, 30, barWidth, 148);

                ++frame;
                barWidth -= 15;

            } else {
                mode = MODE_READY;
                flashing = false;
                frame = 0;
            }
        }

        // show the finished picture for a few frames, then return to the dialogue
        if (completing) {
            SpriteUtil.drawSpriteRect(g, game.panelSprite, 0, 0, 176, 208, 0, 0);
            // 12 frames of the whole picture. getTileImage now returns tiles in picture order,
            // because gameState is already STATE_SOLVED, so the gap cell shows tile 8.
            if (frame < 12) {
                for (int row = 0; row < 3; ++row) {
                    for (int col = 0; col < 3; ++col) {
                        g.drawImage(this.getTileImage(row, col), 12 + col * 50, 28 + row * 50, Graphics.TOP | Graphics.LEFT);
                    }
                }

                ++frame;
                // Returning here keeps the state from being reset until all 12 frames have been
                // drawn.
                return;
            }

            // Returns to the opening dialogue with the box fully unrolled. textIndex is still 26
            // from chapter 13, so that page is shown next.
            frame = 0;
            completing = false;
            scene = SCENE_GAME;
            state = MODE_IDLE;
            animPhase = PHASE_SHOW;
        }
    }

    /**
     * During the puzzle, board contents index tiles and the gap yields null. Otherwise it returns
     * the solved order, e.g. (1,2) gives tiles[5].
     */
    public Image getTileImage(int row, int col) {
        if (this.gameState == STATE_PUZZLE) {
            if (row == this.blankRow && col == this.blankCol) {
                return null;
            }

            return this.tiles[this.board[row][col]];
        }
        return this.tiles[col + row * 3];
    }

    /**
     * Solved only when every cell holds row * 3 + col, which also requires tile 8 back at (2,2).
     */
    private boolean isSolved() {
        for (int row = 0; row < 3; ++row) {
            for (int col = 0; col < 3; ++col) {
                if (this.board[row][col] != row * 3 + col) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Images 0 to 8 of the resource are screen art; 9 to 17 are the puzzle tiles read by
     * loadTiles. One exception stops the remaining assignments and leaves those fields null.
     */
    private void loadImages() {
        try {
            this.loader = new BarResource("/image/wuHuan/wuhuan.bar");
            this.backgroundImage = this.loader.getImage(0);
            this.slotImage = this.loader.getImage(1);
            this.envelopeImage = this.loader.getImage(2);
            this.cursorImage = this.loader.getImage(3);
            this.introImage = this.loader.getImage(4);
            this.iconSheet = this.loader.getImage(5);
            this.overlayImage = this.loader.getImage(6);
            this.deskImage = this.loader.getImage(7);
            this.panelImage = this.loader.getImage(8);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Three stages: the figure walks up by 2 per frame from y = 174 to 40 (67 frames), then the
     * icon drops from y = 0 to 16 in 8 frames, then the still icon is shown with the text box for
     * the current animPhase.
     */
    public void paintIntro(Graphics g) {
        SpriteUtil.drawSpriteRect(g, this.introImage, 0, 0, 176, 208, 0, 0);
        if (spinnerY > 40) {
            this.paintSpinner(g);
            spinnerY -= 2;
        } else {
            if (iconY < 16) {
                paintSuspect(g);
                iconY += 2;

            } else {
                SpriteUtil.drawSpriteRect(g, iconSheet, 0, 0, 17, 28, iconX, iconY);
                // PHASE_DROP opens the mirrored box from the right with text at x = 18; PHASE_SHOW
                // opens the left box with text at x = 50.
                switch (animPhase) {
                    case PHASE_DROP:
                        this.textX = 18;
                        paintTextBoxRight(g, 0x2000);
                        break;
                    case PHASE_SHOW:
                        this.textX = 50;
                        paintTextBox(g, 0x0);
                        break;
                }


            }

            SpriteUtil.drawSpriteRect(g, game.detectiveSprite, 0, 48, 15, 24, spinnerX, spinnerY);
        }
        SpriteUtil.drawSpriteRect(g, overlayImage, 0, 0, 99, 96, 68, 51);
    }

    /**
     * A tile that fails to load stays null, and paintBoard draws it as a black cell like the gap.
     * If loadImages failed, the loader is null and every getImage call is caught here.
     */
    public void loadTiles() {
        this.tiles = new Image[9];
        for (int i = 0; i < 9; ++i) {
            try {
                this.tiles[i] = this.loader.getImage(i + 9);
            } catch (Exception e) {
                this.tiles[i] = null;
            }
        }

        // pick one of the fixed scrambles based on the clock
        int orderIndex = (int) (System.currentTimeMillis() % this.shuffleOrders.length);
        for (int i = 0; i < 3; ++i) {
            for (int j = 0; j < 3; ++j) {
                this.board[i][j] = this.shuffleOrders[orderIndex][i * 3 + j];
            }
        }
    }

    /**
     * An eight-step walk cycle: steps 0-1 use frame x = 24, 2-3 use x = 0, 4-5 use x = 48 shifted
     * 1 px left, and 6-7 use x = 0 again before wrapping.
     */
    public void paintSpinner(Graphics g) {
        switch (spinnerStep) {
            case 0:
            case 1:
                SpriteUtil.drawSpriteRect(g, game.detectiveSprite, 24, 48, 15, 24, spinnerX, spinnerY);
                spinnerStep++;
                break;

            case 2:
            case 3:
                SpriteUtil.drawSpriteRect(g, game.detectiveSprite, 0, 48, 15, 24, spinnerX, spinnerY);
                spinnerStep++;
                break;

            case 4:
            case 5:
                SpriteUtil.drawSpriteRect(g, game.detectiveSprite, 48, 48, 15, 24, spinnerX - 1, spinnerY);
                spinnerStep++;
                break;
            case 6:
                SpriteUtil.drawSpriteRect(g, game.detectiveSprite, 0, 48, 15, 24, spinnerX, spinnerY);
                spinnerStep++;
                break;
            case 7:
                SpriteUtil.drawSpriteRect(g, game.detectiveSprite, 0, 48, 15, 24, spinnerX, spinnerY);
                spinnerStep = 0;
                break;
        }
    }

    /**
     * Same eight-step cycle as paintSpinner, using iconSheet frames at x = 17, 0 and 34.
     */
    public void paintSuspect(Graphics g) {
        switch (suspectStep) {
            case 0:
            case 1:
                SpriteUtil.drawSpriteRect(g, iconSheet, 17, 0, 17, 28, iconX, iconY);
                suspectStep++;
                break;

            case 2:
            case 3:
                SpriteUtil.drawSpriteRect(g, iconSheet, 0, 0, 17, 28, iconX, iconY);
                suspectStep++;
                break;
            case 4:
            case 5:
                SpriteUtil.drawSpriteRect(g, iconSheet, 34, 0, 17, 28, iconX, iconY);
                suspectStep++;
                break;
            case 6:
                SpriteUtil.drawSpriteRect(g, iconSheet, 0, 0, 17, 28, iconX, iconY);
                suspectStep++;
                break;
            case 7:
                SpriteUtil.drawSpriteRect(g, iconSheet, 0, 0, 17, 28, iconX, iconY);
                suspectStep = 0;
                break;
        }
    }

    public void paintBoard(Graphics g) {
        if (this.gameState == STATE_PUZZLE) {
            // Cells are 50 pixels wide from (12,28). The gap, which returns null, is filled black.
            for (int row = 0; row < 3; ++row) {
                for (int col = 0; col < 3; ++col) {
                    Image image = this.getTileImage(row, col);
                    if (image != null) {
                        g.drawImage(image, 12 + col * 50, 28 + row * 50, Graphics.TOP | Graphics.LEFT);
                    } else {
                        g.setColor(0, 0, 0);
                        g.fillRect(12 + col * 50, 28 + row * 50, 50, 50);
                    }
                }
            }

            g.setColor(255, 255, 255);

            // Four lines each way, 50 px apart from 12 to 162 and from 28 to 178, outline the
            // three cells per row and column.
            for (int i = 0; i <= 3; ++i) {
                g.drawLine(12, 28 + i * 50, 162, 28 + i * 50);
                g.drawLine(12 + i * 50, 28, 12 + i * 50, 178);
            }

        }
    }

    /**
     * Reads input once per frame. Dialogue presses count only when state is MODE_IDLE, which
     * paintTextBox sets when the box finishes unrolling, so a press during the unroll is ignored.
     */
    public void update() {
        // The save menu is blocked while state is MODE_IDLE, i.e. while a dialogue page waits for
        // a press.
        if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_SOFT_LEFT) && state != MODE_IDLE) {
            game.state = MainCanvas.STATE_SAVE;
            game.savedState = MainCanvas.STATE_PUZZLE;
            game.savedMenuIndex = game.menuIndex;
            game.menuIndex = 0;
        }
        // advance the opening dialogue
        if (this.scene == SCENE_GAME && state == MODE_IDLE && mode == MODE_START) {
            if (MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                // Each press moves two messages forward and replays the unroll from subStep 0;
                // textStep 0 shows the first line before both.
                textIndex += 2;
                chapter++;
                textStep = 0;
                System.out.println(chapter);
                // Chapters 1 to 12 alternate the speaker by choosing the left (PHASE_SHOW) or
                // mirrored right (PHASE_DROP) box.
                if (chapter < 13) {
                    switch (chapter) {
                        case 1:
                        case 2:
                        case 4:
                        case 7:
                        case 10:
                        case 12:
                            animPhase = PHASE_SHOW;
                            subStep = 0;
                            break;
                        case 3:
                        case 5:
                        case 6:
                        case 8:
                        case 9:
                        case 11:
                            animPhase = PHASE_DROP;
                            subStep = 0;
                            break;
                    }
                } else if (chapter == 13) {
                    scene = SCENE_ROOM;
                    state = 7;
                    gameState = STATE_PUZZLE;
                    animPhase = PHASE_END;
                } else if (chapter < 16 && chapter > 13) {
                    System.out.println("zzzzzzzz" + chapter);
                    switch (chapter) {
                        case 14:
                            animPhase = PHASE_SHOW;
                            subStep = 0;
                            break;
                        case 15:
                            animPhase = PHASE_DROP;
                            subStep = 0;
                            break;
                    }
                } else if (chapter == 16) {
                    scene = SCENE_ROOM;
                    state = 7;
                    animPhase = PHASE_END;
                    flashing = true;
                    subStep = 0;
                }
            }
        }

        // free cursor movement in the room
        if (scene != SCENE_GAME && gameState != STATE_PUZZLE && mode != MODE_START && (mode != MODE_ENVELOPE && mode != MODE_INTRO && mode != MODE_OPEN)) {
            // Moves 8 px per held frame and then clamps, so a step that overshoots (e.g. cursorY
            // 33 with minY 30) ends exactly on the limit.
            if (MainCanvas.isHeld(MainCanvas.UP_COMBO) && cursorY > minY) {
                cursorY -= 8;
            }
            if (MainCanvas.isHeld(MainCanvas.DOWN_COMBO) && cursorY < maxY) {
                cursorY += 8;
            }
            if (MainCanvas.isHeld(MainCanvas.LEFT_COMBO) && cursorX > minX) {
                cursorX -= 8;
            }
            if (MainCanvas.isHeld(MainCanvas.RIGHT_COMBO) && cursorX < maxX) {
                cursorX += 8;
            }
            if (cursorY < minY) {
                cursorY = minY;
            } else if (cursorY > maxY) {
                cursorY = maxY;
            }
            if (cursorX > maxX) {
                cursorX = maxX;
            } else if (cursorX < minX) {
                cursorX = minX;
            }

            // Hover hotspots. Hovering over an item that is not yet taken shows the pointing
            // animation (MODE_SCROLL); pressing opens its text and marks it taken. In MODE_GIVE
            // these checks are skipped, so the mode survives until the drop check below.
            if (mode != MODE_OPEN && mode != MODE_INTRO && mode != MODE_GIVE) {
                // Matches the item paintOverlay draws at (109, startY + 81); pressing gives
                // MODE_OPEN, whose text starts at 42.
                if (SpriteUtil.rectsOverlap(cursorX, cursorY, 12, 18, 109, startY + 81, 17, 8)) {
                    System.out.println("scroll");
                    if (scrollState != SCROLL_DONE) {
                        mode = MODE_SCROLL;
                        if (MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                            mode = MODE_OPEN;
                            scrollState = SCROLL_DONE;
                        }
                    }
                } else if (SpriteUtil.rectsOverlap(cursorX, cursorY, 12, 18, 82, startY + 114, 17, 8)) {
                    System.out.println("letter");
                    if (letterState != LETTER_DONE) {
                        mode = MODE_SCROLL;
                        if (MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                            mode = MODE_INTRO;
                            letterState = LETTER_DONE;
                            textIndex = 32;
                        }
                    }
                } else {
                    mode = MODE_READY;
                }
            }

            // Checked against a point 20 px above the cursor. This only fires in modes other than
            // READY and INTRO, such as GIVE after the first item's text, and it moves on to the
            // MODE_ENVELOPE pages.
            if (mode != MODE_READY && mode != MODE_INTRO && SpriteUtil.rectsOverlap(cursorX, cursorY - 20, 15, 15, 39, 75, 15, 18)) {
                mode = MODE_ENVELOPE;
            }

        }
    }

    /**
     * The box unrolls over three frames at widths 58, 117 and 176. At the third step it sets
     * MODE_IDLE and draws the text. subStep then stays 2 until a caller resets it.
     */
    public void paintTextBox(Graphics g, int frame) {
        switch (subStep) {
            case 0:
                SpriteUtil.drawSpriteRect(g, game.textBoxImage, 0, 0, 58, 50, 0, startY + 108);
                ++subStep;
                break;
            case 1:
                SpriteUtil.drawSpriteRect(g, game.textBoxImage, 0, 0, 117, 50, 0, startY + 108);
                ++subStep;
                break;
            case 2:
                SpriteUtil.drawSpriteRect(g, game.textBoxImage, 0, 0, 176, 50, 0, startY + 108);
                state = MODE_IDLE;
                this.drawDialogText(g, textX);
                break;
        }

        SpriteUtil.drawSpriteRect(g, game.imgSlotFrames, 99, 0, 47, 50, 0, startY + 108);
    }

    /**
     * Mirrored box anchored to the right edge: 118 + 58 and 59 + 117 both equal 176, so it grows
     * leftward.
     */
    public void paintTextBoxRight(Graphics g, int frame) {
        switch (subStep) {
            case 0:
                SpriteUtil.drawSpriteRegion(g, game.textBoxImage, 0, 0, 58, 50, SpriteUtil.TRANS_MIRROR, 118, 158);
                ++subStep;
                break;
            case 1:
                SpriteUtil.drawSpriteRegion(g, game.textBoxImage, 0, 0, 117, 50, SpriteUtil.TRANS_MIRROR, 59, 158);
                ++subStep;
                break;
            case 2:
                SpriteUtil.drawSpriteRegion(g, game.textBoxImage, 0, 0, 176, 50, SpriteUtil.TRANS_MIRROR, 0, 158);
                state = MODE_IDLE;
                this.drawDialogText(g, textX);
                break;
        }

        SpriteUtil.drawSpriteRect(g, game.imgSlotFrames, 0, 0, 49, 50, 130, 158);
    }

    /**
     * Besides drawing the pointer, this sets the clamp box that update uses on the next frame.
     * MODE_READY hides the pointer once both items are taken.
     */
    public void paintCursor(Graphics g) {
        switch (mode) {
            case MODE_READY:
                if (letterState != LETTER_DONE || scrollState != SCROLL_DONE) {
                    SpriteUtil.drawSpriteRect(g, game.fingerSprite, 0, 0, 16, 21, cursorX, cursorY);
                }
                minX = 0;
                minY = 30;
                maxX = 160;
                maxY = 157;
                break;
            case MODE_GIVE:
            case MODE_OPEN:
                SpriteUtil.drawSpriteRect(game.graphics, game.fingerSprite, 39, 0, 23, 26, cursorX - 3, cursorY - 2);
                minX = 15;
                minY = 53;
                maxX = 156;
                maxY = 155;
                break;
            case MODE_SCROLL:
                // A four-step pointing cycle: the large frame for two steps, then the plain
                // pointer for two.
                switch (cursorStep) {
                    case 0:
                    case 1:
                        SpriteUtil.drawSpriteRect(g, game.fingerSprite, 16, 0, 23, 30, cursorX - 3, cursorY - 4);
                        cursorStep++;
                        break;
                    case 2:
                        SpriteUtil.drawSpriteRect(g, game.fingerSprite, 0, 0, 16, 21, cursorX, cursorY);
                        cursorStep++;
                        break;
                    case 3:
                        SpriteUtil.drawSpriteRect(g, game.fingerSprite, 0, 0, 16, 21, cursorX, cursorY);
                        cursorStep = 0;
                        break;
                }
                break;
        }
    }

    public void paintDesk(Graphics g) {
        SpriteUtil.drawSpriteRect(g, deskImage, 0, 0, 80, 80, 48, startY + 14);
        SpriteUtil.drawSpriteRect(g, panelImage, 0, 0, 54, 33, 60, startY + 37);
    }

    /**
     * Items are drawn until taken. Text modes then page on presses seen only at subStep 2, so a
     * press is accepted only after the box is fully open.
     */
    public void paintOverlay(Graphics g) {
        if (letterState != LETTER_DONE) {
            SpriteUtil.drawSpriteRect(g, envelopeImage, 0, 0, 17, 8, 82, startY + 116);
        }
        if (scrollState != SCROLL_DONE) {
            SpriteUtil.drawSpriteRect(g, envelopeImage, 17, 0, 18, 8, 109, startY + 81);
        }

        switch (mode) {
            case MODE_GIVE:
                break;
            case MODE_INTRO:
                this.textX = 50;
                this.paintDesk(g);
                this.paintTextBox(g, 0);
                // Pages 32, 34, 36, 38 and 40; the press on 40 returns to MODE_READY with
                // textIndex at 42.
                if (subStep == 2 && MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                    if (textIndex >= 40) {
                        state = 7;
                        mode = MODE_READY;
                    }
                    subStep = 0;
                    textIndex += 2;
                }
                return;
            case MODE_OPEN:
                this.textX = 50;
                // Forced to 42 every frame, so the page stays fixed until pressed; the press moves
                // to MODE_GIVE with 44.
                textIndex = 42;
                this.paintTextBox(g, 0);
                if (subStep == 2 && MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                    state = 7;
                    mode = MODE_GIVE;
                    subStep = 0;
                    textIndex += 2;
                }
                // MODE_OPEN and MODE_GIVE break rather than return, so they are the only modes
                // that draw the carried image under the pointer below.
                break;
            case MODE_ENVELOPE:
                this.textX = 50;
                this.paintTextBox(g, 0);
                if (subStep == 2 && MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {
                    // Pages 44, 46 and 48; the press on 48 returns to MODE_READY.
                    if (textIndex >= 48) {
                        state = 7;
                        mode = MODE_READY;
                    }

                    subStep = 0;
                    textIndex += 2;
                }
                return;
            case MODE_SCROLL:
            case MODE_READY:
                // Reset each frame so that pressing on the second item starts its pages at 32.
                textIndex = 32;
                // both clues found: closing line, then leave the scene
                if (letterState == LETTER_DONE && scrollState == SCROLL_DONE) {
                    this.textX = 50;
                    // Page 50 is the closing text; it is shown only when both item flags are set.
                    textIndex = 50;
                    this.paintTextBox(g, 0);
                    if (subStep == 2 && MainCanvas.isPressedThisFrame(MainCanvas.ACTION_COMBO)) {

                        game.unlocked[3] = true;

                        // Once both clues are used, the scene unlocks index 3, then goes to the
                        // result or back to the select screen with the dialogue counters cleared.
                        if (game.isAllChecked()) {
                            game.state = MainCanvas.STATE_RESULT;
                            return;
                        }

                        game.state = MainCanvas.STATE_SELECT;
                        game.resetMenuState();
                        subStep = 0;
                        textIndex = 0;
                        chapter = 0;
                        return;
                    }
                }
                return;
            default:
                return;
        }

        SpriteUtil.drawSpriteRect(g, cursorImage, 0, 0, 31, 32, cursorX - 15, cursorY - 23);
    }

    /**
     * offsetX picks one of the two 31-px-wide frames of cursorImage: 0 in MODE_OPEN, 31 in
     * MODE_ENVELOPE.
     */
    public void paintEnvelope(Graphics g, int offsetX) {
        SpriteUtil.drawSpriteRect(g, deskImage, 0, 0, 80, 80, 48, startY + 14);
        SpriteUtil.drawSpriteRect(g, cursorImage, offsetX, 0, 31, 32, 72, startY + 38);
    }

    /**
     * Frame 0 is drawn twice per cycle, because the wrap branch draws it without advancing: 0, 1,
     * 2, 3, 0, 0, 1, 2, 3, 0, 0, and so on.
     */
    public void paintSlots(Graphics g) {
        if (this.slotIndex >= 0 && this.slotIndex < 4) {
            SpriteUtil.drawSpriteRect(g, slotImage, slotRects[slotIndex][0], slotRects[slotIndex][1], slotRects[slotIndex][2], slotRects[slotIndex][3], 39, startY + 56);
            ++slotIndex;
        } else if (slotIndex == 4) {
            slotIndex = 0;
            SpriteUtil.drawSpriteRect(g, slotImage, slotRects[slotIndex][0], slotRects[slotIndex][1], slotRects[slotIndex][2], slotRects[slotIndex][3], 39, startY + 56);
        }
    }

    // each key mask selects one board cell to slide into the gap
    public void handleKeys() {
        // Keys 1 to 9 map row by row, so key 6 targets (1,2).
        if (this.gameState == STATE_PUZZLE) {
            if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_1)) {
                moveTile(0, 0);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_2)) {
                moveTile(0, 1);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_3)) {
                moveTile(0, 2);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_4)) {
                moveTile(1, 0);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_5)) {
                moveTile(1, 1);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_6)) {
                moveTile(1, 2);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_7)) {
                moveTile(2, 0);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_8)) {
                moveTile(2, 1);
            } else if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_9)) {
                moveTile(2, 2);
            }

        }
    }

    /**
     * A tile moves only when it is directly above, below, left or right of the gap; the gap itself
     * and diagonal or distant cells are ignored and not counted.
     */
    public void moveTile(int targetRow, int targetCol) {
        if (this.gameState != STATE_PUZZLE) {
            return;
        }

        if (this.blankRow == targetRow && this.blankCol == targetCol) {
            return;
        }

        boolean moved = false;

        // Only one of these four checks can pass. After a swap the gap equals the target cell, and
        // a cell is never one step from itself.
        if (targetRow - 1 == this.blankRow && targetCol == this.blankCol) {
            swapWithBlank(targetRow, targetCol);
            moved = true;
        }

        if (targetRow + 1 == this.blankRow && targetCol == this.blankCol) {
            swapWithBlank(targetRow, targetCol);
            moved = true;
        }

        if (targetRow == this.blankRow && targetCol - 1 == this.blankCol) {
            swapWithBlank(targetRow, targetCol);
            moved = true;
        }

        if (targetRow == this.blankRow && targetCol + 1 == this.blankCol) {
            swapWithBlank(targetRow, targetCol);
            moved = true;
        }

        // When solved, gameState leaves STATE_PUZZLE, so key input stops and paint switches to the
        // 12-frame solved picture.
        if (moved) {
            ++moveCount;
            if (isSolved()) {
                gameState = STATE_SOLVED;
                completing = true;

            }
        }

    }

    /**
     * Moves the tile into the gap, and the gap takes the tile's old cell.
     */
    private void swapWithBlank(int row, int col) {
        int temp = this.board[row][col];
        this.board[row][col] = this.board[this.blankRow][this.blankCol];
        this.board[this.blankRow][this.blankCol] = temp;
        this.blankRow = row;
        this.blankCol = col;
    }

    /**
     * Each dialogue page uses two consecutive entries, so page starts are always even. There are
     * 52 entries (0 to 51), and the last page starts at 50.
     */
    String[] messages = new String[]{"您找哪位？", "", "我是胡侦探，因为圆环", "套圆环娱乐城的案件，", "我来你这里调查一下", "情况。", "好的，我有知道的一", "定告诉侦探先生。", "看起来你家主人很有", "钱啊！", "是啊，我家主人以前", "是个小商贩，去年中", "了六合彩，现在是全", "市首富啊。", "哦。案发前你家里有", "什么事情发生吗？", "我记得案发前十天有", "人送了个盒子给主人，", "里面是个馒头，还有", "张纸，主人看后大怒。", "哦，（惊喜）那个送", "信人是谁？", "不认识，我给你张图", "吧，你看看。", "好的，我看看……", "（打开图……）", "终于拼好了！原来送", "信者是真田家的管家！", "我可以到家里看看去", "不？找找线索……", "可以，进去吧……", "", "看来这封信就是真田", "管家送来的了，让我", "看看里面写啥……", "", "信中写道张倾城就是", "当年欺骗无欢的小女", "孩……原来是真田告", "诉无欢这个真相的啊", "，那真田的居心……", "真是叵测啊！", "咦，怎么是白纸，莫非", "有办法可以让它显示？", "啊，在火上烤一下，字", "出来了，原来无欢", "还是小商贩时，真田", "曾经打过无欢，还没", "收了无欢吃饭的家伙，", "无欢发誓一定要报仇！", "终于调查完了，有点眉", "目了，还要继续侦察。"};
    /**
     * Left edge of the dialogue text, set to 18 or 50 by the caller before the box is drawn.
     */
    int  textX = 0 ;

    /**
     * Step 0 draws only the first line and advances. Step 1 draws both lines at y = 174 and 189
     * and stays there, until update resets textStep for the next page.
     */
    public void drawDialogText(Graphics g, int left) {
        switch (textStep) {
            case 0:
                g.setColor(0, 74, 128);
                g.drawString(this.messages[this.textIndex], left, 174, 0);
                ++textStep;
                break;
            case 1:
                g.setColor(0, 74, 128);
                g.drawString(this.messages[this.textIndex], left, 174, 0);
                g.drawString(this.messages[this.textIndex + 1], left, 189, 0);
        }

    }

}
