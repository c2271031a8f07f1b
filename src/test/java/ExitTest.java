/*
 * Walks the exit flow through real key presses. The first visit answers НЕТ and returns to the
 * menu. The second turns sound on first, so that answering ДА has a playing tune to stop, a thread
 * to end and a score to save.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Job 13: ВЫХОД asks first; НЕТ returns to the menu, ДА stops sound, saves and closes the MIDlet. */
public class ExitTest {
	@Test
	public void noReturnsAndYesSavesAndCloses() throws Exception {
		Phone phone = Phone.atMainMenu();
		phone.press(Canvas.UP);
		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.MenuExit");
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.MenuMain");

		// Two DOWNs and FIRE turn sound on. Three UPs then lead back to ВЫХОД.
		phone.press(Canvas.DOWN);
		phone.press(Canvas.DOWN);
		phone.press(Canvas.FIRE);
		Phone.waitUntil("the tune", () -> SoundQuestionTest.tunePlaying(phone));
		for (int i = 0; i < 3; i++) {
			phone.press(Canvas.UP);
		}
		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.MenuExit");
		Thread gameThread = (Thread) Phone.read(NiMidlet.Instance, "gameThread");
		phone.press(Canvas.FIRE);
		gameThread.join(5000);
		assertFalse(gameThread.isAlive());
		assertNull(NiMidlet.Instance);
		assertFalse(SoundQuestionTest.tunePlaying(phone));
		// Saving leaves exactly one record in the "rms_spv" store.
		assertTrue(RecordStore.openRecordStore("rms_spv", false).getNumRecords() == 1);
	}
}
