import javax.microedition.lcdui.Graphics;

/**
 * One gem on the board. col and row are its cell; x and y are its pixels inside the board, 22 per
 * cell.
 */
public final class Gem extends AnimatedSprite {
   public int type;
   public int col;
   public int row;
   /**
    * The length of the current move: d right after moveTo(..., d), and 0 once the gem is at rest.
    */
   public long moveDuration;
   private Animation glint;
   /**
    * How long the glint has played, or -1 while none plays.
    */
   private long glintTime = -1L;

   public Gem(Animation gemAnimation, Animation glintAnimation, int type) {
      super(gemAnimation);
      this.glint = glintAnimation;
      this.setType(type);
   }

   public final void setType(int type) {
      this.type = type;
      this.setAnim(type);
   }

   /**
    * Takes the new cell at once, so the board can index the gem by it, and slides there.
    */
   public final void moveTo(int col, int row, long duration) {
      this.col = col;
      this.row = row;
      this.moveDuration = duration;
      super.moveTo(col * 22, row * 22, duration);
   }

   public final void update() {
      super.update();
      if (!this.moving) {
         this.moveDuration = 0L;
      }

      if (this.glintTime >= 0L) {
         this.glintTime += MainCanvas.deltaTime;
         if (this.glintTime >= this.glint.getLength(this.type)) {
            this.glintTime = -1L;
         }
      }

   }

   /**
    * Plays the glint of this gem's type once over it.
    */
   public final void shake() {
      this.glintTime = 0L;
   }

   public final void draw(Graphics graphics) {
      super.draw(graphics);
      if (this.glintTime >= 0L) {
         this.glint.draw(graphics, this.type, this.glintTime, this.x, this.y);
      }

   }
}
