/*
 * Runs a seven-entry rotating menu in which each entry is one band of a vertically stacked image
 * sheet. layoutSlots places seven ring positions around a front slot, plus in-between poses, and
 * slotOffsets says which band each slot shows. A rotation key shifts slotOffsets, offsetsA and
 * offsetsB by one band and sets phase; paintAnimated then shows an inner and an outer in-between
 * pose before the resting ring returns. A confirm key sets Config.navState to 2, and
 * updateTransition fades brightness up and, at 255, calls Navigator.goTo for the entry in the
 * front slot. update loads the images and recomputes the layout that render draws from.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CarouselMenu extends Scene {
   public static boolean paused = false;
   /**
    * Set only when entry 2 is confirmed, just before Navigator.goTo(0).
    */
   public static boolean exitRequested = false;
   public byte imageCount = 4;
   /**
    * Filled by ensureLayout using imagePrefix; a null at index 0 is taken to mean nothing is
    * loaded yet.
    */
   public Image[] images = new Image[this.imageCount];
   public static String imagePrefix = "z_TT_Menu_";
   /**
    * Indexes into images: the ring sheet, the sheet drawn at the front position, and the select
    * and back images.
    */
   public byte cellIndex = 0;
   public byte titleIndex = 1;
   public byte selectIndex = 2;
   public byte backIndex = 3;
   public int selectHeight;
   public int selectX;
   public int selectY;
   public int backX;
   public int backY;
   /**
    * Number of ring positions and of bands in each sheet; it sizes every slot array and is the
    * wrap-around bound for the offset tables.
    */
   public byte slotCount = 7;
   public int bgX;
   public int bgY;
   public int bgWidth;
   public int bgHeight;
   public int cellWidth;
   public int cellHeight;
   public int[] slotX = new int[this.slotCount];
   public int[] slotY = new int[this.slotCount];
   /**
    * Ring offsets from the front slot: slots 1 and 6 sit 80 across and 40 up, slots 2 and 5 sit 70
    * across and 70 up (40*2-10), and slots 3 and 4 sit 60 across and 90 up (40*5/2-10).
    */
   public int stepX = 80;
   public int stepY = 40;
   public int wideStepX = 70;
   public int wideStepY = this.stepY * 2 - 10;
   public int farStepX = 60;
   public int farStepY = this.stepY * 5 / 2 - 10;
   public int[] innerLeftX = new int[this.slotCount];
   public int[] innerLeftY = new int[this.slotCount];
   public int[] outerLeftX = new int[this.slotCount];
   public int[] outerLeftY = new int[this.slotCount];
   public int[] innerRightX = new int[this.slotCount];
   public int[] innerRightY = new int[this.slotCount];
   public int[] outerRightX = new int[this.slotCount];
   public int[] outerRightY = new int[this.slotCount];
   /**
    * 0 is the resting ring; 1 and 2 play the two-pose rotation animation after a key, and each
    * returns to 0 when its outer pose ends.
    */
   public byte phase = 0;
   public byte leftSubPhase = 0;
   public byte rightSubPhase = 0;
   /**
    * Counts paintAnimated calls within one pose; the pose ends when the count exceeds frameLimit.
    */
   public byte frameCounter = 0;
   public byte frameLimit = 1;
   /**
    * Band shown by each slot. It is static, so it is shared by every instance.
    */
   public static byte[] slotOffsets = new byte[]{0, 1, 2, 3, 4, 5, 6};
   /**
    * offsetsA starts one band behind slotOffsets and offsetsB one band ahead. All three rotate
    * together, so after a key each holds the bands the slots showed before it, and the in-between
    * poses draw those. Example: after a first-group key slotOffsets becomes {6,0,1,2,3,4,5} while
    * offsetsB becomes {0,1,2,3,4,5,6}, the old layout.
    */
   public byte[] offsetsA = new byte[]{6, 0, 1, 2, 3, 4, 5};
   public byte[] offsetsB = new byte[]{1, 2, 3, 4, 5, 6, 0};
   /**
    * Brightness step per update during fade-out and fade-in; from 255 the value reaches 0 on the
    * eleventh update (255 - 11*25 = -20, clamped).
    */
   public int rotateSpeed = 25;

   private void layoutSlots() {
      // Each sheet holds slotCount bands stacked vertically, so one band's height is the image
      // height divided by 7.
      this.bgWidth = GraphicsUtil.getImageWidth(this.images, this.titleIndex);
      this.bgHeight = GraphicsUtil.getImageHeight(this.images, this.titleIndex) / this.slotCount;
      // Centres the image across the 240-pixel width, shifts it left by a sixth of its width, and
      // places it two band heights above the 320-pixel bottom.
      this.bgX = (240 - this.bgWidth) / 2 - this.bgWidth / 6;
      this.bgY = 320 - this.bgHeight * 2;
      this.cellWidth = GraphicsUtil.getImageWidth(this.images, this.cellIndex);
      this.cellHeight = GraphicsUtil.getImageHeight(this.images, this.cellIndex) / this.slotCount;
      // Example: a 48 by 350 ring sheet gives a 48 by 50 band, slotX[0] = (240-48)/2 - 8 = 88 and
      // slotY[0] = 320 - 100 = 220; slot 1 then sits at (168, 180), slot 3 at (148, 130) and slot
      // 6 at (8, 180).
      this.slotX[0] = (240 - this.cellWidth) / 2 - this.cellWidth / 6;
      this.slotY[0] = 320 - this.cellHeight * 2;
      this.slotX[1] = this.slotX[0] + this.stepX;
      this.slotY[1] = this.slotY[0] - this.stepY;
      this.slotX[2] = this.slotX[0] + this.wideStepX;
      this.slotY[2] = this.slotY[0] - this.wideStepY;
      this.slotX[3] = this.slotX[0] + this.farStepX;
      this.slotY[3] = this.slotY[0] - this.farStepY;
      this.slotX[4] = this.slotX[0] - this.farStepX;
      this.slotY[4] = this.slotY[0] - this.farStepY;
      this.slotX[5] = this.slotX[0] - this.wideStepX;
      this.slotY[5] = this.slotY[0] - this.wideStepY;
      this.slotX[6] = this.slotX[0] - this.stepX;
      this.slotY[6] = this.slotY[0] - this.stepY;
      // Inner poses lie a third of the way from a slot toward a neighbour, using integer division:
      // innerLeftX[0] = 88 - 80/3 = 62 in the example above.
      this.innerLeftX[0] = this.slotX[0] - (this.slotX[0] - this.slotX[6]) / 3;
      this.innerLeftX[1] = this.slotX[1] - (this.slotX[1] - this.slotX[0]) / 3;
      this.innerLeftX[3] = this.slotX[3] + (this.slotX[1] - this.slotX[3]) / 3;
      this.innerLeftX[4] = this.slotX[4] + (this.slotX[3] - this.slotX[4]) / 3;
      this.innerLeftX[5] = this.slotX[5] + (this.slotX[4] - this.slotX[5]) / 3;
      this.innerLeftX[6] = this.slotX[6] + (this.slotX[5] - this.slotX[6]) / 3;
      this.innerLeftY[0] = this.slotY[0] - (this.slotY[0] - this.slotY[6]) / 3;
      this.innerLeftY[1] = this.slotY[1] - (this.slotY[1] - this.slotY[0]) / 3;
      this.innerLeftY[3] = this.slotY[3] + (this.slotY[1] - this.slotY[3]) / 3;
      this.innerLeftY[4] = this.slotY[4] + (this.slotY[3] - this.slotY[4]) / 3;
      this.innerLeftY[5] = this.slotY[5] - (this.slotY[5] - this.slotY[4]) / 3;
      this.innerLeftY[6] = this.slotY[6] - (this.slotY[6] - this.slotY[5]) / 3;
      // Division happens before multiplication, so two thirds of 80 is 80/3*2 = 52, not 53, and
      // outerLeftX[0] = 88 - 52 = 36.
      this.outerLeftX[0] = this.slotX[0] - (this.slotX[0] - this.slotX[6]) / 3 * 2;
      this.outerLeftX[1] = this.slotX[1] - (this.slotX[1] - this.slotX[0]) / 3 * 2;
      this.outerLeftX[3] = this.slotX[3] + (this.slotX[1] - this.slotX[3]) / 3 * 2;
      this.outerLeftX[4] = this.slotX[4] + (this.slotX[3] - this.slotX[4]) / 3 * 2;
      this.outerLeftX[5] = this.slotX[5] + (this.slotX[4] - this.slotX[5]) / 3 * 2;
      this.outerLeftX[6] = this.slotX[6] + (this.slotX[5] - this.slotX[6]) / 3 * 2;
      this.outerLeftY[0] = this.slotY[0] - (this.slotY[0] - this.slotY[6]) / 3 * 2;
      this.outerLeftY[1] = this.slotY[1] - (this.slotY[1] - this.slotY[0]) / 3 * 2;
      this.outerLeftY[3] = this.slotY[3] + (this.slotY[1] - this.slotY[3]) / 3 * 2;
      this.outerLeftY[4] = this.slotY[4] + (this.slotY[3] - this.slotY[4]) / 3 * 2;
      this.outerLeftY[5] = this.slotY[5] - (this.slotY[5] - this.slotY[4]) / 3 * 2;
      this.outerLeftY[6] = this.slotY[6] - (this.slotY[6] - this.slotY[5]) / 3 * 2;
      // The right poses move each slot the other way round the ring, e.g. innerRightX[0] = 88 + 26
      // = 114, a third of the way toward slot 1 at 168.
      this.innerRightX[0] = this.slotX[0] + (this.slotX[0] - this.slotX[6]) / 3;
      this.innerRightX[1] = this.slotX[1] - (this.slotX[1] - this.slotX[3]) / 3;
      this.innerRightX[3] = this.slotX[3] - (this.slotX[3] - this.slotX[4]) / 3;
      this.innerRightX[4] = this.slotX[4] - (this.slotX[4] - this.slotX[5]) / 3;
      this.innerRightX[5] = this.slotX[5] - (this.slotX[5] - this.slotX[6]) / 3;
      this.innerRightX[6] = this.slotX[6] + (this.slotX[0] - this.slotX[6]) / 3;
      this.innerRightY[0] = this.slotY[0] - (this.slotY[0] - this.slotY[1]) / 3;
      this.innerRightY[1] = this.slotY[1] - (this.slotY[1] - this.slotY[3]) / 3;
      this.innerRightY[3] = this.slotY[3] - (this.slotY[3] - this.slotY[4]) / 3;
      this.innerRightY[4] = this.slotY[4] + (this.slotY[5] - this.slotY[4]) / 3;
      this.innerRightY[5] = this.slotY[5] + (this.slotY[6] - this.slotY[5]) / 3;
      this.innerRightY[6] = this.slotY[6] + (this.slotY[0] - this.slotY[6]) / 3;
      this.outerRightX[0] = this.slotX[0] + (this.slotX[0] - this.slotX[6]) / 3 * 2;
      this.outerRightX[1] = this.slotX[1] - (this.slotX[1] - this.slotX[3]) / 3 * 2;
      this.outerRightX[3] = this.slotX[3] - (this.slotX[3] - this.slotX[4]) / 3 * 2;
      this.outerRightX[4] = this.slotX[4] - (this.slotX[4] - this.slotX[5]) / 3 * 2;
      this.outerRightX[5] = this.slotX[5] - (this.slotX[5] - this.slotX[6]) / 3 * 2;
      this.outerRightX[6] = this.slotX[6] + (this.slotX[0] - this.slotX[6]) / 3 * 2;
      this.outerRightY[0] = this.slotY[0] - (this.slotY[0] - this.slotY[1]) / 3 * 2;
      this.outerRightY[1] = this.slotY[1] - (this.slotY[1] - this.slotY[3]) / 3 * 2;
      this.outerRightY[3] = this.slotY[3] - (this.slotY[3] - this.slotY[4]) / 3 * 2;
      this.outerRightY[4] = this.slotY[4] + (this.slotY[5] - this.slotY[4]) / 3 * 2;
      this.outerRightY[5] = this.slotY[5] + (this.slotY[6] - this.slotY[5]) / 3 * 2;
      this.outerRightY[6] = this.slotY[6] + (this.slotY[0] - this.slotY[6]) / 3 * 2;
      // Every layout pass also calls CoverScene.loadAssets; the back image then sits 4 pixels left
      // of select and directly below it.
      CoverScene.loadAssets();
      this.selectHeight = GraphicsUtil.getImageHeight(this.images, this.selectIndex);
      this.selectX = 24;
      this.selectY = 168;
      this.backX = this.selectX - 4;
      this.backY = this.selectY + this.selectHeight;
   }

   /**
    * Draws the resting ring, only in phase 0. Pass 0 draws every slot except front slot 0. Pass 1
    * draws slots 1 and 5 again, and because render paints the overlay and back image between the
    * two passes, those two slots end up on top of them.
    */
   private void paintSlots(Graphics graphics, int pass) {
      switch(pass) {
      case 0:
         if (this.phase != 0) {
            break;
         }

         for(int slot = 0; slot < this.slotCount; ++slot) {
            // A coordinate of exactly 0 skips the slot, which includes the state before
            // layoutSlots has run.
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.slotX[slot], this.slotY[slot], this.cellWidth, this.cellHeight);
               if (slot != 0) {
                  // The sheet is drawn shifted up by band * cellHeight so the clip shows just that
                  // band; for band 3 and 50-pixel bands it is drawn 150 pixels above the slot.
                  GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.slotX[slot], this.slotY[slot] - this.cellHeight * slotOffsets[slot]);
               }
            }
         }
         break;
      case 1:
         if (this.phase == 0) {
            for(int slot = 0; slot < this.slotCount; ++slot) {
               if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
                  if (slot == 5) {
                     graphics.setClip(this.slotX[5], this.slotY[5], this.cellWidth, this.cellHeight);
                     GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.slotX[slot], this.slotY[slot] - this.cellHeight * slotOffsets[slot]);
                  } else if (slot == 1) {
                     graphics.setClip(this.slotX[1], this.slotY[1], this.cellWidth, this.cellHeight);
                     GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.slotX[slot], this.slotY[slot] - this.cellHeight * slotOffsets[slot]);
                  }
               }
            }
         }
      }

   }

   /**
    * In-between pose for phase 1, reading offsetsA for the bands the slots showed before the
    * rotation. Pass 1 repeats slots 0, 1 and 5 above the overlay; the outer and right variants
    * each repeat their own set of slots.
    */
   private void paintInnerLeft(Graphics graphics, int pass) {
      switch(pass) {
      case 0:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.innerLeftX[slot], this.innerLeftY[slot], this.cellWidth, this.cellHeight);
               GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.innerLeftX[slot], this.innerLeftY[slot] - this.cellHeight * this.offsetsA[slot]);
            }
         }
         break;
      case 1:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.innerLeftX[slot], this.innerLeftY[slot], this.cellWidth, this.cellHeight);
               if (slot == 0 || slot == 1 || slot == 5) {
                  GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.innerLeftX[slot], this.innerLeftY[slot] - this.cellHeight * this.offsetsA[slot]);
               }
            }
         }
      }

   }

   private void paintOuterLeft(Graphics graphics, int pass) {
      switch(pass) {
      case 0:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.outerLeftX[slot], this.outerLeftY[slot], this.cellWidth, this.cellHeight);
               GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.outerLeftX[slot], this.outerLeftY[slot] - this.cellHeight * this.offsetsA[slot]);
            }
         }
         break;
      case 1:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.outerLeftX[slot], this.outerLeftY[slot], this.cellWidth, this.cellHeight);
               if (slot == 0 || slot == 1) {
                  GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.outerLeftX[slot], this.outerLeftY[slot] - this.cellHeight * this.offsetsA[slot]);
               }
            }
         }
      }

   }

   /**
    * Same scheme as paintInnerLeft, but for phase 2 and reading offsetsB.
    */
   private void paintInnerRight(Graphics graphics, int pass) {
      switch(pass) {
      case 0:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.innerRightX[slot], this.innerRightY[slot], this.cellWidth, this.cellHeight);
               GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.innerRightX[slot], this.innerRightY[slot] - this.cellHeight * this.offsetsB[slot]);
            }
         }
         break;
      case 1:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.innerRightX[slot], this.innerRightY[slot], this.cellWidth, this.cellHeight);
               if (slot == 0 || slot == 5) {
                  GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.innerRightX[slot], this.innerRightY[slot] - this.cellHeight * this.offsetsB[slot]);
               }
            }
         }
      }

   }

   private void paintOuterRight(Graphics graphics, int pass) {
      switch(pass) {
      case 0:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.outerRightX[slot], this.outerRightY[slot], this.cellWidth, this.cellHeight);
               GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.outerRightX[slot], this.outerRightY[slot] - this.cellHeight * this.offsetsB[slot]);
            }
         }
         break;
      case 1:
         for(int slot = 0; slot < this.slotCount; ++slot) {
            if (this.slotX[slot] != 0 && this.slotY[slot] != 0) {
               graphics.setClip(this.outerRightX[slot], this.outerRightY[slot], this.cellWidth, this.cellHeight);
               if (slot == 0 || slot == 5 || slot == 4) {
                  GraphicsUtil.drawImageSlot(graphics, this.images, this.cellIndex, this.outerRightX[slot], this.outerRightY[slot] - this.cellHeight * this.offsetsB[slot]);
               }
            }
         }
      }

   }

   /**
    * Draws the front entry from the titleIndex sheet, in the band slotOffsets[0] selects; it is
    * skipped while a rotation plays.
    */
   private void paintBackdrop(Graphics graphics) {
      if (this.phase == 0) {
         graphics.setClip(this.bgX, this.bgY, this.bgWidth, this.bgHeight);
         GraphicsUtil.drawImageSlot(graphics, this.images, this.titleIndex, this.bgX, this.bgY - this.bgHeight * slotOffsets[0]);
      }
   }

   /**
    * Called twice per render, once per pass, and in phase 1 or 2 each call counts a frame. With
    * frameLimit 1, pass 0 of the first render raises frameCounter to 1 and pass 1 raises it to 2,
    * which moves on to the outer pose; the next render does the same and returns to phase 0. Each
    * pose therefore lasts one render.
    */
   private void paintAnimated(Graphics graphics, int pass) {
      switch(this.phase) {
      case 0:
         switch(pass) {
         case 0:
            this.paintSlots(graphics, 0);
            return;
         case 1:
            this.paintSlots(graphics, 1);
            return;
         default:
            return;
         }
      case 1:
         switch(this.leftSubPhase) {
         case 0:
            switch(pass) {
            case 0:
               this.paintInnerLeft(graphics, 0);
               break;
            case 1:
               this.paintInnerLeft(graphics, 1);
            }

            ++this.frameCounter;
            if (this.frameCounter > this.frameLimit) {
               this.leftSubPhase = 1;
               this.frameCounter = 0;
            }
            break;
         case 1:
            switch(pass) {
            case 0:
               this.paintOuterLeft(graphics, 0);
               break;
            case 1:
               this.paintOuterLeft(graphics, 1);
            }

            ++this.frameCounter;
            if (this.frameCounter > this.frameLimit) {
               this.phase = 0;
               this.leftSubPhase = 0;
               this.frameCounter = 0;
            }
         }
         break;
      case 2:
         switch(this.rightSubPhase) {
         case 0:
            switch(pass) {
            case 0:
               this.paintInnerRight(graphics, 0);
               break;
            case 1:
               this.paintInnerRight(graphics, 1);
            }

            ++this.frameCounter;
            if (this.frameCounter > this.frameLimit) {
               this.rightSubPhase = 1;
               this.frameCounter = 0;
            }
            break;
         case 1:
            switch(pass) {
            case 0:
               this.paintOuterRight(graphics, 0);
               break;
            case 1:
               this.paintOuterRight(graphics, 1);
            }

            ++this.frameCounter;
            if (this.frameCounter > this.frameLimit) {
               this.phase = 0;
               this.rightSubPhase = 0;
               this.frameCounter = 0;
            }
         }
      }

   }

   private static void paintScene(Graphics graphics) {
      CoverScene.drawBackground(graphics);
   }

   private static void paintOverlay(Graphics graphics) {
      CoverScene.drawOverlay(graphics);
   }

   private void paintSelect(Graphics graphics) {
      GraphicsUtil.drawImageSlot(graphics, this.images, this.selectIndex, this.selectX, this.selectY + 35);
   }

   private void paintBack(Graphics graphics) {
      GraphicsUtil.drawImageSlot(graphics, this.images, this.backIndex, this.backX, this.backY + 35);
   }

   private void ensureLayout() {
      if (this.images[0] == null) {
         GraphicsUtil.loadImageSet(this.images, this.imageCount, imagePrefix);
      }

      this.layoutSlots();
   }

   /**
    * navState 0 fades brightness down to 0 and then allows input (state 1). State 2, set by a
    * confirm key, fades brightness up to 255 and then navigates. State 1 changes nothing here.
    */
   private void updateTransition() {
      switch(Config.navState) {
      case 0:
         Config.brightness -= this.rotateSpeed;
         if (Config.brightness < 0) {
            Config.brightness = 0;
            Config.navState = 1;
         }
         break;
      case 2:
         Config.brightness += this.rotateSpeed;
         if (Config.brightness > 255) {
            Config.brightness = 255;
            // the entry currently in the front slot decides the next screen
            switch(slotOffsets[0]) {
            case 0:
               Navigator.goTo((byte)14);

               // Only this destination also clears every CoverScene.coverImages entry.
               for(int index = 0; index < CoverScene.coverImages.length; ++index) {
                  CoverScene.coverImages[index] = null;
               }
               break;
            case 1:
               Navigator.goTo((byte)13);
               break;
            case 2:
               exitRequested = true;
               Navigator.goTo((byte)0);
               break;
            case 3:
               Navigator.goTo((byte)6);
               break;
            case 4:
               Navigator.goTo((byte)3);
               break;
            case 5:
               Navigator.goTo((byte)4);
               break;
            case 6:
               Navigator.goTo((byte)7);
            }
         }
      case 1:
      }
   }

   /**
    * Keys count only in navState 1, after the fade-out and before a confirm. A rotation key
    * restarts the animation from the inner pose even if one is already playing.
    */
   private void handleKey(int keyCode) {
      if (Config.navState == 1) {
         if (keyCode == -4 || keyCode == -1 || keyCode == 54 || keyCode == 50) {
            this.phase = 2;
            this.leftSubPhase = this.rightSubPhase = this.frameCounter = 0;

            // Every table moves down one band with wrap-around: slotOffsets {0,1,2,3,4,5,6}
            // becomes {6,0,1,2,3,4,5}, so the front slot now shows band 6 and band 0 moves to slot
            // 1.
            for(byte index = 0; index < this.slotCount; ++index) {
               --slotOffsets[index];
               --this.offsetsA[index];
               --this.offsetsB[index];
               if (slotOffsets[index] < 0) {
                  slotOffsets[index] = (byte)(this.slotCount - 1);
               }

               if (this.offsetsA[index] < 0) {
                  this.offsetsA[index] = (byte)(this.slotCount - 1);
               }

               if (this.offsetsB[index] < 0) {
                  this.offsetsB[index] = (byte)(this.slotCount - 1);
               }
            }
         }

         if (keyCode == -3 || keyCode == -2 || keyCode == 52 || keyCode == 56) {
            this.phase = 1;
            this.leftSubPhase = this.rightSubPhase = this.frameCounter = 0;

            // The opposite rotation: each band index rises by one and 6 wraps to 0, so {0,...,6}
            // becomes {1,2,3,4,5,6,0} and band 1 comes to the front.
            for(byte index = 0; index < this.slotCount; ++index) {
               ++slotOffsets[index];
               ++this.offsetsA[index];
               ++this.offsetsB[index];
               if (slotOffsets[index] > (byte)(this.slotCount - 1)) {
                  slotOffsets[index] = 0;
               }

               if (this.offsetsA[index] > (byte)(this.slotCount - 1)) {
                  this.offsetsA[index] = 0;
               }

               if (this.offsetsB[index] > (byte)(this.slotCount - 1)) {
                  this.offsetsB[index] = 0;
               }
            }
         }

         // A confirm does not act at once; updateTransition fades first and then picks the
         // destination from slotOffsets[0].
         if (keyCode == -5 || keyCode == -6 || keyCode == 53) {
            Config.navState = 2;
         }

      }
   }

   public CarouselMenu(GameCanvas canvas) {
      super(canvas);
      canvas.manager.getModule((byte)5);
   }

   public final void remove() {
   }

   /**
    * Loads images only if missing, but recomputes the whole layout on every call, then advances
    * the fade.
    */
   public final void update() {
      this.ensureLayout();
      this.updateTransition();
   }

   /**
    * Passes its argument to handleKey as a key code.
    */
   public final void setLayer(int keyCode) {
      this.handleKey(keyCode);
   }

   public final void setX(int value) {
   }

   /**
    * The drawing order sets the stacking: background scene, select image, pass 0 of the ring,
    * overlay, back image, then pass 1, so the chosen slots sit above the overlay.
    */
   public final void render(Graphics graphics) {
      paintScene(graphics);
      this.paintSelect(graphics);
      this.paintAnimated(graphics, 0);
      paintOverlay(graphics);
      this.paintBack(graphics);
      this.paintAnimated(graphics, 1);
      // The top 30-pixel strip is repainted with the scene, and then the front entry is drawn over
      // everything painted so far.
      graphics.setClip(0, 0, 240, 30);
      paintScene(graphics);
      this.paintBackdrop(graphics);
      // The clip is reset to the full 240 by 320 area so the final rectangle, whose last argument
      // is Config.brightness, covers the whole screen.
      graphics.setClip(0, 0, 240, 320);
      GraphicsUtil.fillColorRect(graphics, 0, 0, 240, 320, 0, Config.brightness);
   }
}
