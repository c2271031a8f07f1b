/**
 * A positioned item that can glide to a new place: a menu entry, and the base of everything that
 * moves on screen. A timed move runs in update(), and moving stays true until it ends.
 */
public class MenuItem {
	public Menu owner = null;
	public String label = null;
	public boolean visible = true;
	public int x;
	public int y;
	public boolean moving = false;
	private int fromX;
	private int fromY;
	private int toX;
	private int toY;
	private long moveTime;
	private long moveElapsed;

	/**
	 * The move starts from the current position. A duration of 0 places the item at once.
	 */
	public void moveTo(int x, int y, long duration) {
		fromX = this.x;
		fromY = this.y;
		toX = x;
		toY = y;
		moveTime = duration;
		moveElapsed = 0;
		moving = duration > 0;
		if (!moving) {
			this.x = x;
			this.y = y;
		}
	}

	public void update() {
		if (moving) {
			moveElapsed += MainCanvas.deltaTime;
			if (moveElapsed >= moveTime) {
				x = toX;
				y = toY;
				moving = false;
			} else {
				x = fromX + (int) ((toX - fromX) * moveElapsed / moveTime);
				y = fromY + (int) ((toY - fromY) * moveElapsed / moveTime);
			}
		}
	}

	public void select() {
		if (owner != null) {
			owner.onItemSelected(this);
		}
	}
}
