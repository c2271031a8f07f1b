/*
 * Times the splash from when it first shows, waits for its first picture and then for the second
 * (frameIndex 1), and presses FIRE while the splash is still up. The sound question must come no
 * sooner than 3.5 s after the splash showed, and it must still be there, with sound off, 300 ms
 * later.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Job 1: the splash pictures, 2 s each with keys dropped, then the sound question. */
public class StartTest {
	@Test
	public void splashShowsBothPicturesThenAsksForSound() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor("NiMidlet.Splash");
		long shown = System.currentTimeMillis();
		// A non-null frameImage shows that the first picture has loaded.
		Phone.waitUntil("sp_ms", () -> read("frameImage") != null);
		Phone.waitUntil("sp_ts2", () -> (Integer) read("frameIndex") == 1 && read("frameImage") != null);
		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.MenuSound");
		assertTrue(System.currentTimeMillis() - shown >= 3500);
		Thread.sleep(300);
		// The FIRE pressed during the splash was dropped rather than answering the sound question.
		assertSame(NiMidlet.MenuSound, phone.scene());
		assertFalse(Settings.soundEnabled);
	}

	private static Object read(String name) {
		try {
			return Phone.read(NiMidlet.Splash, name);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
