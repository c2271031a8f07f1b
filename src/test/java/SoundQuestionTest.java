/*
 * Starts the emulator, answers the sound question with UP then FIRE, and then checks that sound is
 * on and keeps polling until the main menu's tune player has started.
 */
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

/** Job 2: ДА on the sound question turns sound on, opens the main menu and starts its tune. */
public class SoundQuestionTest {
	@Test
	public void yesTurnsSoundOnAndPlaysTheMenuTune() throws Exception {
		Phone phone = Phone.start();
		phone.waitFor("NiMidlet.MenuSound");
		phone.press(Canvas.UP);
		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.MenuMain");
		assertTrue(Settings.soundEnabled);
		Phone.waitUntil("the menu tune", () -> tunePlaying(phone));
	}

	/**
	 * Reflection errors become an AssertionError, because the lambda given to waitUntil cannot
	 * throw checked exceptions.
	 */
	static boolean tunePlaying(Phone phone) {
		try {
			int id = (Integer) phone.read("NiMidlet.MenuMain.secretMusicId");
			Vector<?> players = (Vector<?>) phone.read("Settings.players");
			return ((Player) players.elementAt(id)).getState() == Player.STARTED;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
