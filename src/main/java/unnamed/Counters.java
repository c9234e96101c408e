/*
 * Keeps the player's records: the best score of each of 15 challenges, the best arcade score of
 * each of 3 modes, and 17 score tables (Stats). Table 0 holds shot scores, tables 1 to 15 the
 * challenge entries, and table 16 the arcade entries. Each record call updates the in-memory
 * values and then calls MenuScreen2.save(). load() and write() must stream the fields in the same
 * order.
 */
package unnamed;

public final class Counters
{
	public static final int CHALLENGES = 15;
	public static final int TABLES = 17;

	public static Stats current;
	public static Stats lastShot = new Stats(1);
	public static boolean active = false;
	private static Stats[] tables;
	private static int[] best = new int[CHALLENGES];
	private static int[] arcade = new int[3];
	private static boolean pending = false;

	/**
	 * Creates the array and each table the first time it is asked for, so callers never see null.
	 * Any index outside 0..16 throws.
	 */
	private static Stats table(int i)
	{
		if (tables == null)
		{
			tables = new Stats[TABLES];
		}
		if (tables[i] == null)
		{
			tables[i] = new Stats(Stats.SIZE);
		}
		return tables[i];
	}

	/**
	 * Maps a score to -1 (below limits[0]), 0, 1 or 2. For example, with limits {10, 20, 30}, a
	 * score of 25 fails the first two tests and returns 1.
	 */
	private static int medal(int score, int[] limits)
	{
		if (score < limits[0])
		{
			return -1;
		}
		if (score >= limits[2])
		{
			return 2;
		}
		return score >= limits[1] ? 1 : 0;
	}

	/**
	 * Returns -2 for a bad index. A score of -1 means use the stored best, and it also returns -2
	 * (locked) when the previous challenge's best has not reached that challenge's first limit.
	 */
	public static final int getLevel(int i, int score)
	{
		if (i < 0 || i >= CHALLENGES)
		{
			return -2;
		}
		if (score == -1)
		{
			if (i > 0 && best[i - 1] < FormationManager.challengeLimits[i - 1][0])
			{
				return -2;
			}
			score = best[i];
		}
		return medal(score, FormationManager.challengeLimits[i]);
	}

	/**
	 * Scans tables 1 to 14 for the one that current points at, creating any table that is missing
	 * along the way. If none matches, the result is 15.
	 */
	public static final int getLevel()
	{
		int n = 1;
		while (n < CHALLENGES && table(n) != current)
		{
			n++;
		}
		return n;
	}

	public static final int getValue(int i)
	{
		return best[i];
	}

	public static final void recordChallenge(int i, int score)
	{
		if (score > best[i])
		{
			best[i] = score;
		}
		// Challenge i is stored in table i + 1, because table 0 holds shot scores.
		table(1 + i).insert(score, FormationManager.getSlotType(0), null);
		MenuScreen2.save();
	}

	/**
	 * Counts the challenges whose best score reaches their first limit.
	 */
	private static int passed()
	{
		int n = 0;
		for (int i = 0; i < CHALLENGES; i++)
		{
			if (best[i] >= FormationManager.challengeLimits[i][0])
			{
				n++;
			}
		}
		return n;
	}

	private static int arcadeIndex()
	{
		// Any mode outside 0..2 falls back to slot 0.
		int m = FormationManager.getMode(-1);
		return m < 0 || m > 2 ? 0 : m;
	}

	public static final int getCurrentLevel()
	{
		int m = arcadeIndex();
		// Mode m unlocks after 5 * (m + 1) passed challenges, so 5, 10 and 15 for modes 0, 1 and
		// 2.
		if (passed() < 5 * (m + 1))
		{
			return -2;
		}
		return medal(arcade[m], FormationManager.limitTable[m]);
	}

	public static final int getCurrentValue()
	{
		return arcade[arcadeIndex()];
	}

	public static final void recordArcade(int score)
	{
		int m = arcadeIndex();
		if (score > arcade[m])
		{
			arcade[m] = score;
		}
		table(16).insert(score, FormationManager.getSlotType(0), null);
		MenuScreen2.save();
	}

	public static final int getCount(int i)
	{
		return tables == null || tables[i] == null ? 0 : tables[i].count;
	}

	public static final int getMode()
	{
		return 0;
	}

	public static final void recordShot(int points)
	{
		// A shot is stored only when it scores and there is an entry waiting in lastShot. On a
		// successful insert that entry is used up, and the save is deferred until flush().
		if (points > 0 && lastShot.entries[0] != null
				&& table(0).insert(points, FormationManager.getCurrent().type, lastShot.entries[0]))
		{
			lastShot.entries[0] = null;
			pending = true;
		}
	}

	public static final boolean hasPending()
	{
		return pending;
	}

	public static final void flush()
	{
		pending = false;
		MenuScreen2.save();
	}

	public static final void load(int index, boolean reload)
	{
		current = table(index);
		current.refreshNames();
	}

	public static final void reset()
	{
		tables = null;
		current = null;
		best = new int[CHALLENGES];
		arcade = new int[3];
		MenuScreen2.save();
	}

	/**
	 * The read order (15 bests, 3 arcade scores, 17 tables) must match write().
	 */
	public static final void load()
	{
		for (int i = 0; i < CHALLENGES; i++)
		{
			best[i] = MenuScreen2.readInt();
		}
		for (int i = 0; i < 3; i++)
		{
			arcade[i] = MenuScreen2.readInt();
		}
		for (int i = 0; i < TABLES; i++)
		{
			table(i).load();
		}
	}

	public static final void write()
	{
		for (int i = 0; i < CHALLENGES; i++)
		{
			MenuScreen2.writeInt(best[i]);
		}
		for (int i = 0; i < 3; i++)
		{
			MenuScreen2.writeInt(arcade[i]);
		}
		for (int i = 0; i < TABLES; i++)
		{
			table(i).write();
		}
	}
}
