/*
 * Keeps the scoreboard and the arcade countdown in static fields, so game code can update them
 * without holding a reference, while the single Hud instance (reached as BattleScreen.hud) owns
 * the three controls and draws the panels. update advances every timer by the frame's
 * milliseconds, and it ends the game through timeUp once the clock reaches zero in game state 0, 1
 * or 6. paint reads the same fields on each frame. layout must run before show, toggleSpin,
 * onChildClosed, refreshAll, clear or hideAll, because those use the control fields that layout
 * fills in. Per-player arrays hold two slots, indexed 0 and 1.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// In-game overlay, first child of the game screen: the player panels (name, frames won, score, combo), the arcade
// clock, and the controls: ball rack (CountdownBar id 0), power gauge (PowerGauge id 1), spin selector (Joystick id 2).
public final class Hud extends Widget
{
	private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private static final Font BOLD = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	/**
	 * Scores are copies of the slot scores. Combos start at 1, and a combo is drawn only when it
	 * is above 1.
	 */
	private static final int[] scores = new int[2];
	private static final int[] combos = {1, 1};
	private static final int[] frames = new int[2];
	private static final boolean[] highlighted = new boolean[2];
	/**
	 * Milliseconds left of each player's combo flash; update counts it down to zero.
	 */
	private static final int[] flashes = new int[2];
	/**
	 * Both values are in milliseconds. timeLeft counts down from timeLimit, and resetTimer copies
	 * the limit into it.
	 */
	private static int timeLimit = 60000;
	private static int timeLeft = 60000;
	private static boolean timerRunning;
	/**
	 * timeBonus is the number of seconds drawn as "+n" beside the clock while bonusTimer is still
	 * above zero.
	 */
	private static int timeBonus;
	private static int bonusTimer;
	private static int resultTimer;
	private static int introTimer;
	/**
	 * Free-running millisecond counter. Bit 256 flips every 256 ms and bit 128 every 128 ms, and
	 * these bits drive all the blinking.
	 */
	private static int blink;
	private static boolean menuOpen;
	/**
	 * Starts true, so nothing is drawn until show, setScore, reset or refreshAll clears it.
	 */
	private static boolean hidden = true;
	/**
	 * Index of the player whose panel gets the gold border.
	 */
	private static int current;

	private CountdownBar rack;
	private PowerGauge gauge;
	private Joystick spin;

	public Hud(int x, int y, int w, int h, int anchor)
	{
		super(0, 12, x, y, w, h, anchor);
	}

	private static int panelHeight()
	{
		// One SMALL line plus one BOLD line, with 2 px of padding above and 2 px below.
		return SMALL.getHeight() + BOLD.getHeight() + 4;
	}

	// Builds the controls; called once by the game screen after adding the HUD.
	public final void layout()
	{
		// Gauge size comes from measureWidth and measureHeight of that id when they are positive.
		// Otherwise the gauge is 14 px wide and a third of the HUD height.
		PowerGauge.size = measureWidth(0x40000001) > 0 ? measureWidth(0x40000001) : 14;
		PowerGauge.gaugeHeight = measureHeight(0x40000001) > 0 ? measureHeight(0x40000001) : height / 3;
		Joystick.padSize = Math.min(width, height) / 3;
		Joystick.padRadiusX = Joystick.padSize >> 1;
		Joystick.labelHeight = Text.lineHeight;
		Joystick.labelWidth = Joystick.padSize;
		// The rack sits centred 4 px below the panels, the gauge 4 px from the right edge at
		// mid-height, and the spin pad in the centre.
		rack = new CountdownBar(width >> 1, panelHeight() + 4, 0, 0, Graphics.TOP | Graphics.HCENTER);
		gauge = new PowerGauge(width - 4, height >> 1);
		spin = new Joystick(width >> 1, height >> 1);
		addChild(rack, false, false);
		addChild(gauge, false, false);
		addChild(spin, false, false);
	}

	public final void setPlayer(int player)
	{
		current = player;
		CountdownBar.setShooterState(FormationManager.getState());
	}

	// Power stage (game state 1): open the power gauge with the focus.
	public final void show()
	{
		hidden = false;
		// isPlaying reports true for these 500 ms.
		introTimer = 500;
		gauge.show(0x10000000);
	}

	// '*' while the power gauge is up: open or close the spin selector.
	public final void toggleSpin()
	{
		if (spin.isVisible())
		{
			spin.hide(0);
		}
		else
		{
			spin.show(0x10000000);
		}
	}

	public final void onChildClosed(Widget child)
	{
		// Closing the spin selector while still in the power stage gives the focus back to the
		// gauge.
		if (child == spin && BattleScreen.screenState == 1)
		{
			gauge.show(0x10000000);
		}
	}

	public static final boolean isPlaying()
	{
		return introTimer > 0;
	}

	public static final void setScore(int player, int value)
	{
		scores[player] = value;
		hidden = false;
	}

	public static final void setCombo(int player, int combo)
	{
		// A flash starts only when the combo rises past its previous value and is above 1. For
		// example, 1→2 flashes, but 3→2 and 1→1 do not.
		if (combo > combos[player] && combo > 1)
		{
			flashes[player] = 1000;
		}
		combos[player] = combo;
	}

	public static final void setFramesWon(int player, int framesWon)
	{
		frames[player] = framesWon;
	}

	public static final void setTime(int seconds)
	{
		// Only the limit changes here; timeLeft picks it up at the next resetTimer.
		timeLimit = seconds * 1000;
	}

	public static final void addTime(int seconds)
	{
		// Extends the running countdown. For example, addTime(5) adds 5000 ms and shows "+5" for
		// 1.5 s.
		timeLeft += seconds * 1000;
		timeBonus = seconds;
		bonusTimer = 1500;
	}

	public static final void resetTimer()
	{
		timeLeft = timeLimit;
		timerRunning = false;
		bonusTimer = 0;
	}

	public static final void startTimer()
	{
		timerRunning = true;
	}

	public static final void stopTimer()
	{
		timerRunning = false;
	}

	public static final boolean isHighlighted(int player)
	{
		return highlighted[player];
	}

	public static final void unhighlight(int player)
	{
		highlighted[player] = false;
	}

	// The turn passed from this player: his panel blinks until the next turn starts.
	public static final void select(int player)
	{
		highlighted[player] = true;
	}

	public static final void showResult()
	{
		resultTimer = 1000;
	}

	public static final void hideAlerts()
	{
		bonusTimer = 0;
		resultTimer = 0;
		flashes[0] = 0;
		flashes[1] = 0;
	}

	// New rack.
	public static final void reset()
	{
		hidden = false;
		highlighted[0] = false;
		highlighted[1] = false;
		hideAlerts();
		// Combos and frames are kept; only the scores are reloaded, from the slots.
		refreshAll();
	}

	// New match / new opponent.
	public static final void resetAll()
	{
		for (int i = 0; i < 2; i++)
		{
			scores[i] = 0;
			combos[i] = 1;
			frames[i] = 0;
		}
		reset();
	}

	// Re-reads the players' scores and the rack (rules and group may have changed) and shows them.
	public static final void refreshAll()
	{
		hidden = false;
		for (int i = 0; i < FormationManager.getCount(); i++)
		{
			scores[i] = FormationManager.getSlot(i).score;
		}
		Hud hud = BattleScreen.hud;
		if (hud != null)
		{
			CountdownBar.setShooterState(FormationManager.getState());
			// The rack is given the new shooter state, reopened and shown.
			hud.rack.onOpen();
			hud.rack.show(0);
		}
	}

	// Shot fired or match set up: close the power gauge and the spin selector.
	public static final void clear()
	{
		Hud hud = BattleScreen.hud;
		if (hud != null)
		{
			if (hud.spin.isVisible())
			{
				hud.spin.hide(0);
			}
			if (hud.gauge.isVisible())
			{
				hud.gauge.hide(0);
			}
		}
		hideAlerts();
	}

	// Leaving the match or the frame: the messages still queued on the game screen go too.
	public static final void hideAll()
	{
		// Calls findChild again after each removal until it returns null, so every match goes, not
		// only the first. The loop also stops when there is no game screen.
		for (Widget box; MenuScreen.gameScreen != null && (box = MenuScreen.gameScreen.findChild(6, -1)) != null;)
		{
			MenuScreen.gameScreen.removeChild(box);
		}
		clear();
		hidden = true;
		timerRunning = false;
		Hud hud = BattleScreen.hud;
		if (hud != null && hud.rack.isVisible())
		{
			hud.rack.hide(0);
		}
	}

	// Replay (game state 10): panels and clock paused.
	public static final void openMenu()
	{
		clear();
		menuOpen = true;
	}

	public static final void closeMenu()
	{
		menuOpen = false;
	}

	public final void update(int dt)
	{
		blink += dt;
		// Every timer is clamped at zero rather than going negative.
		introTimer = introTimer > dt ? introTimer - dt : 0;
		bonusTimer = bonusTimer > dt ? bonusTimer - dt : 0;
		resultTimer = resultTimer > dt ? resultTimer - dt : 0;
		for (int i = 0; i < 2; i++)
		{
			flashes[i] = flashes[i] > dt ? flashes[i] - dt : 0;
		}
		// The clock stands still while the replay menu is open.
		if (timerRunning && !menuOpen)
		{
			timeLeft -= dt;
			if (timeLeft <= 0)
			{
				timeLeft = 0;
				int state = BattleScreen.screenState;
				// In any other state timerRunning stays true with timeLeft at 0, so the check
				// repeats on each frame until the state becomes 0, 1 or 6.
				if (state == 0 || state == 1 || state == 6)
				{
					timerRunning = false;
					timeUp();
				}
			}
		}
	}

	// Arcade clock ran out: end the game as a foul does.
	private static void timeUp()
	{
		// Acts only in speed mode 3, the same mode in which paint shows the clock, and only when
		// an action is current. The timer has already been stopped by the caller.
		if (FormationManager.getSpeed(-1) != 3 || ActionList.current() == null)
		{
			return;
		}
		clear();
		ActionList.current().markDone();
		MenuScreen.gameScreen.setScreen(11);
	}

	public final void paint(Graphics g, int x, int y, boolean focused)
	{
		if (hidden || menuOpen || FormationManager.getCount() < 1)
		{
			return;
		}
		// Two panels are drawn only when there are at least two slots and the speed is below 2.
		// Speed 3 therefore has one panel, and the clock takes the right-hand slot.
		int count = FormationManager.getCount() > 1 && FormationManager.getSpeed(-1) < 2 ? 2 : 1;
		// For example, with a width of 176, each panel is 84 wide: the left one at x+2 and the
		// right one at x+176-2-84 = x+90.
		int panelW = (width >> 1) - 4;
		for (int i = 0; i < count; i++)
		{
			paintPanel(g, i, i == 0 ? x + 2 : x + width - 2 - panelW, y + 2, panelW);
		}
		if (FormationManager.getSpeed(-1) == 3)
		{
			paintClock(g, x + width - 2 - (panelW >> 1), y + 2);
		}
	}

	private void paintPanel(Graphics g, int player, int px, int py, int w)
	{
		int h = panelHeight();
		boolean right = player == 1;
		int anchor = right ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT;
		int textX = right ? px + w - 4 : px + 4;
		int otherX = right ? px + 4 : px + w - 4;
		int otherAnchor = right ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.RIGHT;
		g.setColor(right ? 0x401818 : 0x182040);
		g.fillRoundRect(px, py, w, h, 8, 8);
		// Border priority runs from low to high: grey, then gold for the current player, then
		// white during the on-phase of a highlighted panel's blink.
		int border = 0x707070;
		if (player == current)
		{
			border = 0xFFD000;
		}
		if (highlighted[player] && (blink & 256) != 0)
		{
			border = 0xFFFFFF;
		}
		g.setColor(border);
		g.drawRoundRect(px, py, w - 1, h - 1, 8, 8);
		Player3 p = FormationManager.getSlot(player);
		g.setColor(0xFFFFFF);
		if (p != null)
		{
			Text.draw(g, Player3.evenGlyphs(p.type), -1, textX, py + 2, anchor, 2);
		}
		if (FormationManager.getSpeed(-1) < 2)
		{
			g.setColor(0xFFD000);
			Text.draw(g, ("(" + frames[player] + ")").toCharArray(), -1, otherX, py + 2, otherAnchor, 2);
		}
		// While resultTimer runs, the current player's score blinks gold.
		g.setColor(resultTimer > 0 && player == current && (blink & 128) != 0 ? 0xFFD000 : 0xFFFFFF);
		Text.draw(g, Integer.toString(scores[player]).toCharArray(), -1, textX, py + 2 + SMALL.getHeight(), anchor, 1);
		if (combos[player] > 1)
		{
			g.setColor(flashes[player] > 0 && (blink & 128) != 0 ? 0xFFFFFF : 0x60E060);
			Text.draw(g, ("x" + combos[player]).toCharArray(), -1, otherX, py + 2 + SMALL.getHeight(), otherAnchor, 1);
		}
	}

	private static void paintClock(Graphics g, int cx, int cy)
	{
		// Rounds up to whole seconds. For example, 1 ms shows "0:01", 9500 ms shows "0:10" and
		// 61000 ms shows "1:01".
		int seconds = (timeLeft + 999) / 1000;
		String text = seconds / 60 + ":" + (seconds % 60 < 10 ? "0" : "") + seconds % 60;
		g.setColor(0x101010);
		g.fillRoundRect(cx - 30, cy, 60, panelHeight(), 8, 8);
		// The last ten seconds blink red.
		g.setColor(seconds <= 10 && (blink & 256) != 0 ? 0xFF4040 : 0xFFFFFF);
		Text.draw(g, text.toCharArray(), -1, cx, cy + 2 + (SMALL.getHeight() >> 1), Graphics.TOP | Graphics.HCENTER, 1);
		// At zero, the text drawn is the one Text.get(154) returns, centred a third of the way
		// down the screen. Otherwise any bonus goes just right of the 60 px clock box (cx+30), at
		// cx+32.
		if (timeLeft <= 0)
		{
			g.setColor(0xFF4040);
			Text.draw(g, Text.get(154), -1, ScreenManager.screenWidth >> 1, ScreenManager.screenHeight / 3, Graphics.TOP | Graphics.HCENTER, 1);
		}
		else if (bonusTimer > 0)
		{
			g.setColor(0x60E060);
			Text.draw(g, ("+" + timeBonus).toCharArray(), -1, cx + 32, cy + 2 + (SMALL.getHeight() >> 1), Graphics.TOP | Graphics.LEFT, 1);
		}
	}
}
