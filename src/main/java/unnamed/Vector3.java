/*
 * Float vector with a fourth component w and a static pool that starts with 32 slots. obtain()
 * reuses a pooled instance or allocates one, then zeroes all four fields. recycle() returns an
 * instance, doubling the array when it is full.
 */
package unnamed;

public final class Vector3
{
	public float x;
	public float y;
	public float z;
	/**
	 * w is copied only by set(Vector3) and zeroed only by obtain(); the arithmetic methods leave
	 * it alone.
	 */
	public float w;

	private static Vector3[] pool = new Vector3[32];
	private static int poolCount = 0;

	public Vector3()
	{
	}

	public Vector3(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public static Vector3 obtain()
	{
		Vector3 v;
		if(poolCount > 0)
		{
			v = pool[--poolCount];
			// The slot is nulled so the pool drops its reference to the instance handed out.
			pool[poolCount] = null;
		}
		else
			v = new Vector3();
		v.x = v.y = v.z = v.w = 0.0f;
		return v;
	}

	public static void recycle(Vector3 v)
	{
		if(v == null)
			return;
		// For example, 32 slots grow to 64 when a 33rd instance comes back.
		if(poolCount == pool.length)
		{
			Vector3[] grown = new Vector3[pool.length * 2];
			System.arraycopy(pool, 0, grown, 0, poolCount);
			pool = grown;
		}
		pool[poolCount++] = v;
	}

	public final void set(float x, float y, float z)
	{
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public final void set(Vector3 v)
	{
		x = v.x;
		y = v.y;
		z = v.z;
		w = v.w;
	}

	/**
	 * Dividing by 256 turns Vec2 fixed point into floats; for example, (128,256,0) becomes
	 * (0.5,1.0,0). w is unchanged.
	 */
	public final void setFromColor(Vec2 c)
	{
		x = c.x / 256.0f;
		y = c.y / 256.0f;
		z = c.z / 256.0f;
	}

	public final void add(Vector3 v)
	{
		x += v.x;
		y += v.y;
		z += v.z;
	}

	public final void add(Vector3 v, Vector3 out)
	{
		out.x = x + v.x;
		out.y = y + v.y;
		out.z = z + v.z;
	}

	public final void sub(Vector3 v)
	{
		x -= v.x;
		y -= v.y;
		z -= v.z;
	}

	public final void sub(Vector3 v, Vector3 out)
	{
		out.x = x - v.x;
		out.y = y - v.y;
		out.z = z - v.z;
	}

	public final void scale(float f)
	{
		x *= f;
		y *= f;
		z *= f;
	}

	public final void scale(float f, Vector3 out)
	{
		out.x = x * f;
		out.y = y * f;
		out.z = z * f;
	}

	public final float dot(Vector3 v)
	{
		// w takes no part in the dot product.
		return x * v.x + y * v.y + z * v.z;
	}

	public final float length()
	{
		return (float)Math.sqrt(x * x + y * y + z * z);
	}

	public final void normalize()
	{
		float len = length();
		// A zero vector is left as it is; for example, (3,4,0) becomes (0.6,0.8,0).
		if(len > 0.0f)
		{
			x /= len;
			y /= len;
			z /= len;
		}
	}
}
