/*
 * Shows a fixed sequence of full-screen splash images, each for frameDuration milliseconds, then
 * pops. Each image is loaded only when it is first drawn, and is dropped when its time is up.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Scene
{
	private String[] frameFiles = { "/240x320/sp_ms.png", "/240x320/sp_ts2.png" };
	private int frameIndex;
	private Image frameImage;

	private long elapsed;
	public long frameDuration;

	public SplashScreen(Scene parent)
	{
		super(parent);
	}

	public final void onShow()
	{
		frameIndex = 0;
		elapsed = 0;
	}

	public final void onHide()
	{
		// Dropping the image on hide and collecting garbage releases its memory.
		frameImage = null;

		System.gc();
	}

	public final void update()
	{
		elapsed += MainCanvas.deltaTime;

		if (elapsed >= frameDuration)
		{
			frameIndex++;

			if (frameIndex >= frameFiles.length)
			{
				pop();
			}

			elapsed = 0;
			// Clearing the image makes draw load the next file.
			frameImage = null;
		}

		// Keys are discarded each frame, so presses made during the splash do not carry over to
		// the next scene.
		MainCanvas.clearKeys();
	}

	public final void draw(Graphics g)
	{
		try
		{
			if (frameImage == null)
			{
				// A failed load leaves the image null, so this frame draws nothing and the load is
				// retried on the next draw.
				frameImage = Image.createImage(frameFiles[frameIndex]);
			}
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}

		if (frameImage != null)
		{
			g.drawImage(frameImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
		}
	}
}
