/*
 * Builds a list from the LISTS table, adding one MenuItem per enabled index, and keeps one item
 * selected, as the focus. create fills the children, onOpen picks the starting selection,
 * handleKey moves the selection cyclically, and arrange (run again by update on each frame)
 * decides which window of items is visible and where each one sits. paint draws only the selection
 * frame and the scroll arrows; the items draw themselves.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Selectable list of MenuItems (kind 2): a vertical list, a horizontal strip of team flags (lists 33-36)
// or a pager that shows one DetailScreen item at a time (items 55, 56, 57, 65).
public final class ImageWidget extends Widget
{
	// listId, then pairs (item id, count): the item is added with index 0..count-1; count -1 = one per saved record
	private static final int[][] LISTS =
	{
		{ 0,  1, 1,  3, 1,  41, 1,  7, 1,  36, 1,  5, 1,  8, 1,  6, 1 },
		{ 2,  9, 1,  11, 1 },
		{ 4,  13, 1,  14, 1,  15, 1,  108, 1,  103, 1,  16, 1 },
		{ 5,  19, 1,  22, 1,  18, 1,  20, 1,  21, 1,  23, 1,  25, 1,  24, 1 },
		{ 6,  28, 1,  26, 1,  27, 1 },
		{ 8,  39, 1,  37, 1,  38, 1 },
		{ 9,  40, 5 },
		{ 11, 57, 21 },
		{ 12, 46, 1,  47, 1 },
		{ 13, 29, 1,  30, 1 },
		{ 14, 55, 15 },
		{ 16, 56, 3 },
		{ 17, 71, 15 },
		{ 18, 72, -1 },
		{ 20, 65, 9 },
		{ 21, 58, 1,  13, 1,  105, 1,  59, 1,  48, 1,  76, 1,  64, 1,  74, 1,  101, 1,  89, 1,  17, 1,  60, 1,  10, 1,  78, 1,  88, 1 },
		{ 24, 58, 1,  61, 1,  62, 1 },
		{ 25, 58, 1,  63, 1 },
		{ 26, 58, 1,  63, 1 },
		{ 28, 70, 1,  102, 1 },
		{ 30, 79, 1,  86, 1,  87, 1,  80, 1,  81, 1,  82, 1,  83, 1,  84, 1,  85, 1,  90, 1,  93, 1,  94, 1,  109, 1 },
		{ 32, 99, 4 },
		{ 33, 95, 10 },
		{ 34, 96, 10 },
		{ 35, 97, 10 },
		{ 36, 98, 10 },
		{ 37, 104, -1 },
		{ 38, 49, 1,  50, 1,  51, 1,  52, 1,  53, 1 },
		{ 39, 9, 1,  99, 4 },
		{ 40, 40, 5 },
		{ 41, 106, 1,  107, 1 }
	};
	/**
	 * Index of the selected item, kept after the item is chosen so callers can read the choice.
	 */
	public int selectedIndex;
	private int gap = 2;
	private MenuItem selected;
	private boolean horizontal;
	private boolean pager;
	/**
	 * Inclusive range of child positions shown by the last arrange.
	 */
	private int first;
	private int last;

	private ImageWidget(int listId, int x, int y, int w, int h, int anchor)
	{
		super(listId, 2, x, y, w, h, anchor);
		styleFlags = 0xFD000;
	}

	public static final ImageWidget create(int listId, int x, int y, int w, int h, int anchor)
	{
		ImageWidget list = new ImageWidget(listId, x, y, w, h, anchor);
		int[] row = null;
		// There is no break, so the last row with a matching id is used. An unknown id yields an
		// empty list.
		for (int i = 0; i < LISTS.length; i++)
		{
			if (LISTS[i][0] == listId)
			{
				row = LISTS[i];
			}
		}
		if (row == null)
		{
			return list;
		}
		list.horizontal = listId >= 33 && listId <= 36;
		list.gap = listId == 38 ? 0 : 2;
		for (int i = 1; i + 1 < row.length; i += 2)
		{
			int item = row[i];
			int count = row[i + 1];
			if (count < 0)
			{
				// A count of -1 becomes Counters.current.count, or 0 when there is no current
				// counter.
				count = Counters.current == null ? 0 : Counters.current.count;
			}
			int kindFlags = MenuItem.getKindMask(item);
			// One pager item turns the whole list into a pager. Items with no kind mask get 3 in
			// list 38 and 130 elsewhere.
			if (item == 55 || item == 56 || item == 57 || item == 65)
			{
				kindFlags = 8;
				list.pager = true;
			}
			else if (kindFlags == 0)
			{
				kindFlags = listId == 38 ? 3 : 130;
			}
			for (int index = 0; index < count; index++)
			{
				if (!MenuItem.isEnabled(item, listId, index))
				{
					continue;
				}
				MenuItem entry;
				if (list.pager)
				{
					entry = new MenuItem(item, index, kindFlags, 0, 0, w, h, 20);
				}
				else if (list.horizontal || listId == 38)
				{
					// Flag items take their position as index. List 38 items take item - 49, so
					// items 49..53 get indexes 0..4.
					entry = new MenuItem(item, list.horizontal ? index : item - 49, kindFlags, 0, 0, list.horizontal ? 0 : w, 0, 20);
				}
				else
				{
					// Vertical items are anchored top-centre (17 = TOP|HCENTER) at half the width.
					entry = new MenuItem(item, index, kindFlags, w >> 1, 0, w, 0, 17);
				}
				list.addChild(entry, false, false);
			}
		}
		return list;
	}

	public final boolean isOpen()
	{
		return isOpened();
	}

	public final void select(MenuItem item)
	{
		// Choosing the already selected item does nothing, so DetailScreen is not told again.
		if (item == selected)
		{
			return;
		}
		selected = item;
		focus = item;
		if (item == null)
		{
			return;
		}
		selectedIndex = item.index;
		if (horizontal && parent instanceof DetailScreen)
		{
			((DetailScreen)parent).setState(item.index);
		}
	}

	private MenuItem firstSelection()
	{
		// Flag strips start on Settings.team and lists 9 and 40 on Settings.language. Other lists
		// want -1, which matches no index, so they fall back to the first child, or to null when
		// the list is empty.
		int want = horizontal ? Settings.team : id == 9 || id == 40 ? Settings.language : -1;
		for (Widget c = firstChild; c != null; c = c.next)
		{
			if (((MenuItem)c).index == want)
			{
				return (MenuItem)c;
			}
		}
		return (MenuItem)firstChild;
	}

	// The selected item is the list's focus, so the focus walk calls its onSelected/onDeselected.
	public final void onOpen()
	{
		if (selected == null)
		{
			select(firstSelection());
		}
		else if (horizontal && parent instanceof DetailScreen)
		{
			((DetailScreen)parent).setState(selected.index);
		}
		arrange();
	}

	public final int handleKey(int key, int count, boolean repeat)
	{
		// List 38 ignores every key.
		if (selected == null || id == 38)
		{
			return 0;
		}
		int step = 0;
		// Strips and pagers step with keys 16 and 18, vertical lists with keys 17 and 19.
		if (key == (horizontal || pager ? 16 : 17))
		{
			step = -1;
		}
		else if (key == (horizontal || pager ? 18 : 19))
		{
			step = 1;
		}
		if (step != 0)
		{
			int n = 0;
			int at = 0;
			for (Widget c = firstChild; c != null; c = c.next)
			{
				if (c == selected)
				{
					at = n;
				}
				n++;
			}
			// Wraps around. With n=5: at=0 and step -1 gives (0-1+5)%5 = 4, and at=4 and step 1
			// gives 0.
			at = (at + step + n) % n;
			Widget c = firstChild;
			while (at-- > 0)
			{
				c = c.next;
			}
			select((MenuItem)c);
			arrange();
			return 0x1000000;
		}
		// These keys go to the selected item, which decides the result.
		if (key == 12 || key == 14 || key == 15)
		{
			return selected.handleKey(key, count, repeat);
		}
		return 0;
	}

	public final void update(int dt)
	{
		arrange();
	}

	// Places the items and hides those outside the visible window (flag 0x200).
	private void arrange()
	{
		int n = 0;
		int at = 0;
		int total = 0;
		for (Widget c = firstChild; c != null; c = c.next)
		{
			if (c == selected)
			{
				at = n;
			}
			// Sum of the item sizes plus one gap each; total - gap is the full length of the list.
			total += (horizontal ? c.width : c.height) + gap;
			n++;
		}
		if (n == 0)
		{
			return;
		}
		if (pager)
		{
			first = last = at;
		}
		else
		{
			int room = horizontal ? (parent != null ? parent.width : ScreenManager.screenWidth) - 10 : height;
			// A vertical list that overflows gives up room for two arrows.
			if (total - gap > room && !horizontal)
			{
				room -= MathUtils.arrowSize() * 2;
			}
			// The window jumps up to the selection if the selection sits above it, or if first is
			// past the end after items were removed.
			if (at < first || first >= n)
			{
				first = at;
			}
			// first then advances until the selection fits, and last grows while items still fit.
			// For example, with items 20 high, a gap of 2, room 64 and at=4, first moves 0→2
			// (span(2,4)=64), and last stays at 4 because adding item 5 would make 86.
			while (first < at && span(first, at) > room)
			{
				first++;
			}
			last = first;
			while (last + 1 < n && span(first, last + 1) <= room)
			{
				last++;
			}
		}
		int pos = 0;
		int size = span(first, last);
		// Anchor bit 2 is Graphics.VCENTER: a short vertical window is centred. Otherwise, when
		// items are hidden, the list starts below the top arrow.
		if (!horizontal && !pager && (anchor & 2) != 0 && size < height)
		{
			pos = (height - size) >> 1;
		}
		else if (!horizontal && !pager && size < span(0, n - 1))
		{
			pos = MathUtils.arrowSize();
		}
		int rowH = 0;
		int i = 0;
		for (Widget c = firstChild; c != null; c = c.next, i++)
		{
			boolean shown = i >= first && i <= last;
			// The hidden flag is written only when it differs from what it should be.
			if (c.hasFlag(0x200) == shown)
			{
				c.setFlag(0x200, !shown);
			}
			// Pager items keep their own position; only their visibility changes.
			if (!shown || pager)
			{
				continue;
			}
			if (horizontal)
			{
				c.x = pos;
				c.y = 0;
				pos += c.width + gap;
				rowH = c.height > rowH ? c.height : rowH;
			}
			else
			{
				c.y = pos;
				pos += c.height + gap;
			}
		}
		if (horizontal)
		{
			// A strip shrinks to the width of its window and the height of its tallest item.
			width = size;
			height = rowH > 0 ? rowH : height;
		}
	}

	private int span(int from, int to)
	{
		// Starting at -gap means k items count k-1 gaps. An empty range clamps to 0.
		int sum = -gap;
		int i = 0;
		for (Widget c = firstChild; c != null && i <= to; c = c.next, i++)
		{
			if (i >= from)
			{
				sum += (horizontal ? c.width : c.height) + gap;
			}
		}
		return sum < 0 ? 0 : sum;
	}

	public final void paint(Graphics g, int x, int y, boolean focused)
	{
		int n = 0;
		for (Widget c = firstChild; c != null; c = c.next)
		{
			n++;
		}
		int arrow = MathUtils.arrowSize();
		if (horizontal || pager)
		{
			if (horizontal && selected != null)
			{
				g.setColor(0xFFFFFF);
				g.drawRect(selected.left - 1, selected.top - 1, selected.width + 1, selected.height + 1);
			}
			// A pager always shows both arrows when it has more than one item. A strip shows them
			// only on a side with hidden items.
			if (n > 1 && (pager || first > 0))
			{
				MathUtils.drawArrow(g, left - arrow, top + (height >> 1), 1, arrow, 0xFFFFFF);
			}
			if (n > 1 && (pager || last < n - 1))
			{
				MathUtils.drawArrow(g, left + width + arrow, top + (height >> 1), 3, arrow, 0xFFFFFF);
			}
			return;
		}
		if (first > 0)
		{
			MathUtils.drawArrow(g, left + (width >> 1), top, 2, arrow, 0xFFFFFF);
		}
		if (last < n - 1)
		{
			MathUtils.drawArrow(g, left + (width >> 1), top + height, 4, arrow, 0xFFFFFF);
		}
	}
}
