/*
 * Runs a timed gem-board round. Each frame it routes keys to a GemBoard, advances a Timeline, and
 * ends the round when the score reaches its target or time runs out. After a delay it then starts
 * the next round and saves progress. Points come back through addScore, which also launches rising
 * combo-number labels. Between rounds a pause screen shows score and target until FIRE is pressed.
 * The constructor's loadAssets creates the board and timeline that the other methods use.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends Scene
{
	/**
	 * Set by startRound and cleared only by FIRE while skipable is true. While set, update does
	 * nothing else.
	 */
	private boolean m_Paused = false;
	/**
	 * Becomes true only when loadAssets completes. Until then the pause screen cannot be
	 * dismissed.
	 */
	private boolean skipable = false;

	private RecordStore m_RecStore;
	private static final String RMS_NAME = "rms_spv";
	/**
	 * Level, starting score, best score and the sound flag share this single record.
	 */
	private static final int RMS_RECORD = 1;

	public static final int RAY_H_IMAGE, RAY_V_IMAGE, RAY_IMAGE_COUNT;
	/**
	 * These counters must appear before the static block so that they are already 0 when it runs.
	 */
	private static int rayKeys = 0;
	public static final int ARROW_LEFT, ARROW_LEFT_ALT, ARROW_RIGHT, ARROW_RIGHT_ALT, ARROW_UP, ARROW_UP_ALT, ARROW_DOWN, ARROW_DOWN_ALT,
		ARROW_KEY_COUNT;
	private static int arrowKeys = 0;
	public static final int STAR_BIG, STAR_BIG2, STAR_NORM, STAR_NORM2, STAR_KIND_COUNT;
	private static int starKeys = 0;
	public static final int RAY_SPRITE, ARROW_SPRITE, STAR_SPRITE, GEM_SPRITE, BLIKI_SPRITE, SPRITE_COUNT;
	private static int spriteSlots = 0;
	public Animation [] sprites = new Animation[SPRITE_COUNT];
	/**
	 * The score when the current round began. A failed round restores score to this value, and the
	 * progress percentage is measured from it.
	 */
	private int m_StartingScore;
	/**
	 * Multiplies the points in addScore. It grows by one per unfinished chain and resets to 1 when
	 * a chain finishes.
	 */
	private int m_ComboLevel;

	public boolean started = false;
	public int level;
	public int score;
	public int targetScore;
	public int bestScore;

	/**
	 * A fixed pool where null marks a free slot. addScore fills slots, and update frees them when
	 * their ttl runs out.
	 */
	private FlyingText[] m_ComboLabels = new FlyingText[NiMidlet.FLYING_TEXT_COUNT];

	private Timeline m_TimeLine;
	private GemBoard m_Board;

	public Image background;
	public Image overlay;

	private boolean m_LevelComplete;
	private boolean levelPassed;
	/**
	 * Milliseconds left before the level-end banner gives way to the next round. It is decremented
	 * by the frame delta.
	 */
	private long popDelay;
	
	public int comboSoundId;
	public int levelEndSoundId;

	private static final int[] GEM_TYPES = new int[] { GemTypes.SHAPKA, GemTypes.SHARIK, GemTypes.SNOW, GemTypes.KOLOKOL, GemTypes.ELKA, GemTypes.SAPOG};
	
	// sequential ids for image slots and sprite slots
	static
	{
		// Each counter yields consecutive ids from 0. So RAY_H_IMAGE=0, RAY_V_IMAGE=1 and
		// RAY_IMAGE_COUNT=2. The arrows get 0–7 with a count of 8, the stars 0–3 with 4, and the
		// sprites 0–4, so SPRITE_COUNT=5 sizes the sprites array.
		RAY_H_IMAGE = rayKeys++;
		RAY_V_IMAGE = rayKeys++;
		RAY_IMAGE_COUNT = rayKeys;

		ARROW_LEFT = arrowKeys++;
		ARROW_LEFT_ALT = arrowKeys++;
		ARROW_RIGHT = arrowKeys++;
		ARROW_RIGHT_ALT = arrowKeys++;
		ARROW_UP = arrowKeys++;
		ARROW_UP_ALT = arrowKeys++;
		ARROW_DOWN = arrowKeys++;
		ARROW_DOWN_ALT = arrowKeys++;
		ARROW_KEY_COUNT = arrowKeys;

		STAR_BIG = starKeys++;
		STAR_BIG2 = starKeys++;
		STAR_NORM = starKeys++;
		STAR_NORM2 = starKeys++;
		STAR_KIND_COUNT = starKeys;

		RAY_SPRITE = spriteSlots++;
		ARROW_SPRITE = spriteSlots++;
		STAR_SPRITE = spriteSlots++;
		GEM_SPRITE = spriteSlots++;
		BLIKI_SPRITE = spriteSlots++;
		SPRITE_COUNT = spriteSlots;
	}

	public GameScreen(Scene parent)
	{
		super(parent);

		loadAssets();
	}

	public final void update()
	{
		if (m_Paused)
		{
			// The early return below also freezes the timer and board while paused.
			if (skipable)
			{
				if (MainCanvas.consumeKey(Canvas.FIRE))
				{
					m_Paused = false;
				}
			}

			return;
		}

		if (MainCanvas.isSelectPressed())
		{
			pop();
		}
		else if (m_Board != null)
		{
			// The else-if chain applies at most one board action per frame, in the priority FIRE,
			// left, right, up, down.
			if (MainCanvas.consumeKey(Canvas.FIRE))
			{
				m_Board.toggleBox();
			}
			else if (MainCanvas.consumeKey(Canvas.LEFT))
			{
				m_Board.slideRow(-1);
			}
			else if (MainCanvas.consumeKey(Canvas.RIGHT))
			{
				m_Board.slideRow(1);
			}
			else if (MainCanvas.consumeKey(Canvas.UP))
			{
				m_Board.slideColumn(-1);
			}
			else if (MainCanvas.consumeKey(Canvas.DOWN))
			{
				m_Board.slideColumn(1);
			}

			m_Board.update();
		}

		if (!m_LevelComplete)
		{
			m_TimeLine.update();

			boolean scoreClear = (score >= targetScore);
			boolean timeFinished = m_TimeLine.finished;

			// This check runs once per round, because m_LevelComplete stays true until startRound
			// clears it.
			if (scoreClear || timeFinished)
			{
				m_LevelComplete = true;
				popDelay = NiMidlet.LEVEL_END_WAIT_TIME;

				if (scoreClear)
				{
					levelPassed = true;
				}
				else
				{
					// On a timeout the points from this round are discarded.
					score = m_StartingScore;
					levelPassed = false;
				}
				
				Settings.stopSound();
				
				Settings.playSound(this.levelEndSoundId);
			}
		}

		if (m_LevelComplete)
		{
			// After the delay the level advances only on a pass. startRound then pauses and takes
			// the current score as the new start.
			if (popDelay <= 0)
			{
				if (levelPassed)
				{
					level++;

					NiMidlet.Girl.advanceFrame();
				}

				NiMidlet.MenuHighScore.score = score;
				startRound();

				// The save comes after startRound, so the stored starting score is the new
				// round's.
				saveRecord();
				NiMidlet.Girl.setActive();
			}
			else
			{
				popDelay -= MainCanvas.deltaTime;
			}
		}

		for (int i = 0; i < m_ComboLabels.length; i++)
		{
			FlyingText label = m_ComboLabels[i];

			if (label != null)
			{
				label.update();

				// Clearing expired labels frees their slots for later combos.
				if (label.ttl <= 0)
				{
					m_ComboLabels[i] = null;
				}
			}
		}
	}

	public final void draw(Graphics g)
	{
		g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);

		if (m_Paused)
		{
			TextRenderer.drawText(NiMidlet.FONT_BLUE, "ЗАГРУЗКА", 120, 20, 2, g);
			TextRenderer.drawText(NiMidlet.FONT_BLUE, "ВАШ СЧЕТ:", 120, 80, 2, g);
			TextRenderer.drawText(NiMidlet.FONT_BLUE, "" + score, 120, 105, 2, g);
			TextRenderer.drawText(NiMidlet.FONT_BLUE, "НУЖНО НАБРАТЬ:", 120, 155, 2, g);
			TextRenderer.drawText(NiMidlet.FONT_BLUE, "" + targetScore, 120, 180, 2, g);

			if (skipable)
			{
				TextRenderer.drawText(NiMidlet.FONT_BLUE, "ЖМИ 5", 120, 275, 2, g);
			}
		}
		else
		{
			if (m_Board != null)
			{
				m_Board.paint(g);
			}

			for (int i = 0; i < m_ComboLabels.length; i++)
			{
				FlyingText label = m_ComboLabels[i];

				if (label != null)
				{
					label.draw(g);
				}
			}

			if (m_LevelComplete)
			{
				if (overlay != null)
				{
					g.drawImage(overlay, 0, 16, Graphics.TOP | Graphics.LEFT);
				}

				String txt = levelPassed ? "ПОБЕДА" : "ПОРАЖЕНИЕ";

				TextRenderer.drawText(NiMidlet.FONT_BLUE, txt, 120, 20, 2, g);
			}
			else
			{
				TextRenderer.drawText(NiMidlet.FONT_BLUE, "" + score, 15, 35, 0, g);
				// Progress since the round began as a percent of the round's gap. For example,
				// with start 1000, target 5300 and score 3150: 2150 × 100 / 4300 = 50%. If the
				// target is not above the start, the target itself becomes the divisor.
				TextRenderer.drawText(NiMidlet.FONT_BLUE, "" + ((score - m_StartingScore) * 100 / ((targetScore > m_StartingScore) ? (targetScore - m_StartingScore) : targetScore)) + "%", 225, 35, 1, g);

				m_TimeLine.draw(g);
			}
		}
	}
	
	public final void startRound()
	{
		m_Paused = true;
		// Round time in milliseconds shrinks by one second per level: level 1 gets 180000 and
		// level 5 gets 176000.
		long lTime = 3 * 60 * 1000L - (1000L * (1 * (level - 1)));
		
		m_Board.init(GEM_TYPES);
		m_StartingScore = score;

		// The best score is only updated here, at round boundaries.
		if (score > bestScore)
		{
			bestScore = score;
		}

		// For example, score 2000 at level 3 gives a target of 2000 + 3500 + 1200 = 6700.
		targetScore = score + 3500 + level * 400;

		for (int i = 0; i < m_ComboLabels.length; i++)
		{
			m_ComboLabels[i] = null;
		}

		System.out.println("LV: " + level + "; SC: " + targetScore + "; TM: " + lTime);
		m_LevelComplete = false;
		m_TimeLine.start(lTime);

		System.out.println("AFTER m_TimeLine.start(lTime);");
		
		if (!started)
		{
			started = true;
		}
	}

	public final void saveRecord()
	{
		try
		{
			m_RecStore = RecordStore.openRecordStore(RMS_NAME, true);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			// If no round start was recorded yet, the current score is saved instead, so points
			// are not stored as 0.
			if (m_StartingScore == 0 && score > 0)
			{
				m_StartingScore = score;
			}

			// This write order must match the read order in loadRecord.
			dos.writeInt(level);
			dos.writeInt(m_StartingScore);
			dos.writeInt(bestScore);
			dos.writeBoolean(Settings.soundEnabled);

			dos.flush();

			byte[] data = bos.toByteArray();

			// The first save adds the record, which is id 1 in a new store. Later saves overwrite
			// that id.
			if (m_RecStore.getNumRecords() == 0)
			{
				m_RecStore.addRecord(data, 0, data.length);
			}
			else
			{
				m_RecStore.setRecord(RMS_RECORD, data, 0, data.length);
			}

			dos.close();
			dos = null;

			bos.close();
			bos = null;

			m_RecStore.closeRecordStore();
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void loadRecord()
	{
		try
		{
			m_RecStore = RecordStore.openRecordStore(RMS_NAME, false);

			if (m_RecStore == null)
			{
				return;
			}

			if (m_RecStore.getNumRecords() == 0)
			{
				m_RecStore.closeRecordStore();
				return;
			}

			ByteArrayInputStream bis = new ByteArrayInputStream(m_RecStore.getRecord(RMS_RECORD));
			DataInputStream dis = new DataInputStream(bis);

			level = dis.readInt();
			// The saved starting score becomes the current score, so a resumed game restarts from
			// the start of the saved round.
			score = dis.readInt();
			bestScore = dis.readInt();
			Settings.soundEnabled = dis.readBoolean();

			// The high-score screen shows this score when the record is loaded.
			NiMidlet.MenuHighScore.score = score;

			dis.close();
			dis = null;

			bis.close();
			bis = null;

			m_RecStore.closeRecordStore();
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void addScore(int amount, boolean finished)
	{
		// Points arriving during the level-end delay are ignored.
		if (m_LevelComplete)
		{
			return;
		}

		if (!finished)
		{
			m_ComboLevel ++;

			for (int i = 0; i < m_ComboLabels.length; i++)
			{
				// The first free slot gets a label. If every slot is busy, the combo still rises
				// but no label or sound appears.
				if (m_ComboLabels[i] == null)
				{
					m_ComboLabels[i] = new FlyingText();

					m_ComboLabels[i].text = "" + m_ComboLevel;
					m_ComboLabels[i].velocityX = (NiMidlet.getRandomInt(100) - 50) / 10;
					m_ComboLabels[i].velocityY = -10;
					m_ComboLabels[i].acceleratorX = 0;
					m_ComboLabels[i].acceleratorY = -2;
					m_ComboLabels[i].ttl = 3000;

					m_ComboLabels[i].moveTo(120, 160, 0);
					
					Settings.playSound(this.comboSoundId);

					break;
				}
			}
		}
		else
		{
			m_ComboLevel = 1;
		}

		// Adds (1+…+amount) × 10 × combo. For example, amount 3 at combo 2 gives 6 × 20 = 120.
		for (int i = 1 ; i <= amount; i++)
		{
			score += i * 10 * m_ComboLevel;
		}
	}
	
	private void loadAssets()
	{
		try
		{
			// skipable is only set at the end of this block, so a repeat call finds it true and
			// skips loading.
			if (!skipable)
			{
				MainCanvas.instance.repaintAndWait(true);

				// init game gfx
				sprites[GEM_SPRITE] = new Animation(GemTypes.TYPE_COUNT);
				sprites[GEM_SPRITE].addImage(GemTypes.ELKA, Image.createImage("/240x320/pic_elka.png"));
				sprites[GEM_SPRITE].addImage(GemTypes.KOLOKOL, Image.createImage("/240x320/pic_kolokol.png"));
				sprites[GEM_SPRITE].addImage(GemTypes.SAPOG, Image.createImage("/240x320/pic_sapog.png"));
				sprites[GEM_SPRITE].addImage(GemTypes.SHAPKA, Image.createImage("/240x320/pic_shapka.png"));
				sprites[GEM_SPRITE].addImage(GemTypes.SHARIK, Image.createImage("/240x320/pic_sharik.png"));
				sprites[GEM_SPRITE].addImage(GemTypes.SNOW, Image.createImage("/240x320/pic_snow.png"));

				sprites[BLIKI_SPRITE] = new Animation(GemTypes.TYPE_COUNT);
				Image[] elka = new Image[5];
				Image[] kolokol = new Image[5];
				Image[] sapog = new Image[5];
				Image[] snow = new Image[5];
				Image[] sharik = new Image[5];
				Image[] shapka = new Image[5];

				NiMidlet.loadImageRes(elka, null, "/240x320/bliki_elka.gfx");
				NiMidlet.loadImageRes(kolokol, null, "/240x320/bliki_kolokol.gfx");
				NiMidlet.loadImageRes(sapog, null, "/240x320/bliki_sapog.gfx");
				NiMidlet.loadImageRes(shapka, null, "/240x320/bliki_shapka.gfx");
				NiMidlet.loadImageRes(sharik, null, "/240x320/bliki_sharik.gfx");
				NiMidlet.loadImageRes(snow, null, "/240x320/bliki_snow.gfx");

				// Each glint sequence has 5 frames, so the duration passed is 5 × 100 = 500.
				long delay = 100;
				sprites[BLIKI_SPRITE].addFrames(elka, elka.length * delay);
				sprites[BLIKI_SPRITE].addFrames(sapog, sapog.length * delay);
				sprites[BLIKI_SPRITE].addFrames(kolokol, kolokol.length * delay);
				sprites[BLIKI_SPRITE].addFrames(shapka, shapka.length * delay);
				sprites[BLIKI_SPRITE].addFrames(sharik, sharik.length * delay);
				sprites[BLIKI_SPRITE].addFrames(snow, snow.length * delay);

				sprites[STAR_SPRITE] = new Animation(STAR_KIND_COUNT);

				Image[] star_big = new Image[3];
				Image[] star_big2 = new Image[3];
				Image[] star_norm = new Image[3];
				Image[] star_norm2 = new Image[3];

				NiMidlet.loadImageRes(star_big, null, "/240x320/stars_big.gfx");
				NiMidlet.loadImageRes(star_big2, null, "/240x320/stars_big2.gfx");
				NiMidlet.loadImageRes(star_norm, null, "/240x320/stars_norm.gfx");
				NiMidlet.loadImageRes(star_norm2, null, "/240x320/stars_norm2.gfx");

				sprites[STAR_SPRITE].addFrames(star_big, 200);
				sprites[STAR_SPRITE].addFrames(star_norm, 200);
				sprites[STAR_SPRITE].addFrames(star_big2, 200);
				sprites[STAR_SPRITE].addFrames(star_norm2, 200);

				Image rayH, rayV;
				Image raysH, raysV;

				// tile the ray pieces across the full screen width and height
				rayH = Image.createImage("/240x320/ray_hr.png");
				// A 240-wide strip is filled by repeating the piece. A 40 px piece is drawn at x =
				// 0, 40, …, 200.
				raysH = Image.createImage(240, rayH.getHeight());

				for (int i = 0; i < raysH.getWidth(); i += rayH.getWidth())
				{
					raysH.getGraphics().drawImage(rayH, i, 0, Graphics.TOP | Graphics.LEFT);
				}

				rayV = Image.createImage("/240x320/ray_vr.png");
				raysV = Image.createImage(rayV.getWidth(), 320);
				for (int i = 0; i < raysV.getHeight(); i += rayV.getHeight())
				{
					raysV.getGraphics().drawImage(rayV, 0, i, Graphics.TOP | Graphics.LEFT);
				}

				sprites[RAY_SPRITE] = new Animation(RAY_IMAGE_COUNT);
				sprites[RAY_SPRITE].addImage(RAY_H_IMAGE, raysH);
				sprites[RAY_SPRITE].addImage(RAY_V_IMAGE, raysV);

				sprites[ARROW_SPRITE] = new Animation(ARROW_KEY_COUNT);
				Image[] left = new Image[4];
				Image[] right = new Image[4];
				Image[] up = new Image[4];
				Image[] down = new Image[4];

				NiMidlet.loadImageRes(left, null, "/240x320/ar_left.gfx");
				NiMidlet.loadImageRes(right, null, "/240x320/ar_right.gfx");
				NiMidlet.loadImageRes(up, null, "/240x320/ar_up.gfx");
				NiMidlet.loadImageRes(down, null, "/240x320/ar_down.gfx");
				
				// Each direction registers its fourth frame as a still image under its id and then
				// adds the full frame set.
				sprites[ARROW_SPRITE].addImage(ARROW_LEFT, left[3]);
				sprites[ARROW_SPRITE].addFrames(left, 500);
				
				sprites[ARROW_SPRITE].addImage(ARROW_RIGHT, right[3]);
				sprites[ARROW_SPRITE].addFrames(right, 500);
				
				sprites[ARROW_SPRITE].addImage(ARROW_UP, up[3]);
				sprites[ARROW_SPRITE].addFrames(up, 500);
				
				sprites[ARROW_SPRITE].addImage(ARROW_DOWN, down[3]);
				sprites[ARROW_SPRITE].addFrames(down, 500);
				// init TimeLine
				Image[] timeLineImages = new Image[Timeline.IMAGE_COUNT];
				timeLineImages[Timeline.START] = Image.createImage("/240x320/tl_start.png");
				timeLineImages[Timeline.END] = Image.createImage("/240x320/tl_end.png");
				timeLineImages[Timeline.BLUE] = Image.createImage("/240x320/tl_blue.png");
				timeLineImages[Timeline.RED] = Image.createImage("/240x320/tl_red.png");
				timeLineImages[Timeline.CLOCK] = Image.createImage("/240x320/tl_clock.png");
				m_TimeLine = new Timeline(timeLineImages);
				m_TimeLine.x = 120;
				m_TimeLine.y = 295;
				m_TimeLine.width = 200;

				m_Board = new GemBoard(this);
				m_Board.gridX = 120;
				m_Board.gridY = 175;
				
				comboSoundId = Settings.loadMidi("/midi/combo.mid", "audio/midi");
				levelEndSoundId = Settings.loadMidi("/midi/level_end.mid", "audio/midi");

				skipable = true;
			}

			System.gc();
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}
}
