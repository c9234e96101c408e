/*
 * Records, per ball, the positions and directions where its path changed, and finds the earliest
 * event in each simulation sub-step. After bind, a static table maps each ball type to its
 * SpriteState. beginStep opens the sub-step window; recordCollision and recordWallHit keep only
 * the earliest event and lower each ball's progress; commit then appends a path point for the ball
 * or balls involved. getPoint and getDirection read the recorded path and fall back to the owner's
 * live vectors while it is empty.
 */
package unnamed;

public final class SpriteState
{
	/**
	 * Indexed by Racer.type; types outside 0..16 are never registered.
	 */
	private static SpriteState[] states = new SpriteState[17];
	public static float eventTime;
	public static int eventKind;
	public static int eventBall;
	public static int eventOther;

	public int index;
	public float progress;
	public int lastPointIndex = -1;
	public Racer owner;

	private int count;
	private Vector3[] points = new Vector3[8];
	private Vector3[] directions = new Vector3[8];

	public SpriteState()
	{
	}

	public final void reset()
	{
		count = 0;
		lastPointIndex = -1;
	}

	private void record(Vector3 pos, Vector3 dir)
	{
		// Doubles capacity when full, e.g. 8 to 16, keeping the existing Vector3 objects so they
		// are reused after reset.
		if(count == points.length)
		{
			Vector3[] p = new Vector3[count * 2];
			Vector3[] d = new Vector3[count * 2];
			System.arraycopy(points, 0, p, 0, count);
			System.arraycopy(directions, 0, d, 0, count);
			points = p;
			directions = d;
		}
		if(points[count] == null)
		{
			points[count] = new Vector3();
			directions[count] = new Vector3();
		}
		points[count].set(pos);
		directions[count].set(dir);
		lastPointIndex = count++;
	}

	public final Vector3 getPoint(int k)
	{
		if(count == 0)
			return owner != null ? owner.position : new Vector3();
		// A k outside the recorded range is clamped to the first or last point.
		return points[k < 0 ? 0 : (k >= count ? count - 1 : k)];
	}

	public final Vector3 getDirection(int k)
	{
		if(count == 0)
			return owner != null ? owner.velocity : new Vector3();
		return directions[k < 0 ? 0 : (k >= count ? count - 1 : k)];
	}

	public static void resetAll()
	{
		for(int i = 0; i < states.length; i++)
			if(states[i] != null)
				states[i].reset();
		eventKind = 0;
		eventTime = 0.0f;
	}

	public static void capture(Racer[] balls, int count)
	{
		for(int i = 0; i < count; i++)
		{
			balls[i].path.bind(balls[i]);
		}
	}

	public final void bind(Racer r)
	{
		owner = r;
		index = r.type;
		if(index >= 0 && index < states.length)
			states[index] = this;
	}

	public static void beginStep(float dt)
	{
		eventTime = dt;
		eventKind = 0;
		for(int i = 0; i < states.length; i++)
			if(states[i] != null)
				states[i].progress = dt;
	}

	private static float offer(int ball, float t)
	{
		if(t < 0.0f)
			t = 0.0f;
		if(ball >= 0 && ball < states.length && states[ball] != null && t < states[ball].progress)
			states[ball].progress = t;
		// Returns the current earliest event time, not t.
		return eventTime;
	}

	public static float recordCollision(int a, int b, float t)
	{
		record(1, a, b, t);
		return offer(a, t);
	}

	public static void recordWallHit(int ball, int wall, float t)
	{
		record(2, ball, wall, t);
		offer(ball, t);
	}

	// Keeps the earliest event of the sub-step: kind 1 ball-ball, 2 cushion.
	private static void record(int kind, int ball, int other, float t)
	{
		// Events at or after the current earliest time are ignored; e.g. with eventTime 0.5, a hit
		// at 0.3 replaces it, but a second hit at 0.3 does not.
		if(t < eventTime)
		{
			eventTime = t < 0.0f ? 0.0f : t;
			eventKind = kind;
			eventBall = ball;
			eventOther = other;
		}
	}

	public static void commit(Racer[] balls)
	{
		if(eventKind == 0)
			return;
		// A cushion hit adds a point for the ball only; a ball-ball event adds one for both balls.
		balls[eventBall].path.record(balls[eventBall].position, balls[eventBall].velocity);
		if(eventKind == 1)
			balls[eventOther].path.record(balls[eventOther].position, balls[eventOther].velocity);
	}
}
