/*
 * Shows the stored record score under a heading and returns to the previous scene on any key
 * press.
 */
import javax.microedition.lcdui.Graphics;

public final class ScoreScreen extends Menu
{
	public int score;

	public ScoreScreen(Scene parent)
	{
		super(parent);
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
		super.draw(g);

		TextRenderer.drawText(NiMidlet.FONT_BLUE, "РЕКОРД:", 120, 230, 2, g);
		TextRenderer.drawText(NiMidlet.FONT_BLUE, "" + score, 120, 260, 2, g);
	}
}
