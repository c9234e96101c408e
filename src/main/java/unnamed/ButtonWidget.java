/*
 * Draws a bar of step segments that setup() sizes from Widget.iconSize, handleKey() moves and
 * paint() fills up to the current step; each change of step rewrites the sibling label's text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Step bar (kind 3) of DetailScreen 14/15: left/right change the step, the parent's label 13 shows "x<step+1>".
public class ButtonWidget extends Widget
{
	private final int steps;
	private final boolean horizontal;
	public int step;

	public ButtonWidget(int id, int x, int y, int anchor, int steps, boolean horizontal)
	{
		super(id, 3, x, y, 0, 0, anchor);
		this.steps = steps;
		this.horizontal = horizontal;
		styleFlags = horizontal ? 0x50000 : 0xA0000;
	}

	public void setup()
	{
		// The segment side is half the icon size, but never below 8; for example, an iconSize of
		// 20 gives 10, so five horizontal steps make the bar 5*(10+2)=60 wide and 10 high.
		int seg = Widget.iconSize > 8 ? Widget.iconSize >> 1 : 8;
		width = horizontal ? steps * (seg + 2) : seg;
		height = horizontal ? seg : steps * (seg + 2);
		step = 0;
	}

	public int handleKey(int key, int count, boolean repeat)
	{
		int old = step;
		// Keys 16/17 lower the step and 18/19 raise it, clamped to 0..steps-1; any other key
		// leaves the step alone but is still consumed.
		if(key == 16 || key == 17)
		{
			step = step > 0 ? step - 1 : 0;
		}
		else if(key == 18 || key == 19)
		{
			step = step < steps - 1 ? step + 1 : steps - 1;
		}
		// The label is rewritten only when the step really moved, so pressing at either end leaves
		// the text untouched.
		if(step != old && parent != null)
		{
			Widget label = parent.findChild(7, 13);
			if(label != null)
			{
				((LabelWidget)label).setText(("x" + (step + 1)).toCharArray(), true);
			}
		}
		return 0x01000000;
	}

	public void paint(Graphics g, int ax, int ay, boolean focused)
	{
		// The segment pitch is recomputed from the size that setup() stored, with a 2-pixel gap;
		// vertical bars fill bottom-up, so step 0 is the lowest segment.
		int seg = horizontal ? width / steps : height / steps;
		for(int i = 0; i < steps; i++)
		{
			int bx = horizontal ? left + i * seg : left;
			int by = horizontal ? top : top + height - (i + 1) * seg;
			int bw = horizontal ? seg - 2 : width;
			int bh = horizontal ? height : seg - 2;
			// Segments up to and including the current step are drawn lit.
			g.setColor(i <= step ? 0xFFD040 : 0x406040);
			g.fillRect(bx, by, bw, bh);
		}
	}
}
