/*
 * Positions a 3D view from an eye point (location) and a look point (focus), and each tick turns
 * them into the world-space anchor and lookAtPoint read by other code. setStage picks a preset
 * shot per stage number, placing the pair through setFocus, setLocation, setTarget, rotateView,
 * updateView or focusSlot, and may append Entity actions to the list headed by actionHead. onTick
 * updates those actions, copies any tracked target into focus, and then resolves the pair. Flag
 * bits say whether focus or location is fixed, and whether updateView has turned one of them into
 * an offset from the other. The orbit, tilt and rotate methods rotate the points with the shared
 * static Transform and temporaries. handleKey turns held keys into aim-heading or action-angle
 * changes on the stages that allow it.
 */
package unnamed;

import javax.microedition.m3g.Transform;

public class Camera
{
    /**
     * Scratch objects shared by every Camera instance. Each rotation method resets and overwrites
     * them, so they hold nothing between calls, and these methods must not run concurrently or be
     * nested.
     */
    public static Transform scratchTransform = new Transform();

    public static Vector3 tempVector = new Vector3();
    public static Vector3 tempVectorA = new Vector3();
    public static Vector3 tempVectorB = new Vector3();
    /**
     * Holds one homogeneous point (x, y, z, 1) for Transform.transform, which rewrites the array
     * in place.
     */
    public static float[] tempArray = new float[4];

    static
    {
        int[] orbitTable = {9, 10, 11, 12, 13, 14, 2};
    }

    /**
     * The preset last passed to setStage; the constructor's -1 means none yet. focusSlot and
     * handleKey branch on it.
     */
    public int stage;
    private int flags;
    /**
     * World eye position that onTick recomputes from location and focus in every branch. Changes
     * from setAnchor, moveAnchor, tiltAnchor or advanceAnchor therefore last only until the next
     * onTick.
     */
    public Vector3 anchor;
    /**
     * World look point that onTick also recomputes on every call, so setLookAtPoint and the tilt
     * methods affect it only until then.
     */
    public Vector3 lookAtPoint;
    public Vector3 upVector;
    public Vector3 origin;
    /**
     * When non-null, onTick copies it into focus every tick, so focus follows later changes to
     * this vector. setFocus and a setTarget with immobile false set it back to null.
     */
    private Vector3 target;
    /**
     * Look point in world space. When F_TARGETED and F_LOCATION_FIXED are both set, onTick instead
     * treats it as an offset and adds it to location.
     */
    private Vector3 focus;
    /**
     * Eye position in world space. When F_TARGETED is set without F_LOCATION_FIXED, onTick instead
     * treats it as an offset and subtracts it from focus to get the eye.
     */
    private Vector3 location;
    public float fieldOfView;
    public Vector3 velocity;
    public Vector3 offset;
    /**
     * First Entity of the action list. appendAction hands later entities to its attachChild.
     */
    public Entity actionHead;

    public Camera()
    {
        this.stage = -1;
        this.flags = 0;
        this.fieldOfView = 60.0f;
        this.anchor = new Vector3();
        this.lookAtPoint = new Vector3();
        this.upVector = new Vector3();
        this.origin = new Vector3();
        this.velocity = new Vector3();
        this.offset = new Vector3();
        this.focus = new Vector3();
        this.location = new Vector3();
        this.actionHead = null;

        // flags is still 0 here, so setLocation and setFocus write into the vectors just allocated
        // instead of replacing them.
        setUpVector(0.0f, 0.0f, -1.0f);
        setLocation(0.0f, 0.0f, 0.0f);
        setFocus(0.0f, 105.98828f, 0.0f);
        setAnchor(0.0f, 0.0f, 0.0f);
    }

    /**
     * Copies the view from src. With shallow true, a focus or location that src marks fixed is
     * shared by reference, and its fixed bit and F_TARGETED come along. Otherwise the values are
     * copied into this camera's own vectors. Stage, anchor, lookAtPoint, target and the action
     * list are not copied.
     */
    public final void copyFrom(Camera src, boolean shallow)
    {
        this.upVector.set(src.upVector);
        // Takes src's bits without the two fixed bits; F_TARGETED and any other bits still come
        // across. The branches below add back only the fixed bits whose vector is actually shared.
        flags = (src.flags & ~(F_FOCUS_FIXED | F_LOCATION_FIXED));
        if ((src.flags & F_FOCUS_FIXED) != 0 && shallow)
        {
            this.flags |= (src.flags & (F_FOCUS_FIXED | F_TARGETED));
            // Both cameras now hold the same Vector3. Because F_FOCUS_FIXED is set, a later
            // setFocus here allocates a new vector and leaves src's focus untouched.
            this.focus = src.focus;
        }
        else
        {
            this.focus.set(src.focus);
        }

        if ((src.flags & F_LOCATION_FIXED) != 0 && shallow)
        {
            this.flags |= (src.flags & (F_LOCATION_FIXED | F_TARGETED));
            this.location = src.location;
        }
        else
        {
            this.location.set(src.location);
        }

        this.fieldOfView = src.fieldOfView;
        this.velocity.set(src.velocity);
        this.offset.set(src.offset);
    }

    // Flag bits: location or focus is shared with another object, and focus/location are kept as a relative pair
    private static final int F_LOCATION_FIXED = (1 << 30);
    private static final int F_FOCUS_FIXED = (1 << 29);
    private static final int F_TARGETED = (1 << 28);

    /**
     * Sets or clears every bit in flag. 0xffffffff ^ flag equals ~flag, so clearing leaves other
     * bits alone: flags 0x70000000 with F_FOCUS_FIXED cleared becomes 0x50000000.
     */
    public final void setFlag(int flag, boolean isActive)
    {
        if (isActive)
        {
            this.flags |= flag;
        }
        else
        {
            this.flags &= (0xffffffff ^ flag);
        }
    }

    public final void setLocation(float x, float y, float z)
    {
        // A fixed location may be shared with another object, so it is replaced by a new vector
        // rather than overwritten. The fixed bit is then cleared because this camera owns the
        // result.
        if (this.location != null && (this.flags & F_LOCATION_FIXED) == 0)
        {
            this.location.set(x, y, z);
        }
        else
        {
            this.location = new Vector3(x, y, z);
        }

        setFlag(F_LOCATION_FIXED, false);
    }
    public final void setAnchor(float x, float y, float z)
    {
        this.anchor.set(x, y, z);
    }
    public final void setFocus(float x, float y, float z)
    {
        // Drops any tracked target first; otherwise the next onTick would copy it back over the
        // new focus.
        this.target = null;
        // A fixed focus may be shared, so a new vector replaces it instead of the shared one being
        // written.
        if (this.focus == null || (this.flags & F_FOCUS_FIXED) != 0)
        {
            this.focus = new Vector3(x, y, z);
        }
        else
        {
            this.focus.set(x, y, z);
        }
        setFlag(F_FOCUS_FIXED, false);
    }

    /**
     * With immobile true, src is kept by reference: it is copied into focus now and again by each
     * onTick. With false, only its current value is copied. F_FOCUS_FIXED follows immobile only
     * while F_TARGETED is clear, because afterwards that bit decides how updateView and the orbit
     * methods read the relative pair.
     */
    public final void setTarget(Vector3 src, boolean immobile)
    {
        if (immobile)
        {
            this.target = src;
            this.focus.set(this.target);
        }
        else
        {
            this.target = null;
            this.focus.set(src.x, src.y, src.z);
        }

        if ((this.flags & F_TARGETED) == 0)
        {
            setFlag(F_FOCUS_FIXED, immobile);
        }
    }

    public final void setLookAtPoint(float x, float y, float z)
    {
        this.lookAtPoint.set(x, y, z);
    }

    /**
     * Converts two world positions into the relative layout. The focus.sub(location) difference
     * replaces the member that is not fixed, and F_TARGETED is set; with neither fixed, nothing
     * changes. Example: with focus fixed at the origin and location (0, -44.7, -25.8), location
     * becomes (0, 44.7, 25.8). It expects world values in both, so it belongs right after they are
     * placed, as setStage does.
     */
    public final void updateView()
    {
        this.focus.sub(this.location, Camera.tempVector);
        if ((this.flags & F_FOCUS_FIXED) != 0)
        {
            this.location.set(Camera.tempVector.x, Camera.tempVector.y, Camera.tempVector.z);
        }
        else if ((this.flags & F_LOCATION_FIXED) != 0)
        {
            this.focus.set(Camera.tempVector.x, Camera.tempVector.y, Camera.tempVector.z);
        }
        else
        {
            return;
        }

        setFlag(F_TARGETED, true);
    }

    public final void setUpVector(float x, float y, float z)
    {
        this.upVector.set(x, y, z);
    }

    /**
     * Puts the eye near entry slot of BaseScreen.pockets, looking at the table. Only stages 3 to 8
     * take the close shot. setStage also calls this for stages 9 to 14, and those fall outside the
     * range and get the far shot.
     */
    public final void focusSlot(int slot)
    {
        if (stage >= 3 && stage < 9)
        {
            // Each axis is nudged away from the table centre, following the sign of the pocket
            // coordinate.
            float nudgeX = 9.765625f;
            float nudgeY = 9.765625f;
            {
                if (BaseScreen.pockets[slot].x < 0.0f)
                {
                    nudgeX *= -1.0f;
                }

                if (BaseScreen.pockets[slot].y < 0.0f)
                {
                    nudgeY *= -1.0f;
                }
                else if (BaseScreen.pockets[slot].y == 0.0f)
                {
                    // With y exactly zero, the nudge lies along x only. nudgeX is never zero, so
                    // normalize never receives a zero vector.
                    nudgeY = 0.0f;
                }
            }


            Camera.tempVector.set(nudgeX, nudgeY, 0.0f);
            Camera.tempVector.normalize();
            // Fixes the nudge length at 9.765625 whatever the direction. Example: pocket (-a, b)
            // with b > 0 gives (-9.77, 9.77), normalized and scaled to about (-6.91, 6.91).
            Camera.tempVector.scale(9.765625f);
            setLocation(BaseScreen.pockets[slot].x + Camera.tempVector.x, BaseScreen.pockets[slot].y + Camera.tempVector.y, -3.7109375f);

            // Slots 3 to 5 reuse laneOffsets entries 0 to 2, so slot 4 focuses where slot 1 does.
            if (slot >= 3)
            {
                setFocus(0.0f, SceneManager.laneOffsets[slot - 3], 0.0f);
            }
            else
            {
                setFocus(0.0f, SceneManager.laneOffsets[slot], 0.0f);
            }
        }
        else if (slot != 1 && slot != 4)
        {
            // Far shot: the eye moves outward from the pocket by a third of its x and y. Example:
            // pocket (30, -60) puts it at (40, -80, -40).
            setLocation(BaseScreen.pockets[slot].x + BaseScreen.pockets[slot].x / 3f, BaseScreen.pockets[slot].y + BaseScreen.pockets[slot].y / 3f, -40f);
            setFocus(0.0f, 0.0f, 0.0f);
        }
        else
        {
            // Slots 1 and 4 double the pocket coordinates instead: pocket (0, 50) gives (0, 100,
            // -40).
            setLocation(BaseScreen.pockets[slot].x + BaseScreen.pockets[slot].x, BaseScreen.pockets[slot].y + BaseScreen.pockets[slot].y, -40f);
            setFocus(0.0f, 0.0f, 0.0f);
        }
    }

    /**
     * Acts on the first kind-3 entity that actionHead.findByKind returns; setStage 18 calls it
     * right after appending one.
     */
    public final void triggerEffect()
    {
        Entity action = actionHead.findByKind(3);
        action.setDirection(1);
        action.advanceTime();
    }

    /**
     * Turns eye and look point about a Z-parallel axis through a pivot on the line between them,
     * by the view's current heading minus yaw degrees. Pivot 0 is the eye and 1 is the look point.
     * The results are written back in the layout the flags describe.
     */
    public final void orbitAroundTarget(float yaw, float pivot)
    {
        // All three layouts are brought to one form: tempVector is the eye-to-look vector,
        // tempVectorA the eye and tempVectorB the look point, both in world space.
        if ((this.flags & F_TARGETED) != 0)
        {
            if ((this.flags & F_FOCUS_FIXED) != 0)
            {
                Camera.tempVector.set(this.location);
                this.focus.sub(Camera.tempVector, Camera.tempVectorA);
                Camera.tempVectorB.set(this.focus);
            }
            else
            {
                Camera.tempVector.set(this.focus);
                Camera.tempVectorA.set(this.location);
                this.location.add(Camera.tempVector, Camera.tempVectorB);
            }
        }
        else
        {
            this.focus.sub(this.location, Camera.tempVector);
            Camera.tempVectorA.set(this.location);
            Camera.tempVectorB.set(this.focus);
        }

        // Heading of the view vector, read before tempVector is scaled below. 57.29578 converts
        // radians to the degrees that postRotate takes.
        float vertRotation = (float) MathUtils.atan2(Camera.tempVector.x, Camera.tempVector.y) * 57.29578f;

        Transform transform = Camera.scratchTransform;
        transform.setIdentity();
        // The pivot point is eye plus pivot times the view vector. Example: eye (0,0,0), look
        // (0,10,0) and pivot 0.5 give (0,5,0). Both points are then made relative to it.
        Camera.tempVector.scale(pivot);
        Camera.tempVector.add(Camera.tempVectorA);
        Camera.tempVectorA.sub(Camera.tempVector);
        Camera.tempVectorB.sub(Camera.tempVector);
        // Two turns about the same axis add up, so the net rotation is vertRotation minus yaw.
        transform.postRotate(vertRotation, 0.0f, 0.0f, 1.0f);
        transform.postRotate(-yaw, 0.0f, 0.0f, 1.0f);
        Camera.tempArray[0] = Camera.tempVectorA.x;
        Camera.tempArray[1] = Camera.tempVectorA.y;
        Camera.tempArray[2] = Camera.tempVectorA.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        Camera.tempVectorA.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);

        Camera.tempArray[0] = Camera.tempVectorB.x;
        Camera.tempArray[1] = Camera.tempVectorB.y;
        Camera.tempArray[2] = Camera.tempVectorB.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        Camera.tempVectorB.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);

        // Moves both points back from pivot-relative to world space.
        Camera.tempVectorA.add(Camera.tempVector);
        Camera.tempVectorB.add(Camera.tempVector);

        if ((this.flags & F_TARGETED) != 0)
        {
            // Fixed-focus layout: focus takes the new look point and location the look-minus-eye
            // offset, matching how they were read above.
            if ((this.flags & F_FOCUS_FIXED) != 0)
            {
                this.focus.set(Camera.tempVectorB);
                Camera.tempVectorB.sub(Camera.tempVectorA, this.location);
                return;
            }
            this.location.set(Camera.tempVectorA);
            Camera.tempVectorA.sub(Camera.tempVectorB, this.focus);
            return;
        }

        // Untargeted layout: both members are plain world positions.
        this.location.set(Camera.tempVectorA);
        this.focus.set(Camera.tempVectorB);
    }

    /**
     * Same rotation as orbitAroundTarget, but the net turn is currentHeading minus the heading of
     * direction. When direction already points along the view, the turn is zero.
     */
    public final void orbitToward(Vector3 direction, float pivot)
    {
        if ((this.flags & F_TARGETED) != 0)
        {
            if ((this.flags & F_FOCUS_FIXED) != 0)
            {
                Camera.tempVector.set(this.location);
                this.focus.sub(Camera.tempVector, Camera.tempVectorA);
                Camera.tempVectorB.set(this.focus);
            }
            else
            {
                Camera.tempVector.set(this.focus);
                Camera.tempVectorA.set(this.location);
                this.location.add(Camera.tempVector, Camera.tempVectorB);
            }
        }
        else
        {
            this.focus.sub(this.location, Camera.tempVector);
            Camera.tempVectorA.set(this.location);
            Camera.tempVectorB.set(this.focus);
        }

        float targetHeading = (float) MathUtils.atan2(direction.x, direction.y) * 57.29578f;
        float currentHeading = (float) MathUtils.atan2(Camera.tempVector.x, Camera.tempVector.y) * 57.29578f;

        Transform transform = Camera.scratchTransform;
        transform.setIdentity();
        Camera.tempVector.scale(pivot);
        Camera.tempVector.add(Camera.tempVectorA);
        Camera.tempVectorA.sub(Camera.tempVector);
        Camera.tempVectorB.sub(Camera.tempVector);
        transform.postRotate(currentHeading, 0.0f, 0.0f, 1.0f);
        transform.postRotate(-targetHeading, 0.0f, 0.0f, 1.0f);
        Camera.tempArray[0] = Camera.tempVectorA.x;
        Camera.tempArray[1] = Camera.tempVectorA.y;
        Camera.tempArray[2] = Camera.tempVectorA.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        Camera.tempVectorA.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);

        Camera.tempArray[0] = Camera.tempVectorB.x;
        Camera.tempArray[1] = Camera.tempVectorB.y;
        Camera.tempArray[2] = Camera.tempVectorB.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        Camera.tempVectorB.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);

        Camera.tempVectorA.add(Camera.tempVector);
        Camera.tempVectorB.add(Camera.tempVector);

        if ((this.flags & F_TARGETED) != 0)
        {
            if ((this.flags & F_FOCUS_FIXED) != 0)
            {
                this.focus.set(Camera.tempVectorB);
                Camera.tempVectorB.sub(Camera.tempVectorA, this.location);
                return;
            }
            this.location.set(Camera.tempVectorA);
            Camera.tempVectorA.sub(Camera.tempVectorB, this.focus);
            return;
        }

        // Unlike orbitAroundTarget, the untargeted write-back leaves a fixed member where it is
        // and moves only the other.
        if ((this.flags & F_LOCATION_FIXED) == 0)
        {
            this.location.set(Camera.tempVectorA);
        }
        if ((this.flags & F_FOCUS_FIXED) == 0)
        {
            this.focus.set(Camera.tempVectorB);
        }
    }

    /**
     * Places the eye at distance from focus. Starting from (0,1,0), pitch turns it about X and
     * then -yaw about Z; postRotate composes so the later call acts on the point first. Example:
     * pitch 30, yaw 0 and distance 51.628906 give about (0, 44.71, 25.81), which is subtracted
     * from focus.
     */
    public final void rotateView(float pitch, float yaw, float distance)
    {
        Camera.tempVector.set(0.0f, 1.0f, 0.0f);
        Transform transform = Camera.scratchTransform;
        transform.setIdentity();
        transform.postRotate(-yaw, 0.0f, 0.0f, 1.0f);
        transform.postRotate(pitch, 1.0f, 0.0f, 0.0f);
        Camera.tempArray[0] = Camera.tempVector.x;
        Camera.tempArray[1] = Camera.tempVector.y;
        Camera.tempArray[2] = Camera.tempVector.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        Camera.tempVector.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
        Camera.tempVector.scale(distance);
        this.focus.sub(Camera.tempVector, this.location);
    }

    public final void moveAnchor(Vector3 vector)
    {
        this.anchor.add(vector);
    }

    public final void translateOffset(float x, float y, float z)
    {
        this.offset.x = this.offset.x + x;
        this.offset.y = this.offset.y + y;
        this.offset.z = this.offset.z + z;
    }

    /**
     * Turns location and focus by pitch about an X-parallel axis through the pivot (0 at location,
     * 1 at focus). It reads both as world positions and does not consult flags.
     */
    public final void tiltEye(float pitch, float pivot)
    {
        Transform transform = Camera.scratchTransform;
        transform.setIdentity();
        this.focus.sub(this.location, Camera.tempVector);
        Camera.tempVector.scale(pivot);
        Camera.tempVector.add(this.location);
        // Shifting both points so the pivot sits at the origin makes the rotation turn about the
        // pivot; the adds at the end shift them back.
        this.location.sub(Camera.tempVector);
        this.focus.sub(Camera.tempVector);
        transform.postRotate(pitch, 1.0f, 0.0f, 0.0f);
        Camera.tempArray[0] = this.location.x;
        Camera.tempArray[1] = this.location.y;
        Camera.tempArray[2] = this.location.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        this.location.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
        Camera.tempArray[0] = this.focus.x;
        Camera.tempArray[1] = this.focus.y;
        Camera.tempArray[2] = this.focus.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        this.focus.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
        this.location.add(Camera.tempVector);
        this.focus.add(Camera.tempVector);
    }

    /**
     * Same pivot tilt as tiltEye, applied to anchor and lookAtPoint. The result lasts until the
     * next onTick.
     */
    public final void tiltAnchor(float pitch, float pivot)
    {
        Transform transform = Camera.scratchTransform;
        transform.setIdentity();
        this.lookAtPoint.sub(this.anchor, Camera.tempVector);
        Camera.tempVector.scale(pivot);
        Camera.tempVector.add(this.anchor);
        this.anchor.sub(Camera.tempVector);
        this.lookAtPoint.sub(Camera.tempVector);
        transform.postRotate(pitch, 1.0f, 0.0f, 0.0f);
        Camera.tempArray[0] = this.anchor.x;
        Camera.tempArray[1] = this.anchor.y;
        Camera.tempArray[2] = this.anchor.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        this.anchor.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
        Camera.tempArray[0] = this.lookAtPoint.x;
        Camera.tempArray[1] = this.lookAtPoint.y;
        Camera.tempArray[2] = this.lookAtPoint.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        this.lookAtPoint.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
        this.anchor.add(Camera.tempVector);
        this.lookAtPoint.add(Camera.tempVector);
    }

    /**
     * Like orbitAroundTarget, but turns by -yaw only. A fixed end forces the pivot onto itself: 1,
     * the look point, when focus is fixed; 0, the eye, when location is fixed. The fixed point
     * therefore does not move.
     */
    public final void orbitEye(float yaw, float pivot)
    {
        if ((this.flags & F_FOCUS_FIXED) != 0)
        {
            pivot = 1.0f;
        }
        else if ((this.flags & F_LOCATION_FIXED) != 0)
        {
            pivot = 0.0f;
        }

        if ((this.flags & F_TARGETED) != 0)
        {
            if ((this.flags & F_FOCUS_FIXED) != 0)
            {
                Camera.tempVector.set(this.location);
                this.focus.sub(Camera.tempVector, Camera.tempVectorA);
                Camera.tempVectorB.set(this.focus);
            }
            else
            {
                Camera.tempVector.set(this.focus);
                Camera.tempVectorA.set(this.location);
                this.location.add(Camera.tempVector, Camera.tempVectorB);
            }
        }
        else
        {
            this.focus.sub(this.location, Camera.tempVector);
            Camera.tempVectorA.set(this.location);
            Camera.tempVectorB.set(this.focus);
        }

        Transform transform = Camera.scratchTransform;
        transform.setIdentity();
        Camera.tempVector.scale(pivot);
        Camera.tempVector.add(Camera.tempVectorA);
        Camera.tempVectorA.sub(Camera.tempVector);
        Camera.tempVectorB.sub(Camera.tempVector);
        transform.postRotate(-yaw, 0.0f, 0.0f, 1.0f);
        Camera.tempArray[0] = Camera.tempVectorA.x;
        Camera.tempArray[1] = Camera.tempVectorA.y;
        Camera.tempArray[2] = Camera.tempVectorA.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        Camera.tempVectorA.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);

        Camera.tempArray[0] = Camera.tempVectorB.x;
        Camera.tempArray[1] = Camera.tempVectorB.y;
        Camera.tempArray[2] = Camera.tempVectorB.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        Camera.tempVectorB.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);

        Camera.tempVectorA.add(Camera.tempVector);
        Camera.tempVectorB.add(Camera.tempVector);

        if ((this.flags & F_TARGETED) != 0)
        {
            if ((this.flags & F_FOCUS_FIXED) != 0)
            {
                this.focus.set(Camera.tempVectorB);
                Camera.tempVectorB.sub(Camera.tempVectorA, this.location);
                return;
            }
            this.location.set(Camera.tempVectorA);
            Camera.tempVectorA.sub(Camera.tempVectorB, this.focus);
            return;
        }

        if ((this.flags & F_FOCUS_FIXED) == 0)
        {
            this.focus.set(Camera.tempVectorB);
        }
        if ((this.flags & F_LOCATION_FIXED) == 0)
        {
            this.location.set(Camera.tempVectorA);
        }
    }

    /**
     * Turns anchor and lookAtPoint by -yaw about a Z-parallel axis through the pivot (0 at anchor,
     * 1 at lookAtPoint).
     */
    public final void tiltAnchorBack(float yaw, float pivot)
    {
        Transform transform = Camera.scratchTransform;
        transform.setIdentity();
        this.lookAtPoint.sub(this.anchor, Camera.tempVector);
        Camera.tempVector.scale(pivot);
        Camera.tempVector.add(this.anchor);
        this.anchor.sub(Camera.tempVector);
        this.lookAtPoint.sub(Camera.tempVector);
        transform.postRotate(-yaw, 0.0f, 0.0f, 1.0f);
        Camera.tempArray[0] = this.anchor.x;
        Camera.tempArray[1] = this.anchor.y;
        Camera.tempArray[2] = this.anchor.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        this.anchor.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
        Camera.tempArray[0] = this.lookAtPoint.x;
        Camera.tempArray[1] = this.lookAtPoint.y;
        Camera.tempArray[2] = this.lookAtPoint.z;
        Camera.tempArray[3] = 1.0f;
        transform.transform(Camera.tempArray);
        this.lookAtPoint.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
        this.anchor.add(Camera.tempVector);
        this.lookAtPoint.add(Camera.tempVector);
    }

    /**
     * Moves anchor by speed along the lookAtPoint-to-anchor direction; positive moves away,
     * negative moves toward. Example: anchor (0,0,10), lookAtPoint at the origin and speed 2 give
     * (0,0,12).
     */
    public final void advanceAnchor(float speed)
    {
        Camera.tempVector.set(this.lookAtPoint);
        this.anchor.sub(Camera.tempVector, Camera.tempVector);
        Camera.tempVector.normalize();
        Camera.tempVector.scale(speed);
        this.anchor.add(Camera.tempVector);
    }

    /**
     * Walks the next chain from actionHead and returns the first entity with matching kind whose
     * flags share a bit with typeKey; typeKey 0 skips the bit test. Returns null if none match.
     * Example: typeKey 2 matches an entity from addRestoreShotAction (65538 & 2 != 0) but not one
     * from addReplayEndAction (65540 & 2 == 0).
     */
    public final Entity findAction(int type, int typeKey)
    {
        Entity entity = this.actionHead;
        while (entity != null && (entity.kind != type || (typeKey != 0 && (entity.flags & typeKey) == 0)))
        {
            entity = entity.next;
        }
        return entity;
    }

    /**
     * Appends a kind-5 entity that refers to follow; the two extents go to setExtent with 0 and 1
     * between them.
     */
    public final void addFollowAction(Camera follow, float extentA, float extentB)
    {
        Entity action = new Entity(5, this);
        action.targetCamera = follow;
        action.length = 60000;
        action.flags = 655360;
        action.setExtent(extentA, 0.0f, extentB, 1.0f);
        appendAction(action);
    }

    /**
     * cameraFOV is stored in the entity's scale field; fieldOfView itself is left unchanged here.
     */
    public final void addTimedAction(int origin, int length, float cameraFOV)
    {
        Entity action = new Entity(7, this);
        action.flags = 65536;
        action.origin = origin;
        action.length = length;
        action.scale = cameraFOV;
        appendAction(action);
    }

    /**
     * Differs from addReplayEndAction only in the flags value it sets.
     */
    public final void addRestoreShotAction(int origin)
    {
        Entity action = new Entity(6, this);
        action.flags = 65538;
        action.origin = origin;
        action.length = 0;
        appendAction(action);
    }

    public final void addReplayEndAction(int origin)
    {
        Entity action = new Entity(6, this);
        action.flags = 65540;
        action.origin = origin;
        action.length = 0;
        appendAction(action);
    }

    /**
     * Points the entity back at this camera. The first one becomes the head; later ones are passed
     * to the head's attachChild.
     */
    public final void appendAction(Entity action)
    {
        action.scene = this;

        if (this.actionHead == null)
        {
            this.actionHead = action;
        }
        else
        {
            this.actionHead.attachChild(action);
        }
    }

    /**
     * Records stage and applies its preset; numbers outside 0 to 19 only record the stage. Actions
     * appended here join any already in the list, which nothing in this method clears.
     */
    public final void setStage(int stage)
    {
        this.stage = stage;
        // Example: tableParams[0] = 100 gives 150, so the first setBox argument below is 250.
        float radii = (BaseScreen.tableParams[0] * 1.5f);
        switch (this.stage)
        {
            // setTarget fixes focus to the sprite's position vector, and rotateView places the eye
            // relative to it. updateView then turns location into an offset, so the eye moves with
            // the sprite as onTick recopies focus.
            case 0:
                this.setTarget(BaseScreen.sprites[0].position, true);
                this.rotateView(30.0f, 0.0f, 51.628906f);
                this.updateView();
                break;
            case 1:
                this.setFocus(0.0f, 10.001f, 0.0f);
                this.setLocation(0.0f, 10f, -225.0f);
                break;
            case 2:
                setFocus(0.0f, 0.0f, 0.0f);
                setLocation(0.0f, -211.97656f, -105.98828f);
                break;
            // Stages 3 to 8 and 9 to 14 both map onto slots 0 to 5. The stage value, not the slot,
            // decides close or far in focusSlot.
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                focusSlot(this.stage - 3);
                break;
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                focusSlot(this.stage - 9);
                break;
            case 15:
                setFocus(0.0f, 0.0f, 0.0f);
                setLocation(211.97656f, 423.95312f, -158.98242f);
                break;
            case 16:
            {
                this.setTarget(BaseScreen.sprites[0].position, true);
                this.rotateView(5.0f, 0.0f, 51.628906f);
                this.updateView();
                Entity action = new Entity(3, this);
                action.setBox(BaseScreen.tableParams[0] + radii, BaseScreen.tableParams[1] + radii, 0.0f, 0.0f, 4096);
                action.setAngleLimit(-25.814453f);
                this.appendAction(action);
                break;
            }
            case 17:
            {
                setFocus(0.0f, 0.0f, 0.0f);
                setLocation(0.0f, 105.98828f, -50);

                Entity action0 = new Entity(0, this);
                action0.origin = 0;
                action0.length = 8000;
                action0.setLooping(false);
                action0.setExtent(0.0f, 0.0f, 360.0f, 1.0f);
                appendAction(action0);

                Entity action = new Entity(0, this);
                action.origin = 2000;
                action.length = 2000;
                action.setEaseIn();
                action.setEaseOut();
                action.setLooping(true);
                action.setAngle(148.38359f);
                appendAction(action);

                break;
            }
            case 18:
            {
                this.setTarget(BaseScreen.sprites[0].position, true);
                this.rotateView(30.0f, 0.0f, 158.98242f);
                this.updateView();
                Entity action1 = new Entity(3, this);
                action1.setBox(BaseScreen.tableParams[0] + radii, BaseScreen.tableParams[1] + radii, 0.0f, 0.0f, 4096);
                appendAction(action1);
                // Called after appendAction so the list already holds a kind-3 entity for
                // triggerEffect to find.
                triggerEffect();
                break;
            }
            case 19:
            {
                // setTarget keeps this new vector by reference. No other code holds it, so the
                // tracked focus stays at the origin.
                this.setTarget(new Vector3(0.0f, 0.0f, 0.0f), true);
                this.rotateView(30.0f, 0.0f, 296.76718f);
                this.updateView();
                Entity action2 = new Entity(3, this);
                action2.setBox(BaseScreen.tableParams[0] + radii, BaseScreen.tableParams[1] + radii, 0.0f, 0.0f, 4096);
                appendAction(action2);
                break;
            }
            default: break;
        }
    }

    /**
     * Adjusts aiming for stages 0, 18 and 19 unless the camera stage reported by SceneManager is
     * 16. Always returns 0.
     */
    public final int handleKey(int keyCode, int repeatCount)
    {
        float keyJump = 0.1f;
        if (BattleScreen.screenState == 1)
        {
            keyJump = 0.005f;
        }
        // Example: repeatCount 3 gives 0.3, or 0.015 when screenState is 1.
        float scroll = repeatCount * keyJump;
        switch (this.stage)
        {
            case 18:
            case 19:
                if (SceneManager.getCameraStage() != 16)
                {
                    // Key 16 adds scroll to the aim heading and 18 subtracts it. Key 19 adds
                    // scroll to the kind-3 action's angle, and 17 adds -1.5 times scroll there:
                    // repeatCount 3 gives -0.45.
                    Entity action = this.actionHead.findByKind(3);
                    switch (keyCode)
                    {
                        case 16: scroll *= 1.0f; break;
                        case 18: scroll *= -1.0f; break;
                        // falls through to apply the scaled angle
                        case 17: scroll *= -1.5f;
                        case 19: action.addAngle(scroll); return 0;
                        default: return 0;
                    }

                    // Only keys 16 and 18 reach here; the inner break leaves just the key switch.
                    BaseScreen.setAimHeading(BaseScreen.aimHeading + scroll);
                }
            break;
            case 0:
                if (SceneManager.getCameraStage() != 16)
                {
                    switch (keyCode)
                    {
                        case 16: scroll *= 1.0f; break;
                        case 18: scroll *= -1.0f; break;
                        default: return 0;
                    }
                    BaseScreen.setAimHeading(BaseScreen.aimHeading + scroll);
                }
            break;
        }

        return 0;
    }

    /**
     * Each tick updates the actions first, then copies a tracked target into focus, then resolves
     * anchor and lookAtPoint. Actions that move location or focus are therefore seen in the same
     * tick.
     */
    public void onTick(int timeStep)
    {
        if (Engine.getCurrentStage() == 16 && !ScreenManager.isKeyHeld(3))
        {
            SceneManager.drawFloor();
        }

        if (this.actionHead != null)
        {
            this.actionHead.update(timeStep, false);
        }

        if (this.target != null)
        {
            this.focus.set(this.target);
        }


        // Relative layout: with a fixed location, focus is the offset added to the eye. Otherwise
        // location is the offset subtracted from the look point.
        if ((this.flags & F_TARGETED) != 0)
        {
            if ((this.flags & F_LOCATION_FIXED) != 0)
            {
                this.anchor.set(this.location);
                this.lookAtPoint.set(this.anchor);
                this.lookAtPoint.add(this.focus);
            }
            else
            {
                this.lookAtPoint.set(this.focus);
                this.anchor.set(this.lookAtPoint);
                this.anchor.sub(this.location);
            }
        }
        else
        {
            this.anchor.set(this.location);
            this.lookAtPoint.set(this.focus);
        }
    }
}
