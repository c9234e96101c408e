/*
 * Drives sound through a 24-entry table of file names and priorities. Priority 0 marks music
 * (entries 0 and 1), 2 marks entries 18 to 23, and the rest are 1. play() loads a player on first
 * use, remembers the last music index so resume() can restart it, and hands playback to
 * SoundPlayer.
 */
package unnamed;

public final class Player2
{
	public static final int COUNT = 24;
	public static String[] fileNames;
	public static int[] priorities;
	private static int music = -1;

	public static final void loadTable()
	{
		fileNames = new String[COUNT];
		priorities = new int[COUNT];
		for (int i = 0; i < COUNT; i++)
		{
			fileNames[i] = "snd" + i;
			priorities[i] = 1;
		}
		fileNames[0] = "music";
		priorities[0] = 0;
		fileNames[1] = "ingame";
		priorities[1] = 0;
		fileNames[2] = "click";
		fileNames[9] = "cue_soft";
		fileNames[10] = "cue_medium";
		fileNames[11] = "cue_hard";
		fileNames[18] = "pot_win";
		fileNames[19] = "frame_lost";
		fileNames[21] = "frame_won";
		fileNames[22] = "record";
		fileNames[23] = "match_won";
		for (int i = 18; i < COUNT; i++)
		{
			priorities[i] = 2;
		}
	}

	public static final void play(int id, int arg)
	{
		// The index is id+arg; for example, play(9, 2) plays index 11, "cue_hard". With sound off
		// or an index out of range, nothing happens and the remembered music is kept.
		int index = id + arg;
		if (!Settings.soundOn || index < 0 || index >= COUNT)
		{
			return;
		}
		// A clear bit in SoundPlayer.loadedMask means the player must be loaded first.
		if ((SoundPlayer.loadedMask & (1 << index)) == 0)
		{
			SoundPlayer.loadPlayer(index);
		}
		// Before loadTable() has run, priorities is null and no music index is recorded.
		if (priorities != null && priorities[index] == 0)
		{
			music = index;
		}
		SoundPlayer.playSound(index);
	}

	public static final void stop()
	{
		// Forgetting the music makes resume() fall back to index 1.
		music = -1;
		SoundPlayer.stopAll();
	}

	public static final void resume()
	{
		play(music < 0 ? 1 : music, 0);
	}

	public static final void playMenuMusic()
	{
		play(0, 0);
	}

	public static final void reset()
	{
		// The menu music is restarted unless index 0 is both the remembered music and still
		// playing.
		if (music != 0 || !SoundPlayer.isPlaying(0))
		{
			SoundPlayer.stopAll();
			playMenuMusic();
		}
	}

	public static final void resetAll()
	{
		SoundPlayer.stopAll();
	}

	public static final void clearAll()
	{
		SoundPlayer.stopAll();
		// The loop starts at 1, so player 0 stays loaded.
		for (int i = 1; i < COUNT; i++)
		{
			SoundPlayer.releasePlayer(i);
		}
	}

	public static final void stopAll()
	{
		SoundPlayer.stopAll();
		for (int i = 0; i < COUNT; i++)
		{
			SoundPlayer.releasePlayer(i);
		}
	}

	public static final int musicIndex()
	{
		return music;
	}
}
