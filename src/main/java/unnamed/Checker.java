/*
 * Tracks progress as bit sets of 21 achievements and of unlocked characters 6 to 9, plus win and
 * pot counters. achieve() and unlock() save at once through MenuScreen2. load() and write() must
 * read and write the same five ints in the same order.
 */
package unnamed;

public final class Checker
{
	public static int achieved = 0;
	public static int unlocked = 0;
	public static int wins = 0;
	public static int ninePots = 0;
	public static int eightPots = 0;
	public static int pendingNotice = -1;

	public static final boolean isAchieved(int id)
	{
		// Ids outside 0..20 always report false.
		return id >= 0 && id < 21 && (achieved & (1 << id)) != 0;
	}

	public static final void achieve(int id)
	{
		if (id >= 0 && id < 21)
		{
			achieved |= 1 << id;
			MenuScreen2.save();
		}
	}

	public static final boolean isUnlocked(int character)
	{
		// Characters 0 to 5 are always available, negatives never, and 10 or above never.
		if (character < 6)
		{
			return character >= 0;
		}
		return character < 10 && (unlocked & (1 << character)) != 0;
	}

	public static final void unlock(int character)
	{
		if (character >= 6 && character < 10)
		{
			unlocked |= 1 << character;
			// pendingNotice records the latest unlock for display; unlocking an already unlocked
			// character sets it and saves again.
			pendingNotice = character;
			MenuScreen2.save();
		}
	}

	public static final void load()
	{
		// The read order must match write(); pendingNotice is not stored and restarts at -1.
		achieved = MenuScreen2.readInt();
		unlocked = MenuScreen2.readInt();
		wins = MenuScreen2.readInt();
		ninePots = MenuScreen2.readInt();
		eightPots = MenuScreen2.readInt();
		pendingNotice = -1;
	}

	public static final void write()
	{
		MenuScreen2.writeInt(achieved);
		MenuScreen2.writeInt(unlocked);
		MenuScreen2.writeInt(wins);
		MenuScreen2.writeInt(ninePots);
		MenuScreen2.writeInt(eightPots);
	}

}
