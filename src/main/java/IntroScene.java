/*
 * Shows a picture over a tiled background and reveals it one piece at a time. advanceFrame raises
 * frameStep from 1 to 6 and then moves to the next of the five pictures, while draw shows pieces 1
 * up to frameStep. After 3000 ms a bobbing continue button appears, and any key then pops back to
 * the parent scene.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class IntroScene extends Scene {
   /**
    * Each name is appended to NiMidlet.PATH_IMAGE when loaded.
    */
   private String[] frameFiles = new String[]{"/g1.png", "/g2.png", "/g3.png", "/g4.png", "/g5.png"};
   private Image frameImage;
   private Image tileImage;
   private long elapsed;
   /**
    * The continue button bobs between these two y positions.
    */
   private int yTop = 300;
   private int yBottom = 310;
   private boolean blinkDown;
   public int frameStep;
   public int frameIndex;
   public AnimatedSprite continueButton;

   public IntroScene(Scene parent) {
      super(parent);
   }

   public final void onShow() {
      this.elapsed = 0L;
      if (this.continueButton != null) {
         this.continueButton.moveTo(0, this.yBottom, 0L);
         this.blinkDown = true;
      }

   }

   public final void onHide() {
      // Only the picture is released; the background tile stays cached.
      this.frameImage = null;
      System.gc();
   }

   public final void update() {
      this.elapsed += MainCanvas.deltaTime;
      if (this.continueButton != null) {
         this.continueButton.update();
         // Each time a 500 ms move ends, the button heads to the other y position.
         if (!this.continueButton.moving) {
            this.blinkDown = !this.blinkDown;
            if (this.blinkDown) {
               this.continueButton.moveTo(0, this.yTop, 500L);
            } else {
               this.continueButton.moveTo(0, this.yBottom, 500L);
            }
         }
      }

      if (this.elapsed >= 3000L && MainCanvas.anyKeyPressed()) {
         this.pop();
      } else {
         // Keys are discarded every frame, so a press before the 3000 ms mark cannot end the scene
         // later.
         MainCanvas.clearKeys();
      }
   }

   public final void draw(Graphics graphics) {
      try {
         if (this.tileImage == null) {
            this.tileImage = Image.createImage("/240x320/gl_tile.png");
         }

         // The picture is loaded once and cached until onHide clears it.
         if (this.frameImage == null) {
            this.frameImage = Image.createImage(NiMidlet.PATH_IMAGE + this.frameFiles[this.frameIndex]);
         }
      } catch (Exception error) {
         error.printStackTrace();
      }

      // Tiles the 240 by 320 screen from its top-left corner.
      for(int tileY = 0; tileY < 320; tileY += this.tileImage.getHeight()) {
         for(int tileX = 0; tileX < 240; tileX += this.tileImage.getWidth()) {
            graphics.drawImage(this.tileImage, tileX, tileY, Graphics.TOP | Graphics.LEFT);
         }
      }

      int piece = 0;
      int regionY = 0;

      // the picture is revealed piece by piece as a 2x3 grid
      for(int row = 0; row < 3; ++row) {
         int regionX = 0;
         // Each piece takes the remaining size divided by the pieces left, so leftover pixels go
         // to later pieces. A height of 100 gives rows of 33, 33 and 34, and a width of 101 gives
         // columns of 50 and 51. Pieces are numbered left to right, then top to bottom, and each
         // is drawn where it sits in the image.
         int regionHeight = (this.frameImage.getHeight() - regionY) / (3 - row);

         for(int column = 0; column < 2; ++column) {
            int regionWidth = (this.frameImage.getWidth() - regionX) / (2 - column);
            ++piece;
            if (piece <= this.frameStep) {
               graphics.drawRegion(this.frameImage, regionX, regionY, regionWidth, regionHeight, Sprite.TRANS_NONE, regionX, regionY, Graphics.TOP | Graphics.LEFT);
            }

            regionX += regionWidth;
         }

         regionY += regionHeight;
      }

      if (this.elapsed >= 3000L && this.continueButton != null) {
         this.continueButton.draw(graphics);
         TextRenderer.drawText(NiMidlet.FONT_BLUE, "ПРОДОЛЖИТЬ", 120, this.continueButton.y - 4, 2, graphics);
      }

   }

   /**
    * frameStep runs from 1 to 6. The call after 6 moves to the next picture, wrapping after the
    * fifth, and shows that picture's first piece.
    */
   public final void advanceFrame() {
      ++this.frameStep;
      if (this.frameStep > 6) {
         ++this.frameIndex;
         if (this.frameIndex >= this.frameFiles.length) {
            this.frameIndex = 0;
         }

         this.frameStep = 1;
      }

   }
}
