/*
 * Drives the whole game through Phone: each test presses keys and runs frames of GameCanvas.paint,
 * then reads or sets private fields to check menus, paddle, balls, bricks, caught items, ghosts,
 * stage changes, pause and help. Screen states are plain numbers: 20 logo, 21 loading, 0 main
 * menu, 5 stage select, 1 play, 4 pause, and 6 and 2 the screens of menu entries 1 and 2.
 * Positions such as paddleX and ballX are in hundredths of a pixel, which is why the helpers
 * multiply or divide by 100.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** One test a job of the game, each driven frame by frame through GameCanvas.paint. */
public class GameCanvasTest {
	/** Stage 1 in play, the paddle risen to its base line with the ball on it. */
	private static Phone inPlay() throws Exception {
		Phone phone = Phone.atMenu();
		// The first FIRE opens stage select and the second starts on its first entry.
		phone.press(Canvas.FIRE);
		phone.press(Canvas.FIRE);
		phone.frames(32);
		return phone;
	}

	/** How many entries of the array are at least min: balls in play, ghosts on the board. */
	private static int count(Phone phone, String array, int min) {
		int n = 0;
		// A value below min marks an unused slot, such as -1 for a ghost that is gone.
		for (int s : (int[]) phone.get(array))
			if (s >= min)
				n++;
		return n;
	}

	/** Puts a falling item of the kind just inside the paddle's catch area, for one frame. */
	private static void catchItem(Phone phone, int kind) {
		phone.set("itemType", 0, kind);
		// The item lands 20 pixels right of the paddle's left edge and 10 pixels below its top.
		phone.set("itemX", 0, phone.<Integer>get("paddleX") / 100 + 20);
		phone.set("itemY", 0, phone.<Integer>get("paddleY") / 100 + 10);
		phone.frames(1);
		// A type of 0 means the slot is empty, so the paddle took the item within that one frame.
		assertEquals(0, phone.at("itemType", 0));
	}

	/** Sets ball 0 free at pixel (x, y) with the velocity (dx, dy). */
	private static void ball(Phone phone, int x, int y, int dx, int dy) {
		// A ballSlot of -100 marks a free ball, as a launch leaves it.
		phone.set("ballSlot", 0, -100);
		phone.set("ballX", 0, x * 100);
		phone.set("ballY", 0, y * 100);
		phone.set("ballDX", 0, dx);
		phone.set("ballDY", 0, dy);
	}

	@Test
	public void startStepsFromLogoThroughLoadingToMenuWithGhosts() throws Exception {
		Phone phone = new Phone();
		assertEquals(20, phone.state());
		phone.frames(1);
		assertEquals(21, phone.state());
		// One frame for the logo and six for loading reach the menu; one more frame puts ghosts on
		// it.
		phone.frames(6);
		assertEquals(0, phone.state());
		phone.frames(1);
		assertTrue(count(phone, "enemyState", 0) > 0);
	}

	/** Also the returns from Help and About on fire. */
	@Test
	public void mainMenuMovesBetweenItsEntriesAndOpensThem() throws Exception {
		Phone phone = Phone.atMenu();
		phone.press(Canvas.UP);
		// UP on the first entry stays at 0, and DOWN stops at the last entry, 3.
		assertEquals(0, phone.<Integer>get("menuIndex").intValue());
		for (int i = 0; i < 4; i++)
			phone.press(Canvas.DOWN);
		assertEquals(3, phone.<Integer>get("menuIndex").intValue());
		for (int i = 0; i < 2; i++)
			phone.press(Canvas.UP);
		// Two UPs from entry 3 select entry 1.
		phone.press(Canvas.FIRE);
		assertEquals(6, phone.state());
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.state());
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		assertEquals(2, phone.state());
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.state());
		phone.press(Canvas.DOWN);
		// Cleared so the check sees only the calls made by the last entry's FIRE.
		Phone.hostCalls.clear();
		phone.press(Canvas.FIRE);
		assertTrue(Phone.hostCalls.contains("notifyDestroyed"));
	}

	@Test
	public void stageSelectStartsStageOneWithThreeLives() throws Exception {
		Phone phone = Phone.atMenu();
		phone.press(Canvas.FIRE);
		assertEquals(5, phone.state());
		phone.press(Canvas.DOWN);
		assertEquals(0, phone.<Integer>get("stageChoice").intValue());
		phone.press(Canvas.FIRE);
		assertEquals(1, phone.state());
		assertEquals(3, phone.<Integer>get("lives").intValue());
		// The bricks must match a fresh Level's, that is its first layout.
		assertTrue(Arrays.deepEquals(new Level().bricks, phone.game.levelData.bricks));
	}

	@Test
	public void playLaunchesMovesBreaksAndLosesBalls() throws Exception {
		Phone phone = inPlay();
		phone.press(Canvas.FIRE);
		assertEquals(-100, phone.at("ballSlot", 0));
		phone.hold(Canvas.RIGHT, 100);
		// Held past the edge, the paddle stops at 176 - 40 = 136 pixels on the right and at 0 on
		// the left.
		assertEquals(176 - 40, phone.<Integer>get("paddleX") / 100);
		phone.hold(Canvas.LEFT, 100);
		assertEquals(0, phone.<Integer>get("paddleX").intValue());

		// Stage 1's bricks end at row 10, so nothing else is in the way.
		byte[][] bricks = phone.game.levelData.bricks;
		bricks[5][15] = 1;
		ball(phone, 88, 147, 20, -60);
		phone.frames(1);
		// One frame in, the ball has hit the brick and turned downward, and tileAt reads the
		// breaking brick as 100.
		assertEquals(100, phone.game.tileAt(88, 140));
		assertTrue(phone.at("ballDY", 0) > 0);
		phone.frames(3);
		// The hit brick stays on the board for a few frames before it is cleared.
		assertTrue(bricks[5][15] != 0);
		phone.frames(1);
		assertEquals(0, bricks[5][15]);
		// A brick of type 5 is not broken, the same type the item 4 wall and the stage clearing
		// below leave in place.
		bricks[5][15] = 5;
		ball(phone, 88, 147, 20, -60);
		phone.frames(5);
		assertEquals(5, bricks[5][15]);

		int lives = phone.get("lives");
		// Started below the 208-pixel screen and moving down, the ball is lost and costs a life;
		// losing the last life returns to the menu.
		ball(phone, 88, 230, 20, 60);
		phone.frames(40);
		assertEquals(lives - 1, phone.<Integer>get("lives").intValue());
		phone.set("lives", 1);
		ball(phone, 88, 230, 20, 60);
		phone.frames(40);
		assertEquals(0, phone.state());
	}

	@Test
	public void caughtItemsHaveTheirEffects() throws Exception {
		Phone phone = inPlay();
		// Catching item 3 sets paddleLength to 3 once 40 frames have run.
		catchItem(phone, 3);
		phone.frames(40);
		assertEquals(3, phone.<Integer>get("paddleLength").intValue());
		// Item 5 puts a second ball in play, item 7 sets ball 0's state to 2, and item 4 fills row
		// 22 across all 11 columns with type 5 bricks that are gone after 1200 frames.
		catchItem(phone, 5);
		assertEquals(2, count(phone, "ballState", 1));
		catchItem(phone, 7);
		assertEquals(2, phone.at("ballState", 0));
		catchItem(phone, 4);
		for (int col = 0; col < 11; col++)
			assertEquals(5, phone.game.levelData.bricks[col][22]);
		phone.frames(1200);
		for (int col = 0; col < 11; col++)
			assertEquals(0, phone.game.levelData.bricks[col][22]);

		phone = inPlay();
		// After item 6, a ball falling onto the paddle is held with slot 20 until FIRE frees it.
		catchItem(phone, 6);
		int paddleX = phone.<Integer>get("paddleX") / 100, paddleY = phone.<Integer>get("paddleY") / 100;
		ball(phone, paddleX + 20, paddleY + 2, 20, 100);
		phone.frames(2);
		assertEquals(20, phone.at("ballSlot", 0));
		phone.press(Canvas.FIRE);
		assertEquals(-100, phone.at("ballSlot", 0));

		phone = inPlay();
		// With ball 0 set to state 0 after item 1, FIRE fires two shots, which clear the bricks in
		// columns 5 and 6 of row 15.
		catchItem(phone, 1);
		assertEquals(-100, phone.at("ballSlot", 0));
		phone.game.levelData.bricks[5][15] = 1;
		phone.game.levelData.bricks[6][15] = 1;
		phone.set("ballState", 0, 0);
		phone.press(Canvas.FIRE);
		assertEquals(2, count(phone, "shotY", 1));
		phone.frames(30);
		assertEquals(0, phone.game.levelData.bricks[5][15]);
		assertEquals(0, phone.game.levelData.bricks[6][15]);

		phone = inPlay();
		catchItem(phone, 2);
		// Item 2 starts the shake timer, and within 180 frames levelIndex moves on to 2.
		assertTrue(phone.<Integer>get("shakeTimer") > 0);
		phone.frames(180);
		assertEquals(2, phone.game.levelData.levelIndex);

		phone = inPlay();
		// A non-zero hits entry hides an item in its brick, so hitting that brick lets out a ghost
		// whose enemyDrop is that item, 7.
		phone.game.levelData.hits[5][0] = 7;
		phone.game.levelData.bricks[5][0] = 1;
		phone.game.hitTile(88, 4);
		int ghost = 0;
		while (((byte[]) phone.get("enemyDrop"))[ghost] != 7)
			ghost++;
		// A stunned ghost is gone after 30 frames and leaves its item falling in slot
		// lastItemSlot.
		phone.game.stunEnemy(ghost);
		phone.frames(30);
		assertEquals(-1, phone.at("enemyState", ghost));
		assertEquals(7, phone.at("itemType", phone.<Integer>get("lastItemSlot")));

		// A resting ghost, its delay run down to 0, shot by the laser, with no other ghost near.
		Arrays.fill((int[]) phone.get("enemyState"), -1);
		phone.game.levelData.hits[6][0] = 3;
		phone.game.levelData.bricks[6][0] = 1;
		phone.game.hitTile(104, 4);
		ghost = 0;
		// The loop skips slots already cleared, whose old enemyDrop could still read 3.
		while (((byte[]) phone.get("enemyDrop"))[ghost] != 3 || phone.at("enemyState", ghost) < 0)
			ghost++;
		phone.set("enemyDelay", ghost, 0);
		phone.set("shotX", 0, phone.at("enemyX", ghost));
		phone.set("shotY", 0, phone.at("enemyY", ghost));
		phone.frames(30);
		assertEquals(-1, phone.at("enemyState", ghost));
		assertEquals(3, phone.at("itemType", phone.<Integer>get("lastItemSlot")));
	}

	@Test
	public void clearingStagesLoadsTheNextLayoutsThenTheEnding() throws Exception {
		Phone phone = inPlay();
		Level expected = new Level();
		for (int stage = 2; stage <= 4; stage++) {
			// expected loads the layout the game should load next, advancing its own index stage
			// by stage.
			expected.loadLevel();
			// Removing every brick but type 5, then setting brickHit, makes the game treat the
			// stage as cleared.
			for (byte[] column : phone.game.levelData.bricks)
				for (int row = 0; row < column.length; row++)
					if (column[row] != 5)
						column[row] = 0;
			phone.set("brickHit", true);
			phone.frames(60);
			assertEquals(stage, phone.game.levelData.levelIndex);
			assertTrue(Arrays.deepEquals(expected.bricks, phone.game.levelData.bricks));
		}
		// After the fourth stage, endScreenTicks counts the frames of the ending.
		phone.frames(20);
		int ticks = phone.get("endScreenTicks");
		assertTrue(ticks > 0 && ticks <= 20);
		phone.press(Canvas.FIRE);
		assertEquals(1, phone.state());
		phone.frames(40);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.state());
	}

	@Test
	public void pauseFreezesPlayAndResumesOrQuits() throws Exception {
		Phone phone = inPlay();
		phone.press(Canvas.FIRE);
		phone.frames(5);
		// Key code 42, Canvas.KEY_STAR, pauses play on the next frame; in pause the ball stays
		// still until FIRE resumes.
		phone.key(42);
		phone.frames(1);
		assertEquals(4, phone.state());
		int x = phone.at("ballX", 0), y = phone.at("ballY", 0);
		phone.frames(5);
		assertEquals(x, phone.at("ballX", 0));
		assertEquals(y, phone.at("ballY", 0));
		phone.press(Canvas.FIRE);
		assertEquals(1, phone.state());
		phone.frames(1);
		assertTrue(y != phone.at("ballY", 0));

		// Hiding and showing the canvas pauses too; FIRE resumes, key 35, Canvas.KEY_POUND, pauses
		// again, and the second pause entry quits to the menu.
		phone.game.hideNotify();
		phone.game.showNotify();
		assertEquals(4, phone.state());
		phone.press(Canvas.FIRE);
		phone.key(35);
		assertEquals(4, phone.state());
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		assertEquals(0, phone.state());
	}

	@Test
	public void helpScrollsByItselfAndByHandWithinItsBounds() throws Exception {
		Phone phone = Phone.atMenu();
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		// Left alone, help scrolls itself to 24 in 60 frames; held keys scroll it by hand but stop
		// at -20 and 160.
		phone.frames(60);
		assertEquals(24, phone.<Integer>get("helpScroll").intValue());
		phone.hold(Canvas.UP, 40);
		assertEquals(-20, phone.<Integer>get("helpScroll").intValue());
		phone.hold(Canvas.DOWN, 100);
		assertEquals(160, phone.<Integer>get("helpScroll").intValue());
	}

	@Test
	public void tileAtReadsEmptyOffTheBoardAndSolidWhileBreaking() throws Exception {
		Phone phone = inPlay();
		byte[][] bricks = phone.game.levelData.bricks;
		bricks[0][0] = 1;
		// bricks[11][0] and bricks[0][23] are set so that the 0 read at x = 176 and y = 208 comes
		// from the board's bounds, not from empty cells.
		bricks[11][0] = 1;
		bricks[0][23] = 1;
		assertEquals(1, phone.game.tileAt(0, 0));
		assertEquals(0, phone.game.tileAt(-1, 0));
		assertEquals(0, phone.game.tileAt(176, 0));
		assertEquals(0, phone.game.tileAt(0, 208));
		// A value of 102 reads as 100, the reading seen for a breaking brick.
		bricks[0][0] = 102;
		assertEquals(100, phone.game.tileAt(0, 0));
	}
}
