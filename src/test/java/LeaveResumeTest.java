/*
 * Leaves a running round with '#' and resumes it from the main menu. A kept reference to the tiles
 * array shows that the round is the same one and not a new deal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 8: '#' in play leaves for the main menu, whose ПРОДОЛЖИТЬ resumes the same round. */
public class LeaveResumeTest {
	@Test
	public void poundLeavesAndContinueResumesTheRound() throws Exception {
		Phone phone = Phone.inPlay();
		Object board = phone.read("NiMidlet.Game.m_Board.tiles");
		Thread.sleep(300);
		phone.type('#');
		phone.waitFor("NiMidlet.MenuMain");
		Timeline timeline = (Timeline) phone.read("NiMidlet.Game.m_TimeLine");
		// The time left is read once the menu shows. After resuming, it may only have gone down,
		// never been reset.
		long left = (Long) Phone.read(timeline, "timeLeft");
		assertTrue((Boolean) phone.read("NiMidlet.MenuMain.continueItem.visible"));
		// ПРОДОЛЖИТЬ, at index 0, is selected on arrival, so the plain FIRE below picks it.
		assertEquals(0, phone.read("NiMidlet.MenuMain.selectedIndex"));

		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.Game");
		assertSame(board, phone.read("NiMidlet.Game.m_Board.tiles"));
		assertTrue((Long) Phone.read(timeline, "timeLeft") <= left);
	}
}
