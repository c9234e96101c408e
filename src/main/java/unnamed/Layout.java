package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// A menu layer (kind 10): shows one MenuItem2 page at a time, created on demand, with a back stack.
public class Layout extends Widget
{
	public static int topMargin = Text.lineHeight + 8;
	public int scroll;
	/**
	 * The back stack holds 16 pages; further pushes are not recorded.
	 */
	private final int[] stack = new int[16];
	private int depth;
	private Widget page;
	private int category = 4;

	public Layout(int id, int x, int y, int w, int h)
	{
		super(id, 10, x, y, w, h, 20);
	}

	public void select(int pageId, int showFlags, boolean push)
	{
		if(!isVisible())
		{
			show(showFlags);
			// The first page shown when the layer opens is never pushed.
			push = false;
		}
		Widget old = page;
		// Asking for the page already shown re-shows it instead of building it again.
		if(old != null && old.id == pageId && old.parent == this)
		{
			old.show(showFlags | 0x10000000);
			return;
		}
		if(old != null)
		{
			// Going to page 0 does not push the old page.
			if(push && pageId != 0 && depth < stack.length)
			{
				stack[depth++] = old.id;
			}
			else if(!push)
			{
				// Going to a page without pushing unwinds the stack to that page's last entry, if
				// it has one.
				for(int i = depth - 1; i >= 0; i--)
				{
					if(stack[i] == pageId)
					{
						depth = i;
						break;
					}
				}
			}
			// Cleared first, so the old page no longer counts as the current one while it hides.
			page = null;
			old.hide(0);
			// A page that is still visible after hide is not removed here.
			if(old.parent == this && !old.isVisible())
			{
				removeChild(old);
			}
		}
		page = MenuItem2.create(pageId, 0, 0, width, height);
		addChild(page, false, true);
		page.show(showFlags | 0x10000000);
	}

	private void back()
	{
		if(depth > 0)
		{
			select(stack[--depth], 0, false);
		}
		else
		{
			toGame();
		}
	}

	// Leaves the menus for the game screen (the root's refreshSelection swaps this base layer for the game).
	private void toGame()
	{
		depth = 0;
		Widget game = MenuScreen.gameScreen;
		// Without a hidden game screen under a MenuScreen, this layer just hides.
		if(game == null || game.isVisible() || !(parent instanceof MenuScreen))
		{
			hide(0x10000000);
			return;
		}
		order = 1;
		((MenuScreen)parent).refreshSelection();
	}

	// 0x80000000|n runs IconWidget command n when n is one (20 exit, 29 catalogue, 21/31/32...), else pushes page n.
	private static boolean isCommand(int n)
	{
		switch(n)
		{
			case 2:
			case 4:
			case 5:
			case 6:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
			case 25:
			case 26:
			case 27:
			case 29:
			case 30:
			case 31:
			case 32:
			case 35:
			case 37:
			case 38:
				return true;
			default:
				return false;
		}
	}

	// Language change: build the shown page again with the new texts.
	public void refresh()
	{
		if(page != null && page.parent == this)
		{
			Widget old = page;
			boolean shown = old.isVisible();
			page = null;
			removeChild(old);
			page = MenuItem2.create(old.id, 0, 0, width, height);
			addChild(page, false, true);
			if(shown)
			{
				page.show(0x10000000);
			}
		}
	}

	public void setCategory(int category)
	{
		this.category = category;
	}

	public void reset()
	{
		if(page != null)
		{
			Widget old = page;
			page = null;
			removeChild(old);
		}
	}

	public int dispatchKey(int key, int count, boolean repeat)
	{
		int res = super.dispatchKey(key, count, repeat);
		if(res == 0 || page == null)
		{
			return res;
		}
		return apply(res);
	}

	// Acts on the result bits of a page: 0x80000000 push page (or command), 0x40000000 go to page (with 0x20000000: back),
	// 0x10000000 / 0x20000000 close the page (back to the previous one, or on to the game); 0x02000000 without a page:
	// on to the game. 0x02000000 is passed up: the root then runs the queued commands.
	public int apply(int res)
	{
		// The low byte names the target page or command.
		int target = res & 0xFF;
		if((res & 0x80000000) != 0)
		{
			if(isCommand(target))
			{
				IconWidget.runCommand(target);
			}
			else
			{
				select(target, 0, true);
			}
		}
		else if((res & 0x40000000) != 0)
		{
			// Back only when the stack has entries; otherwise go straight to the target page.
			if((res & 0x20000000) != 0 && depth > 0)
			{
				back();
			}
			else
			{
				select(target, 0, false);
			}
		}
		else if((res & 0x30000000) != 0)
		{
			back();
		}
		else if((res & 0x02000000) != 0)
		{
			toGame();
		}
		// The result always marks the key as handled and keeps only the 0x02000000 bit for the
		// root.
		return res & 0x02000000 | 0x01000000;
	}

	public void onChildClosed(Widget child)
	{
		if(child.kind == 5 && child != page && child.parent == this)
		{
			removeChild(child);
		}
	}

	public void paint(Graphics g, int ax, int ay, boolean focused)
	{
		// Categories below 4 get a plain black background without the header band.
		g.setColor(category < 4 ? 0x000000 : 0x0B2A1A);
		g.fillRect(left, top, width, height);
		if(category < 4)
		{
			return;
		}
		g.setColor(0x1E5A36);
		g.fillRect(left, top, width, topMargin);
		g.setColor(0x3C8C5A);
		g.drawLine(left, top + topMargin, left + width, top + topMargin);
	}

	public void paintOverlay(Graphics g)
	{
		if(category == 0)
		{
			Font f = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			g.setFont(f);
			g.setColor(0xFFFFFF);
			String name = WCP20103D.appName != null ? WCP20103D.appName : "Pool";
			g.drawString(name, left + (width >> 1), top + (height >> 1), Graphics.BASELINE | Graphics.HCENTER);
		}
	}
}
