/*
 * Checks Level's loading of layouts, covering where items are placed, the index advancing with
 * each load and an index with no layout, and the 11 by 30 bounds of its fill helpers.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class LevelTest {
	@Test
	public void everyLayoutHidesAtLeastSixItemsAllOnBricks() {
		Level level = new Level();
		// The items are placed at random, so each layout is loaded many times.
		for (int round = 0; round < 50; round++) {
			for (int index = 0; index < 4; index++) {
				level.levelIndex = index;
				level.loadLevel();
				int items = 0;
				for (int i = 0; i < 20; i++)
					for (int j = 0; j < 40; j++)
						if (level.hits[i][j] != 0) {
							items++;
							assertTrue(level.bricks[i][j] != 0);
						}
				assertTrue(items >= 6);
			}
		}
	}

	@Test
	public void theIndexAdvancesWithEachLoad() {
		Level level = new Level();
		assertEquals(1, level.levelIndex);
		level.loadLevel();
		assertEquals(2, level.levelIndex);
	}

	/** Stage select's Stage 5 sets index 4, which has no layout. */
	@Test(timeout = 5000)
	public void anIndexWithNoLayoutLoadsEmpty() {
		Level level = new Level();
		level.levelIndex = 4;
		level.loadLevel();
		assertEquals(5, level.levelIndex);
		assertEquals(0, level.countHits());
	}

	@Test
	public void cellsOutsideElevenByThirtyAreIgnored() {
		Level level = new Level();
		// Row 29 is the last row kept and column 10 the last column, whatever the fill would reach
		// beyond them.
		level.fillCols(0, 28, 5, 1);
		assertEquals(1, level.bricks[0][29]);
		assertEquals(0, level.bricks[0][30]);
		level.fillRows(9, 20, 4, 1);
		assertEquals(1, level.bricks[10][20]);
		assertEquals(0, level.bricks[11][20]);
	}
}
