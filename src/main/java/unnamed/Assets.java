package unnamed;

public final class Assets
{
	// In-game data set: the spin and square-root tables of /misc.bin (loaded once).
	public static void load()
	{
		MathUtils.loadData();
	}
}
