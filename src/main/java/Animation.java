import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A numbered set of entries, each one still image or a sequence of frames that loops over its
 * length in milliseconds.
 */
public final class Animation {
   private Image[][] frames;
   private long[] lengths;
   private int nextEntry = 0;

   public Animation(int count) {
      this.frames = new Image[count][];
      this.lengths = new long[count];
   }

   public final void addImage(int id, Image image) {
      this.frames[id] = new Image[]{image};
      this.nextEntry = id + 1;
   }

   /**
    * Fills the entry after the last one set, so a still added under an id is followed by its
    * frames under the next id.
    */
   public final void addFrames(Image[] images, long length) {
      this.frames[this.nextEntry] = images;
      this.lengths[this.nextEntry] = length;
      ++this.nextEntry;
   }

   public final long getLength(int id) {
      return this.lengths[id];
   }

   /**
    * Draws the frame that entry id shows time ms after it began, top-left at x, y. Empty entries
    * and frames draw nothing.
    */
   public final void draw(Graphics graphics, int id, long time, int x, int y) {
      Image[] images = this.frames[id];
      if (images != null) {
         int frame = this.lengths[id] > 0L ? (int)(time % this.lengths[id] * images.length / this.lengths[id]) : 0;
         if (images[frame] != null) {
            graphics.drawImage(images[frame], x, y, Graphics.TOP | Graphics.LEFT);
         }
      }

   }
}
