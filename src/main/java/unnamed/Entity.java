/*
 * Entity nodes form a doubly linked chain of timed effects on a Camera, headed by
 * scene.actionHead. update walks the chain from the node it is called on. It advances each clock
 * pos by delta times direction, handles ends, loops and holds, and turns the clock into progress.
 * render then walks the chain again and applies each node's effect to its camera according to
 * kind. The static scratch vectors are shared by every instance and hold nothing between calls.
 */
package unnamed;

public final class Entity
{
	private static Vector3 scratchA = new Vector3();
	private static Vector3 scratchB = new Vector3();
	private static Vector3 scratchC = new Vector3();
	private static Vector3 scratchD = new Vector3();
	public int kind = 0;
	public int flags = 0;
	private int pos = 0;
	private int holdElapsed = 0;
	public int origin = 0;
	public int length = 0;
	private int holdTime = 0;
	private int direction = 1;
	/**
	 * detach treats a node with no parent as the head stored in scene.actionHead, unless its kind
	 * is 4.
	 */
	private Entity parent = null;
	public Entity next = null;
	public Camera scene = null;
	public Camera targetCamera = null;
	private Vector3 extent = null;
	private Vector3 fromAnchor = null;
	private Vector3 boxCenter = null;
	private Vector3 fromLookAtPoint = null;
	private float angle = 0.0F;
	private float progress = 0.0F;
	public float scale = 1.0F;
	/**
	 * started turns true on the first update with pos at or past origin; finished is set when a
	 * non-looping node reaches an end and is cleared by setDirection.
	 */
	private boolean started = false;
	private boolean finished = false;

	/**
	 * Kind 3 starts with length 1000 and pos already at its end, so with origin 0 its first
	 * forward update clamps there and, unless looping, finishes.
	 */
	public Entity(int kind, Camera scene)
	{
		this.kind = kind;
		switch(this.kind)
		{
			case 3:
				length = 1000;
				pos = length;
				break;
			default:
				break;
		}
		this.scene = scene;
	}

	/**
	 * A wanted value of -1 matches this node; otherwise the result is the first node from here on
	 * with that kind, or null.
	 */
	public final Entity findByKind(int wanted)
	{
		if(wanted != -1 && kind != wanted)
		{
			if(next != null)
			{
				return next.findByKind(wanted);
			}
			return null;
		}
		return this;
	}

	public final void setDirection(int dir)
	{
		direction = dir;
		finished = false;
	}

	public final void setFromAnchor(Vector3 vec)
	{
		if(fromAnchor == null)
		{
			fromAnchor = new Vector3();
		}
		fromAnchor.set(vec);
	}

	public final void setFromLookAtPoint(Vector3 vec)
	{
		if(fromLookAtPoint == null)
		{
			fromLookAtPoint = new Vector3();
		}
		fromLookAtPoint.set(vec);
	}

	/**
	 * Jumps to the end in the current direction. With origin 0, length 1000 and pos 300, forward
	 * gives delta 700 and pos 1000; backward reduces delta to pos - origin and gives pos 0.
	 */
	public final void advanceTime()
	{
		int delta = length - (pos - origin);
		if(direction < 0)
		{
			delta = length - (length + origin - pos);
		}
		pos += delta * direction;
	}

	public final void setExtent(float x, float y, float z, float ang)
	{
		if(extent == null)
		{
			extent = new Vector3();
		}
		extent.set(x, y, z);
		angle = ang;
		flags |= 1;
	}

	public final void setAngle(float value)
	{
		angle = value;
		flags |= 16;
	}

	public final void addAngle(float delta)
	{
		angle += delta;
		if(angle < extent.w)
		{
			angle = extent.w;
		}
		else if(angle > -18.554688F)
		{
			angle = -18.554688F;
		}
	}

	/**
	 * With ex 200 the lower angle bound w is -200 and angle starts halfway, at -100; the flags
	 * value adds both easing bits and bit 1, with mode ORed in as given.
	 */
	public final void setBox(float ex, float ey, float bx, float by, int mode)
	{
		if(extent == null)
		{
			extent = new Vector3();
		}
		extent.set(ex, ey, 0.0F);
		extent.w = -ex;
		angle = extent.w / 2.0F;
		if(boxCenter == null)
		{
			boxCenter = new Vector3();
		}
		boxCenter.set(bx, by, 0.0F);
		flags |= 805306369 | mode;
	}

	/**
	 * Bit 8192 makes limit an upper bound, otherwise it is a lower one: angle -100 with limit -150
	 * changes only in the 8192 case, to -150.
	 */
	public final void setAngleLimit(float limit)
	{
		extent.w = limit;
		if((flags & 8192) != 0)
		{
			if(limit < angle)
			{
				angle = limit;
			}
		}
		else if(limit > angle)
		{
			angle = limit;
		}
	}

	public final void setEaseIn()
	{
		flags |= 268435456;
	}

	public final void setEaseOut()
	{
		flags |= 536870912;
	}

	/**
	 * Bit 131072 makes update wrap at an end instead of finishing; true also sets 262144, which
	 * reverses direction at each end. Neither bit is cleared here.
	 */
	public final void setLooping(boolean looping)
	{
		flags |= 131072 | (looping ? 262144 : 0);
	}

	/**
	 * Bit 65536 makes render dispose the node once finished and keeps update from looping it at
	 * the origin end; -65537 is its complement.
	 */
	private void setDisposeWhenFinished(boolean on)
	{
		if(on)
		{
			flags |= 65536;
			return;
		}
		flags &= -65537;
	}

	public final void attachChild(Entity child)
	{
		if(next != null)
		{
			next.attachChild(child);
			return;
		}
		child.parent = this;
		next = child;
	}

	/**
	 * Splices node in directly after this one; if there is an old successor, it replaces whatever
	 * node.next held.
	 */
	public final void insertAfter(Entity node)
	{
		if(next != null)
		{
			next.parent = node;
			node.next = next;
		}
		node.parent = this;
		next = node;
	}

	public final void detach()
	{
		if(next != null)
		{
			if(parent != null)
			{
				parent.next = next;
				next.parent = parent;
			}
			else
			{
				next.parent = null;
				if(scene != null && kind != 4)
				{
					scene.actionHead = next;
				}
			}
		}
		else if(parent != null)
		{
			parent.next = null;
		}
		else if(scene != null && kind != 4)
		{
			scene.actionHead = null;
		}
		parent = null;
		next = null;
	}

	/**
	 * A kind-4 node also disposes whatever targetCamera.findAction(5, 0) returns before unlinking
	 * itself.
	 */
	public final void dispose()
	{
		Entity follow;
		if(kind == 4 && (follow = targetCamera.findAction(5, 0)) != null)
		{
			follow.dispose();
		}
		detach();
		scene = null;
		targetCamera = null;
	}

	public final void update(int delta, boolean propagate)
	{
		// At pos == origin a kind-5 node appends four eased, self-disposing kind-0 children. The
		// first and third draw origins bounded by 30000 minus their length, the second starts from
		// 30000, and the fourth follows the third's end. The second and fourth negate the first's
		// and third's offsets, and roll puts one pair on x and the other on z.
		if(kind == 5 && pos == origin)
		{
			Entity child1 = new Entity(0, scene);
			int len1 = 5000 + MathUtils.nextRandomInt(5000, false);
			int org1 = MathUtils.nextRandomInt(30000 - len1, false);
			float roll = MathUtils.nextRandomFloat();
			child1.origin = org1;
			child1.length = len1;
			child1.setEaseIn();
			child1.setEaseOut();
			child1.setDisposeWhenFinished(true);
			float dx = 0.0F;
			float dz = 0.0F;
			if(roll < 0.5F)
			{
				dx = MathUtils.nextRandomFloat() * extent.x;
			}
			else
			{
				dz = MathUtils.nextRandomFloat() * extent.z;
			}
			if(MathUtils.nextRandomFloat() < 0.5F)
			{
				dz = -dz;
				dx = -dx;
			}
			child1.setExtent(dx, 0.0F, dz, 0.0F);
			attachChild(child1);
			Entity child2 = new Entity(0, scene);
			int len2 = 5000 + MathUtils.nextRandomInt(5000, false);
			child2.origin = 30000 + MathUtils.nextRandomInt(30000 - len2, false);
			child2.length = len2;
			child2.setEaseIn();
			child2.setEaseOut();
			child2.setDisposeWhenFinished(true);
			child2.setExtent(-dx, 0.0F, -dz, 0.0F);
			attachChild(child2);
			Entity child3 = new Entity(0, scene);
			int len3 = 5000 + MathUtils.nextRandomInt(5000, false);
			int org3 = MathUtils.nextRandomInt(30000 - len3, false);
			child3.origin = org3;
			child3.length = len3;
			child3.setEaseIn();
			child3.setEaseOut();
			child3.setDisposeWhenFinished(true);
			float dx2 = 0.0F;
			float dz2 = 0.0F;
			if(roll >= 0.5F)
			{
				dx2 = MathUtils.nextRandomFloat() * extent.x;
			}
			else
			{
				dz2 = MathUtils.nextRandomFloat() * extent.z;
			}
			if(MathUtils.nextRandomFloat() < 0.5F)
			{
				dz2 = -dz2;
				dx2 = -dx2;
			}
			child3.setExtent(dx2, 0.0F, dz2, 0.0F);
			attachChild(child3);
			Entity child4 = new Entity(0, scene);
			int org4 = org3 + len3 + MathUtils.nextRandomInt(20000, false);
			int len4 = 5000 + MathUtils.nextRandomInt(5000, false);
			child4.origin = org4;
			child4.length = len4;
			child4.setEaseIn();
			child4.setEaseOut();
			child4.setDisposeWhenFinished(true);
			child4.setExtent(-dx2, 0.0F, -dz2, 0.0F);
			attachChild(child4);
		}
		pos += delta * direction;
		// length -1 is skipped here until it is resolved. With origin 0, length 1000, pos 1030 and
		// the hold done, ping-pong gives direction -1 and pos 970, bit 524288 gives 0 and plain
		// looping gives 30; a non-looping node clamps at 1000 and finishes.
		if(length != -1 && direction > 0 && pos >= origin + length)
		{
			if(holdTime != 0)
			{
				// With holdTime 0, holdElapsed stays 0 and the hold check below passes at once.
				holdElapsed += delta;
			}
			if((flags & 131072) != 0)
			{
				if(holdElapsed >= holdTime)
				{
					holdElapsed = 0;
					if((flags & 262144) != 0)
					{
						direction = -direction;
						pos = origin + length - (pos - (origin + length));
					}
					else if((flags & 524288) != 0)
					{
						pos = origin;
					}
					else
					{
						pos -= length;
					}
				}
				else
				{
					pos = origin + length;
				}
			}
			else
			{
				finished = true;
				pos = origin + length;
			}
		}
		else if(direction < 0 && pos <= origin)
		{
			holdElapsed += delta;
			if((flags & 131072) != 0 && (flags & 65536) == 0)
			{
				if(holdElapsed >= holdTime)
				{
					holdElapsed = 0;
					if((flags & 262144) != 0)
					{
						direction = -direction;
						pos = origin + (origin - pos);
					}
					else if((flags & 524288) != 0)
					{
						pos = origin + length;
					}
					else
					{
						pos += length;
					}
				}
				else
				{
					pos = origin;
				}
			}
			else
			{
				finished = true;
				pos = origin;
			}
		}
		if(pos >= origin)
		{
			if(!started)
			{
				if(kind == 7)
				{
					pos = origin;
				}
				// length -1 is resolved once, from the larger of the anchor and look-at distances
				// to targetCamera, so a distance of 423.95312 gives 2000. fromAnchor,
				// fromLookAtPoint and targetCamera must be set before this.
				if(length == -1)
				{
					fromAnchor.sub(targetCamera.anchor, scratchA);
					float xy1 = (float)Math.sqrt(scratchA.x * scratchA.x + scratchA.y * scratchA.y);
					float dist1 = (float)Math.sqrt(xy1 * xy1 + scratchA.z * scratchA.z);
					length = (int)(dist1 / 211.97656F * 1000.0F);
					fromLookAtPoint.sub(targetCamera.lookAtPoint, scratchA);
					float xy2 = (float)Math.sqrt(scratchA.x * scratchA.x + scratchA.y * scratchA.y);
					float dist2 = (float)Math.sqrt(xy2 * xy2 + scratchA.z * scratchA.z);
					length = (int)((dist1 > dist2 ? dist1 : dist2) / 211.97656F * 1000.0F);
				}
			}
			started = true;
			float ratio = 1.0F;
			// Zero or negative length gives ratio 1, so the node jumps straight to full progress.
			if(length > 0)
			{
				ratio = (float)(pos - origin) / length;
			}
			// Both easing bits give plain smoothstep, taking ratio 0.25 to 0.15625. Ease-in alone
			// spans 0 to 0.3 and divides by that segment's smoothstep, 0.216, so motion starts
			// slowly and ends at speed.
			if((flags & 805306368) != 0)
			{
				// smoothstep easing, rescaled between the ease-in and ease-out points
				float easeIn = 0.7F;
				float easeOut = 0.3F;
				if((flags & 268435456) != 0)
				{
					easeIn = 0.0F;
				}
				if((flags & 536870912) != 0)
				{
					easeOut = 1.0F;
				}
				float startVal = 3.0F * (easeIn * easeIn) - 2.0F * (easeIn * easeIn * easeIn);
				float endVal = 3.0F * (easeOut * easeOut) - 2.0F * (easeOut * easeOut * easeOut);
				float eased = ratio * (easeOut - easeIn) + easeIn;
				progress = (3.0F * (eased * eased) - 2.0F * (eased * eased * eased) - startVal) / (endVal - startVal);
			}
			else
			{
				progress = ratio;
			}
		}
		if(next != null)
		{
			next.update(delta, propagate);
		}
	}

	public final void render(boolean skip)
	{
		// Only the outer call can skip; later nodes always get false. A finished node with bit
		// 65536 reuses skip to dispose itself after this pass.
		if(skip)
		{
			return;
		}
		if((flags & 65536) != 0 && finished)
		{
			skip = true;
		}
		switch(kind)
		{
			case 0:
				// Kind 0 moves the anchor by extent times progress and, on its disposal pass, also
				// applies the full extent to the eye.
				if((flags & 1) != 0 && started)
				{
					float dz = extent.z * progress;
					float dx = extent.x * progress;
					scene.tiltAnchorBack(dz, angle);
					scene.tiltAnchor(dx, angle);
					if(skip)
					{
						scene.orbitEye(extent.z, angle);
						scene.tiltEye(extent.x, angle);
						break;
					}
				}
				else
				{
					if((flags & 16) != 0 && started)
					{
						float amount = angle * progress;
						scene.advanceAnchor(amount);
					}
					break;
				}
				break;
			case 3:
				// Inside the box (half-sizes extent.x and extent.y around boxCenter), the anchor
				// is pushed along the normalized difference of anchor and look-at point to the
				// nearest wall ahead. Its z becomes angle, and the anchor moves the fraction
				// progress of the way there.
				Vector3 target = scratchB;
				target.set(scene.anchor);
				if((flags & 1) != 0)
				{
					float impact = 0.0F;
					if(target.x < boxCenter.x + extent.x && target.x > boxCenter.x - extent.x && target.y < boxCenter.y + extent.y && target.y > boxCenter.y - extent.y)
					{
						// distance along the normalized direction to the nearest wall of the box
						scratchA.set(scene.lookAtPoint);
						target.sub(scratchA, scratchA);
						scratchA.normalize();
						float nearestT = Float.MAX_VALUE;
						float spareT = 0.0F;
						Vector3 normal = scratchC;
						normal.set(1.0F, 0.0F, 0.0F);
						Vector3 rel = scratchD;
						rel.set(boxCenter.x - extent.x, 0.0F, 0.0F);
						rel.sub(target);
						float tA;
						// Each wall keeps t = n·(wall - anchor) / n·dir if it is non-negative and
						// smaller than the best so far. A wall parallel to dir yields infinity or
						// NaN, which fails both tests.
						if((tA = normal.dot(rel) / normal.dot(scratchA)) < nearestT && tA >= 0.0F)
						{
							nearestT = tA;
						}
						normal.set(-1.0F, 0.0F, 0.0F);
						rel.set(boxCenter.x + extent.x, 0.0F, 0.0F);
						rel.sub(target);
						float tB;
						if((tB = normal.dot(rel) / normal.dot(scratchA)) < nearestT && tB >= 0.0F)
						{
							nearestT = tB;
						}
						normal.set(0.0F, -1.0F, 0.0F);
						rel.set(0.0F, boxCenter.y + extent.y, 0.0F);
						rel.sub(target);
						float tC;
						if((tC = normal.dot(rel) / normal.dot(scratchA)) < nearestT && tC >= 0.0F)
						{
							nearestT = tC;
						}
						normal.set(0.0F, 1.0F, 0.0F);
						rel.set(0.0F, boxCenter.y - extent.y, 0.0F);
						rel.sub(target);
						float tD;
						if((tD = normal.dot(rel) / normal.dot(scratchA)) < nearestT && tD >= 0.0F)
						{
							nearestT = tD;
						}
						scratchA.scale(nearestT);
						target.add(scratchA);
					}
					target.z = angle;
					target.sub(scene.anchor);
					target.scale(progress);
					scene.moveAnchor(target);
					break;
				}
				break;
			case 4:
				if(started)
				{
					// Each dispose relinks this node to the one before, so the loop ends with it
					// at the head.
					while(parent != null)
					{
						parent.dispose();
					}
					Engine.setState(1073741824);
					Engine.setCurrentStage(targetCamera.stage);
					Engine.setAction(this);
					if(targetCamera.actionHead != null)
					{
						targetCamera.actionHead.render(false);
					}
					// scene is interpolated from the from points toward targetCamera: progress
					// 0.25 from x 0 toward 100 gives 25.
					Vector3 anchorVec = targetCamera.anchor;
					Vector3 lookAtVec = targetCamera.lookAtPoint;
					anchorVec.sub(fromAnchor, scratchA);
					scratchA.scale(progress);
					fromAnchor.add(scratchA, scratchA);
					scene.setAnchor(scratchA.x, scratchA.y, scratchA.z);
					lookAtVec.sub(fromLookAtPoint, scratchA);
					scratchA.scale(progress);
					fromLookAtPoint.add(scratchA, scratchA);
					scene.setLookAtPoint(scratchA.x, scratchA.y, scratchA.z);
					if(finished)
					{
						Engine.setState(0);
					}
				}
				break;
			case 6:
				if(started)
				{
					// Bits 2, 1 and 4 are tried in that order; only the first one set acts.
					if((flags & 2) != 0)
					{
						BattleScreen.restoreShot();
						break;
					}
					else if((flags & 1) != 0)
					{
						if(started && !finished && !BaseScreen.zoomLocked)
						{
							BaseScreen.setZoom(scale);
							break;
						}
						else
						{
							if(finished)
							{
								BaseScreen.setZoom(1.0F);
							}
							break;
						}
					}
					else
					{
						if((flags & 4) != 0 && ActionList.currentShot() != null)
						{
							ActionList.currentShot().removeState(256);
						}
						break;
					}
				}
				break;
			case 7:
				if(started)
				{
					// The period is 100 time units and the amplitude is 5 times scale, fading to 0
					// as progress reaches 1: pos - origin 50 at progress 0.5 gives -2.5 times
					// scale.
					float sway = 5.0F * (float)Math.cos((pos - origin) / 100.0F * 3.1415927F * 2.0F) * scale * (1.0F - progress);
					scene.translateOffset(sway, 0.0F, 0.0F);
					scene.lookAtPoint.sub(scene.anchor, scratchA);
					// 57.29578 converts radians to degrees. The origin point, transformed by the
					// rotation and sway, becomes an offset added to both anchor and lookAtPoint.
					float rot = (float)MathUtils.atan2(scratchA.x, scratchA.y) * 57.29578F;
					Camera.scratchTransform.setIdentity();
					Camera.scratchTransform.postRotate(-rot, 0.0F, 0.0F, 1.0F);
					Camera.scratchTransform.postTranslate(sway, 0.0F, 0.0F);
					Camera.tempArray[0] = 0.0F;
					Camera.tempArray[1] = 0.0F;
					Camera.tempArray[2] = 0.0F;
					Camera.tempArray[3] = 1.0F;
					Camera.scratchTransform.transform(Camera.tempArray);
					scratchA.set(Camera.tempArray[0], Camera.tempArray[1], Camera.tempArray[2]);
					scene.anchor.add(scratchA);
					scene.lookAtPoint.add(scratchA);
				}
				break;
			default:
				break;
		}
		if(next != null)
		{
			next.render(false);
		}
		// Disposal waits until the rest of the chain has rendered, because it clears next.
		if(skip)
		{
			dispose();
		}
	}
}
