package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Effects
{
	// Debug outline of a widget's bounds (ScreenManager.debugFlags & 0x40).
	public static void drawRect(Graphics g, int x, int y, int w, int h, int rgb)
	{
		g.setColor(rgb);
		g.drawRect(x, y, w - 1, h - 1);
	}
}
