/*
 * Plays a live round with real key presses. It waits for the opening board to clear and settle,
 * moves and switches the box, slides a row, and checks that the round timer counts down.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 6: the box moves and switches, the boxed row slides with wrap-around, the time runs. */
public class PlayTest {
	@Test
	public void boxMovesSwitchesAndSlidesItsRow() throws Exception {
		Phone phone = Phone.inPlay();
		GemBoard board = (GemBoard) phone.read("NiMidlet.Game.m_Board");
		Gem[] tiles = (Gem[]) Phone.read(board, "tiles");
		// Still and full twice, 200 ms apart: a match left to clear would have set gems moving.
		BooleanSupplier settled = () -> !Arrays.asList(tiles).contains(null) && !isMoving(board);
		// The board must stay full and still for two checks in a row, so that a refill that has
		// not yet started moving is not taken for rest.
		do {
			Phone.waitUntil("a full, still board", settled);
			Thread.sleep(200);
		} while (!settled.getAsBoolean());
		for (int i = 0; i < tiles.length; i++) {
			assertTrue(tiles[i].type >= 0 && tiles[i].type < GemTypes.TYPE_COUNT);
		}
		// With the board settled, FIRE switches the box to vertical.
		phone.press(Canvas.FIRE);
		assertFalse(board.playBoxHorizontal);
		phone.press(Canvas.LEFT);
		// LEFT on a vertical box moves it a column and wraps it to column 7.
		assertEquals(7, board.playBoxCol);
		phone.press(Canvas.FIRE);
		assertTrue(board.playBoxHorizontal);
		phone.press(Canvas.UP);
		// UP on a horizontal box moves it a row and wraps it to row 8.
		assertEquals(8, board.playBoxRow);

		Gem[] row = new Gem[8];
		System.arraycopy(tiles, 64, row, 0, 8);
		// RIGHT now slides row 8, so each gem shifts one column and the last one wraps to column
		// 0.
		phone.press(Canvas.RIGHT);
		for (int col = 0; col < 8; col++) {
			assertSame(row[col], tiles[64 + (col + 1) % 8]);
		}
		Timeline timeline = (Timeline) phone.read("NiMidlet.Game.m_TimeLine");
		long left = (Long) Phone.read(timeline, "timeLeft");
		Thread.sleep(200);
		// The time left must drop during 200 ms of play.
		assertTrue((Long) Phone.read(timeline, "timeLeft") < left);
	}

	static boolean isMoving(GemBoard board) {
		try {
			// isMoving is called by reflection, and any failure is turned into an AssertionError
			// so the lambda callers need no throws clause.
			return (Boolean) Phone.call(board, "isMoving");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
