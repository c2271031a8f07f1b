/*
 * Animates a short-lived combo label. On each update, once the previous move has ended, it starts
 * a new move of velocityX, velocityY over delay ms and then subtracts the accelerator values from
 * the velocity, so the drift slows or turns back. ttl falls by each frame's delta time, from 2000
 * ms by default.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyingText extends MenuItem {
   public String text;
   public long delay = 100L;
   public long ttl = 2000L;
   public int velocityX;
   public int velocityY;
   public int acceleratorX;
   public int acceleratorY;
   /**
    * comboImage is null when kombo.png cannot be read, because loadImage swallows the IOException.
    */
   private static Image comboImage = loadImage("/kombo.png");
   private static int textOffset = 45;

   private static Image loadImage(String path) {
      Image image = null;

      try {
         image = Image.createImage(path);
      } catch (IOException error) {
      }

      return image;
   }

   public final void update() {
      super.update();
      if (!this.moving) {
         this.moveTo(this.x + this.velocityX, this.y + this.velocityY, this.delay);
         this.velocityX -= this.acceleratorX;
         this.velocityY -= this.acceleratorY;
      }

      this.ttl -= MainCanvas.deltaTime;
   }

   public final void draw(Graphics graphics) {
      // The image is centred on x, y, and the text is drawn at x + 45.
      graphics.drawImage(comboImage, this.x, this.y, Graphics.HCENTER | Graphics.VCENTER);
      TextRenderer.drawText(NiMidlet.FONT_BLUE, this.text, this.x + textOffset, this.y, 0, graphics);
   }
}
