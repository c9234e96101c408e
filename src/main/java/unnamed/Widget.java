/*
 * Base of a tree of screen elements, linked by parent, firstChild and next, which the root opens,
 * measures, ticks, paints and routes keys through each frame. updateTree first prepares the tree,
 * opening visible nodes and measuring unmeasured ones, then ticks open nodes, including their
 * slide-in and slide-out animations. dispatchKey sends a key down to the top layer or focused
 * child and lets each level handle it on the way back up. syncFocus then calls onSelected and
 * onDeselected on widgets that enter or leave the chain of key targets. Bit 0x200 of flags marks a
 * hidden widget. Images load lazily into a shared cache keyed by id, which also remembers failed
 * loads.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Widget
{
	public static int MARGIN = 6;
	public static int buttonSize = 48;
	public static int iconSize = 16;
	public static int sliderKind = 4;
	public static String[] iconNames = {"none", "none", "none", "none", "none", "none", "none", "none", "none", "none", "none", "none", "none"};
	private static final Hashtable images = new Hashtable();
	/**
	 * The key-target chain from the last syncFocus, root first; nextChain holds the new chain
	 * while it is compared. Chains longer than 32 are cut off.
	 */
	private static final Widget[] chain = new Widget[32];
	private static final Widget[] nextChain = new Widget[32];
	private static int chainLength = 0;
	/**
	 * The last child with a slot set under the deepest chain widget, when that widget is of kind
	 * 2; null otherwise.
	 */
	public static Widget softKeyItem;

	public int id;
	public int kind;
	public int index;
	public Widget parent;
	public Widget firstChild;
	public Widget next;
	public Widget focus;
	public Widget defaultFocus;
	/**
	 * Layer rank among siblings: 0 means not a layer, and the highest visible order takes the
	 * keys.
	 */
	public int order;
	public int slot = -1;
	public int x;
	public int y;
	public int width;
	public int height;
	public int anchor;
	public int left;
	public int top;
	public int clipX;
	public int clipY;
	public int clipW;
	public int clipH;
	/**
	 * Subtracted from the y passed to children when painting, so it shifts them up.
	 */
	public int scrollY;
	public int baseX;
	/**
	 * Bit k set means this widget handles key k itself, and lets keyTarget pick it for key k.
	 */
	public int styleFlags;
	public int timer;
	/**
	 * Moved into closeIn when the widget finishes opening; the widget then hides itself once that
	 * many ms pass while it is not focused.
	 */
	public int delay;
	public int elapsed;
	public int touchX;
	public int touchY;
	public boolean focused;
	public int status;
	public int flags;
	public int options;
	public int icon = -1;
	public int imageId = -1;
	public int imageX;
	public int imageY;
	private int animMode;
	private int animDist;
	private int animPos;
	/**
	 * 0 still, 1 sliding in (animPos counts down to 0), 2 sliding out (animPos counts up to
	 * animDist, then close).
	 */
	private int animState;
	private int closeIn;
	private boolean opened;
	private boolean measured;
	private boolean preload;

	protected Widget(int id, int kind, int x, int y, int w, int h, int anchor)
	{
		this.id = id;
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.width = w;
		this.height = h;
		this.anchor = anchor;
	}

	public int getProgress() { return 0; }
	public boolean measure() { return true; }
	public boolean isBusy() { return false; }
	public void onFocus(boolean restored) {}
	public int handleKey(int key, int count, boolean repeat) { return 0; }
	public int filterResult(int result) { return result; }
	public void update(int dt) {}
	public void paint(Graphics g, int x, int y, boolean focused) {}
	public void paintOverlay(Graphics g) {}
	public void onChildOpened(Widget child) {}
	public void onChildClosed(Widget child) {}
	public void onSelected() {}
	public void onDeselected() {}
	public void onOpen() {}
	public void onClose() {}

	public void addChild(Widget c, boolean atFront, boolean focus)
	{
		c.parent = this;
		c.next = null;
		// A child added with focus gets order 1 only if no sibling is a layer yet, so the first
		// focused child becomes the top layer.
		if(atFront || firstChild == null)
		{
			c.next = firstChild;
			firstChild = c;
		}
		else
		{
			Widget last = firstChild;
			while(last.next != null)
			{
				last = last.next;
			}
			last.next = c;
		}
		if(focus)
		{
			this.focus = c;
			if(c.order == 0)
			{
				int top = 0;
				for(Widget w = firstChild; w != null; w = w.next)
				{
					if(w.order > top)
					{
						top = w.order;
					}
				}
				if(top == 0)
				{
					c.order = 1;
				}
			}
		}
	}

	public void removeChild(Widget c)
	{
		if(firstChild == c)
		{
			firstChild = c.next;
		}
		else
		{
			for(Widget w = firstChild; w != null; w = w.next)
			{
				if(w.next == c)
				{
					w.next = c.next;
					break;
				}
			}
		}
		// Focus and default focus are dropped when they point at the removed child.
		if(focus == c)
		{
			focus = null;
		}
		if(defaultFocus == c)
		{
			defaultFocus = null;
		}
		c.parent = null;
	}

	public void releaseChildren()
	{
		while(firstChild != null)
		{
			removeChild(firstChild);
		}
	}

	public Widget findChild(int kind, int id)
	{
		for(Widget w = firstChild; w != null; w = w.next)
		{
			if(w.kind == kind && (id == -1 || w.id == id))
			{
				return w;
			}
		}
		// Direct children are tried before any grandchild; after that, each child's subtree is
		// searched in turn. An id of -1 matches any id.
		for(Widget w = firstChild; w != null; w = w.next)
		{
			Widget found = w.findChild(kind, id);
			if(found != null)
			{
				return found;
			}
		}
		return null;
	}

	public Widget findChild(int kind)
	{
		for(Widget w = firstChild; w != null; w = w.next)
		{
			// Unlike the two-argument form, this looks at direct children only and skips hidden
			// ones.
			if(w.kind == kind && w.isVisible())
			{
				return w;
			}
		}
		return null;
	}

	public final boolean isVisible()
	{
		return (flags & 0x200) == 0;
	}

	public final boolean isOpened()
	{
		return opened;
	}

	public final boolean isMeasured()
	{
		return measured;
	}

	public final boolean isAnimating()
	{
		return animState != 0;
	}

	// The child that gets the keys: the visible layer with the highest order, else the focus child.
	public Widget getFocused()
	{
		Widget best = null;
		for(Widget w = firstChild; w != null; w = w.next)
		{
			// The >= lets the later sibling win a tie in order; widgets sliding out are passed
			// over.
			if(w.order > 0 && w.isVisible() && w.animState != 2 && (best == null || w.order >= best.order))
			{
				best = w;
			}
		}
		// Falls back to focus only while it is still this widget's child, visible and not sliding
		// out.
		if(best == null && focus != null && focus.parent == this && focus.isVisible() && focus.animState != 2)
		{
			best = focus;
		}
		return best;
	}

	// getFocused(), else the first open child (not a list item) whose key mask accepts the key (key -1: any key).
	public final Widget keyTarget(int key)
	{
		Widget f = getFocused();
		if(f == null && key < 20)
		{
			// E.g. key 14 gives mask 0x4000, and key -1 accepts any of the 20 key bits; children
			// of kind 4 are skipped. Keys 20 and above get no fallback.
			int mask = key < 0 ? 0xFFFFF : 1 << key;
			for(Widget w = firstChild; w != null && f == null; w = w.next)
			{
				if(w.kind != 4 && w.isVisible() && w.opened && w.animState != 2 && (w.styleFlags & mask) != 0)
				{
					f = w;
				}
			}
		}
		return f;
	}

	public boolean isForeground()
	{
		Widget w = this;
		while(w.parent != null)
		{
			// True only if each ancestor's getFocused leads down to this widget and the widget is
			// visible.
			if(w.parent.getFocused() != w)
			{
				return false;
			}
			w = w.parent;
		}
		return isVisible();
	}

	public void show(int flags)
	{
		// wasVisible is false for a widget sliding out, which this call turns back into sliding
		// in.
		boolean wasVisible = isVisible() && animState != 2;
		this.flags &= ~0x200;
		if(animState == 2)
		{
			animState = 1;
		}
		// The widget is raised one above the highest visible sibling if it is not a layer yet and
		// some sibling is; e.g. siblings at 1 and 3 give order 4. Each ancestor's focus then
		// points down to it, up to the first layer.
		if(((flags & 0x10000000) != 0 || kind == 6) && parent != null)
		{
			int top = 0;
			for(Widget w = parent.firstChild; w != null; w = w.next)
			{
				if(w != this && w.order > top && w.isVisible())
				{
					top = w.order;
				}
			}
			if(order == 0 && top > 0)
			{
				order = top + 1;
			}
			Widget c = this;
			while(c.parent != null)
			{
				c.parent.focus = c;
				if(c.order > 0)
				{
					break;
				}
				c = c.parent;
			}
		}
		// Opens at once only when the parent is open; otherwise prepareTree opens it when it
		// reaches it.
		if(!opened && (parent == null || parent.opened))
		{
			open();
		}
		if((flags & 0x10000000) != 0)
		{
			onFocus(wasVisible);
		}
		MenuScreen.iconsDirty = true;
	}

	public void activate()
	{
		show(0);
	}

	public void hide(int flags)
	{
		if(!isVisible() || animState == 2)
		{
			return;
		}
		// In slide mode 0x20000000 with a positive distance, an open widget slides out and
		// tickTree closes it when the slide ends; otherwise it closes at once. A second hide while
		// sliding out is ignored by the check above.
		if((animMode & 0x20000000) != 0 && animDist > 0 && opened)
		{
			if(animState == 0)
			{
				animPos = 0;
			}
			animState = 2;
			return;
		}
		close();
	}

	private void open()
	{
		opened = true;
		closeIn = 0;
		onOpen();
		if((animMode & 0x20000000) != 0 && animDist > 0)
		{
			// The slide-in starts a full animDist away and counts down; opened() runs when it
			// reaches 0.
			animState = 1;
			animPos = animDist;
		}
		else
		{
			opened();
		}
	}

	private void opened()
	{
		animState = 0;
		animPos = 0;
		// delay is used once: it is moved into closeIn and zeroed, so a reopened widget does not
		// start the timer again unless delay is set anew.
		if(delay > 0)
		{
			closeIn = delay;
			delay = 0;
		}
		if(parent != null)
		{
			parent.onChildOpened(this);
		}
	}

	private void close()
	{
		Widget p = parent;
		animState = 0;
		animPos = 0;
		flags |= 0x200;
		opened = false;
		// Closing clears the layer order, so a reopened widget is raised afresh; widgets of kind 6
		// are also detached from their parent.
		order = 0;
		onClose();
		if(p != null)
		{
			if(kind == 6)
			{
				p.removeChild(this);
			}
			p.onChildClosed(this);
		}
		MenuScreen.iconsDirty = true;
	}

	public void clearBounds(int flags)
	{
		hide(flags);
	}

	public void updateBounds(int flags)
	{
		measured = false;
		show(flags);
	}

	public void animate(int mode, int dist)
	{
		animMode = mode;
		animDist = dist;
	}

	public void setFlag(int mask, boolean on)
	{
		if(on)
		{
			flags |= mask;
		}
		else
		{
			flags &= ~mask;
		}
	}

	public boolean hasFlag(int mask)
	{
		return (flags & mask) != 0;
	}

	public void setOption(int mask, boolean on)
	{
		if(on)
		{
			options |= mask;
		}
		else
		{
			options &= ~mask;
		}
	}

	public void setSoftKeys(int mode)
	{
		slot = mode;
		MenuScreen.iconsDirty = true;
	}

	public void setIcon(int code)
	{
		icon = code;
	}

	public void setImage(int imgId, int srcX, int srcY)
	{
		imageId = imgId;
		imageX = srcX;
		imageY = srcY;
		measured = false;
	}

	// Measure (load) this widget even while it is hidden; the root waits for it before it counts as loaded.
	public void invalidate()
	{
		measured = false;
		preload = true;
	}

	public void relayout()
	{
		measured = false;
	}

	// Rebuild the content (texts after a language change): re-measure this widget and refresh the children.
	public void refresh()
	{
		refreshBase();
	}

	public void refreshBase()
	{
		// The recursion goes through refresh, so subclasses that override it are refreshed too.
		measured = false;
		for(Widget w = firstChild; w != null; w = w.next)
		{
			w.refresh();
		}
	}

	public void setActive(boolean on)
	{
	}

	public void updateFocus(boolean a, boolean focused)
	{
		this.focused = focused;
	}

	public int getKindOf(int key)
	{
		// Key 15 is treated as 14; other keys are returned unchanged.
		return key == 15 ? 14 : key;
	}

	public void paintAt(Graphics g, int x, int y, int w, int h, boolean focused)
	{
		left = x;
		top = y;
		clipX = x;
		clipY = y;
		clipW = w;
		clipH = h;
		// The anchor bits match the Graphics values: 1 centres horizontally, 8 aligns right, 2
		// centres vertically and 32 aligns bottom. E.g. w 100 with bit 1 puts ax at x + 50.
		int ax = x + ((anchor & 1) != 0 ? w >> 1 : (anchor & 8) != 0 ? w : 0);
		int ay = y + ((anchor & 2) != 0 ? h >> 1 : (anchor & 32) != 0 ? h : 0);
		paint(g, ax, ay, focused);
	}

	public void openDialog()
	{
	}

	public void returnToMenu()
	{
	}

	// ---- tree entry points (called on the root each frame by ScreenManager)

	public void updateTree(int dt)
	{
		prepareTree();
		// Ticking waits until the root is measured, so nothing animates before its content is
		// ready.
		if(measured)
		{
			tickTree(dt);
		}
		if(parent == null)
		{
			// Queued IconWidget commands run on the root only when no visible widget is animating.
			if(IconWidget.hasCommands() && !busyTree())
			{
				IconWidget.flushCommands();
			}
			syncFocus();
		}
	}

	private void prepareTree()
	{
		if(!isVisible())
		{
			// Hidden widgets are skipped, except preload ones, which are measured on their own,
			// without their children, until measure returns true.
			if(preload && !measured)
			{
				measured = measure();
			}
			return;
		}
		if(!opened)
		{
			open();
			// onOpen may hide the widget again, so visibility is checked once more.
			if(!isVisible())
			{
				return;
			}
		}
		for(Widget w = firstChild; w != null;)
		{
			// The next link is taken before recursing, since preparing a child can run callbacks
			// that change the list.
			Widget n = w.next;
			w.prepareTree();
			w = n;
		}
		if(!measured)
		{
			int w = width;
			int h = height;
			boolean ready = true;
			for(Widget c = firstChild; c != null; c = c.next)
			{
				if(c.preload && !c.measured)
				{
					ready = false;
				}
			}
			// A widget counts as measured only when its own measure succeeds and each of its
			// preload children is measured.
			measured = measure() && ready;
			// If the size changed, a parent of kind 2, 4, 6 or 11 is marked to be measured again.
			if(measured && parent != null && (w != width || h != height) && (parent.kind == 2 || parent.kind == 4 || parent.kind == 6 || parent.kind == 11))
			{
				parent.measured = false;
			}
		}
	}

	private void tickTree(int dt)
	{
		if(!isVisible() || !opened)
		{
			return;
		}
		if(timer > 0)
		{
			timer -= dt;
		}
		elapsed += dt;
		if(animState != 0)
		{
			// Duration comes from the mode bits: 400 ms with 0x00100000, 150 ms with 0x00400000,
			// else 250. E.g. animDist 240 with dt 50 at 250 ms gives a step of 48, so the slide
			// takes five ticks. The step is at least 1, so short slides still finish.
			int duration = (animMode & 0x00100000) != 0 ? 400 : (animMode & 0x00400000) != 0 ? 150 : 250;
			int step = animDist * dt / duration;
			if(step < 1)
			{
				step = 1;
			}
			if(animState == 1)
			{
				animPos -= step;
				if(animPos <= 0)
				{
					opened();
				}
			}
			else
			{
				animPos += step;
				if(animPos >= animDist)
				{
					close();
					// After close the widget is hidden, so its update and children are skipped
					// this tick.
					return;
				}
			}
		}
		else if(closeIn > 0 && !focused)
		{
			closeIn -= dt;
			if(closeIn <= 0)
			{
				closeIn = 0;
				hide(0);
			}
		}
		update(dt);
		if(!measured)
		{
			return;
		}
		for(Widget w = firstChild; w != null;)
		{
			Widget n = w.next;
			// Children detached during this pass (parent changed) are skipped.
			if(w.parent == this)
			{
				w.tickTree(dt);
			}
			w = n;
		}
	}

	private boolean busyTree()
	{
		if(!isVisible())
		{
			return false;
		}
		if(animState != 0)
		{
			return true;
		}
		for(Widget w = firstChild; w != null; w = w.next)
		{
			if(w.busyTree())
			{
				return true;
			}
		}
		return false;
	}

	public int dispatchKey(int key, int count, boolean repeat)
	{
		// Hidden or unmeasured widgets refuse keys, and so does any widget during a slide.
		if(!isVisible() || !measured || animState != 0)
		{
			return 0;
		}
		int res = 0;
		Widget f = keyTarget(key);
		if(f != null)
		{
			res = f.dispatchKey(key, count, repeat);
			// When a child of kind 6 or 8 answers with bit 0x10000000, that child is hidden, and
			// the bit is swapped for 0x01000000 in the result passed up.
			if((res & 0x10000000) != 0 && (f.kind == 6 || f.kind == 8))
			{
				f.hide(0);
				res = res & ~0x10000000 | 0x01000000;
			}
		}
		// This widget handles the key only if no child consumed it and its styleFlags bit for that
		// key is set.
		if(res == 0 && key >= 0 && key < 20 && (styleFlags & 1 << key) != 0)
		{
			res = handleKey(key, count, repeat);
		}
		res = filterResult(res);
		if(parent == null)
		{
			// Result bit 0x02000000 makes the root run queued IconWidget commands at once, without
			// the wait for animations that updateTree applies.
			if((res & 0x02000000) != 0)
			{
				IconWidget.flushCommands();
			}
			syncFocus();
		}
		return res;
	}

	// Calls onSelected/onDeselected on the widgets that enter or leave the focused chain.
	public final void syncFocus()
	{
		Widget[] now = nextChain;
		int n = 0;
		// Walks keyTarget(-1) from the root, so the chain follows the same rule as key routing,
		// capped at 32 entries.
		for(Widget w = this; w != null && n < now.length; w = w.keyTarget(-1))
		{
			now[n++] = w;
		}
		softKeyItem = null;
		if(n > 0 && now[n - 1].kind == 2)
		{
			for(Widget w = now[n - 1].firstChild; w != null; w = w.next)
			{
				if(w.slot != -1)
				{
					softKeyItem = w;
				}
			}
		}
		// Deselection runs before selection, and widgets that stay in the chain get no callbacks.
		for(int i = 0; i < chainLength; i++)
		{
			Widget old = chain[i];
			boolean kept = false;
			for(int j = 0; j < n; j++)
			{
				if(now[j] == old)
				{
					kept = true;
					break;
				}
			}
			if(!kept && old.focused)
			{
				old.focused = false;
				old.onDeselected();
				MenuScreen.iconsDirty = true;
			}
		}
		for(int j = 0; j < n; j++)
		{
			chain[j] = now[j];
			if(!now[j].focused)
			{
				now[j].focused = true;
				now[j].onSelected();
				MenuScreen.iconsDirty = true;
			}
		}
		// Clears the stale tail when the new chain is shorter.
		for(int j = n; j < chainLength; j++)
		{
			chain[j] = null;
		}
		chainLength = n;
	}

	// The focused chain as of the last syncFocus: 0 = root, chainLength()-1 = deepest.
	public static final int chainLength()
	{
		return chainLength;
	}

	public static final Widget chainAt(int i)
	{
		return chain[i];
	}

	public void paintTree(Graphics g)
	{
		int w = width > 0 ? width : ScreenManager.screenWidth;
		int h = height > 0 ? height : ScreenManager.screenHeight;
		// Falls back to the screen size when the root has no size, and the final setClip restores
		// the full area.
		paintNode(g, 0, 0, 0, 0, w, h);
		g.setClip(0, 0, w, h);
	}

	private void paintNode(Graphics g, int px, int py, int cx, int cy, int cw, int ch)
	{
		if(!isVisible() || !opened)
		{
			return;
		}
		int ax = px + x;
		int ay = py + y;
		if(animState != 0)
		{
			// Bits 25 to 27 of animMode pick the slide: 0x08 in dir makes the offset positive, and
			// 0x04 slides vertically instead of horizontally.
			int dir = animMode >> 24 & 0x0E;
			int d = (dir & 0x08) != 0 ? animPos : -animPos;
			if((dir & 0x04) != 0)
			{
				ay += d;
			}
			else
			{
				ax += d;
			}
		}
		// left and top are the box's top-left after anchoring. The clip is that box intersected
		// with the parent's clip; e.g. a 100-wide box at left 200 within a clip 0..240 gives clipW
		// 40.
		left = ax - ((anchor & 1) != 0 ? width >> 1 : (anchor & 8) != 0 ? width : 0);
		top = ay - ((anchor & 2) != 0 ? height >> 1 : (anchor & 32) != 0 ? height : 0);
		int x0 = left > cx ? left : cx;
		int y0 = top > cy ? top : cy;
		int x1 = left + width < cx + cw ? left + width : cx + cw;
		int y1 = top + height < cy + ch ? top + height : cy + ch;
		clipX = x0;
		clipY = y0;
		clipW = x1 > x0 ? x1 - x0 : 0;
		clipH = y1 > y0 ? y1 - y0 : 0;
		g.setClip(cx, cy, cw, ch);
		// An unmeasured widget draws nothing itself, but its children and overlay are still
		// painted.
		if(measured)
		{
			paint(g, ax, ay, focused);
		}
		int ncx = cx;
		int ncy = cy;
		int ncw = cw;
		int nch = ch;
		// A widget with no size does not clip its children; they get its parent's clip.
		if(width > 0 && height > 0)
		{
			ncx = clipX;
			ncy = clipY;
			ncw = clipW;
			nch = clipH;
		}
		for(Widget w = firstChild; w != null; w = w.next)
		{
			// Children are placed relative to this box's top-left, moved up by scrollY.
			w.paintNode(g, left, top - scrollY, ncx, ncy, ncw, nch);
		}
		g.setClip(cx, cy, cw, ch);
		paintOverlay(g);
		if((ScreenManager.debugFlags & 0x40) != 0)
		{
			g.setColor(0xFF00FF);
			g.drawRect(left, top, width - 1, height - 1);
		}
	}

	// ---- images: id n is the resource /i<hex n>.png

	public static Image getImage(int imgId)
	{
		// A failed load is cached as the Integer key itself, so a missing image is tried once and
		// then returns null. E.g. id 26 loads /i1a.png.
		Integer key = new Integer(imgId);
		Object o = images.get(key);
		if(o instanceof Image)
		{
			return (Image)o;
		}
		if(o != null)
		{
			return null;
		}
		Image img = null;
		try
		{
			img = Image.createImage("/i" + Integer.toHexString(imgId) + ".png");
		}
		catch(Throwable t)
		{
			img = null;
		}
		images.put(key, img != null ? img : key);
		return img;
	}

	public static int getImageId(int idx, boolean small)
	{
		// Small variants sit 16 ids after the normal ones; e.g. index 3 gives 19.
		return small ? 16 + idx : idx;
	}

	public static int getImageSize(int imgId)
	{
		return measureHeight(imgId);
	}

	public static int measureWidth(int imgId)
	{
		Image img = getImage(imgId);
		return img == null ? 0 : img.getWidth();
	}

	public static int measureHeight(int imgId)
	{
		Image img = getImage(imgId);
		return img == null ? 0 : img.getHeight();
	}

	public static void drawIcon(Graphics g, int imgId, int x, int y, int anchor)
	{
		Image img = getImage(imgId);
		if(img != null)
		{
			// Anchor 0 becomes 20, which is TOP|LEFT in Graphics.
			g.drawImage(img, x, y, anchor == 0 ? 20 : anchor);
		}
	}

	public static void drawFrame(Graphics g, int imgId, int srcX, int srcY, int w, int h, int x, int y, int anchor)
	{
		Image img = getImage(imgId);
		if(img == null || srcX < 0 || srcY < 0)
		{
			return;
		}
		// A non-positive or overflowing width or height is trimmed to the image edge; e.g. srcX 40
		// on a 64-wide image gives w 24.
		if(w <= 0 || srcX + w > img.getWidth())
		{
			w = img.getWidth() - srcX;
		}
		if(h <= 0 || srcY + h > img.getHeight())
		{
			h = img.getHeight() - srcY;
		}
		if(w > 0 && h > 0)
		{
			g.drawRegion(img, srcX, srcY, w, h, 0, x, y, anchor == 0 ? 20 : anchor);
		}
	}

	public static void clearImageCache()
	{
	}
}
