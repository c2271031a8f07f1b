/*
 * Runs the game on a full-screen canvas. The run thread loads images, the font and the scenes,
 * then loops, updating and repainting whichever Scene setScene made current and pacing frames
 * within one-second windows. Key and pointer callbacks fill a static key table and a select flag,
 * which scenes poll and clear through the static helpers. Painting centres a 240x320 surface on
 * larger screens and draws through an off-screen image when the platform is not double-buffered.
 * pause, resume and requestExit set flags that the loop reads on each pass.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {

	public static MainCanvas instance;
	private static boolean paused = false;
	private static boolean destroyCalled = false;
	private static boolean framePainted = false;

	/**
	 * Indexed both by raw key codes 0 to 59 and by game-action codes, so a digit key and an arrow
	 * share one table; negative codes, as many soft keys use, are never recorded.
	 */
	private static boolean[] keyStates = new boolean[60];
	private static int softKeyLeft;
	private static int softKeyRight;

	private static long fpsWindowStart;
	private static int framesThisSecond = 0;
	private static int frameInterval = 10;
	private static long lastFrameTime;
	public static long now = 0;
	/**
	 * Elapsed time of the current frame, capped at 50 ms in run; ParticleEmitter subtracts it from
	 * particle life.
	 */
	public static long deltaTime = 0;
	private static int width;
	private static int height;
	private static int offsetX;
	private static int offsetY;
	private static Image backBuffer = null;
	private static Scene currentScene = null;
	private static boolean selectPressed;

	public MainCanvas() {
		instance = this;
		setFullScreenMode(true);
		width = getWidth();
		height = getHeight();

		// Compute centered drawing offsets when screen is larger than game
		// surface (240x320)
		offsetX = (width + 4) > 240 ? (width / 2) - 120 : 0;
		offsetY = (height + 4) > 320 ? (height / 2) - 160 : 0;

		// Without platform double buffering, the scene is drawn into this image first and copied
		// to the screen in one step.
		if (!isDoubleBuffered()) {
			backBuffer = Image.createImage(240, 320);
		}

	}

	public static void pause() {
		paused = true;
	}

	public static synchronized void resume() {
		paused = false;
	}

	public static synchronized void requestExit() {
		destroyCalled = true;
	}

	/**
	 * Records both the raw code and its game action so scenes can poll either; the try guards
	 * getGameAction, which throws for codes the device does not map.
	 */
	public final void keyPressed(int keyCode) {
		System.out.println("keyPressed()");
		int gameAction = -1;
		try {
			gameAction = getGameAction(keyCode);
		} catch (Exception e) {
			System.out.println("keyPressed() Error: " + getKeyName(keyCode));
			e.printStackTrace();
		}
		if ((keyCode >= 0) && (keyCode < keyStates.length)) {
			keyStates[keyCode] = true;
		}
		if ((gameAction >= 0) && (gameAction < keyStates.length)) {
			keyStates[gameAction] = true;
		}

		// Soft keys, # and * count as select; any other key clears the flag, so it reflects only
		// the latest press.
		if (keyCode == softKeyLeft || keyCode == softKeyRight || keyCode == KEY_POUND || keyCode == KEY_STAR) {
			selectPressed = true;
			return;
		}
		selectPressed = false;
	}

	public final void pointerPressed(int x, int y) {
		// Compares raw screen coordinates, without the centring offset.
		if (x > 210 && y > 305) {
			selectPressed = true;
		} else {
			selectPressed = false;
		}
	}

	public static void clearKeys() {
		for (int i = 0; i < keyStates.length; i++) {
			keyStates[i] = false;
		}
	}

	public static boolean isSelectPressed() {
		return selectPressed;
	}

	/**
	 * Returns the state and clears it, so one press is seen by only one caller.
	 */
	public static boolean consumeKey(int key) {
		return readKey(key, true);
	}

	private static boolean readKey(int key, boolean clear) {
		if ((key >= 0) && (key < keyStates.length)) {
			boolean pressed = keyStates[key];
			if (clear) {
				keyStates[key] = false;
			}
			return pressed;
		}
		return false;
	}

	/**
	 * Clears every key even when none was down, so a later call reports only new presses.
	 */
	public static boolean anyKeyPressed() {
		boolean pressed = false;
		for (int i = 0; i < keyStates.length; i++) {
			if (keyStates[i]) {
				pressed = true;
				break;
			}
		}
		clearKeys();
		return pressed;
	}

	/**
	 * Hides the outgoing scene before showing the new one; with null, run and paint skip update
	 * and draw.
	 */
	public static void setScene(Scene scene) {
		System.out.println("rabotaet 1.5 / " + currentScene);

		if (currentScene != null) {
			currentScene.onHide();
		}
		currentScene = scene;
		if (scene != null) {
			currentScene.onShow();
		}
	}

	/**
	 * With wait false this only queues a repaint; with wait true it keeps requesting and servicing
	 * repaints until paint has set framePainted.
	 */
	public final void repaintAndWait(boolean wait) {
		framePainted = false;
		while(true) {
		repaint();
		if (!wait || framePainted) {
			break;
		}
		// Waits for the pending paint rather than asking again at once: MicroEmulator's event
		// queue can throw from repaint when it is asked without pause.
		serviceRepaints();
		}
	}

	/**
	 * The black fill covers the whole screen before the clip and translation limit drawing to the
	 * centred area.
	 */
	public final void paint(Graphics g) {
		Graphics gfx = backBuffer != null ? backBuffer.getGraphics() : g;
		int fillWidth = width > 240 ? width : 240;
		int fillHeight = height > 320 ? height : 320;
		g.setColor(0);
		g.fillRect(0, 0, fillWidth, fillHeight);
		g.setClip(offsetX, offsetY, 240, 320);
		g.translate(offsetX, offsetY);
		// A scene that throws while drawing still lets this frame finish and set framePainted.
		try {
			if (currentScene != null) {
				currentScene.draw(gfx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Moves the translation back to the origin so the back buffer lands on the centred surface
		// inside the clip.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		// The scene drew into the back buffer at its own origin, so the copy is placed at the
		// offset here.
		if (backBuffer != null) {
			g.drawImage(backBuffer, offsetX, offsetY, Graphics.TOP | Graphics.LEFT);
		}
		framePainted = true;
	}

	/**
	 * Resources must come first, because loadResources creates NiMidlet.Splash.
	 */
	public final void run() {
		loadResources();
		System.out.println("after _init()");
		NiMidlet.Splash.setActive();

		while(true) {
			boolean isShown = isShown();
			if (destroyCalled) {
				break;
			}
			// A pause from the host holds until startApp resumes, and a hidden canvas is not updated.
			if (!paused && isShown) {
				now = System.currentTimeMillis();
				long timeSinceLast = now - lastFrameTime;
				// The first frame sees lastFrameTime 0, and a resume after a long pause sees a
				// large gap; both are capped, so a 120 ms gap gives deltaTime 50.
				deltaTime = timeSinceLast > 50 ? 50 : timeSinceLast;

				// fpsWindowStart starts at 0, so the first pass opens a new window.
				if (now - fpsWindowStart >= 1000) {
					framesThisSecond = 0;
					fpsWindowStart = now;
				}
				Thread.yield();
				// A frame runs once framesThisSecond * frameInterval ms of the window have passed. With
				// frameInterval 10 the fifth frame waits for 40 ms, which allows at most 100 frames per window.
				if ((framesThisSecond * frameInterval) <= now - fpsWindowStart) {
					framesThisSecond++;
					if (currentScene != null) {
						currentScene.update();
					}
					repaintAndWait(false);
					// lastFrameTime advances only when a frame runs, so deltaTime spans the passes
					// skipped by pacing.
					lastFrameTime = now;
				}
			} else {
				Thread.yield();
			}
		}
	}

	/**
	 * Any exception stops the remaining setup and is only printed, leaving later scenes and images
	 * unset.
	 */
	private void loadResources() {
		try {
			detectPhoneType("emulator");

			Image rayImg = Image.createImage("/240x320/mn_ray.png");
			// Tiles the ray image across a 240-pixel strip; a 40-pixel tile would be drawn at x 0,
			// 40, …, 200.
			Image rayStrip = Image.createImage(240, rayImg.getHeight());
			for (int i = 0; i < rayStrip.getWidth(); i += rayImg.getWidth()) {
				rayStrip.getGraphics().drawImage(rayImg, i, 0, Graphics.TOP | Graphics.LEFT);
			}

			// One animation is shared by the menu cursor and the intro's continue button, and the
			// strip also serves as the game overlay.
			Animation rayAnim = new Animation(1);
			rayAnim.addImage(0, rayStrip);
			Menu.cursor = new AnimatedSprite(rayAnim);
			Menu.cursor.layer = 6;

			// The table holds four ints for each of the 51 characters, in the same order as
			// fontCharacters, so a new character needs a matching entry.
			if (!TextRenderer.isFontLoaded(NiMidlet.FONT_BLUE)) {
				Image fontImage = Image.createImage("/240x320/f_blue.png");
				char[] fontCharacters = ("\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f\u0420\u0421\u0422\u0423"
						+ "\u0424\u0425\u0426\u0427\u0428\u0429\u042c\u042b\u042a\u042d\u042e\u042f\u0401"
						+ ":.,()#'0123456789%").toCharArray();
				int[] fontCoordinates = { 
						1, 1, 10, 9, 
						11, 1, 9, 9,
						20, 1, 9, 9, 
						29, 1, 8, 9, 
						37, 1, 10, 10,
						47, 1, 8, 9, 
						55, 1, 13, 9, 
						68, 1, 9, 9, 
						77, 1, 10, 9,
						87, 1, 10, 9, 
						97, 1, 9, 9, 
						106, 1, 10, 9,
						116, 1, 12, 9, 
						128, 1, 9, 9, 
						137, 1, 10, 9, 
						147, 1, 9, 9,
						156, 1, 9, 9, 
						165, 1, 9, 9, 
						33, 19, 9, 9, 
						1, 19, 11, 9,
						12, 19, 12, 9, 
						24, 19, 9, 9, 
						1, 10, 10, 10,
						11, 10, 9, 9,
						20, 10, 12, 9, 
						32, 10, 12, 10, 
						44, 10, 9, 9,
						53, 10, 11, 9, 
						64, 10, 10, 9, 
						74, 10, 9, 9, 
						83, 10, 12, 9,
						95, 10, 9, 9, 
						104, 10, 8, 10, 
						112, 10, 3, 10,
						115, 10, 3, 10, 
						118, 10, 3, 10, 
						121, 10, 4, 10,
						125, 10, 4, 10, 
						129, 10, 9, 10, 
						138, 10, 5, 10, 
						1, 35, 25, 24,

						26, 35, 15, 24,
						41, 35, 18, 24,
						59, 35, 16, 24,
						75, 35, 20, 24,
						95, 35, 15, 24,
						110, 35, 17, 24,
						127, 35, 16, 24,
						143, 35, 19, 24,
						144, 11, 17, 24,
						161, 11, 12, 24 };

				TextRenderer.loadFont(NiMidlet.FONT_BLUE, fontCharacters,
						fontCoordinates,
						fontImage);
				TextRenderer.setSpacing(NiMidlet.FONT_BLUE, 9, 5);
			}

			// MainMenu is built first because the other scenes take it as parent; MenuSound must
			// exist before Splash, and Game before Girl.
			NiMidlet.MenuMain = new MainMenu(null);
			NiMidlet.MenuHighScore = new ScoreScreen(NiMidlet.MenuMain);
			NiMidlet.Help = new HelpScreen(NiMidlet.MenuMain);
			NiMidlet.MenuSound = new SoundMenu(NiMidlet.MenuMain);
			NiMidlet.MenuExit = new ExitConfirmMenu(NiMidlet.MenuMain);
			NiMidlet.Splash = new SplashScreen(NiMidlet.MenuSound);
			NiMidlet.About = new CreditsScreen(NiMidlet.MenuMain);
			NiMidlet.Game = new GameScreen(NiMidlet.MenuMain);
			NiMidlet.Girl = new IntroScene(NiMidlet.Game);
			NiMidlet.Game.loadRecord();
			NiMidlet.Splash.frameDuration = 2000;

			Image gameBg = Image.createImage("/240x320/bg.png");
			NiMidlet.Game.background = gameBg;
			NiMidlet.Game.overlay = rayStrip;
			NiMidlet.Help.background = gameBg;
			NiMidlet.Girl.continueButton = new AnimatedSprite(rayAnim);
			NiMidlet.Girl.continueButton.layer = 6;
			Menu.background = Image.createImage("/240x320/mn_bg.png");
			NiMidlet.About.background = Menu.background;
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Called with "emulator", which matches none of the named vendors, so the probing branch runs.
	 * It looks up vendor classes, then checks key names for "SOFT", and each later match
	 * overwrites the earlier pair.
	 */
	private void detectPhoneType(String vendor) {
		if (vendor.toUpperCase().equals("MOTOROLA")) {
			if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
				softKeyLeft = -21;
				softKeyRight = -22;
			} else {
				softKeyLeft = 21;
				softKeyRight = 22;
			}
		} else if (vendor.toUpperCase().equals("LG")) {
			softKeyLeft = -202;
			softKeyRight = -203;
		} else if (vendor.toUpperCase().equals("NOKIA")) {
			softKeyLeft = -6;
			softKeyRight = -7;
		} else if (vendor.toUpperCase().equals("SIEMENS")) {
			softKeyLeft = -1;
			softKeyRight = -4;
		} else {
			softKeyLeft = 0;
			softKeyRight = 0;

			boolean isSiemens = false;
			try {
				Class.forName("com.siemens.mp.game.Light");
				isSiemens = true;
			} catch (ClassNotFoundException e1) {
				isSiemens = false;
			}
			if (isSiemens) {
				softKeyLeft = -1;
				softKeyRight = -4;
			} else {
				boolean isMotoclass = false;
				try {
					Class.forName("com.motorola.phonebook.PhoneBookRecord");
					isMotoclass = true;
				} catch (ClassNotFoundException e2) {
					isMotoclass = false;
				}
				if (isMotoclass) {
					if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
						softKeyLeft = -21;
						softKeyRight = -22;
					} else {
						softKeyLeft = 21;
						softKeyRight = 22;
					}
				} else {
					try {
						if (getKeyName(21).toUpperCase().indexOf("SOFT") >= 0) {
							softKeyLeft = 21;
							softKeyRight = 22;
						}
						if (getKeyName(-21).toUpperCase().indexOf("SOFT") >= 0) {
							softKeyLeft = -21;
							softKeyRight = -22;
						}
						if (getKeyName(-6).toUpperCase().indexOf("SOFT") >= 0) {
							softKeyLeft = -6;
							softKeyRight = -7;
						}
					} catch (Exception e4) {
					}
					// A soft key whose name holds 1 becomes left and one holding 2 becomes right.
					// An exception resets the pair to -6 and -7, but the scan goes on, and later
					// matches override it.
					for (int keyCode = -127; keyCode < 127; keyCode++) {
						try {
							if (getKeyName(keyCode).toUpperCase().indexOf("SOFT") >= 0) {
								if (getKeyName(keyCode).indexOf("1") >= 0) {
									softKeyLeft = keyCode;
								}
								if (getKeyName(keyCode).indexOf("2") >= 0) {
									softKeyRight = keyCode;
								}
							}
						} catch (Exception e3) {
							softKeyLeft = -6;
							softKeyRight = -7;
						}
					}
				}
			}
		}
	}
}
