/*
 * Starts a new game and checks its first-level setup. The round summary holds play paused and
 * skippable until FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 5: СТАРТ sets up level 1 from score 0 and shows the round summary until FIRE. */
public class NewGameTest {
	@Test
	public void startShowsTheRoundSummaryThenFireStartsPlay() throws Exception {
		Phone phone = Phone.inNewGame();
		assertEquals(1, NiMidlet.Game.level);
		assertEquals(0, NiMidlet.Game.score);
		assertEquals(3900, NiMidlet.Game.targetScore);
		// While the summary shows, m_Paused and skipable are both true.
		assertTrue((Boolean) phone.read("NiMidlet.Game.m_Paused"));
		assertTrue((Boolean) phone.read("NiMidlet.Game.skipable"));
		phone.press(Canvas.FIRE);
		assertFalse((Boolean) phone.read("NiMidlet.Game.m_Paused"));
	}
}
