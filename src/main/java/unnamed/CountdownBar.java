package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CountdownBar extends Widget
{
   private static int        remaining = 9;
   private static int        barLength = 0;
   private static int        timer     = 0;
   private int               maxOffset = 0;
   private int               fill      = 0;
   private static int        player    = 0;
   private static boolean[]  filled    = new boolean[16];
   private static int[]      values    = new int[16];
   private static int[]      offsets   = new int[16];
   public static boolean     active    = false;
   private static int        clipWidth = 6291456;
   
   public static void clearSlot(final int slot)
   {
      if (filled[slot])
      {
         values[slot] = 0;
         filled[slot] = false;
         offsets[slot] = 0;
      }
   }
   
   public static void markSlot(final int slot)
   {
      filled[slot] = true;
      values[slot] = -1;
      offsets[slot] = 0;
   }
   
   public static void resetSlots()
   {
      timer = 1000;
      for (int i = 0; i < FormationManager.visibleCount; i++)
      {
         filled[i] = !BaseScreen.sprites[i].isVisible();
         values[i] = -1;
         offsets[i] = 0;
      }
   }
   
   public static final void setPlayer(final int side)
   {
      player = side;
      updateClip();
   }
   
   public CountdownBar(final int x, final int y, final int width, final int height,
            final int alignment)
   {
      super(0, 8, x, y, width, height, alignment);
      setStyle(0x10200, true);
   }
   
   public final int getKind()
   {
      return 0;
   }
   
   public final void onEnter()
   {}
   
   public final void onExit()
   {}
   
   public final void onShow()
   {}
   
   public final void onHide()
   {}
   
   public final boolean isSelectable()
   {
      return true;
   }
   
   public final void onFocus()
   {}
   
   public final void layout()
   {
      int i = 0;
      while (i < FormationManager.visibleCount)
      {
         offsets[i] = 0;
         values[i] = -1;
         i++;
      }
      
      if (FormationManager.getMode(player) == 0)
      {
         itemWidth = Widget.measureWidth(1073741845);
         itemHeight = Widget.measureHeight(1073741845);
      }
      else
      {
         itemWidth = Widget.measureWidth(1073741830);
         itemHeight = Widget.measureHeight(1073741830);
      }
      
      maxOffset = -itemWidth;
      barLength = Widget.measureHeight(1073741840);
      fill = (maxOffset * timer) / 1000;
      setPosition(0x24100000, itemHeight);
      setAlignment(0x407B00C0);
   }
   
   public final void setActive(final boolean active)
   {}
   
   public final int pick(final int x, final int y, final boolean active)
   {
      return 0;
   }
   
   public final int scale(final int amount)
   {
      return amount;
   }
   
   public final void tick(final int frames)
   {
      active = false;
      int i = FormationManager.visibleCount - 1;
      while (i >= 0)
      {
         if (values[i] != -1)
         {
            values[i] += frames;
            if (values[i] >= 1000)
            {
               values[i] = -1;
            }
            else
            {
               active = true;
            }
         }
         i--;
      }
      
      i = FormationManager.visibleCount - 1;
      while (i >= 0)
      {
         if (values[i] > 500)
         {
            offsets[i] = (barLength * (values[i] - 500)) / 500;
         }
         i--;
      }
      
      timer -= frames;
      if (timer < 0)
      {
         timer = 0;
      }
      
      fill = (maxOffset * timer) / 1000;
   }
   
   private static void updateClip()
   {
      if (FormationManager.hasBit23(-1))
      {
         clipWidth = 8388608;
         return;
      }
      if (FormationManager.isDirectionB(-1))
      {
         clipWidth = 4194304;
         return;
      }
      clipWidth = 2097152;
   }
   
   public final void paint(final Graphics g, final int x, final int y, final boolean dim)
   {
      int i;
      int t;
      int c;
      int j;
      int k;
      int highlightX;
      int s1;
      int s2;
      
      if (FormationManager.getMode(player) == 0)
      {
         Widget.drawIcon(g, 1073741846, x, y, alignment);
      }
      else
      {
         Widget.drawIcon(g, 1073741831, x, y, alignment);
      }
      
      j = -1;
      highlightX = originX + originY + fill - (itemHeight >> 1) - (barLength >> 1);
      
      i = (FormationManager.getMode(player) != 1
               && FormationManager.getMode(player) != 2
               || !FormationManager.isDirectionB(player)) ? 1 : 9;
      k = (FormationManager.getMode(player) != 1
               && FormationManager.getMode(player) != 2
               || !FormationManager.isDirectionA(player)) ? FormationManager.visibleCount - 1 : 7;
      
      if ((FormationManager.getMode(player) == 1 || FormationManager.getMode(player) == 2)
               && FormationManager.hasBit23(player))
      {
         i = 8;
         k = 8;
      }
      
      t = originX + originY + fill - (itemHeight >> 1) + (barLength >> 1) + 1
               + ((i - 1) * barLength);
      
      if (FormationManager.getMode(player) == 2)
      {
         t = originX + originY + fill - (itemHeight >> 1) + (barLength >> 1) + 1
                  + (15 * barLength);
         if (clipWidth == 8388608)
         {
            t += 2 * barLength;
         }
         else if (clipWidth == 4194304)
         {
            t += barLength;
         }
      }
      
      int n = i;
      while (n <= k)
      {
         if (filled[n] || (values[n] != -1))
         {
            if (Text.isVisibleIn(g, highlightX, y + (itemHeight >> 1) - (barLength >> 1),
                     barLength,
                     barLength))
            {
               c = values[n];
               s1 = 0;
               if (c >= 0)
               {
                  if (c >= 500)
                  {
                     c -= 500;
                  }
                  s1 = (8 * c) / 500;
               }
               
               if (values[n] < 500)
               {
                  Widget.drawIcon(g, 1073741840, t, y + (itemHeight >> 1), 10);
                  if (n == BattleScreen.focusIndex)
                  {
                     j = highlightX + (barLength >> 1);
                  }
               }
               
               if (values[n] >= 0 && values[n] <= 500)
               {
                  s2 = s1 - 1;
                  while (s2 >= 0)
                  {
                     Widget.drawIcon(g, 1073741843, t, y + (itemHeight >> 1), 10);
                     s2--;
                  }
               }
            }
            
            highlightX -= barLength - offsets[n];
            if (FormationManager.getMode(player) == 2)
            {
               t -= barLength;
            }
            
            t += offsets[n];
         }
         else
         {
            if (FormationManager.getMode(player) != 2)
            {
               t += barLength;
            }
         }
         n++;
      }
      
      Text.flush(g);
      
      if (FormationManager.getMode(player) == 0)
      {
         Widget.drawIcon(g, 1073741845, x, y, alignment);
      }
      else
      {
         Widget.drawIcon(g, 1073741830, x, y, alignment);
      }
      
      if (j != -1)
      {
         g.setClip(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight);
         int h = Text.repeatCount - 1;
         while (h >= 0)
         {
            Widget.drawIcon(g, 1073741841, j, y + (itemHeight >> 1), 3);
            h--;
         }
         Text.flush(g);
      }
   }
   
   public final void attach(final Widget child)
   {}
   
   public final void detach(final Widget child)
   {}
   
   public final void paintOverlay(final Graphics g)
   {}
}
