import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * How to play: a few centred lines over the game background, closed by any key.
 */
public final class HelpScreen extends Scene
{
	private String[] lines = null;
	private int lineHeight = 9;
	public Image background = null;
	public int lineGap = 6;

	public HelpScreen(Scene parent)
	{
		super(parent);

		lines = new String[]
		        {
				"КАК ИГРАТЬ:", "",
				"СТРЕЛКИ ДВИГАЮТ", "РАМКУ ИЛИ РЯД", "В НЕЙ ПО КРУГУ.",
				"5 МЕНЯЕТ РЯД", "НА СТОЛБЕЦ.", "",
				"ТРИ И БОЛЕЕ", "ОДИНАКОВЫХ", "ПОДРЯД ИСЧЕЗАЮТ.", "",
				"НАБЕРИ НУЖНЫЙ", "СЧЕТ, ПОКА", "НЕ ВЫШЛО ВРЕМЯ."
		        };
	}

	public final void update()
	{
		if (MainCanvas.anyKeyPressed())
		{
			pop();
		}
	}

	public final void draw(Graphics g)
	{
		if (background != null)
		{
			g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}

		// The lines are centred on the screen as a block.
		int ypos = 160 - (lines.length * (lineHeight + lineGap)) / 2;

		for (int i = 0; i < lines.length; i++)
		{
			TextRenderer.drawText(NiMidlet.FONT_BLUE, lines[i], 120, ypos, 2, g);
			ypos += lineHeight + lineGap;
		}
	}
}
