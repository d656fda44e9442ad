/*
 * Builds brick layouts on two grids indexed [column][row] and hides random item codes in some of
 * their cells. loadLevel wipes both grids with clear and draws the layout picked by levelIndex
 * from runs laid by fillRows, fillCols and setBrick. It then rolls optional items with
 * setHitRandomly, advances the index and calls placeHit until at least six items exist. The
 * constructor must allocate the grids before its first loadLevel call, since clear writes into
 * them.
 */
import java.util.Random;

final class Level {
	/**
	 * Selects the layout for the next loadLevel call; it is already 1 after construction, because
	 * the constructor loads layout 0.
	 */
	public int levelIndex = 0;

	/**
	 * Brick code per cell, 0 for empty; placeHit treats 0 as no brick.
	 */
	public byte bricks[][];

	// The item hidden in each brick, 0 for none. Breaking the brick releases it.
	public byte hits[][];

	/**
	 * Used on remainders of nextInt, so inputs stay small: nextInt() % 12 lies in -11 to 11 and
	 * becomes 0 to 11.
	 */
	public final int ABS(int x) {
		if (x > 0)
			return x;
		else
			return -x;
	}

	private Random random = new Random();

	/**
	 * Resets the first 12 columns and 40 rows, which covers every cell the layouts and placeHit
	 * write.
	 */
	public final void clear() {
		int i, j;
		for (i = 0; i < 12; i++)
			for (j = 0; j < 40; j++) {
				bricks[i][j] = 0;
				hits[i][j] = 0;
			}
	}

	private void setBrick(int i, int j, int b) {
		// Cells outside 11 columns by 30 rows are silently ignored, so layouts may overrun.
		if (i < 11 && j < 30)
			bricks[i][j] = (byte) b;
	}

	private void setHitRandomly(int i, int j, int r) {
		// nextInt() % 2 is -1, 0 or 1, so n is 0 or 1 and item r is stored in about half the
		// calls.
		int n = ABS(random.nextInt() % 2);
		if (n == 0)
			hits[i][j] = (byte) r;
	}

	/**
	 * Sets k cells in row j, from column i to column i + k - 1.
	 */
	public final void fillRows(int i, int j, int k, int b) {
		int ii;
		for (ii = i; ii < i + k; ii++) {
			setBrick(ii, j, b);
		}
	}

	/**
	 * Counts nonzero item cells in the same 12 by 40 area that clear resets.
	 */
	public final int countHits() {
		int sum = 0, i, j;
		for (i = 0; i < 12; i++)
			for (j = 0; j < 40; j++) {
				if (hits[i][j] != 0)
					sum++;
			}
		return sum;
	}

	/**
	 * Retries random cells in the first 12 columns and 14 rows until one holds a brick and no hit.
	 */
	final void placeHit(int h) {
		int i, j;
		// Loops until it finds a cell in that area with a brick and no item; column 11 never
		// qualifies, as setBrick never writes it.
		do {
			i = ABS(random.nextInt() % 12);
			j = ABS(random.nextInt() % 14);
		} while (hits[i][j] != 0 || bricks[i][j] == 0);
		hits[i][j] = (byte) h;
	}

	/**
	 * Sets k cells in column i, from row j to row j + k - 1.
	 */
	public final void fillCols(int i, int j, int k, int b) {
		int jj;
		for (jj = j; jj < j + k; jj++) {
			setBrick(i, jj, b);
		}
	}

	public final void loadLevel() {
		clear();
		switch (levelIndex) {
		case 0:
			// Later calls overwrite earlier ones: row 6, column 5 is set to 6 here, to 2 by
			// fillCols(5, 6, 5, 2) and back to 6 by fillCols(5, 6, 2, 6).
			fillRows(3, 4, 5, 6);
			fillRows(2, 5, 7, 6);
			fillRows(3, 6, 5, 6);

			fillCols(5, 6, 5, 2);
			fillCols(5, 1, 3, 2);
			fillCols(3, 6, 6, 2);
			fillCols(7, 6, 7, 2);

			fillRows(8, 4, 2, 6);
			fillRows(8, 6, 2, 6);
			setBrick(9, 5, 6);

			fillRows(1, 4, 2, 6);
			setBrick(1, 5, 6);
			fillRows(1, 6, 2, 6);

			setBrick(10, 5, 6);
			setBrick(0, 5, 6);

			fillCols(1, 6, 5, 7);
			fillCols(9, 6, 5, 7);
			fillCols(9, 1, 3, 7);
			fillCols(7, 2, 2, 7);
			fillCols(1, 1, 3, 7);
			fillCols(3, 2, 2, 7);

			fillCols(7, 5, 4, 6);
			fillCols(5, 6, 2, 6);
			setBrick(3, 6, 6);

			fillCols(1, 5, 3, 6);
			setBrick(1, 3, 6);
			setBrick(3, 3, 6);
			setBrick(5, 3, 6);
			setBrick(7, 3, 6);
			fillCols(9, 2, 2, 6);
			fillCols(9, 6, 2, 6);

			setHitRandomly(3, 9, 3);

			setHitRandomly(5, 1, 6);
			setHitRandomly(7, 5, 5);
			setHitRandomly(2, 5, 5);
			setHitRandomly(9, 3, 6);
			setHitRandomly(9, 5, 5);
			setHitRandomly(9, 1, 5);
			setHitRandomly(5, 10, 5);
			setHitRandomly(7, 10, 5);
			setHitRandomly(3, 10, 5);
			setHitRandomly(5, 8, 5);
			setHitRandomly(7, 8, 5);
			setHitRandomly(3, 8, 5);

			break;
		case 1:
			fillCols(1, 0, 16, 3);
			fillCols(0, 0, 16, 3);

			fillCols(10, 0, 16, 3);
			fillCols(9, 0, 16, 3);

			fillRows(4, 11, 3, 5);
			fillCols(4, 4, 7, 7);
			fillCols(6, 4, 7, 7);
			fillCols(5, 4, 7, 7);
			fillRows(4, 3, 3, 8);

			setHitRandomly(5, 3, 1);
			setHitRandomly(9, 12, 3);
			setHitRandomly(9, 7, 3);
			setHitRandomly(9, 3, 3);
			setHitRandomly(1, 13, 3);
			setHitRandomly(1, 9, 3);
			setHitRandomly(1, 5, 3);
			setHitRandomly(4, 8, 3);
			setHitRandomly(6, 6, 3);

			setHitRandomly(9, 15, 6);
			setHitRandomly(1, 15, 6);
			// Replaces the 7 that fillCols(5, 4, 7, 7) laid in this cell with 6 before item 2 may
			// be rolled there.
			setBrick(5, 7, 6);
			setHitRandomly(5, 7, 2);
			setHitRandomly(0, 10, 5);
			setHitRandomly(0, 4, 5);
			setHitRandomly(0, 7, 5);
			setHitRandomly(10, 10, 5);
			setHitRandomly(10, 6, 5);
			setHitRandomly(10, 2, 5);
			break;
		case 2:
			fillCols(10, 4, 8, 5);
			fillCols(9, 6, 4, 5);

			fillCols(0, 4, 8, 5);
			fillCols(1, 6, 4, 5);

			fillCols(1, 4, 2, 1);
			fillCols(1, 9, 3, 1);
			fillCols(2, 5, 6, 1);
			fillCols(9, 4, 2, 1);
			fillCols(9, 10, 2, 1);
			fillCols(8, 5, 6, 1);

			fillRows(3, 5, 5, 3);
			fillRows(3, 10, 5, 3);
			fillRows(3, 6, 5, 3);
			fillRows(3, 9, 5, 3);
			fillCols(7, 7, 2, 3);
			fillCols(3, 7, 2, 3);

			fillRows(4, 7, 3, 1);
			fillRows(4, 8, 3, 1);

			fillRows(2, 4, 7, 2);
			fillRows(2, 11, 7, 2);
			fillRows(2, 3, 7, 2);
			fillRows(2, 12, 7, 2);

			setHitRandomly(3, 11, 5);
			setHitRandomly(6, 9, 5);
			setHitRandomly(3, 7, 5);
			setHitRandomly(7, 4, 5);
			setHitRandomly(3, 3, 5);

			setHitRandomly(8, 12, 3);
			setHitRandomly(5, 9, 3);
			setHitRandomly(2, 5, 3);
			setHitRandomly(8, 5, 3);
			setHitRandomly(5, 5, 3);

			break;
		case 3:
			fillRows(0, 8, 11, 3);
			fillRows(0, 7, 11, 1);
			fillRows(0, 6, 11, 1);
			fillRows(0, 5, 11, 1);
			fillRows(0, 4, 11, 3);

			setHitRandomly(0, 6, 5);
			setHitRandomly(2, 6, 5);
			setHitRandomly(4, 6, 5);
			setHitRandomly(6, 6, 5);
			setHitRandomly(8, 6, 5);
			setHitRandomly(10, 6, 5);

			setHitRandomly(9, 4, 5);
			setHitRandomly(7, 8, 5);
			setHitRandomly(5, 4, 5);
			setHitRandomly(3, 8, 5);
			setHitRandomly(1, 4, 5);

			break;
		// Leaves both grids empty after clear; the top-up below does not run, since the index
		// becomes 40.
		case 39:

			break;
		case 100:
			fillRows(3, 13, 5, 5);
			fillRows(0, 6, 3, 5);
			fillRows(8, 6, 3, 5);

			fillRows(0, 3, 3, 1);
			fillRows(0, 4, 3, 1);
			fillRows(0, 5, 3, 1);
			fillRows(8, 5, 3, 1);
			fillRows(8, 4, 3, 1);
			fillRows(8, 3, 3, 1);

			fillRows(3, 12, 5, 2);
			setBrick(7, 12, 2);
			fillRows(3, 11, 5, 2);
			fillRows(3, 10, 5, 2);

			fillCols(5, 3, 5, 5);

			setHitRandomly(7, 10, 5);
			setHitRandomly(3, 10, 5);
			setHitRandomly(8, 3, 4);
			setHitRandomly(2, 3, 4);
			setHitRandomly(0, 5, 4);
			setHitRandomly(10, 5, 4);
			setHitRandomly(5, 11, 5);
			setHitRandomly(3, 12, 5);
			setHitRandomly(7, 12, 5);

			fillCols(4, 2, 7, 3);
			fillCols(6, 2, 7, 3);

			setBrick(5, 8, 3);
			setBrick(5, 2, 3);

			break;
		}
		// The index advances after loading, so the next call loads the following layout. Indices
		// with no case get no bricks from the switch, so only layouts 0 to 3 get top-up hits:
		// placeHit needs a brick to put each one on.
		levelIndex++;
		if (levelIndex < 5) {
			// Each round adds exactly two items, because placeHit skips filled cells, so the total
			// ends at 6 or 7: with 5 rolled items one round gives 7, and with none three rounds
			// give 6.
			while (countHits() < 6) {
				placeHit(3);
				placeHit(5);
			}
		}
	}

	Level() {
		levelIndex = 0;
		bricks = new byte[20][40];
		hits = new byte[20][40];
		loadLevel();
	}
}
