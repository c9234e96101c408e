/*
 * A single ball of a pool-table simulation: it holds position, velocity, spin and slide, and a bit
 * set in stateFlags (0x1 moving, 0x4 over a pocket, 0x8 inside a pocket liner, all of 0xE potted).
 * The cushion, liner and pocket geometry and the scratch vectors are static, so every ball shares
 * them and setTableGeometry must run before stepPhysics, updateProgress or clipToWalls touch them.
 * stepPhysics reports the earliest ball and wall contacts through SpriteState; handleWallHit
 * reflects the velocity at a chosen wall. integrateMotion advances the position, updateProgress
 * drives the ball into a pocket, and applyFriction and updateSlide damp the motion.
 */
package unnamed;

public final class Racer
{
    public int playerIndex;
    public float offsetX = 0;
    public float offsetY = 0;
    public Vector3 position;
    public Vector3 velocity;
    public Vector3 scratch = new Vector3();
    /**
     * Pocket the ball is committed to, or -1 for none; set by updateProgress or handleWallHit and
     * cleared only by reset.
     */
    public int targetIndex = -1;

    public static Vector3[] cushions;
    public static Vector3[] liner;

    /**
     * Replaced in the constructor and bound to this ball; its index must equal this ball's slot in
     * the arrays given to stepPhysics, since collision and wall reports are keyed by it.
     */
    public SpriteState path = new SpriteState();

    private static Vector3[] pockets;
    /**
     * Shared scratch vectors: integrateMotion, findCollisionTime and clipToWalls all overwrite
     * scratchDelta, so none of their values outlive a single call.
     */
    public static Vector3 scratchDelta = new Vector3();
    public static Vector3 scratchA = new Vector3();
    public static Vector3 scratchB = new Vector3();
    public static Vector3 lineStart = new Vector3();
    public static Vector3 lineEnd = new Vector3();

    public int type;
    /**
     * Bit 0x1 tracks non-zero velocity; 0x2 is only ever set together with 0x4 and 0x8, which is
     * what isFinished tests.
     */
    public int stateFlags;
    public float radius;
    public int colorRgb;
    public int argbColor;
    public float slideX;

    public boolean finished = false;
    public boolean skipWalls = false;

    public float slideY;
    public float spin;

    /**
     * Sum of step lengths since reset; the camera code retargets on this ball once the sum passes
     * 51.628906.
     */
    public float slipTotal = 0;

    public boolean highlighted;
    public boolean visible;
    public final Model model = new Model(this);

    // What the software view needs of a ball; colours are read at draw time.
    public static final class Model {
        private final Racer ball;

        Model(Racer ball) {
            this.ball = ball;
        }

        /**
         * Gives a ball a default radius only while none has been set, so an explicit radius
         * survives repeated loads.
         */
        public void load() {
            if (ball.radius == 0)
                ball.radius = 3.7109375f;
        }
    }

    static {
        new Vector3();
        new Vector3();
    }

    public Racer(int playerIndex, int type, SpriteState path) {
        this.position = new Vector3();
        this.velocity = new Vector3();
        this.type = type;
        this.stateFlags = 0;
        this.spin = 0;
        this.slideY = 0;
        this.slideX = 0;
        this.playerIndex = playerIndex;
        this.path = path;
        path.bind(this);
    }

    /**
     * Packs the position as 1/256 fixed point, truncating toward zero: x = 1.5 gives 384, x = -0.3
     * gives -76.
     */
    public final Vec2 toColor() {
        return new Vec2((int)(this.position.x * 256), (int)(this.position.y * 256), (int)(this.position.z * 256));
    }

    public final float getSpeed()
    {
        return (float) Math.sqrt((this.velocity.x * this.velocity.x) +
                                 (this.velocity.y * this.velocity.y));
    }

    public final void moveBy(Vector3 delta) {
        this.position.add(delta);
    }

    public final void setPosition(float x, float y, float z) {
        this.position.x = x;
        this.position.y = y;
        this.position.z = z;
    }

    public final void setPositionScaled(float x, float y, float z) {
        this.position.x = x * (1.0f / 256);
        this.position.y = y * (1.0f / 256);
        this.position.z = z * (1.0f / 256);
    }

    /**
     * The position ends as the colour's components divided by 256, the inverse of toColor up to
     * its truncation.
     */
    public final void setPositionFromColor(Vec2 color) {
        this.position.setFromColor(color);
        this.position.x = color.x * (1.0f / 256);
        this.position.y = color.y * (1.0f / 256);
        this.position.z = color.z * (1.0f / 256);
    }

    /**
     * Keeps bit 0x1 in step with the velocity: a sum that cancels exactly to zero marks the ball
     * idle.
     */
    public final void addVelocity(Vector3 v) {
        this.velocity.add(v);
        if (this.velocity.x == 0 && this.velocity.y == 0 && this.velocity.z == 0) {
            this.stateFlags &= ~1;
        } else {
            this.stateFlags |= 1;
        }
    }

    public final void setVelocity(float x, float y, float z) {
        this.velocity.x = x;
        this.velocity.y = y;
        this.velocity.z = z;
        if (this.velocity.x == 0 && this.velocity.y == 0 && this.velocity.z == 0) {
            this.stateFlags &= ~1;
        }
        else {
            this.stateFlags |= 1;
        }
    }

    public static final void setTableGeometry(Vector3[] cushionPoints, Vector3[] linerPoints, Vector3[] pocketPoints) {
        cushions = cushionPoints;
        liner = linerPoints;
        pockets = pocketPoints;
    }

    public final boolean isMoving() {
        return (this.stateFlags & 0x1) != 0;
    }

    public final boolean isAtPocket() {
        return (this.stateFlags & 0x4) != 0;
    }

    public final boolean isFinished() {
        // True only when all three bits 0x2, 0x4 and 0x8 are set; 0x4 alone just means the ball is
        // over a pocket.
        return (this.stateFlags & 0xE) == 0xE;
    }

    public final void setColor(int colorIndex) {
        this.colorRgb = FormationManager.palette[colorIndex];
        this.argbColor = (this.colorRgb | 0xFF000000);
    }

    /**
     * Square test on x and y only, inclusive at the edges: a point offset by (tolerance,
     * tolerance) still counts.
     */
    public final boolean withinRange(float tolerance, Vector3 other) {
        float dx;
        float dy;
        if ((dx = this.position.x - other.x) > tolerance || dx < -tolerance) {
            return false;
        }
        if ((dy = this.position.y - other.y) > tolerance || dy < -tolerance) {
            return false;
        }
        return true;
    }

    /**
     * Axis-aligned box test on the summed radii, not a circle test, so near the box corners balls
     * whose centres are up to about 1.41 times the summed radii apart still report 1.
     */
    public final int collidesWith(Racer other) {
        float dx = this.position.x - other.position.x;
        float sumR = this.radius + other.radius;
        if (dx > sumR || dx < -sumR) {
            return 0;
        }
        float dy;
        if ((dy = this.position.y - other.position.y) > sumR || dy < -sumR) {
            return 0;
        }
        return 1;
    }

    // Impact of two touching balls of equal mass: they exchange the velocity components along the line of centres.
    public final void collide(Racer other)
    {
        // Unit normal from this centre to the other; coincident centres give no direction, so
        // nothing is exchanged.
        float nx = other.position.x - this.position.x;
        float ny = other.position.y - this.position.y;
        float len = (float) Math.sqrt(nx * nx + ny * ny);
        if (len == 0.0f)
            return;
        nx /= len;
        ny /= len;
        // Closing speed along the normal; zero or less means the balls are already separating.
        // Example: velocities (2,0) and (0,0) with n = (1,0) give d = 2, leaving this ball at rest
        // and the other at (2,0).
        float d = (this.velocity.x - other.velocity.x) * nx + (this.velocity.y - other.velocity.y) * ny;
        if (d <= 0.0f)
            return;
        setVelocity(this.velocity.x - d * nx, this.velocity.y - d * ny, this.velocity.z);
        other.setVelocity(other.velocity.x + d * nx, other.velocity.y + d * ny, other.velocity.z);
    }

    /**
     * Reflects vel about a wall whose direction is normal: the perpendicular gives the wall's unit
     * normal n and vel becomes vel - 2(vel·n)n, with z left as it was. The pooled vectors must be
     * recycled on every path.
     */
    private static void bounceOff(Vector3 vel, Vector3 normal)
    {
        Vector3 perp = Vector3.obtain();
        Vector3 result = Vector3.obtain();
        perp.x = -normal.y;
        perp.y = normal.x;
        perp.z = 0;
        perp.normalize();
        float dot = vel.x * perp.x + vel.y * perp.y;
        perp.scale(dot * 2);
        vel.sub(perp, result);
        vel.x = result.x;
        vel.y = result.y;
        Vector3.recycle(perp);
        Vector3.recycle(result);
    }

    /**
     * Maps cushion segment indices to six cushion groups in threes (0-2 to 3, 7-9 to 2, and so
     * on); any other segment gives -1, which handleWallHit treats as a pocket-mouth segment.
     */
    public static int typeToGroup(int segment)
    {
        switch (segment) {
        case 0:
        case 1:
        case 2:
            return 3;
        case 7:
        case 8:
        case 9:
            return 2;
        case 14:
        case 15:
        case 16:
            return 1;
        case 21:
        case 22:
        case 23:
            return 0;
        case 28:
        case 29:
        case 30:
            return 5;
        case 35:
        case 36:
        case 37:
            return 4;
        }
        return -1;
    }

    private final int findNearestPocket(float range)
    {
        // Inside the inner rectangle no pocket can be in reach, so the search is skipped.
        if (this.position.x < 51.628906f && this.position.x > -51.628906f &&
            this.position.y < 105.98828f && this.position.y > -105.98828f) {
            return -1;
        }
        float rangeSq = range * range;
        // Returns the first of the six pockets, in index order, that lies strictly within range,
        // not necessarily the closest.
        for (int i = 0; i < 6; i++) {
            float distSq;
            if ((distSq = (pockets[i].x - this.position.x) * (pockets[i].x - this.position.x) + 
                          (pockets[i].y - this.position.y) * (pockets[i].y - this.position.y)) < rangeSq)
                return i;
        }

        return -1;
    }

    public final int integrateMotion(float dt)
    {
        // Idle balls do not move and contribute nothing to the returned mask.
        if ((this.stateFlags & 0x1) == 0)
            return 0;

        this.velocity.scale(dt, scratchDelta);
        this.position.add(scratchDelta);
        this.offsetX += scratchDelta.x;
        this.offsetY += scratchDelta.y;

        // The squared step length, scaled by 256 and truncated, indexes the lookup, so squared
        // steps under 1/256 add nothing to slipTotal.
        float stepLength = MathUtils.lookupScaled((int) ((scratchDelta.x * scratchDelta.x + scratchDelta.y * scratchDelta.y) * 256f)) * 0.00390625f;
        this.slipTotal += stepLength;
        // Bit mask naming this ball by its path index, for callers that combine masks of moved
        // balls.
        return (1 << this.path.index);
    }

    public final void updateProgress(int side)
    {
        if ((this.stateFlags & 0x1) == 0)
            return;

        int target = 0;

        // A pocket is committed only within half the pocket range; the full range picks one to
        // steer toward without committing.
        if (this.targetIndex == -1) {
            this.targetIndex = findNearestPocket(BaseScreen.tableParams[8] * 0.5f);
            if (this.targetIndex == -1) {
                target = findNearestPocket(BaseScreen.tableParams[8]);
            }
            else
                target = this.targetIndex;
        }
        else
            target = this.targetIndex;

        // Once height passes 11.1328125 the ball counts as potted: it becomes finished and idle,
        // and the countdown slot is cleared in screen state 5 only on the first such call.
        if (this.position.z > 11.1328125f) {
            if ((this.stateFlags & 0xE) != 0xE) {
                if (BattleScreen.screenState == 5) {
                    CountdownBar.clearSlot(this.type);
                }

                this.stateFlags |= 0xE;
                this.stateFlags &= 0xFFFFFFFE;
                setVelocity(0, 0, 0);
            }
            return;
        }
        else if (target != -1 && this.position.z < 11.1328125f) {
            this.stateFlags |= 0x4;

            Vector3 toTarget = Vector3.obtain();
            toTarget.x = (pockets[target].x - this.position.x);
            toTarget.y = (pockets[target].y - this.position.y);

            toTarget.normalize();

            if (this.targetIndex != -1) {
                if (BattleScreen.simPhase == 1) {
                    if (ActionList.findPartnerFrom(0, side) == -1) 
                        ActionList.placePot(this.targetIndex, side, (int)(0x100 * BaseScreen.elapsed), pockets[this.targetIndex]);
                }

                // The vertical speed starts at 1.484375 and grows by 1.4 per call: 1.484, 2.078,
                // 2.909 and so on.
                if (this.velocity.z == 0) {
                    this.velocity.z = 1.484375f;
                }
                else {
                    this.velocity.z = this.velocity.z * 1.4f;
                }
            }
            else {
                // Not yet committed: the ball is pulled 0.7 per call along the unit direction
                // toward the pocket.
                this.velocity.x += toTarget.x * 0.7f; 
                this.velocity.y += toTarget.y * 0.7f;
            }

            Vector3.recycle(toTarget);
            return;
        }
        else {
            // Leaving pocket range clears bit 0x4 unless the ball is already potted.
            if ((this.stateFlags & 0xE) != 0xE) {
                this.stateFlags &= 0xFFFFFFFB;
            }
        }
    }

    public final float stepPhysics(Racer[] others, int count, float dt)
    {
        boolean moving = false;

        // Potted balls take no part in contact search; an idle ball only looks for contacts with
        // moving balls.
        if ((this.stateFlags & 0xE) != 0xE) {
            if ((this.stateFlags & 0x1) != 0) {
                moving = true;
            }

            findCollisionTime(others, count, moving, dt);
        }

        // While inside a liner the shared liner points are shifted to the committed pocket,
        // clipped against, and shifted back, so the shift calls must stay paired around the clip.
        if ((this.stateFlags & 0x1) != 0 && skipWalls == false) {
            if ((this.stateFlags & 8) != 8) {
                clipToWalls(cushions, dt);
            }
            else {
                BaseScreen.shiftToPocket(liner, this.targetIndex);
                clipToWalls(liner, dt);
                BaseScreen.shiftFromPocket(liner, this.targetIndex);
            }
        }

        return this.path.progress;
    }

    // Earliest time at which this racer's circle touches another moving racer's circle.
    private float findCollisionTime(Racer[] others, int count, boolean includeIdle, float maxTime)
    {
        Racer other;
        float   dot;
        float   disc;
        float   relSpeedSq;
        float   t;
        float   earliest = maxTime;
        Vector3 relPos = scratchDelta;
        Vector3 relVel = scratchA;

        for (int i = count - 1; i >= 0; i--) {
            other = others[i];
            if ((other.stateFlags & 0x1) == 0 && !includeIdle)
                continue;
            // Skips itself by slot index, which assumes others[i].path.index == i.
            if (i == this.path.index)
                continue;
            if ((other.stateFlags & 0xE) == 0xE)
                continue;

            this.position.sub(other.position, relPos);
            this.velocity.sub(other.velocity, relVel);

            dot    = relPos.dot(relVel);
            disc   = dot * dot;
            relSpeedSq = relVel.x * relVel.x + relVel.y * relVel.y + relVel.z * relVel.z;

            t = (float)(-dot - Math.sqrt(disc - relSpeedSq * 
                ((relPos.x * relPos.x + relPos.y * relPos.y + relPos.z * relPos.z) -
                (this.radius * 2.0f) * (other.radius * 2.0f)))) / relSpeedSq;

            // Contacts up to a small margin past maxTime are accepted and reported slightly early,
            // so the balls stop just short of overlapping.
            if (t > 0.0f && t < maxTime + 1.953125e-05f) {
                earliest = SpriteState.recordCollision(this.path.index, i, t - 1.953125e-05f);
            }
        }

        return earliest;
    }

    // Intersects this step's movement segment with each wall segment.
    private final void clipToWalls(Vector3[] walls, float dt)
    {
        Vector3 seg = scratchDelta;
        seg.set(this.velocity);
        seg.z = 0.0f;
        float targetX = this.position.x + seg.x;
        float targetY = this.position.y + seg.y;

        // Short steps ending inside the inner rectangle cannot reach a wall and skip the test.
        if (dt <= 1.0f && targetX < 51.628906f && targetX > -51.628906f &&
            targetY < 105.98828f && targetY > -105.98828f) {
            return;
        }

        float unusedA = 0.0f, unusedB = 0.0f, unusedC = 0.0f;
        int   wallCount = walls.length - 1;
        float unusedD = 0.0f, unusedE = 0.0f;

        Vector3 wallStart = scratchA;
        Vector3 wallEnd = scratchB;

        Vector3 start = lineStart;
        start.set(this.position.x, this.position.y, 0.0f);

        Vector3 end = lineEnd;
        end.set(targetX, targetY, 0.0f);

        // Walls form a polyline: n points give n-1 segments, segment i running from point i to
        // point i+1.
        for (int i = 0; i < wallCount; i++) {
            wallStart.set(walls[i]);
            wallEnd.set(walls[i + 1]);

            // Zero denominator means the movement is parallel to the wall segment, so there is no
            // single crossing.
            float denom = (wallEnd.y - wallStart.y) * (end.x - start.x) - (wallEnd.x - wallStart.x) * (end.y - start.y);
            if (denom == 0.0)
                continue;

            float numA = (wallEnd.x - wallStart.x) * (start.y - wallStart.y) - (wallEnd.y - wallStart.y) * (start.x - wallStart.x);
            float numB = (end.x - start.x) * (start.y - wallStart.y) - (end.y - start.y) * (start.x - wallStart.x);
            float t = numA / denom;
            float u = numB / denom;

            // u is the position along the wall (0 to 1) and t along the movement; both must lie in
            // range for a hit.
            if (u >= 0.0 && u <= 1.0 && t >= 0.0 && t < dt + 1.953125e-05f) {
                SpriteState.recordWallHit(this.path.index, i, t - 1.953125e-05f);
            }
        }
    }

    public final void handleWallHit(int wall, Vector3[] walls)
    {
        Vector3 tmpA = Vector3.obtain();
        Vector3 tmpB = Vector3.obtain();
        Vector3 wallStart = Vector3.obtain();
        Vector3 wallEnd = Vector3.obtain();

        // Inside a liner every wall counts as a pocket wall, so no cushion group applies.
        int group = typeToGroup(wall);
        if ((this.stateFlags & 8) != 0)
            group = -1;

        wallStart.set(walls[wall]);
        wallEnd.set(walls[wall + 1]);
        wallStart.sub(wallEnd, this.scratch);

        bounceOff(this.velocity, this.scratch);

        // Hitting a pocket-mouth segment commits the ball to the nearest pocket, enters liner mode
        // and keeps a quarter of the speed.
        if (group == -1) {
            this.targetIndex = MathUtils.nearestPocket(this.position);
            this.stateFlags |= 8;
            this.velocity.x = this.velocity.x * 0.25f;
            this.velocity.y = this.velocity.y * 0.25f;
        }
        else {
            this.velocity.x = this.velocity.x * 0.75f;
            this.velocity.y = this.velocity.y * 0.75f;
            if (this.spin != 0.0f) {
                float posX = this.position.x;
                float posY = this.position.y;
                float spinValue = this.spin;

                // Cushion hits keep 75% of the speed and turn spin into sideways speed: groups 0
                // and 3 push x with a sign by which half of the y range the ball is in, the other
                // groups push y by the side of x. Spin then halves and slide drops to 0.15625.
                if (group == 3 || group == 0) {
                    if (posY < 0.0f)
                        this.velocity.x = this.velocity.x + (spinValue * 2.0f);
                    else
                        this.velocity.x = this.velocity.x - (spinValue * 2.0f);
                    this.spin = this.spin * 0.5f;
                }
                else {
                    if (group == 2 || group == 1 || group == 4 || group == 5) {
                        if (posX > 0.0f)
                            this.velocity.y = this.velocity.y + (spinValue * 2.0f);
                        else
                            this.velocity.y = this.velocity.y - (spinValue * 2.0f);
                        this.spin = this.spin * 0.5f;
                    }
                }

                this.slideX = this.slideX * 0.15625f;
                this.slideY = this.slideY * 0.15625f;
            }
        }

        Vector3.recycle(tmpA);
        Vector3.recycle(tmpB);
        Vector3.recycle(wallStart);
        Vector3.recycle(wallEnd);
    }

    public final int getLastPointIndex()
    {
        return this.path.lastPointIndex;
    }

    public final Vector3 getPathPoint(int i)
    {
        return this.path.getPoint(i);
    }

    public final Vector3 getPathDirection(int i)
    {
        return this.path.getDirection(i);
    }

    /**
     * Takes 0.1 off the planar speed per call, keeping the direction: (3,4) at speed 5 becomes
     * (2.94,3.92). At or below 0.1, or once near 0.0001, the ball stops and is marked idle; z is
     * untouched.
     */
    public final void applyFriction()
    {
        float ax = this.velocity.x;
        if (ax < 0.0f) {
            ax = -ax;
        }
        float ay = this.velocity.y;
        if (ay < 0.0f) {
            ay = -ay;
        }
        float speedLen = (float) Math.sqrt(ax * ax + ay * ay);
        float newLen = speedLen - Math.min(speedLen, 0.1f);

        if (speedLen > 0.0001 && newLen > 0.0001) {
            this.velocity.x = (this.velocity.x * newLen) / speedLen;
            this.velocity.y = (this.velocity.y * newLen) / speedLen;
            
            this.stateFlags |= 1;
        }
        else {
            this.velocity.x = 0.0f;
            this.velocity.y = 0.0f;
            this.stateFlags &= ~1;
        }
    }

    public final void setSlide(float dx, float dy)
    {
        this.slideX = dx;
        this.slideY = dy;
    }

    public final void updateSlide()
    {
        // No slide or spin decay while over a pocket or inside a liner.
        if ((this.stateFlags & 0xC) != 0)
            return;

        float prevX = this.slideX;
        float prevY = this.slideY;

        if (this.slideX != 0.0f || this.slideY != 0.0f) {
            float ax = this.slideX;
            float ay = this.slideY;

            if (ax < 0.0f) {
                ax = -ax;
            }

            if (ay < 0.0f) {
                ay = -ay;
            }

            // Larger component plus 1.3671875 times the smaller approximates the slide length.
            if (ax < ay)
                ax *= 1.3671875f;
            else
                ay *= 1.3671875f;

            float mag = ax + ay;
            // Each call removes 1.5 from that length, stopping below 0.01. Example: slide (4,0)
            // has length 4, scale 2.5/4 leaves (2.5,0), and half the removed 1.5 (0.75) comes off
            // velocity.x.
            float excess = mag - 1.5f;

            if (excess < 0.01f) {
                this.slideY = 0.0f;
                this.slideX = 0.0f;
            }
            else {
                float scale = excess / mag;
                this.slideX *= scale;
                this.slideY *= scale;
                this.stateFlags |= 1;
            }

            float dampX = (prevX - this.slideX) / 2.0f;
            float dampY = (prevY - this.slideY) / 2.0f;
            this.velocity.x -= dampX;
            this.velocity.y -= dampY;
        }

        if (this.spin != 0.0f) {
            // Spin loses 1/256 of itself per call, so it decays toward zero without reaching it.
            this.spin -= ((this.spin) / 256.0f);
        }
    }

    /**
     * Velocity and flags are left as they are; only pocket choice, distance and path are cleared.
     */
    public final void reset()
    {
        this.targetIndex = -1;
        this.slipTotal = 0;
        this.path.reset();
    }

    public final void setHeading(int magnitudeRaw, float degrees, int ix, int iy, int iz)
    {
        // magnitudeRaw is 1/256 fixed point and degrees are turned to radians.
        float scale = magnitudeRaw * 0.00390625f;
        float sin = (float) Math.sin(degrees * 0.017453292f);
        float cos = (float) Math.cos(degrees * 0.017453292f);

        applyHeading(scale, sin, cos, ix, iy, iz);
    }

    /**
     * Velocity is 2·magnitude·(sin, cos), so 0 degrees points along +y; the slide is (ix, iy)/256
     * rotated by the heading, scaled by magnitude and doubled, and spin is iz/128. Example: 90
     * degrees, magnitude 1, ix 256, iy 0 give velocity (2,0) and slide (0,-2).
     */
    public final void applyHeading(float magnitude, float sinValue, float cosValue, int ix, int iy, int iz)
    {
        float scaledSin = sinValue * magnitude;
        float scaledCos = cosValue * magnitude;

        slideX = (ix / 256.0f) * scaledCos + (iy / 256.0f) * scaledSin;
        slideY = (iy / 256.0f) * scaledCos - (ix / 256.0f) * scaledSin;
        spin = iz / 256.0f;

        slideX *= 2.0f;
        slideY *= 2.0f;
        spin *= 2.0f;

        float vx = scaledSin * 2.0f;
        float vy = scaledCos * 2.0f;

        velocity.x = vx;
        velocity.y = vy;
        velocity.z = 0;

        this.stateFlags |= 1;
    }
}
