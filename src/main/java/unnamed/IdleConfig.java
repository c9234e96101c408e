/*
 * Static idle timeout of 2000, plus three sound file extensions.
 */
package unnamed;

public final class IdleConfig
{
	public static long idleTimeout = 2000L;
	public static String[] extensions = {".wav", ".mid", ".amr"};
}
