/*
 * Base for the screens run by MainCanvas. setActive makes this scene current, and pop hands over
 * to the parent given at construction; subclasses supply update and draw.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Scene {
   private Scene parent = null;

   public Scene(Scene parent) {
      this.parent = parent;
   }

   public final void setActive() {
      MainCanvas.setScene(this);
   }

   public final void pop() {
      MainCanvas.setScene(this.parent);
   }

   public void onShow() {
   }

   public void onHide() {
   }

   public abstract void update();

   public abstract void draw(Graphics graphics);
}
