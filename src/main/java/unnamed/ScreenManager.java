/*
 * Drives the app's single full-screen canvas. Key events from the platform thread are recorded
 * under a lock into a bitmask of held keys and a short queue. Each tick drains that queue on the
 * game thread through deliverKeys, which also fires auto-repeat for keys held past REPEAT_DELAY,
 * then updates and paints the widget tree rooted at menuScreen. start must run before tick,
 * because it creates menuScreen and sets the load counters that tick and paintLoading count down.
 * tick returns 0 to stop, 1 to carry on, and 2 when the set and default languages differ.
 */
package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public class ScreenManager extends Lifecycle
{
	public static MenuScreen menuScreen = null;
	public static WCP20103D session = null;
	public static int screenWidth = 240;
	public static int screenHeight = 320;
	public static int debugPage = -1;
	public static int debugFlags = 0;
	/**
	 * Milliseconds each key index has been held since its press, compared with REPEAT_DELAY; the
	 * key thread also writes them, so writes happen under lock.
	 */
	public static int[] timers = new int[20];
	/**
	 * Loading steps left; paintLoading fills the bar by loadTotal minus this.
	 */
	public static int loadSteps = 0;
	public static int slideDistance = 240;
	/**
	 * Set from the demo-mode check in start and returned by isReady.
	 */
	public static boolean restricted = false;

	/**
	 * Key indices are bit positions in held and repeatMask; mapKey yields only 0..19, which fits
	 * this count.
	 */
	private static final int KEY_COUNT = 20;
	private static final int REPEAT_DELAY = 300;
	/**
	 * Upper bound on one frame's elapsed time, so a long pause does not push animations and repeat
	 * timers forward in one jump.
	 */
	private static final int MAX_DT = 200;
	/**
	 * Guards held, repeatMask, the queue, timers and frames, which both the platform key callbacks
	 * and the tick thread touch.
	 */
	private static final Object lock = new Object();
	private static int held = 0;
	private static int repeatMask = 0;
	private static int[] frames = new int[KEY_COUNT];
	/**
	 * Presses waiting for the next tick; once 16 are waiting, further presses are not queued but
	 * still mark the key held.
	 */
	private static int[] queue = new int[16];
	private static int queued = 0;
	private static int loadTotal = 1;
	private static int soundIndex = 0;
	private static boolean loaded = false;
	private static boolean musicWasOn = false;

	public ScreenManager(boolean suppressKeyEvents, WCP20103D midlet)
	{
		super(suppressKeyEvents);
		session = midlet;
	}

	public static boolean isKeyHeld(int key)
	{
		// The range check keeps the shift within the 20 tracked keys; any other value, negatives
		// included, reads as not held.
		return key >= 0 && key < KEY_COUNT && (held & 1 << key) != 0;
	}

	public static void resetInput()
	{
		synchronized (lock)
		{
			held = 0;
			repeatMask = 0;
			queued = 0;
			for (int i = 0; i < KEY_COUNT; i++)
			{
				timers[i] = 0;
				frames[i] = 0;
			}
		}
	}

	public static boolean isReady()
	{
		return restricted;
	}

	public static void collectGarbage()
	{
		System.gc();
	}

	public static void releaseResources()
	{
		Player2.stopAll();
		Widget.clearImageCache();
		System.gc();
	}

	public void start()
	{
		// Falls back to the MIDlet given to the constructor when the inherited field is null.
		if (midlet == null)
		{
			midlet = session;
		}
		Display.getDisplay(midlet).setCurrent(this);
		// The real canvas size is read after setCurrent, and slideDistance is kept equal to the
		// width, as sizeChanged also does.
		screenWidth = getWidth();
		screenHeight = getHeight();
		slideDistance = screenWidth;
		restricted = WCP20103D.isDemoMode(midlet);
		MenuItem2.setManager(this);
		SoundPlayer.initPlayers(Player2.COUNT);
		// Eight steps plus one per sound player; e.g. with 4 players both counters start at 12,
		// and the bar fills as tick counts loadSteps down.
		loadSteps = 8 + Player2.COUNT;
		loadTotal = loadSteps;
		soundIndex = 0;
		loaded = false;
		menuScreen = new MenuScreen(0, 0, screenWidth, screenHeight);
		// With this flag Widget.show calls onFocus; the root has no parent, so no layer ordering
		// is done.
		menuScreen.show(0x10000000);
	}

	public int tick(int dt)
	{
		if (WCP20103D.appState == WCP20103D.APP_EXIT)
		{
			return 0;
		}
		// A negative dt, or one above 200 such as 750 after a stall, becomes 200.
		if (dt < 0 || dt > MAX_DT)
		{
			dt = MAX_DT;
		}
		if (menuScreen == null)
		{
			return 1;
		}
		// Loading does one step per tick: each sound player in turn, then waiting for the tree to
		// measure. Keys are not delivered until this finishes.
		if (!loaded)
		{
			if (soundIndex < Player2.COUNT)
			{
				SoundPlayer.loadPlayer(soundIndex++);
				loadSteps--;
			}
			else if (menuScreen.isMeasured())
			{
				loaded = true;
				loadSteps = 0;
				// Clears keys pressed during loading so they do not act on the first page.
				resetInput();
				menuScreen.selectItem(1, 1, true);
			}
			else if (loadSteps > 1)
			{
				loadSteps--;
			}
		}
		else
		{
			deliverKeys(dt);
		}
		menuScreen.updateTree(dt);
		// Updating the tree may set the exit state, in which case nothing more is painted.
		if (WCP20103D.appState == WCP20103D.APP_EXIT)
		{
			return 0;
		}
		// Paints only while the updating flag is on; before loading finishes the screen is first
		// cleared to black, and the loading bar is drawn over the tree.
		if (WCP20103D.updating)
		{
			Graphics g = getGraphics();
			if (!loaded)
			{
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			menuScreen.paintTree(g);
			if (!loaded)
			{
				paintLoading(g);
			}
			flushGraphics();
		}
		// Returns 2 only when both values are set (not -1) and differ, e.g. language 1 with
		// default 2.
		if (Settings.language != -1 && WCP20103D.defaultLang != -1 && WCP20103D.defaultLang != Settings.language)
		{
			return 2;
		}
		return 1;
	}

	private void deliverKeys(int dt)
	{
		int[] pressed;
		int count;
		int repeatKeys;
		synchronized (lock)
		{
			// The queue is copied and emptied under the lock, so key callbacks can keep queueing
			// while the copies are dispatched outside it.
			count = queued;
			pressed = new int[count];
			System.arraycopy(queue, 0, pressed, 0, count);
			queued = 0;
			repeatKeys = repeatMask;
		}
		int fresh = 0;
		for (int i = 0; i < count; i++)
		{
			// Keys pressed this tick are marked so the repeat pass below skips them; keyPressed
			// has just reset their timers.
			fresh |= 1 << pressed[i];
			menuScreen.dispatchKey(pressed[i], 1, false);
		}
		for (int k = 0; k < KEY_COUNT; k++)
		{
			// Example: with dt 50, a held arrow key reaches 300 ms on the sixth tick after its
			// press tick, and from then on it is dispatched every tick as a repeat, with frames as
			// the count.
			if (!isKeyHeld(k) || (fresh & 1 << k) != 0)
			{
				continue;
			}
			synchronized (lock)
			{
				timers[k] += dt;
				frames[k]++;
			}
			// Only keys whose press set repeatMask repeat; a digit alias marked by keyPressed is
			// held but never repeats.
			if ((repeatKeys & 1 << k) != 0 && timers[k] >= REPEAT_DELAY)
			{
				menuScreen.dispatchKey(k, frames[k], true);
			}
		}
	}

	private void paintLoading(Graphics g)
	{
		// The bar is two-thirds of the width, centred, at three-quarters height. On a 240x320
		// screen w is 160, x 40 and y 240; with loadTotal 12 and 3 steps left the fill is 157*9/12
		// = 117 pixels.
		int w = screenWidth * 2 / 3;
		int x = (screenWidth - w) >> 1;
		int y = screenHeight * 3 / 4;
		int done = loadTotal - loadSteps;
		// Clamped at 0 for when loadSteps exceeds loadTotal.
		if (done < 0)
		{
			done = 0;
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, w, 6);
		g.fillRect(x + 2, y + 2, (w - 3) * done / loadTotal, 3);
	}

	public void refresh()
	{
		// Copies the default language into Settings and the app's language index before the text
		// table is reloaded.
		Settings.language = WCP20103D.defaultLang;
		WCP20103D.langIndex = WCP20103D.defaultLang;
		MenuScreen2.save();
		Text.reload();
		// Loads the whole string table at once, 64 strings per loadNext call; the 10000-pass cap
		// ends the loop even if loading never reports done.
		for (int i = 0; i < 10000 && !Text.isLoaded(); i++)
		{
			Text.loadNext();
		}
		if (menuScreen == null)
		{
			return;
		}
		// Pages, the two side panels and the whole tree are rebuilt so the texts shown pick up the
		// new strings.
		rebuildPages();
		relabel(MenuScreen.leftPanel);
		relabel(MenuScreen.rightPanel);
		menuScreen.refresh();
	}

	// Builds the shown menu pages again, so their texts and items follow the settings and progress.
	public static void rebuildPages()
	{
		for (Widget w = menuScreen.firstChild; w != null; w = w.next)
		{
			if (w instanceof Layout && w.isVisible())
			{
				Widget page = w.firstChild;
				// Skips to the first visible child of kind 5; the Layout is then reset and
				// reselects that page by id.
				while (page != null && (page.kind != 5 || !page.isVisible()))
				{
					page = page.next;
				}
				if (page != null)
				{
					((Layout)w).reset();
					((Layout)w).select(page.id, 0, false);
				}
			}
		}
	}

	private static void relabel(IconWidget panel)
	{
		if (panel != null && panel.id >= 0)
		{
			// The icon is cleared and then set back to the same id, so setIconId is applied again
			// from an empty state.
			int icon = panel.id;
			panel.setIconId(-1);
			panel.setIconId(icon);
		}
	}

	public void queueKeyCode(int keyCode)
	{
		// Unmapped codes give -1 and are dropped.
		int key = mapKey(keyCode);
		if (key >= 0)
		{
			queueKey(key);
		}
	}

	/**
	 * Queues a key index without marking it held, so it is dispatched once and never repeats.
	 */
	public void queueKey(int key)
	{
		synchronized (lock)
		{
			if (queued < queue.length)
			{
				queue[queued++] = key;
			}
		}
	}

	private static int digitOf(int keyCode)
	{
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9)
		{
			return keyCode - Canvas.KEY_NUM0;
		}
		return -1;
	}

	private int mapKey(int keyCode)
	{
		// Numeric-pad keys are matched before the plain digit rule. 2, 4, 6 and 8 act as up, left,
		// right and down, 5 as fire (14), and star and pound become 10 and 11. The negative
		// device-specific codes map to 12 and 13.
		switch (keyCode)
		{
			case Canvas.KEY_NUM2:
				return 17;
			case Canvas.KEY_NUM4:
				return 16;
			case Canvas.KEY_NUM5:
				return 14;
			case Canvas.KEY_NUM6:
				return 18;
			case Canvas.KEY_NUM8:
				return 19;
			case Canvas.KEY_STAR:
				return 10;
			case Canvas.KEY_POUND:
				return 11;
			case -6:
			case -21:
				return 12;
			case -7:
			case -22:
			case -8:
				return 13;
			default:
				break;
		}
		// Digits not claimed above (0, 1, 3, 7, 9) map to their own value.
		if (digitOf(keyCode) >= 0)
		{
			return digitOf(keyCode);
		}
		int action = 0;
		// getGameAction throws for a code that is not valid; such keys are ignored.
		try
		{
			action = getGameAction(keyCode);
		}
		catch (Exception e)
		{
			return -1;
		}
		switch (action)
		{
			case Canvas.FIRE:
				return 14;
			case Canvas.LEFT:
				return 16;
			case Canvas.UP:
				return 17;
			case Canvas.RIGHT:
				return 18;
			case Canvas.DOWN:
				return 19;
			default:
				return -1;
		}
	}

	protected void keyPressed(int keyCode)
	{
		int key = mapKey(keyCode);
		if (key < 0)
		{
			return;
		}
		// For a digit remapped above, e.g. NUM2 to 17, bit 2 is also held, so isKeyHeld answers
		// for both indices; only the mapped key repeats and is queued.
		int digit = digitOf(keyCode);
		synchronized (lock)
		{
			held |= 1 << key;
			repeatMask |= 1 << key;
			timers[key] = 0;
			frames[key] = 1;
			if (digit >= 0 && digit != key)
			{
				held |= 1 << digit;
				timers[digit] = 0;
				frames[digit] = 1;
			}
			if (queued < queue.length)
			{
				queue[queued++] = key;
			}
		}
	}

	protected void keyReleased(int keyCode)
	{
		int key = mapKey(keyCode);
		if (key < 0)
		{
			return;
		}
		// Release clears the digit alias too; when digit equals key, it is the same bit.
		int digit = digitOf(keyCode);
		synchronized (lock)
		{
			held &= ~(1 << key);
			repeatMask &= ~(1 << key);
			timers[key] = 0;
			frames[key] = 0;
			if (digit >= 0)
			{
				held &= ~(1 << digit);
				timers[digit] = 0;
				frames[digit] = 0;
			}
		}
	}

	/**
	 * Platform repeat events are ignored; repeats come from the timers in deliverKeys.
	 */
	protected void keyRepeated(int keyCode)
	{
	}

	protected void sizeChanged(int w, int h)
	{
		screenWidth = w;
		screenHeight = h;
		slideDistance = w;
	}

	public void hideNotify()
	{
		// Only a running app moves to paused, so any other state, such as exit, is kept.
		if (WCP20103D.appState == WCP20103D.APP_RUNNING)
		{
			WCP20103D.appState = WCP20103D.APP_PAUSED;
		}
		// Remembers whether player 0 or 1 was playing before resetAll, so showNotify can resume
		// music.
		musicWasOn = SoundPlayer.isPlaying(0) || SoundPlayer.isPlaying(1);
		Player2.resetAll();
		// Clears input so keys held when the canvas was hidden do not stay held or repeat.
		resetInput();
	}

	public void showNotify()
	{
		if (WCP20103D.appState == WCP20103D.APP_PAUSED)
		{
			WCP20103D.appState = WCP20103D.APP_RUNNING;
		}
		WCP20103D.lastTickTime = System.currentTimeMillis();
		// Music resumes only if it was playing at hide time and a music index is set; the flag is
		// cleared either way.
		if (musicWasOn && Player2.musicIndex() >= 0)
		{
			Player2.resume();
		}
		musicWasOn = false;
		repaint();
	}
}
