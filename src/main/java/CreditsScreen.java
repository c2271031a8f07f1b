/*
 * Shows credits one page at a time, bottom-aligned above the screen's lower edge, and advances a
 * page on any key press. Once past the last page it pops itself. The first page also draws a logo
 * below its text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CreditsScreen extends Scene
{
	/**
	 * Each inner array is one page, and each string is one centred line. Empty strings act as
	 * blank spacer lines.
	 */
	private String [][] credits = null;
	private int page = 0;
	private Image logoImage;
	private int lineHeight = 9;
	public Image background = null;
	public int lineGap = 1;

	public CreditsScreen(Scene parent)
	{
		super(parent);

		credits = new String[][]
		        {
				new String[]{ "РАЗРАБОТКА:", "" },
				new String[]{ "РАЗРАБОТЧИК:", "ИВАНОВ ПЕТР", 
					     "", "ГЕЙМДИЗАЙН:", "СИДОРОВ ОЛЕГ", "", 
					     "ГРАФИКА:", "КУЗНЕЦОВ ИГОРЬ" }
		        };

		try
		{
			logoImage = Image.createImage("/240x320/ab_1.png");
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void onShow()
	{
		super.onShow();

		page = 0;
	}

	public final void update()
	{
		if (MainCanvas.anyKeyPressed())
		{
			page++;
		}
		// This also fires while the screen is still showing, so the scene pops as soon as the last
		// page has been passed.
		if (page >= credits.length)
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

		final String[] strings = (page < credits.length) ? credits[page] : null;
		// The block is bottom-anchored: with 9+1 px per line, the 8-line second page starts at 320
		// - 80 - 10 = 230.
		int ypos = 320 - (strings.length * (lineHeight + lineGap)) - 10;
		int i;

		if (page == 0 && logoImage != null)
		{
			// On page 0 the text is lifted by the logo height plus 20, so the logo can sit
			// directly under it. With a 60 px logo and 2 lines: 290 - 20 - 60 - 20 = 210.
			ypos -= logoImage.getHeight() + 20;
		}

		for (i = 0; strings != null && i < strings.length; i++)
		{
			TextRenderer.drawText(NiMidlet.FONT_BLUE, strings[i], 120, ypos, 2, g);
			ypos += lineHeight + lineGap;
		}

		if (page == 0 && logoImage != null)
		{
			g.drawImage(logoImage, 120, ypos, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
