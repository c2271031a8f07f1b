import javax.microedition.lcdui.Graphics;

/**
 * A moving item that shows one entry of an animation, drawn top-left at x, y. layer and
 * restOffset are kept for the scenes that set them; drawing reads neither.
 */
public class AnimatedSprite extends MenuItem {
   public int layer;
   public int restOffset;
   private Animation animation;
   private int anim;
   private long animTime;

   public AnimatedSprite(Animation animation) {
      this.animation = animation;
   }

   /**
    * Picks the entry and plays it from its first frame.
    */
   public final void setAnim(int id) {
      this.anim = id;
      this.animTime = 0L;
   }

   public void update() {
      super.update();
      this.animTime += MainCanvas.deltaTime;
   }

   public void draw(Graphics graphics) {
      this.animation.draw(graphics, this.anim, this.animTime, this.x, this.y);
   }
}
