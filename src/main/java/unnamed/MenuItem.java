/*
 * Menu entry widget whose behavior comes from a static table keyed by item id. Each row holds a
 * text position combined with group bits, and a packed word with the next state and a 24-bit
 * command argument. The constructor copies the group bits and argument from that row. onOpen
 * builds a child label, image or detail screen according to kindFlags, and measure sizes the entry
 * from that child. Selecting an entry previews its choice and shows soft keys, while handleKey
 * turns an accepted press into a result word built from the table's next state, per-item settings
 * changes and flag bits, then may rebuild the label and queue the argument's commands.
 */
package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Widget
{
	/**
	 * Child label that shows the text or image. onOpen creates it and onClose clears it, so
	 * measure, paint and refreshLayout expect onOpen to have run first.
	 */
	public LabelWidget view;
	/**
	 * Set by the creator. Bit 2 selects a text label, and 128 then centers it at half width. Bit 4
	 * selects an image label and bit 8 a detail screen. Bit 1 stops setViewBase from changing the
	 * highlight.
	 */
	private int kindFlags;
	/**
	 * Upper bits of the item's table row. 0x40000000 or 0x20000000 let presses act, and 0x20000000
	 * also rebuilds the entry after acting. 0x10000000 adds a bar under the text, and 0x100000
	 * lets initProgress load its value.
	 */
	private int groupBits;
	/**
	 * Bar fill numerator, read from the selection of the nearest image list in initProgress.
	 */
	private int barValue;
	/**
	 * Low 24 bits of the row's packed word; an accepted press queues it as commands when it is
	 * nonzero. Items 79, 86 and 87 set it to zero on their first press.
	 */
	private int argument;
	/**
	 * Bar denominator. It stays 0 until initProgress runs, and paint divides by it.
	 */
	private int barMax;

	// Columns: item id, text index | group bits, packed next state and arguments
	public static final int[][] ITEM_TABLE = 
	{
		{ 1,   encodeFlags(133, 1073741824), packEntry(12, 0, 0, 0) },
		{ 3,   encodeFlags(118, 1073741824), packEntry(38, 0, 0, 0) },
		{ 5,   encodeFlags(18, 1073741824),  packEntry(10, 0, 0, 0) },
		{ 6,   encodeFlags(316, 1073741824), packEntry(93, 0, 0, 0) },
		{ 8,   encodeFlags(13, 1073741824),  packEntry(15, 0, 0, 0) },
		{ 9,   encodeFlags(120, 1073741824), packEntry(13, 0, 0, 0) },
		{ 11,  encodeFlags(36, 1073741824),  packEntry(24, 2, 0, 0) },
		{ 13,  encodeFlags(17, 536870912),   packEntry(-1, 0, 0, 0) },
		{ 108, encodeFlags(-16, 536870912),  packEntry(-1, 0, 0, 0) },
		{ 14,  encodeFlags(192, 536870912),  packEntry(-1, 0, 0, 0) },
		{ 15,  encodeFlags(323, 536870912),  packEntry(-1, 0, 0, 0) },
		{ 103, encodeFlags(194, 536870912),  packEntry(-1, 0, 0, 0) },
		{ 16,  encodeFlags(308, 1073741824), packEntry(6, 0, 0, 0) },
		{ 17,  encodeFlags(126, 1073741824), packEntry(83, 0, 0, 0) },
		{ 18,  encodeFlags(52, 1073741824),  packEntry(16, 0, 0, 0) },
		{ 19,  encodeFlags(123, 1073741824), packEntry(17, 0, 0, 0) },
		{ 20,  encodeFlags(124, 1073741824), packEntry(18, 0, 0, 0) },
		{ 21,  encodeFlags(20, 1073741824),  packEntry(20, 0, 0, 0) },
		{ 22,  encodeFlags(73, 1073741824),  packEntry(19, 0, 0, 0) },
		{ 105, encodeFlags(73, 1073741824),  packEntry(53, 0, 0, 0) },
		{ 23,  encodeFlags(302, 1073741824), packEntry(21, 0, 0, 0) },
		{ 24,  encodeFlags(115, 1073741824), packEntry(22, 0, 0, 0) },
		{ 25,  encodeFlags(287, 1073741824), packEntry(23, 0, 0, 0) },
		{ 26,  encodeFlags(139, 1073741824), packEntry(55, 0, 0, 0) },
		{ 27,  encodeFlags(140, 1073741824), packEntry(56, 0, 0, 0) },
		{ 28,  encodeFlags(138, 1073741824), packEntry(54, 0, 0, 0) },
		{ 29,  encodeFlags(46, 1073741824),  packEntry(29, 0, 0, 0) },
		{ 36,  encodeFlags(79, 1073741824),  packEntry(25, 0, 0, 0) },
		{ 37,  encodeFlags(139, 1073741824), packEntry(7, 0, 0, 0) },
		{ 38,  encodeFlags(140, 1073741824), packEntry(7, 0, 0, 0) },
		{ 39,  encodeFlags(138, 1073741824), packEntry(7, 0, 0, 0) },
		{ 40,  encodeFlags(309, 1073741824), packEntry(4, 0, 0, 0) },
		{ 30,  encodeFlags(107, 1073741824), packEntry(30, 0, 0, 0) },
		{ 46,  encodeFlags(134, 1073741824), packEntry(40, 0, 0, 0) },
		{ 47,  encodeFlags(135, 1073741824), packEntry(40, 0, 0, 0) },
		{ 48,  encodeFlags(317, 1073741824), packEntry(98, 0, 0, 0) },
		{ 49,  encodeFlags(74, 269484032),   packEntry(-1, 0, 0, 0) },
		{ 50,  encodeFlags(75, 269484032),   packEntry(-1, 0, 0, 0) },
		{ 51,  encodeFlags(76, 269484032),   packEntry(-1, 0, 0, 0) },
		{ 52,  encodeFlags(77, 269484032),   packEntry(-1, 0, 0, 0) },
		{ 53,  encodeFlags(78, 269484032),   packEntry(-1, 0, 0, 0) },
		{ 55,  encodeFlags(250, 1073741824), packEntry(-1, 154, 0, 0) },
		{ 65,  encodeFlags(199, 1073741824), packEntry(-1, 0, 0, 0) },
		{ 56,  encodeFlags(107, 1073741824), packEntry(-1, 154, 0, 0) },
		{ 57,  encodeFlags(208, 1073741824), packEntry(25, 0, 0, 0) },
		{ 58,  encodeFlags(19, 1073741824),  packEntry(-1, 2, 0, 0) },
		{ 59,  encodeFlags(3, 1073741824),   packEntry(34, 0, 0, 0) },
		{ 60,  encodeFlags(144, 1073741824), packEntry(85, 0, 0, 0) },
		{ 61,  encodeFlags(157, 1073741824), packEntry(-1, 6, 2, 0) },
		{ 64,  encodeFlags(157, 1073741824), packEntry(96, 0, 0, 0) },
		{ 62,  encodeFlags(171, 1073741824), packEntry(-1, 6, 2, 0) },
		{ 63,  encodeFlags(155, 1073741824), packEntry(-1, 0, 0, 0) },
		{ 66,  encodeFlags(53, 1073741824),  packEntry(-1, 0, 0, 0) },
		{ 70,  encodeFlags(46, 1073741824),  packEntry(45, 0, 0, 0) },
		{ 71,  encodeFlags(250, 1073741824), packEntry(46, 0, 0, 0) },
		{ 72,  encodeFlags(250, 1073741824), packEntry(-1, 0, 0, 0) },
		{ 7,   encodeFlags(116, 1073741824), packEntry(44, WCP20103D.debugFlag ? 10 : 9, 0, 0) },
		{ 74,  encodeFlags(51, 1073741824),  packEntry(-1, 6, 2, 0) },
		{ 76,  encodeFlags(19, 1073741824),  packEntry(29, 0, 0, 0) },
		{ 78,  encodeFlags(81, 1073741824),  packEntry(33, 0, 0, 0) },
		{ 80,  encodeFlags(82, 1073741824),  packEntry(-1, 154, 13, 0) },
		{ 81,  encodeFlags(83, 1073741824),  packEntry(-1, 154, 14, 0) },
		{ 82,  encodeFlags(84, 1073741824),  packEntry(-1, 154, 15, 0) },
		{ 83,  encodeFlags(85, 1073741824),  packEntry(-1, 154, 16, 0) },
		{ 84,  encodeFlags(305, 1073741824), packEntry(-1, 26, 17, 0) },
		{ 85,  encodeFlags(306, 1073741824), packEntry(-1, 26, 18, 0) },
		{ 79,  encodeFlags(87, 1073741824),  packEntry(-1, 0, 0, 0) },
		{ 86,  encodeFlags(88, 1073741824),  packEntry(-1, 0, 0, 0) },
		{ 87,  encodeFlags(86, 1073741824),  packEntry(-1, 0, 0, 0) },
		{ 88,  encodeFlags(90, 1073741824),  packEntry(-1, 2, 0, 0) },
		{ 89,  encodeFlags(45, 1073741824),  packEntry(95, 0, 0, 0) },
		{ 90,  encodeFlags(23, 1073741824),  packEntry(-1, 2, 25, 0) },
		{ 93,  encodeFlags(91, 1073741824),  packEntry(-1, 2, 28, 0) },
		{ 94,  encodeFlags(307, 1073741824), packEntry(-1, 2, 30, 0) },
		{ 99,  encodeFlags(96, 1073741824),  packEntry(8, 31, 0, 0) },
		{ 95,  encodeFlags(53, 1073741824),  packEntry(41, 0, 0, 0) },
		{ 96,  encodeFlags(53, 1073741824),  packEntry(13, 0, 0, 0) },
		{ 97,  encodeFlags(53, 1073741824),  packEntry(13, 32, 0, 0) },
		{ 98,  encodeFlags(53, 1073741824),  packEntry(28, 0, 0, 0) },
		{ 101, encodeFlags(100, 1073741824), packEntry(-1, 130, 35, 0) },
		{ 102, encodeFlags(102, 1073741824), packEntry(43, 0, 0, 0) },
		{ 104, encodeFlags(102, 1073741824), packEntry(-1, 35, 0, 0) },
		{ 41,  encodeFlags(46, 1073741824),  packEntry(42, 0, 0, 0) },
		{ 10,  encodeFlags(121, 1073741824), packEntry(82, 0, 0, 0) },
		{ 106, encodeFlags(4, 1073741824),   packEntry(2, 0, 0, 0) },
		{ 107, encodeFlags(5, 1073741824),   packEntry(2, 0, 0, 0) },
		{ 109, encodeFlags(168, 1073741824), packEntry(-1, 38, 2, 0) }
	};

	/**
	 * Item ids that open a detail screen, each paired with the state that screen is built with.
	 */
	private static final int[][] STATE_MAP = 
	{
		{ 55, 1  },
		{ 56, 16 },
		{ 57, 17 },
		{ 65, 4  }
	};

	/**
	 * Linear scan returning the first row with this id, or -1. Every table lookup goes through it,
	 * so a duplicate id would shadow its later rows.
	 */
	private static int indexOf(int id)
	{
		for (int i = 0; i < ITEM_TABLE.length; i++)
		{
			if (ITEM_TABLE[i][0] == id)
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Joins the position from Text.indexOf with group bits, and an unknown text id falls back to
	 * position 0. computeOffset reads the position back from the low 16 bits, so it must stay
	 * below 0x10000 to keep clear of the group bits. Example: flags 0x10100000 (269484032) mark a
	 * bar row.
	 */
	private static final int encodeFlags(int textId, int flags)
	{
		int idx;
		if ((idx = Text.indexOf(textId)) < 0)
		{
			idx = 0;
		}
		return idx | flags;
	}

	// Packs (next + 1) into the top byte followed by three argument bytes
	private static final int packEntry(int next, int high, int mid, int low)
	{
		int result;

		// Storing next + 1 lets -1 (no next state) be encoded as a top byte of 0. Example:
		// packEntry(-1, 154, 13, 0) gives top byte 0 and argument 154 << 16 | 13 << 8 = 0x9A0D00.
		// An argument above 255 would spill into the neighbouring byte.
		result = (next + 1) << 24 | high << 16 | mid << 8;
		return result | low;
	}

	private static final int getNextState(int id)
	{
		// Items 37, 38 and 39 go to state 7 instead of their table value while the speed reads 1.
		if ((id == 38 || id == 37 || id == 39) && FormationManager.getSpeed(-1) == 1)
		{
			return 7;
		}
		int idx = indexOf(id);
		// Undoes the +1 from packEntry: a top byte of 13 yields 12, and a top byte of 0 yields -1.
		// A missing row also yields -1.
		return idx < 0 ? -1 : ((ITEM_TABLE[idx][2] >> 24) & 0xFF) - 1;
	}

	private static final int getArgument(int id)
	{
		int idx = indexOf(id);
		// Example: the row for id 99, packEntry(8, 31, 0, 0), gives 31 << 16 = 0x1F0000.
		return idx < 0 ? 0 : ITEM_TABLE[idx][2] & 0xFFFFFF;
	}

	private static final int getGroup(int id)
	{
		int idx = indexOf(id);
		// Clears the text position and keeps only the group bits. A missing id gets 0, which turns
		// off every key action.
		return idx < 0 ? 0 : ITEM_TABLE[idx][1] & ~0xFFFF;
	}

	/**
	 * Returns -1 for ids not in STATE_MAP.
	 */
	private static final int lookupState(int id)
	{
		for (int i = 0; i < STATE_MAP.length; i++)
		{
			if (STATE_MAP[i][0] == id)
			{
				return STATE_MAP[i][1];
			}
		}
		return -1;
	}

	private static final int computeOffset(int id, int idx)
	{
		// Score rows use idx directly as the row index into Counters.current, not as a text
		// position.
		if (id == 104 || id == 72)
		{
			return idx;
		}
		int row = indexOf(id);
		int base = row < 0 ? 0 : ITEM_TABLE[row][1] & 0xFFFF;
		
		switch (id)
		{
		case 40:
		case 57:
		case 65:
		case 71:
		case 99:
			// These items cover consecutive texts, one per list position: with base b, position 2
			// shows text b + 2.
			return base + idx;
		case 95:
		case 96:
		case 97:
		case 98:
			// Fixed text positions that start at 53 and step by two, so position 3 gives 59.
			return 53 + idx * 2;
		}
		
		return base;
	}

	/**
	 * For toggle items 13, 15 and 108, the single format argument is 15 when the setting is on and
	 * 16 when it is off. Item 103 formats the current level. Items 72 and 104 build "rank name
	 * score" from row val of the score tables. Anything else is plain text at position val.
	 */
	private static char[] buildLabel(int id, int val)
	{
		int[] args = new int[1];
		
		switch (id)
		{
		case 13:
			args[0] = 16;
			if (Settings.soundOn)
			{
				args[0] = 15;
			}
			return Text.format(val, args);
			
		case 15:
			args[0] = 16;
			if (Settings.hintsOn)
			{
				args[0] = 15;
			}
			return Text.format(val, args);

		case 72:
		case 104:
		{
			Stats stats = Counters.current;
			String str = Integer.toString(stats.ranks[val]) + " " + stats.names[val] + " " + Integer.toString(stats.scores[val]);
			return str.toCharArray();
		}
			
		case 103:
			args[0] = Settings.level;
			return Text.format(val, args);
			
		case 108:
			args[0] = 16;
			if (Settings.autoOn)
			{
				args[0] = 15;
			}
			return Text.format(val, args);
		}
		return Text.get(val);
	}

	/**
	 * Items 95 to 98 report the slider kind; all others report 0.
	 */
	public static final int getKindMask(int id)
	{
		switch (id)
		{
		case 95:
		case 96:
		case 97:
		case 98:
			return Widget.sliderKind;
		}
		return 0;
	}

	public MenuItem(int item, int index, int kindFlags, int x, int y, int w, int h, int anchor)
	{
		// Group bits and argument come from the table row of item. An id without a row gets 0 for
		// both and never acts on keys.
		super(item, 4, x, y, w, h, anchor);
		this.groupBits = getGroup(item);
		this.index = index;
		this.styleFlags = -1073721312;
		this.argument = getArgument(item);
		setFlag(4613, true);
		this.kindFlags = kindFlags;
	}

	/**
	 * A missing row, or a row whose second column is negative, is never enabled. Cases that break
	 * out fall to the final false: for example, item 6 appears only when the catalog URL is set,
	 * and item 9 only once a team was chosen. Ids without a case are enabled.
	 */
	public static final boolean isEnabled(int item, int listId, int index)
	{
		int idx = indexOf(item);
		
		if (idx < 0 || ITEM_TABLE[idx][1] < 0)
		{
			return false;
		}
		
		switch (item)
		{
		case 6:
			if (WCP20103D.catalogUrl != null)
			{
				return true;
			}
			break;
			
		case 9:
			if (Settings.teamChosen)
			{
				return true;
			}
			break;
			
		case 12:
			if (!WCP20103D.debugFlag)
			{
				return true;
			}
			return false;
			
		case 13:
			if (listId == 21 || listId == 4)
			{
				return true;
			}
			return false;
			
		case 14:
			return false;
			
		case 15:
			return true;
			
		case 16:
			return WCP20103D.multiLang;
			
		case 20:
			return true;
			
		case 23:
			return true;
			
		case 25:
		case 36:
		case 41:
		case 57:
			return true;
			
		case 29:
			return true;

		case 40:
			if (WCP20103D.isLangSupported(index))
			{
				return true;
			}
			break;
			
		case 48:
			return WCP20103D.flagT;
			
		case 59:
			if (FormationManager.getSpeed(-1) == 2)
			{
				return true;
			}
			return false;
			
		case 64:
			if (ActionList.current() != null)
			{
				if (FormationManager.getSpeed(-1) == 2 && !ActionList.current().isDirty() && ActionList.current().isDone())
				{
					return true;
				}
				return false;
			}
			break;
			
		case 70:
			return true;
			
		case 76:
			// Enabled when the current score beats the first limit for this formation and a next
			// formation exists below the count of 15.
			if (FormationManager.getCurrent().getScore() > FormationManager.challengeLimits[FormationManager.currentFormation][0] && FormationManager.currentFormation + 1 < 15)
			{
				return true;
			}
			return false;
			
		case 78:
			return Settings.extraMenu;

		case 79:
			if (ActionList.currentShot() != null && BattleScreen.screenState == 0)
			{
				return true;
			}
			return false;
			
		case 80:
		case 81:
		case 82:
		case 83:
			if (ActionList.currentFrame() != null)
			{
				return true;
			}
			return false;
			
		case 84:
		case 85:
			if (ActionList.current() != null && FormationManager.getSpeed(-1) == 2)
			{
				return true;
			}
			return false;
			
		case 87:
			if (ActionList.currentShot() != null && ActionList.currentFrame() != null)
			{
				return true;
			}
			return false;
			
		case 88:
			return true;
			
		case 89:
			return false;
			
		case 99:
			// Checks unlock slot index + 5, so list position 1 checks slot 6.
			return Checker.isUnlocked(6 + index - 1);
			
		case 101:
			return false;
			
		case 103:
			return true;
			
		case 108:
			return false;
			
		default:
			return true;
		}
		return false;
	}

	/**
	 * Per-entry check that gates both the key action and the soft keys offered on selection. Ids
	 * without a case are always available.
	 */
	private boolean isActionAvailable()
	{
		switch (id)
		{
		case 40:
			// A language row acts only when it names a language other than the current setting.
			if (Settings.language != index)
			{
				return true;
			}
			return false;

		case 55:
			if (Counters.getLevel(index, -1) != -2)
			{
				return true;
			}
			return false;

		case 56:
			if (Counters.getCurrentLevel() != -2)
			{
				return true;
			}
			return false;

		case 57:
		case 65:
			return false;

		case 95:
		case 97:
		case 98:
			return Checker.isUnlocked(this.index);
			
		case 96:
			// The second slot only accepts an unlocked type that differs from the one in slot 0.
			if (Checker.isUnlocked(this.index) && FormationManager.getSlotType(0) != this.index)
			{
				return true;
			}
			return false;

		case 104:
			if (Counters.current.entries[index] != null)
			{
				return true;
			}
			return false;
		}
		return true;
	}

	/**
	 * Reapplies the side effects of a changed setting, then rebuilds the label from scratch:
	 * refresh, onOpen to reset the text, measure, and a scroll back to the start, leaving both
	 * entry and label inactive.
	 */
	public final void refreshLayout()
	{
		switch (id)
		{
		case 13:
			if (Settings.soundOn)
			{
				// With sound switched on, list 4 resumes playback and other lists start it.
				if (parent.id == 4)
				{
					Player2.resume();
				}
				else
				{
					Player2.play(1, 1);
				}
			}
			else
			{
				Player2.stop();
			}
			break;
			
		case 103:
			Board.setMode(Settings.level);
			break;
		}
		
		refresh();
		onOpen();
		measure();
		
		view.measure();
		view.scrollTo(0);
		setActive(false);
		view.setActive(false);
		updateFocus(true, focused);
	}

	private void prepareView()
	{
		// computeOffset picks the text position or score row, and buildLabel turns it into
		// characters.
		int val = computeOffset(id, index);
		char[] txt = buildLabel(id, val);
		
		view.setText(txt, false);
	}

	private void updateFrame()
	{
		switch (id)
		{
		case 95:
		case 96:
		case 97:
		case 98:
			if (Checker.isUnlocked(index))
			{
				// An unlocked type shows its own image; a locked one shows image 10.
				view.setImage(0x20000000 | Widget.getImageId(index, true), 0, 0);
			}
			else
			{
				view.setImage(0x20000000 | Widget.getImageId(10, true), 0, 0);
			}
			break;
		}
	}

	private void setViewBase(int val)
	{
		if (view == null || (kindFlags & 1) != 0)
		{
			return;
		}

		view.highlight = val;
	}

	/**
	 * Only rows with 0x100000 load a value. barMax is set to 100 before the parent checks, so a
	 * detached entry keeps its previous barValue. The grandparent is searched for an image list
	 * with ids 33 through 36, and the first one found wins; with none, the value is 0.
	 */
	public final void initProgress()
	{
		if ((groupBits & 0x100000) == 0)
		{
			return;
		}
		
		barMax = 100;
		int childId = 33;
		if (parent == null || parent.parent == null)
		{
			return;
		}
		ImageWidget image = (ImageWidget)parent.parent.findChild(2, 33);
		
		while (image == null && childId < 36)
		{
			image = (ImageWidget)parent.parent.findChild(2, ++childId);
		}
		
		// Example: a cost of 40 fills 40 percent of the bar's track in paint.
		barValue = image == null ? 0 : Player3.costAt(image.selectedIndex, index);
	}

	public final void onDeselected()
	{
		setViewBase(0);
		setSoftKeys(-1);
	}

	/**
	 * Previews the highlighted choice before it is confirmed, then highlights the label. Soft keys
	 * 3 appear only when the parent list is open and isActionAvailable agrees.
	 */
	public final void onSelected()
	{
		switch (id)
		{
		case 37:
			FormationManager.setMode(1);
			FormationManager.layout(BaseScreen.sprites, 2, false);
			break;

		case 38:
			FormationManager.setMode(2);
			FormationManager.layout(BaseScreen.sprites, 2, false);
			break;

		case 39:
			FormationManager.setMode(0);
			FormationManager.layout(BaseScreen.sprites, 2, false);
			break;

		case 55:
			ActionList.setCurrent(ActionList.newTarget(index));
			FormationManager.layout(BaseScreen.sprites, 2, false);
			break;

		case 56:
			FormationManager.setMode(index);
			break;

		case 95:
		case 97:
		case 98:
			FormationManager.setSlotType(0, index);
			Board.clear();
			
			if (Checker.isUnlocked(index))
			{
				Board.setSlot(0, index);
			}
			
			Board.setValue(0, FormationManager.getSlot(0).getCost());
			break;

		case 96:
			FormationManager.setSlotType(1, index);
			Board.clear();
			
			if (Checker.isUnlocked(index))
			{
				Board.setSlot(1, index);
			}
			
			Board.setValue(1, FormationManager.getSlot(1).getCost());
			break;
			
		case 99:
			// The board mode is one above the position. Positions 1 and 3 set their own values and
			// stop there; other positions set slot 0 to 0 for position 0 or to 4 otherwise. Every
			// path ends by updating the camera.
			Board.setMode(index + 1);
			
			if (index == 1)
			{
				Board.setValue(1, 5);
				SceneManager.updateCamera();
				break;
			}
			
			if (index == 3)
			{
				Board.setRange(6, 183.0f, 1.2f);
				Board.setRange(7, 177.0f, 1.3f);
				Board.setRange(8, 168.0f, 1.4f);
				Board.setRange(9, 163.0f, 1.1f);
				SceneManager.updateCamera();
				break;
			}
			
			if (index == 0)
			{
				Board.setValue(0, 0);
			}
			else
			{
				Board.setValue(0, 4);
			}
			
			SceneManager.updateCamera();
			break;
			
		case 104:
		{
			ActionList.setCurrent(null);
			
			if (FormationManager.snapshots == null)
			{
				// Allocated once with 16 entries and reused for every saved entry loaded later.
				FormationManager.snapshots = new Particle[16];
			}
			
			int cnt;
			
			// fill returns -1 when the entry cannot be loaded, and the selection then changes
			// nothing beyond clearing the action list.
			if ((cnt = Counters.current.fill(index, FormationManager.snapshots)) == -1)
			{
				break;
			}
			
			FormationManager.setState(FormationManager.savedState = Counters.current.getSavedState(index)); FormationManager.savedCounter = cnt;
			FormationManager.layout(BaseScreen.sprites, 2, false);
			
			BattleScreen.setupRack(FormationManager.snapshots, Counters.current.getSavedState(index), FormationManager.savedCounter);
			FormationManager.mode = FormationManager.getMode(Counters.current.getSavedState(index)) == 0 ? 10 : 16;
			break;
		}
		}
		setViewBase(1);
		if (((ImageWidget)parent).isOpen() && isActionAvailable())
		{
			setSoftKeys(3);
		}
	}

	public final int getProgress()
	{
		return 0;
	}

	/**
	 * Builds or updates the child that kindFlags asks for. A text label is created once and gets
	 * its text reset on each call, and an image label is created once, but a detail screen is
	 * added on every call. Unless flag 0x800000 is set, the entry is then laid out again.
	 */
	public final void onOpen()
	{
		if ((kindFlags & 2) != 0)
		{
			if (view == null)
			{
				if ((kindFlags & 128) != 0)
				{
					view = new LabelWidget(-1, 1, width >> 1, 0, width, height, anchor, false, false);
				}
				else
				{
					view = new LabelWidget(-1, 1, baseX, 0, width, height, anchor, false, false);
				}
				addChild(view, false, false);				
			}
			prepareView();
		}
		else if ((kindFlags & 4) != 0)
		{
			if (view == null)
			{
				view = new LabelWidget(-1, 1, 0, 0, width, height, 0, false, false);
				addChild(view, false, false);
			}
		}
		else if ((kindFlags & 8) != 0)
		{
			DetailScreen screen = new DetailScreen(lookupState(id), width >> 1, height >> 1, width, height, 3, false, false);
			addChild(screen, false, false);
		}
		
		if (!hasFlag(0x800000))
		{
			relayout();
			setOption(8192, true);
		}
	}

	public final void onShow()
	{
	}

	/**
	 * When focus is restored, the parent list selects this entry again.
	 */
	public final void onFocus(boolean restored)
	{
		if (restored)
		{
			((ImageWidget)parent).select(this);
		}
	}

	public final void refresh()
	{
		refreshBase();
	}

	/**
	 * Entries with 0x800000 keep their size. Image entries pick their frame and take the label's
	 * size. Text entries take the text height, plus 5 pixels and a loaded bar value for bar rows.
	 * Detail entries keep their size.
	 */
	public final boolean measure()
	{
		if (hasFlag(0x800000))
		{
			return true;
		}
		
		if ((kindFlags & 4) != 0)
		{
			updateFrame();
			width = view.width;
			height = view.height;
		}
		else if ((kindFlags & 8) == 0)
		{
			height = view.getTextHeight();
			if ((groupBits & 0x10000000) != 0)
			{
				height += 5;
				initProgress();
			}
		}
		
		return true;
	}

	public final void onClose()
	{
		// Dropping the label makes the next onOpen create a fresh one.
		view = null;
		releaseChildren();
	}

	/**
	 * Every return carries 0x1000000. Only unrepeated key kinds 12 or 14, on acting rows where
	 * isActionAvailable holds, do anything; otherwise the result is just 0x1000000.
	 */
	public final int handleKey(int code, int count, boolean repeat)
	{
		int ret = 0;
		int keyKind = getKindOf(code);
		
		if ((groupBits & 0x60000000) != 0 && (keyKind == 14 || keyKind == 12) && isActionAvailable() && !repeat)
		{
			int nextState;
			
			if ((nextState = getNextState(id)) != -1)
			{
				// A next state with bit 0x40 is reported with the sign bit instead of the two flag
				// bits. Next state 83 (0x53) becomes 0x13 | 0x80000000, while next state 12
				// becomes 0x5000000C.
				if ((nextState & 0x40) != 0)
				{
					nextState &= ~0x40;
					ret = nextState | 0x80000000;
				}
				else
				{
					ret = nextState | 0x10000000 | 0x40000000;
				}
			}
			
			switch (id)
			{
			case 1:
				FormationManager.setSpeed(1);
				ret |= 0x2000000;
				FormationManager.setCount(2);
				break;
				
			case 3:
				FormationManager.setSpeed(0);
				ActionList.setCurrent(ActionList.newNeutral());
				
				if (Settings.teamChosen)
				{
					// Once a team is chosen, the low byte is replaced with state 0x34 (52) and the
					// flag bits are kept.
					ret = ret & ~0xFF | 0x34;
				}
				break;
				
			case 9:
				ActionList.setCurrent(ActionList.newNeutral());
				BattleScreen.resumeSaved();
				FormationManager.setSlotType(0, BallSequence.target);
				break;
				
			case 10:
				// Fixed result 0x80000012, replacing the table's next state.
				ret = -2147483630;
				break;
				
			case 13:
				Settings.soundOn = !Settings.soundOn;
				MenuScreen2.save();
				break;
				
			case 14:
				Settings.vibrateOn = !Settings.vibrateOn;
				MenuScreen2.save();
				break;
				
			case 15:
				Settings.hintsOn = !Settings.hintsOn;
				MenuScreen2.save();
				break;
				
			case 37:
				FormationManager.setMode(1);
				if (parent.parent.id == 8)
				{
					ret = ret & ~0xFF | 0x27;
				}
				break;
				
			case 38:
				FormationManager.setMode(2);
				if (parent.parent.id == 8)
				{
					ret = ret & ~0xFF | 0x27;
				}
				break;
				
			case 39:
				FormationManager.setMode(0);
				if (parent.parent.id == 8)
				{
					ret = ret & ~0xFF | 0x27;
				}
				break;
				
			case 40:
			{
				// With no language stored yet, picking a different one switches the display
				// language and refreshes the screen, while picking the default replaces the next
				// state with 4. Both paths store and save the choice.
				if (Settings.language == -1)
				{
					if (index != WCP20103D.defaultLang)
					{
						WCP20103D.defaultLang = index;
						WCP20103D.screen.refresh();
					}
					else
					{
						ret = ret & ~0xFF | 0x4 | 0x10000000 | 0x40000000;
					}
					
					WCP20103D.defaultLang = index;
					Settings.language = WCP20103D.defaultLang;
					MenuScreen2.save();
				}
				else
				{
					if (index != Settings.language)
					{
						WCP20103D.defaultLang = index;
						// Switching away from a stored language returns only the sign bit and
						// drops the table's next state.
						ret = -2147483648;
					}
				}
				break;
			}
				
			case 46:
				FormationManager.setController(0, 0);
				FormationManager.setController(1, 1);
				break;
				
			case 47:
				FormationManager.setController(0, 0);
				FormationManager.setController(1, 0);
				break;
				
			case 55:
				FormationManager.setCount(1);
				FormationManager.setSpeed(2);
				SoundPlayer.stopIfDelayed(0);
				ActionList.setCurrent(ActionList.newTarget(index));
				Settings.player = index;
				break;
				
			case 56:
				FormationManager.setCount(1);
				FormationManager.setSpeed(3);
				ActionList.setCurrent(ActionList.newMarker(index));
				SoundPlayer.stopIfDelayed(0);
				break;
				
			case 58:
				ret = 285212672;
				break;
				
			case 63:
				// Falls through to add 0x11000000, as items 61 and 74 do.
				ActionList.setClamped(FormationManager.getIndex() ^ 1);
				
			case 61:
			case 74:
				ret |= 0x11000000;
				break;
				
			case 62:
				ActionList.setClamped(FormationManager.getIndex() ^ 1);
				break;
				
			case 71:
				Counters.load(1 + index, false);
				
				if (Counters.current.count <= 0)
				{
					// An empty score table gives 0x8000001A instead of the table's next state.
					ret = -2147483622;
				}
				break;
				
			case 79:
				SceneManager.updateEffects();
				BaseScreen.debugBall = 0;
				ScreenManager.debugPage = 13;
				// Cleared so the command queue below is skipped, on this press and every later
				// press of this entry.
				this.argument = 0;
				ret |= 0x20000000;
				break;
				
			case 86:
				SceneManager.updateEffects();
				ScreenManager.debugPage = 11;
				this.argument = 0;
				ret |= 0x20000000;
				break;
				
			case 87:
				ScreenManager.debugPage = 14;
				this.argument = 0;
				ret |= 0x20000000;
				break;
				
			case 88:
				MenuScreen.gameScreen.showMessage(25, null, null, -1, null);
				break;
				
			case 95:
				// The low byte becomes state 0xD (13) when controller 1 is set to 1. This case
				// falls through to 97 and 98, which also set the team and slot 0.
				if (FormationManager.getController(1) == 1)
				{
					ret = ret & ~0xFF | 0xD;
				}
				Settings.team = index;
				ActionList.setCurrent(ActionList.newPair(index, -1));
				
			case 97:
				// The id check stops the fall-through from 95 from marking the team as chosen.
				if (id == 97)
				{
					Settings.teamChosen = true;
					BallSequence.target = index;
				}
				
			case 98:
				Settings.team = index;
				FormationManager.setSlotType(0, index);
				break;
				
			case 96:
				ActionList.setCurrent(ActionList.newPair(FormationManager.getSlotType(0), index));
				break;
				
			case 99:
				FormationManager.lastMode = index;
				break;
				
			case 102:
				Counters.load(0, false);
				
				if (Counters.current.count <= 0)
				{
					ret = -2147483622;
				}
				break;
				
			case 103:
				Settings.level++;
				
				// Cycles the level through 0 to 4: from 4, the increment wraps to 0.
				if (Settings.level >= 5)
				{
					Settings.level = 0;
				}
				
				MenuScreen2.save();
				break;
				
			case 106:
				Settings.soundOn = true;
				MenuScreen2.save();
				break;
				
			case 107:
				Settings.soundOn = false;
				MenuScreen2.save();
				break;
				
			case 108:
				Settings.autoOn = !Settings.autoOn;
				MenuScreen2.save();
				break;
			}
			
			// Rebuilds the label so a toggled setting shows its new text.
			if ((groupBits & 0x20000000) != 0)
			{
				refreshLayout();
			}
			
			if (argument != 0)
			{
				ret |= 0x12000000;
				IconWidget.queueCommands(argument);
			}
		}
		
		return ret | 0x1000000;
	}

	public final int filterResult(int result)
	{
		return result;
	}

	public final void update(int value)
	{
	}

	/**
	 * Draws a debug outline when debug flag 0x40 is set. For bar rows only, it then draws a
	 * 5-pixel fill one pixel below the text.
	 */
	public final void paint(Graphics gfx, int offsetX, int offsetY, boolean focused)
	{
		if ((ScreenManager.debugFlags & 0x40) != 0)
		{
			Effects.drawRect(gfx, left, top, width, height, 16719904);
		}
		
		if ((groupBits & 0x10000000) == 0)
		{
			return;
		}
		
		int barWidth = width - 2;
		// Example: width 102 gives a 100-pixel track, and barValue 40 over barMax 100 fills 40
		// pixels. barMax comes from initProgress, which measure runs for bar rows.
		int fillWidth = barWidth * barValue / barMax;
		gfx.setColor(10168874);
		
		int cx = left + 1;
		int textHeight = view.getTextHeight();
		
		gfx.fillRect(cx, 1 + (offsetY + textHeight), fillWidth, 5);
	}

	public final void paintOverlay(Graphics gfx)
	{
	}

	public final void onChildOpened(Widget child)
	{
	}

	public final void onChildClosed(Widget child)
	{
	}
}
