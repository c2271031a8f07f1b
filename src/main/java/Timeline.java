import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The round's time bar. x is its centre. The part of the time left is drawn from the left end in
 * BLUE, the part gone in RED, between the START and END caps, with the clock where they meet.
 */
public final class Timeline {
   public static final int START, END, BLUE, RED, CLOCK, IMAGE_COUNT;
   private static int imageKeys = 0;
   private Image[] images;
   private long totalTime;
   private long timeLeft;
   public int x;
   public int y;
   public int width;
   public boolean finished;

   static {
      START = imageKeys++;
      END = imageKeys++;
      BLUE = imageKeys++;
      RED = imageKeys++;
      CLOCK = imageKeys++;
      IMAGE_COUNT = imageKeys;
   }

   public Timeline(Image[] images) {
      this.images = images;
   }

   public final void start(long time) {
      this.totalTime = time;
      this.timeLeft = time;
      this.finished = false;
   }

   public final void update() {
      if (!this.finished) {
         this.timeLeft -= MainCanvas.deltaTime;
         if (this.timeLeft <= 0L) {
            this.timeLeft = 0L;
            this.finished = true;
         }
      }

   }

   public final void draw(Graphics graphics) {
      int left = this.x - this.width / 2;
      int right = left + this.width;
      int split = left + (int)(this.width * this.timeLeft / this.totalTime);
      this.drawPart(graphics, this.images[BLUE], left, split);
      this.drawPart(graphics, this.images[RED], split, right);
      graphics.drawImage(this.images[START], left, this.y, Graphics.RIGHT | Graphics.VCENTER);
      graphics.drawImage(this.images[END], right, this.y, Graphics.LEFT | Graphics.VCENTER);
      graphics.drawImage(this.images[CLOCK], split, this.y, Graphics.HCENTER | Graphics.VCENTER);
   }

   /**
    * Repeats the image from one x to the other, cutting the last copy short.
    */
   private void drawPart(Graphics graphics, Image image, int from, int to) {
      for(int partX = from; partX < to; partX += image.getWidth()) {
         int partWidth = Math.min(image.getWidth(), to - partX);
         graphics.drawRegion(image, 0, 0, partWidth, image.getHeight(), Sprite.TRANS_NONE, partX, this.y, Graphics.LEFT | Graphics.VCENTER);
      }

   }
}
