/*
 * Two static round counters, set one at a time and zeroed together by reset().
 */
package unnamed;

public final class RoundInfo
{
	public static int round = 0;
	public static int roundIndex = 0;

	public static final void reset()
	{
		round = 0;
		roundIndex = 0;
	}

	public static final void setRound(int value)
	{
		round = value;
	}

	public static final void setRoundIndex(int value)
	{
		roundIndex = value;
	}
}
