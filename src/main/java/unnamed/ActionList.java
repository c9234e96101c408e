/*
 * Keeps an ordered log of up to 100 table events in a preallocated pool of GameEvent objects, and
 * a separate tree of match, frame, shot and lag nodes rooted at currentSlot. The place methods
 * append entries tagged by flag bits: pot entries (0x8000), position entries (0x18000) and link
 * entries (0x1000 with 0x2000 for two subjects or 0x4000 for one). When the pool is full, makeRoom
 * evicts a low-tag entry first. The find and count helpers scan the live range by flag masks, and
 * tickUntil walks it with cursor to award points. The second half builds and queries the
 * currentSlot tree, whose nodes are located by high flag bits through findByFlag. init must run
 * before any entry is added.
 */
package unnamed;

public final class ActionList
{
   /**
    * Pool of 100 GameEvent objects, created once by init. Indices below slotCount hold the live
    * entries in insertion order; the rest are spares that addSlot overwrites in place.
    */
   private static GameEvent[] slotPool;
   /**
    * Root of the tree the current*, set* and is* methods read. Its nodes are found by flag:
    * 0x40000000 match, 0x20000000 frame, 0x10000000 shot, 0x8000000 lag.
    */
   private static GameEvent   currentSlot;
   
   private static int slotCount = 0;
   /**
    * Index of the next entry tickUntil will process. It persists between calls, so each entry is
    * handled once until reset or resetCursor rewinds it.
    */
   public static int  cursor    = 0;
   /**
    * Passed to FormationManager.testBit by placePot, placeAuxiliary and placePair to decide
    * whether the 0x800 bit is added.
    */
   public static int  side      = 0;
   
   public static final void init()
   {
      // The pool is allocated only on the first call; later calls just empty the list and keep the
      // pooled objects for reuse.
      if (slotPool == null)
      {
         slotPool = new GameEvent[100];
         for (int slot = 0; slot < 100; slot++)
         {
            slotPool[slot] = new GameEvent(1);
         }
      }
      slotCount = 0;
   }
   
   public static void reset()
   {
      slotCount = 0;
      cursor = 0;
   }
   
   public static final void resetCursor()
   {
      cursor = 0;
   }
   
   public static final void setSide(final int side)
   {
      ActionList.side = side;
   }
   
   public static int getCount()
   {
      return slotCount;
   }
   
   /**
    * Returns null outside 0..slotCount-1; tickUntil relies on this null to end its loop.
    */
   public static GameEvent getSlot(final int index)
   {
      if (index < slotCount && index >= 0)
      {
         return slotPool[index];
      }
      return null;
   }
   
   /**
    * Rewrites the pooled object at slotCount through set instead of allocating a new one. When all
    * 100 slots are used, makeRoom must evict an entry whose tag is no higher than this one's.
    * Otherwise the method returns null, so callers check the result before using it.
    */
   private static GameEvent addSlot(final int flags, final int value0, final int value1, final int value2,
            final int value3, final int value4, final int value5, final int value6, final int tag,
            final Vector3 position)
   {
      if (slotCount >= 100 && !makeRoom(tag))
      {
         return null;
      }
      slotPool[slotCount].set(1, flags, value0, value1, value2, value3, value4, value5, value6, tag,
               position);
      slotCount++;
      return slotPool[slotCount - 1];
   }
   
   /**
    * Stores the caller's own object at slotCount, which replaces the spare pooled object held
    * there. When the pool is full and nothing can be evicted, pending is dropped without notice.
    */
   private static void pushSlot(final GameEvent pending)
   {
      if (slotCount >= 100 && !makeRoom(pending.tag))
      {
         return;
      }
      slotPool[slotCount] = pending;
      slotCount++;
   }
   
   /**
    * Builds a pot entry holding value0 ball, value1 pocket, value2 time and value3 slip. For a
    * non-zero ball it then trims and walks the ball's older link entries to set chain bits (1, 2,
    * 4, 8, 0x10, 0x20, 0x40) on both those entries and the new one. It uses tag 2, so makeRoom may
    * evict tags 0 to 2 to fit it.
    */
   public static void placePot(final int pocket, final int ball, final int time,
            final Vector3 position)
   {
      final GameEvent pending = new GameEvent(1);
      
      pending.addFlags(0x8000);
      
      if (!FormationManager.testBit(ball, side))
      {
         pending.addFlags(0x800);
      }
      else
      {
         pending.addFlags(0x400);
      }
      
      pending.setTag(2);
      pending.mergeData(position);
      pending.setValue(0, ball);
      pending.setValue(1, pocket);
      pending.setValue(2, time);
      // The float is scaled by 256 and truncated to an int; for example, 1.5 is stored as 384.
      pending.setValue(3, (int) (BaseScreen.sprites[ball].slipTotal * 256.0F));
      
      // For ball 0 the chain analysis is skipped, so value4 is never set.
      if (ball != 0)
      {
         // First pass: walks backward over single-subject link entries (0x1000|0x4000) for this
         // ball and removes each whose value1 is not in TRIPLES[pocket]. pocket must therefore be
         // 0..5. removeAt only shifts entries above the removed index, which have already been
         // visited, so the backward scan still sees every entry.
         int scan = slotCount - 1;
         int links = 0;
         
         while (scan >= 0)
         {
            final int pendingMatch = findNext(scan, ball, 0x4000);
            scan = pendingMatch - 1;
            if (pendingMatch != -1 && !containsInTriple(pocket, endOf(pendingMatch)))
            {
               removeAt(pendingMatch);
            }
         }
         
         // Second pass: follows up to five older link entries that name chainBall. depth counts
         // the attempts, and links counts the entries reached.
         int depth = 0;
         scan = slotCount - 1;
         int chainBall = ball;
         
         while (scan >= 0 && depth < 5)
         {
            final int found = findNext(scan, chainBall, 0);
            scan = found - 1;
            depth++;
            
            if (found == -1)
            {
               continue;
            }
            
            final GameEvent neighbor = slotPool[found];
            links++;
            
            // Single-subject neighbour: bit 1 goes on both entries unless chainBall is 0. The walk
            // continues only while an older link for chainBall still exists.
            if ((neighbor.flags & 0x4000) != 0)
            {
               if (chainBall != 0)
               {
                  neighbor.addFlags(1);
                  pending.addFlags(1);
               }
               if (findNext(scan, chainBall, 0) != -1)
               {
                  continue;
               }
               break;
            }
            else if ((neighbor.flags & 0x2000) != 0)
            {
               // Pair neighbour: next is the pair's other subject relative to ball, not chainBall.
               // For example, pair (5,0) with ball 5 gives next 0, which triggers the step below.
               final int next = otherEnd(found, ball);
               
               if (next == 0 || ball == 0)
               {
                  // Finds the latest older link that names subject 0 and counts it. It gets bit 4
                  // if it is a single entry or bit 8 if it is a pair, the same bit goes on
                  // pending, and the walk ends.
                  final int epilogue = findNext(scan, 0, 0);
                  if (epilogue != -1)
                  {
                     links++;
                     if ((slotPool[epilogue].flags & 0x4000) != 0)
                     {
                        slotPool[epilogue].addFlags(4);
                        pending.addFlags(4);
                     }
                     else if ((slotPool[epilogue].flags & 0x2000) != 0)
                     {
                        slotPool[epilogue].addFlags(8);
                        pending.addFlags(8);
                     }
                  }
                  break;
               }
               
               // When no older link names ball, both entries get bit 2. The neighbour also gets
               // 0x20 if pending already carries bit 2 from an earlier pair in this walk. When an
               // older link does exist, bits 0x10 and 0x40 are used the same way.
               if (findNext(scan, ball, 0) == -1)
               {
                  neighbor.addFlags(2);
                  if ((pending.flags & 2) != 0)
                  {
                     neighbor.addFlags(0x20);
                  }
                  pending.addFlags(2);
               }
               else
               {
                  neighbor.addFlags(0x10);
                  if ((pending.flags & 0x10) != 0)
                  {
                     neighbor.addFlags(0x40);
                  }
                  pending.addFlags(0x10);
               }
               
               // chainBall moves to the pair's other end only when no older link for the current
               // chainBall remains. For example, with ball 5, pair (5,7) and no older link for 5,
               // the walk goes on following 7.
               if (findNext(scan, chainBall, 0) == -1)
               {
                  chainBall = next;
               }
            }
         }
         
         // value4 holds the number of link entries reached, including the one found for subject 0.
         pending.setValue(4, links);
      }
      
      pushSlot(pending);
      
      // The low five bits are the chain bits 1, 2, 4, 8 and 0x10 set above. They are copied onto
      // the current shot node except while screenState is 12.
      if (BattleScreen.screenState != 12)
      {
         currentShot().addFlags(pending.flags & 31);
      }
   }
   
   /**
    * Adds a position entry (0x18000) holding value0 unit, value1 mode and value2 speed, at the
    * unit's sprite position. Tag 0 makes these the first entries makeRoom evicts.
    */
   private static void placeAuxiliary(final int mode, final int unit, final int speed)
   {
      int flags = 0x18000;
      if (!FormationManager.testBit(unit, side))
      {
         flags |= 0x800;
      }
      addSlot(flags, unit, mode, speed, 0, 0, 0, 0, 0, BaseScreen.sprites[unit].position);
   }
   
   public static void placeSingle(final int state, final int unit, final int speed,
            final Vector3 position, final int flags)
   {
      int directionFlags = 0x5000;
      final int scanned = findPocketEntry(unit);
      final GameEvent current = scanned != -1 ? getSlot(scanned) : null;
      
      // 0x20000 is added only when the unit has a position entry, has no 0x20000 entry yet, and
      // its sprite is within 18.554688 of the pocket picked by that entry's secondary value.
      if (current != null && findAny(unit) == -1 && BaseScreen.sprites[unit].withinRange(
               18.554688F, BaseScreen.pockets[current.getSecondaryValue()]))
      {
         directionFlags = 0x5000 | 0x20000;
      }
      
      // Single-subject link entry with tag 1: value0 unit, value1 state, value2 speed, value3 slip
      // scaled by 256.
      final GameEvent linked = addSlot(directionFlags, unit, state, speed,
               (int) (BaseScreen.sprites[unit].slipTotal * 256.0F), 0, 0, 0, 1, position);
      if (linked != null)
      {
         linked.setAlternate(unit, flags);
      }
      
      // If the entry just added carries 0x20000, findAny finds it and no position entry is made.
      // Otherwise ensureSlot adds one if it is missing.
      if (findAny(unit) == -1)
      {
         ensureSlot(unit);
      }
   }
   
   public static void placePair(final int a, final int b, final int state, final Vector3 position,
            final int flagsA, final int flagsB)
   {
      // Both subjects' position entries are removed here so that ensureSlot at the end rebuilds
      // them from the sprites' current positions.
      final int existingA = findPocketEntry(a);
      if (existingA != -1)
      {
         removeAt(existingA);
      }
      
      final int existingB = findPocketEntry(b);
      if (existingB != -1)
      {
         removeAt(existingB);
      }
      
      int extraFlags = 0;
      int margin = 2;
      
      // margin becomes the entry's tag. The first pair entry gets tag 2 and may get 0x800, tested
      // on b when a is 0 and on a otherwise. Any later pair gets tag 0 and never gets 0x800.
      if (countMatching(0x3000, 0, 0) > 0)
      {
         margin = 0;
      }
      else
      {
         final int player = (a == 0) ? b : a;
         if (!FormationManager.testBit(player, side))
         {
            extraFlags = 0x800;
         }
      }
      
      final GameEvent linked = addSlot(0x3000 | extraFlags, a, b, state,
               (int) (BaseScreen.sprites[a].slipTotal * 256.0F),
               (int) (BaseScreen.sprites[b].slipTotal * 256.0F), 0, 0, margin, position);
      if (linked != null)
      {
         linked.setAlternate(a, flagsA);
         linked.setAlternate(b, flagsB);
      }
      
      ensureSlot(a);
      ensureSlot(b);
   }
   
   /**
    * Counts, from index to the end, the entries for which isExactly(flags) holds.
    */
   private static int countFlagged(final int flags, int index)
   {
      int total = 0;
      for (; index < slotCount; index++)
      {
         if (slotPool[index].isExactly(flags))
         {
            total++;
         }
      }
      return total;
   }
   
   /**
    * Counts, from index on, the entries that have every include bit and no exclude bit.
    */
   private static int countMatching(final int include, final int exclude, int index)
   {
      int total = 0;
      while (index < slotCount)
      {
         if (slotPool[index].hasAllFlags(include) && (slotPool[index].flags & exclude) == 0)
         {
            total++;
         }
         index++;
      }
      return total;
   }
   
   /**
    * Counts link entries (0x1000) for which matchesEither(key) holds.
    */
   public static final int countLinked(final int key)
   {
      int total = 0;
      for (int index = slotCount - 1; index >= 0; index--)
      {
         final GameEvent slot = slotPool[index];
         if ((slot.flags & 0x1000) != 0 && slot.matchesEither(key))
         {
            total++;
         }
      }
      return total;
   }
   
   /**
    * Returns early if the subject already has a position entry. Otherwise it asks
    * BaseScreen.findPocket using the sprite's position and targetIndex, and adds nothing when that
    * returns -1. value2 is the elapsed time scaled by 256.
    */
   public static void ensureSlot(final int subject)
   {
      final int existing = findPocketEntry(subject);
      if (existing != -1)
      {
         return;
      }
      
      final int found = BaseScreen.findPocket(BaseScreen.sprites[subject].position,
               BaseScreen.sprites[subject].targetIndex);
      if (found != -1)
      {
         placeAuxiliary(found, subject, (int) (BaseScreen.elapsed * 256.0F));
      }
   }
   
   /**
    * Shifts later entries down one place and parks the removed object in the freed spare slot, so
    * the pool keeps all 100 objects and the live order is kept. For example, with count 4 and
    * index 1, [A,B,C,D] becomes [A,C,D,B] with count 3.
    */
   private static void removeAt(final int index)
   {
      final GameEvent removed = slotPool[index];
      
      for (int i = index; i < slotCount - 1; i++)
      {
         slotPool[i] = slotPool[i + 1];
      }
      
      slotPool[slotCount - 1] = removed;
      slotCount--;
   }
   
   /**
    * Tries tag 0 first, then each higher tag up to targetTag. Within a tag it removes the
    * lowest-index entry whose next is null. The last live entry is never considered, because the
    * loop stops at slotCount-1. Returns whether anything was removed.
    */
   private static boolean makeRoom(final int targetTag)
   {
      int tag = 0;
      boolean removed = false;
      
      while (!removed && tag <= targetTag)
      {
         for (int i = 0; i < slotCount - 1; i++)
         {
            if (slotPool[i].tag == tag && slotPool[i].next == null)
            {
               removeAt(i);
               removed = true;
               break;
            }
         }
         tag++;
      }
      
      return removed;
   }
   
   /**
    * Returns the first index from index on where isExactly(flags) holds, or -1.
    */
   private static int indexOf(final int flags, int index)
   {
      for (; index < slotCount; index++)
      {
         if (slotPool[index].isExactly(flags))
         {
            return index;
         }
      }
      return -1;
   }
   
   private static int indexFrom(final int flags, final int exclude, int index)
   {
      for (; index < slotCount; index++)
      {
         if (slotPool[index].hasAllFlags(flags) && (slotPool[index].flags & exclude) == 0)
         {
            return index;
         }
      }
      return -1;
   }
   
   /**
    * Like indexFrom, but value key must also equal mask. Every caller passes key 0, so it compares
    * value0.
    */
   private static int findMatch(final int flags, final int exclude, int index, final int key,
            final int mask)
   {
      for (; index < slotCount; index++)
      {
         if (slotPool[index].hasAllFlags(flags) && (slotPool[index].flags & exclude) == 0
                  && slotPool[index].getValue(key) == mask)
         {
            return index;
         }
      }
      return -1;
   }
   
   /**
    * Scans backward. A start at or past slotCount, or the sentinel -5, begins at the last live
    * entry.
    */
   private static int findLast(int start, final int flags, final int exclude)
   {
      if (start >= slotCount || start == -5)
      {
         start = slotCount - 1;
      }
      
      for (; start >= 0; start--)
      {
         if (slotPool[start].hasAllFlags(flags) && (slotPool[start].flags & exclude) == 0)
         {
            return start;
         }
      }
      return -1;
   }
   
   /**
    * First non-position pot entry carrying 0x800 with value0 equal to slot; findPartnerFrom drops
    * the 0x800 requirement.
    */
   public static int findPartner(final int index, final int slot)
   {
      return findMatch(0x8800, 0x10000, index, 0, slot);
   }
   
   public static int findPartnerFrom(final int index, final int slot)
   {
      return findMatch(0x8000, 0x10000, index, 0, slot);
   }
   
   public static int findMoving(final int index)
   {
      return indexFrom(0x8000, 0x10000, index);
   }
   
   /**
    * Looks up the position entry (0x18000) whose value0 is subject, searching from the start.
    */
   public static int findPocketEntry(final int subject)
   {
      return findMatch(0x18000, 0, 0, 0, subject);
   }
   
   public static int findPocketEntryFrom(final int index)
   {
      return indexFrom(0x18000, 0, index);
   }
   
   public static int findAny(final int subject)
   {
      return findMatch(0x20000, 0, 0, 0, subject);
   }
   
   /**
    * hasCarry is true when any entry has all bits of 0x3800, meaning a pair link with 0x800.
    * isEmpty is true when no pair link exists at all.
    */
   public static boolean hasCarry()
   {
      return indexFrom(0x3800, 0, 0) != -1;
   }
   
   public static boolean isEmpty()
   {
      return indexFrom(0x3000, 0, 0) == -1;
   }
   
   /**
    * Scans backward from start for link entries that also carry every bit in extra. A pair matches
    * if subject is at either end; a single entry matches if subject is its value0. -5 means the
    * whole list. Callers pass found-1 back in to continue the scan.
    */
   public static final int findNext(int start, final int subject, final int extra)
   {
      if (start == -5)
      {
         start = slotCount;
      }
      
      while (start > -1)
      {
         final int found = findLast(start, 0x1000 | extra, 0);
         start = found - 1;
         
         if (found == -1)
         {
            continue;
         }
         
         if ((slotPool[found].flags & 0x2000) != 0)
         {
            if (subject == slotPool[found].getValue(0) || subject == slotPool[found].getValue(1))
            {
               return found;
            }
         }
         else if ((slotPool[found].flags & 0x4000) != 0 && subject == slotPool[found].getValue(0))
         {
            return found;
         }
      }
      
      return -1;
   }
   
   /**
    * Forward counterpart of findNext, where -5 means start from 0. Each hit moves start past
    * itself, so repeated calls step forward through the list.
    */
   public static final int findNextFrom(int start, final int subject, final int extra)
   {
      if (start == -5)
      {
         start = 0;
      }
      
      int found;
      while (start > -1 && (found = indexFrom(0x1000 | extra, 0, start)) != -1)
      {
         start = found + 1;
         
         if (found != -1)
         {
            if ((slotPool[found].flags & 0x2000) != 0)
            {
               if (subject == slotPool[found].getValue(0) || subject == slotPool[found].getValue(1))
               {
                  return found;
               }
            }
            else if ((slotPool[found].flags & 0x4000) != 0 && subject == slotPool[found].getValue(0))
            {
               return found;
            }
         }
      }
      
      return -1;
   }
   
   /**
    * For a pair entry (a,b), returns b when given a and a otherwise. An index of -1 yields -1.
    */
   public static final int otherEnd(final int index, final int subject)
   {
      if (index != -1)
      {
         final int first = slotPool[index].getValue(0);
         if (first == subject)
         {
            return slotPool[index].getValue(1);
         }
         return first;
      }
      return -1;
   }
   
   /**
    * index must name a live entry; returns its value1.
    */
   public static final int endOf(final int index)
   {
      return slotPool[index].getValue(1);
   }
   
   /**
    * countOpen counts pot entries that are neither position entries nor marked 0x800; countClosed
    * counts pot entries marked 0x800.
    */
   public static int countOpen()
   {
      return countMatching(0x8000, 0x10800, 0);
   }
   
   public static int countClosed()
   {
      return countMatching(0x8800, 0x10000, 0);
   }
   
   /**
    * Sets bit value0 for each non-position pot entry; for example, entries for 3 and 9 give 0x208.
    * Java shifts use only the low five bits of value0.
    */
   public static final int flagMask()
   {
      int mask = 0;
      int index = 0;
      
      while (index > -1)
      {
         index = indexFrom(0x8000, 0x10000, index);
         if (index != -1)
         {
            mask |= 1 << slotPool[index].getValue(0);
            index++;
         }
      }
      
      return mask;
   }
   
   /**
    * Counts entries that are exactly 0x5000 from the first exact-0x3000 entry onward, or returns 0
    * if there is none.
    */
   public static int firstStep()
   {
      final int index = indexOf(0x3000, 0);
      if (index != -1)
      {
         return countFlagged(0x5000, index);
      }
      return 0;
   }
   
   /**
    * Returns getOpposite(0) of the first pair link entry, or -1.
    */
   public static final int pendingKind()
   {
      final int index = indexFrom(0x2000, 0, 0);
      if (index != -1)
      {
         return slotPool[index].getOpposite(0);
      }
      return -1;
   }
   
   /**
    * Each accessor searches the tree from currentSlot and returns null when no tree is installed.
    */
   public static final GameEvent currentOrNull()
   {
      if (currentSlot != null)
      {
         return currentSlot.findTarget();
      }
      return null;
   }
   
   public static final GameEvent current()
   {
      return currentSlot;
   }
   
   public static final GameEvent currentMatch()
   {
      if (currentSlot != null)
      {
         return currentSlot.findByFlag(0x40000000);
      }
      return null;
   }
   
   public static final GameEvent currentFrame()
   {
      if (currentSlot != null)
      {
         return currentSlot.findByFlag(0x20000000);
      }
      return null;
   }
   
   public static final GameEvent currentShot()
   {
      if (currentSlot != null)
      {
         return currentSlot.findByFlag(0x10000000);
      }
      return null;
   }
   
   public static final GameEvent currentLag()
   {
      if (currentSlot != null)
      {
         return currentSlot.findByFlag(0x8000000);
      }
      return null;
   }
   
   /**
    * Installing a tree also moves BattleScreen into state 11.
    */
   public static final void setCurrent(final GameEvent pending)
   {
      currentSlot = pending;
      BattleScreen.screenState = 11;
   }
   
   /**
    * The new root carries only the top bit. It is returned without being installed; the caller
    * hands it to setCurrent. The method sets up two seats with controllers 0 and 1 and slot types
    * 0 and 1, and zeroes the HUD.
    */
   public static final GameEvent newNeutral()
   {
      final GameEvent pending = new GameEvent(2);
      pending.flags = Integer.MIN_VALUE;
      
      FormationManager.setSpeed(0);
      FormationManager.setCount(2);
      FormationManager.setController(0, 0);
      FormationManager.setController(1, 1);
      FormationManager.setSlotType(0, 0);
      FormationManager.setSlotType(1, 1);
      Hud.clear();
      
      for (int i = 0; i < 2; i++)
      {
         Hud.setCombo(i, 1);
         Hud.setFramesWon(i, 0);
         Hud.setScore(i, 0);
      }
      
      FormationManager.updateAll();
      return pending;
   }
   
   public static final GameEvent newPair(int a, int b)
   {
      final GameEvent pending = new GameEvent(2);
      pending.flags = Integer.MIN_VALUE;
      
      FormationManager.setSpeed(1);
      FormationManager.matchFrames = 1;
      
      // A side given as -1 is drawn at random from 0..9. b is redrawn until it differs from a and
      // Checker.isUnlocked accepts it, so some other unlocked value must exist for the loop to
      // end. Only b is applied, as slot type 1.
      if (a == -1)
      {
         a = MathUtils.nextRandomInt(10, false);
      }
      if (b == -1)
      {
         b = MathUtils.nextRandomInt(10, false);
      }
      
      while (a == b || !Checker.isUnlocked(b))
      {
         b = MathUtils.nextRandomInt(10, false);
      }
      
      for (int i = 0; i < 2; i++)
      {
         Hud.setCombo(i, 1);
         Hud.setFramesWon(i, 0);
         Hud.setScore(i, 0);
      }
      
      FormationManager.setSlotType(1, b);
      Hud.clear();
      return pending;
   }
   
   /**
    * index serves both as currentFormation and as the index into challengeModes.
    */
   public static final GameEvent newTarget(final int index)
   {
      final GameEvent pending = new GameEvent(2);
      pending.flags = Integer.MIN_VALUE;
      
      FormationManager.setSpeed(2);
      FormationManager.matchFrames = 1;
      FormationManager.activeCount = 1;
      FormationManager.currentFormation = index;
      FormationManager.getSlot(0).clearStats();
      FormationManager.getSlot(0).resetStreak();
      Hud.refreshAll();
      FormationManager.setMode(FormationManager.challengeModes[index]);
      
      return pending;
   }
   
   public static final GameEvent newMarker(final int mode)
   {
      final GameEvent pending = new GameEvent(2);
      pending.flags = Integer.MIN_VALUE;
      
      FormationManager.setSpeed(3);
      FormationManager.activeCount = 1;
      FormationManager.setMode(mode);
      
      return pending;
   }
   
   /**
    * Match node with value0 -1 until setCurrentKey stores a result. It also sets the opponent's
    * slot type to target and matchFrames to pending.
    */
   public static final GameEvent newSlot(final int target, final int pending)
   {
      final GameEvent marker = new GameEvent(2);
      marker.flags = 0x40000000;
      marker.setValue(0, -1);
      FormationManager.setSlotType(1, target);
      FormationManager.updateAll();
      FormationManager.matchFrames = pending;
      return marker;
   }
   
   /**
    * Frame node with value0 -1, meaning no winner until setCurrentTarget stores one. It records
    * the breaker and re-lays the sprites.
    */
   public static final GameEvent newRoot(final int breaker)
   {
      FormationManager.clearFreeBall();
      Hud.reset();
      
      final GameEvent marker = new GameEvent(2);
      marker.flags = 0x20000000;
      FormationManager.breaker = breaker;
      
      marker.setValue(0, -1);
      FormationManager.layout(BaseScreen.sprites, 2, false);
      marker.addState(0x2000);
      
      return marker;
   }
   
   public static final GameEvent newEmpty()
   {
      final GameEvent marker = new GameEvent(2);
      marker.flags = 0x8000000;
      marker.setValue(0, -1);
      return marker;
   }
   
   /**
    * Shot node carrying 0x100000 as well, the same state that setOrAdd sets.
    */
   public static final GameEvent newValued(final int value)
   {
      final GameEvent marker = new GameEvent(2);
      marker.flags = 0x10100000;
      marker.setValue(0, value);
      return marker;
   }
   
   /**
    * These read value0 of the flagged node; currentTypeAt and setCurrentTypeAt use value 1+index
    * of the lag node.
    */
   public static final int lagWinner()
   {
      return currentSlot.getValueByFlag(0x8000000, 0);
   }
   
   public static final int currentTypeAt(final int index)
   {
      return currentSlot.getValueByFlag(0x8000000, 1 + index);
   }
   
   public static final int frameWinner()
   {
      return currentSlot.getValueByFlag(0x20000000, 0);
   }
   
   public static final int matchWinner()
   {
      return currentSlot.getValueByFlag(0x40000000, 0);
   }
   
   /**
    * Does nothing without a lag node. The node is marked done only for a value other than -1.
    */
   public static final void setCurrentValue(final int value)
   {
      final GameEvent marker = currentLag();
      if (marker != null)
      {
         marker.setValue(0, value);
         if (value != -1)
         {
            marker.markDone();
         }
         return;
      }
   }
   
   public static final void setCurrentTypeAt(final int index, final int value)
   {
      currentSlot.setValueByFlag(0x8000000, 1 + index, value);
   }
   
   public static final void setCurrentTarget(final int value)
   {
      final GameEvent marker = currentFrame();
      if (marker != null)
      {
         marker.setValue(0, value);
         if (value != -1)
         {
            currentFrame().markDone();
         }
         // Awards 10 only when value is 0, speed mode is 0 and seat 1 has no score.
         if (value == 0 && FormationManager.getSpeed(-1) == 0
                  && FormationManager.getSlot(1).score == 0)
         {
            ScreenManager.menuScreen.notifyAward(10, 0);
         }
         return;
      }
   }
   
   public static final void setCurrentKey(final int value)
   {
      final GameEvent marker = currentMatch();
      if (marker != null)
      {
         marker.setValue(0, value);
         return;
      }
   }
   
   /**
    * Values above 1 are capped to 1; negative values pass through unchanged. The value is written
    * to the node matched by the 0x300000 bits.
    */
   public static final void setClamped(int value)
   {
      if (value > 1)
      {
         value = 1;
      }
      currentSlot.setValueByFlag(0x300000, 0, value);
   }
   
   /**
    * Without a shot node, it creates one holding value (or the current index if value is -1) and
    * makes it the parent of the tree's root. Otherwise it switches the existing node to the
    * 0x100000 state, finishes the turn, and plans the next move for controller 1.
    */
   public static final void setOrAdd(int value)
   {
      GameEvent marker = currentShot();
      if (marker == null)
      {
         if (value == -1)
         {
            value = FormationManager.getIndex();
         }
         final GameEvent added = new GameEvent(2);
         added.set(2, 0x10100000, value, 0, 0, 0, 0, 0, 0, 0, null);
         currentSlot.getRoot().setParent(added);
         return;
      }
      
      marker.addFlags(0x100000);
      marker.removeFlags(0x200000);
      marker.removeFlags(0xC00000);
      marker.resetState();
      
      if (value != -1)
      {
         marker.setValue(0, value);
      }
      else if (isTurnOver())
      {
         FormationManager.getCurrent().commitStreak();
         if (FormationManager.getCount() > 1)
         {
            Hud.select(FormationManager.getIndex());
            marker.setValue(0, FormationManager.getIndex() ^ 1);
         }
      }
      
      FormationManager.getCurrent().finishTurn(true);
      
      // Controller 1 gets its move planned: planStep unless placementMode is 2 or this is a break
      // shot, otherwise planPath with a final argument of 6. The two costs come from
      // Player3.costAt for the current seat's type, index 1 then 0.
      if (FormationManager.getCurrentController() == 1)
      {
         if (BattleScreen.placementMode != 2 && !isBreakShot())
         {
            TrajectoryPlanner.planStep(FormationManager.getState(), FormationManager.getSpeed(-1),
                     BattleScreen.placementMode,
                     Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 1),
                     Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 0));
            return;
         }
         TrajectoryPlanner.planPath(FormationManager.getState(), FormationManager.getSpeed(-1),
                  Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 1),
                  Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 0),
                  6);
      }
   }
   
   /**
    * Mirror of setOrAdd that sets 0x200000 instead of 0x100000. A node it creates holds value 0.
    */
   public static final void markEnd()
   {
      final GameEvent marker = currentShot();
      if (marker == null)
      {
         final GameEvent created = new GameEvent(2);
         created.set(2, 0x10200000, 0, 0, 0, 0, 0, 0, 0, 0, null);
         currentSlot.getRoot().setParent(created);
         return;
      }
      
      marker.addFlags(0x200000);
      marker.removeFlags(0x100000);
      marker.removeFlags(0xC00000);
      marker.resetState();
   }
   
   /**
    * Six rows indexed by pocket in placePot; -1 pads the two short rows.
    */
   public static final int[][] TRIPLES = {
      {
         3, 2, 1
      },
      {
         2, 1, -1
      },
      {
         0, 2, 1
      },
      {
         3, 4, 5
      },
      {
         4, 5, -1
      },
      {
         0, 4, 5
      }
   };
   
   private static boolean containsInTriple(final int index, final int value)
   {
      for (int offset = 0; offset < 3; offset++)
      {
         if (TRIPLES[index][offset] == value)
            return true;
      }
      return false;
   }
   
   /**
    * Processes entries from cursor until one's ratio exceeds ratio. Points are awarded for link
    * entries with any chain bit and for pot entries that are not position entries. In screen state
    * 5, the pot entry's ball is also passed to CountdownBar.clearSlot.
    */
   public static final void tickUntil(final float ratio)
   {
      for (GameEvent slot; (slot = getSlot(cursor)) != null; cursor++)
      {
         if (slot.getRatio() > ratio)
         {
            return;
         }
         
         final int flags = slot.flags;
         
         if ((flags & 0x1000) != 0 && (flags & 31) != 0)
         {
            BattleScreen.awardPoints(slot);
         }
         
         if ((flags & 0x8000) != 0 && (flags & 0x10000) == 0)
         {
            BattleScreen.awardPoints(slot);
            
            if (BattleScreen.screenState == 5)
            {
               CountdownBar.clearSlot(slot.getMainValue());
            }
         }
      }
   }
   
   /**
    * isFoul always answers false while screenState is 12.
    */
   public static boolean isFoul()
   {
      if (BattleScreen.screenState != 12)
      {
         return currentSlot.hasFlag(0x800);
      }
      return false;
   }
   
   public static boolean isPushOut()
   {
      return currentSlot.hasFlag(0x1000);
   }
   
   /**
    * Without a tree, these fall back to the log: a pot entry with value0 0, 8 or 9. Otherwise they
    * read a bit of currentSlot.
    */
   public static boolean hasCuePotted()
   {
      if (currentSlot == null)
      {
         return findPartnerFrom(0, 0) != -1;
      }
      return currentSlot.hasFlag(0x20000);
   }
   
   public static boolean hasBlackPotted()
   {
      if (currentSlot == null)
      {
         return findPartnerFrom(0, 8) != -1;
      }
      return currentSlot.hasFlag(0x10000);
   }
   
   public static boolean hasNinePotted()
   {
      if (currentSlot == null)
      {
         return findPartnerFrom(0, 9) != -1;
      }
      return currentSlot.hasFlag(0x2000);
   }
   
   public static boolean isNoRail()
   {
      return currentSlot.hasFlag(0x4000);
   }
   
   public static boolean isWrongBallFirst()
   {
      return currentSlot.hasFlag(0x8000);
   }
   
   public static boolean hasCurrentFlag()
   {
      if (currentSlot == null)
      {
         return false;
      }
      return currentSlot.hasFlag(0x8000000);
   }
   
   /**
    * Marks the shot node with 0x80000, which isTurnOver reads; this happens only when more than
    * one seat is active.
    */
   public static void markDirty()
   {
      if (FormationManager.getCount() > 1)
      {
         currentShot().addFlags(0x80000);
      }
   }
   
   public static boolean isTurnOver()
   {
      return currentSlot.hasFlag(0x80000);
   }
   
   public static boolean isBreakShot()
   {
      if (currentSlot == null)
      {
         return false;
      }
      return currentSlot.hasFlag(0x40000);
   }
}
