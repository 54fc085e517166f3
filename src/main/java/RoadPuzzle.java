/*
 * Runs a tile-swap puzzle on a 4x4 board: the player moves a cursor and swaps two neighbouring
 * road tiles, and after each swap a depth-first search looks for a connected road from the top
 * gate to the bottom gate. Each tile value is a bitmask of its open sides, and both the search and
 * the drawing switches read it. A found route is copied into path, and update then walks the
 * player sprite along it tile by tile; the letter is collected when the sprite overlaps its icon
 * while drawing. state selects the phase: 0 is the intro walk, 1 is cursor input, 3 is the route
 * walk, and 4 and 5 show the success and retry messages.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RoadPuzzle {
	Image letterImage;
	Image backgroundImage;
	Image winImage;
	Image letterIconImage;
	Image boardImage;

	Image entranceImage; // 始末两端小门

	final int ROW_COUNT = 5;
	/**
	 * Phase value: 0 is the scripted entry walk, 1 (STATE_IDLE) is cursor and swapping, 3 is
	 * walking the found route, 4 is the letter-found text and 5 is the retry text.
	 */
	int state = 0;
	static final int STATE_IDLE = 1;

	int tickCount;
	boolean letterTaken;
	BarResource resources;
	int tileWidth = 40;
	int tileHeight = 40;
	/**
	 * Board coordinates (0 to 3, without the border) of the tile that carries the letter.
	 */
	int letterRow = 2;
	int letterCol = 0;
	/**
	 * Row 0 is shown in state 4 and row 1 in state 5, two lines at a time starting at progress.
	 */
	String[][] messages = {
			{ "哈哈！拿到两封信了。", "原来都是真田和昆仑写", "给倾城的情书，看来这",
					"两个都对张倾城一网情", "深嘛。嗯，可以去调查",
					"其他人了。", },
			{ "晕。什么线索都没得", "到，我不能离开这边", "我要再次找线索！", "" } };
	MainCanvas game;
	boolean pieceSelected;
	/**
	 * A 6x6 grid with a zero border around the 4x4 play area, so board cell (r, c) is grid[r +
	 * 1][c + 1]. The border opens nowhere, so any step off the board fails canMove's neighbour
	 * test without bounds checks. Each value ORs the side bits below; for example, 11 = 1|2|8
	 * opens north, east and west.
	 */
	int[][] grid;
	int cursorRow;
	int cursorCol;
	int selectedRow;
	int selectedCol;
	/**
	 * targetStep is the number of message lines to page through, and progress is how many have
	 * been passed; each fire press adds 2.
	 */
	int targetStep;
	int progress;

	static final int TILE_EMPTY = 0;
	static final int TILE_TYPE_3 = 3;
	static final int TILE_TYPE_5 = 5;
	static final int TILE_TYPE_7 = 7;
	static final int TILE_TYPE_9 = 9;
	static final int TILE_TYPE_10 = 10;
	static final int TILE_TYPE_11 = 11;
	static final int TILE_TYPE_12 = 12;
	static final int TILE_TYPE_4 = 4;
	static final int TILE_VARIANT_5 = 5;

	static final int NORTH_BIT = 1; // 上方向 0001
	static final int EAST_BIT = 2; // 右方向 0010
	static final int SOUTH_BIT = 4; // 下方向 0100
	static final int WEST_BIT = 8; // 左方向 1000
	static final int TILE_TYPE_8 = 8;

	static final int TILE_TYPE_2 = 2;
	/**
	 * Search frames for findPath. Index 0 is never pushed, so searchMark 0 means the stack is
	 * empty. Frames above the top have inUse 0, which is where canMove's scan stops.
	 */
	ByteState[] stack;
	/**
	 * A frame's dir is shifted through 1, 2, 4 and 8; one more shift gives 16, meaning all four
	 * sides have been tried.
	 */
	static final int DONE_CODE = 16;

	/**
	 * The search directions reuse the tile side bits, so a frame's dir can be ANDed directly with
	 * a tile; left has no MOVE_ constant and uses WEST_BIT.
	 */
	static final int MOVE_UP = 1;
	static final int MOVE_RIGHT = 2;
	static final int MOVE_DOWN = 4;
	static final int TILE_ALL_OPEN = 0xF;
	static final int TILE_TYPE_14 = 14;
	static final int TILE_TYPE_13 = 13;
	static final int TILE_TYPE_6 = 6;
	static final int TILE_VARIANT_3 = 3;

	/**
	 * Holds the route from findPath as {col, row} grid pairs in walking order. Sixteen rows cover
	 * every board cell, because the search never revisits a cell.
	 */
	byte[][] path = { { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
			{ 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
	int pathIndex;
	int stepCount;
	int ballX;
	int ballY;

	/**
	 * resetState must run after stack is allocated because it fills every slot. The grid is set
	 * only here, so resets keep the player's swaps.
	 */
	public RoadPuzzle(MainCanvas game) {
		grid = new int[][] { { 0, 0, 0, 0, 0, 0 }, { 0, 3, 11, 5, 12, 0 },
				{ 0, 5, 9, 9, 3, 0 }, { 0, 12, 10, 12, 3, 0 },
				{ 0, 5, 3, 10, 5, 0 }, { 0, 0, 0, 0, 0, 0 } };

		stack = new ByteState[50];
		this.game = game;
		resetState();
		loadImages();
	}

	/**
	 * The byte casts hold because coordinates stay within 0 to 5 and dir within 1 to 16.
	 */
	void setFrame(int mIndex, int cx, int cy, int cStatus) {
		stack[mIndex].x = (byte) cx;
		stack[mIndex].y = (byte) cy;
		stack[mIndex].dir = (byte) cStatus;
	}

	/**
	 * Frames the screen with five border tiles per edge, taken from the atlas cell at (40, 80),
	 * then centres a 176-pixel-wide backdrop and a 55x9 strip at the top.
	 */
	private void drawBackground(Graphics g) {
		for (int i = 0; i < ROW_COUNT; i++) {
			SpriteUtil.drawSpriteRect(g, boardImage, 40, 80, tileWidth,
					tileHeight, i * tileWidth, 0);
			SpriteUtil.drawSpriteRect(g, boardImage, 40, 80, tileWidth,
					tileHeight, 0, 39 + i * tileHeight);
			SpriteUtil.drawSpriteRect(g, boardImage, 40, 80, tileWidth,
					tileHeight, MainCanvas.screenWidth - tileWidth, 37 + i
							* tileHeight);
			SpriteUtil.drawSpriteRect(g, boardImage, 40, 80, tileWidth,
					tileHeight, i * tileWidth, MainCanvas.screenHeight
							- tileHeight);
		}

		g.drawImage(backgroundImage, (MainCanvas.screenWidth - 176) / 2, 0, 0);
		SpriteUtil.drawSpriteRect(g, boardImage, 80, 80, 55, 9,
				(MainCanvas.screenWidth - 55) / 2, 0);
	}

	private void drawCursor(Graphics g) {
		// Centres the four-tile board; for a 176-pixel screen, startX is (176 - 160) / 2 = 8.
		// Cursor coordinates are board-relative, so no border offset is added.
		int startX = (MainCanvas.screenWidth - 4 * tileWidth) / 2;
		int startY = 39;
		drawOutline(g, 255, 0, 0, startX + cursorCol * tileWidth, startY
				+ cursorRow * tileHeight, tileWidth, tileHeight);

		if (pieceSelected) {
			drawOutline(g, 255, 255, 0, startX + selectedCol * tileWidth,
					startY + selectedRow * tileHeight, tileWidth, tileHeight);
		}
	}

	private final void drawOutline(Graphics g, int r, int gr, int b, int x,
			int y, int w, int h) {
		g.setColor(r, gr, b);
		g.drawLine(x, y, x, y + h);
		g.drawLine(x, y, x + w, y);
		g.drawLine(x + w, y, x + w, y + h);
		g.drawLine(x, y + h, x + w, y + h);
	}

	private void drawTiles(Graphics g) {
		// sx and sy are declared outside the loops, so a tile value with no case is drawn with the
		// previous cell's source rectangle.
		int sx = 0, sy = 0;
		int startX = (MainCanvas.screenWidth - 4 * tileWidth) / 2;
		int startY = 39;

		// The top gate sits over board column 1 (grid column 2) and the bottom gate under board
		// column 2 (grid column 3), matching findPath(2, 1, 3, 4).
		g.drawImage(entranceImage, startX + 40 + 15, startY - 10, 0);
		g.drawImage(entranceImage, startX + 80 + 15, startY + 160 + 1, 0);

		for (int col = 1; col < 5; col++) {
			for (int row = 1; row < 5; row++) {
				// Picks the tile's 40x40 cell in boardImage: the top atlas row holds 5, 7, 11 and
				// 15, and the bottom row holds 10, 9, 3 and 12.
				switch (grid[row][col]) {
				case TILE_TYPE_5:
					sx = 0;
					sy = 0;
					break;
				case TILE_TYPE_3:
					sx = tileWidth * 2;
					sy = tileHeight * 1;
					break;
				case TILE_TYPE_7:
					sx = tileWidth * 1;
					sy = tileHeight * 0;
					break;
				case TILE_TYPE_11:
					sx = tileWidth * 2;
					sy = tileHeight * 0;
					break;
				case TILE_TYPE_12:
					sx = tileWidth * 3;
					sy = tileHeight * 1;
					break;
				case TILE_ALL_OPEN:
					sx = tileWidth * 3;
					sy = tileHeight * 0;
					break;
				case TILE_TYPE_9:
					sx = tileWidth * 1;
					sy = tileHeight * 1;
					break;
				case TILE_TYPE_10:
					sx = tileWidth * 0;
					sy = tileHeight * 1;
					break;
				default:
					break;
				}

				SpriteUtil.drawSpriteRect(g, boardImage, sx, sy, tileWidth,
						tileHeight, startX + tileWidth * (col - 1), startY
								+ tileHeight * (row - 1));
			}

		}
		if (!letterTaken) {
			g.drawImage(letterIconImage, startX + letterCol * tileWidth + 16,
					startY + letterRow * tileHeight + 28, 0);
			// The letter is collected during drawing, when the 24x24 sprite overlaps the 16x12
			// icon; update reads letterTaken once the walk reaches the exit.
			if (SpriteUtil.rectsOverlap(ballX, ballY, 24, 24,
					startX + letterCol * tileWidth + 16,
					startY + letterRow * tileHeight + 28, 16, 12)) {
				letterTaken = true;
			}
		}

	}

	/*
	 * 迷宫求解方法（findPath）：
	 * a. 入口点入栈；
	 * b. 取栈顶为当前点，若当前点是出口点，则堆栈中的所有点即为一条道路，算法结束；
	 * c. 依次查找当前点的四个方向，若相邻点与当前点连通且不在当前堆栈内，则将该相邻点入栈，并将其作为新的当前点，返回b；
	 * 否则查找下一个方向；
	 * d. 当找遍四个方向都找不到可行点时，将当前点从栈顶删除，以前一点为新的当前点，返回b（回溯）；
	 * e. 直到堆栈空，入口点无法到达出口点，算法结束。
	 */

	public void handleInput() {
		// The left soft key hands control to the save screen, storing this puzzle as the state to
		// return to and the current menu index.
		if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_SOFT_LEFT)) {
			game.state = MainCanvas.STATE_SAVE;
			game.savedState = MainCanvas.STATE_MAZE;
			game.savedMenuIndex = game.menuIndex;
			game.menuIndex = 0;
		}

		switch (state) {
		case STATE_IDLE:
			if (MainCanvas.isPressedThisFrame(MainCanvas.UP_COMBO)
					&& cursorRow > 0) {
				cursorRow = cursorRow - 1;
			}

			if (MainCanvas.isPressedThisFrame(MainCanvas.DOWN_COMBO)
					&& cursorRow < 3) {
				cursorRow = cursorRow + 1;
			}

			if (MainCanvas.isPressedThisFrame(MainCanvas.LEFT_COMBO)
					&& cursorCol > 0) {
				cursorCol = cursorCol - 1;
			}

			if (MainCanvas.isPressedThisFrame(MainCanvas.RIGHT_COMBO)
					&& cursorCol < 3) {
				cursorCol = cursorCol + 1;
			}

			if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_5)
					|| MainCanvas.isPressedThisFrame(MainCanvas.KEY_FIRE)) {
				if (!pieceSelected) { // 选到第1主体路径
					pieceSelected = true; // 需要移动的主体
					selectedCol = cursorCol; // 确定第一次操作按钮时候的列号
					selectedRow = cursorRow; // 确定第一次操作按钮时候的行号
				} else if (Math.abs(selectedCol - cursorCol) < 2
						&& Math.abs(selectedRow - cursorRow) < 2) { // 2个方块相邻
					// Reached when both offsets are under 2, which admits diagonal neighbours and
					// the selected tile itself; picking the same tile again swaps it with itself
					// but still runs the search.
					System.out.println("change sucess");
					// Cursor coordinates are shifted by one to skip the grid border.
					int mainTile = grid[cursorRow + 1][cursorCol + 1]; // 选中的物体
					grid[cursorRow + 1][cursorCol + 1] = grid[selectedRow + 1][selectedCol + 1]; // 交换两个方块
					grid[selectedRow + 1][selectedCol + 1] = mainTile;
					pieceSelected = false;
					// The letter belongs to whichever tile was swapped, so its coordinates follow
					// that tile.
					if (cursorCol == letterCol && cursorRow == letterRow) {
						letterCol = selectedCol;
						letterRow = selectedRow;
					} else if (selectedCol == letterCol && selectedRow == letterRow) {
						letterCol = cursorCol;
						letterRow = cursorRow;
					}
					if (findPath(2, 1, 3, 4)) { // 找到了接着表演第一次走
						System.out.println("ok");
						// Restarting stepCount and tickCount makes the walk begin with move 1 on a
						// five-tick boundary.
						state = 3;
						stepCount = 0;
						tickCount = 0;
					} else {
						System.out.println("fail");
					}

				} else {
					pieceSelected = true; // 切换新的主体
					selectedCol = cursorCol; // 覆盖新的鼠标位置给最后一次选中位置
					selectedRow = cursorRow;
				}
			}
			break;
		// Each press pages two message lines; update leaves the state once progress reaches
		// targetStep, which is 6 for success and 3 for retry.
		case 4:
		case 5:
			if (MainCanvas.isPressedThisFrame(MainCanvas.KEY_5)
					|| MainCanvas.isPressedThisFrame(MainCanvas.KEY_FIRE)) {
				if (progress < targetStep) {
					progress = progress + 2;
				}
			}
			break;
		}

	}

	/**
	 * Animation advances once every five ticks. Each route tile takes eight 5-pixel moves, 40
	 * pixels in all: moves 1 to 4 carry the sprite to the tile centre, and moves 5 to 8 carry it
	 * out through the exit side.
	 */
	public void update() {
		tickCount++;
		switch (state) {
		case 0:
			// Scripted entry: moves 1 to 3 go down 4 pixels each (ballY goes from 3 to 15), moves
			// 4 to 11 go left 2 pixels each (16 pixels in all), and move 12 hands over to cursor
			// input.
			if (tickCount % 5 == 0) {
				if (stepCount < 13) {
					stepCount++;
				}

				if (stepCount < 4) { // 走第一步
					ballY = ballY + 4;
				} else if (stepCount < 12) {
					game.lastDirection = 0; // 设置小球状态 朝向左边
					ballX = ballX - 2;

				} else {
					System.out.println("x = " + ballX);
					System.out.println("y = " + ballY);
					game.lastDirection = 1; // 设置小球状态 面向下
					state = STATE_IDLE; // 表演结束
				}
			}
			break;
		case 3: // 通过算法求证路线后的动画
			if (tickCount % 5 == 0) {
				stepCount++; // 动画帧自己计
				// Index 1 of a path entry is the row and index 0 the column.
				int row = path[pathIndex][1];
				int col = path[pathIndex][0];
				// Most cases move the sprite down first, as if it enters from the top; 12 enters
				// moving right and leaves downward, and 10 is crossed horizontally. Values with no
				// case leave the sprite still for that tile.
				switch (grid[row][col]) {
				case TILE_TYPE_5:
					ballY = ballY + 5;
					game.lastDirection = 1; // 小球状态 面向下
					break;
				case TILE_TYPE_3:
					if (stepCount <= 4) {
						ballY = ballY + 5;
						game.lastDirection = 1; // 面向下
					} else {
						ballX = ballX + 5;
						game.lastDirection = 3; // 面向右
					}
					break;
				case TILE_TYPE_7:
					if (stepCount <= 4) {
						ballY = ballY + 5;
						game.lastDirection = 1;
					} else {
						if (stepCount == 5) {
							System.out.println("row = " + row);
							System.out.println("successRoad[successRoadIndex + 1][1] = "
									+ path[pathIndex + 1][1]);
							// The next route entry decides the exit from tile 7: a larger column
							// turns right, otherwise lastDirection keeps facing down and the
							// sprite continues downward.
							if (col < path[pathIndex + 1][0]) {
								System.out.println("kkkkkkkkkkkkkkkkkk");
								game.lastDirection = 3; // 面向右
							} else {
								System.out.println("ddddddddddddddddddddd");
							}
						}

						if (game.lastDirection == 3) {
							ballX = ballX + 5;
						} else {
							ballY = ballY + 5;
						}
					}

					break;
				case TILE_TYPE_9:
					if (stepCount <= 4) {
						ballY = ballY + 5;
						game.lastDirection = 1; // 面向下
					} else {
						ballX = ballX - 5;
						game.lastDirection = 0; // 面向左
					}
					break;
				case TILE_TYPE_10:
					int startX = (MainCanvas.screenWidth - 4 * tileWidth) / 2;
					// The crossing direction is fixed on the first move: a sprite left of the tile
					// centre moves right, otherwise it moves left.
					if (stepCount == 1) {
						// Grid column col is drawn from startX + (col - 1) * tileWidth.
						if (ballX < startX + (col - 1) * tileWidth + tileWidth / 2) {
							game.lastDirection = 3; // 面向右
						} else {
							game.lastDirection = 0; // 面向左
						}
					}

					if (game.lastDirection == 0) {
						ballX = ballX - 5;
					} else {
						ballX = ballX + 5;
					}

					break;
				case TILE_TYPE_11:
					if (stepCount <= 4) {
						ballY = ballY + 5;
						game.lastDirection = 1; // 面向下
					} else {
						if (stepCount == 5) {
							// Tile 11 exits east or west according to whether the next route entry
							// lies in a higher column.
							if (col < path[pathIndex + 1][0]) {
								game.lastDirection = 3; // 面向右
							} else {
								game.lastDirection = 0; // 面向左
							}
						}

						if (game.lastDirection == 3) {
							ballX = ballX + 5;
						} else {
							ballX = ballX - 5;
						}
					}
					break;
				case TILE_TYPE_12:
					if (stepCount <= 4) {
						ballX = ballX + 5;
						game.lastDirection = 3; // 面向右
					} else {
						ballY = ballY + 5;
						game.lastDirection = 1; // 面向下
					}
					break;
				default:
					break;
				}

				// After the eighth move the sprite has crossed the tile. Grid row 4, column 3 ends
				// the walk, with the message chosen by letterTaken; any other tile moves on to the
				// next path entry.
				if (stepCount == 8) {
					stepCount = 0; // 重新陆续一次
					if (row == 4 && col == 3) {
						if (letterTaken) {
							System.out.println("end");
							state = 4; // 拿到信
							targetStep = 6;
						} else {
							System.out.println("end but not get letter");
							state = 5; // 没拿到重新找
							targetStep = 3;
						}
					} else {
						pathIndex++;
					}
				}
			}
			break;
		case 4:
			if (progress >= targetStep) {
				game.unlocked[0] = true;
				if (game.isAllChecked()) {
					game.state = MainCanvas.STATE_RESULT;
				} else {
					System.out.println("came back the selectOpp");
					game.state = MainCanvas.STATE_SELECT;
					game.resetMenuState();
				}
			}
			break;
		case 5:
			// Retry goes back to the intro walk with the sprite, letter and path reset, but the
			// board keeps its swapped tiles.
			if (progress >= targetStep) {
				System.out.println("1111");
				state = 0;
				resetState();
			}
		}

	}

	public void paint(Graphics g) {
		drawBackground(g);
		drawTiles(g);
		// The sprite frame alternates between atlas columns 24 and 48 on each move, and its row is
		// lastDirection times 24.
		SpriteUtil.drawSpriteRect(g, MainCanvas.detectiveSprite, 24
				* (stepCount % 2 + 1), 24 * game.lastDirection, 24, 24,
				ballX, ballY);
		switch (state) {
		// State 4 falls through into 5, so the win images are drawn before the shared text box;
		// states 0 and 1 draw the cursor, and the route walk draws none.
		case 4:
			g.drawImage(winImage, (MainCanvas.screenWidth - 80) / 2,
					(MainCanvas.screenHeight - 80) / 2, 0);
			g.drawImage(letterImage, (MainCanvas.screenWidth - 54) / 2,
					(MainCanvas.screenHeight - 33) / 2, 0);
		case 5:
			g.drawImage(MainCanvas.textBoxImage, 0, MainCanvas.screenHeight - 50, 0);
			SpriteUtil.drawSpriteRect(g, MainCanvas.imgSlotFrames, 100, 0,
					50, 50, 2, MainCanvas.screenHeight - 48);
			g.setColor(0, 0, 0);
			// state - 4 maps states 4 and 5 onto the two message rows.
			g.drawString(messages[state - 4][progress], 50, 174, 0);
			g.drawString(messages[state - 4][progress + 1], 50, 186, 0);
			break;
		case 0: // 最初路线的预游戏表演
		case 1:
			drawCursor(g);
			break;
		default:
			break;
		}
	}

	/**
	 * Image indexes follow the order of entries in the resource file's blob table.
	 */
	private void loadImages() {
		try {
			resources = new BarResource("/image/qingCheng/qingcheng.bar");

			backgroundImage = resources.getImage(0);
			boardImage = resources.getImage(1); // 所有路线的图集
			entranceImage = resources.getImage(2); // 始末两端小门的图集

			letterIconImage = resources.getImage(3);
			winImage = resources.getImage(4); // win图集
			letterImage = resources.getImage(5);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Also recreates all 50 stack frames, which clears every inUse flag before the next search.
	 */
	private void resetState() {
		ballX = (MainCanvas.screenWidth - 24) / 2;
		ballY = 3;
		cursorRow = 0;
		cursorCol = 0;
		selectedCol = cursorCol; // 选中的主路线方块位置记录 初始为cursor的位置
		selectedRow = cursorRow;

		for (int i = 0; i < 50; i++) {
			stack[i] = new ByteState();
		}

		pieceSelected = false; // 没选中任何主路
		letterTaken = false; // 没拿到信
		stepCount = 0;
		letterCol = 0; // 恢复 信箱在路线图的多少列上
		letterRow = 2; // 恢复 信箱在路线图的多少行上
		progress = 0; // 跳出答案后记录的时间
		pathIndex = 0; // 修通成功后走出的路线上的下标
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 2; j++) {
				path[i][j] = 0;
			}
		}
	}

	/**
	 * Iterative depth-first search between grid coordinates, given as column then row rather than
	 * pixels. The top frame tries up, right, down and left in turn; a push starts the new frame at
	 * up, and a pop falls through to the shift below, so the parent moves on to its next side. For
	 * example, from start tile 11 at (2,1): up fails on the zero border, right fails because tile
	 * 5 at (3,1) has no west side, down fails because 11 has no south bit, and left succeeds into
	 * tile 3 at (1,1).
	 */
	boolean findPath(int startX, int startY, int endX, int endY) { // 算法求解起点为(2,1) 终点为(3,4)
		int searchMark = 1;
		int x;
		int y;
		int cStatus;
		boolean found = false;
		setFrame(searchMark, startX, startY, MOVE_UP);
		stack[searchMark].inUse = 1;// 开始对堆栈置值
		System.out.println("2");
		while (searchMark != 0) {
			x = stack[searchMark].x;
			y = stack[searchMark].y;
			cStatus = stack[searchMark].dir;
			System.out.println(searchMark);
			if (x == endX && y == endY) { // 终点 (3,4)
				found = true;
				break; // 这里是找到了.
			}

			if (cStatus == DONE_CODE) { // 如果对四个方向都不行了
				stack[searchMark].inUse = 0;
				searchMark = searchMark - 1; // 回溯 上一点换下一个方向
			} else if (canMove(x, y, cStatus)) { // 每走一步之前，考虑每一个方向
				searchMark = searchMark + 1;
				stack[searchMark].inUse = 1;
				switch (cStatus) {
				case MOVE_UP:
					setFrame(searchMark, x, y - 1, MOVE_UP);
					break;
				case MOVE_DOWN:
					setFrame(searchMark, x, y + 1, MOVE_UP);
					break;
				case MOVE_RIGHT:
					setFrame(searchMark, x + 1, y, MOVE_UP);
					break;
				case WEST_BIT:
					setFrame(searchMark, x - 1, y, MOVE_UP);
					break;
				}
				continue;
			}

			// 不能移动到下一位置,换另一种方向
			stack[searchMark].dir = (byte) (stack[searchMark].dir << 1);
		}
		// Copies the frames still in use, from the start onwards, into path; after a failed search
		// none remain.
		int i = 1;
		while (stack[i].inUse > 0) {
			System.out.println("stack[" + i + "].m_x = " + stack[i].x);
			System.out.println("stack[" + i + "].m_y = " + stack[i].y);
			path[i - 1][0] = stack[i].x;
			path[i - 1][1] = stack[i].y;
			i++; // 这里已经得到了动画的轨迹了，只需要根据地图上的路径编号来走动画就可以了
		}
		if (found) {
			System.out.println("就算成功了，还要再进行一次进出两个端口的检查");
			// A connected route must also open onto both gates: the start tile needs its north
			// side and the last tile its south side. On the initial board the exit tile is 10,
			// which has no south bit, so even a route reaching it fails here. On failure every
			// frame is cleared, while path keeps the copied entries.
			if (!(((grid[stack[i - 1].y][stack[i - 1].x] & SOUTH_BIT) == SOUTH_BIT) && ((grid[stack[1].y][stack[1].x] & NORTH_BIT) == NORTH_BIT))) {
				System.out.println("检查bu成功");
				found = false;
				for (i = 0; i < 50; i++) {
					stack[i].inUse = 0;
				}
			}
			else{
				System.out.println("检查成功");
			}
		}
		return found;

	}

	/**
	 * Arguments are column then row, the reverse of the grid's index order.
	 */
	void setTile(int tCol, int tRow, int tileType) {
		grid[tRow][tCol] = tileType;
	}

	/**
	 * True only when the current tile opens toward cStatus, the neighbour opens back (for example,
	 * moving down needs the neighbour's NORTH_BIT), and the neighbour is not already a frame on
	 * the current route.
	 */
	boolean canMove(int col, int row, int cStatus) {
		if (0 == (grid[row][col] & cStatus)) {
			return false;
		} else {
			int newCol;
			int newRow;
			int nextDirection = 0;

			newCol = col;
			newRow = row;
			switch (cStatus) {
			case MOVE_UP:
				newRow = newRow - 1;
				nextDirection = SOUTH_BIT;
				break;
			case MOVE_RIGHT:
				newCol = newCol + 1;
				nextDirection = WEST_BIT;
				break;
			case MOVE_DOWN:
				newRow = newRow + 1;
				nextDirection = NORTH_BIT;
				break;
			case WEST_BIT:
				newCol = newCol - 1;
				nextDirection = EAST_BIT;
				break;
			}
			if (0 == (grid[newRow][newCol] & nextDirection)) { // 下一个地图单元的有效出口没有方向
				return false;// 不能移动
			} else {
				int i = 1;
				while (stack[i].inUse != 0) {
					if (stack[i].x == newCol && stack[i].y == newRow) {
						return false; // 表示曾经走过已经在堆栈内
					}
					i = i + 1;
				}
			}
		}
		return true;
	}
}
