/*
 * Static numeric and drawing helpers for the game. loadData must run before lookupScaled and the
 * arrow helpers: it fills two short tables from /misc.bin and derives scale from the screen width.
 * drawArrow also reads an offset that stepOscillator advances, so arrows bob when a caller steps
 * it between frames. The rest stand alone. They include an atan2 built from a rational
 * approximation with range reduction, and a six-way split of points by x sign and y band. Also
 * here are big-endian int and float packing, random numbers and 2D segment intersection using
 * pooled Vector3 temporaries.
 */
package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class MathUtils {
   /**
    * Derived in loadData as screenWidth / 35 + 1, e.g. 7 on a 240-pixel-wide screen.
    */
   public static int scale;
   private static int oscVelocity;
   private static int oscOffset;
   private static int oscDirection;
   public static short[] levelTable;
   public static short[] sqrtTable;
   private static boolean loaded;
   private static Random random;
   
   public static final boolean isLoaded() {
      return MathUtils.loaded;
   }
   
   public static final void loadData() {
      // A filled levelTable makes repeat calls return at once.
      if (MathUtils.levelTable != null) {
         return;
      }
      InputStream inputStream = null;
      DataInputStream dataInputStream = null;
      
         try {
            inputStream = WCP20103D.screen.getClass().getResourceAsStream("/misc.bin");
            dataInputStream = new DataInputStream(inputStream);
            // Resource layout: an int that is skipped, then for each table a short count followed
            // by that many shorts.
            dataInputStream.readInt();
            MathUtils.levelTable = new short[dataInputStream.readShort()];
            for (int i = 0; i < MathUtils.levelTable.length; ++i) {
               MathUtils.levelTable[i] = dataInputStream.readShort();
            }
            MathUtils.sqrtTable = new short[dataInputStream.readShort()];
            for (int j = 0; j < MathUtils.sqrtTable.length; ++j) {
               MathUtils.sqrtTable[j] = dataInputStream.readShort();
            }
         }
         catch (IOException ex) {
            ex.printStackTrace();
         }
         catch (NullPointerException ex2) {
            ex2.printStackTrace();
         }
         finally {
            try {
               inputStream.close();
            }
            catch (IOException ex3) {}
         }
      
      MathUtils.scale = ScreenManager.screenWidth / 35 + 1;
      MathUtils.loaded = true;
      System.gc();
   }
   
   // Rational approximation of atan on the reduced range
   private static double atanSeries(final double value) {
      final double square = value * value;
      final double ratio = ((((16.15364129822302 * square + 268.42548195503974) * square + 1153.029351540485) * square
            + 1780.406316433197) * square + 896.7859740366387) / (((((square + 58.95697050844462) * square
            + 536.2653740312153) * square + 1666.7838148816338) * square + 2079.33497444541) * square
            + 896.7859740366387);
      
      return ratio * value;
   }
   
   private static double atanReduce(double value) {
      // Range reduction around tan(pi/8) and tan(3pi/8): large v uses pi/2 - atan(1/v), middle v
      // uses pi/4 + atan((v-1)/(v+1)); v = 1 gives pi/4 + atanSeries(0) = pi/4.
      if (value < 0.41421356237309503) {
         return atanSeries(value);
      }
      if (value > 2.414213562373095) {
         return 1.5707963267948966 - atanSeries(1.0 / value);
      }
      return 0.7853981633974483 + atanSeries((value - 1.0) / (value + 1.0));
   }
   
   private static double atan(final double value) {
      // Odd symmetry keeps atanReduce on non-negative input.
      if (value > 0.0) {
         return atanReduce(value);
      }
      return -atanReduce(-value);
   }
   
   public static double atan2(final double y, final double x) {
      // True when x is zero or too small to change y, so the division is skipped and ±pi/2
      // returned; y = 0, x = 0 gives pi/2.
      if (y + x == y) {
         if (y >= 0.0) {
            return 1.5707963267948966;
         }
         return -1.5707963267948966;
      }
      else {
         final double angle = atan(y / x);
         // A negative x moves the angle by pi into the left half-plane: (y 1, x -1) gives atan(-1)
         // + pi = 3pi/4, and (-1, -1) gives atan(1) - pi = -3pi/4.
         if (x < 0.0) {
            if (angle <= 0.0) {
               return angle + 3.141592653589793;
            }
            return angle - 3.141592653589793;
         }
         else {
            return angle;
         }
      }
   }
   
   // Table lookup: larger inputs use a coarser index and scale the result up
   public static final int lookupScaled(int value) {
      // Needs loadData first. Each band shifts the index right by 2k bits and the entry left by k
      // bits, keeping the index below 256: 1000 reads entry 250 and doubles it.
      if (value < 0) {
         return 0;
      }
      if (value < 256) {
         return MathUtils.sqrtTable[value];
      }
      if (value < 1024) {
         return MathUtils.sqrtTable[value >> 2] << 1;
      }
      if (value < 4096) {
         return MathUtils.sqrtTable[value >> 4] << 2;
      }
      if (value < 16384) {
         return MathUtils.sqrtTable[value >> 6] << 3;
      }
      if (value < 65536) {
         return MathUtils.sqrtTable[value >> 8] << 4;
      }
      if (value < 262144) {
         return MathUtils.sqrtTable[value >> 10] << 5;
      }
      if (value < 1048576) {
         return MathUtils.sqrtTable[value >> 12] << 6;
      }
      if (value < 4194304) {
         return MathUtils.sqrtTable[value >> 14] << 7;
      }
      if (value < 16777216) {
         return MathUtils.sqrtTable[value >> 16] << 8;
      }
      if (value < 67108864) {
         return MathUtils.sqrtTable[value >> 18] << 9;
      }
      if (value < 268435456) {
         return MathUtils.sqrtTable[value >> 20] << 10;
      }
      if (value < 1073741824) {
         return MathUtils.sqrtTable[value >> 22] << 11;
      }
      // Even Integer.MAX_VALUE shifts down to index 127 here.
      return MathUtils.sqrtTable[value >> 24] << 12;
   }
   
   public static final void drawArrow(final Graphics graphics, int x, int y, final int direction, int size, final int color) {
      // Takes 3 off to match arrowSize, which adds 3 to scale, so an arrow drawn at arrowSize()
      // has scale rows.
      size -= 3;
      graphics.setColor(color);
      int stepX = 1;
      int stepY = 1;
      int vertical = 0;
      // Direction 1 flips y, 2 flips x, 3 and 4 flip both; other values keep both steps positive.
      switch (direction) {
         case 1: {
            stepY = -stepY;
            break;
         }
         case 2: {
            stepX = -stepX;
            break;
         }
         case 3:
         case 4: {
            stepY = -stepY;
            stepX = -stepX;
            break;
         }
      }
      // Directions 1 and 3 stack vertical spans along x and bob along x; the rest stack horizontal
      // spans along y and bob along y. The tip sits at (x, y) and each row grows one pixel per
      // side.
      if (direction == 1 || direction == 3) {
         vertical = 1;
         x += MathUtils.oscOffset * stepX;
      }
      else {
         y += MathUtils.oscOffset * stepY;
      }
      // The clip is widened to the full screen for the draw, then handed to Text.resetClip.
      graphics.setClip(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight);
      for (int i = 0; i < size; ++i) {
         if (vertical == 0) {
            graphics.drawLine(x + i * stepX, y + i * stepY, x - i * stepX, y + i * stepY);
         }
         else {
            graphics.drawLine(x + i * stepX, y + i * stepY, x + i * stepX, y - i * stepY);
         }
      }
      Text.resetClip(graphics);
   }
   
   public static final int arrowSize() {
      return MathUtils.scale + 3;
   }
   
   public static final int nearestPocket(final Vector3 vector) {
      // x equal to 0 counts on the non-positive side; codes rise with y, 0 to 2 on that side and 3
      // to 5 where x is positive.
      if (vector.x > 0.0f) {
         if (vector.y < -52.99414f) {
            return 3;
         }
         if (vector.y > 52.99414f) {
            return 5;
         }
         return 4;
      }
      else {
         if (vector.y < -52.99414f) {
            return 0;
         }
         if (vector.y > 52.99414f) {
            return 2;
         }
         return 1;
      }
   }
   
   public static final float powerOf(final float base, final int exponent) {
      // Repeated multiplication, e.g. powerOf(2, 3) = 8; exponent 0 gives 1, and a negative
      // exponent returns base unchanged.
      if (exponent == 0) {
         return 1.0f;
      }
      float result = base;
      for (int i = 1; i < exponent; ++i) {
         result *= base;
      }
      return result;
   }
   
   public static final void stepOscillator() {
      // From velocity 0 and direction 1, successive calls give offsets 1, 2, 2, 1, 0, 0 and then
      // repeat, so the offset stays in 0 to 2.
      MathUtils.oscVelocity += 1 * MathUtils.oscDirection;
      if (MathUtils.oscVelocity > 1 || MathUtils.oscVelocity < -1) {
         MathUtils.oscVelocity = 1 * MathUtils.oscDirection;
         MathUtils.oscDirection *= -1;
      }
      MathUtils.oscOffset += MathUtils.oscVelocity;
   }
   
   public static final void writeInt(final byte[] array, int offset, final int value) {
      // Big-endian: 0x01020304 is stored as bytes 01, 02, 03, 04 starting at offset; four bytes
      // must fit.
      array[offset++] = (byte)(value >> 24 & 0xFF);
      array[offset++] = (byte)(value >> 16 & 0xFF);
      array[offset++] = (byte)(value >> 8 & 0xFF);
      array[offset] = (byte)(value & 0xFF);
   }
   
   public static final int readInt(final byte[] array, int offset) {
      // Masking each byte with 0xFF stops sign extension before the shift.
      final int value = (array[offset++] & 0xFF) << 24 | (array[offset++] & 0xFF) << 16 | (array[offset++] & 0xFF) << 8 | (array[offset] & 0xFF);
      return value;
   }
   
   public static final void writeFloat(final byte[] array, int offset, final float value) {
      // Stores the float's IEEE bit pattern in the same byte order, so readFloat restores it
      // exactly.
      final int bits = Float.floatToIntBits(value);
      array[offset++] = (byte)(bits >> 24 & 0xFF);
      array[offset++] = (byte)(bits >> 16 & 0xFF);
      array[offset++] = (byte)(bits >> 8 & 0xFF);
      array[offset] = (byte)(bits & 0xFF);
   }
   
   public static final float readFloat(final byte[] array, int offset) {
      final float value = Float.intBitsToFloat((array[offset++] & 0xFF) << 24 | (array[offset++] & 0xFF) << 16 | (array[offset++] & 0xFF) << 8 | (array[offset] & 0xFF));
      return value;
   }
   
   public static final float nextRandomFloat() {
      return MathUtils.random.nextFloat();
   }
   
   public static final int nextRandomInt(final int bound, final boolean allowNegative) {
      int next;
      if (allowNegative) {
         // The remainder keeps the sign of nextInt, so results span -(bound-1) to bound-1; the abs
         // branch folds them into 0 to bound-1. A bound of 0 throws ArithmeticException.
         next = MathUtils.random.nextInt() % bound;
      }
      else {
         next = Math.abs(MathUtils.random.nextInt() % bound);
      }
      return next;
   }
   
   public static final Vector3 segmentIntersect(final Vector3 start1, final Vector3 delta1, final Vector3 start2, final Vector3 delta2, final Vector3 out) {
      // end2 comes from the Vector3 pool and is recycled on every return path.
      final Vector3 end2 = Vector3.obtain();
      // out first holds the end of the first segment and still holds it when null is returned.
      start1.add(delta1, out);
      start2.add(delta2, end2);
      final float denominator = (end2.y - start2.y) * (out.x - start1.x) - (end2.x - start2.x) * (out.y - start1.y);
      // A zero denominator means parallel or collinear segments; only x and y enter the test.
      if (denominator == 0.0f) {
         Vector3.recycle(end2);
         return null;
      }
      // t1 is the position along the first segment, t2 along the second; both within 0..1,
      // endpoints included, means they meet. (0,0)+(2,0) and (1,-1)+(0,2) give denominator 4, t1 =
      // t2 = 0.5, point (1,0).
      final float t1 = ((end2.x - start2.x) * (start1.y - start2.y) - (end2.y - start2.y) * (start1.x - start2.x)) / denominator;
      final float t2 = ((out.x - start1.x) * (start1.y - start2.y) - (out.y - start1.y) * (start1.x - start2.x)) / denominator;
      if (t2 >= 0.0f && t2 <= 1.0f && t1 >= 0.0f && t1 <= 1.0f) {
         out.set(delta2);
         out.scale(t2);
         out.add(start2);
         Vector3.recycle(end2);
         return out;
      }
      Vector3.recycle(end2);
      return null;
   }
   
   static {
      MathUtils.scale = 0;
      MathUtils.oscVelocity = 0;
      MathUtils.oscOffset = 0;
      // A starting direction of 1 makes the first stepOscillator call move the offset up.
      MathUtils.oscDirection = 1;
      MathUtils.loaded = false;
      MathUtils.random = new Random();
   }
}
