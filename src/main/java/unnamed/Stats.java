/*
 * Keeps a score table ordered from the highest score down. Each entry has an owner, a display name
 * and an optional saved snapshot of 16 particles. save packs a state, a counter and the particles
 * into a fixed-size byte record, and fill unpacks one back into particle objects. insert places a
 * new score in rank order, and load and write move the table through MenuScreen2's byte and int
 * stream.
 */
package unnamed;

public final class Stats
{
	public static final int SIZE = 5;
	/**
	 * An 8-byte header (state, counter) plus 16 records of 40 bytes: position and velocity as six
	 * floats, then flags, angle, speed and turnRate; 8 + 640 = 648.
	 */
	private static final int SHOT_BYTES = 8 + 16 * 40;

	public int count = 0;
	public byte[][] entries;
	public int[] ranks;
	public int[] scores;
	public int[] owners;
	public String[] names;

	public Stats(int size)
	{
		entries = new byte[size][];
		ranks = new int[size];
		scores = new int[size];
		owners = new int[size];
		names = new String[size];
	}

	public final void save(int slot, int state, int counter, Particle[] src)
	{
		byte[] data = new byte[SHOT_BYTES];
		MathUtils.writeInt(data, 0, state);
		MathUtils.writeInt(data, 4, counter);
		int off = 8;
		for (int i = 0; i < 16; i++, off += 40)
		{
			Particle p = src[i];
			MathUtils.writeFloat(data, off, p.position.x);
			MathUtils.writeFloat(data, off + 4, p.position.y);
			MathUtils.writeFloat(data, off + 8, p.position.z);
			MathUtils.writeFloat(data, off + 12, p.velocity.x);
			MathUtils.writeFloat(data, off + 16, p.velocity.y);
			MathUtils.writeFloat(data, off + 20, p.velocity.z);
			MathUtils.writeInt(data, off + 24, p.flags);
			MathUtils.writeFloat(data, off + 28, p.angle);
			MathUtils.writeFloat(data, off + 32, p.speed);
			MathUtils.writeFloat(data, off + 36, p.turnRate);
		}
		// Any slot can be written here, but count is not changed, so fill and getSavedState only
		// read slots below count.
		entries[slot] = data;
	}

	public final int fill(int i, Particle[] dst)
	{
		if (i < 0 || i >= count || entries[i] == null)
		{
			return -1;
		}
		byte[] data = entries[i];
		int off = 8;
		for (int k = 0; k < 16; k++, off += 40)
		{
			if (dst[k] == null)
			{
				// Missing particles are created, so dst may be a fresh array.
				dst[k] = new Particle(k);
			}
			Particle p = dst[k];
			p.position.x = MathUtils.readFloat(data, off);
			p.position.y = MathUtils.readFloat(data, off + 4);
			p.position.z = MathUtils.readFloat(data, off + 8);
			p.velocity.x = MathUtils.readFloat(data, off + 12);
			p.velocity.y = MathUtils.readFloat(data, off + 16);
			p.velocity.z = MathUtils.readFloat(data, off + 20);
			p.flags = MathUtils.readInt(data, off + 24);
			p.angle = MathUtils.readFloat(data, off + 28);
			p.speed = MathUtils.readFloat(data, off + 32);
			p.turnRate = MathUtils.readFloat(data, off + 36);
		}
		// Returns the counter stored at byte 4; -1 above means the entry has no snapshot.
		return MathUtils.readInt(data, 4);
	}

	public final int getSavedState(int i)
	{
		if (i < 0 || i >= count || entries[i] == null)
		{
			return 0;
		}
		return MathUtils.readInt(entries[i], 0);
	}

	public final boolean insert(int score, int owner, byte[] shot)
	{
		int k = 0;
		// Equal scores stay ahead of the new one: with scores 90, 70, 70, a new 70 goes at index
		// 3.
		while (k < count && scores[k] >= score)
		{
			k++;
		}
		if (k >= entries.length)
		{
			return false;
		}
		// When the table is already full, count stays the same and the shift below drops the last
		// entry.
		if (count < entries.length)
		{
			count++;
		}
		for (int j = count - 1; j > k; j--)
		{
			entries[j] = entries[j - 1];
			scores[j] = scores[j - 1];
			owners[j] = owners[j - 1];
			names[j] = names[j - 1];
		}
		entries[k] = shot;
		scores[k] = score;
		owners[k] = owner;
		// The name is cleared so refreshNames builds it from the owner.
		names[k] = null;
		refreshNames();
		return true;
	}

	public final void refreshNames()
	{
		for (int k = 0; k < count; k++)
		{
			ranks[k] = k + 1;
			if (names[k] == null)
			{
				char[] name = Player3.oddGlyphs(owners[k]);
				names[k] = name != null ? new String(name) : "";
			}
		}
	}

	public final void load()
	{
		count = MenuScreen2.readByte();
		// A stored count outside 0..capacity becomes 0.
		if (count < 0 || count > entries.length)
		{
			count = 0;
		}
		for (int k = 0; k < count; k++)
		{
			scores[k] = MenuScreen2.readInt();
			owners[k] = MenuScreen2.readByte();
			names[k] = null;
			entries[k] = null;
			int length = MenuScreen2.readInt();
			// Only a snapshot of exactly SHOT_BYTES is read into a new array; any other length
			// leaves the entry null.
			if (length == SHOT_BYTES)
			{
				entries[k] = new byte[length];
				for (int b = 0; b < length; b++)
				{
					entries[k][b] = (byte)MenuScreen2.readByte();
				}
			}
		}
	}

	public final void write()
	{
		// The layout mirrors load: a count byte, then for each entry a score int, an owner byte,
		// the snapshot length as an int (0 for none) and its bytes.
		MenuScreen2.writeByte((byte)count, false);
		for (int k = 0; k < count; k++)
		{
			MenuScreen2.writeInt(scores[k]);
			MenuScreen2.writeByte((byte)owners[k], false);
			byte[] shot = entries[k];
			MenuScreen2.writeInt(shot != null ? shot.length : 0);
			if (shot != null)
			{
				for (int b = 0; b < shot.length; b++)
				{
					MenuScreen2.writeByte(shot[b], false);
				}
			}
		}
	}
}
