/*
 * Checks the main menu on one shared phone, so each test starts from whatever menu state the test
 * before left. Index 0 is the continue entry, hidden until a round is left, and the visible
 * entries are 1 to 6. Each test reaches a screen with choose, then closes it with a key.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 3, 4, 10, 11 and 12: the main menu and the screens it opens, each closed back to it. */
public class MenuTest {
	private static Phone phone;

	@BeforeClass
	public static void startAtMainMenu() throws Exception {
		phone = Phone.atMainMenu();
	}

	private static int selected() throws Exception {
		return (Integer) phone.read("NiMidlet.MenuMain.selectedIndex");
	}

	private static void choose(int index) throws Exception {
		// DOWN is pressed at most 8 times, enough to reach any of the six visible entries, before
		// FIRE.
		for (int i = 0; i < 8 && selected() != index; i++) {
			phone.press(Canvas.DOWN);
		}
		phone.press(Canvas.FIRE);
	}

	@Test
	public void cursorWalksTheVisibleEntriesAndWraps() throws Exception {
		assertFalse((Boolean) phone.read("NiMidlet.MenuMain.continueItem.visible"));
		assertEquals("ЗВУК: НЕТ", phone.read("NiMidlet.MenuMain.soundItem.label"));
		int start = selected();
		for (int i = 1; i <= 6; i++) {
			phone.press(i % 2 == 0 ? Canvas.DOWN : Canvas.RIGHT);
			// Worked example: from start 1, the first press gives 0 % 6 + 1... rather (1 + 0) % 6
			// + 1 = 2, and the sixth gives (1 + 5) % 6 + 1 = 1, so index 0 is skipped and the
			// cursor wraps back to the start.
			assertEquals((start + i - 1) % 6 + 1, selected());
		}
		phone.press(Canvas.UP);
		phone.press(Canvas.LEFT);
		// UP and LEFT each step back one, so with start 1 the cursor goes 1 to 6 to 5, which is (1
		// + 3) % 6 + 1.
		assertEquals((start + 3) % 6 + 1, selected());
		Phone.waitUntil("the cursor on the entry", () -> cursorOnSelected());
	}

	private static boolean cursorOnSelected() {
		try {
			MenuItem[] items = (MenuItem[]) phone.read("NiMidlet.MenuMain.items");
			// The glide has ended and the cursor sits 4 pixels below the entry's y.
			return !Menu.cursor.moving && Menu.cursor.y == items[selected()].y + 4;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void soundEntryFlipsTheSettingItsLabelAndTheTune() throws Exception {
		// Sound starts off, so the first FIRE on entry 3 turns it on. The second FIRE, with the
		// cursor still there, turns it off and stops the tune.
		choose(3);
		assertTrue(Settings.soundEnabled);
		assertEquals("ЗВУК: ДА", phone.read("NiMidlet.MenuMain.soundItem.label"));
		Phone.waitUntil("the tune", () -> SoundQuestionTest.tunePlaying(phone));
		phone.press(Canvas.FIRE);
		assertFalse(Settings.soundEnabled);
		assertEquals("ЗВУК: НЕТ", phone.read("NiMidlet.MenuMain.soundItem.label"));
		assertFalse(SoundQuestionTest.tunePlaying(phone));
	}

	@Test
	public void recordShowsTheScoreUntilAnyKey() throws Exception {
		choose(2);
		phone.waitFor("NiMidlet.MenuHighScore");
		// The record screen shows the same score the game holds.
		assertEquals(NiMidlet.Game.score, NiMidlet.MenuHighScore.score);
		phone.press(Canvas.LEFT);
		phone.waitFor("NiMidlet.MenuMain");
	}

	/** A key with no game action, as '#' leaving play, is no press for the help screen. */
	@Test
	public void howToPlayShowsHelpOverTheGameBackgroundUntilAnyKey() throws Exception {
		phone.type('#');
		choose(4);
		phone.waitFor("NiMidlet.Help");
		// A 200 ms wait shows that the help screen stays open on its own.
		Thread.sleep(200);
		assertSame(NiMidlet.Help, phone.scene());
		assertNotNull(NiMidlet.Help.background);
		assertSame(NiMidlet.Game.background, NiMidlet.Help.background);
		phone.press(Canvas.UP);
		phone.waitFor("NiMidlet.MenuMain");
	}

	/** A left soft key pressed before, as when leaving play, turns no page. */
	@Test
	public void creditsTurnTheirPagesThenReturn() throws Exception {
		phone.type(-6);
		choose(5);
		phone.waitFor("NiMidlet.About");
		// The wait shows that the earlier soft key did not turn a page. The first DOWN then turns
		// page 0 to page 1, and the second DOWN closes the screen.
		Thread.sleep(200);
		assertNotNull(phone.read("NiMidlet.About.logoImage"));
		assertEquals(0, phone.read("NiMidlet.About.page"));
		phone.press(Canvas.DOWN);
		assertEquals(1, phone.read("NiMidlet.About.page"));
		assertSame(NiMidlet.About, phone.scene());
		phone.press(Canvas.DOWN);
		phone.waitFor("NiMidlet.MenuMain");
	}
}
