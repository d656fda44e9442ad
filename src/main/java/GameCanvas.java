/*
 * Runs a brick-and-ball game on a Nokia FullCanvas. A thread repaints about every 30 ms, and paint
 * dispatches on screenState to loading steps, the menu, play, pause, help, credits, stage select
 * or the ending. A play frame copies a back buffer that holds the background and bricks, then
 * moves and draws the paddle, falling items, laser shots, ghosts and balls over it. The back
 * buffer is redrawn only where tiles change, through drawArea. All objects live in fixed-size
 * parallel arrays. Paddle and ball coordinates are kept in hundredths of a pixel. The loading
 * states must run in order, because later steps fill arrays that earlier steps create.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the main canvas class. It contains the entire game logic.
 */
public final class GameCanvas extends FullCanvas implements Runnable {
	/**
	 * Brick grid and level state. bricks is indexed [column][row] over 16 by 9 pixel cells, and
	 * hits holds the item kind that hitTile releases when that brick breaks.
	 */
	Level levelData = new Level();
	/**
	 * Falling items use three parallel arrays of 20 slots in whole pixels. itemType 0 marks a free
	 * slot, and a slot can also be reused once its item has fallen below y 210.
	 */
	private int[] itemX;
	private int[] itemY;
	private int[] itemType;
	/**
	 * Slot last written by spawnItem; the next item goes into the slot after it, wrapping from 19
	 * to 0.
	 */
	private int lastItemSlot = 0;
	private BallPhysics bounce = new BallPhysics();
	/**
	 * stageTextOffset drives the STAGE banner. It starts at -140 and climbs by 4 per play frame up
	 * to 240.
	 */
	private int lives = 0, stageTextOffset = 0;
	private int[] enemyX;
	/**
	 * Movement budget per ghost. While it is positive the ghost steps one pixel every other frame
	 * and the budget drops by one; a new heading can only be picked once it is zero or less. A
	 * dying ghost instead counts it up by 40 per frame.
	 */
	private int[] enemyDelay;
	private int[] enemyY;
	/**
	 * -1 marks a free slot and 9 a dying ghost. Values 0 to 7 are headings as stepped in
	 * updateEnemies: 0 up, 1 up-right, 2 right, 3 down-right, 4 down, 5 down-left, 6 left, 7
	 * up-left.
	 */
	private int[] enemyState;
	/**
	 * Set to 10 when a ball touches the ghost and counted down each frame; it turns the ghost into
	 * the dying state once it reaches 3.
	 */
	private int[] enemyStunTimer;
	private int paddleRight;
	private int[] shotX;
	private int[] shotY;
	/**
	 * Paddle and ball positions and velocities are in hundredths of a pixel; drawing and collision
	 * divide by 100.
	 */
	private int paddleX;
	private int paddleY;
	private int[] ballX;
	private int[] ballY;
	private int[] ballDX;
	private int[] ballDY;
	/**
	 * 0 is a free slot, 1 a normal ball with radius 4, 2 a big ball with radius 7.
	 */
	private int[] ballState;
	/**
	 * Pixel offset from paddleX while the ball rides on the paddle, or -100 once it flies free.
	 */
	private int[] ballSlot;
	/**
	 * Horizontal paddle velocity in hundredths of a pixel per frame, held within -200..200.
	 */
	private int paddleSpeed;
	/**
	 * Extra pixels the paddle is drawn lower after a ball touch; set to 2 and decremented every
	 * other frame.
	 */
	private int paddleBounce = 0;
	/**
	 * 0 plain, 1 glue (touched balls stick), 2 laser. It also picks the set of three paddle images
	 * through 3 * powerUp.
	 */
	private int powerUp = 0;
	/**
	 * Item kind a ghost releases when it finishes dying, 0 for none; it also chooses the ghost's
	 * sprite group.
	 */
	private byte[] enemyDrop;
	private byte[] enemyKind;
	/**
	 * Consecutive brick counts that found no breakable brick; a third one reloads the level.
	 */
	private int emptyFrames = 0;
	private int endScreenTicks;
	/**
	 * Frames left for the bottom wall; the wall blinks below 200 and is removed when the count
	 * reaches 2.
	 */
	private int wallTimer;
	/**
	 * Number of 10-pixel segments between the fixed middle and the right cap. The extension item
	 * raises targetPaddleLength, and paddleLength catches up one segment at a time.
	 */
	private int paddleLength = 4;
	private int targetPaddleLength = paddleLength;
	/**
	 * Pixels (0 to 10) that the next segment has slid out while the paddle extends.
	 */
	private int paddleGrowth;
	/**
	 * Resting paddle y in hundredths. The paddle enters from 3200 below it and sinks below it
	 * after the last ball is lost.
	 */
	private int baseY;
	/**
	 * 0 selects resume and 1 selects exit on the pause screen.
	 */
	private int pauseSelection = 0;
	private int stageChoice = 0;
	/**
	 * Highest stage-select entry enabled, 0 to 4, raised from levelIndex during play.
	 */
	private int unlockedStage = 0;
	private int helpScroll = 0;
	private int bgX;
	private int frameCounter = 0;
	private boolean ballsLost = false;
	private boolean brickHit = false;
	/**
	 * Set only while the pause screen draws, so the update methods render without moving anything.
	 */
	private boolean frozen = false;
	/**
	 * One-frame request that frees every ball riding the paddle; it is cleared at the end of
	 * updateBalls.
	 */
	private boolean releaseBalls = false;
	private boolean helpManualScroll = false;
	private int gunCooldown = 0;
	private int rightWall = 176;
	private int leftWall = 0;
	private int topWall = 0;
	private int enemyCount;
	private Image[] paddleImages;
	private Image[] ballImages;
	private Image[] brickImages;
	private Image backBuffer;
	private Image[] backgroundImages;
	private Image fireImage;
	private Image[] ghostImages;
	private Image logoImage;
	private FrameSprite[] animations;
	private Graphics bufferGraphics;
	/**
	 * screenState selects what paint does. 20 to 26 are loading steps, 0 is the menu, 1 play, 2
	 * credits, 4 pause, 5 stage select, 6 help and 7 the ending. 33 is set while the canvas is
	 * hidden, and savedScreenState holds the state to return to.
	 */
	private int savedScreenState, screenState;
	/**
	 * Frames of screen shake. Every draw helper adds a random offset while it is positive, and
	 * play reloads the stage when it counts down to 20.
	 */
	private int shakeTimer = 0;
	private int shakeX = 0;
	private int shakeY = 0;
	private final Arcanoid midlet;
	/**
	 * Set by keyPressed. Menus clear a flag after acting on it, so one press moves one step; play
	 * reads leftHeld and rightHeld every frame.
	 */
	private boolean firePressed, leftHeld, rightHeld, upHeld, downHeld;
	/**
	 * run keeps looping only while this field still names its own thread, so setting it to null or
	 * to a new thread ends the current loop.
	 */
	private volatile Thread gameThread = null;
	private Random random;
	/**
	 * 1 once start has run; showNotify only restarts the loop when it is set.
	 */
	public int gameRunning = 0;
	private Font normalFont;
	private Font boldFont;
	/**
	 * The canvas Graphics kept from the first paint. Every draw helper uses it, so none of them
	 * may run before paint has been called once.
	 */
	private Graphics graphics;
	private int initialized = 0;
	Image wallImage;
	Image[] menuImages;
	int menuIndex = 0;
	int jitterX = 0;
	int jitterY = 0;

	// -- Private renderer helpers
	// All of these jitter their output while the shake timer runs.

	private void drawShakenImage(Image image, int x, int y) {
		// Each call picks a fresh offset of -7 to 7 pixels on both axes, because Java's remainder
		// keeps the sign of nextInt. Separate images therefore shake independently.
		shakeX = 0;
		shakeY = 0;
		if (shakeTimer > 0) {
			shakeX = random.nextInt() % 8;
			shakeY = random.nextInt() % 8;
		}
		graphics.drawImage(image, x + shakeX, shakeY + y, 0);
	}

	private void drawCenteredText(String text, int y) {
		// Lines outside the visible band are skipped, which lets the scrolling help and ending
		// screens pass y values far off screen. Centering uses the 176-pixel screen width: a
		// 60-pixel string starts at x 58.
		if (y < -10 || y > 210) {
			return;
		}
		drawShakenText(text, (176 - normalFont.stringWidth(text)) / 2, y);
	}

	private void drawBoldCenteredText(String text, int y) {
		if (y < -10 || y > 210) {
			return;
		}
		int textWidth = boldFont.stringWidth(text);
		graphics.setFont(boldFont);
		drawShakenText(text, (176 - textWidth) / 2, y);
		graphics.setFont(normalFont);
	}

	private void drawOutlinedText(String text, int y) {
		if (y < -10 || y > 210) {
			return;
		}
		int textWidth = boldFont.stringWidth(text);
		graphics.setFont(boldFont);
		// Draws a dark copy one pixel right and two pixels up, then the yellow text over it. The
		// colour is left yellow and the font plain for later calls.
		setColor(25, 25, 0);
		drawShakenText(text, (176 - textWidth) / 2 + 1, y - 2);
		setColor(255, 255, 25);
		drawShakenText(text, (176 - textWidth) / 2, y);
		graphics.setFont(normalFont);
	}

	private void drawShakenText(String text, int x, int y) {
		shakeX = 0;
		shakeY = 0;
		if (shakeTimer > 0) {
			shakeX = random.nextInt() % 8;
			shakeY = random.nextInt() % 8;
		}
		graphics.drawString(text, x + shakeX, shakeY + y, 0);
	}

	private void drawBoldShakenText(String text, int x, int y) {
		shakeX = 0;
		shakeY = 0;
		if (shakeTimer > 0) {
			shakeX = random.nextInt() % 8;
			shakeY = random.nextInt() % 8;
		}
		graphics.setFont(boldFont);
		graphics.drawString(text, x + shakeX, shakeY + y, 0);
		graphics.setFont(normalFont);
	}

	// -- Draw helpers

	private void setColor(int red, int green, int blue) {
		graphics.setColor(red, green, blue);
	}

	private void fillRect(int x, int y, int width, int height) {
		graphics.fillRect(x, y, width, height);
	}

	// -- Load helpers

	static final Image loadImage(String path) {
		// Returns null when the resource cannot be read, so the image arrays may hold null
		// entries.
		Image image = null;
		try {
			image = Image.createImage(path);
		} catch (IOException ex) {
		}
		return image;
	}

	// -- Constructor

	public GameCanvas(Arcanoid midlet) {
		random = new Random();
		this.midlet = midlet;
		// Starts on the logo state; paint walks through the loading states from here before the
		// menu appears.
		screenState = 20;
		savedScreenState = 20;
		normalFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	// -- Game loop & input

	public final synchronized void start() {
		// gameRunning lets showNotify restart the loop after the canvas has been hidden.
		gameThread = new Thread(this);
		gameThread.start();
		gameRunning = 1;
	}

	public final void run() {
		Thread thread = Thread.currentThread();
		try {
			while (thread == gameThread) {
				long currentTimeMillis = System.currentTimeMillis();
				// Paints one frame synchronously through serviceRepaints, then sleeps for the rest
				// of a 30 ms frame. A frame that took 12 ms waits 18 ms; one that took 30 ms or
				// more only yields.
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				long elapsed;
				if ((elapsed = System.currentTimeMillis() - currentTimeMillis) < 30L) {
					synchronized (this) {
						wait(30L - elapsed);
						continue;
					}
				}
				Thread.yield();
			}
			return;
		} catch (InterruptedException ex) {
			return;
		}
	}

	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case KEY_POUND:
			// During play, either # or * opens the pause screen.
			if (screenState == 1) {
				screenState = 4;
			}
			break;
		case KEY_STAR:
			if (screenState == 1) {
				screenState = 4;
			}
			break;
		}
		// Game actions only set flags; the screen update methods read them on the next paint.
		switch (getGameAction(keyCode)) {
		case 49:
			return;
		case UP:
			upHeld = true;
			return;
		case DOWN:
			downHeld = true;
			return;
		case LEFT:
			leftHeld = true;
			return;
		case RIGHT:
			rightHeld = true;
			break;
		case FIRE:
			firePressed = true;
			return;
		}
	}

	public final void keyReleased(int keyCode) {
		switch (getGameAction(keyCode)) {
		case UP:
			upHeld = false;
			break;
		case DOWN:
			downHeld = false;
			return;
		case LEFT:
			leftHeld = false;
			return;
		case RIGHT:
			rightHeld = false;
			return;
		case FIRE:
			firePressed = false;
			return;
		case GAME_A:
			return;
		case GAME_B:
			return;
		}
	}

	protected final void hideNotify() {
		// Stops the loop and parks the screen in state 33. paint has no case for 33, so only the
		// frame counter advances while hidden. A game that was in play is saved as paused, so it
		// returns on the pause screen.
		if (gameRunning == 1) {
			gameThread = null;
		}
		savedScreenState = screenState;
		screenState = 33;
		if (screenState == 33 && savedScreenState == 1) {
			savedScreenState = 4;
		}
	}

	protected final void showNotify() {
		// Restarts the loop when the game was running and returns to the screen saved by
		// hideNotify.
		if (gameRunning == 1) {
			gameThread = new Thread(this);
			gameThread.start();
		}
		screenState = savedScreenState;
	}

	// -- Falling items & board rendering

	public final void spawnItem(int x, int y, int type) {
		int next;
		// Only the slot after lastItemSlot is tried. If that slot still holds an item on screen,
		// the new item is dropped and lastItemSlot stays put. With lastItemSlot at 19, the slot
		// tried is 0.
		if ((next = lastItemSlot + 1) >= 20) {
			next = 0;
		}
		if (itemType[next] == 0 || this.itemY[next] > 210) {
			itemX[next] = x;
			this.itemY[next] = y;
			itemType[next] = type;
			lastItemSlot = next;
		}
	}

	public final void drawFullBoard() {
		// Redraws the whole 176 by 208 back buffer.
		drawArea(0, 0, 175, 207);
	}

	public final void drawArea(int x, int y, int width, int height) {
		// Covers the region, snapped down to the 40-pixel grid, with background tiles. Bricks are
		// then drawn on the 16 by 9 grid with a 40-pixel margin, so cells cut by the region's
		// edges are repainted whole. Only values 1 to 19 are drawn, so a breaking brick at 100 or
		// more shows as background.
		for (int bx = x / 40 * 40; bx <= (x + width) / 40 * 40; bx += 40) {
			for (int by = y / 40 * 40; by <= (y + height) / 40 * 40; by += 40) {
				bufferGraphics.drawImage(backgroundImages[0], bx, by, 0);
			}
		}
		for (int tx = (x - 40) / 16 * 16; tx <= (x + width + 40) / 16 * 16; tx += 16) {
			for (int ty = (y - 40) / 9 * 9; ty <= (y + height + 40) / 9 * 9; ty += 9) {
				if (tileAt(tx + 1, ty + 1) > 0 && tileAt(tx + 1, ty + 1) < 20) {
					bufferGraphics.drawImage(
							brickImages[tileAt(tx + 1, ty + 1) - 1], tx, ty, 0);
				}
			}
		}
	}

	public final void loadSpriteImages() {
		// Fills slots 24 to 28 of ghostImages, the dying-ghost frames, so it must run after
		// loadLevelImages has created that array. The loading steps grow a grey progress bar
		// inside the frame that showLogo drew: 10, 20, 50, 80 and then 100 pixels wide.
		ghostImages[24] = loadImage("/ub1.png");
		ghostImages[25] = loadImage("/ub2.png");
		ghostImages[26] = loadImage("/ub3.png");
		ghostImages[27] = loadImage("/ub4.png");
		ghostImages[28] = loadImage("/ub5.png");
		// Holds the left cap, middle and right cap for each powerUp value at indices 3 * powerUp
		// to 3 * powerUp + 2, plus the laser gun at 9.
		paddleImages = new Image[10];
		paddleImages[0] = loadImage("/palkal.png");
		paddleImages[1] = loadImage("/palkam.png");
		paddleImages[2] = loadImage("/palkar.png");
		paddleImages[3] = loadImage("/palkal2.png");
		paddleImages[4] = loadImage("/palkam2.png");
		paddleImages[5] = loadImage("/palkar2.png");
		paddleImages[6] = loadImage("/palkal3.png");
		paddleImages[7] = loadImage("/palkam3.png");
		paddleImages[8] = loadImage("/palkar3.png");
		paddleImages[9] = loadImage("/palkap3.png");
		menuImages = new Image[6];
		menuImages[0] = loadImage("/start.png");
		menuImages[1] = loadImage("/help.png");
		menuImages[2] = loadImage("/about.png");
		menuImages[3] = loadImage("/exit.png");
		menuImages[4] = loadImage("/resume.png");
		menuImages[5] = loadImage("/exit2.png");
		backgroundImages = new Image[4];
		backgroundImages[0] = loadImage("/back15.png");
		fireImage = loadImage("/fire.png");
		setColor(200, 200, 200);
		fillRect(getWidth() / 2 - 49, getHeight() / 2 + 26, 50, 8);
	}

	public final void loadBallImages() {
		// Three animation frames for the normal ball and three for the big one, chosen by 3 *
		// (ballState - 1).
		ballImages = new Image[6];
		ballImages[0] = loadImage("/sharm7.png");
		ballImages[1] = loadImage("/sharm7.png");
		ballImages[2] = loadImage("/sharm7.png");
		ballImages[3] = loadImage("/sharb3.png");
		ballImages[4] = loadImage("/sharb3.png");
		ballImages[5] = loadImage("/sharb3.png");
		brickImages = new Image[10];
		brickImages[0] = loadImage("/kir1.png");
		brickImages[1] = loadImage("/kir2.png");
		brickImages[2] = loadImage("/kir3.png");
		brickImages[3] = loadImage("/kir4.png");
		brickImages[4] = loadImage("/kir5.png");
		brickImages[5] = loadImage("/kir8.png");
		brickImages[6] = loadImage("/kir6.png");
		brickImages[7] = loadImage("/kir7.png");
		setColor(200, 200, 200);
		fillRect(getWidth() / 2 - 49, getHeight() / 2 + 26, 80, 8);
	}

	public final void loadAnimations() {
		setColor(200, 200, 200);
		fillRect(getWidth() / 2 - 49, getHeight() / 2 + 26, 100, 8);
		animations = new FrameSprite[10];
		// Entry 0 is the five-frame spin shared by every falling item; entries 1 to 7 are
		// three-frame loops indexed by item type.
		animations[0] = new FrameSprite("a3;a4;a5;a6;a7");
		animations[1] = new FrameSprite("a8;a1;a2");
		animations[2] = new FrameSprite("b8;b1;b2");
		animations[3] = new FrameSprite("c8;c1;c2");
		animations[4] = new FrameSprite("d8;d1;d2");
		animations[5] = new FrameSprite("e8;e1;e2");
		animations[6] = new FrameSprite("f8;f1;f2");
		animations[7] = new FrameSprite("g8;g1;g2");
		// Needs the arrays from loadLevelImages, because resetGame clears them and draws the board
		// into the back buffer.
		resetGame();
	}

	public final void loadLevelImages() {
		// The sizes set here fix the limits used throughout: 10 ghosts, 20 shots, 20 items and 20
		// balls.
		enemyDelay = new int[10];
		enemyX = new int[10];
		enemyY = new int[10];
		enemyState = new int[10];
		enemyStunTimer = new int[10];
		enemyDrop = new byte[10];
		enemyKind = new byte[10];
		shotX = new int[20];
		shotY = new int[20];
		itemX = new int[20];
		itemY = new int[20];
		itemType = new int[20];
		ballX = new int[20];
		ballY = new int[20];
		ballDX = new int[20];
		ballDY = new int[20];
		ballState = new int[20];
		ballSlot = new int[20];
		// Back buffer holding the background and bricks. It is updated only where tiles change and
		// copied to the screen each play frame.
		backBuffer = Image.createImage(176, 208);
		bufferGraphics = backBuffer.getGraphics();
		wallImage = loadImage("/wall5.png");
		ghostImages = new Image[29];
		ghostImages[0] = loadImage("/priveb.png");
		ghostImages[1] = loadImage("/priveb2.png");
		ghostImages[2] = loadImage("/priveb3.png");
		ghostImages[3] = loadImage("/privec.png");
		ghostImages[4] = loadImage("/privec2.png");
		ghostImages[5] = loadImage("/privec3.png");
		ghostImages[6] = loadImage("/privef.png");
		ghostImages[7] = loadImage("/privef2.png");
		ghostImages[8] = loadImage("/privef3.png");
		ghostImages[9] = loadImage("/privea.png");
		ghostImages[10] = loadImage("/privea2.png");
		ghostImages[11] = loadImage("/privea3.png");
		ghostImages[12] = loadImage("/priveg.png");
		ghostImages[13] = loadImage("/priveg2.png");
		ghostImages[14] = loadImage("/priveg3.png");
		ghostImages[15] = loadImage("/priveh.png");
		ghostImages[16] = loadImage("/priveh2.png");
		ghostImages[17] = loadImage("/priveh3.png");
		ghostImages[18] = loadImage("/privei.png");
		ghostImages[19] = loadImage("/privei2.png");
		ghostImages[20] = loadImage("/privei3.png");
		ghostImages[21] = loadImage("/privek.png");
		ghostImages[22] = loadImage("/privek2.png");
		ghostImages[23] = loadImage("/privek3.png");
		setColor(200, 200, 200);
		fillRect(getWidth() / 2 - 49, getHeight() / 2 + 26, 20, 8);
	}

	// -- Bottom wall

	public final void clearBottomRow() {
		// Row 22 spans y 198 to 206, so redrawing that band repaints the row without the wall.
		for (int col = 0; col < 11; col++) {
			levelData.bricks[col][22] = 0;
		}
		drawArea(0, 190, 175, 17);
	}

	public final void fillBottomRow() {
		// Fills row 22 with value 5 for 1200 frames. hitTile ignores that value and the
		// level-clear count skips it.
		wallTimer = 1200;
		for (int col = 0; col < 11; col++) {
			levelData.bricks[col][22] = 5;
		}
		drawArea(0, 190, 175, 17);
	}

	// -- New level / stage

	public final void resetGame() {
		// Starts a fresh run with three lives; resetStage also rebuilds the board.
		endScreenTicks = 0;
		lives = 3;
		resetStage();
		helpScroll = 0;
		helpManualScroll = false;
		stageChoice = 0;
	}

	public final void nextLife() {
		// Puts one ball back on the paddle after the last ball is lost. The paddle starts at y
		// 210, below the 208-pixel screen, and rises a pixel per frame to 178, so the ball cannot
		// be launched for 32 frames. Only ball slot 0 is reset here.
		releaseBalls = false;
		ballsLost = false;
		pauseSelection = 0;
		ballState[0] = 1;
		paddleLength = 2;
		targetPaddleLength = paddleLength;
		powerUp = 0;
		paddleGrowth = 0;
		ballDX[0] = 16;
		ballDY[0] = -10;
		paddleX = 7000;
		baseY = 17800;
		paddleY = baseY + 3200;
		paddleSpeed = 0;
		// Places the ball near the paddle's middle: with paddleLength 2 the offset is 20 pixels.
		ballSlot[0] = 15 + 5 * (paddleLength - 1);
		wallTimer = 0;
		stageTextOffset = -140;
		// Losing the last life returns to the menu.
		lives--;
		if (lives == 0) {
			screenState = 0;
		}
	}

	public final void resetStage() {
		// Reloads the brick grid and clears every ball, ghost, item and shot before placing one
		// ball on the paddle. drawFullBoard then repaints the back buffer to match the new grid.
		levelData.loadLevel();
		ballsLost = false;
		shakeTimer = 0;
		pauseSelection = 0;
		releaseBalls = false;
		for (int i = 0; i < 20; i++) {
			ballState[i] = 0;
		}
		for (int i = 0; i < 10; i++) {
			enemyState[i] = -1;
		}
		for (int i = 0; i < 20; i++) {
			itemType[i] = 0;
		}
		for (int i = 0; i < 20; i++) {
			// Shots are active only while shotY is positive, so -100 marks each slot as free.
			shotY[i] = -100;
		}
		stageTextOffset = -140;
		ballState[0] = 1;
		paddleLength = 2;
		targetPaddleLength = paddleLength;
		powerUp = 0;
		paddleGrowth = 0;
		ballDX[0] = 16;
		ballDY[0] = -10;
		paddleX = 7000;
		baseY = 17800;
		paddleY = baseY + 3200;
		paddleSpeed = 0;
		ballSlot[0] = 15 + 5 * (paddleLength - 1);
		wallTimer = 0;
		drawFullBoard();
	}

	// -- Power-ups

	public final void enlargeBalls() {
		// Turns each normal ball into a big one; big balls stay big.
		for (int ball = 0; ball < 20; ball++) {
			if (ballState[ball] == 1) {
				ballState[ball]++;
			}
		}
	}

	// -- Balls, paddle, laser

	public final void updateBalls() {
		// For each ball, every frame: keep its speed in band, ride the paddle or collide with
		// bricks, walls, the paddle and ghosts, then draw it. radius keeps the last value set, 4
		// or 7.
		int radius = 0, activeBalls = 0;
		for (int ball = 0; ball < 20; ball++) {
			if (ballState[ball] > 0) {
				activeBalls++;
				// dx*dx/10 + dy*dy/10 above 6000 scales the velocity by 0.9, and below 4400 by
				// 1.1. The starting 16, -10 gives 25 + 10 = 35, so the ball speeds up by a tenth
				// per frame until it settles at about 2.1 to 2.4 pixels per frame.
				if (ballDX[ball] * ballDX[ball] / 10 + ballDY[ball]
						* ballDY[ball] / 10 > 6000) {
					ballDX[ball] = 9 * ballDX[ball] / 10;
					ballDY[ball] = 9 * ballDY[ball] / 10;
				}
				if (ballDX[ball] * ballDX[ball] / 10 + ballDY[ball]
						* ballDY[ball] / 10 < 4400) {
					ballDX[ball] = 11 * ballDX[ball] / 10;
					ballDY[ball] = 11 * ballDY[ball] / 10;
				}
				if (ballState[ball] == 1) {
					radius = 4;
				}
				if (ballState[ball] == 2) {
					radius = 7;
				}
				if (ballSlot[ball] != -100) {
					// While the paddle grows, a carried ball shifts one pixel on every other
					// growth step, so it stays near the paddle's middle.
					if (frameCounter % 4 == 0 && paddleGrowth % 2 == 1) {
						ballSlot[ball]++;
					}
					ballX[ball] = paddleX + ballSlot[ball] * 100;
					// Big balls are raised 3 pixels so they rest on the paddle surface.
					ballY[ball] = paddleY + 300 - (radius - 4) * 100;
				} else {
					int bounced = 0;
					// Probes one point a radius away on each side. The ball bounces only when it
					// is moving toward a solid cell, so a ball already leaving a brick is not
					// turned back into it.
					if (tileAt(ballX[ball] / 100 - radius, ballY[ball] / 100) != 0
							&& ballDX[ball] < 0) {
						hitTile(ballX[ball] / 100 - radius, ballY[ball] / 100);
						ballDX[ball] = abs(ballDX[ball]);
						bounced = 1;
					}
					if (tileAt(ballX[ball] / 100 + radius, ballY[ball] / 100) != 0
							&& ballDX[ball] > 0) {
						hitTile(ballX[ball] / 100 + radius, ballY[ball] / 100);
						ballDX[ball] = -abs(ballDX[ball]);
						bounced = 1;
					}
					if (tileAt(ballX[ball] / 100, ballY[ball] / 100 - radius) != 0
							&& ballDY[ball] < 0) {
						hitTile(ballX[ball] / 100, ballY[ball] / 100 - radius);
						ballDY[ball] = abs(ballDY[ball]);
						bounced = 1;
					}
					if (tileAt(ballX[ball] / 100, ballY[ball] / 100 + radius) != 0
							&& ballDY[ball] > 0) {
						hitTile(ballX[ball] / 100, ballY[ball] / 100 + radius);
						ballDY[ball] = -abs(ballDY[ball]);
						bounced = 1;
					}
					// Without an edge hit, the four diagonal neighbour cells are checked. Each
					// test uses that cell's nearest corner and deflects about the cell centre, so
					// corners bounce at an angle. For a ball at (40, 30), the upper-left cell
					// starts at (16, 18) and its near corner is (31, 26).
					int bx = ballX[ball] / 100;
					int by = ballY[ball] / 100;
					int ulX = bx / 16 * 16 - 16;
					int ulY = by / 9 * 9 - 9;
					if (tileAt(ulX + 4, ulY + 4) > 0
							&& bounce.distance(bx, by, ulX + 15, ulY + 8) < radius
							&& bounced == 0) {
						hitTile(ulX + 4, ulY + 4);
						bounce.deflect(bx, by, ballDX[ball], ballDY[ball], ulX + 8, ulY + 4);
						ballDX[ball] = bounce.getVx();
						ballDY[ball] = bounce.getVy();
					}
					int urX = bx / 16 * 16 + 16;
					int urY = by / 9 * 9 - 9;
					if (tileAt(urX + 4, urY + 4) > 0
							&& bounce.distance(bx, by, urX, urY + 8) < radius
							&& bounced == 0) {
						hitTile(urX + 4, urY + 4);
						bounce.deflect(bx, by, ballDX[ball], ballDY[ball], urX + 8, urY + 4);
						ballDX[ball] = bounce.getVx();
						ballDY[ball] = bounce.getVy();
					}
					int lrX = bx / 16 * 16 + 16;
					int lrY = by / 9 * 9 + 9;
					if (tileAt(lrX + 4, lrY + 4) > 0
							&& bounce.distance(bx, by, lrX, lrY) < radius
							&& bounced == 0) {
						hitTile(lrX + 4, lrY + 4);
						bounce.deflect(bx, by, ballDX[ball], ballDY[ball], lrX + 8, lrY + 4);
						ballDX[ball] = bounce.getVx();
						ballDY[ball] = bounce.getVy();
					}
					int llX = bx / 16 * 16 - 16;
					int llY = by / 9 * 9 + 9;
					if (tileAt(llX + 4, llY + 4) > 0
							&& bounce.distance(bx, by, llX + 15, llY) < radius
							&& bounced == 0) {
						hitTile(llX + 4, llY + 4);
						bounce.deflect(bx, by, ballDX[ball], ballDY[ball], llX + 8, llY + 4);
						ballDX[ball] = bounce.getVx();
						ballDY[ball] = bounce.getVy();
					}
					// Caps horizontal speed at 3 pixels per frame.
					if (abs(ballDX[ball]) > 300) {
						ballDX[ball] = 300 * sign(ballDX[ball]);
					}
					if (!frozen) {
						ballX[ball] += ballDX[ball];
					}
					if (!frozen) {
						ballY[ball] += ballDY[ball];
					}
					if (ballY[ball] == 0) {
						ballY[ball] = 4;
					}
					// Walls are checked after the move and only set the sign, so a ball past a
					// wall keeps heading back in. The ball centre turns at x 171, x 5 and y 5.
					if (ballX[ball] / 100 + 5 >= rightWall) {
						ballDX[ball] = -abs(ballDX[ball]);
					}
					if (ballX[ball] / 100 - 5 <= leftWall) {
						ballDX[ball] = abs(ballDX[ball]);
					}
					if (ballY[ball] / 100 - 5 <= topWall) {
						ballDY[ball] = abs(ballDY[ball]);
					}
					// The paddle's ends act as circles around its caps. A ball within 2 + radius
					// pixels of a cap centre, and outside the flat top, is deflected about that
					// centre.
					if (bounce.distance(ballX[ball] / 100, ballY[ball] / 100,
							paddleX / 100 + 4, paddleY / 100 + 9) <= 2 + radius
							&& ballX[ball] / 100 < paddleX / 100 + 4) {
						bounce.deflect(ballX[ball] / 100, ballY[ball] / 100,
								ballDX[ball], ballDY[ball], paddleX / 100 + 4,
								paddleY / 100 + 9);
						ballDX[ball] = bounce.getVx();
						ballDY[ball] = bounce.getVy();
						paddleBounce = 2;
						// With glue, a touched ball is stored at its current offset on the paddle
						// and rides it until released, and its vertical speed is pointed up for
						// the launch.
						if (powerUp == 1) {
							ballSlot[ball] = ballX[ball] / 100 - paddleX / 100;
							if (ballDY[ball] > 0) {
								ballDY[ball] = -ballDY[ball];
							}
						}
					}
					if (bounce.distance(ballX[ball] / 100, ballY[ball] / 100,
							paddleX / 100 + 26 + 10 * (paddleLength - 1)
									+ paddleGrowth, paddleY / 100 + 9) <= 2
							+ radius
							&& ballX[ball] / 100 > paddleX / 100 + 26
									+ 10
									* (paddleLength - 1) + paddleGrowth) {
						bounce.deflect(ballX[ball] / 100, ballY[ball] / 100,
								ballDX[ball], ballDY[ball], paddleX / 100 + 26
										+ 10 * (paddleLength - 1)
										+ paddleGrowth, paddleY / 100 + 9);
						ballDX[ball] = bounce.getVx();
						ballDY[ball] = bounce.getVy();
						paddleBounce = 2;
						if (powerUp == 1) {
							ballSlot[ball] = ballX[ball] / 100 - paddleX / 100;
							if (ballDY[ball] > 0) {
								ballDY[ball] = -ballDY[ball];
							}
						}
					}
					// On the flat top, a falling ball is sent up and takes half the paddle
					// velocity as spin: a paddle moving at 200 adds 100 to dx.
					if (ballX[ball] / 100 >= paddleX / 100 + 4
							&& ballX[ball] / 100 <= paddleX / 100 + 24 + 10
									* (paddleLength - 1) + paddleGrowth
							&& ballY[ball] / 100 + radius - 4 > paddleY / 100
							&& ballY[ball] / 100 < paddleY / 100 + 10
							&& ballDY[ball] > 0) {
						ballDY[ball] = -abs(ballDY[ball]);
						ballDX[ball] += paddleSpeed / 2;
						paddleBounce = 2;
						if (powerUp == 1) {
							ballSlot[ball] = ballX[ball] / 100 - paddleX / 100;
							if (ballDY[ball] > 0) {
								ballDY[ball] = -ballDY[ball];
							}
						}
					}
				}
				// Minimums keep the ball from moving along a single axis: dx stays at least 10 and
				// dy at least 20 in magnitude, and a zero component gets a fixed value.
				if (ballDX[ball] == 0) {
					ballDX[ball] = 20;
				}
				if (ballDY[ball] == 0) {
					ballDY[ball] = -20;
				}
				if (abs(ballDX[ball]) < 10) {
					ballDX[ball] = sign(ballDX[ball]) * 10;
				}
				if (abs(ballDY[ball]) < 20) {
					ballDY[ball] = sign(ballDY[ball]) * 20;
				}
				for (int enemy = 0; enemy < 10; enemy++) {
					if (enemyState[enemy] < 9
							&& enemyState[enemy] >= 0
							&& bounce.distance(ballX[ball] / 100, ballY[ball] / 100, enemyX[enemy],
											enemyY[enemy]) < 8 + radius) {
						// After bouncing off a ghost, the ball is scaled by 0.8 until dx*dx/10 +
						// dy*dy/10 is at most 400. A value of 5000 falls through 3200, 2048, 1310,
						// 838 and 536 to 343. The band check at the top of the loop then speeds
						// the ball back up over later frames.
						bounce.deflect(ballX[ball] / 100, ballY[ball] / 100,
										ballDX[ball], ballDY[ball], enemyX[enemy], enemyY[enemy]);
						ballDX[ball] = bounce.getVx();
						ballDY[ball] = bounce.getVy();
						while (ballDX[ball] * ballDX[ball] / 10 + ballDY[ball]
								* ballDY[ball] / 10 > 400) {
							ballDX[ball] = ballDX[ball] * 8 / 10;
							ballDY[ball] = ballDY[ball] * 8 / 10;
						}
						stunEnemy(enemy);
					}
				}
				// The ball's animation frame advances every 6 frames.
				drawShakenImage(
						ballImages[3 * (ballState[ball] - 1) + frameCounter / 6 % 3],
						ballX[ball] / 100 - radius, ballY[ball] / 100 - radius);
				// A ball more than 225 pixels down is out of play, and its slot is freed for
				// spawnBall.
				if (ballY[ball] / 100 > 225) {
					ballState[ball] = 0;
				}
				// Fire launches a carried ball only once the paddle has fully risen. The press is
				// consumed, so one press releases only one carried ball.
				if (firePressed && ballSlot[ball] != -100 && paddleY <= baseY) {
					firePressed = false;
					ballSlot[ball] = -100;
				}
				if (releaseBalls && ballSlot[ball] != -100) {
					ballSlot[ball] = -100;
				}
			}
		}
		releaseBalls = false;
		// ballsLost is set when no ball is left in play. updatePlay then sinks the paddle and
		// calls nextLife.
		if (activeBalls == 0) {
			ballsLost = true;
			return;
		}
		ballsLost = false;
	}

	public final void updateShots() {
		for (int shot = 0; shot < 20; shot++) {
			// Shot coordinates are whole pixels, unlike ball coordinates.
			if (shotY[shot] > 0) {
				for (int enemy = 0; enemy < 10; enemy++) {
					// A shot within 12 pixels of a live ghost puts the ghost into the dying state,
					// and the shot is moved to -20, which frees its slot.
					if (enemyState[enemy] < 9
							&& enemyState[enemy] >= 0
							&& bounce.distance(shotX[shot], shotY[shot],
									enemyX[enemy], enemyY[enemy]) < 12) {
						enemyState[enemy] = 9;
						shotY[shot] = -20;
					}
				}
				// Bricks are tested at the shot centre and three pixels to either side. A hit ends
				// the whole method for this frame, so later shots are neither drawn nor moved
				// until the next frame.
				if (tileAt(shotX[shot], shotY[shot]) > 0) {
					hitTile(shotX[shot], shotY[shot]);
					shotY[shot] = -20;
					return;
				}
				if (tileAt(shotX[shot] - 3, shotY[shot]) > 0) {
					hitTile(shotX[shot] - 3, shotY[shot]);
					shotY[shot] = -20;
					return;
				}
				if (tileAt(shotX[shot] + 3, shotY[shot]) > 0) {
					hitTile(shotX[shot] + 3, shotY[shot]);
					shotY[shot] = -20;
					return;
				}
				drawShakenImage(fireImage, shotX[shot] - 4, shotY[shot]);
				if (!frozen) {
					shotY[shot] -= 2;
				}
			}
		}
	}

	// -- AI helpers

	final boolean matchesDirection(int direction, int x, int y) {
		// True when a ghost at (x, y) has room to take the heading: above 60 to move up or left,
		// below 120 to move down or right. A ghost at (50, 100) may take any heading except left,
		// up-left and down-left.
		if (direction == 6 && x > 60) {
			return true;
		}
		if (direction == 2 && x < 120) {
			return true;
		}
		if (direction == 0 && y > 60) {
			return true;
		}
		if (direction == 4 && y < 120) {
			return true;
		}
		if (direction == 7 && y > 60 && x > 60) {
			return true;
		}
		if (direction == 3 && y < 120 && x < 120) {
			return true;
		}
		if (direction == 5 && y < 120 && x > 60) {
			return true;
		}
		if (direction == 1 && y > 60 && x < 120) {
			return true;
		}
		return false;
	}

	public final void spawnEnemy() {
		// Fills the first free ghost slot with a random heading 0 to 7 at x 20..169, y 40..99,
		// carrying nothing. Nothing happens when all ten slots are taken.
		for (int enemy = 0; enemy < 10; enemy++) {
			if (enemyState[enemy] < 0) {
				enemyState[enemy] = abs(random.nextInt() % 8);
				enemyX[enemy] = 20 + abs(random.nextInt() % 150);
				enemyY[enemy] = 40 + abs(random.nextInt() % 60);
				enemyStunTimer[enemy] = 0;
				enemyDrop[enemy] = 0;
				enemyKind[enemy] = (byte) abs(random.nextInt() % 2);
				return;
			}
		}
	}

	public final int menuJitterX(int selected, int entry) {
		// Picks a new -9..9 offset every fourth frame. Only the selected entry gets it, and
		// callers divide by 5, which gives a one-pixel wobble.
		if (frameCounter % 4 == 0) {
			jitterX = random.nextInt() % 10;
		}
		if (selected == entry) {
			return jitterX;
		}
		return 0;
	}

	public final int menuJitterY(int selected, int entry) {
		if (frameCounter % 4 == 0) {
			jitterY = random.nextInt() % 10;
		}
		if (selected == entry) {
			return jitterY;
		}
		return 0;
	}

	public final void spawnEnemyWithItem(byte item) {
		for (int enemy = 0; enemy < 10; enemy++) {
			// Like spawnEnemy, except that the ghost carries item and its kind is always 0.
			if (enemyState[enemy] < 0) {
				enemyState[enemy] = abs(random.nextInt() % 8);
				enemyX[enemy] = 20 + abs(random.nextInt() % 150);
				enemyY[enemy] = 40 + abs(random.nextInt() % 60);
				enemyStunTimer[enemy] = 0;
				enemyDrop[enemy] = item;
				enemyKind[enemy] = 0;
				return;
			}
		}
	}

	public final void stunEnemy(int enemy) {
		// A ghost that is already stunned is not restarted, so repeated touches do not put off its
		// death. The delay of 20 keeps it drifting while stunned.
		if (enemyStunTimer[enemy] == 0) {
			enemyStunTimer[enemy] = 10;
			enemyDelay[enemy] = 20;
		}
	}

	// -- Enemies & dynamics

	public final void updateEnemies() {
		// Counts, moves and draws every live ghost. enemyCount is rebuilt here, so between calls
		// it holds the count from the last call. extraRange lets menu ghosts travel 50 pixels
		// lower, down to y 200.
		int culled = 0, extraRange = 0, roll = 0;
		if (screenState == 0) {
			extraRange = 50;
		}
		// roll is 0 to 119. roll/4 picks at most one of ghosts 0 to 9 for extra delay.
		// roll/10 picks a new direction only when it lands in 0 to 7, which happens about two
		// thirds of the time.
		roll = abs(random.nextInt() % 120);
		int previousEnemyCount = enemyCount;
		enemyCount = 0;
		for (int enemy = 0; enemy < 10; enemy++) {
			if (enemyState[enemy] >= 0) {
				if (enemyStunTimer[enemy] > 0) {
					enemyStunTimer[enemy]--;
				}
				// A stun set to 10 reaches 3 seven frames after the hit, which starts the dying
				// state.
				if (enemyStunTimer[enemy] > 0 && enemyStunTimer[enemy] < 4) {
					enemyState[enemy] = 9;
				}
				// During play, when more than four ghosts were out last frame, one ghost without
				// an item is sent to the dying state each frame.
				if (previousEnemyCount > 4 && enemyDrop[enemy] == 0
						&& culled == 0 && screenState == 1) {
					enemyState[enemy] = 9;
					culled = 1;
				}
				enemyCount++;
				int frame = 1;
				// At most one ghost per frame gains 20 frames of movement, and only if its budget
				// is below 20.
				if (roll / 4 == enemy && enemyDelay[enemy] < 20
						&& enemyState[enemy] != 9 && !frozen) {
					enemyDelay[enemy] += 20;
				}
				if (enemyState[enemy] != 9) {
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(0, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 0) {
						enemyState[enemy] = 0;
					}
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(1, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 1) {
						enemyState[enemy] = 1;
					}
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(2, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 2) {
						enemyState[enemy] = 2;
					}
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(3, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 3) {
						enemyState[enemy] = 3;
					}
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(4, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 4) {
						enemyState[enemy] = 4;
					}
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(5, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 5) {
						enemyState[enemy] = 5;
					}
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(6, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 6) {
						enemyState[enemy] = 6;
					}
					if (enemyDelay[enemy] <= 0
							&& matchesDirection(7, enemyX[enemy],
									enemyY[enemy]) && roll / 10 == 7) {
						enemyState[enemy] = 7;
					}
				}
				// A dying ghost counts its delay up by 40 per frame and frees its slot once the
				// delay passes 400, dropping its item where it stood. frame 100 then skips
				// drawing.
				if ((enemyDelay[enemy] > 0 || enemyState[enemy] == 9) && !frozen) {
					switch (enemyState[enemy]) {
					case 9:
						frame = 1;
						enemyDelay[enemy] += 40;
						if (enemyDelay[enemy] > 400) {
							enemyState[enemy] = -1;
							if (enemyDrop[enemy] > 0) {
								spawnItem(enemyX[enemy],
										enemyY[enemy], enemyDrop[enemy]);
							}
							frame = 100;
						}
						break;
					case 2:
						frame = 0;
						break;
					case 3:
						frame = 0;
						break;
					case 4:
						frame = 0;
						break;
					case 5:
						frame = 2;
						break;
					case 6:
						frame = 2;
						break;
					case 7:
						frame = 2;
						break;
					case 0:
						frame = 2;
						break;
					case 1:
						frame = 0;
						break;
					}
					// Ghosts step one pixel every other frame inside x 20..150 and y 20..150 +
					// extraRange. On reaching an edge, a ghost turns to the opposite heading, for
					// example 1 to 5 and 3 to 7.
					if (frameCounter % 2 == 0 && enemyState[enemy] != 9) {
						switch (enemyState[enemy]) {
						case 0:
							enemyY[enemy]--;
							if (enemyY[enemy] < 20) {
								enemyState[enemy] = 4;
							}
							break;
						case 1:
							enemyX[enemy]++;
							enemyY[enemy]--;
							if (enemyX[enemy] <= 150 && enemyY[enemy] >= 20) {
								break;
							}
							enemyState[enemy] = 5;
							break;
						case 2:
							enemyX[enemy]++;
							if (enemyX[enemy] > 150) {
								enemyState[enemy] = 6;
							}
							break;
						case 3:
							enemyX[enemy]++;
							enemyY[enemy]++;
							if (enemyX[enemy] <= 150 && enemyY[enemy] <= 150 + extraRange) {
								break;
							}
							enemyState[enemy] = 7;
							break;
						case 4:
							enemyY[enemy]++;
							if (enemyY[enemy] > 150 + extraRange) {
								enemyState[enemy] = 0;
							}
							break;
						case 5:
							enemyX[enemy]--;
							enemyY[enemy]++;
							if (enemyX[enemy] >= 20 && enemyY[enemy] <= 150 + extraRange) {
								break;
							}
							enemyState[enemy] = 1;
							break;
						case 6:
							enemyX[enemy]--;
							if (enemyX[enemy] >= 20) {
								break;
							}
							enemyState[enemy] = 2;
							break;
						case 7:
							enemyX[enemy]--;
							enemyY[enemy]--;
							if (enemyX[enemy] >= 20 && enemyY[enemy] >= 20) {
								break;
							}
							enemyState[enemy] = 3;
							break;
						}
						// The budget drops only on frames where the ghost steps.
						enemyDelay[enemy]--;
					}
				}
				// Each carried item kind moves the sprite to its own group of three frames within
				// ghostImages.
				if (frame < 40) {
					if (enemyDrop[enemy] == 1) {
						frame += 3;
					}
					if (enemyDrop[enemy] == 3) {
						frame += 6;
					}
					if (enemyDrop[enemy] == 2) {
						frame += 9;
					}
					if (enemyDrop[enemy] == 4) {
						frame += 12;
					}
					if (enemyDrop[enemy] == 6) {
						frame += 18;
					}
					if (enemyDrop[enemy] == 7) {
						frame += 15;
					}
					if (enemyDrop[enemy] == 5) {
						frame += 21;
					}
					if (enemyState[enemy] == 9) {
						// Dying frames run from 24 to 28 as the delay grows: a delay of 200 gives
						// 24 + 1200/500 = 26.
						frame = 24 + 6 * enemyDelay[enemy] / 500;
					}
					drawShakenImage(ghostImages[frame], enemyX[enemy] - 10, enemyY[enemy] - 10);
				}
			}
		}
	}

	// -- Buffer & logo

	public final void drawBackBuffer() {
		drawShakenImage(backBuffer, 0, 0);
	}

	public final void showLogo() {
		// Draws the logo and the empty progress frame and moves to state 21, so the next paint
		// starts loading.
		logoImage = loadImage("/logo.png");
		setColor(0, 0, 45);
		fillRect(0, 0, getWidth(), getHeight());
		drawShakenImage(logoImage, (getWidth() - 58) / 2, (getHeight() - 32) / 2);
		setColor(120, 120, 200);
		fillRect(getWidth() / 2 - 50, getHeight() / 2 + 25, 100, 10);
		setColor(200, 200, 200);
		fillRect(getWidth() / 2 - 49, getHeight() / 2 + 26, 10, 8);
		screenState = 21;
		setColor(200, 200, 200);
		drawCenteredText("www.pixelforge.example", 180);
	}

	// -- Math helpers

	public final int abs(int value) {
		// Returns the value with its sign removed; zero gives zero.
		if (value > 0) {
			return value;
		}
		return -value;
	}

	public final int sign(int value) {
		if (value > 0) {
			return 1;
		}
		if (value < 0) {
			return -1;
		}
		return 0;
	}

	// -- Main menu state

	public final void updateMenu() {
		// Ghosts wander over the menu's wall image. The menu tops them up so three carry a random
		// item kind from 1 to 4 and a fourth carries kind 5.
		drawShakenImage(wallImage, 0, 0);
		updateEnemies();
		if (enemyCount < 3) {
			spawnEnemyWithItem((byte) (1 + abs(random.nextInt() % 4)));
		} else if (enemyCount < 4) {
			spawnEnemyWithItem((byte) 5);
		}
		drawShakenImage(menuImages[0], 48 + menuJitterX(menuIndex, 0) / 5, 62 + menuJitterY(menuIndex, 0) / 5);
		drawShakenImage(menuImages[1], 50 + menuJitterX(menuIndex, 1) / 5, 98 + menuJitterY(menuIndex, 1) / 5);
		drawShakenImage(menuImages[2], 48 + menuJitterX(menuIndex, 2) / 5, 128 + menuJitterY(menuIndex, 2) / 5);
		drawShakenImage(menuImages[3], 50 + menuJitterX(menuIndex, 3) / 5, 160 + menuJitterY(menuIndex, 3) / 5);
		// Fire on entry 0 opens stage select, 1 opens help with auto-scroll restarted, 2 opens
		// credits and 3 ends the MIDlet.
		if (firePressed && menuIndex == 0) {
			screenState = 5;
			firePressed = false;
		}
		if (firePressed && menuIndex == 1) {
			screenState = 6;
			firePressed = false;
			helpManualScroll = false;
		}
		if (firePressed && menuIndex == 2) {
			screenState = 2;
			firePressed = false;
		}
		if (firePressed && menuIndex == 3) {
			midlet.notifyDestroyed();
		}
		// Up and down are cleared after use, so one press moves one entry.
		if (downHeld && menuIndex < 3) {
			menuIndex++;
			downHeld = false;
		}
		if (upHeld && menuIndex > 0) {
			menuIndex--;
			upHeld = false;
		}
	}

	// -- Main game loop (per frame)

	public final void updatePlay() {
		// The paddle rises a pixel per frame until it reaches baseY, but not while the balls are
		// lost.
		if (paddleY > baseY && !ballsLost) {
			paddleY -= 100;
		}
		// Breaking bricks run 100, 101, 102, 103, 104 and are then cleared to 0, so a hit brick
		// still reads as solid in tileAt for four frames.
		for (int col = 0; col < 13; col++) {
			for (int row = 0; row < 20; row++) {
				if (levelData.bricks[col][row] >= 100) {
					levelData.bricks[col][row]++;
				}
				if (levelData.bricks[col][row] > 103) {
					levelData.bricks[col][row] = 0;
				}
			}
		}
		// Once no ball is left, the paddle sinks a pixel per frame after any shake has run out.
		// Thirty pixels below rest, nextLife starts the next try.
		if (ballsLost && shakeTimer < 2) {
			paddleY += 100;
		}
		if (ballsLost && paddleY > baseY + 3000) {
			nextLife();
		}
		// Once levelIndex passes 3, each play frame shows the ending roll instead.
		if (levelData.levelIndex > 3) {
			updateGameOver();
			return;
		}
		if (shakeTimer > 0) {
			shakeTimer--;
			// The shake item counts down from 200. At 20 the stage is reloaded, so the last 20
			// shaking frames show the new board.
			if (shakeTimer == 20) {
				resetStage();
			}
		}
		if (wallTimer > 0) {
			wallTimer--;
		}
		if (wallTimer == 2) {
			clearBottomRow();
		}
		// A ghost is added every 400 frames when fewer than two are out.
		if (frameCounter % 400 == 20 && enemyCount < 2) {
			spawnEnemy();
		}
		setColor(0, 0, 40);
		fillRect(0, 0, getWidth(), getHeight());
		drawBackBuffer();
		// Each frame a direction is held adds 60, friction then takes away 20, and the result is
		// capped at 200. Holding right from rest stores 40, 80, 120, 160 and then 200.
		if (rightHeld) {
			paddleSpeed += 60;
		}
		if (leftHeld) {
			paddleSpeed -= 60;
		}
		paddleX += paddleSpeed;
		if (paddleSpeed > 0) {
			paddleSpeed -= 20;
		}
		if (paddleSpeed < 0) {
			paddleSpeed += 20;
		}
		if (paddleSpeed > 200) {
			paddleSpeed = 200;
		}
		if (paddleSpeed < -200) {
			paddleSpeed = -200;
		}
		if (paddleX < 0) {
			paddleX = 0;
		}
		// paddleRight is the pixel just past the right cap: the left x plus 30, plus 10 per extra
		// segment, plus growth. At x 140 with length 2 it is 180, so paddleX becomes (176 - 180 +
		// 140) * 100 = 13600.
		paddleRight = paddleX / 100 + 25 + (paddleLength - 1) * 10
				+ paddleGrowth + 5;
		if (paddleRight > 176) {
			paddleX = (176 - paddleRight + paddleX / 100) * 100;
		}
		setColor(120, 120, 120);
		// After the first brick hit, breakable bricks (neither 0 nor 5) are counted every 20
		// frames. Three empty counts in a row reload the level through resetStage.
		if (brickHit && frameCounter % 20 == 0) {
			int brickCount = 0;
			for (int col = 0; col < 12; col++) {
				for (int row = 0; row < 21; row++) {
					if (levelData.bricks[col][row] > 0
							&& levelData.bricks[col][row] != 5) {
						brickCount++;
					}
				}
			}
			if (brickCount == 0) {
				emptyFrames++;
			} else {
				emptyFrames = 0;
			}
			if (emptyFrames > 2) {
				resetStage();
			}
		}
		// Drawing order: left cap at x, fixed middle at x + 5, one 10-pixel segment per
		// paddleLength from x + 15, then the right cap. powerUp chooses the image set.
		drawShakenImage(paddleImages[0 + 3 * powerUp], paddleX / 100, paddleY / 100 + paddleBounce);
		drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 5, paddleY / 100 + paddleBounce);
		if (paddleLength == targetPaddleLength && paddleLength > 0) {
			for (int segment = 0; segment < paddleLength; segment++) {
				drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 15
						+ segment * 10, paddleY / 100 + paddleBounce);
			}
		}
		// While extending, a partial segment slides out one pixel every fourth frame. At 10
		// pixels, paddleLength grows by one and growth restarts, so each new segment takes 40
		// frames.
		if (paddleLength != targetPaddleLength) {
			if (paddleGrowth < 10 && frameCounter % 4 == 0) {
				paddleGrowth++;
			}
			for (int segment = 0; segment < paddleLength; segment++) {
				drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 15
						+ segment * 10, paddleY / 100 + paddleBounce);
			}
			drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 15
					+ (paddleLength - 1) * 10 + paddleGrowth, paddleY / 100
					+ paddleBounce);
			if (paddleGrowth >= 10) {
				paddleLength++;
				paddleGrowth = 0;
			}
		}
		drawShakenImage(paddleImages[2 + 3 * powerUp], paddleX / 100 + 25
				+ (paddleLength - 1) * 10 + paddleGrowth, paddleY / 100
				+ paddleBounce);
		if (gunCooldown < 0) {
			gunCooldown = 0;
		}
		if (gunCooldown > 0) {
			gunCooldown--;
		}
		if (powerUp == 2) {
			drawShakenImage(paddleImages[9], paddleX / 100 + 5 + (paddleLength - 1) * 5
					+ paddleGrowth / 2, paddleY / 100 + paddleBounce);
			// With the laser, the first free shot slot gets the left shot and the next free slot
			// the right one, then firing is blocked for 20 frames. Fire is not cleared here, so
			// holding it shoots again every 20 frames.
			if (firePressed && gunCooldown == 0) {
				int fired = 0;
				gunCooldown = 20;
				for (int shot = 0; shot < 20; shot++) {
					if (fired < 2) {
						if (shotY[shot] <= 0 && fired == 1) {
							shotX[shot] = paddleX / 100 + 22
									+ (paddleLength - 1) * 5 + paddleGrowth / 2;
							shotY[shot] = paddleY / 100 + paddleBounce;
							fired++;
						}
						if (shotY[shot] <= 0 && fired == 0) {
							shotX[shot] = paddleX / 100 + 7
									+ (paddleLength - 1) * 5 + paddleGrowth / 2;
							shotY[shot] = paddleY / 100 + paddleBounce;
							fired++;
						}
					}
				}
			}
		}
		// Items show the shared spin for phases 0 to 4 of an 80-frame cycle and their own
		// three-frame loop for phases 5 to 7. item*item offsets the phase so items do not flash
		// together. Items fall a pixel every other frame.
		for (int item = 0; item < 20; item++) {
			if (this.itemY[item] < 214 && itemType[item] != 0) {
				shakeX = 0;
				shakeY = 0;
				if (shakeTimer > 0) {
					shakeX = random.nextInt() % 8;
					shakeY = random.nextInt() % 8;
				}
				if ((frameCounter + item * item) / 10 % 8 > 4) {
					animations[itemType[item]].draw(graphics,
							itemX[item] + shakeX, this.itemY[item] + shakeY,
							(frameCounter + item * item) / 10 % 8 - 5);
				} else {
					animations[0].draw(graphics, itemX[item] + shakeX,
							this.itemY[item] + shakeY,
							(frameCounter + item * item) / 10 % 8);
				}
				if (frameCounter % 2 == 0) {
					this.itemY[item]++;
				}
				// The catch zone runs from 5 pixels left of the paddle to 28 plus 10 per extra
				// segment right of its left edge, and from 6 to 28 pixels below its top. A caught
				// item applies its effect and frees its slot: 3 extends, 4 builds the wall, 5 adds
				// a ball, 1 laser, 6 glue, 7 big balls, 2 shake.
				if (itemType[item] == 3
						&& itemX[item] >= paddleX / 100 - 5
						&& itemX[item] <= paddleX / 100 + 28 + 10
								* (paddleLength - 1)
						&& this.itemY[item] > paddleY / 100 + 6
						&& this.itemY[item] < paddleY / 100 + 28) {
					targetPaddleLength++;
					itemType[item] = 0;
				}
				if (itemType[item] == 4
						&& itemX[item] >= paddleX / 100 - 5
						&& itemX[item] <= paddleX / 100 + 28 + 10
								* (paddleLength - 1)
						&& this.itemY[item] > paddleY / 100 + 6
						&& this.itemY[item] < paddleY / 100 + 28) {
					fillBottomRow();
					itemType[item] = 0;
				}
				if (itemType[item] == 5
						&& itemX[item] >= paddleX / 100 - 5
						&& itemX[item] <= paddleX / 100 + 28 + 10
								* (paddleLength - 1)
						&& this.itemY[item] > paddleY / 100 + 6
						&& this.itemY[item] < paddleY / 100 + 28) {
					spawnBall(itemX[item], paddleY / 100);
					itemType[item] = 0;
				}
				if (itemType[item] == 1
						&& itemX[item] >= paddleX / 100 - 5
						&& itemX[item] <= paddleX / 100 + 28 + 10
								* (paddleLength - 1)
						&& this.itemY[item] > paddleY / 100 + 6
						&& this.itemY[item] < paddleY / 100 + 28) {
					powerUp = 2;
					itemType[item] = 0;
					// Taking the laser also launches any balls riding the paddle.
					releaseBalls = true;
				}
				if (itemType[item] == 6
						&& itemX[item] >= paddleX / 100 - 5
						&& itemX[item] <= paddleX / 100 + 28 + 10
								* (paddleLength - 1)
						&& this.itemY[item] > paddleY / 100 + 6
						&& this.itemY[item] < paddleY / 100 + 28) {
					powerUp = 1;
					itemType[item] = 0;
				}
				if (itemType[item] == 7
						&& itemX[item] >= paddleX / 100 - 5
						&& itemX[item] <= paddleX / 100 + 28 + 10
								* (paddleLength - 1)
						&& this.itemY[item] > paddleY / 100 + 6
						&& this.itemY[item] < paddleY / 100 + 28) {
					enlargeBalls();
					itemType[item] = 0;
				}
				if (itemType[item] == 2
						&& itemX[item] >= paddleX / 100 - 5
						&& itemX[item] <= paddleX / 100 + 28 + 10
								* (paddleLength - 1)
						&& this.itemY[item] > paddleY / 100 + 6
						&& this.itemY[item] < paddleY / 100 + 28) {
					shakeTimer = 200;
					itemType[item] = 0;
				}
			}
		}
		// Shots and ghosts update and draw after the paddle and items, and the balls come last,
		// using this frame's paddle position.
		updateShots();
		updateEnemies();
		if (abs(bgX) + 50 > 175) {
			bgX = -abs(bgX);
		}
		bgX = 100;
		if (paddleBounce > 0 && frameCounter % 2 == 0) {
			paddleBounce--;
		}
		updateBalls();
		// For the last 198 frames before removal, the wall is overdrawn with the first brick image
		// in 4 of every 10 frames, which makes it blink.
		if (wallTimer > 2 && wallTimer < 200 && frameCounter % 10 > 5) {
			for (int col = 0; col < 11; col++) {
				drawShakenImage(brickImages[0], col * 16, 198);
			}
		}
		int textY;
		// The banner slides from y -28 down to 112 as the offset climbs from -140 to 0 over 35
		// frames. It stays put until the offset reaches 200, 50 frames later, and is then no
		// longer drawn.
		if (this.stageTextOffset < 0) {
			textY = this.stageTextOffset;
		} else {
			textY = 0;
		}
		if (this.stageTextOffset < 200) {
			drawOutlinedText("STAGE " + Integer.toString(levelData.levelIndex),
					112 + textY);
			drawShakenImage(paddleImages[0], 65, 112 + textY + 12);
			drawShakenImage(paddleImages[1], 70, 112 + textY + 12);
			drawShakenImage(paddleImages[1], 80, 112 + textY + 12);
			drawShakenImage(paddleImages[2], 90, 112 + textY + 12);
			setColor(40, 20, 20);
			drawBoldShakenText(Integer.toString(lives), 100,
					112 + textY + 14);
			setColor(255, 255, 25);
			drawBoldShakenText(Integer.toString(lives), 99, 112 + textY
					+ 15);
			// unlockedStage follows the highest threshold reached and is never lowered here, which
			// enables the stage-select entries one by one.
			if (levelData.levelIndex >= 5) {
				unlockedStage = 1;
			}
			if (levelData.levelIndex >= 10) {
				unlockedStage = 2;
			}
			if (levelData.levelIndex >= 20) {
				unlockedStage = 3;
			}
			if (levelData.levelIndex >= 30) {
				unlockedStage = 4;
			}
		}
		if (this.stageTextOffset < 240) {
			this.stageTextOffset += 4;
		}
	}

	public final void updateCredits() {
		// Static text over the wall image; fire returns to the menu.
		drawShakenImage(wallImage, 0, 0);
		if (firePressed) {
			firePressed = false;
			screenState = 0;
		}
		setColor(255, 255, 0);
		drawCenteredText("full version availiable on", 150);
		drawBoldCenteredText("www.handango.com", 165);
		setColor(255, 255, 200);
		drawCenteredText("Produced by ", 80);
		drawCenteredText("Game Artists", 115);
		drawCenteredText("Copyright PixelForge 2005", 185);
		setColor(255, 255, 255);
		drawBoldCenteredText("Arcanoid 2006", 60);
		drawCenteredText("Ivan Petrov", 95);
		drawCenteredText("Mark Stone", 130);
	}

	public final void updateStageSelect() {
		// Locked entries are grey, unlocked ones yellow and the chosen one white. Down moves only
		// as far as unlockedStage.
		drawShakenImage(wallImage, 0, 0);
		setColor(255, 255, 25);
		if (stageChoice == 0) {
			setColor(255, 255, 255);
		}
		drawBoldCenteredText("Stage 1  ", 60);
		if (unlockedStage >= 1) {
			setColor(255, 255, 25);
		} else {
			setColor(155, 155, 120);
		}
		if (stageChoice == 1) {
			setColor(255, 255, 255);
		}
		drawBoldCenteredText("Stage 5  ", 80);
		if (unlockedStage >= 2) {
			setColor(255, 255, 25);
		} else {
			setColor(155, 155, 120);
		}
		if (stageChoice == 2) {
			setColor(255, 255, 225);
		}
		drawBoldCenteredText("Stage 10", 100);
		if (unlockedStage >= 3) {
			setColor(255, 255, 25);
		} else {
			setColor(155, 155, 120);
		}
		if (stageChoice == 3) {
			setColor(255, 255, 255);
		}
		drawBoldCenteredText("Stage 20", 120);
		if (unlockedStage >= 4) {
			setColor(255, 255, 25);
		} else {
			setColor(155, 155, 120);
		}
		if (stageChoice == 4) {
			setColor(255, 255, 255);
		}
		drawBoldCenteredText("Stage 30", 140);
		if (downHeld && stageChoice < unlockedStage) {
			downHeld = false;
			stageChoice++;
		}
		if (upHeld && stageChoice > 0) {
			upHeld = false;
			stageChoice--;
		}
		if (firePressed) {
			firePressed = false;
			// Choices map to levelIndex 0, 4, 9, 19 and 29, one below the stage number shown.
			// resetGame then loads the level through resetStage, and play starts.
			if (stageChoice == 0) {
				levelData.levelIndex = 0;
			}
			if (stageChoice == 1) {
				levelData.levelIndex = 4;
			}
			if (stageChoice == 2) {
				levelData.levelIndex = 9;
			}
			if (stageChoice == 3) {
				levelData.levelIndex = 19;
			}
			if (stageChoice == 4) {
				levelData.levelIndex = 29;
			}
			resetGame();
			screenState = 1;
		}
	}

	// -- Main render dispatcher

	public final void paint(Graphics canvasGraphics) {
		// The first paint keeps this Graphics for all helpers.
		if (initialized == 0) {
			initialized = 1;
			this.graphics = canvasGraphics;
			this.graphics.setFont(normalFont);
		}
		setColor(0, 0, 0);
		// Draws the current state number in black at (10, 180) before the frame's content.
		drawShakenText(Integer.toString(screenState), 10, 180);
		frameCounter++;
		// Loading runs one step per paint, so the progress bar shows between steps. 20 is the
		// logo, 21 the arrays and ghost images, 22 sprites and menu images, 23 balls and bricks,
		// and 24 item animations and a fresh game; 25 and 26 then lead to the menu.
		switch (screenState) {
		case 20:
			showLogo();
			return;
		case 21:
			loadLevelImages();
			screenState = 22;
			return;
		case 22:
			loadSpriteImages();
			screenState = 23;
			return;
		case 23:
			loadBallImages();
			screenState = 24;
			return;
		case 24:
			loadAnimations();
			screenState = 25;
			return;
		case 25:
			screenState = 26;
			return;
		case 26:
			screenState = 0;
			break;
		case 0:
			updateMenu();
			return;
		case 1:
			updatePlay();
			return;
		case 2:
			updateCredits();
			return;
		case 4:
			updatePause();
			return;
		case 5:
			updateStageSelect();
			return;
		case 6:
			updateHelp();
			return;
		case 7:
			updateGameOver();
			break;
		}
	}

	// -- Game over / credits

	public final void updateGameOver() {
		drawShakenImage(wallImage, 0, 0);
		// Ticks advance every other frame. Each line sits at a fixed y minus the scroll, which is
		// capped at 520, and the text helpers skip lines off screen. After 620 ticks only a single
		// line at y 100 remains.
		if (frameCounter % 2 == 0) {
			endScreenTicks++;
		}
		setColor(255, 255, 25);
		int scroll;
		if (endScreenTicks < 520) {
			scroll = endScreenTicks;
		} else {
			scroll = 520;
		}
		if (endScreenTicks < 620) {
			drawBoldCenteredText("Congratulation", 210 - scroll);
			drawCenteredText("www.pixelforge.example", 660 - scroll);
			setColor(255, 255, 255);
			drawCenteredText("Game over", 280 - scroll);
			drawCenteredText("Produced by", 340 - scroll);
			drawCenteredText("Game artist", 420 - scroll);
			drawCenteredText("Ivan", 360 - scroll);
			drawCenteredText("Petrov", 380 - scroll);
			drawCenteredText("Mark", 440 - scroll);
			drawCenteredText("Stone", 460 - scroll);
			drawBoldCenteredText("PixelForge 2005", 600 - scroll);
			drawCenteredText("All rights reserved", 620 - scroll);
		} else {
			drawBoldCenteredText("THE END", 100);
		}
		// Fire is ignored for the first 20 ticks (40 frames) and is cleared on every call.
		if (firePressed && endScreenTicks > 20) {
			screenState = 0;
		}
		firePressed = false;
	}

	// -- Help / instructions

	public final void updateHelp() {
		// Fire returns to the menu.
		drawShakenImage(wallImage, 0, 0);
		if (firePressed) {
			firePressed = false;
			screenState = 0;
		}
		setColor(250, 250, 250);
		drawBoldCenteredText("Arcanoid 2006", 40 - helpScroll);
		drawBoldCenteredText("Ghosts", 120 - helpScroll);
		drawBoldCenteredText("Items", 180 - helpScroll);
		setColor(250, 250, 20);
		drawCenteredText("Keys: [<-] [->] [fire]", 60 - helpScroll);
		drawCenteredText("Menu: [*] [#]", 80 - helpScroll);
		drawShakenImage(ghostImages[2], 10, 140 - helpScroll);
		drawShakenImage(ghostImages[5], 30, 140 - helpScroll);
		drawShakenImage(ghostImages[8], 50, 140 - helpScroll);
		drawShakenImage(ghostImages[11], 70, 140 - helpScroll);
		drawShakenImage(ghostImages[14], 90, 140 - helpScroll);
		drawShakenImage(ghostImages[17], 110, 140 - helpScroll);
		drawShakenImage(ghostImages[20], 130, 140 - helpScroll);
		drawShakenImage(ghostImages[23], 150, 140 - helpScroll);
		animations[1].draw(graphics, 20, 220 - helpScroll, 1);
		drawShakenText("-  Laser", 40, 220 - helpScroll - 14);
		animations[2].draw(graphics, 20, 240 - helpScroll, 1);
		drawShakenText("-  Next level", 40, 240 - helpScroll - 14);
		animations[3].draw(graphics, 20, 260 - helpScroll, 1);
		drawShakenText("-  Extension", 40, 260 - helpScroll - 14);
		animations[4].draw(graphics, 20, 280 - helpScroll, 1);
		drawShakenText("-  Wall", 40, 280 - helpScroll - 14);
		animations[5].draw(graphics, 20, 300 - helpScroll, 1);
		drawShakenText("-  Extra ball", 40, 300 - helpScroll - 14);
		animations[6].draw(graphics, 20, 320 - helpScroll, 1);
		drawShakenText("-  Glue", 40, 320 - helpScroll - 14);
		animations[7].draw(graphics, 20, 340 - helpScroll, 1);
		drawShakenText("-  Big ball", 40, 340 - helpScroll - 14);
		// Auto-scroll moves the page up to 24 pixels. Holding up or down scrolls 2 pixels per
		// frame within -20..160, and any manual scroll stops auto-scroll until help is opened
		// again from the menu.
		if (helpScroll < 24 && frameCounter % 2 == 0 && !helpManualScroll) {
			helpScroll++;
		}
		if (upHeld && helpScroll > -20) {
			helpManualScroll = true;
			helpScroll -= 2;
		}
		if (downHeld && helpScroll < 160) {
			helpManualScroll = true;
			helpScroll += 2;
		}
	}

	// -- Pause

	public final void updatePause() {
		if (levelData.levelIndex > 40) {
			updatePause();
			return;
		}
		// Pause redraws the game under a resume/exit choice. The same update methods run with
		// frozen set, so shots, ghosts and balls are drawn without moving.
		frozen = true;
		drawBackBuffer();
		for (int item = 0; item < 20; item++) {
			if (this.itemY[item] < 214 && itemType[item] != 0) {
				if ((frameCounter + item * item) / 10 % 8 > 4) {
					animations[itemType[item]].draw(graphics,
							itemX[item], this.itemY[item],
							(frameCounter + item * item) / 10 % 8 - 5);
				} else {
					animations[0].draw(graphics, itemX[item],
							this.itemY[item],
							(frameCounter + item * item) / 10 % 8);
				}
			}
		}
		updateShots();
		updateEnemies();
		drawShakenImage(paddleImages[0 + 3 * powerUp], paddleX / 100,
				paddleY / 100 + paddleBounce);
		drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 5,
				paddleY / 100 + paddleBounce);
		if (paddleLength == targetPaddleLength && paddleLength > 0) {
			for (int segment = 0; segment < paddleLength; segment++) {
				drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 15
						+ segment * 10, paddleY / 100 + paddleBounce);
			}
		}
		if (paddleLength != targetPaddleLength) {
			if (paddleGrowth < 10 && frameCounter % 4 == 0) {
				paddleGrowth++;
			}
			for (int segment = 0; segment < paddleLength; segment++) {
				drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 15
						+ segment * 10, paddleY / 100 + paddleBounce);
			}
			drawShakenImage(paddleImages[1 + 3 * powerUp], paddleX / 100 + 15
					+ (paddleLength - 1) * 10 + paddleGrowth, paddleY / 100
					+ paddleBounce);
			if (paddleGrowth >= 10) {
				paddleLength++;
				paddleGrowth = 0;
			}
		}
		drawShakenImage(paddleImages[2 + 3 * powerUp], paddleX / 100 + 25
				+ (paddleLength - 1) * 10 + paddleGrowth, paddleY / 100
				+ paddleBounce);
		updateBalls();
		frozen = false;
		drawShakenImage(menuImages[4], 38 + menuJitterX(pauseSelection, 0) / 5,
				73 + menuJitterY(pauseSelection, 0) / 5);
		drawShakenImage(menuImages[5], 50 + menuJitterX(pauseSelection, 1) / 5,
				110 + menuJitterY(pauseSelection, 1) / 5);
		// Up selects resume and down selects exit; fire returns to play or to the menu.
		if (downHeld) {
			pauseSelection = 1;
		}
		if (upHeld) {
			pauseSelection = 0;
		}
		if (firePressed && pauseSelection == 0) {
			screenState = 1;
			firePressed = false;
		}
		if (firePressed && pauseSelection == 1) {
			screenState = 0;
			firePressed = false;
		}
	}

	// -- Gameplay actions

	public final void spawnBall(int x, int y) {
		// The first free slot gets a free-flying ball at pixel (x, y), moving up at 16 and
		// sideways at a random -15..15. Nothing happens when all 20 slots are in use.
		for (int slot = 0; slot < 20; slot++) {
			if (ballState[slot] == 0) {
				ballDX[slot] = random.nextInt() % 16;
				ballDY[slot] = -16;
				ballSlot[slot] = -100;
				ballX[slot] = x * 100;
				ballY[slot] = y * 100;
				ballState[slot] = 1;
				return;
			}
		}
	}

	public final int tileAt(int x, int y) {
		// Maps a pixel to its 16 by 9 cell. Points off the 176 by 208 board read as empty, and
		// breaking bricks report 100.
		if (x < 0 || x > 175 || y < 0 || y > 207) {
			return 0;
		}
		if (levelData.bricks[x / 16][y / 9] == 0) {
			return 0;
		}
		if (levelData.bricks[x / 16][y / 9] > 100) {
			return 100;
		}
		return levelData.bricks[x / 16][y / 9];
	}

	public final void setTile(int col, int row, int value) {
		// Stores the value as a byte and redraws that cell in the back buffer; out-of-range cells
		// are ignored.
		if (col < 0 || col > 12 || row < 0 || row > 22) {
			return;
		}
		levelData.bricks[col][row] = (byte) value;
		drawArea(col * 16, row * 9, 16, 9);
	}

	public final void hitTile(int x, int y) {
		// Empty cells and value 5 are ignored. Otherwise the brick is set to 100, so updatePlay
		// clears it a few frames later, and the brick's item is released.
		if (tileAt(x, y) < 1 || tileAt(x, y) == 5) {
			return;
		}
		setTile(x / 16, y / 9, 100);
		brickHit = true;
		// With more than five ghosts out, the brick's item falls straight from the brick.
		if (enemyCount > 5) {
			spawnItem(x, y, levelData.hits[x / 16][y / 9]);
			return;
		}
		// With few ghosts around, the brick's item is carried by a new ghost instead
		if (levelData.hits[x / 16][y / 9] > 0) {
			spawnEnemyWithItem(levelData.hits[x / 16][y / 9]);
		}
	}
}
