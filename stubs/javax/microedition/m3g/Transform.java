// A small working replacement for JSR-184's Transform, which MicroEmulator lacks:
// a 4x4 float matrix (row-major) with the few methods the game uses; angles in degrees as in JSR-184.
package javax.microedition.m3g;

public class Transform
{
	private final float[] m = new float[16];
	private final float[] tmp = new float[16];
	private final float[] op = new float[16];

	public Transform()
	{
		setIdentity();
	}

	public void setIdentity()
	{
		for(int i = 0; i < 16; i++)
			m[i] = (i % 5 == 0) ? 1.0f : 0.0f;
	}

	private void postMultiply(float[] b)
	{
		for(int r = 0; r < 4; r++)
			for(int c = 0; c < 4; c++)
			{
				float s = 0.0f;
				for(int k = 0; k < 4; k++)
					s += m[r * 4 + k] * b[k * 4 + c];
				tmp[r * 4 + c] = s;
			}
		System.arraycopy(tmp, 0, m, 0, 16);
	}

	public void postRotate(float angle, float ax, float ay, float az)
	{
		if(angle == 0.0f)
			return;
		float len = (float)Math.sqrt(ax * ax + ay * ay + az * az);
		if(len == 0.0f)
			throw new IllegalArgumentException();
		ax /= len;
		ay /= len;
		az /= len;
		double rad = Math.toRadians(angle);
		float c = (float)Math.cos(rad);
		float s = (float)Math.sin(rad);
		float t = 1.0f - c;
		float[] r = op;
		r[0] = t * ax * ax + c;
		r[1] = t * ax * ay - s * az;
		r[2] = t * ax * az + s * ay;
		r[4] = t * ax * ay + s * az;
		r[5] = t * ay * ay + c;
		r[6] = t * ay * az - s * ax;
		r[8] = t * ax * az - s * ay;
		r[9] = t * ay * az + s * ax;
		r[10] = t * az * az + c;
		r[3] = r[7] = r[11] = r[12] = r[13] = r[14] = 0.0f;
		r[15] = 1.0f;
		postMultiply(r);
	}

	public void postTranslate(float tx, float ty, float tz)
	{
		float[] t = op;
		for(int i = 0; i < 16; i++)
			t[i] = (i % 5 == 0) ? 1.0f : 0.0f;
		t[3] = tx;
		t[7] = ty;
		t[11] = tz;
		postMultiply(t);
	}

	public void transform(float[] v)
	{
		if(v == null)
			throw new NullPointerException();
		if(v.length % 4 != 0)
			throw new IllegalArgumentException();
		for(int i = 0; i < v.length; i += 4)
		{
			float x = v[i], y = v[i + 1], z = v[i + 2], w = v[i + 3];
			for(int r = 0; r < 4; r++)
				v[i + r] = m[r * 4] * x + m[r * 4 + 1] * y + m[r * 4 + 2] * z + m[r * 4 + 3] * w;
		}
	}
}
