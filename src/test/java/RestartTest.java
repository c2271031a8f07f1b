import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Job 9: progress saved in one run is loaded by the next, whose ПРОДОЛЖИТЬ sets up a round at
 * the saved level and shows the intro picture advanced to it. Both runs keep their record stores
 * in files; the second run gets fresh classes, as a new start of the emulator would.
 */
public class RestartTest {
	@Test
	public void continueAfterARestartResumesTheSavedLevel() throws Exception {
		delete(new File(System.getProperty("user.home"), ".microemulator"));
		Phone first = Phone.start("--rms", "file");
		first.waitFor("NiMidlet.MenuSound");
		first.press(Canvas.UP);
		first.press(Canvas.FIRE);
		first.waitFor("NiMidlet.MenuMain");
		first.press(Canvas.FIRE);
		first.waitFor("NiMidlet.Game");
		NiMidlet.Game.score = NiMidlet.Game.targetScore;
		first.press(Canvas.FIRE);
		first.waitFor("NiMidlet.Girl");
		int score = NiMidlet.Game.score;
		Thread gameThread = (Thread) Phone.read(NiMidlet.Instance, "gameThread");
		NiMidlet.Instance.destroyApp(true);
		gameThread.join(5000);

		String[] paths = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] classPath = new URL[paths.length];
		for (int i = 0; i < paths.length; i++) {
			classPath[i] = new File(paths[i]).toURI().toURL();
		}
		Phone second = new Phone(new URLClassLoader(classPath, ClassLoader.getSystemClassLoader().getParent()),
				"--rms", "file");
		second.waitFor("NiMidlet.MenuSound");
		assertEquals(2, second.read("NiMidlet.Game.level"));
		assertEquals(score, second.read("NiMidlet.Game.score"));
		assertEquals(score, second.read("NiMidlet.Game.bestScore"));
		assertTrue((Boolean) second.read("Settings.soundEnabled"));
		second.press(Canvas.FIRE);
		second.waitFor("NiMidlet.MenuMain");
		assertTrue((Boolean) second.read("NiMidlet.MenuMain.continueItem.visible"));
		assertEquals(0, second.read("NiMidlet.MenuMain.selectedIndex"));
		second.press(Canvas.FIRE);
		second.waitFor("NiMidlet.Girl");
		assertEquals(1, second.read("NiMidlet.Girl.frameStep"));
		assertEquals(2, second.read("NiMidlet.Game.level"));
		assertFalse((Boolean) second.read("NiMidlet.Game.m_LevelComplete"));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		file.delete();
	}
}
