package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Localised strings, system-font text drawing and clip helpers.
// Files: "/" + language code + ".utf8" (/en.utf8, /fr.utf8): readShort() count, then count x readUTF(); entry index = text id.
// Negative id -n is stored at index NEGATIVE_BASE - 1 + n (-15 -> 352, -16 -> 353).
// format() placeholders: %d = next argument as a number, %s = next argument as a text id, %% = '%';
// an optional digit picks the argument (%2s = second argument). draw() fonts: 0 plain, 1 bold (medium), 2 small.
public final class Text
{
	private static final int NEGATIVE_BASE = 338;
	private static final int CHUNK = 64;

	private static final Font[] fonts =
	{
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL)
	};
	public static int lineHeight = fonts[0].getHeight();
	public static int repeatCount = 1;

	private static char[][] strings = new char[0][];
	private static char[][] pending;
	private static DataInputStream input;
	private static int position;
	private static int loadedLang = -1;
	private static int loadingLang = -1;
	private static boolean loaded;

	private Text()
	{
	}

	private static int language()
	{
		// The default language wins, and langIndex is used only when none is set. An out-of-range
		// value falls back to 0.
		int lang = WCP20103D.defaultLang;
		if (lang < 0)
		{
			lang = WCP20103D.langIndex;
		}
		if (lang < 0 || lang >= WCP20103D.LANG_CODES.length)
		{
			lang = 0;
		}
		return lang;
	}

	public static final boolean isLoaded()
	{
		return loaded;
	}

	// Reads one chunk of the string table; always false, so MenuScreen.measure() keeps loading the other resources.
	public static final boolean loadNext()
	{
		if (loaded)
		{
			return false;
		}
		try
		{
			if (input == null)
			{
				loadingLang = language();
				InputStream in = Text.class.getResourceAsStream("/" + WCP20103D.LANG_CODES[loadingLang] + ".utf8");
				// Falls back to /en.utf8 when the language file is missing.
				if (in == null)
				{
					in = Text.class.getResourceAsStream("/en.utf8");
				}
				input = new DataInputStream(in);
				pending = new char[input.readShort()][];
				position = 0;
			}
			// Reads at most CHUNK (64) strings per call, so loading spreads over frames.
			for (int end = position + CHUNK; position < pending.length && position < end; position++)
			{
				pending[position] = input.readUTF().toCharArray();
			}
			if (position < pending.length)
			{
				return false;
			}
		}
		catch (Throwable t)
		{
			// On any failure the strings read so far are kept, and the rest show as #id. If the
			// table was never started, the old strings stay.
			if (pending == null)
			{
				pending = strings;
			}
		}
		close();
		strings = pending;
		pending = null;
		loadedLang = loadingLang;
		loaded = true;
		return false;
	}

	private static void close()
	{
		try
		{
			input.close();
		}
		catch (Throwable t)
		{
		}
		input = null;
	}

	// Loading steps still to do.
	public static final int loadProgress()
	{
		if (loaded)
		{
			return 0;
		}
		if (pending == null)
		{
			// Before the file is opened, the table is assumed to hold NEGATIVE_BASE + 16 = 354
			// entries: (354 + 63) / 64 = 6 steps.
			return (NEGATIVE_BASE + 16 + CHUNK - 1) / CHUNK;
		}
		return (pending.length - position + CHUNK - 1) / CHUNK;
	}

	// Loads the table again (after a language change); the old strings stay in use until the new ones are read.
	public static final void reload()
	{
		if (input != null)
		{
			close();
		}
		pending = null;
		loaded = false;
	}

	public static final void update()
	{
		if (loaded && loadedLang != language())
		{
			reload();
		}
		if (!loaded)
		{
			loadNext();
		}
	}

	public static final int indexOf(int id)
	{
		if (id < 0)
		{
			return NEGATIVE_BASE - 1 - id;
		}
		return id;
	}

	public static final char[] get(int id)
	{
		int i = indexOf(id);
		if (i < strings.length && strings[i] != null)
		{
			// a copy: callers (e.g. the name entry label) may edit the array
			char[] s = new char[strings[i].length];
			System.arraycopy(strings[i], 0, s, 0, s.length);
			return s;
		}
		// A missing id shows as "#" plus the id, e.g. #-3.
		return ("#" + id).toCharArray();
	}

	public static final String getString(int id)
	{
		return new String(get(id));
	}

	/**
	 * %d and %s without a digit take the next argument. %1..%9 pick one directly without
	 * advancing: "%2s %d" with {5, 7} gives the text of id 7, then 5. A missing argument prints
	 * nothing, and any other character after % is printed as is.
	 */
	public static final char[] format(int id, int[] args)
	{
		char[] s = get(id);
		StringBuffer out = new StringBuffer(s.length + 16);
		int next = 0;
		for (int i = 0; i < s.length; i++)
		{
			char c = s[i];
			if (c != '%' || i + 1 >= s.length)
			{
				out.append(c);
				continue;
			}
			c = s[++i];
			int arg = next;
			if (c >= '1' && c <= '9' && i + 1 < s.length)
			{
				arg = c - '1';
				c = s[++i];
			}
			else if (c == 'd' || c == 's')
			{
				next++;
			}
			if (c == 'd' || c == 's')
			{
				if (args != null && arg < args.length)
				{
					if (c == 'd')
					{
						out.append(args[arg]);
					}
					else
					{
						out.append(get(args[arg]));
					}
				}
			}
			else
			{
				out.append(c);
			}
		}
		char[] result = new char[out.length()];
		out.getChars(0, result.length, result, 0);
		return result;
	}

	public static final int stringWidth(int id)
	{
		return width(get(id));
	}

	public static final int width(char[] s)
	{
		// Always measured in font 0, whatever font draw() uses.
		return fonts[0].charsWidth(s, 0, s.length);
	}

	// anchor: Graphics anchor bits; VCENTER (2) and a missing vertical/horizontal part are allowed.
	public static final void draw(Graphics g, char[] s, int len, int x, int y, int anchor, int font)
	{
		if (s == null)
		{
			return;
		}
		if (len < 0 || len > s.length)
		{
			len = s.length;
		}
		Font f = fonts[font >= 0 && font < fonts.length ? font : 0];
		// Text anchors cannot use VCENTER, so it becomes TOP with y raised by half the font
		// height.
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= f.getHeight() >> 1;
			anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
		}
		// drawChars needs both a vertical and a horizontal part once either is given.
		if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0)
		{
			anchor |= Graphics.TOP;
		}
		if ((anchor & (Graphics.LEFT | Graphics.RIGHT | Graphics.HCENTER)) == 0)
		{
			anchor |= Graphics.LEFT;
		}
		g.setFont(f);
		g.drawChars(s, 0, len, x, y, anchor);
	}

	public static final void resetClip(Graphics g)
	{
		g.setClip(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight);
	}

	public static final boolean isVisibleIn(Graphics g, int x, int y, int w, int h)
	{
		int cx = g.getClipX();
		int cy = g.getClipY();
		// Strict comparisons: a rectangle only touching the clip edge counts as outside.
		return x < cx + g.getClipWidth() && x + w > cx && y < cy + g.getClipHeight() && y + h > cy;
	}
}
