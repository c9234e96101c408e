/*
 * Paints a rounded bar that slides in from the left and shows one icon per ball in a range picked
 * from the shooter's state. Per-ball arrays shared by static methods drive the display:
 * ActionList.tickUntil calls clearSlot, which starts a 1000-unit animation for a displayed ball.
 * update advances every animation and the slide-in timer, and paint reads them to place, fade and
 * spark the icons. onOpen must run first to size the bar and set maxOffset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CountdownBar extends Widget
{
   private static int        remaining = 9;
   /**
    * Pixel size of one ball cell, taken from an icon's height; onOpen falls back to 12 when the
    * icon has no size.
    */
   private static int        barLength = 0;
   /**
    * Counts down from 1000 to 0 in update and drives the slide-in through fill.
    */
   private static int        timer     = 0;
   private int               maxOffset = 0;
   private int               fill      = 0;
   private static int        shooterState = 0;
   /**
    * Indexed by ball number. potTimes is -1 when idle and 0..999 while animating; offsets holds
    * how far a ball's cell has collapsed, from 0 up to barLength.
    */
   private static boolean[]  filled    = new boolean[16];
   private static int[]      potTimes  = new int[16];
   private static int[]      offsets   = new int[16];
   public static boolean     active    = false;
   private static int        groupFlag = 6291456;
   
   /**
    * Only a displayed ball is affected. Setting potTimes to 0 starts its animation in update, and
    * the ball stops being displayed once that animation ends.
    */
   public static void clearSlot(final int slot)
   {
      if (filled[slot])
      {
         potTimes[slot] = 0;
         filled[slot] = false;
         offsets[slot] = 0;
      }
   }
   
   /**
    * Shows the ball again, idle and at full width.
    */
   public static void markSlot(final int slot)
   {
      filled[slot] = true;
      potTimes[slot] = -1;
      offsets[slot] = 0;
   }
   
   /**
    * Restarts the slide-in. Every ball below FormationManager.mode that is not finished is
    * displayed again and idle.
    */
   public static void resetSlots()
   {
      timer = 1000;
      for (int i = 0; i < FormationManager.mode; i++)
      {
         filled[i] = !BaseScreen.sprites[i].isFinished();
         potTimes[i] = -1;
         offsets[i] = 0;
      }
   }
   
   // state = the shooter's FormationManager state word (rules and group of the rack)
   public static final void setShooterState(final int state)
   {
      shooterState = state;
      updateGroupFlag();
   }
   
   public CountdownBar(final int x, final int y, final int width, final int height,
            final int alignment)
   {
      super(0, 8, x, y, width, height, alignment);
      setFlag(0x10200, true);
   }
   
   public final int getProgress()
   {
      return 0;
   }
   
   public final void onSelected()
   {}
   
   public final void onDeselected()
   {}
   
   public final void onShow()
   {}
   
   public final void onClose()
   {}
   
   public final boolean measure()
   {
      return true;
   }
   
   public final void onFocus()
   {}
   
   /**
    * Sizes the widget from one of two icons depending on the shooter's mode. With no icon size,
    * for example barLength 12, height becomes 16 and width 9*12+16 = 124 in mode 0 or 17*12+16 =
    * 220 otherwise. maxOffset is the negative width, so fill starts the bar fully off to the left.
    */
   public final void onOpen()
   {
      int i = 0;
      while (i < FormationManager.mode)
      {
         offsets[i] = 0;
         potTimes[i] = -1;
         i++;
      }
      
      if (FormationManager.getMode(shooterState) == 0)
      {
         width = Widget.measureWidth(1073741845);
         height = Widget.measureHeight(1073741845);
      }
      else
      {
         width = Widget.measureWidth(1073741830);
         height = Widget.measureHeight(1073741830);
      }
      
      barLength = Widget.measureHeight(1073741840);
      if (barLength <= 0)
      {
         barLength = 12;
      }
      if (width <= 0 || height <= 0)
      {
         height = barLength + 4;
         width = (FormationManager.getMode(shooterState) == 0 ? 9 : 17) * barLength + height;
      }
      maxOffset = -width;
      fill = (maxOffset * timer) / 1000;
      animate(0x24100000, height);
      styleFlags = 0x407B00C0;
   }
   
   public final void onFocus(final boolean on)
   {}
   
   public final int handleKey(final int key, final int count, final boolean repeat)
   {
      return 0;
   }
   
   public final int filterResult(final int amount)
   {
      return amount;
   }
   
   /**
    * active ends up true if any ball is still mid-animation. Each animation runs to 1000 and then
    * returns to -1.
    */
   public final void update(final int dt)
   {
      active = false;
      int i = FormationManager.mode - 1;
      while (i >= 0)
      {
         if (potTimes[i] != -1)
         {
            potTimes[i] += dt;
            if (potTimes[i] >= 1000)
            {
               potTimes[i] = -1;
            }
            else
            {
               active = true;
            }
         }
         i--;
      }
      
      i = FormationManager.mode - 1;
      while (i >= 0)
      {
         // In the second half of the animation, the cell collapses linearly; for example, with
         // barLength 12 and potTimes 750 the offset is 6.
         if (potTimes[i] > 500)
         {
            offsets[i] = (barLength * (potTimes[i] - 500)) / 500;
         }
         i--;
      }
      
      // fill goes from maxOffset up to 0; for example, width 124 and timer 500 give fill -62.
      timer -= dt;
      if (timer < 0)
      {
         timer = 0;
      }
      
      fill = (maxOffset * timer) / 1000;
   }
   
   /**
    * Uses the current player (-1) rather than shooterState. paint uses it to shift mode 2's start
    * by two cells for the first case and one cell for the second.
    */
   private static void updateGroupFlag()
   {
      if (FormationManager.isOnBlack(-1))
      {
         groupFlag = 8388608;
         return;
      }
      if (FormationManager.isHighGroup(-1))
      {
         groupFlag = 4194304;
         return;
      }
      groupFlag = 2097152;
   }
   
   public final void paint(final Graphics g, final int x, final int y, final boolean focused)
   {
      int firstBall;
      int ballX;
      int phase;
      int selectedX;
      int lastBall;
      int slotX;
      int sparkCount;
      int spark;
      
      if (FormationManager.getMode(shooterState) == 0)
      {
         Widget.drawIcon(g, 1073741846, x, y, anchor);
      }
      else
      {
         Widget.drawIcon(g, 1073741831, x, y, anchor);
      }
      
      selectedX = -1;
      slotX = left + height + fill - (height >> 1) - (barLength >> 1);
      drawFrame(g, x, y, width, height, anchor);
      
      // In modes 1 and 2, a high group shows balls 9 upward and a low group shows balls up to 7,
      // and a shooter on the black shows only ball 8. Any other case shows balls 1 to mode-1.
      firstBall = (FormationManager.getMode(shooterState) != 1
               && FormationManager.getMode(shooterState) != 2
               || !FormationManager.isHighGroup(shooterState)) ? 1 : 9;
      lastBall = (FormationManager.getMode(shooterState) != 1
               && FormationManager.getMode(shooterState) != 2
               || !FormationManager.isLowGroup(shooterState)) ? FormationManager.mode - 1 : 7;
      
      if ((FormationManager.getMode(shooterState) == 1 || FormationManager.getMode(shooterState) == 2)
               && FormationManager.isOnBlack(shooterState))
      {
         firstBall = 8;
         lastBall = 8;
      }
      
      ballX = left + height + fill - (height >> 1) + (barLength >> 1) + 1
               + ((firstBall - 1) * barLength);
      
      // Mode 2 starts from a fixed cell 15 instead of firstBall's cell.
      if (FormationManager.getMode(shooterState) == 2)
      {
         ballX = left + height + fill - (height >> 1) + (barLength >> 1) + 1
                  + (15 * barLength);
         if (groupFlag == 8388608)
         {
            ballX += 2 * barLength;
         }
         else if (groupFlag == 4194304)
         {
            ballX += barLength;
         }
      }
      
      int ball = firstBall;
      while (ball <= lastBall)
      {
         // A ball is drawn while it is displayed or animating; otherwise, outside mode 2, its
         // empty cell is still skipped.
         if (filled[ball] || (potTimes[ball] != -1))
         {
            slotX = ballX - barLength;
            if (Text.isVisibleIn(g, slotX, y + (height >> 1) - (barLength >> 1),
                     barLength,
                     barLength))
            {
               // The second half of the animation replays the same phase; sparkCount rises from 0
               // to 8 over each 500 units.
               phase = potTimes[ball];
               sparkCount = 0;
               if (phase >= 0)
               {
                  if (phase >= 500)
                  {
                     phase -= 500;
                  }
                  sparkCount = (8 * phase) / 500;
               }
               
               // The ball itself is drawn only before the collapse phase; idle balls (potTimes -1)
               // also pass this test.
               if (potTimes[ball] < 500)
               {
                  Widget.drawIcon(g, 1073741840, ballX, y + (height >> 1), 10);
                  drawBall(g, ball, ballX - (barLength >> 1), y + (height >> 1), barLength - 2);
                  if (ball == BattleScreen.selectedBall)
                  {
                     selectedX = slotX + (barLength >> 1);
                  }
               }
               
               if (potTimes[ball] >= 0 && potTimes[ball] <= 500)
               {
                  spark = sparkCount - 1;
                  while (spark >= 0)
                  {
                     Widget.drawIcon(g, 1073741843, ballX, y + (height >> 1), 10);
                     spark--;
                  }
               }
            }
            
            // Outside mode 2, each displayed ball advances one full cell. In mode 2 the position
            // moves back by barLength minus the ball's offset.
            slotX -= barLength - offsets[ball];
            if (FormationManager.getMode(shooterState) == 2)
            {
               ballX -= barLength;
            }
            
            ballX += FormationManager.getMode(shooterState) == 2 ? offsets[ball] : barLength;
         }
         else
         {
            if (FormationManager.getMode(shooterState) != 2)
            {
               ballX += barLength;
            }
         }
         ball++;
      }
      
      Text.resetClip(g);
      
      if (FormationManager.getMode(shooterState) == 0)
      {
         Widget.drawIcon(g, 1073741845, x, y, anchor);
      }
      else
      {
         Widget.drawIcon(g, 1073741830, x, y, anchor);
      }
      
      // The highlight is drawn with a full-screen clip so it can extend past the frame's clip. The
      // icon is drawn Text.repeatCount times, then a white ring is added.
      if (selectedX != -1)
      {
         g.setClip(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight);
         int h = Text.repeatCount - 1;
         while (h >= 0)
         {
            Widget.drawIcon(g, 1073741841, selectedX, y + (height >> 1), 3);
            h--;
         }
         g.setColor(0xFFFFFF);
         g.drawArc(selectedX - (barLength >> 1), y + (height >> 1) - (barLength >> 1), barLength - 1, barLength - 1, 0, 360);
         Text.resetClip(g);
      }
   }
   
   public final void onChildOpened(final Widget child)
   {}
   
   public final void onChildClosed(final Widget child)
   {}
   
   public final void paintOverlay(final Graphics g)
   {}
   
   /**
    * Moves x and y from the anchor point to the top-left corner, draws the frame, and leaves the
    * clip narrowed to it. paint clears that clip with Text.resetClip.
    */
   private static void drawFrame(final Graphics g, int x, int y, final int w, final int h, final int anchor)
   {
      if ((anchor & Graphics.RIGHT) != 0)
      {
         x -= w;
      }
      else if ((anchor & Graphics.HCENTER) != 0)
      {
         x -= w >> 1;
      }
      if ((anchor & Graphics.BOTTOM) != 0)
      {
         y -= h;
      }
      else if ((anchor & Graphics.VCENTER) != 0)
      {
         y -= h >> 1;
      }
      g.setColor(0x202830);
      g.fillRoundRect(x, y, w, h, h, h);
      g.setColor(0x90A0B0);
      g.drawRoundRect(x, y, w - 1, h - 1, h, h);
      g.clipRect(x, y, w, h);
   }
   
   private static final int[] BALL_COLORS = { 0xFFFFFF, 0xF0C000, 0x1040C0, 0xD02020, 0x602080, 0xF07000, 0x108030, 0x801010, 0x101010 };
   
   /**
    * Balls above 8 reuse the colours of ball-8, so 9 matches 1. In mode 2, every ball other than 8
    * is red below 8 and yellow above. Outside mode 2, balls above 8 are a white disc with a
    * coloured band r tall across the middle.
    */
   public static void drawBall(final Graphics g, final int ball, final int cx, final int cy, final int d)
   {
      int color = BALL_COLORS[ball > 8 ? ball - 8 : ball];
      if (FormationManager.getMode(-1) == 2 && ball != 8)
      {
         color = ball < 8 ? 0xD02020 : 0xF0C000;
      }
      final int r = d >> 1;
      g.setColor(ball > 8 && FormationManager.getMode(-1) != 2 ? 0xFFFFFF : color);
      g.fillArc(cx - r, cy - r, d, d, 0, 360);
      if (ball > 8 && FormationManager.getMode(-1) != 2)
      {
         g.setColor(color);
         g.fillRect(cx - r + 1, cy - (r >> 1), d - 2, r);
      }
      g.setColor(0x000000);
      g.drawArc(cx - r, cy - r, d - 1, d - 1, 0, 360);
   }
}
