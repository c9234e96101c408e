package unnamed;

import javax.microedition.lcdui.Graphics;

// Base of the game screen (kind 10, id 0): the balls, the table geometry, the physics step driver, aim and cameras.
// paint() is a plain stand-in for a JSR-184 renderer: it draws the table as flat
// projected polygons, the pockets, the balls as filled circles (stripes marked), the aim marker and the guide line,
// with Engine's projection only (no meshes, textures or lighting).
public abstract class BaseScreen extends Layout
{
	// one physics step of the ball simulation lasts STEP_MS of play time; event times are kept in 1/10 s
	public static final int STEP_MS = 50;
	/**
	 * Ball radius in table units. tableParams holds the area the ball centres can reach, so paint
	 * widens it by this to reach the cushion face.
	 */
	public static final float BALL_R = 3.7109375f;

	/**
	 * Null while no game is loaded; isBlocked and isRunning test this. Index 0 is the cue ball.
	 */
	public static Racer[] sprites;
	public static Racer[] shadowSprites;
	public static SpriteState[] spriteStates;
	public static Racer aimSprite;

	// table: [0] half width and [1] half length of the area the ball centres can reach, [2] corner pocket mouth,
	// [3] side pocket half mouth, [4] pocket depth, [5] corner and [6] side pocket offset, [7] jaw nose, [8] pocket catch radius
	public static float[] tableParams = {51.628906f, 105.98828f, 6.5f, 6.0f, 7.0f, 3.0f, 4.0f, 1.5f, 12.0f};
	/**
	 * Six pockets and their into-table directions, allocated once by buildTable and refilled in
	 * place on later calls.
	 */
	public static Vector3[] pockets;
	public static Vector3[] pocketDirs;
	/**
	 * 43 points: 7 per rail for 6 rails, plus a last point repeating the first to close the
	 * polyline.
	 */
	private static Vector3[] cushions;
	private static Vector3[] liner;
	public static Vector3 cameraTarget = new Vector3();

	/**
	 * In the event time unit of 1/10 s. A full physics step adds 0.5, that is 50 ms.
	 */
	public static float elapsed;
	public static float aimHeading;
	public static float guideHeading;
	public static float aimDelta;
	public static float zoom = 1.0f;
	public static boolean zoomLocked;
	public static boolean dirty = true;
	public static float idleTime;
	public static int debugBall = -1;
	public static int debugParam = 1;
	public static int screenMode = 6;

	private static final int INTRO_MS = 1500;
	private static final int CPU_DELAY_MS = 1000;
	private static GameEvent introEvent;
	private static int introTime;
	private static boolean guideFromSim;
	private static int stepTime;
	private static int lastState = -1;
	private static Vector3 contact = new Vector3();
	private static Vector3 work = new Vector3();
	private static Vec2 scr = new Vec2();
	/**
	 * Grid scratch for fillRect3D, which needs (nx+1)*(ny+1) points. The largest call, 4 by 8,
	 * needs 45, so 64 is enough.
	 */
	private static int[] gx = new int[64];
	private static int[] gy = new int[64];
	private static boolean[] gv = new boolean[64];
	/**
	 * Depth sort scratch for paintBalls, so sprites must hold no more than 16 balls.
	 */
	private static int[] order16 = new int[16];
	private static float[] depth16 = new float[16];

	public BaseScreen(int x, int y, int w, int h)
	{
		super(0, x, y, w, h);
	}

	// ---------------------------------------------------------------- table geometry

	public void loadLevelData()
	{
		buildTable();
	}

	public void initLayout()
	{
		buildTable();
	}

	public void initCamera()
	{
		aimHeading = 0.0f;
		guideHeading = 0.0f;
		zoom = 1.0f;
	}

	public void initBackground()
	{
		dirty = true;
	}

	public static void applyCameraParams()
	{
		buildTable();
		dirty = true;
	}

	/**
	 * Refills the same Vector3 objects on every call, then hands them to Racer again.
	 */
	private static void buildTable()
	{
		if (pockets == null) {
			pockets = new Vector3[6];
			pocketDirs = new Vector3[6];
			for (int i = 0; i < 6; i++) {
				pockets[i] = new Vector3();
				pocketDirs[i] = new Vector3();
			}
			cushions = new Vector3[43];
			for (int i = 0; i < 43; i++)
				cushions[i] = new Vector3();
			liner = new Vector3[9];
			for (int i = 0; i < 9; i++)
				liner[i] = new Vector3();
		}
		float[] p = tableParams;
		float w = p[0], l = p[1], c = p[2], m = p[3], depth = p[4], d = p[5], dm = p[6], e = p[7];
		// pockets 0..2 on the -x side (y -, 0, +), 3..5 on the +x side; dirs point from the pocket into the table
		for (int i = 0; i < 6; i++) {
			float sx = i < 3 ? -1.0f : 1.0f;
			// Gives -1, 0 and +1 for the three pockets on each side.
			float sy = (i % 3) - 1;
			if (sy == 0.0f) {
				pockets[i].set(sx * (w + dm), 0.0f, 0.0f);
				pocketDirs[i].set(-sx, 0.0f, 0.0f);
			} else {
				pockets[i].set(sx * (w + d), sy * (l + d), 0.0f);
				// 0.70710677 is 1/sqrt(2), so corner pockets face diagonally into the table.
				pocketDirs[i].set(-sx * 0.70710677f, -sy * 0.70710677f, 0.0f);
			}
		}
		// cushion polyline for the ball centres: per rail 3 cushion segments then 4 pocket segments (Racer.typeToGroup),
		// rails in the order +y end (foot, cushion 3 of the lag), -x (+y half), -x (-y half), -y end, +x (-y half), +x (+y half)
		float[] ax = {w, -w, -w, -w, w, w};
		float[] ay = {l, l, 0, -l, -l, 0};
		float[] bx = {-w, -w, -w, w, w, w};
		float[] by = {l, 0, -l, -l, 0, l};
		// How far each rail is cut back from its start (ca) and its end (cb): the corner mouth c
		// or the side half mouth m.
		float[] ca = {c, c, m, c, c, m};
		float[] cb = {c, m, c, c, m, c};
		// The pocket at the end b of each rail. For example, rail 0 runs from (w, l) to (-w, l)
		// and ends at pocket 2, which is (-x, +y).
		int[] pocketAfter = {2, 1, 0, 3, 4, 5};
		for (int r = 0; r < 6; r++) {
			float ux = bx[r] - ax[r], uy = by[r] - ay[r];
			float len = (float)Math.sqrt(ux * ux + uy * uy);
			ux /= len;
			uy /= len;
			// For rail 0, u = (-1, 0), which gives a normal of (0, 1), pointing away from the
			// cloth.
			float ox = uy, oy = -ux; // outward normal (the rails run counter-clockwise)
			// Per rail: k and k+3 are the jaw noses, k+1 and k+2 the cushion ends, k+4 the jaw
			// back, k+5 the pocket back, and k+6 the next rail's jaw back.
			int k = r * 7;
			cushions[k].set(ax[r] + ux * ca[r] + ox * e, ay[r] + uy * ca[r] + oy * e, 0.0f);
			cushions[k + 1].set(ax[r] + ux * (ca[r] + e), ay[r] + uy * (ca[r] + e), 0.0f);
			cushions[k + 2].set(bx[r] - ux * (cb[r] + e), by[r] - uy * (cb[r] + e), 0.0f);
			cushions[k + 3].set(bx[r] - ux * cb[r] + ox * e, by[r] - uy * cb[r] + oy * e, 0.0f);
			cushions[k + 4].set(cushions[k + 3].x + ox * depth, cushions[k + 3].y + oy * depth, 0.0f);
			Vector3 pk = pockets[pocketAfter[r]];
			Vector3 pd = pocketDirs[pocketAfter[r]];
			// Side pockets (i % 3 == 1) sit shallower: with depth 7 the back is 4.55 instead of 7.
			float back = pocketAfter[r] % 3 == 1 ? depth * 0.65f : depth;
			cushions[k + 5].set(pk.x - pd.x * back, pk.y - pd.y * back, 0.0f);
		}
		// Must run after the first loop, because it reads point 0 of the following rail.
		for (int r = 0; r < 6; r++) {
			// the last jaw point leads into the start of the next rail
			int n = ((r + 1) % 6) * 7;
			float ux = bx[(r + 1) % 6] - ax[(r + 1) % 6], uy = by[(r + 1) % 6] - ay[(r + 1) % 6];
			float len = (float)Math.sqrt(ux * ux + uy * uy);
			float ox = uy / len, oy = -ux / len;
			cushions[r * 7 + 6].set(cushions[n].x + ox * depth, cushions[n].y + oy * depth, 0.0f);
		}
		cushions[42].set(cushions[0]);
		// pocket liner, pocket-local (shiftToPocket moves it onto a pocket)
		float rl = p[8];
		// Nine points at 45 degree steps; point 8 (2*pi) lands on point 0, which closes the
		// octagon of radius p[8].
		for (int i = 0; i < 9; i++) {
			double a = i * Math.PI / 4.0;
			liner[i].set(rl * (float)Math.cos(a), rl * (float)Math.sin(a), 0.0f);
		}
		Racer.setTableGeometry(cushions, liner, pockets);
	}

	/**
	 * Moves the shared points in place; every call must be paired with shiftFromPocket. An
	 * out-of-range pocket leaves them unchanged.
	 */
	public static void shiftToPocket(Vector3[] walls, int pocket)
	{
		if (pocket < 0 || pocket > 5)
			return;
		for (int i = walls.length - 1; i >= 0; i--) {
			walls[i].x += pockets[pocket].x;
			walls[i].y += pockets[pocket].y;
		}
	}

	public static void shiftFromPocket(Vector3[] walls, int pocket)
	{
		if (pocket < 0 || pocket > 5)
			return;
		for (int i = walls.length - 1; i >= 0; i--) {
			walls[i].x -= pockets[pocket].x;
			walls[i].y -= pockets[pocket].y;
		}
	}

	// pocket a ball at pos is about to enter (known target first), -1 none
	public static int findPocket(Vector3 pos, int target)
	{
		// A valid known target wins without a distance check. Otherwise only pockets within the
		// fixed radius below count.
		if (target >= 0 && target < 6)
			return target;
		int best = -1;
		float bestSq = 18.554688f * 18.554688f;
		for (int i = 0; i < 6; i++) {
			float dx = pockets[i].x - pos.x, dy = pockets[i].y - pos.y;
			float sq = dx * dx + dy * dy;
			if (sq < bestSq) {
				bestSq = sq;
				best = i;
			}
		}
		return best;
	}

	public static boolean isBlocked()
	{
		return sprites == null;
	}

	// ---------------------------------------------------------------- physics

	// one physics step of balls[0..count-1]: event-driven sub-steps (earliest collision or cushion hit first), then pockets
	public static void advanceSprites(Racer[] balls, boolean planning)
	{
		// The ball count comes from FormationManager.mode, capped at the array length.
		int n = FormationManager.mode;
		if (n > balls.length)
			n = balls.length;
		float rest = 1.0f;
		for (int guard = 0; rest > 0.0f && guard < 24; guard++) {
			SpriteState.beginStep(rest);
			for (int i = n - 1; i >= 0; i--) {
				if (!balls[i].isFinished())
					balls[i].stepPhysics(balls, n, rest);
			}
			float t = SpriteState.eventTime;
			// The event time is clamped to [0, rest], so no pass moves past the end of the step.
			if (t > rest)
				t = rest;
			if (t < 0.0f)
				t = 0.0f;
			for (int i = n - 1; i >= 0; i--)
				balls[i].integrateMotion(t);
			// 0.5 per full step; for example, t = 0.4 adds 0.2.
			elapsed += t * (STEP_MS / 100.0f);
			rest -= t;
			int kind = SpriteState.eventKind;
			if (kind == 0)
				break;
			int a = SpriteState.eventBall, b = SpriteState.eventOther;
			Racer ball = balls[a];
			int group = -1;
			if (kind == 1) {
				ball.collide(balls[b]);
			} else if ((ball.stateFlags & 8) != 0) {
				int k = ball.targetIndex;
				shiftToPocket(liner, k);
				ball.handleWallHit(b, liner);
				shiftFromPocket(liner, k);
			} else {
				// Only cushion hits get a group, so liner hits place no action.
				group = Racer.typeToGroup(b);
				ball.handleWallHit(b, cushions);
			}
			SpriteState.commit(balls);
			if (planning)
				continue;
			if (kind == 1) {
				contact.set((ball.position.x + balls[b].position.x) * 0.5f, (ball.position.y + balls[b].position.y) * 0.5f, ball.position.z);
				// Action times are elapsed in 1/256 fixed point.
				ActionList.placePair(a, b, (int)(elapsed * 256.0f), contact, ball.getLastPointIndex(), balls[b].getLastPointIndex());
			} else if (group != -1) {
				ActionList.placeSingle(group, a, (int)(elapsed * 256.0f), ball.position, ball.getLastPointIndex());
			}
		}
		for (int i = n - 1; i >= 0; i--) {
			if (!balls[i].isFinished())
				balls[i].updateProgress(i);
		}
	}

	// plays the shot back on the visible balls; true when every ball is at rest
	public boolean advanceAnimation(int delta)
	{
		int n = FormationManager.mode;
		int steps;
		// With the menu locked, up to 2000 steps run in one call, playing the shot out to rest.
		if (BattleScreen.menuLocked) {
			steps = 2000;
		} else {
			// Play time scales with zoom. The remainder below one step carries over. Steps beyond
			// 4 are dropped, not carried: delta 130 at zoom 1 gives 2 steps and 30 ms carried.
			stepTime += (int)(delta * zoom);
			steps = stepTime / STEP_MS;
			stepTime -= steps * STEP_MS;
			if (steps > 4)
				steps = 4;
		}
		boolean moving = true;
		for (int i = 0; i < steps && moving; i++) {
			moving = BattleScreen.stepSprites(sprites, n, true) != 0;
			ActionList.tickUntil(elapsed);
		}
		// A zero from stepSprites ends the check; otherwise any ball still moving keeps the shot
		// running.
		if (moving) {
			for (int i = n - 1; i >= 0; i--) {
				if (sprites[i].isMoving())
					return false;
			}
		}
		// The shot is over: any actions still queued are played.
		ActionList.tickUntil(elapsed + 1000.0f);
		stepTime = 0;
		return true;
	}

	public void finishShot()
	{
		BattleScreen.shotStarted = false;
		guideFromSim = false;
		zoom = 1.0f;
	}

	public static void setProgress(float t)
	{
		elapsed = t;
	}

	public static void setZoom(float z)
	{
		zoom = z;
	}

	// ---------------------------------------------------------------- aim and cameras

	public static void resetCamera(float heading)
	{
		aimDelta = 0.0f;
		setAimHeading(heading);
	}

	// sets the aim heading (degrees, 0 = +y) and turns the cameras behind the cue ball to it
	public static void setAimHeading(float heading)
	{
		// Brings the heading into [0, 360): -90 becomes 270.
		while (heading >= 360.0f)
			heading -= 360.0f;
		while (heading < 0.0f)
			heading += 360.0f;
		aimHeading = heading;
		guideHeading = heading;
		if (SceneManager.renderer != null && sprites != null) {
			Vector3 dir = Vector3.obtain();
			// Heading 0 points along +y and 90 along +x.
			dir.set((float)Math.sin(heading * 0.017453292f), (float)Math.cos(heading * 0.017453292f), 0.0f);
			SceneManager.getLayer(18).orbitToward(dir, 1.0f);
			SceneManager.getLayer(0).orbitToward(dir, 1.0f);
			Vector3.recycle(dir);
		}
		// While aiming or setting power, a new heading makes the drawn guide stale.
		if (BattleScreen.screenState == 0 || BattleScreen.screenState == 1) {
			BattleScreen.guideDirty = true;
			BattleScreen.guideReady = false;
			guideFromSim = false;
		}
		dirty = true;
	}

	// sets the shadow balls up for the predicted path (updateGuide simulates them)
	public static void refreshGuide()
	{
		BattleScreen.guideRefreshPending = false;
		// Only in the aim and power states (0 and 1) and with balls present.
		if (sprites == null || (BattleScreen.screenState != 0 && BattleScreen.screenState != 1))
			return;
		BattleScreen.copyToShadows();
		shadowSprites[0].setHeading(BattleScreen.shotPower, guideHeading, Joystick.resultX, Joystick.resultY, Joystick.resultZ);
		BattleScreen.guideDirty = true;
		BattleScreen.guideReady = false;
		guideFromSim = false;
	}

	// the shadow simulation is complete: the guide shows the cue ball's predicted path
	public static void flush()
	{
		guideFromSim = true;
		dirty = true;
	}

	public void clearState()
	{
		guideFromSim = false;
		idleTime = 0.0f;
		aimDelta = 0.0f;
	}

	public void stopAll()
	{
		zoom = 1.0f;
		SceneManager.updateEffects();
	}

	public static void releaseScene()
	{
		Engine.setAction(null);
		zoom = 1.0f;
		guideFromSim = false;
	}

	public void setTargetBall(int ball)
	{
		BattleScreen.selectedBall = ball;
		BattleScreen.guideDirty = true;
		dirty = true;
	}

	// HUD mode of the game screen: 6 normal, 4 debug pages, -1 none (messages, replays from the menu)
	public void requestScreen(int mode)
	{
		screenMode = mode;
		dirty = true;
	}

	// true when the CPU shooter may go on (BattleScreen injects its fire key): key k held, or a pause in the state
	public boolean isKeyDown(int k)
	{
		if (ScreenManager.isKeyHeld(k))
			return true;
		// Without the key, a pause of CPU_DELAY_MS counts as one press. Resetting idleTime means
		// the next press needs another full pause.
		if (idleTime >= CPU_DELAY_MS) {
			idleTime = 0.0f;
			return true;
		}
		return false;
	}

	public boolean isRunning()
	{
		return sprites != null && isForeground();
	}

	public static void animateRack(GameEvent event)
	{
		SceneManager.updateCamera();
	}

	public static void animateRivalRack(GameEvent event)
	{
		SceneManager.updateCamera();
	}

	// a new frame: the establishing shot of the rack, then the frame may start (ActionList.newRoot blocks it with 8192)
	public static void animateTurnStart(GameEvent event)
	{
		// The first call for an event arms the intro. Later calls release 8192 once update has
		// counted introTime down to 0 or below.
		if (event != introEvent) {
			introEvent = event;
			introTime = INTRO_MS;
			SceneManager.updateCamera();
		} else if (introTime <= 0) {
			event.removeState(8192);
		}
	}

	public static void animateShot(GameEvent event)
	{
		resetCamera(aimHeading);
	}

	public static void animateShotResult(GameEvent event)
	{
	}

	public static void animateFoul(GameEvent event)
	{
		SceneManager.drawEffects();
	}

	// ---------------------------------------------------------------- widget hooks

	public int handleKey(int key, int count, boolean repeat)
	{
		if (SceneManager.renderer == null)
			return 0;
		// in the aim state BattleScreen turns the aim itself (aimDelta)
		if (BattleScreen.screenState == 0 && (key == 16 || key == 18))
			return 0;
		SceneManager.handleEvent(key, count, repeat);
		return 0;
	}

	public void update(int dt)
	{
		if (SceneManager.renderer != null)
			SceneManager.renderFrame(dt);
		idleTime += dt;
		introTime -= dt;
		int s = BattleScreen.screenState;
		// idleTime restarts on every state change, so the CPU delay is counted from the new state.
		if (s != lastState) {
			idleTime = 0.0f;
			// a TV replay of the shot: play the balls back from the saved rack while the replay cameras run
			if (s == 10)
				BattleScreen.restoreShot();
			lastState = s;
		}
		// waitingInput latches, so the guide is rebuilt once per aim phase, after the cue ball has
		// stopped.
		if ((s == 0 || s == 1) && !BattleScreen.waitingInput && sprites != null && !sprites[0].isMoving()) {
			BattleScreen.waitingInput = true;
			refreshGuide();
		}
		dirty = true;
	}

	// ---------------------------------------------------------------- the view (stand-in for the JSR-184 renderer)

	public void paint(Graphics g, int x, int y, boolean focused)
	{
		g.setColor(0x10141C);
		g.fillRect(x, y, width, height);
		Engine eng = SceneManager.renderer;
		if (eng == null || sprites == null || pockets == null)
			return;
		float w = tableParams[0] + BALL_R, l = tableParams[1] + BALL_R;
		// Drawn back to front: frame, rail, then cloth over them.
		fillRect3D(g, eng, x, y, -w - 12.0f, -l - 12.0f, w + 12.0f, l + 12.0f, 3, 6, 0x5A3214);
		fillRect3D(g, eng, x, y, -w - 4.0f, -l - 4.0f, w + 4.0f, l + 4.0f, 3, 6, 0x0B5A2A);
		fillRect3D(g, eng, x, y, -w, -l, w, l, 4, 8, 0x178A3E);
		g.setColor(0x000000);
		for (int i = 0; i < 6; i++)
			fillDisc(g, eng, x, y, pockets[i], 5.8f);
		int s = BattleScreen.screenState;
		// The guide shows only while the cue ball is on the table and still.
		if ((s == 0 || s == 1) && !sprites[0].isFinished() && !sprites[0].isMoving())
			paintGuide(g, eng, x, y);
		paintBalls(g, eng, x, y);
		if (s == 6)
			paintRing(g, eng, x, y, sprites[0].position, BALL_R + 1.0f, BattleScreen.justEntered ? 0xFFFFFF : 0xFF3020);
		if (s == 8)
			paintDebug(g, eng, x, y);
	}

	// a flat rectangle on the table plane as a grid of triangles; cells reaching behind the camera are skipped
	private static void fillRect3D(Graphics g, Engine eng, int ox, int oy, float x0, float y0, float x1, float y1, int nx, int ny, int color)
	{
		g.setColor(color);
		for (int j = 0; j <= ny; j++) {
			for (int i = 0; i <= nx; i++) {
				int k = j * (nx + 1) + i;
				work.set(x0 + (x1 - x0) * i / nx, y0 + (y1 - y0) * j / ny, 0.0f);
				gv[k] = eng.project(work, scr, -1.0f);
				gx[k] = ox + scr.x;
				gy[k] = oy + scr.y;
			}
		}
		for (int j = 0; j < ny; j++) {
			for (int i = 0; i < nx; i++) {
				int a = j * (nx + 1) + i, b = a + 1, c = a + nx + 1, d = c + 1;
				// Each cell is split along its a-d diagonal. A triangle is skipped if any corner
				// fails to project.
				if (gv[a] && gv[b] && gv[d])
					g.fillTriangle(gx[a], gy[a], gx[b], gy[b], gx[d], gy[d]);
				if (gv[a] && gv[d] && gv[c])
					g.fillTriangle(gx[a], gy[a], gx[d], gy[d], gx[c], gy[c]);
			}
		}
	}

	// a circle lying on the table (pocket): the ellipse through four projected rim points
	private static void fillDisc(Graphics g, Engine eng, int ox, int oy, Vector3 c, float r)
	{
		int minX = 100000, minY = 100000, maxX = -100000, maxY = -100000;
		for (int i = 0; i < 4; i++) {
			work.set(c.x + (i == 0 ? r : i == 1 ? -r : 0.0f), c.y + (i == 2 ? r : i == 3 ? -r : 0.0f), 0.0f);
			// a camera right at the pocket (replay cameras 3-8) would see it as a huge blot: leave it out
			if (eng.depthOf(work) < r || !eng.project(work, scr, -1.0f))
				return;
			minX = Math.min(minX, scr.x);
			maxX = Math.max(maxX, scr.x);
			minY = Math.min(minY, scr.y);
			maxY = Math.max(maxY, scr.y);
		}
		// Width and height stay at least 1 for fillArc.
		g.fillArc(ox + minX, oy + minY, Math.max(1, maxX - minX), Math.max(1, maxY - minY), 0, 360);
	}

	private static void paintRing(Graphics g, Engine eng, int ox, int oy, Vector3 c, float r, int color)
	{
		if (!eng.project(c, scr, r))
			return;
		int rr = Math.max(2, scr.z);
		g.setColor(color);
		g.drawArc(ox + scr.x - rr, oy + scr.y - rr, rr * 2, rr * 2, 0, 360);
	}

	private static void paintBalls(Graphics g, Engine eng, int ox, int oy)
	{
		int count = 0;
		for (int i = 0; i < sprites.length; i++) {
			Racer b = sprites[i];
			// Balls raised more than 1 unit above the table plane are not drawn.
			if (b.isFinished() || b.position.z > 1.0f)
				continue;
			float dep = eng.depthOf(b.position);
			if (dep < 1.0f)
				continue;
			int k = count++;
			// Insertion sort, farthest first, so nearer balls paint over farther ones.
			while (k > 0 && depth16[k - 1] < dep) {
				depth16[k] = depth16[k - 1];
				order16[k] = order16[k - 1];
				k--;
			}
			depth16[k] = dep;
			order16[k] = i;
		}
		for (int k = 0; k < count; k++) {
			Racer b = sprites[order16[k]];
			if (!eng.project(b.position, scr, b.radius))
				continue;
			int r = Math.max(1, scr.z);
			int cx = ox + scr.x, cy = oy + scr.y;
			int color = b.colorRgb & 0xFFFFFF;
			// playerIndex 1 balls are white with a colour band across the middle half. The clip is
			// saved and restored around the band; for r = 8 the band spans cy-4 to cy+4.
			if (b.playerIndex == 1) {
				g.setColor(0xF4F4EC);
				g.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
				int clx = g.getClipX(), cly = g.getClipY(), clw = g.getClipWidth(), clh = g.getClipHeight();
				g.clipRect(cx - r, cy - r / 2, r * 2 + 1, r + 1);
				g.setColor(color);
				g.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
				g.setClip(clx, cly, clw, clh);
			} else {
				g.setColor(color);
				g.fillArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
			}
			// The white centre spot is drawn only once the ball is at least 4 pixels in radius.
			if (b.playerIndex != 0 && r >= 4) {
				g.setColor(0xFFFFFF);
				g.fillArc(cx - r / 3, cy - r / 3, (r / 3) * 2 + 1, (r / 3) * 2 + 1, 0, 360);
			}
			g.setColor(0x202020);
			g.drawArc(cx - r, cy - r, r * 2, r * 2, 0, 360);
		}
	}

	// guide line from the cue ball to the first ball or cushion along the aim, the ghost ball there (aimSprite)
	// and the object ball's direction; after the shadow simulation (autoAim) the cue ball's predicted path
	private static void paintGuide(Graphics g, Engine eng, int ox, int oy)
	{
		Racer cue = sprites[0];
		float dx = (float)Math.sin(guideHeading * 0.017453292f), dy = (float)Math.cos(guideHeading * 0.017453292f);
		float px = cue.position.x, py = cue.position.y;
		float best = 1000.0f;
		int hit = -1;
		// The cue centre touches another ball when their centres are two radii apart.
		float reach = BALL_R * 2.0f;
		for (int i = 1; i < sprites.length; i++) {
			Racer b = sprites[i];
			if (b.isFinished())
				continue;
			float rx = b.position.x - px, ry = b.position.y - py;
			float along = rx * dx + ry * dy;
			if (along <= 0.0f)
				continue;
			float side = rx * rx + ry * ry - along * along;
			if (side >= reach * reach)
				continue;
			// Distance along the aim to first contact. With along 20 and side 0 that is 20 - 7.42
			// = 12.58.
			float t = along - (float)Math.sqrt(reach * reach - side);
			if (t < best) {
				best = t;
				hit = i;
			}
		}
		float w = tableParams[0], l = tableParams[1];
		// Distance to the centre-reachable edge in x and in y (1000 if the aim runs parallel).
		// Pockets are ignored.
		float tw = dx > 0.0f ? (w - px) / dx : dx < 0.0f ? (-w - px) / dx : 1000.0f;
		float tl = dy > 0.0f ? (l - py) / dy : dy < 0.0f ? (-l - py) / dy : 1000.0f;
		if (tw < best) {
			best = tw;
			hit = -1;
		}
		if (tl < best) {
			best = tl;
			hit = -1;
		}
		// Becomes negative when the cue ball already lies beyond an edge; it is clamped so the
		// ghost stays on the cue ball.
		if (best < 0.0f)
			best = 0.0f;
		aimSprite.position.set(px + dx * best, py + dy * best, cue.position.z);
		g.setColor(0xFFFFFF);
		line(g, eng, ox, oy, cue.position, aimSprite.position);
		if (aimSprite.visible)
			paintRing(g, eng, ox, oy, aimSprite.position, BALL_R, 0xFFFFFF);
		// A cushion hit leaves hit at -1. The object ball leaves along the line from the ghost
		// centre through its own centre, drawn 25 units long.
		if (hit > 0) {
			Vector3 obj = sprites[hit].position;
			float nx = obj.x - aimSprite.position.x, ny = obj.y - aimSprite.position.y;
			float len = (float)Math.sqrt(nx * nx + ny * ny);
			if (len > 0.001f) {
				contact.set(obj.x + nx / len * 25.0f, obj.y + ny / len * 25.0f, obj.z);
				g.setColor(0xFFE040);
				line(g, eng, ox, oy, obj, contact);
			}
		}
		if (guideFromSim && cue.getLastPointIndex() > 0) {
			g.setColor(0xA0D0FF);
			for (int k = 0; k < cue.getLastPointIndex(); k++)
				line(g, eng, ox, oy, cue.getPathPoint(k), cue.getPathPoint(k + 1));
		}
	}

	private static void line(Graphics g, Engine eng, int ox, int oy, Vector3 a, Vector3 b)
	{
		// A segment is drawn only if both ends are in front of the camera.
		if (!eng.project(a, scr, -1.0f))
			return;
		int x1 = scr.x, y1 = scr.y;
		if (!eng.project(b, scr, -1.0f))
			return;
		g.drawLine(ox + x1, oy + y1, ox + scr.x, oy + scr.y);
	}

	private static void paintDebug(Graphics g, Engine eng, int ox, int oy)
	{
		g.setColor(0xFFFFFF);
		if (ScreenManager.debugPage == 11)
			g.drawString("param " + debugParam + " = " + tableParams[debugParam], ox + 2, oy + 2, Graphics.TOP | Graphics.LEFT);
		if (ScreenManager.debugPage == 13 && debugBall >= 0 && debugBall < sprites.length)
			paintRing(g, eng, ox, oy, sprites[debugBall].position, BALL_R + 1.5f, 0xFF00FF);
	}
}
