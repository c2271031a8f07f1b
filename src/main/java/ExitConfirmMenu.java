/*
 * Asks the player to confirm quitting with a yes/no menu. "Yes" stops sound, saves the game record
 * through NiMidlet.Game and exits the MIDlet. "No" pops back to the previous scene. Both items
 * report through onItemSelected, and "yes" is reselected each time the menu is shown.
 */
import javax.microedition.lcdui.Graphics;

public final class ExitConfirmMenu extends Menu
{
	private MenuItem yesItem;
	private MenuItem noItem;

	public ExitConfirmMenu(Scene parent)
	{
		super(parent);

		createItems();
	}

	public final void draw(Graphics g)
	{
		try
		{
			super.draw(g);

			TextRenderer.drawText(NiMidlet.FONT_BLUE, "ДЕЙСТВИТЕЛЬНО", 120, 225, 2, g);
			TextRenderer.drawText(NiMidlet.FONT_BLUE, "ВЫЙТИ?", 120, 237, 2, g);		
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void onShow()
	{
		super.onShow();

		// Highlighting "yes" on every show means a confirm press immediately after opening quits.
		selectItem(yesItem);
	}

	// builds the yes/no items and lays out the menu
	private void createItems()
	{
		try
		{
			yesItem = new MenuItem()
			{
				{
					// Each item's instance initializer bumps the shared static item counter in
					// Menu.
					Menu.itemCount++;

					label = "ДА";
				}

				public final void select()
				{
					// An item only reports once it has an owner, which addItem presumably assigns.
					// Before that, select does nothing.
					if (owner != null)
					{
						owner.onItemSelected(this);
					}
				}
			};

			noItem = new MenuItem()
			{
				{
					Menu.itemCount++;

					label = "НЕТ";
				}

				public final void select()
				{
					if (owner != null)
					{
						owner.onItemSelected(this);
					}
				}
			};

			// The layout values are set before the items are added.
			topY = 260;
			itemSpacing = 15;

			addItem(yesItem);
			addItem(noItem);
		}
		catch (Exception error)
		{
			error.printStackTrace();
		}
	}

	public final void onItemSelected(MenuItem item)
	{
		if (item == yesItem)
		{
			Settings.stopSound();

			NiMidlet.Game.saveRecord();
		
			NiMidlet.Instance.exit();

		} else if (item == noItem)
		{
			pop();
		}
	}
}
