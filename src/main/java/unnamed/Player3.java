/*
 * Per-player match statistics: score, frames won, the streak with its pending count for the
 * current turn, the best combo, accumulated time and distance. Each change the HUD shows is pushed
 * to Hud under this player's index. Streak and distance thresholds raise awards through
 * ScreenManager.menuScreen.notifyAward. The static tables give per-type values read through
 * getCost, costAt and scaledBy.
 */
package unnamed;

public final class Player3
{
	public static final byte[][] costTable =
	{
		{ 80, 40, 80, 30, 50 },
		{ 70, 50, 80, 30, 50 },
		{ 30, 90, 30, 80, 50 },
		{ 80, 30, 100, 30, 40 },
		{ 20, 80, 30, 50, 90 },
		{ 50, 50, 50, 50, 70 },
		{ 30, 90, 20, 90, 60 },
		{ 50, 50, 40, 80, 80 },
		{ 90, 80, 10, 40, 60 },
		{ 40, 100, 100, 10, 70 },
	};

	static
	{
		int[] bonusTable =
		{
			6, 0, 4, 1, 6, 0, 7, 7, 3, 1, 5, 6, 4, 7, 7, 7, 5, 5, 6, 1, 0, 3, 0, 6, 5, 6, 3, 7, 4, 3, 5, 7
		};
	}

	public static final int[] rateTable =
	{
		5, 4, 7, 0, 3, 2, 6, 1, 5, 0
	};
	public static int sideEffectGuard = 0;
	public int type;
	private int index;
	public int controller;
	public int score;
	public int framesWon;
	private int peakRun;
	public int maxCombo;
	public int count;
	public int pending;
	public int streak;
	public int total;
	private int run;
	public long totalTime = 0L;
	public int distance = 0;

	public Player3(int type, int index)
	{
		this.type = type;
		this.index = index;
		controller = 0;
	}

	public final void reset()
	{
		framesWon = 0;
		clearStats();
		Hud.resetAll();
	}

	public final void clearStats()
	{
		count = 0;
		total = 0;
		streak = 0;
		pending = 0;
		peakRun = 0;
		score = 0;
		maxCombo = 0;
		totalTime = 0L;
	}

	public final void resetStreak()
	{
		streak = 0;
		run = 0;
		Hud.setCombo(index, 1);
	}

	public final void commitStreak()
	{
		total += streak;
		streak = 0;
		run = 0;
		Hud.setCombo(index, 1);
	}

	/**
	 * Commit adds the turn's pending count to streak: streak 3 with pending 4 becomes 7, which
	 * raises award 8, and the HUD combo shows 8, one more than streak.
	 */
	public final void finishTurn(boolean commit)
	{
		if(commit)
		{
			streak += pending;
			if(streak >= 15)
			{
				ScreenManager.menuScreen.notifyAward(9, 0);
			}
			else if(streak >= 5)
			{
				ScreenManager.menuScreen.notifyAward(8, 0);
			}
			Hud.setCombo(index, streak + 1);
			if(streak > maxCombo)
			{
				maxCombo = streak;
			}
		}
		pending = 0;
		distance = 0;
	}

	public final void tick()
	{
		pending++;
		// Awards fire early in screen state 5 for controller 0, and both can fire at 15;
		// notifyAward ignores ones already achieved.
		if(BattleScreen.screenState == 5 && controller == 0 && FormationManager.getSpeed(-1) != 1)
		{
			if(streak + pending >= 15)
			{
				ScreenManager.menuScreen.notifyAward(9, 0);
			}
			if(streak + pending >= 5)
			{
				ScreenManager.menuScreen.notifyAward(8, 0);
			}
		}
	}

	public final void addScore(int points, boolean countRun)
	{
		score += points;
		Hud.setScore(index, score);
		if(countRun)
		{
			// run counts points since the last streak reset or commit; peakRun keeps its highest
			// value.
			run += points;
			if(run > peakRun)
			{
				peakRun = run;
			}
		}
	}

	/**
	 * Zero while maxCombo is 0; score 120 with maxCombo 3 gives 360.
	 */
	public final int getScore()
	{
		return score * maxCombo;
	}

	public final int getAverage()
	{
		if(count == 0)
		{
			return 0;
		}
		return (int)totalTime / count;
	}

	public final void addDistance(int amount)
	{
		distance += amount;
		if(BattleScreen.screenState == 5)
		{
			if(distance > 2000)
			{
				ScreenManager.menuScreen.notifyAward(6, 0);
			}
			if(distance > 4000)
			{
				ScreenManager.menuScreen.notifyAward(7, 0);
			}
		}
	}

	private final void updateFramesWon(int value)
	{
		framesWon = value;
		Hud.setFramesWon(index, framesWon);
	}

	public final void setFramesWon(int count)
	{
		if(count < 0)
		{
			count = 0;
		}
		updateFramesWon(count);
	}

	public final int getCost()
	{
		return rateTable[type];
	}

	public final void addFrameWon()
	{
		updateFramesWon(framesWon + 1);
	}

	public static final int costAt(int type, int level)
	{
		if(type < 0 || level < 0)
		{
			return 0;
		}
		// Negative indices give 0; indices past the table's 10 rows or 5 columns throw
		// ArrayIndexOutOfBoundsException.
		return costTable[type][level];
	}

	public final int scaledBy(int base)
	{
		// Integer arithmetic runs left to right: type 3 has level-0 cost 80, so base 300 gives 300
		// + 24000 / 3 / 100 = 380.
		return base + base * costAt(type, 0) / 3 / 100;
	}

	public final int getOddGlyph()
	{
		return 53 + type * 2 + 1;
	}

	public static final char[] oddGlyphs(int typeIndex)
	{
		return Text.get(53 + typeIndex * 2 + 1);
	}

	public static final char[] evenGlyphs(int typeIndex)
	{
		return Text.get(53 + typeIndex * 2);
	}

	public final void addTime(long time)
	{
		totalTime += time;
	}
}
