/*
 * Drives a GemBoard by hand while the MIDlet is paused, calling board.update() at the 50 ms step
 * that Phone.paused sets. Each test builds a board with no runs, plants a run or fills the spark
 * slots, then reads the private tiles array by reflection. The array holds 8 columns by 9 rows,
 * with index row * 8 + col, so row 8 is indices 64 to 71. Every test shares NiMidlet.Game, whose
 * score one test resets.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/** GemBoard's rules: matches in rows and columns, gravity and refill, the slides that wrap. */
public class BoardTest {
	@BeforeClass
	public static void startPaused() throws Exception {
		// Pausing stops the game loop, so only the tests' own update calls move the board.
		Phone.paused();
	}

	/**
	 * A board on which no three alike stand in a row or a column, and none do after the slides
	 * below: types cycle 0, 1, 2 along a row and take 3 more on odd rows.
	 */
	private static Gem[] board(GemBoard board) throws Exception {
		board.init(new int[] { 0, 1, 2, 3, 4, 5 });
		Gem[] tiles = (Gem[]) Phone.read(board, "tiles");
		for (int i = 0; i < tiles.length; i++) {
			// Worked example: i = 13 is row 1, column 5, so 5 % 3 + 3 = 5. Even rows read
			// 0,1,2,0,1,2,0,1 and odd rows 3,4,5,3,4,5,3,4, so each column alternates between two
			// types.
			tiles[i].setType(i % 8 % 3 + 3 * (i / 8 % 2));
		}
		return tiles;
	}

	private static void settle(GemBoard board) throws Exception {
		// The 400-step cap ends the loop even if the board never comes to rest.
		for (int i = 0; i < 400 && PlayTest.isMoving(board); i++) {
			board.update();
		}
	}

	@Test
	public void runsInRowsAndColumnsClearThenGemsFallAndNewOnesFill() throws Exception {
		GemBoard board = new GemBoard(NiMidlet.Game);
		Gem[] tiles = board(board);
		for (int col = 2; col <= 4; col++) {
			// Row 4 read 2,0,1 in columns 2 to 4 and now reads 0,0,0, with 1 and 2 on either side,
			// so the run is exactly three. Column 6 already held 0 on row 4, so rows 5 to 8 become
			// a run of four 1s.
			tiles[4 * 8 + col].setType(0);
		}
		for (int row = 5; row <= 8; row++) {
			tiles[row * 8 + 6].setType(1);
		}
		Gem above = tiles[3 * 8 + 2];
		Gem top = tiles[4 * 8 + 6];
		NiMidlet.Game.score = 0;
		board.update();

		// Seven gems clear, three plus four, and the expected score is 10 × 28 = 280.
		assertEquals(10 * (1 + 2 + 3 + 4 + 5 + 6 + 7), NiMidlet.Game.score);
		for (int col = 2; col <= 4; col++) {
			assertNull(tiles[col]);
		}
		for (int row = 0; row <= 3; row++) {
			assertNull(tiles[row * 8 + 6]);
		}
		// The gem above the row run falls one row in 250 ms, and the one above the column run
		// falls four rows in 1000 ms.
		assertSame(above, tiles[4 * 8 + 2]);
		assertEquals(250, above.moveDuration);
		assertSame(top, tiles[8 * 8 + 6]);
		assertEquals(4 * 250, top.moveDuration);

		// 400 steps of 50 ms give 20 s, time enough for the refill to fill every empty cell and
		// come to rest.
		for (int i = 0; i < 400; i++) {
			board.update();
		}
		for (int i = 0; i < tiles.length; i++) {
			assertNotNull(tiles[i]);
			assertFalse(tiles[i].moving);
			assertEquals(i % 8 * 22, tiles[i].x);
			assertEquals(i / 8 * 22, tiles[i].y);
		}
		assertEquals(8 * 22, top.y);
	}

	@Test
	public void aMatchStillClearsWhenEverySparkSlotIsBusy() throws Exception {
		GemBoard board = new GemBoard(NiMidlet.Game);
		Gem[] tiles = board(board);
		for (int col = 2; col <= 4; col++) {
			tiles[4 * 8 + col].setType(0);
		}
		ParticleEmitter[] sparks = (ParticleEmitter[]) Phone.read(board, "particleFX");
		// One emitter spawned with a 1000 ms life stands in every slot, so none is free when the
		// match clears.
		ParticleEmitter busy = new ParticleEmitter(10, NiMidlet.Game.sprites[GameScreen.STAR_SPRITE]);
		busy.spread = 25;
		busy.baseLife = 1000L;
		busy.spawn();
		Arrays.fill(sparks, busy);
		board.update();
		assertNull(tiles[2]);
	}

	@Test
	public void theBoxWrapsAndItsRowOrColumnSlidesAround() throws Exception {
		GemBoard board = new GemBoard(NiMidlet.Game);
		Gem[] tiles = board(board);
		// With the box horizontal, slideColumn moves the box itself, and one step up leaves it on
		// row 8.
		board.slideColumn(-1);
		assertEquals(8, board.playBoxRow);
		Gem[] row = new Gem[8];
		System.arraycopy(tiles, 64, row, 0, 8);
		// Each gem of row 8 shifts one column right, and the gem from column 7 wraps to column 0,
		// sliding to x 0.
		board.slideRow(1);
		for (int col = 0; col < 8; col++) {
			assertSame(row[col], tiles[64 + (col + 1) % 8]);
		}
		settle(board);
		assertEquals(0, row[7].x);

		board.toggleBox();
		board.slideRow(-1);
		assertEquals(7, board.playBoxCol);
		Gem[] column = new Gem[9];
		for (int r = 0; r < 9; r++) {
			column[r] = tiles[r * 8 + 7];
		}
		// The column of 9 shifts down one, and the gem from row 8 wraps to row 0 at x 7 × 22 =
		// 154.
		board.slideColumn(1);
		for (int r = 0; r < 9; r++) {
			assertSame(column[r], tiles[(r + 1) % 9 * 8 + 7]);
		}
		settle(board);
		assertEquals(0, column[8].y);
		assertEquals(7 * 22, column[8].x);
	}
}
