/*
 * Moves a camera along a chain of timed camera transitions and projects world points onto the
 * screen. addLayer queues transitions that start from the camera's current anchor and look-at
 * point. updateLayers advances that chain and the renderer's own actions by the stored frame step.
 * endFrame turns anchor, look-at point and up vector into an orthonormal basis. depthOf and
 * project then use that basis, so endFrame has to run after the camera moves and before any
 * projection.
 */
package unnamed;

// Camera director: the live view SceneManager.renderer follows the 25 presets in
// SceneManager.layers through a chain of timed transitions (Entity kind 4), and projects world points to screen pixels.
public class Engine extends Camera
{
	public interface Effect
	{
		void start(int dt, boolean restart);
		void setPaused(boolean paused);
	}

	private static Entity chainHead;
	private static int transitionState;
	private static int currentStage = -1;
	private static int frameStep;

	public Effect effect;
	public int width;
	public int height;
	public int delay;

	private float focal;
	private float eyeX, eyeY, eyeZ;
	private float fwdX, fwdY = 1.0f, fwdZ;
	private float rightX = -1.0f, rightY, rightZ;
	private float upX, upY, upZ = -1.0f;

	public Engine(int width, int height)
	{
		super();
		this.width = width;
		this.height = height;
		// The focal length in pixels, found from half the screen height and half the field of
		// view. For example, height 200 and a 60-degree field of view give 100 / tan 30° ≈ 173.2.
		focal = (height / 2.0f) / (float)Math.tan(Math.toRadians(fieldOfView / 2.0f));
	}

	public final void addLayer(Camera target, int startMs, int durationMs, float scale, int easeFlags)
	{
		// Each transition starts from where this camera is now. The first one becomes the chain
		// head and later ones are attached to it as children.
		Entity e = new Entity(4, this);
		e.targetCamera = target;
		e.origin = startMs;
		e.length = durationMs;
		e.scale = scale;
		e.flags |= easeFlags;
		e.setFromAnchor(this.anchor);
		e.setFromLookAtPoint(this.lookAtPoint);
		if(chainHead == null)
			chainHead = e;
		else
			chainHead.attachChild(e);
	}

	public static void setAction(Entity e)
	{
		chainHead = e;
	}

	public static void setState(int s)
	{
		transitionState = s;
	}

	public static void setCurrentStage(int stage)
	{
		currentStage = stage;
	}

	public static int getCurrentStage()
	{
		return currentStage;
	}

	public static void setFrameStep(int dtMs)
	{
		frameStep = dtMs;
	}

	/**
	 * The static chain is updated and rendered before the renderer's own action list, both by the
	 * same frameStep.
	 */
	public static void updateLayers()
	{
		if(chainHead != null)
		{
			chainHead.update(frameStep, false);
			chainHead.render(false);
		}
		Engine r = SceneManager.renderer;
		if(r != null && r.actionHead != null)
		{
			r.actionHead.update(frameStep, false);
			r.actionHead.render(false);
		}
	}

	public final void setDelay(int ms)
	{
		delay = ms;
	}

	public final void applyOffset(int endMs)
	{
		addReplayEndAction(endMs);
	}

	public static void flush()
	{
	}

	public final void endFrame()
	{
		// Focal length is recomputed every frame, so fieldOfView changes take effect here.
		focal = (height / 2.0f) / (float)Math.tan(Math.toRadians(fieldOfView / 2.0f));
		eyeX = anchor.x;
		eyeY = anchor.y;
		eyeZ = anchor.z;
		float fx = lookAtPoint.x - eyeX, fy = lookAtPoint.y - eyeY, fz = lookAtPoint.z - eyeZ;
		float len = (float)Math.sqrt(fx * fx + fy * fy + fz * fz);
		// If the eye sits on the look-at point, the previous forward vector is kept instead of
		// dividing by zero.
		if(len > 0.0f)
		{
			fwdX = fx / len;
			fwdY = fy / len;
			fwdZ = fz / len;
		}
		// right = forward x up-vector, true up = right x forward
		float ux = upVector.x, uy = upVector.y, uz = upVector.z;
		float rx = fwdY * uz - fwdZ * uy, ry = fwdZ * ux - fwdX * uz, rz = fwdX * uy - fwdY * ux;
		len = (float)Math.sqrt(rx * rx + ry * ry + rz * rz);
		// When forward is parallel to the up vector, the cross product is zero and the old right
		// vector stays.
		if(len > 0.0f)
		{
			rightX = rx / len;
			rightY = ry / len;
			rightZ = rz / len;
		}
		upX = rightY * fwdZ - rightZ * fwdY;
		upY = rightZ * fwdX - rightX * fwdZ;
		upZ = rightX * fwdY - rightY * fwdX;
		offset.set(0.0f, 0.0f, 0.0f);
	}

	// Distance of a world point in front of the camera (<= 0: behind it).
	public final float depthOf(Vector3 p)
	{
		return (p.x - eyeX) * fwdX + (p.y - eyeY) * fwdY + (p.z - eyeZ) * fwdZ;
	}

	// Screen pixels of a world point into out.x/out.y; out.z = projected radius r (pixels) when r >= 0.
	// Returns false when the point is behind the camera.
	public final boolean project(Vector3 p, Vec2 out, float r)
	{
		float dx = p.x - eyeX, dy = p.y - eyeY, dz = p.z - eyeZ;
		float depth = dx * fwdX + dy * fwdY + dz * fwdZ;
		// Points closer than 0.1 in front of the eye count as behind the camera and get an
		// off-screen position of -10000.
		if(depth < 0.1f)
		{
			out.x = -10000;
			out.y = -10000;
			out.z = 0;
			return false;
		}
		float k = focal / depth;
		// Screen y grows downward, so the up component is subtracted. For example, with focal 173
		// at depth 100, a point 10 units right of centre lands 17 pixels right of width / 2.
		out.x = (int)(width / 2.0f + (dx * rightX + dy * rightY + dz * rightZ) * k);
		out.y = (int)(height / 2.0f - (dx * upX + dy * upY + dz * upZ) * k);
		out.z = r >= 0.0f ? (int)(r * k + 0.5f) : 0;
		return true;
	}
}
