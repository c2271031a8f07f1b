/*
 * Builds the main menu's seven items and routes each selection, through onItemSelected, to a scene
 * change, a new round or a sound toggle. Showing the menu hides the continue item when no game is
 * under way, refreshes the sound label and restarts the menu music unless playMusic was cleared on
 * leaving.
 */
import javax.microedition.lcdui.Graphics;

public final class MainMenu extends Menu {

	/**
	 * Cleared when leaving for high score, help, credits or exit, so returning from them does not
	 * restart the music.
	 */
	private boolean playMusic = true;
	private int secretMusicId = Settings.loadMidi(
			"/midi/secret.mid", "audio/midi");

	private MenuItem continueItem;
	private MenuItem startItem;
	private MenuItem hiscoreItem;
	private MenuItem soundItem;
	private MenuItem helpItem;
	private MenuItem aboutItem;
	private MenuItem exitItem;

	public MainMenu(Scene parent) {
		super(parent);
		createItems();
	}

	public final void onShow() {
		if (NiMidlet.Game.level <= 1 && !NiMidlet.Game.started) {
			continueItem.visible = false;
			selectItem(startItem);
		} else {
			continueItem.visible = true;
			selectItem(continueItem);
		}

		// обновляем метку для пункта 'Звук'
		soundItem.label = "ЗВУК: "
				+ (Settings.soundEnabled ? "ДА" : "НЕТ");

		// если разрешено проигрывать музыку — запускаем секретную мелодию
		if (playMusic) {
			Settings.stopSound();
			Settings.playSound(secretMusicId);
		}

		// Items are laid out only in super.onShow, so the cursor is snapped again here; the
		// selectItem call above moved it to the item's old y.
		super.onShow();
		moveCursor(0);
	}

	public final void draw(Graphics g) {
		try {
			super.draw(g);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void createItems() {
		try {
			// пункт: ПРОДОЛЖИТЬ
			this.continueItem = new MenuItem() {
				{
					Menu.itemCount++;
					visible = true;
					label = "ПРОДОЛЖИТЬ";
				}

				public final void select() {
					if (owner != null)
						owner.onItemSelected(this);
				}
			};

			// пункт: СТАРТ
			this.startItem = new MenuItem() {
				{
					Menu.itemCount++;
					visible = true;
					label = "СТАРТ";
				}

				public final void select() {
					if (owner != null)
						owner.onItemSelected(this);
				}
			};

			// пункт: МОЙ РЕКОРД
			this.hiscoreItem = new MenuItem() {
				{
					Menu.itemCount++;
					visible = true;
					label = "МОЙ РЕКОРД";
				}

				public final void select() {
					if (owner != null)
						owner.onItemSelected(this);
				}
			};

			// пункт: ЗВУК
			this.soundItem = new MenuItem() {
				{
					Menu.itemCount++;
					visible = true;
					label = "ЗВУК:";
				}

				public final void select() {
					if (owner != null)
						owner.onItemSelected(this);
				}
			};

			// пункт: КАК ИГРАТЬ
			this.helpItem = new MenuItem() {
				{
					Menu.itemCount++;
					visible = true;
					label = "КАК ИГРАТЬ";
				}

				public final void select() {
					if (owner != null)
						owner.onItemSelected(this);
				}
			};

			// пункт: ОБ АВТОРАХ
			this.aboutItem = new MenuItem() {
				{
					Menu.itemCount++;
					visible = true;
					label = "ОБ АВТОРАХ";
				}

				public final void select() {
					if (owner != null)
						owner.onItemSelected(this);
				}
			};

			// пункт: ВЫХОД
			this.exitItem = new MenuItem() {
				{
					Menu.itemCount++;
					visible = true;
					label = "ВЫХОД";
				}

				public final void select() {
					if (owner != null)
						owner.onItemSelected(this);
				}
			};

			// параметры расположения пунктов
			this.topY = 215;
			this.itemSpacing = 15;

			// добавляем пункты в меню в нужном порядке
			this.addItem(continueItem);
			this.addItem(startItem);
			this.addItem(hiscoreItem);
			this.addItem(soundItem);
			this.addItem(helpItem);
			this.addItem(aboutItem);
			this.addItem(exitItem);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void onItemSelected(MenuItem item) {
		if (item == continueItem) {
			playMusic = true;
			// A round already running is resumed as is. Otherwise a round starts at the saved
			// level, and the intro is advanced level - 1 frames before it is shown; for level 3
			// that is twice.
			if (NiMidlet.Game.started) {
				NiMidlet.Game.setActive();
			} else {
				NiMidlet.Game.startRound();
				for (int i = 1; i < NiMidlet.Game.level; i++) {
					NiMidlet.Girl.advanceFrame();
				}
				NiMidlet.Girl.setActive();
			}
			Settings.stopSound();
		} else if (item == hiscoreItem) {
			MainCanvas.clearKeys();
			playMusic = false;
			NiMidlet.MenuHighScore.setActive();
		} else if (item == aboutItem) {
			MainCanvas.clearKeys();
			playMusic = false;
			NiMidlet.About.setActive();
		} else if (item == soundItem) {
			// Turning sound on replays the menu music at once, and the label is rebuilt here
			// because onShow is not called again.
			Settings.soundEnabled = !Settings.soundEnabled;
			if (Settings.soundEnabled) {
				Settings.playSound(secretMusicId);
			} else {
				Settings.stopSound();
			}
			soundItem.label = "ЗВУК: " + (Settings.soundEnabled ? "ДА" : "НЕТ");
		} else if (item == helpItem) {
			MainCanvas.clearKeys();
			playMusic = false;
			NiMidlet.Help.setActive();
		} else if (item == exitItem) {
			playMusic = false;
			NiMidlet.MenuExit.setActive();
		} else if (item == startItem) {
			// A new game resets level to 1 and score to 0 before startRound, and rewinds the
			// intro's frameStep.
			playMusic = true;
			NiMidlet.Game.level = 1;
			NiMidlet.Game.score = 0;
			NiMidlet.Game.startRound();
			System.out.println("AFTER  NiMidlet.Game.startRound();");
			Thread.yield();
			NiMidlet.Game.setActive();
			System.out.println("AFTER  NiMidlet.Game.setActive();");
			NiMidlet.Girl.frameStep = 0;
			Settings.stopSound();
		}
	}
}
