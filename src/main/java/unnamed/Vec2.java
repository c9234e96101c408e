/*
 * Integer three-component vector with a static free-list pool. obtain() takes from the pool or
 * allocates, and zeroes the result. recycle() pushes an instance back, doubling the array when it
 * is full.
 */
package unnamed;

public final class Vec2
{
	public int x;
	public int y;
	public int z;

	private static Vec2[] pool;
	private static int poolCount = 0;

	public Vec2()
	{
	}

	public Vec2(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static void initPool()
	{
		if(pool != null)
			return;
		pool = new Vec2[16];
		// The pool starts with 8 of its 16 slots filled, and the same call seeds the Vector3 pool
		// with 8 instances.
		for(poolCount = 0; poolCount < 8; poolCount++)
			pool[poolCount] = new Vec2();
		for(int i = 0; i < 8; i++)
			Vector3.recycle(new Vector3());
	}

	public static Vec2 obtain()
	{
		if(pool == null)
			initPool();
		Vec2 v;
		if(poolCount > 0)
		{
			v = pool[--poolCount];
			// The slot is nulled so the pool never holds an instance that is in use.
			pool[poolCount] = null;
		}
		else
			v = new Vec2();
		v.x = v.y = v.z = 0;
		return v;
	}

	public static void recycle(Vec2 v)
	{
		if(v == null)
			return;
		if(pool == null)
			initPool();
		// For example, a full pool of 16 grows to 32. Nothing checks for duplicates, so one
		// instance recycled twice is stored twice.
		if(poolCount == pool.length)
		{
			Vec2[] grown = new Vec2[pool.length * 2];
			System.arraycopy(pool, 0, grown, 0, poolCount);
			pool = grown;
		}
		pool[poolCount++] = v;
	}

	public final void set(int x, int y, int z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(Vec2 v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
	}

	public final void add(Vec2 v, Vec2 out)
	{
		out.x = x + v.x;
		out.y = y + v.y;
		out.z = z + v.z;
	}

	public final void sub(Vec2 v, Vec2 out)
	{
		out.x = x - v.x;
		out.y = y - v.y;
		out.z = z - v.z;
	}

	public final void scale(int k)
	{
		// k is 8.8 fixed point, with 256 meaning 1.0; for example, x=10 with k=384 gives 3840>>8 =
		// 15.
		x = x * k >> 8;
		y = y * k >> 8;
		z = z * k >> 8;
	}

	public final void normalize()
	{
		int sq = x * x + y * y + z * z;
		if(sq == 0)
			return;
		int len = (int)Math.sqrt(sq);
		if(len == 0)
			return;
		// The result has a length of about 256; for example, (3,4,0) gives sq 25 and len 5, so
		// x=768/5=153 and y=1024/5=204.
		x = (x << 8) / len;
		y = (y << 8) / len;
		z = (z << 8) / len;
	}
}
