/*
 * Holds global option values in static fields read and written directly elsewhere. By default,
 * sound, hints, auto and vibrate are on, language is -1 and no team is chosen.
 */
package unnamed;

public final class Settings
{
	public static int language = -1;
	public static boolean soundOn = true;
	public static boolean hintsOn = true;
	public static boolean autoOn = true;
	public static boolean vibrateOn = true;
	public static int level = 0;
	public static boolean teamChosen = false;
	public static int team = 0;
	public static int player = 0;
	public static boolean extraMenu = false;
	/**
	 * Twelve key flags, all true by default.
	 */
	public static boolean[] keys = {true, true, true, true, true, true, true, true, true, true, true, true};
	public static boolean pending = false;
	public static int mainMode = 0;
	public static int secondaryMode = 0;
	public static boolean useAltText = false;
	public static int options = 0;
}
