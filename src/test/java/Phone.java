import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;

/**
 * Starts NiMidlet as the README does, but under MicroEmulator's Headless, and plays it as a person
 * would: keys go in through MainCanvas's key handling, and what the scenes hold is read back. Each
 * JVM runs one game in the test's own class loader; a restart gets a class loader of its own.
 */
final class Phone {
	private final ClassLoader loader;

	Phone(ClassLoader loader, String... options) throws Exception {
		this.loader = loader;
		String[] args = new String[options.length + 6];
		String[] start = { "--resizableDevice", "240", "320", "--appclassloader", "system" };
		System.arraycopy(start, 0, args, 0, 5);
		System.arraycopy(options, 0, args, 5, options.length);
		args[args.length - 1] = "NiMidlet";
		loader.loadClass("org.microemu.app.Headless").getMethod("main", String[].class)
				.invoke(null, (Object) args);
	}

	static Phone start(String... options) throws Exception {
		return new Phone(Phone.class.getClassLoader(), options);
	}

	/** Starts the game as after the sound question: sound off, main menu shown. */
	static Phone atMainMenu() throws Exception {
		Phone phone = start();
		phone.waitFor("NiMidlet.MenuSound");
		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.MenuMain");
		return phone;
	}

	/** Starts the game and a new game in it: СТАРТ, which shows the round summary. */
	static Phone inNewGame() throws Exception {
		Phone phone = atMainMenu();
		phone.press(Canvas.FIRE);
		phone.waitFor("NiMidlet.Game");
		return phone;
	}

	/**
	 * Starts a new game and its play. The opening board's own matches score too; with the target
	 * out of reach they cannot end the round under the test.
	 */
	static Phone inPlay() throws Exception {
		Phone phone = inNewGame();
		NiMidlet.Game.targetScore = Integer.MAX_VALUE;
		phone.press(Canvas.FIRE);
		return phone;
	}

	/**
	 * Starts the game, then pauses it as the host would, so that a test can step the game's parts
	 * itself with MainCanvas.deltaTime at 50 ms.
	 */
	static Phone paused() throws Exception {
		Phone phone = atMainMenu();
		NiMidlet.Instance.pauseApp();
		Thread.sleep(100);
		MainCanvas.deltaTime = 50;
		return phone;
	}

	/** Reads "Class.field.field…", private fields included. */
	Object read(String path) throws Exception {
		String[] names = path.split("\\.");
		Object value = null;
		Class<?> type = loader.loadClass(names[0]);
		for (int i = 1; i < names.length; i++) {
			value = field(type, names[i]).get(value);
			type = value == null ? null : value.getClass();
		}
		return value;
	}

	static Object read(Object target, String name) throws Exception {
		return field(target.getClass(), name).get(target);
	}

	static void write(Object target, String name, Object value) throws Exception {
		field(target.getClass(), name).set(target, value);
	}

	private static Field field(Class<?> type, String name) throws Exception {
		for (Class<?> c = type; c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Object call(Object target, String name, Object... args) throws Exception {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			for (Method method : c.getDeclaredMethods()) {
				if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					return method.invoke(target, args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	Object scene() throws Exception {
		return read("MainCanvas.currentScene");
	}

	void waitFor(final String scenePath) throws Exception {
		waitUntil(scenePath + " shown", () -> {
			try {
				Object scene = scene();
				return scene != null && scene == read(scenePath);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Presses the key for a game action (Canvas.UP, FIRE …) once the frame under way has finished,
	 * since the splash's last frame drops the keys typed during it even after it has shown the
	 * next scene, then waits until the game has read the key and finished that frame.
	 */
	void press(int gameAction) throws Exception {
		endOfFrame();
		Object canvas = read("MainCanvas.instance");
		type((Integer) call(canvas, "getKeyCode", gameAction));
		boolean[] keys = (boolean[]) read("MainCanvas.keyStates");
		long end = System.currentTimeMillis() + 2000;
		while (keys[gameAction] && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		endOfFrame();
	}

	/** Waits until the frame under way has finished: the loop sets MainCanvas.now after it. */
	private void endOfFrame() throws Exception {
		long end = System.currentTimeMillis() + 2000;
		long frame = (Long) read("MainCanvas.now");
		while ((Long) read("MainCanvas.now") <= frame && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
	}

	/** Presses a key by its code, as '#' (35) or '*' (42). */
	void type(int keyCode) throws Exception {
		call(read("MainCanvas.instance"), "keyPressed", keyCode);
	}

	static void waitUntil(String what, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
		}
	}
}
