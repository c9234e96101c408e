/*
 * Runs a static two-axis offset widget whose position is shared by every instance and clamped to a
 * circle whose radius is 768 scaled by Player3.costAt(current formation type, 4) percent.
 * Arrow-style keys step the offset, and a held touch drags it. Each change calls updateResult,
 * which bilinearly samples a 7x7 grid of MathUtils.levelTable for the active page into
 * resultX/Y/Z. paint draws the pad with a marker at the offset and places an icon on that marker.
 * getNormalizedX/Y and the result fields are read statically, so reset must be called to clear
 * them between uses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Joystick extends Widget {

   private boolean pressed = false;
   private boolean dragging = false;
   public static int offsetX;
   public static int offsetY;
   public static int page;
   public static int labelWidth = 0;
   public static int labelHeight = 0;
   public static int padSize = 0;
   public static int padRadiusX = 0;
   public static int resultX = 0;
   public static int resultY = 0;
   public static int resultZ = 0;


   public Joystick(int x, int y) {
      super(2, 8, x, y, 0, 0, 3);
      // The static labelWidth, labelHeight and padSize must be set before construction, since the
      // size is taken from them once: width is the larger of the label and pad widths plus 20, and
      // height stacks label, pad and 30 pixels of margin.
      this.width = (labelWidth > padSize?labelWidth:padSize) + 20;
      this.height = labelHeight + padSize + 30;
      this.styleFlags = 1611619701;
      this.setFlag(66183, true);
   }

   // Bilinearly interpolates the table entries around the current offset into resultX/Y/Z.
   private static void updateResult() {
      int x = offsetX;
      int y = offsetY;
      // Clamping to ±767 keeps the integer part of |x|/256 at most 2, so both the cell and its
      // neighbour stay inside the 7-column grid.
      if(x >= 768) {
         x = 767;
      } else if(x <= -768) {
         x = -767;
      }

      if(y >= 768) {
         y = 767;
      } else if(y <= -768) {
         y = -767;
      }

      // The fraction is taken from the magnitude so that negative offsets interpolate outward from
      // zero, just as positive ones do; for example, x = -300 gives fracX = 44.
      int fracX = x < 0 ? -x & 255 : x & 255;
      int fracY = y < 0 ? -y & 255 : y & 255;
      int cellX;
      if(x < 0) {
         // Rounds toward zero rather than toward negative infinity, so x = -300 gives cellX = -1
         // instead of -2.
         cellX = -(-x >> 8);
      } else {
         cellX = x >> 8;
      }

      if(cellX >= 3) {
         cellX = 2;
      } else if(cellX <= -3) {
         cellX = -2;
      }

      int nextCellX;
      // The neighbour lies one cell farther from the centre on the side of the sign, so x = 300
      // samples cells 1 and 2 and x = -300 samples cells -1 and -2.
      if(x < 0) {
         nextCellX = cellX - 1;
      } else {
         nextCellX = cellX + 1;
      }

      int cellY;
      if(y < 0) {
         cellY = -(-y >> 8);
      } else {
         cellY = y >> 8;
      }

      if(cellY >= 3) {
         cellY = 2;
      } else if(cellY <= -3) {
         cellY = -2;
      }

      int nextCellY;
      if(y < 0) {
         nextCellY = cellY - 1;
      } else {
         nextCellY = cellY + 1;
      }

      // Each cell holds 4 ints, of which the first three are read. Adding 3 maps cells -3..3 to
      // columns 0..6, each row is 7 cells, and each page is a 49-cell block, so page 6 starts at
      // entry 294 × 4.
      int[] offsets = new int[]{
         (cellX + 3 + (cellY + 3) * 7 + page * 49) * 4,
         (nextCellX + 3 + (cellY + 3) * 7 + page * 49) * 4,
         (cellX + 3 + (nextCellY + 3) * 7 + page * 49) * 4,
         (nextCellX + 3 + (nextCellY + 3) * 7 + page * 49) * 4
      };

      // If any lookup throws, the method returns early and resultX/Y/Z keep their previous values.
      try {
         int[] valuesX = new int[8];
         int[] valuesY = new int[8];
         int[] valuesZ = new int[8];

         for(int n = 0; n < 4; ++n) {
            valuesX[n] = MathUtils.levelTable[offsets[n] + 0];
            valuesY[n] = MathUtils.levelTable[offsets[n] + 1];
            valuesZ[n] = MathUtils.levelTable[offsets[n] + 2];
         }

         // Interpolates along x on both rows in 1/256 steps. With corner values of 100 and 200 and
         // fracX = 64, the row value is 100 + (100 × 64 >> 8) = 125.
         valuesX[5] = valuesX[0] + ((valuesX[1] - valuesX[0]) * fracX >> 8);
         valuesY[5] = valuesY[0] + ((valuesY[1] - valuesY[0]) * fracX >> 8);
         valuesZ[5] = valuesZ[0] + ((valuesZ[1] - valuesZ[0]) * fracX >> 8);
         valuesX[6] = valuesX[2] + ((valuesX[3] - valuesX[2]) * fracX >> 8);
         valuesY[6] = valuesY[2] + ((valuesY[3] - valuesY[2]) * fracX >> 8);
         valuesZ[6] = valuesZ[2] + ((valuesZ[3] - valuesZ[2]) * fracX >> 8);
         // The final blend across the two rows by fracY completes the bilinear sample.
         resultX = valuesX[5] + ((valuesX[6] - valuesX[5]) * fracY >> 8);
         resultY = valuesY[5] + ((valuesY[6] - valuesY[5]) * fracY >> 8);
         resultZ = valuesZ[5] + ((valuesZ[6] - valuesZ[5]) * fracY >> 8);
      } catch (Throwable ex) {
         return;
      }
   }

   public static final void reset() {
      offsetX = 0;
      offsetY = 0;
      page = 0;
      resultX = 0;
      resultY = 0;
      resultZ = 0;
   }

   public static final int getNormalizedX() {
      // Maps the ±768 offset range onto ±256; for example, offsetX = 384 gives (384 << 8) / 768 =
      // 128.
      return (offsetX << 8) / 768;
   }

   public static final int getNormalizedY() {
      return (offsetY << 8) / 768;
   }

   public final boolean measure() {
      return true;
   }

   public final void onChildOpened(Widget other) {}

   public final int getProgress() {
      return 0;
   }

   public final void onSelected() {
      setSoftKeys(9);
   }

   public final void onEnter() {
   }

   public final void onChildClosed(Widget other) {}

   public final void onDeselected() {
      setSoftKeys(-1);
   }

   public final void onClose() {
      setSoftKeys(-1);
   }

   public final boolean isBusy() {
      return false;
   }

   public final void onHide() {
   }

   public final void onOpen() {
      if(SceneManager.getCameraStage() == 1) {
         SceneManager.drawFloor();
      }

      this.setIcon(1073741829);
      MenuScreen.gameScreen.showHint(11, ActionList.currentOrNull(), 8192, false);
   }

   public final void onFocus(boolean focused) {
   }

   public final int handleKey(int key, int amount, boolean held) {
      // Gives the allowed offset radius for the current formation; a cost of 50 gives 768 × 50 /
      // 100 = 384.
      int radius = 768 * Player3.costAt(FormationManager.getCurrent().type, 4) / 100;
      int result = 16777216;
      int changed = 0;
      switch(key) {
      case 0:
         // The page flips between 0 and 6 only on the first press, not on auto-repeat. The flag is
         // still marked changed, so the result is resampled each time.
         if(!held) {
            if(page == 0) {
               page = 6;
            } else {
               page = 0;
            }
         }

         changed = 1;
         if(BattleScreen.waitingInput) {
            BattleScreen.guideRefreshPending = true;
         }
         break;
      // Key 12 resets offset and page, then falls through so that it also sets the 268435456 bit
      // in the returned value, as keys 10 and 14 do.
      case 12:
         offsetY = 0;
         offsetX = 0;
         page = 0;
         changed = 1;
      case 10:
      case 14:
         result |= 268435456;
         break;
      case 16:
         // Each unit of amount moves the offset 8 units. The moved axis is first clamped to
         // ±radius. Then, if MathUtils.lookupScaled of the squared length shifted down 8 bits
         // exceeds radius, the other axis is recomputed from radius² minus this axis², keeping its
         // own sign.
         offsetX -= amount << 3;
         if(offsetX < -radius) {
            offsetX = -radius;
         }

         if(MathUtils.lookupScaled(offsetX * offsetX + offsetY * offsetY >> 8) > radius) {
            int sign;
            if(offsetY < 0) {
               sign = -1;
            } else {
               sign = 1;
            }

            offsetY = sign * MathUtils.lookupScaled(radius * radius - offsetX * offsetX >> 8);
         }

         changed = 1;
         if(BattleScreen.waitingInput) {
            BattleScreen.guideRefreshPending = true;
         }
         break;
      case 17:
         // Raising offsetY moves the marker up on screen, because drawPad subtracts offsetY from
         // the y coordinate.
         offsetY += amount << 3;
         if(offsetY > radius) {
            offsetY = radius;
         }

         if(MathUtils.lookupScaled(offsetX * offsetX + offsetY * offsetY >> 8) > radius) {
            int sign;
            if(offsetX < 0) {
               sign = -1;
            } else {
               sign = 1;
            }

            offsetX = sign * MathUtils.lookupScaled(radius * radius - offsetY * offsetY >> 8);
         }

         changed = 1;
         if(BattleScreen.waitingInput) {
            BattleScreen.guideRefreshPending = true;
         }
         break;
      case 18:
         offsetX += amount << 3;
         if(offsetX > radius) {
            offsetX = radius;
         }

         if(MathUtils.lookupScaled(offsetX * offsetX + offsetY * offsetY >> 8) > radius) {
            int sign;
            if(offsetY < 0) {
               sign = -1;
            } else {
               sign = 1;
            }

            offsetY = sign * MathUtils.lookupScaled(radius * radius - offsetX * offsetX >> 8);
         }

         changed = 1;
         if(BattleScreen.waitingInput) {
            BattleScreen.guideRefreshPending = true;
         }
         break;
      case 19:
         offsetY -= amount << 3;
         if(offsetY < -radius) {
            offsetY = -radius;
         }

         if(MathUtils.lookupScaled(offsetX * offsetX + offsetY * offsetY >> 8) > radius) {
            int sign;
            if(offsetX < 0) {
               sign = -1;
            } else {
               sign = 1;
            }

            offsetX = sign * MathUtils.lookupScaled(radius * radius - offsetY * offsetY >> 8);
         }

         changed = 1;
         if(BattleScreen.waitingInput) {
            BattleScreen.guideRefreshPending = true;
         }
         break;
      default:
         break;
      }

      // Resampling runs only when a key actually changed offset or page, so keys 10 and 14 leave
      // the results untouched.
      if(changed != 0) {
         updateResult();
      }

      return result;
   }

   public final int filterResult(int key) {
      return key;
   }

   public final void update(int delta) {
      // Only once a press has lasted more than 500 ms of elapsed time does dragging start. The
      // touch point stored by handlePointer is then replayed so that the offset jumps to it.
      if(pressed && !dragging && elapsed > 500) {
         dragging = true;
         this.handlePointer(touchX, touchY);
         updateResult();
      }

   }

   private boolean handlePointer(int x, int y) {
      // When flag 2 is clear, the pointer is ignored and false is returned.
      if(!this.hasFlag(2)) {
         return false;
      } else {
         if(dragging) {
            Vec2 center = Vec2.obtain();
            // The pad centre is the screen projection of the first sprite's position, so pointer
            // offsets are measured from that sprite rather than from the widget.
            SceneManager.getRenderer().project(BaseScreen.sprites[0].position, center, 3.7109375F);
            int radius = 768 * Player3.costAt(FormationManager.getCurrent().type, 4) / 100;
            int centerX = center.x;
            int centerY = center.y;
            Vec2 target = new Vec2();
            // Pixels are scaled into offset units, with screen y inverted so that up is positive.
            // For example, 20 px right with padRadiusX 40 and radius 384 gives 20 × 384 / 40 =
            // 192.
            target.set((x - centerX) * radius / padRadiusX, (centerY - y) * radius / (padSize >> 1), 0);
            int radiusSquared = radius * radius;
            Vec2 origin = new Vec2(0, 0, 0);
            Vec2 direction = new Vec2();
            int absX = Math.abs(target.x);
            // origin is always zero here, so this is simply |target.y|.
            int absY = Math.abs(origin.y - target.y);
            // A point outside the circle is projected onto its edge along the same direction by
            // normalizing the vector and scaling it to radius.
            if(absX * absX + absY * absY > radiusSquared) {
               target.sub(origin, direction);
               direction.normalize();
               direction.scale(radius);
               origin.add(direction, target);
            }

            offsetX = target.x;
            offsetY = target.y;
            updateResult();
            BattleScreen.guideDirty = true;
            Vec2.recycle(center);
         } else {
            // Before the 500 ms hold completes, the point is only remembered for update to replay.
            touchX = x;
            touchY = y;
         }

         return true;
      }
   }

   public final void paint(Graphics g, int x, int y, boolean focused) {
      // The clip is opened to the full screen because drawPad also draws outside the widget's own
      // bounds.
      g.setClip(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight);
      Vec2 center = Vec2.obtain();
      // drawPad fills center with the marker's screen point, so the icon is drawn exactly on the
      // marker.
      drawPad(g, center, x, y);
      Widget.drawIcon(g, 1073741826, center.x, center.y, 3);
      Vec2.recycle(center);
      Text.resetClip(g);
   }

   public final void paintOverlay(Graphics g) {
   }

   // Cue-ball face with the allowed spin range; out = screen point of the current spin.
   private static void drawPad(Graphics g, Vec2 out, int x, int y) {
      int r = padSize >> 1;
      // The inner ring shows the reachable area at the same percentage of the pad radius that
      // handleKey applies to 768.
      int range = r * Player3.costAt(FormationManager.getCurrent().type, 4) / 100;
      g.setColor(0x202830);
      g.fillRoundRect(x - r - 10, y - r - 10, padSize + 20, padSize + 20, 12, 12);
      g.setColor(0xF0F0F0);
      g.fillArc(x - r, y - r, padSize, padSize, 0, 360);
      g.setColor(0x808080);
      g.drawArc(x - range, y - range, range << 1, range << 1, 0, 360);
      g.drawLine(x - r, y, x + r, y);
      g.drawLine(x, y - r, x, y + r);
      g.setColor(0x000000);
      g.drawArc(x - r, y - r, padSize - 1, padSize - 1, 0, 360);
      // Offsets of ±768 map to the pad edge; for example, offsetX = 384 with r = 40 puts the
      // marker 20 px right of centre.
      out.x = x + offsetX * r / 768;
      out.y = y - offsetY * r / 768;
      g.setColor(0xD02020);
      g.fillArc(out.x - 3, out.y - 3, 7, 7, 0, 360);
   }
}
