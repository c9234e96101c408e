/*
 * clear() only delegates to CountdownBar.resetSlots().
 */
package unnamed;

public final class History
{
	public static final void clear()
	{
		CountdownBar.resetSlots();
	}
}
