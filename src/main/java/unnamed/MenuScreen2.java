/*
 * Saves and loads the settings as a byte stream held in the static buffer, with size counting the
 * valid bytes and pos as the read cursor, stored as record 1 of a record store. save writes a
 * version byte and the settings fields in a fixed order, then BallSequence, Executor, Checker and
 * Counters append their own data, and commit stores the lot. load reads the same sequence, so
 * field order in save and load must stay in step.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class MenuScreen2
{
	private static final String STORE = "WCP20103D";
	private static final int VERSION = 1;
	private static byte[] buffer = new byte[256];
	private static int size = 0;
	private static int pos = 0;

	public static final boolean eof()
	{
		return pos >= size;
	}

	/**
	 * Returns the byte sign-extended, so 0xFF reads back as -1; this lets a language of -1 survive
	 * a save and load. Past the end it returns 0.
	 */
	public static final int readByte()
	{
		if (pos >= size)
		{
			return 0;
		}
		return buffer[pos++];
	}

	public static final void writeByte(byte b, boolean commitNow)
	{
		if (size >= buffer.length)
		{
			// The buffer doubles whenever it is full, for example from 256 to 512 bytes.
			byte[] grown = new byte[buffer.length << 1];
			System.arraycopy(buffer, 0, grown, 0, size);
			buffer = grown;
		}
		buffer[size++] = b;
		if (commitNow)
		{
			commit();
		}
	}

	public static final int readInt()
	{
		int v = 0;
		for (int i = 0; i < 4; i++)
		{
			// Big-endian. The mask stops sign extension, so bytes 00 00 01 2C give 300.
			v = v << 8 | readByte() & 0xFF;
		}
		return v;
	}

	public static final void writeInt(int v)
	{
		for (int i = 24; i >= 0; i -= 8)
		{
			writeByte((byte)(v >> i), false);
		}
	}

	private static boolean readBool(boolean def)
	{
		// At the end of the data the current value is kept, so a shorter record leaves the later
		// settings unchanged.
		return eof() ? def : readByte() != 0;
	}

	private static void writeBool(boolean b)
	{
		writeByte((byte)(b ? 1 : 0), false);
	}

	public static final void load()
	{
		size = 0;
		pos = 0;
		RecordStore rs = null;
		try
		{
			// false means the store is not created here. A missing store throws, and size stays 0.
			rs = RecordStore.openRecordStore(STORE, false);
			if (rs.getNumRecords() > 0)
			{
				byte[] data = rs.getRecord(1);
				if (data != null)
				{
					// The record becomes the buffer, so the classes loaded below read on from the
					// same pos.
					buffer = data;
					size = data.length;
				}
			}
		}
		catch (Exception e)
		{
			size = 0;
		}
		finally
		{
			close(rs);
		}
		// An empty record or a different version is discarded, and the settings keep their current
		// values.
		if (size == 0 || readByte() != VERSION)
		{
			buffer = new byte[256];
			size = 0;
			pos = 0;
			return;
		}
		try
		{
			Settings.language = eof() ? -1 : readByte();
			Settings.soundOn = readBool(Settings.soundOn);
			Settings.hintsOn = readBool(Settings.hintsOn);
			Settings.autoOn = readBool(Settings.autoOn);
			Settings.vibrateOn = readBool(Settings.vibrateOn);
			Settings.level = readByte();
			Settings.teamChosen = readBool(Settings.teamChosen);
			Settings.team = readByte();
			Settings.player = readByte();
			Settings.extraMenu = readBool(Settings.extraMenu);
			for (int i = 0; i < Settings.keys.length; i++)
			{
				Settings.keys[i] = readBool(true);
			}
			Settings.pending = readBool(Settings.pending);
			Settings.mainMode = readByte();
			Settings.secondaryMode = readByte();
			Settings.useAltText = readBool(Settings.useAltText);
			Settings.options = readInt();
			// BallSequence loads only if bytes remain, whereas Executor, Checker and Counters
			// always load.
			if (!eof())
			{
				BallSequence.load();
			}
			Executor.load();
			Checker.load();
			Counters.load();
		}
		catch (Exception e)
		{
		}
	}

	public static final void save()
	{
		// Writing restarts at byte 0, and only the first size bytes are committed.
		size = 0;
		pos = 0;
		try
		{
			writeByte((byte)VERSION, false);
			writeByte((byte)Settings.language, false);
			writeBool(Settings.soundOn);
			writeBool(Settings.hintsOn);
			writeBool(Settings.autoOn);
			writeBool(Settings.vibrateOn);
			writeByte((byte)Settings.level, false);
			writeBool(Settings.teamChosen);
			writeByte((byte)Settings.team, false);
			writeByte((byte)Settings.player, false);
			writeBool(Settings.extraMenu);
			for (int i = 0; i < Settings.keys.length; i++)
			{
				writeBool(Settings.keys[i]);
			}
			writeBool(Settings.pending);
			writeByte((byte)Settings.mainMode, false);
			writeByte((byte)Settings.secondaryMode, false);
			writeBool(Settings.useAltText);
			writeInt(Settings.options);
			BallSequence.save();
			Executor.write();
			Checker.write();
			Counters.write();
		}
		catch (Exception e)
		{
		}
		// Runs even when writing stopped on an exception, storing whatever was written up to that
		// point.
		commit();
	}

	// Saves, then builds the open menu pages again from the state just saved (the pause page; the VS page of a new career).
	public static final void refreshMenu()
	{
		save();
		ScreenManager.rebuildPages();
	}

	private static void commit()
	{
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(STORE, true);
			// The first save adds the record, which becomes record 1 in a new store, since record
			// IDs start at 1. Later saves overwrite record 1.
			if (rs.getNumRecords() == 0)
			{
				rs.addRecord(buffer, 0, size);
			}
			else
			{
				rs.setRecord(1, buffer, 0, size);
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			close(rs);
		}
	}

	private static void close(RecordStore rs)
	{
		if (rs != null)
		{
			try
			{
				rs.closeRecordStore();
			}
			catch (Exception e)
			{
			}
		}
	}
}
