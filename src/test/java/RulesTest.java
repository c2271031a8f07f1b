/*
 * Checks the game's rules by calling GameScreen, Menu, TextRenderer, Settings and the NiMidlet
 * helpers straight from the test thread, with the game started paused so its own loop does not
 * move anything. Every test shares one Phone and the static NiMidlet.Game, so a test sets the
 * fields it relies on (score, level, soundEnabled) before use and turns sound back off when it is
 * done. Keys go straight into MainCanvas.instance, and the test then calls update() on the object
 * under test so that object reads them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, stepped by the test with the game paused by the host. */
public class RulesTest {
	private static Phone phone;

	@BeforeClass
	public static void startPaused() throws Exception {
		// Runs once, so the whole class shares one paused game.
		phone = Phone.paused();
	}

	private static void press(int gameAction) {
		// getKeyCode turns the game action into the device key code, so the canvas gets the same
		// code a real key would send.
		MainCanvas.instance.keyPressed(MainCanvas.instance.getKeyCode(gameAction));
	}

	@Test
	public void comboScoresCascadesHigherAndAPlayerMoveResetsIt() throws Exception {
		GameScreen game = NiMidlet.Game;
		game.score = 0;
		// A player move that clears 3 scores 60.
		game.addScore(3, true);
		assertEquals(60, game.score);
		// A cascade of the same size scores double, 120, as the combo count rises.
		game.addScore(3, false);
		assertEquals(60 + 120, game.score);
		// A cascade of 2 adds 90, making 270.
		game.addScore(2, false);
		assertEquals(180 + 90, game.score);
		// One combo label is kept for each cascade, in order: "2" for the first and "3" for the
		// second.
		FlyingText[] labels = (FlyingText[]) Phone.read(game, "m_ComboLabels");
		assertEquals("2", labels[0].text);
		assertEquals("3", labels[1].text);
		// A player move resets the combo, so clearing 1 adds only 10.
		game.addScore(1, true);
		assertEquals(280, game.score);
	}

	@Test
	public void aRoundOutOfTimeRollsTheScoreBackAndKeepsTheLevel() throws Exception {
		GameScreen game = NiMidlet.Game;
		game.level = 3;
		game.score = 1000;
		game.startRound();
		// The target is the round's start score plus 3500 plus 400 per level: 1000 + 3500 + 1200 =
		// 5700.
		assertEquals(1000 + 3500 + 3 * 400, game.targetScore);
		press(Canvas.FIRE);
		game.update();
		game.score = 2000;
		// With 10 left on the round's time line, the next update runs out the clock while the
		// score, 2000, is still short of 5700.
		Phone.write(Phone.read(game, "m_TimeLine"), "timeLeft", 10L);
		game.update();
		assertFalse((Boolean) Phone.read(game, "levelPassed"));
		// A lost round puts the score back to what it was when the round began.
		assertEquals(1000, game.score);
		int pieces = NiMidlet.Girl.frameStep;
		// 41 more updates are enough for the lost round to hand over to the intro picture.
		for (int i = 0; i < 41; i++) {
			game.update();
		}
		assertSame(NiMidlet.Girl, phone.scene());
		assertEquals(3, game.level);
		// A lost round adds no piece to the picture.
		assertEquals(pieces, NiMidlet.Girl.frameStep);
		assertTrue((Boolean) Phone.read(game, "m_Paused"));
	}

	@Test
	public void theRecordKeepsLevelRoundStartScoreBestAndSound() throws Exception {
		GameScreen game = NiMidlet.Game;
		game.level = 5;
		// saveRecord stores level, round start score, best score and the sound flag.
		Phone.write(game, "m_StartingScore", 700);
		game.bestScore = 900;
		Settings.soundEnabled = true;
		game.saveRecord();
		game.level = 1;
		game.bestScore = 0;
		Settings.soundEnabled = false;
		// loadRecord sets the score from the saved round start score.
		game.loadRecord();
		assertEquals(5, game.level);
		assertEquals(700, game.score);
		assertEquals(900, game.bestScore);
		assertTrue(Settings.soundEnabled);
		// The high-score menu gets the loaded score, 700, not the best score of 900.
		assertEquals(700, NiMidlet.MenuHighScore.score);

		Phone.write(game, "m_StartingScore", 0);
		game.score = 250;
		// With a round start score of 0, the current score of 250 is saved in its place.
		game.saveRecord();
		game.score = 0;
		game.loadRecord();
		assertEquals(250, game.score);

		RecordStore.deleteRecordStore("rms_spv");
		game.level = 7;
		// With no record store, loadRecord leaves the level as it was.
		game.loadRecord();
		assertEquals(7, game.level);
		// Sound is turned off again so later tests start silent.
		Settings.soundEnabled = false;
	}

	@Test
	public void theGeneratorGivesJavaUtilRandomsSequence() {
		// With the same seed, every call must match java.util.Random, bounded or not.
		NiMidlet.setSeed(42);
		Random random = new Random(42);
		for (int i = 0; i < 3; i++) {
			assertEquals(random.nextInt(), NiMidlet.getRandomInt());
			assertEquals(random.nextInt(8), NiMidlet.getRandomInt(8));
			assertEquals(random.nextInt(6), NiMidlet.getRandomInt(6));
			assertEquals(random.nextInt(1000), NiMidlet.getRandomInt(1000));
		}
		// A bound of 0 gives 0 here, where Random.nextInt(0) would throw.
		assertEquals(0, NiMidlet.getRandomInt(0));
	}

	@Test
	public void imageBundlesLoadWhatIsKeptAndDropTheRest() throws Exception {
		Image[] images = new Image[4];
		// A null mask loads every image in the bundle.
		NiMidlet.loadImageRes(images, null, "/240x320/ar_left.gfx");
		for (int i = 0; i < images.length; i++) {
			assertNotNull(images[i]);
		}
		Image kept = images[0];
		images[2] = null;
		// Where the mask is true, an image already present keeps the same object and an empty slot
		// is loaded again; where it is false, the slot is cleared to null.
		NiMidlet.loadImageRes(images, new boolean[] { true, false, true, false }, "/240x320/ar_left.gfx");
		assertSame(kept, images[0]);
		assertNull(images[1]);
		assertNotNull(images[2]);
		assertNull(images[3]);
		Image[] two = new Image[2];
		// An array shorter than the bundle still gets its slots filled.
		NiMidlet.loadImageRes(two, null, "/240x320/ar_left.gfx");
		assertNotNull(two[1]);

		// a stream may hand an image over a byte at a time
		byte[] png = Files.readAllBytes(Paths.get("target/classes/240x320/g1.png"));
		// This stream hands over at most one byte per read, so readImage has to keep reading until
		// it has all png.length bytes.
		InputStream pieces = new ByteArrayInputStream(png) {
			public synchronized int read(byte[] b, int off, int len) {
				return super.read(b, off, Math.min(len, 1));
			}
		};
		Method readImage = NiMidlet.class.getDeclaredMethod("readImage", DataInputStream.class, int.class);
		readImage.setAccessible(true);
		assertEquals(300, ((Image) readImage.invoke(null, new DataInputStream(pieces), png.length)).getHeight());
	}

	@Test
	public void menuNavigationSkipsHiddenItemsWrapsAndSelects() throws Exception {
		final MenuItem[] chosen = new MenuItem[1];
		// The menu's selection is caught in chosen[0].
		Menu menu = new Menu(null) {
			public void onItemSelected(MenuItem item) {
				chosen[0] = item;
			}
		};
		MenuItem[] items = new MenuItem[4];
		for (int i = 0; i < items.length; i++) {
			items[i] = new MenuItem();
			menu.addItem(items[i]);
		}
		items[1].visible = false;
		items[2].visible = false;
		// DOWN from item 0 skips the two hidden items and lands on 3.
		press(Canvas.DOWN);
		menu.update();
		assertEquals(3, Phone.read(menu, "selectedIndex"));
		// RIGHT moves on like DOWN and wraps from the last item back to 0.
		press(Canvas.RIGHT);
		menu.update();
		assertEquals(0, Phone.read(menu, "selectedIndex"));
		// UP from 0 wraps back to the last visible item, 3.
		press(Canvas.UP);
		menu.update();
		assertEquals(3, Phone.read(menu, "selectedIndex"));
		press(Canvas.FIRE);
		menu.update();
		assertSame(items[3], chosen[0]);
	}

	@Test
	public void textIsAnchoredLeftRightOrCentredAndSpacesOnlyAdvance() {
		// Anchor 0 starts the text at x, anchor 1 ends it at x - 1, and anchor 2 centres it on x
		// to within one pixel.
		assertEquals(100, drawn("ДА", 0)[0]);
		assertEquals(99, drawn("ДА", 1)[1]);
		int[] centred = drawn("ДА", 2);
		assertEquals(200, centred[0] + centred[1] + 1, 1);
		int[] spaced = drawn("Д Д", 0);
		// The space draws nothing but moves the pen on, so the last column is 133.
		assertEquals(100 + 10 + 5 + 9 + 10 - 1, spaced[1]);
	}

	/** The first and last columns that text drawn at x = 100 covers, on a row through its glyphs. */
	private static int[] drawn(String text, int anchor) {
		Image image = Image.createImage(240, 20);
		Graphics g = image.getGraphics();
		TextRenderer.drawText(NiMidlet.FONT_BLUE, text, 100, 0, anchor, g);
		int[] row = new int[240];
		// Row 5 runs through the glyphs, and any pixel that is not white counts as drawn; alpha is
		// ignored.
		image.getRGB(row, 0, 240, 0, 5, 240, 1);
		int[] span = { -1, -1 };
		for (int x = 0; x < 240; x++) {
			if ((row[x] & 0xFFFFFF) != 0xFFFFFF) {
				span[0] = span[0] < 0 ? x : span[0];
				span[1] = x;
			}
		}
		// If nothing was drawn, both columns stay -1.
		return span;
	}

	@Test
	public void tunesPlayOnlyWhileSoundIsOn() throws Exception {
		// Settings keeps one player per sound id, so a sound id is its index in this vector.
		Vector<?> players = (Vector<?>) phone.read("Settings.players");
		int combo = NiMidlet.Game.comboSoundId;
		Settings.soundEnabled = false;
		// With sound off, playSound does not start the player.
		Settings.playSound(combo);
		assertFalse(((Player) players.elementAt(combo)).getState() == Player.STARTED);
		Settings.soundEnabled = true;
		Settings.playSound(combo);
		assertEquals(Player.STARTED, ((Player) players.elementAt(combo)).getState());
		Settings.stopSound();
		// stopSound leaves the player prefetched, ready to start again.
		assertEquals(Player.PREFETCHED, ((Player) players.elementAt(combo)).getState());
		((Player) players.elementAt(combo)).close();
		Settings.playSound(combo);
		// Even after its player has been closed, the tune gets back to STARTED.
		assertEquals(Player.STARTED, ((Player) players.elementAt(combo)).getState());
		Settings.stopSound();
		// A tune whose resource is missing is passed to playSound; the test only needs this not to
		// throw.
		Settings.playSound(Settings.loadMidi("/midi/missing.mid", "audio/midi"));
		Settings.soundEnabled = false;
	}
}
