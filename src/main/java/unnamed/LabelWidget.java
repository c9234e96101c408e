/*
 * Shows either word-wrapped text or an image: measure sizes the widget from the wrap result or the
 * image, and paint draws each line from firstLine with a 1 px black shadow. In input mode,
 * handleKey edits the char array in place at the cursor and re-wraps it, and setInputMode and
 * setText make sure the field holds at least one character.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Text or image label (kind 7). Text is word-wrapped to the width and drawn with the system font; type 2 is a name-entry field.
public class LabelWidget extends Widget
{
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	/**
	 * Cycle order for name entry: 37 characters, with letters at 0..25, digits at 26..35 and a
	 * space at 36.
	 */
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ";
	public int highlight;
	public int state;
	private char[] text;
	/**
	 * Parallel arrays filled by wrap; only the first lineCount entries are used.
	 */
	private int[] lineStart = new int[0];
	private int[] lineLength = new int[0];
	private int lineCount;
	private int firstLine;
	/**
	 * A value of 0 or less means size to the content.
	 */
	private final int fixedWidth;
	private final int fixedHeight;
	private boolean singleLine;
	private int inputMode;
	private int cursor;

	public LabelWidget(int id, int type, int x, int y, int w, int h, int anchor, boolean input, boolean fixed)
	{
		super(id, 7, x, y, w, h, anchor);
		fixedWidth = w;
		fixedHeight = h;
		if(type == 2 || input)
		{
			inputMode = 1;
			styleFlags = 0x000F03FF;
		}
	}

	public void setText(char[] s, boolean single)
	{
		text = s;
		singleLine = single;
		if(inputMode != 0 && text != null)
		{
			if(text.length == 0)
			{
				// An input field is never empty; an empty text becomes "A", with the cursor on the
				// last character.
				text = new char[] {'A'};
			}
			cursor = text.length - 1;
		}
		relayout();
	}

	public String getText()
	{
		// Trailing spaces, such as unused slots at the end of a name, are dropped by the trim.
		return text == null ? "" : new String(text).trim();
	}

	public void setInputMode(int mode)
	{
		inputMode = mode;
		styleFlags = 0x000F03FF;
		if(text == null || text.length == 0)
		{
			text = new char[] {'A'};
			cursor = 0;
		}
	}

	public void clear()
	{
		text = null;
		imageId = -1;
		lineCount = 0;
		relayout();
	}

	public void scrollTo(int line)
	{
		// Only negative values are clamped. A line past lineCount simply draws nothing.
		firstLine = line < 0 ? 0 : line;
	}

	public int getTextHeight()
	{
		if(text == null && imageId != -1)
		{
			return fixedHeight > 0 ? fixedHeight : Widget.measureHeight(imageId);
		}
		return lineCount * font.getHeight();
	}

	public boolean measure()
	{
		if(text != null)
		{
			// Without a fixed width, text wraps at the screen width less a margin on each side,
			// and the widget then takes the width of its widest line.
			wrap(fixedWidth > 0 ? fixedWidth : ScreenManager.screenWidth - (Widget.MARGIN << 1));
			if(fixedWidth <= 0)
			{
				int w = 0;
				for(int i = 0; i < lineCount; i++)
				{
					int lw = font.charsWidth(text, lineStart[i], lineLength[i]);
					if(lw > w)
					{
						w = lw;
					}
				}
				width = w;
			}
			else
			{
				width = fixedWidth;
			}
			height = fixedHeight > 0 ? fixedHeight : lineCount * font.getHeight();
		}
		else if(imageId != -1)
		{
			int iw = Widget.measureWidth(imageId);
			int ih = Widget.measureHeight(imageId);
			width = fixedWidth > 0 ? fixedWidth : iw;
			height = fixedHeight > 0 ? fixedHeight : ih;
		}
		else
		{
			width = fixedWidth;
			height = fixedHeight;
		}
		return true;
	}

	private void wrap(int maxWidth)
	{
		int n = text.length;
		// Every line starts at a new position, plus possibly one empty line after a trailing
		// newline, so n+1 slots always suffice.
		int[] starts = new int[n + 1];
		int[] lengths = new int[n + 1];
		int count = 0;
		int pos = 0;
		while(pos < n)
		{
			int end = pos;
			int lastSpace = -1;
			while(end < n && text[end] != '\n')
			{
				if(text[end] == ' ')
				{
					lastSpace = end;
				}
				// A line breaks when the next character would exceed maxWidth, but it keeps at
				// least one character. singleLine turns this off, so then only newlines split the
				// text.
				if(!singleLine && font.charsWidth(text, pos, end - pos + 1) > maxWidth && end > pos)
				{
					break;
				}
				end++;
			}
			int len;
			int nextPos;
			// A width break falls back to the last space inside the line and drops that space. For
			// example, "AB CD" with "AB C" too wide gives "AB", then "CD". Otherwise the break is
			// mid-word, or at a newline, which is skipped.
			if(end < n && text[end] != '\n' && lastSpace > pos)
			{
				len = lastSpace - pos;
				nextPos = lastSpace + 1;
			}
			else
			{
				len = end - pos;
				nextPos = end < n && text[end] == '\n' ? end + 1 : end;
			}
			starts[count] = pos;
			lengths[count] = len;
			count++;
			pos = nextPos;
		}
		// A trailing newline adds an empty last line, so it counts toward the height.
		if(n > 0 && text[n - 1] == '\n')
		{
			starts[count] = n;
			lengths[count] = 0;
			count++;
		}
		lineStart = starts;
		lineLength = lengths;
		lineCount = count;
	}

	public void paint(Graphics g, int ax, int ay, boolean focused)
	{
		if(text == null)
		{
			if(imageId != -1)
			{
				Widget.drawFrame(g, imageId, imageX, imageY, width, height, ax, ay, anchor & ~64);
			}
			return;
		}
		g.setFont(font);
		int lh = font.getHeight();
		int lineY = top;
		for(int i = firstLine; i < lineCount; i++)
		{
			int lineX;
			int textAnchor;
			// Anchor bit 1 is HCENTER and bit 8 is RIGHT; each line is aligned on its own.
			if((anchor & 1) != 0)
			{
				lineX = left + (width >> 1);
				textAnchor = Graphics.TOP | Graphics.HCENTER;
			}
			else if((anchor & 8) != 0)
			{
				lineX = left + width;
				textAnchor = Graphics.TOP | Graphics.RIGHT;
			}
			else
			{
				lineX = left;
				textAnchor = Graphics.TOP | Graphics.LEFT;
			}
			if(lineLength[i] > 0)
			{
				g.setColor(0x000000);
				g.drawChars(text, lineStart[i], lineLength[i], lineX + 1, lineY + 1, textAnchor);
				g.setColor(highlight == 1 || inputMode != 0 && focused ? 0xFFD040 : 0xFFFFFF);
				g.drawChars(text, lineStart[i], lineLength[i], lineX, lineY, textAnchor);
			}
			// Underlines the character at the cursor on the line that contains it, offset by the
			// width of the text before it.
			if(inputMode != 0 && focused && cursor >= lineStart[i] && cursor < lineStart[i] + lineLength[i])
			{
				int lineW = font.charsWidth(text, lineStart[i], lineLength[i]);
				int x0 = (textAnchor & Graphics.HCENTER) != 0 ? lineX - (lineW >> 1) : (textAnchor & Graphics.RIGHT) != 0 ? lineX - lineW : lineX;
				int cx = x0 + font.charsWidth(text, lineStart[i], cursor - lineStart[i]);
				g.drawLine(cx, lineY + lh - 1, cx + font.charWidth(text[cursor]) - 1, lineY + lh - 1);
			}
			lineY += lh;
			if(fixedHeight > 0 && lineY - top >= fixedHeight + lh)
			{
				break;
			}
		}
	}

	// Name entry: up/down change the letter under the cursor, left/right move it, 0-9 type a digit.
	public int handleKey(int key, int count, boolean repeat)
	{
		if(inputMode == 0 || text == null)
		{
			return 0;
		}
		if(key == 17 || key == 19)
		{
			int at = CHARS.indexOf(Character.toUpperCase(text[cursor]));
			// Wraps within CHARS. Key 17 steps back one place. A character not in CHARS (index -1)
			// becomes 'A' with key 19 and '9' with key 17.
			at = (at + (key == 17 ? CHARS.length() - 1 : 1)) % CHARS.length();
			text[cursor] = CHARS.charAt(at);
		}
		else if(key == 16)
		{
			if(cursor > 0)
			{
				cursor--;
			}
		}
		else if(key == 18)
		{
			// Moving right from the last character appends an 'A', up to 10 characters.
			if(cursor == text.length - 1 && text.length < 10)
			{
				char[] longer = new char[text.length + 1];
				System.arraycopy(text, 0, longer, 0, text.length);
				longer[text.length] = 'A';
				text = longer;
			}
			if(cursor < text.length - 1)
			{
				cursor++;
			}
		}
		else if(key >= 0 && key <= 9)
		{
			text[cursor] = (char)('0' + key);
		}
		else
		{
			return 0;
		}
		relayout();
		// Any handled key re-wraps the text. Unhandled keys return 0.
		return 0x01000000;
	}
}
