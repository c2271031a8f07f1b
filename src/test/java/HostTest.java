/*
 * Calls the MIDlet's lifecycle methods directly, as a host would, while the splash runs. The
 * splash's elapsed time shows whether the game loop is still advancing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: the host pauses, resumes and destroys the MIDlet. */
public class HostTest {
	@Test
	public void pauseHoldsTheLoopUntilStartAppAndDestroyEndsIt() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor("NiMidlet.Splash");
		NiMidlet midlet = NiMidlet.Instance;
		midlet.pauseApp();
		Thread.sleep(100);
		// The first read comes after a 100 ms wait, so any frame already under way has finished.
		// The value must then stay the same 300 ms later.
		long elapsed = (Long) Phone.read(NiMidlet.Splash, "elapsed");
		Thread.sleep(300);
		assertEquals(elapsed, Phone.read(NiMidlet.Splash, "elapsed"));

		midlet.startApp();
		Thread.sleep(300);
		assertTrue((Long) Phone.read(NiMidlet.Splash, "elapsed") > elapsed);

		Thread gameThread = (Thread) Phone.read(midlet, "gameThread");
		// The game thread must end within 5 s of destroyApp.
		midlet.destroyApp(true);
		gameThread.join(5000);
		assertFalse(gameThread.isAlive());
	}
}
