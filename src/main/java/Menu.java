/*
 * Base menu scene holding up to 16 items. update moves the selection with the arrow keys, skipping
 * hidden items and wrapping around, and FIRE calls the selected item's select. onShow stacks
 * visible items from topY, and a shared animated cursor follows the selected item.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Menu extends Scene {

	// for menu items
	public static int itemCount = 0;
	private MenuItem[] items = new MenuItem[16];
	private int itemsAdded = 0;
	private int selectedIndex = 0;
	public int topY;
	public int itemSpacing;
	
	public static Image background;
	public static AnimatedSprite cursor;

	public Menu(Scene parent) {
		super(parent);
	}

	public void update() {
		// Only one action runs per frame: once a key is consumed, the later checks are not
		// evaluated, so those keys stay set for the next frame.
		if (MainCanvas.consumeKey(Canvas.DOWN)
				|| MainCanvas.consumeKey(Canvas.RIGHT)) {
			selectNext();
		} else if (MainCanvas.consumeKey(Canvas.UP)
				|| MainCanvas.consumeKey(Canvas.LEFT)) {
			selectPrevious();
		} else if (MainCanvas.consumeKey(Canvas.FIRE) && itemsAdded > 0) {
			items[selectedIndex].select();
		}

		if (cursor != null) {
			cursor.update();
		}
	}

	public void draw(Graphics g) {
		try {
			if (background != null) {
				// Centres the background on the 240x320 surface.
				g.drawImage(background, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (itemsAdded > 0 && cursor != null) {
				cursor.draw(g);
			}
			for (int i = 0; i < itemsAdded; i++) {
				MenuItem item = items[i];
				if (item.visible) {
				TextRenderer.drawText(NiMidlet.FONT_BLUE,
						item.label, item.x,
						item.y, 2, g);
				}
			}
		} catch (Exception e) {
			System.out.println("Menu.draw() Error");
			e.printStackTrace();
		}
	}

	public void onShow() {
		// A hidden item takes the same y as the next item and does not advance it. In MainMenu,
		// with topY 215 and spacing 15, a hidden continue puts start at 215 and exit at 290.
		int startY = topY;
		for (int i = 0; i < itemsAdded; i++) {
			MenuItem item = items[i];
			item.moveTo(120, startY, 0);
			if (item.visible) {
				startY += itemSpacing;
			}
		}
	}

	public final void onHide() {
	}

	public final void addItem(MenuItem item) throws Exception {
		if (item == null) {
			return;
		}
		if (itemsAdded < 16) {
			item.owner = this;
			items[itemsAdded] = item;
			itemsAdded++;
			System.out.println("_itemAdd()");
		} else {
			throw new Exception("Превышено максимальное количество элементов меню: 16");
		}
	}

	public final void selectItem(MenuItem item) {
		for (int i = 0; i < itemsAdded; i++) {
			if (items[i] == item) {
				selectedIndex = i;
				moveCursor(0);
				return;
			}
		}
	}

	private void selectPrevious() {
		if (itemsAdded == 0) {
			return;
		}
		// At least one item must be visible for this loop to stop.
		do {
			selectedIndex--;
			if (selectedIndex < 0) {
				selectedIndex = itemsAdded - 1;
			}
		} while (!(items[selectedIndex].visible) );
		moveCursor(100);
	}

	private void selectNext() {
		if (itemsAdded == 0) {
			return;
		}
		do {
			selectedIndex++;
			if (selectedIndex >= itemsAdded) {
				selectedIndex = 0;
			}
		} while (!(items[selectedIndex].visible) );
		moveCursor(100);
	}

	public void onItemSelected(MenuItem item) {
	}

	/**
	 * Moves the cursor to the selected item's y + 4. A duration of 0 snaps it there; key
	 * navigation uses 100 ms.
	 */
	public final void moveCursor(long transitionDuration) {
		if (cursor != null) {
			cursor.moveTo(0,
					items[selectedIndex].y + 4,
					transitionDuration);
		}
	}
}
