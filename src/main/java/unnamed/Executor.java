/*
 * Holds one saved snapshot of a match in progress: shot flags, match state, shooter, breaker,
 * placement mode, two players' scores, streaks and frames won, and each of the 16 balls'
 * visibility and position. save() fills it from live balls and players and persists it through
 * MenuScreen2. write() and load() stream the same fields in the same order, starting with a marker
 * byte of 1. clear() is the empty state that load() falls back to.
 */
package unnamed;

public final class Executor
{
	public static int flags = 0x8000000;
	public static int matchState = 0;
	public static int player = 0;
	public static int breaker = 0;
	public static int placementMode = 0;
	public static int[] scores = new int[2];
	public static int[] streaks = new int[2];
	public static int[] framesWon = new int[2];
	public static boolean[] hidden = new boolean[16];
	public static int[] posX = new int[16];
	public static int[] posY = new int[16];

	public static final void save(Racer[] balls, int shooter, int count, int frameBreaker, int placement, GameEvent shot, int state)
	{
		// Without a shot event the default flag value 0x8000000 is stored, the same one clear()
		// uses.
		flags = shot != null ? shot.flags : 0x8000000;
		matchState = state;
		player = shooter;
		breaker = frameBreaker;
		placementMode = placement;
		int[] points = FormationManager.getScores();
		int[] won = FormationManager.getFramesWon();
		for (int i = 0; i < 2; i++)
		{
			// Only the first count players are copied; the other slot is zeroed.
			scores[i] = i < count ? points[i] : 0;
			framesWon[i] = i < count ? won[i] : 0;
			streaks[i] = i < count ? FormationManager.getSlot(i).streak : 0;
		}
		for (int i = 0; i < 16; i++)
		{
			// A ball counts as hidden when any of state bits 1 to 3 (0xe) is set. Positions are
			// stored as 8.8 fixed point, so x = 12.5 becomes 3200.
			hidden[i] = (balls[i].stateFlags & 0xe) != 0;
			posX[i] = (int)(balls[i].position.x * 256.0F);
			posY[i] = (int)(balls[i].position.y * 256.0F);
		}
		MenuScreen2.save();
	}

	public static final void clear()
	{
		flags = 0x8000000;
		matchState = BallSequence.phase << 26;
		player = 0;
		breaker = 0;
		placementMode = 0;
		for (int i = 0; i < 2; i++)
		{
			scores[i] = 0;
			streaks[i] = 0;
			framesWon[i] = 0;
		}
		for (int i = 0; i < 16; i++)
		{
			hidden[i] = true;
		}
	}

	public static final void run()
	{
		clear();
	}

	public static final void load()
	{
		clear();
		// Runs clear() first, so a missing or unmarked record leaves a blank snapshot with every
		// ball hidden.
		if (MenuScreen2.readByte() != 1)
		{
			return;
		}
		flags = MenuScreen2.readInt();
		matchState = MenuScreen2.readInt();
		player = MenuScreen2.readByte();
		breaker = MenuScreen2.readByte();
		placementMode = MenuScreen2.readByte();
		for (int i = 0; i < 2; i++)
		{
			scores[i] = MenuScreen2.readInt();
			streaks[i] = MenuScreen2.readByte();
			framesWon[i] = MenuScreen2.readByte();
		}
		for (int i = 0; i < 16; i++)
		{
			hidden[i] = MenuScreen2.readByte() != 0;
			posX[i] = MenuScreen2.readInt();
			posY[i] = MenuScreen2.readInt();
		}
	}

	public static final void write()
	{
		// Streaks, frames won, player, breaker and placement are written as single bytes, so
		// values outside the byte range do not survive a round trip.
		MenuScreen2.writeByte((byte)1, false);
		MenuScreen2.writeInt(flags);
		MenuScreen2.writeInt(matchState);
		MenuScreen2.writeByte((byte)player, false);
		MenuScreen2.writeByte((byte)breaker, false);
		MenuScreen2.writeByte((byte)placementMode, false);
		for (int i = 0; i < 2; i++)
		{
			MenuScreen2.writeInt(scores[i]);
			MenuScreen2.writeByte((byte)streaks[i], false);
			MenuScreen2.writeByte((byte)framesWon[i], false);
		}
		for (int i = 0; i < 16; i++)
		{
			MenuScreen2.writeByte((byte)(hidden[i] ? 1 : 0), false);
			MenuScreen2.writeInt(posX[i]);
			MenuScreen2.writeInt(posY[i]);
		}
	}
}
