import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Job 7: reaching the target wins the round (ПОБЕДА); 2 s later the next level is set up and
 * saved and the intro picture shows one more piece; from 3 s on a key returns to the summary.
 */
public class RoundEndTest {
	@Test
	public void reachingTheTargetWinsAndMovesToTheNextLevel() throws Exception {
		Phone phone = Phone.inNewGame();
		NiMidlet.Game.score = NiMidlet.Game.targetScore;
		phone.press(Canvas.FIRE);
		Phone.waitUntil("ПОБЕДА", () -> passed(phone));
		long won = System.currentTimeMillis();
		phone.waitFor("NiMidlet.Girl");
		assertTrue(System.currentTimeMillis() - won >= 1800);
		assertEquals(2, NiMidlet.Game.level);
		assertEquals(1, NiMidlet.Girl.frameStep);

		RecordStore store = RecordStore.openRecordStore("rms_spv", false);
		DataInputStream saved = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
		assertEquals(2, saved.readInt());
		assertEquals(NiMidlet.Game.score, saved.readInt());

		phone.press(Canvas.RIGHT);
		assertSame(NiMidlet.Girl, phone.scene());
		Thread.sleep(3000);
		phone.press(Canvas.RIGHT);
		phone.waitFor("NiMidlet.Game");
		assertTrue((Boolean) phone.read("NiMidlet.Game.m_Paused"));
	}

	private static boolean passed(Phone phone) {
		try {
			return (Boolean) phone.read("NiMidlet.Game.m_LevelComplete")
					&& (Boolean) phone.read("NiMidlet.Game.levelPassed");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
