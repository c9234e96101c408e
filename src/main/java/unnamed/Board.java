/*
 * Holds shared match state in static fields that other classes read and write directly. The state
 * covers a mode, a level, a pause flag, two character slots with a value each, and a ten-entry
 * height and scale table indexed by character.
 */
package unnamed;

public final class Board
{
	public static boolean paused = false;
	public static int mode = 0;
	public static int level = 0;
	/**
	 * -1 marks an empty slot, and clear() puts both slots back to it.
	 */
	public static int[] characters = {-1, -1};
	public static int[] values = new int[2];
	public static float[] heights = new float[10];
	public static float[] scales = new float[10];

	public static final void setMode(int newMode)
	{
		mode = newMode;
	}

	public static final void apply(int newMode)
	{
		setMode(newMode);
	}

	public static final void applyLevel(int newLevel)
	{
		level = newLevel;
	}

	public static final void clear()
	{
		characters[0] = -1;
		characters[1] = -1;
	}

	public static final void setSlot(int slot, int character)
	{
		characters[slot] = character;
	}

	public static final void setValue(int slot, int value)
	{
		values[slot] = value;
	}

	public static final void setRange(int character, float height, float scale)
	{
		heights[character] = height;
		scales[character] = scale;
	}

	public static final void refresh()
	{
		paused = false;
	}

	/**
	 * Projects the position of BaseScreen.sprites[0] through the current renderer with the fixed
	 * factor 3.7109375, passing out as the destination.
	 */
	public static final void getCenter(Vec2 out)
	{
		SceneManager.getRenderer().project(BaseScreen.sprites[0].position, out, 3.7109375F);
	}
}
