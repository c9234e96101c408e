/*
 * Builds a message box whose text comes from the caller, from a formatted text id or from a
 * per-type default. The box is 90% as wide as the narrower of w and the screen. A wrapped label is
 * its only child, and measure() sizes the box from it. bind() and onClose() add and then remove
 * state bits on a GameEvent for as long as the box is open.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Message box (kind 6, id = message type). Closes on OK/fire/back; type 25 asks yes/no (yes leaves the match).
public class Dialog extends Widget
{
	private static final int PAD = 6;
	private final LabelWidget label;
	private GameEvent event;
	private int eventMask;

	private Dialog(int type, int cx, int cy, int w, char[] text)
	{
		// Height starts at 0 and is set later by measure().
		super(type, 6, cx, cy, w, 0, 3);
		styleFlags = 0x00007000;
		setFlag(0x200, true);
		// The label sits at half the box width, with PAD pixels kept on each side, so its width is
		// w-12.
		label = new LabelWidget(-1, 1, w >> 1, PAD, w - (PAD << 1), 0, 17, false, false);
		label.setText(text, false);
		addChild(label, false, false);
	}

	public static Dialog create(int type, int cx, int cy, int screenW, int screenH, int w, int h, char[] text, int[] args)
	{
		if(text == null)
		{
			// args[0] is the text id and the remaining entries are its format arguments; for
			// example, {50, 3, 7} formats text 50 with {3, 7}. A null or empty args array falls
			// back to the type's default text.
			if(args != null && args.length > 0)
			{
				int[] rest = new int[args.length - 1];
				System.arraycopy(args, 1, rest, 0, rest.length);
				text = Text.format(args[0], rest);
			}
			else
			{
				text = Text.get(defaultText(type));
			}
		}
		// For example, w 200 on a 176-wide screen gives 176*9/10 = 158.
		int boxW = (w < screenW ? w : screenW) * 9 / 10;
		return new Dialog(type, cx, cy, boxW, text);
	}

	private static int defaultText(int type)
	{
		switch(type)
		{
			case 8:
				return 163;
			case 9:
				return 164;
			case 22:
				return 165;
			case 23:
				return 166;
			case 25:
				return 167;
			case 30:
				return 170;
			case 35:
				return 173;
			case 37:
				return 174;
			default:
				// Any type without a mapping uses text 6.
				return 6;
		}
	}

	// Holds the game event while the box is open (state bits mask), released when it closes.
	public void bind(GameEvent e, int mask)
	{
		event = e;
		eventMask = mask;
		// A mask of -1 means no state bits; onClose() runs the same test, so each add is paired
		// with one removal.
		if(event != null && eventMask != -1)
		{
			event.addState(eventMask);
		}
	}

	public boolean measure()
	{
		// The label height plus PAD above and below; for example, a 30-pixel label gives 42.
		height = label.height + (PAD << 1);
		return true;
	}

	public int handleKey(int key, int count, boolean repeat)
	{
		// Repeats are swallowed, so a held key neither closes nor confirms the box.
		if(repeat)
		{
			return 0x01000000;
		}
		// Key 12 on the yes/no box selects menu item 2 and leaves the match; every non-repeat key
		// then closes the box through the 0x11000000 result.
		if(id == 25 && key == 12)
		{
			ScreenManager.menuScreen.selectItem(2, 0, true);
			BattleScreen.leaveMatch();
		}
		return 0x11000000;
	}

	public void onSelected()
	{
		setSoftKeys(id == 25 ? 1 : 2);
	}

	public void onDeselected()
	{
		setSoftKeys(-1);
	}

	public void onClose()
	{
		if(event != null && eventMask != -1)
		{
			event.removeState(eventMask);
		}
		// Dropping the reference makes a second close skip the removal.
		event = null;
	}

	public void paint(Graphics g, int ax, int ay, boolean focused)
	{
		g.setColor(0x10301E);
		g.fillRect(left, top, width, height);
		g.setColor(0xE0C060);
		g.drawRect(left, top, width - 1, height - 1);
		g.drawRect(left + 2, top + 2, width - 5, height - 5);
	}
}
