/*
 * A container widget that builds its children in stages. onOpen creates the soft-key panels and
 * menu bar; then each repeated measure call adds the game screen, layouts and panels, or loads
 * text, sizes or math data, one step at a time. Child layouts are stacked through their order
 * field: 1 marks the active one, 0 a closed one, and when one closes the highest remaining order
 * is shown. Award notices become dialogs shown one at a time, and soft-key modes of the focused
 * chain are mapped to panel icons.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Widget implements CommandListener
{
	public static BattleScreen gameScreen = null;
	public static Layout bar = null;
	public static Layout shop = null;
	public static Layout help = null;
	public static Layout options = null;
	public static IconWidget leftPanel = null;
	public static IconWidget rightPanel = null;
	public static int mode = 1;
	public static boolean initialized = false;
	public static int menu = 1;
	public static boolean iconsDirty = true;
	public boolean uiReady = false;
	public boolean resourcesLoaded = false;
	public int activeSlot = -1;

	public MenuScreen(int x, int y, int width, int height)
	{
		super(-1, 1, x, y, width, height, 0);
		setFlag(32772, true);
		styleFlags = 8192;
	}

	private final void initUi()
	{
		leftPanel = new IconWidget(0, 0, height, (width >> 1) - 10, 36);
		rightPanel = new IconWidget(1, width, height, (width >> 1) - 10, 40);
		leftPanel.setIconId(-1);
		rightPanel.setIconId(-1);
		initMenu();
		uiReady = true;
	}

	private final void initMenu()
	{
		bar = new Layout(1, x, y, width, height);
		addChild(bar, false, true);
	}

	private final void initItems()
	{
		shop = new Layout(2, x, y, width, height);
		help = new Layout(4, x, y, width, height);
		options = new Layout(3, x, y, width, height);
		addChild(shop, false, true);
		addChild(help, false, true);
		addChild(options, false, true);
		shop.setFlag(512, true);
		help.setFlag(512, true);
		help.styleFlags = 8192;
		help.setFlag(4, true);
		options.setFlag(512, true);
	}

	private final void initGame()
	{
		gameScreen = new BattleScreen(x, y, width, height);
		gameScreen.setFlag(512, true);
		addChild(gameScreen, true, false);
		gameScreen.setOption(8192, true);
		gameScreen.invalidate();
	}

	public static void setMode(int mode)
	{
		MenuScreen.mode = mode;
	}

	public final void refreshSelection()
	{
		Widget selected;
		for(selected = firstChild; selected != null && selected.order != 1; selected = selected.next) {}
		if(selected != null)
		{
			gameScreen.order = 2;
			selected.hide(268435456);
			return;
		}
		gameScreen.show(268435456);
	}

	public final void selectItem(int layerId, int pageId, boolean push)
	{
		Widget target = findChild(10, layerId);
		ScreenManager.resetInput();
		if(target == null)
		{
			return;
		}
		// Only a layout not already stacked (order 0) is reordered. Push puts it above the highest
		// order; otherwise every order above 1 moves up one and the target takes 2, so orders 1,
		// 2, 3 become 1, 3, 4.
		if(target.order == 0)
		{
			Widget active;
			for(active = firstChild; active != null && active.order != 1; active = active.next) {}
			int highest = 1;
			for(Widget node = firstChild; node != null; node = node.next)
			{
				if(node.order > highest)
				{
					highest = node.order;
				}
			}
			if(push)
			{
				target.order = highest + 1;
			}
			else
			{
				if(highest > 1)
				{
					for(Widget node = firstChild; node != null; node = node.next)
					{
						if(node.order > 1)
						{
							if(push)
							{
								node.order = 0;
							}
							else
							{
								node.order++;
							}
						}
					}
				}
				target.order = 2;
			}
			// With push the active layout is hidden; with no active layout the target is shown at
			// once.
			if(active != null && push)
			{
				active.hide(268435456);
			}
			else if(active == null)
			{
				findChild(10, layerId).show(268435456);
			}
			// For layer 3 the active layout takes the target's order, with the target one above
			// it, and its own order-1 children drop to 2.
			if(layerId == 3 && active != null)
			{
				active.order = target.order;
				target.order++;
				for(Widget node = active.firstChild; node != null; node = node.next)
				{
					if(node.order == 1)
					{
						node.order = 2;
					}
				}
			}
		}
		// An already stacked layout still gets the page selection.
		Layout layoutTarget = (Layout)findChild(10, layerId);
		layoutTarget.select(pageId, 268435456, push);
	}

	public final void notifyAward(int awardId, int action)
	{
		// Awards are ignored for negative ids, under controller 1 except for award 13, and during
		// a break shot.
		if(awardId < 0 || FormationManager.getCurrentController() == 1 && awardId != 13 || ActionList.isBreakShot())
		{
			return;
		}
		switch(action)
		{
			case 0:
				if(Checker.isAchieved(awardId))
				{
					return;
				}
				// Only ids below 21 get a dialog, with parameters 26 and 208 + awardId, and are
				// marked achieved; others fall through unrecorded.
				if(awardId < 21)
				{
					int[] params = {26, 208 + awardId};
					addDialog(Dialog.create(5, width >> 1, height >> 1, width, height, width, height, null, params));
					Checker.achieve(awardId);
					return;
				}
				else
				{
					break;
				}
			case 1:
				if(Checker.isUnlocked(awardId))
				{
					return;
				}
				// Unlocking ids 6 to 9 also raises achievement 14 + BallSequence.mode and shows
				// text 186 formatted with 53 + 2 * awardId, so id 7 passes 67.
				int nextSlot = BallSequence.mode + 1;
				if(awardId < 10 && awardId >= 6 && !Checker.isUnlocked(awardId))
				{
					Checker.unlock(awardId);
					notifyAward(14 + (nextSlot - 1), 0);
					int[] params = {53 + (awardId << 1)};
					char[] text = Text.format(186, params);
					addDialog(Dialog.create(5, width >> 1, height >> 1, width, height, width, height, text, params));
					return;
				}
				else
				{
					break;
				}
			case 3:
				if(Checker.isAchieved(awardId))
				{
					return;
				}
				// In screen states 4 and 5 the achievement is only queued in
				// BattleScreen.pendingAchievements.
				if(BattleScreen.screenState == 4 || BattleScreen.screenState == 5)
				{
					BattleScreen.pendingAchievements[awardId] = true;
				}
				else
				{
					break;
				}
				break;
			default:
				break;
		}
		return;
	}

	/**
	 * Every dialog is added, but it is shown only if no kind-6 child with id 5 exists yet;
	 * onChildClosed shows a waiting one later.
	 */
	private void addDialog(Dialog dialog)
	{
		Widget existing;
		for(existing = firstChild; existing != null && (existing.kind != 6 || existing.id != 5); existing = existing.next) {}
		addChild(dialog, false, false);
		if(existing == null)
		{
			dialog.show(268435456);
		}
	}

	public final void commandAction(Command command, Displayable displayable)
	{
	}

	/**
	 * Returns the text load progress while text is still loading, otherwise 0.
	 */
	public final int getProgress()
	{
		int count = 0;
		if(!Text.isLoaded())
		{
			count = 0 + Text.loadProgress();
		}
		return count;
	}

	public static final int getLeftValue()
	{
		return leftPanel.id;
	}

	public static final int getRightValue()
	{
		return rightPanel.id;
	}

	public static final int getMaxHeight()
	{
		if(rightPanel.height > leftPanel.height)
		{
			return rightPanel.height;
		}
		return leftPanel.height;
	}

	// Soft-key mode of the deepest widget of the focused chain that has one (-1 = none).
	public final int slotAt(int depth)
	{
		// softKeyItem wins over the chain whatever depth is; depth is the shallowest chain index
		// searched.
		if(Widget.softKeyItem != null)
		{
			return Widget.softKeyItem.slot;
		}
		for(int i = Widget.chainLength() - 1; i >= depth; i--)
		{
			if(Widget.chainAt(i).slot != -1)
			{
				return Widget.chainAt(i).slot;
			}
		}
		return -1;
	}

	/**
	 * Like slotAt, but a mode whose icon is -1 lets the search continue to shallower widgets; any
	 * other value, including -2, ends it.
	 */
	private final int iconFor(boolean left)
	{
		if(Widget.softKeyItem != null)
		{
			int icon = left ? leftIconFor(Widget.softKeyItem.slot) : rightIconFor(Widget.softKeyItem.slot);
			if(icon != -1)
			{
				return icon;
			}
		}
		for(int i = Widget.chainLength() - 1; i >= 0; i--)
		{
			int mode = Widget.chainAt(i).slot;
			int icon = left ? leftIconFor(mode) : rightIconFor(mode);
			if(icon != -1)
			{
				return icon;
			}
		}
		return -1;
	}

	// Soft-key modes: 0 OK, 1 yes/no, 2 continue, 3 select, 4 back (menu in a match), 5 main menu (right: exit), 8 skip/menu, 9 spin (left: cancel the spin), 12 in-game menu.
	public final int leftIconFor(int mode)
	{
		switch(mode)
		{
			case 0:
				return 4;
			case 1:
				return 0;
			case 2:
				return 2;
			case 3:
			case 5:
				return 3;
			case 8:
				return 8;
			case 9:
				return 11;
			default:
				return -1;
		}
	}

	public final int rightIconFor(int mode)
	{
		switch(mode)
		{
			case 1:
				return 1;
			case 4:
			case 8:
				// Modes 4 and 8 show icon 6 while the game screen has focus; otherwise mode 4
				// shows 9 and mode 8 shows none.
				return gameScreen != null && gameScreen.focused ? 6 : (mode == 4 ? 9 : -1);
			case 5:
				return 5;
			case 9:
				return -2; // the spin pad takes the right soft key for nothing: no label, not the match's "Menu"
			case 12:
				return 9;
			default:
				return -1;
		}
	}

	/**
	 * Each size is replaced only when the measured height is positive, so the defaults stay
	 * otherwise.
	 */
	private final void loadResources()
	{
		if(Widget.measureHeight(0x20000000) > 0)
		{
			Widget.buttonSize = Widget.measureHeight(0x20000000);
		}
		if(Widget.measureHeight(0x20000010) > 0)
		{
			Widget.iconSize = Widget.measureHeight(0x20000010);
		}
		resourcesLoaded = true;
	}

	public final void onOpen()
	{
		initUi();
		invalidate();
	}

	public final void onEnter()
	{
	}

	public final void onFocus(boolean restored)
	{
	}

	public final void onExit()
	{
	}

	/**
	 * Key 13 while the right panel shows icon 6 pushes page 14 of layer 3 and returns 16777216
	 * instead of 0; repeats are ignored.
	 */
	public final int handleKey(int key, int count, boolean repeat)
	{
		if(rightPanel.id == 6 && key == 13 && !repeat)
		{
			selectItem(3, 14, true);
			return 16777216;
		}
		return 0;
	}

	public final int filterResult(int result)
	{
		return result;
	}

	public final boolean measure()
	{
		// Each call does one loading step and returns false until all are done. The first step
		// needs initUi to have created the panels, and it decrements ScreenManager.loadSteps once.
		if(!initialized)
		{
			initGame();
			initItems();
			addChild(leftPanel, false, false);
			addChild(rightPanel, false, false);
			initialized = true;
			ScreenManager.loadSteps--;
			return false;
		}
		else if(!Text.isLoaded())
		{
			// Text loads in increments, and its own result is returned.
			return Text.loadNext();
		}
		else if(!resourcesLoaded)
		{
			loadResources();
			return false;
		}
		else if(!MathUtils.isLoaded())
		{
			MathUtils.loadData();
			return false;
		}
		return true;
	}

	public final void onPause()
	{
	}

	public final void onResume()
	{
	}

	public final void onClose()
	{
	}

	public final void paint(Graphics graphics, int x, int y, boolean focused)
	{
	}

	public final void update(int dt)
	{
		MathUtils.stepOscillator();
		Text.update();
		// iconsDirty is static, so setting it anywhere refreshes both panels on the next update.
		if(iconsDirty)
		{
			iconsDirty = false;
			leftPanel.setIconId(iconFor(true));
			rightPanel.setIconId(iconFor(false));
		}
	}

	public final boolean isBusy()
	{
		return false;
	}

	public final void onChildOpened(Widget child)
	{
	}

	public final void onChildClosed(Widget child)
	{
		// When a layout closes, the child with the highest order is shown and its slot becomes
		// activeSlot. If that child has id 3, the closed one keeps order 2 instead of 0; with no
		// order above 0, nothing is shown.
		if(child.kind == 10)
		{
			child.order = 0;
			int best = 0;
			Widget bestChild = null;
			for(Widget node = firstChild; node != null; node = node.next)
			{
				if(node.order > best)
				{
					best = node.order;
					bestChild = node;
				}
			}
			if(bestChild == null)
			{
				return;
			}
			if(bestChild.id == 3)
			{
				child.order = 2;
			}
			activeSlot = bestChild.slot;
			bestChild.show(268435456);
		}
		else if(child.kind == 6 && child.order == 0)
		{
			Widget node;
			for(node = firstChild; node != null && (node.kind != 6 || node.id != 5); node = node.next) {}
			if(node != null)
			{
				node.show(0);
			}
		}
	}

	public final void paintOverlay(Graphics graphics)
	{
	}
}
