/*
 * Shows a sound on/off menu. onShow preselects the item that matches the current
 * Settings.soundEnabled, and choosing either item stores the choice and pops back to the parent
 * scene.
 */
import javax.microedition.lcdui.Graphics;

public final class SoundMenu extends Menu {
   private MenuItem soundOnItem;
   private MenuItem soundOffItem;

   public SoundMenu(Scene parent) {
      super(parent);
      // createItems creates and adds both items, and onShow needs them.
      this.createItems();
   }

   public final void draw(Graphics graphics) {
      try {
         super.draw(graphics);
         // The two-line heading is drawn at x 120, y 225 and 237, above the items, which start at
         // y 260 with 15-pixel spacing.
         TextRenderer.drawText(NiMidlet.FONT_BLUE, "ВКЛЮЧИТЬ", 120, 225, 2, graphics);
         TextRenderer.drawText(NiMidlet.FONT_BLUE, "ЗВУК", 120, 237, 2, graphics);
      } catch (Exception error) {
         error.printStackTrace();
      }
   }

   public final void onShow() {
      super.onShow();
      this.selectItem(Settings.soundEnabled ? this.soundOnItem : this.soundOffItem);
   }

   private void createItems() {
      try {
         this.soundOnItem = new MenuItem() {
            {
               ++Menu.itemCount;
               this.visible = true;
               this.label = "ДА";
            }

            // select reports the item to its owning menu, which handles it in onItemSelected;
            // without an owner it does nothing.
            public final void select() {
               if (this.owner != null) {
                  this.owner.onItemSelected(this);
               }

            }
         };
         this.soundOffItem = new MenuItem() {
            {
               ++Menu.itemCount;
               this.visible = true;
               this.label = "НЕТ";
            }

            public final void select() {
               if (this.owner != null) {
                  this.owner.onItemSelected(this);
               }

            }
         };
         this.topY = 260;
         this.itemSpacing = 15;
         this.addItem(this.soundOnItem);
         this.addItem(this.soundOffItem);
      } catch (Exception error) {
         error.printStackTrace();
      }
   }

   /**
    * Only the two items change the setting. Any other item leaves it unchanged but still pops the
    * menu.
    */
   public final void onItemSelected(MenuItem item) {
      if (item == this.soundOnItem) {
         Settings.soundEnabled = true;
      } else if (item == this.soundOffItem) {
         Settings.soundEnabled = false;
      }

      System.out.println("rabotaet 1");
      this.pop();
      System.out.println("rabotaet 2");
   }
}
