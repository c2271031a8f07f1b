/*
 * Runs a match-three board of 8 columns by 9 rows, stored row-major in tiles at row * 8 + col,
 * where the player shifts a whole row or column with wrap-around under a movable box. A slide sets
 * needGemCheck. Once no gem moves, update removes runs of three or more, lets the gems above fall,
 * scores the removal and refills empty cells from above. The refill sets needPostRefill, so
 * cascades are checked too. Removed gems leave star bursts, and paint draws the board centred on
 * gridX, gridY. init must run before update or paint.
 */
import javax.microedition.lcdui.Graphics;

public final class GemBoard {
   /**
    * A null cell is a gap waiting for gravity or refill.
    */
   private Gem[] tiles;
   /**
    * rowBuffer and columnBuffer hold the reordered gems of one row or column during a slide,
    * before they are written back to tiles.
    */
   private Gem[] rowBuffer;
   private Gem[] columnBuffer;
   /**
    * wrapTile copies the gem that leaves one edge during a slide. It slides off the board while
    * the real gem enters from the other side, and it is drawn only while moving.
    */
   private Gem wrapTile;
   /**
    * removed collects the gems taken out by the last match check. removedCount is used for scoring
    * and for one particle burst per gem, and is then reset to zero.
    */
   private Gem[] removed;
   private int removedCount;
   private long lastShakeTime;
   private ParticleEmitter[] particleFX;
   private GameScreen game;
   /**
    * When non-null, these are the gem types that createGem draws from.
    */
   private int[] typePool;
   /**
    * needGemCheck marks a check caused by a player slide, and needPostRefill one caused by
    * refilled gems. addScore is told which through the needGemCheck value.
    */
   private boolean needGemCheck = true;
   private boolean needPostRefill = false;
   private int borderColour = 4506325;
   private AnimatedSprite playBox;
   private AnimatedSprite leftArrow;
   private AnimatedSprite rightArrow;
   private AnimatedSprite upArrow;
   private AnimatedSprite downArrow;
   /**
    * playBoxCol ranges from 0 to 7 and playBoxRow from 0 to 8, wrapping at either end. With
    * playBoxHorizontal true, the box covers row playBoxRow and slideRow shifts it; otherwise the
    * box covers column playBoxCol and slideColumn shifts it.
    */
   public int playBoxCol;
   public int playBoxRow;
   public boolean playBoxHorizontal = true;
   /**
    * gridX, gridY is the board centre in screen pixels, so the 176 by 198 pixel board starts at
    * gridX - 88, gridY - 99.
    */
   public int gridX;
   public int gridY;

   public GemBoard(GameScreen game) {
      this.game = game;
   }

   /**
    * destroy runs first so that re-initialising drops the previous gems. wrapTile, the box and
    * the arrows are kept and reused.
    */
   public final void init(int[] pool) {
      this.destroy();
      this.typePool = pool;
      this.tiles = new Gem[72];
      this.rowBuffer = new Gem[8];
      this.columnBuffer = new Gem[9];
      this.removed = new Gem[72];
      this.particleFX = new ParticleEmitter[72];
      int col = 0;
      int row = 0;

      // Fills row-major, so index 10 gets col 2, row 1, matching the row * 8 + col lookup used
      // throughout.
      for(int index = 0; index < this.tiles.length; ++index) {
         this.tiles[index] = this.createGem();
         this.tiles[index].moveTo(col, row, 0L);
         ++col;
         if (col >= 8) {
            col = 0;
            ++row;
         }
      }

      if (this.wrapTile == null) {
         this.wrapTile = this.createGem();
      }

      if (this.playBox == null) {
         this.playBox = new AnimatedSprite(this.game.sprites[GameScreen.RAY_SPRITE]);
      }

      if (this.leftArrow == null) {
         this.leftArrow = new AnimatedSprite(this.game.sprites[GameScreen.ARROW_SPRITE]);
      }

      if (this.rightArrow == null) {
         this.rightArrow = new AnimatedSprite(this.game.sprites[GameScreen.ARROW_SPRITE]);
      }

      if (this.upArrow == null) {
         this.upArrow = new AnimatedSprite(this.game.sprites[GameScreen.ARROW_SPRITE]);
      }

      if (this.downArrow == null) {
         this.downArrow = new AnimatedSprite(this.game.sprites[GameScreen.ARROW_SPRITE]);
      }

      this.leftArrow.setAnim(GameScreen.ARROW_LEFT);
      this.rightArrow.setAnim(GameScreen.ARROW_RIGHT);
      this.upArrow.setAnim(GameScreen.ARROW_UP);
      this.downArrow.setAnim(GameScreen.ARROW_DOWN);
      this.leftArrow.restOffset = 10;
      this.rightArrow.restOffset = 6;
      this.upArrow.restOffset = 33;
      this.downArrow.restOffset = 17;
      // playBoxCol and playBoxRow keep their earlier values, so the box reappears where it last
      // was.
      this.placeBox();
      this.needGemCheck = true;
   }

   public final void update() {
      for(int index = 0; index < this.tiles.length; ++index) {
         if (this.tiles[index] != null) {
            this.tiles[index].update();
         }
      }

      if (this.wrapTile != null) {
         this.wrapTile.update();
      }

      // One random cell shakes every 500 ms.
      if (this.lastShakeTime + 500L <= MainCanvas.now) {
         int index = NiMidlet.getRandomInt(this.tiles.length);
         if (this.tiles[index] != null) {
            this.tiles[index].shake();
         }

         this.lastShakeTime = MainCanvas.now;
      }

      // Matches are checked only while the board is at rest. The flags are cleared only when
      // something was removed, so without a match the check runs again on later idle frames.
      if ((this.needGemCheck || this.needPostRefill) && !this.isMoving()) {
         this.checkGemMatches();
         if (this.removedCount > 0) {
            this.applyGravity();
            // Scoring reads removedCount before the particle loop below resets it to zero.
            this.game.addScore(this.removedCount, this.needGemCheck);
            this.needGemCheck = false;
            this.needPostRefill = false;
         }
      }

      // Gravity has just started moves, so refilling waits until they land. A removal in row 0
      // alone starts no move and is refilled in this frame.
      if (!this.isMoving()) {
         this.spawnNewGems();
      }

      if (this.playBox != null) {
         this.playBox.update();
      }

      if (this.leftArrow != null) {
         this.leftArrow.update();
      }

      if (this.rightArrow != null) {
         this.rightArrow.update();
      }

      if (this.upArrow != null) {
         this.upArrow.update();
      }

      if (this.downArrow != null) {
         this.downArrow.update();
      }

      if (this.removedCount > 0) {
         for(int index = 0; index < this.removedCount; ++index) {
            int slot;
            // Finds the first free emitter slot by a linear scan.
            for(slot = 0; slot < this.particleFX.length && this.particleFX[slot] != null; ++slot) {
            }

            // With every slot in use, the sparks of the remaining gems are dropped.
            if (slot == this.particleFX.length) {
               break;
            }

            ParticleEmitter emitter = new ParticleEmitter(NiMidlet.STAR_COUNT, this.game.sprites[GameScreen.STAR_SPRITE]);
            // The burst is centred on the gem by offsetting by 11, half the 22-pixel cell pitch.
            emitter.originX = this.removed[index].x + 11;
            emitter.originY = this.removed[index].y + 11;
            emitter.spread = 25;
            emitter.baseLife = 1000L;
            emitter.frameDelta = 200L;
            emitter.spawn();
            this.particleFX[slot] = emitter;
         }

         this.removedCount = 0;
      }

      // An emitter with no live particles left frees its slot.
      for(int index = 0; index < this.particleFX.length; ++index) {
         if (this.particleFX[index] != null) {
            this.particleFX[index].update();
            if (!this.particleFX[index].hasParticles()) {
               this.particleFX[index] = null;
            }
         }
      }

   }

   public final void paint(Graphics graphics) {
      // Grid lines, gems and particles are drawn in board coordinates by translating to the
      // board's top-left corner. The box and arrows are placed in screen coordinates and are drawn
      // outside the translation.
      int offsetX = this.gridX - 88;
      int offsetY = this.gridY - 99;
      if (this.playBox != null) {
         this.playBox.draw(graphics);
      }

      graphics.translate(offsetX, offsetY);
      graphics.setColor(this.borderColour);
      graphics.setStrokeStyle(Graphics.SOLID);

      // Only the inner lines are drawn: 8 horizontal ones at y 22 to 176 and 7 vertical ones at x
      // 22 to 154, each inset 3 pixels from the board edge.
      for(int line = 1; line < 9; ++line) {
         graphics.drawLine(3, line * 22, 173, line * 22);
      }

      for(int line = 1; line < 8; ++line) {
         graphics.drawLine(line * 22, 3, line * 22, 195);
      }

      for(int index = 0; index < this.tiles.length; ++index) {
         if (this.tiles[index] != null) {
            this.tiles[index].draw(graphics);
         }
      }

      if (this.wrapTile.moving) {
         this.wrapTile.draw(graphics);
      }

      for(int index = 0; index < this.particleFX.length; ++index) {
         if (this.particleFX[index] != null) {
            this.particleFX[index].render(graphics);
         }
      }

      graphics.translate(-offsetX, -offsetY);
      // Only the arrow pair for the current orientation is drawn.
      if (this.playBoxHorizontal) {
         if (this.leftArrow != null) {
            this.leftArrow.draw(graphics);
         }

         if (this.rightArrow != null) {
            this.rightArrow.draw(graphics);
         }
      } else {
         if (this.upArrow != null) {
            this.upArrow.draw(graphics);
         }

         if (this.downArrow != null) {
            this.downArrow.draw(graphics);
         }
      }

   }

   /**
    * Handles left/right input. With a vertical box it moves the box to another column, wrapping
    * from 7 to 0 and back. With a horizontal box it shifts the gems of row playBoxRow by step
    * columns, with wrap-around.
    */
   public final void slideRow(int step) {
      if (!this.playBoxHorizontal) {
         this.playBoxCol += step;
         if (this.playBoxCol < 0) {
            this.playBoxCol = 7;
         }

         if (this.playBoxCol >= 8) {
            this.playBoxCol = 0;
         }

         // The box and arrows move in screen pixels over 100 ms, and the arrows sit at the column
         // centre, boxX + 11.
         int boxX = this.playBoxCol * 22 + (this.gridX - 88);
         if (this.playBox != null) {
            this.playBox.moveTo(boxX, 0, 100L);
         }

         if (this.upArrow != null) {
            this.upArrow.moveTo(boxX + 11, this.upArrow.y, 100L);
         }

         if (this.downArrow != null) {
            this.downArrow.moveTo(boxX + 11, this.downArrow.y, 100L);
         }

      } else {
         // A shift is ignored, not queued, while any gem is still moving.
         if (!this.isMoving()) {
            int offset = 0;
            int wrapCol = 3;
            int start = this.playBoxRow * 8;
            int end = start + 8;

            for(int index = start; index < end; ++index) {
               // For step 1, the gem at offset 7 goes to rowBuffer[0], jumps to col -3 and slides
               // in, while wrapTile slides from col 7 to col 11. For step -1, the gem at offset 0
               // jumps to col 11 and wrapTile leaves to col -3.
               if (offset + step < 0) {
                  this.rowBuffer[8 + step] = this.tiles[index];
                  this.wrapTile.setType(this.tiles[index].type);
                  this.wrapTile.moveTo(this.tiles[index].col, this.tiles[index].row, 0L);
                  this.tiles[index].moveTo(wrapCol + 8, this.tiles[index].row, 0L);
                  wrapCol = -wrapCol;
               } else if (offset + step >= 8) {
                  this.rowBuffer[8 - (offset + step)] = this.tiles[index];
                  this.wrapTile.setType(this.tiles[index].type);
                  this.wrapTile.moveTo(this.tiles[index].col, this.tiles[index].row, 0L);
                  this.tiles[index].moveTo(-wrapCol, this.tiles[index].row, 0L);
                  wrapCol += 8;
               } else {
                  this.rowBuffer[offset + step] = this.tiles[index];
               }

               ++offset;
            }

            offset = 0;

            for(int index = start; index < end; ++index) {
               this.tiles[index] = this.rowBuffer[offset];
               // Every gem moves in 22 * |step| * 1000 / 88 ms, which is 250 ms for a step of 1.
               // In that time the wrapped gem covers several columns, from col -3 to 0 or from col
               // 11 to 7.
               int duration = 22 * Math.abs(step) * 1000 / 88;
               if (this.tiles[index] != null) {
                  this.tiles[index].moveTo(offset, this.playBoxRow, duration);
               }

               if (this.wrapTile != null) {
                  this.wrapTile.moveTo(wrapCol, this.wrapTile.row, duration);
               }

               ++offset;
            }

            // Flags the slide so that update checks for matches once the moves end.
            this.needGemCheck = true;
         }

      }
   }

   /**
    * Handles up/down input. With a horizontal box it moves the box to another row, wrapping
    * between 0 and 8. With a vertical box it shifts column playBoxCol by step rows, with
    * wrap-around.
    */
   public final void slideColumn(int step) {
      if (this.playBoxHorizontal) {
         this.playBoxRow += step;
         if (this.playBoxRow < 0) {
            this.playBoxRow = 8;
         }

         if (this.playBoxRow >= 9) {
            this.playBoxRow = 0;
         }

         // boxY is the top of the selected row in screen pixels, and the side arrows move to its
         // centre line, boxY + 11.
         int boxY = this.playBoxRow * 22 + (this.gridY - 99);
         if (this.playBox != null) {
            this.playBox.moveTo(0, boxY, 100L);
         }

         if (this.leftArrow != null) {
            this.leftArrow.moveTo(this.leftArrow.x, boxY + 11, 100L);
         }

         if (this.rightArrow != null) {
            this.rightArrow.moveTo(this.rightArrow.x, boxY + 11, 100L);
         }

      } else {
         if (!this.isMoving()) {
            int offset = 0;
            int wrapRow = 6;
            int start = this.playBoxCol;
            int end = 64 + this.playBoxCol;

            // Visits row 0 (index playBoxCol) through row 8 (index 64 + playBoxCol). For step 1,
            // the bottom gem jumps to row -6 and wrapTile slides from row 8 to row 15. For step
            // -1, the top gem jumps to row 15 and wrapTile leaves to row -6.
            for(int index = start; index <= end; index += 8) {
               if (offset + step < 0) {
                  this.columnBuffer[9 + step] = this.tiles[index];
                  this.wrapTile.setType(this.tiles[index].type);
                  this.wrapTile.moveTo(this.tiles[index].col, this.tiles[index].row, 0L);
                  this.tiles[index].moveTo(this.tiles[index].col, 9 + wrapRow, 0L);
                  wrapRow = -wrapRow;
               } else if (offset + step >= 9) {
                  this.columnBuffer[9 - (offset + step)] = this.tiles[index];
                  this.wrapTile.setType(this.tiles[index].type);
                  this.wrapTile.moveTo(this.tiles[index].col, this.tiles[index].row, 0L);
                  this.tiles[index].moveTo(this.tiles[index].col, -wrapRow, 0L);
                  wrapRow += 9;
               } else {
                  this.columnBuffer[offset + step] = this.tiles[index];
               }

               ++offset;
            }

            offset = 0;

            for(int index = start; index <= end; index += 8) {
               this.tiles[index] = this.columnBuffer[offset];
               // The duration is 250 ms per step, as in slideRow. The wrapped gem travels from row
               // -6 to 0, or from row 15 to 8, in that time.
               int duration = 22 * Math.abs(step) * 1000 / 88;
               if (this.tiles[index] != null) {
                  this.tiles[index].moveTo(this.playBoxCol, offset, duration);
               }

               if (this.wrapTile != null) {
                  this.wrapTile.moveTo(this.wrapTile.col, wrapRow, duration);
               }

               ++offset;
            }

            this.needGemCheck = true;
         }

      }
   }

   /**
    * Switches between row and column mode. The box keeps its row and column indices and snaps at
    * once to the new orientation.
    */
   public final void toggleBox() {
      this.playBoxHorizontal = !this.playBoxHorizontal;
      this.placeBox();
   }

   /**
    * Only tiles are checked, not wrapTile, because its slide is given the same duration as the
    * gems it accompanies.
    */
   private boolean isMoving() {
      for(int index = 0; index < this.tiles.length; ++index) {
         if (this.tiles[index] != null && this.tiles[index].moving) {
            return true;
         }
      }

      return false;
   }

   /**
    * Refills every empty cell, bottom-up within each column, with a new gem that starts above the
    * board and falls into place.
    */
   private void spawnNewGems() {
      int[] spawned = new int[8];

      for(int index = 0; index < 8; ++index) {
         spawned[index] = 0;
      }

      // top reduces to gridY - 88. start adds one or two cell heights, and rowsAbove is start /
      // 22. With gridY 160, top is 72, 72 % 22 is 6, start is 116 and rowsAbove is 5, so new gems
      // start at row -5 or higher.
      int top = 320 - (320 - this.gridY + 88);
      int start = top + (top % 22 == 0 ? 22 : 44);
      int rowsAbove = start / 22;

      for(int col = 0; col < 8; ++col) {
         for(int row = 8; row >= 0; --row) {
            if (this.tiles[row * 8 + col] == null) {
               Gem gem = this.createGem();
               // Each earlier gem spawned in the same column starts the next one a row further up,
               // so new gems arrive stacked, moving 125 ms per row. With rowsAbove 5 and rows 1
               // and 0 empty, the gem for row 1 starts at -5 and the gem for row 0 starts at -6,
               // and both take 750 ms.
               gem.moveTo(col, -(rowsAbove + spawned[col]), 0L);
               gem.moveTo(col, row, 250 * (row + rowsAbove + spawned[col]) / 2);
               ++spawned[col];
               this.tiles[row * 8 + col] = gem;
               // Marks the refill so that update checks the landed gems for cascading matches.
               this.needPostRefill = true;
            }
         }
      }

   }

   /**
    * Moves gems down into empty cells. Rows are scanned top to bottom, so a gem that falls into a
    * gap is seen again at lower gaps and falls further.
    */
   private void applyGravity() {
      for(int row = 0; row < 9; ++row) {
         for(int col = 0; col < 8; ++col) {
            if (this.tiles[row * 8 + col] == null) {
               // Walking upward from the gap moves the nearest gem first, which frees its cell for
               // the gem above. Walking downward would overwrite gems that have not moved yet.
               for(int above = row; above >= 0; --above) {
                  Gem falling = this.tiles[above * 8 + col];
                  if (falling != null) {
                     // Each row fallen adds 250 ms to the gem's last move duration. The index
                     // update then reads falling.row as the gem's new row.
                     falling.moveTo(falling.col, falling.row + 1, falling.moveDuration + 250L);
                     this.tiles[falling.row * 8 + falling.col] = falling;
                     this.tiles[(falling.row - 1) * 8 + falling.col] = null;
                  }
               }
            }
         }
      }

   }

   /**
    * Removes every horizontal run of three or more gems of one type, then every vertical run among
    * the gems left. A gem shared by both kinds of run is taken by the first pass, so an L of two
    * 3-runs removes only the horizontal three and leaves two.
    */
   private void checkGemMatches() {
      this.removedCount = 0;

      for(int row = 0; row < 9; ++row) {
         int length;
         // col advances by the run length, so cells of a short run are not scanned again and
         // removed cells are skipped. An empty cell advances by 1.
         for(int col = 0; col < 8; col += length) {
            Gem gem = this.tiles[row * 8 + col];
            length = 1;
            if (gem != null && (length = this.findConsecutiveGems(gem, 1, 0, gem.type)) >= 3) {
               for(int index = col; index < length + col; ++index) {
                  // removed holds 72 entries, which is enough because each cell is emptied at most
                  // once per call.
                  this.removed[this.removedCount++] = this.tiles[row * 8 + index];
                  this.tiles[row * 8 + index] = null;
               }
            }
         }
      }

      for(int col = 0; col < 8; ++col) {
         int length;
         for(int row = 0; row < 9; row += length) {
            Gem gem = this.tiles[row * 8 + col];
            length = 1;
            if (gem != null && (length = this.findConsecutiveGems(gem, 0, 1, gem.type)) >= 3) {
               for(int index = row; index < length + row; ++index) {
                  this.removed[this.removedCount++] = this.tiles[index * 8 + col];
                  this.tiles[index * 8 + col] = null;
               }
            }
         }
      }

   }

   /**
    * Counts gems of the given type from gem onward in one direction, recursively, stopping at the
    * first gap, other type or board edge. With types A A A B from col 0 it returns 3. Only the far
    * edges are tested, so the steps must be 0 or 1, and gem.col and gem.row must match the gem's
    * slot in tiles.
    */
   private int findConsecutiveGems(Gem gem, int stepCol, int stepRow, int type) {
      if (gem != null && gem.type == type) {
         int nextCol = gem.col + stepCol;
         int nextRow = gem.row + stepRow;
         return this.findConsecutiveGems(nextCol < 8 && nextRow < 9 ? this.tiles[nextRow * 8 + nextCol] : null, stepCol, stepRow, type) + 1;
      } else {
         return 0;
      }
   }

   /**
    * When typePool is set, its entries decide the type and repeated entries weight that type. The
    * first draw still advances the shared generator.
    */
   private Gem createGem() {
      int type = NiMidlet.getRandomInt(GemTypes.TYPE_COUNT);
      if (this.typePool != null) {
         type = this.typePool[NiMidlet.getRandomInt(this.typePool.length)];
      }

      return new Gem(this.game.sprites[GameScreen.GEM_SPRITE], this.game.sprites[GameScreen.BLIKI_SPRITE], type);
   }

   /**
    * Empties all arrays so the old gems and emitters can be collected, and does nothing before the
    * first init. removed and particleFX are indexed with tiles.length, as all three hold 72
    * entries.
    */
   private void destroy() {
      if (this.tiles != null) {
         for(int index = 0; index < this.tiles.length; ++index) {
            this.tiles[index] = null;
            this.removed[index] = null;
            this.particleFX[index] = null;
         }

         for(int index = 0; index < 8; ++index) {
            this.rowBuffer[index] = null;
         }

         for(int index = 0; index < 9; ++index) {
            this.columnBuffer[index] = null;
         }

         this.tiles = null;
         System.gc();
      }

   }

   /**
    * Places the box and arrows at once, in screen pixels. The box spans the full board width or
    * height at the selected row or column, and the arrows sit 3 pixels outside the board on its
    * centre line. With gridX 120, gridY 160 and row 2, boxY is 105, and the arrows go to 29, 116
    * and 211, 116.
    */
   private void placeBox() {
      int boxX = this.gridX - 88 + this.playBoxCol * 22;
      int boxY = this.gridY - 99 + this.playBoxRow * 22;
      if (this.playBoxHorizontal) {
         this.playBox.setAnim(GameScreen.RAY_H_IMAGE);
         this.playBox.moveTo(0, boxY, 0L);
         this.leftArrow.moveTo(this.gridX - 88 - 3, 11 + boxY, 0L);
         this.rightArrow.moveTo(this.gridX + 88 + 3, 11 + boxY, 0L);
      } else {
         this.playBox.setAnim(GameScreen.RAY_V_IMAGE);
         this.playBox.moveTo(boxX, 0, 0L);
         this.upArrow.moveTo(11 + boxX, this.gridY - 99 - 3, 0L);
         this.downArrow.moveTo(11 + boxX, this.gridY + 99 + 3, 0L);
      }

   }
}
