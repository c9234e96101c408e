/*
 * Keeps one packed int of match state and uses it to arrange up to sixteen Racer sprites on the
 * playfield: as a triangular grid, as a preset formation, or from positions held by Executor.
 * layout is the central entry point. It reads the speed and mode fields of the state word to pick
 * an arrangement, sets the static sprite count mode, and hands that count to
 * TrajectoryPlanner.setup. setDirection, updateDirection and setSlotBit also edit the state word,
 * keeping the direction field (bits 21-23) and the slot bits in step. saveSnapshot and
 * restoreSnapshot copy sprite motion to and from a lazily built Particle array, and a two-entry
 * Player3 array created by setCount backs the per-slot accessors.
 */
package unnamed;

/**
 * Everything is static, so the state word, slot array, sprite count and snapshots are shared by
 * all callers.
 */
public final class FormationManager{
    /**
     * Row of each of the 15 triangle slots: row r holds r+1 slots, so rows 0-4 fill indices 0,
     * 1-2, 3-5, 6-9 and 10-14. Paired with gridCol by index.
     */
    private static final int gridRow[] = new int[]{
        0, 1, 1, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 4
    };
    /**
     * Column within the row for each slot. layout and setFormation place a slot at x = 1928*col -
     * 964*row, which centres every row on x = 0; slot 4 (row 2, col 1) gives x = 1928 - 1928 = 0.
     */
    private static final int gridCol[] = new int[]{
        0, 0, 1, 0, 1, 2, 0, 1, 2, 3, 0, 1, 2, 3, 4
    };
    /**
     * Sprite index for each grid slot in the 15-sprite layout; it holds each index 1-15 once, so
     * every non-zero sprite gets a place.
     */
    public static final int altSlotOrder[] = new int[]{
        1, 9, 2, 3, 8, 10, 11, 4, 12, 5, 
        6, 13, 14, 7, 15
    };
    /**
     * Sprite index for each grid slot in the 9-sprite layout. layout places only entries below 10
     * and hides the rest, so sprites 1-9 land on slots 0-5, 7, 8 and 12.
     */
    private static final int slotOrder[] = new int[]{
        1, 2, 3, 4, 9, 5, 10, 6, 7, 11, 
        12, 13, 8, 14, 15
    };
    /**
     * Ten RGB values indexed 0-9; entries 1 and 9 hold the same value.
     */
    public static final int palette[] = new int[] {
        0xFFFFFF, 0xFFCC00, 0x4040FF, 0xFF2020, 0x9900CC, 0xFF6600, 0x009933, 0x990033,
        0x404040, 0xFFCC00
    };
    /**
     * Stays null until initTrajectories fills it; animateSprite reads index 1 as a y value, so
     * that call must come first.
     */
    public static int trajectory[];
    /**
     * Written only by setFormation, which always sets it to 16 and returns it.
     */
    private static int slotCount;
    
    /**
     * Eighteen rows of three; in every row the first value is 100 and the third is twice the
     * second.
     */
    public static final int challengeLimits[][] = new int[][]{
        {
            100, 11625, 23250
        }, {
            100, 1350, 2700
        }, {
            100, 3375, 6750
        }, {
            100, 19600, 39200
        }, {
            100, 7350, 14700
        }, {
            100, 5400, 10800
        }, {
            100, 6875, 13750
        }, {
            100, 19425, 38850
        }, {
            100, 5625, 11250
        }, {
            100, 3875, 7750
        }, {
            100, 8600, 17200
        }, {
            100, 7350, 14700
        }, {
            100, 8400, 16800
        }, {
            100, 1800, 3600
        }, {
            100, 450, 900
        }, {
            100, 450, 900
        }, {
            100, 450, 900
        }, {
            100, 450, 900
        }
    };
    /**
     * Three identical rows of three ascending values.
     */
    public static final int limitTable[][] = new int[][]{
        {
            2000, 5000, 12000
        }, {
            2000, 5000, 12000
        }, {
            2000, 5000, 12000
        }
    };

    public static final int challengeModes[] = new int[]{
        0, 0, 0, 1, 1, 0, 1, 1, 1, 0, 
        1, 1, 0, 0, 0, 0
    };

    public static final int bonusPoints[] = new int[]{
        100, 100, 100, 150, 150, 500
    };

    /**
     * Number of live entries in slots, set by setCount; every per-slot loop runs up to it, so it
     * must not exceed the array length of 2.
     */
    public static int activeCount;
    /**
     * Index into slots used by getCurrent and getCurrentController; setIndex stores it unchecked.
     */
    private static int currentIndex;
    /**
     * Created with two entries by the first setCount call and reused after that.
     */
    private static Player3 slots[] = null;
    /**
     * Count of sprites, from index 0, that layout, saveSnapshot, restoreSnapshot and
     * TrajectoryPlanner.setup treat as in play; layout sets it to 10 or 16. It is separate from
     * the mode field inside state, which getMode reads.
     */
    public static int mode;
    public static int matchFrames;
    public static int breaker;
    /**
     * Packed word whose fields the accessors below getState read and write; layout also sets bit
     * 24 when speed is 3.
     */
    private static int state;
    /**
     * Built with 16 entries on the first saveSnapshot; until then restoreSnapshot does nothing.
     */
    public static Particle snapshots[];
    /**
     * Copy of state taken by saveSnapshot; restoreSnapshot does not write it back.
     */
    public static int savedState;
    public static int savedCounter;
    /**
     * Persists between layout calls, which replace it only when given a mask other than -1. Bits
     * 1-2 request a fresh arrangement, bit 2 forces the 9-sprite grid, 0x10 loads positions from
     * Executor, and bit 0 hides the first mode sprites.
     */
    public static int layoutMask;
    public static int lastMode;
    /**
     * Preset number handed to setFormation when layout runs with speed 2.
     */
    public static int currentFormation;
    public static int trickRun;

    static{
        // trajectory and slots are left null here; initTrajectories creates both, the second
        // through setCount(2).
        matchFrames = 0;
        mode = 0;
        snapshots = null;
        savedState = 0;
        savedCounter = 0;
        layoutMask = 0;
    }

    /**
     * Fills seven even/odd pairs: indices 3, 5 and 7 share -15504, and 6, 8 and 9 are zero. slots
     * is created only if no earlier setCount ran, so a repeated call keeps the existing players.
     */
    public final static void initTrajectories(){
        trajectory = new int[14];
        trajectory[0] = -2423;
        trajectory[1] = -15504;
        trajectory[2] = -4846;
        trajectory[3] = -15504;
        trajectory[4] = 4846;
        trajectory[5] = trajectory[3];
        trajectory[8] = (trajectory[9] = trajectory[6] = 0);
        trajectory[7] = trajectory[3];
        trajectory[11] = 13566;
        trajectory[10] = 0;
        trajectory[13] = 22610;
        trajectory[12] = 0;
        if(slots == null)
            setCount(2);
    }

    /**
     * Clamps the sprite's position before writing it back: x to ±13089, and y from -27005 up to a
     * limit set by placementMode. With placementMode 0 the limit is -14516, so y = 0 becomes
     * -14516; otherwise the range is symmetric at ±27005. The validatePosition result for the
     * clamped spot is stored in justEntered, not returned.
     */
    public final static void placeSprite(Racer sprite){
        Vec2 pos = new Vec2();
        pos.set(sprite.toColor());
        int maxY = 0;
        if(BattleScreen.placementMode == 0)
            maxY = -14516;
        else
            maxY = 27005;
        int y = pos.y;
        int x = pos.x;
        if(y < -27005)
            pos.y = -27005;
        else
        if(y > maxY)
            pos.y = maxY;
        if(x > 13089)
            pos.x = 13089;
        else
        if(x < -13089)
            pos.x = -13089;
        sprite.setPositionFromColor(pos);
        BattleScreen.justEntered = BattleScreen.validatePosition(sprite);
    }

    /**
     * Re-places the sprite only when the mode field of state is 0, 1 or 2; for modes 3-7 it
     * returns without change.
     */
    public final static void moveSprite(Racer sprite){
        switch(getMode(-1)){
        case 2:
        case 1:
        case 0:
            animateSprite(sprite);
            break;
        }
    }

    /**
     * Takes a pooled Vec2 and gives it back at the end, so every path must reach recycle.
     */
    private static void animateSprite(Racer sprite){
        Vec2 v = Vec2.obtain();
        v.set(0, 18088, -950);
        // -15 is ~0xe, so this clears the three bits that layout and setFormation set to hide a
        // sprite.
        sprite.stateFlags &= -15;
        sprite.setVelocity(0.0F, 0.0F, 0.0F);
        CountdownBar.markSlot(sprite.type);
        sprite.setPositionFromColor(v);
        // Type 0 goes to y = trajectory[1]; the value from nextRandomInt is negated when even, so
        // the sign of x follows its parity.
        if(sprite.type == 0){
            int negX = MathUtils.nextRandomInt(13217, true);
            if((negX & 1) == 0)
                negX = -negX;
            v.set(negX, trajectory[1], -950);
            sprite.setPositionFromColor(v);
        } else{
            int dir = 1;
            // The loop tests validatePosition, steps y by 2850, then re-places the sprite. From
            // 18088 it tries 20938 and 23788. The next step, 26638, exceeds 25205, so y resets to
            // 18088, which is tested once more, and the search continues downward at 15238, 12388
            // and so on until a spot validates.
            for(; !BattleScreen.validatePosition(sprite); sprite.setPositionFromColor(v)){
                v.y += 2850 * dir;
                if(v.y > 25205){
                    v.y = 18088;
                    dir = -1;
                }
            }

        }
        Vec2.recycle(v);
    }

    // state bits: 29-31 speed, 26-28 mode, 25 flag, 21-23 direction, 0-15 slot bits
    public final static int getState(){
        return state;
    }

    public final static void setState(int nstate){
        state = nstate;
    }

    /**
     * speed is not masked; only its low three bits survive the shift, so 8 << 29 overflows to 0.
     */
    public final static void setSpeed(int speed){
        state &= 0x1fffffff;
        state |= speed << 29;
    }

    /**
     * -1 means "read the live state", so a saved word equal to -1 cannot be passed as itself. The
     * >>> shift keeps the result in 0-7 even though bit 31 is the sign bit.
     */
    public final static int getSpeed(int bits){
        if(bits == -1)
            bits = state;
        return (bits & 0xe0000000) >>> 29;
    }

    /**
     * newMode is not masked, so values above 7 spill into the speed bits; 8 << 26, for example,
     * sets bit 29.
     */
    public final static void setMode(int newMode){
        state &= 0xe3ffffff;
        state |= newMode << 26;
    }

    public final static int getMode(int bits){
        if(bits == -1)
            bits = state;
        return (bits & 0x1c000000) >>> 26;
    }

    /**
     * dir is a pre-shifted value for bits 21-23 and is ORed in as given. The new field then
     * decides the slot bits. 0x200000 clears bits 8-15 and sets 1-7; 0x400000 clears 1-8 and sets
     * 9-15. 0x800000 clears 1-7 and 9-15, sets bit 8 and ORs the old field back in. Anything else,
     * 0x600000 included, clears bit 8 and sets 1-7 and 9-15. Bit 0 is never touched.
     */
    public final static void setDirection(int dir){
        int oldDir;
        oldDir = (state & 0xe00000);
        state &= ~0xe00000;
        state |= dir;
        if((state & 0xe00000) == 0x200000){
            state &= -65281;
            state |= 0xfe;
        } else
        if((state & 0xe00000) == 0x400000){
            state &= -511;
            state |= 0xfe00;
        } else
        if((state & 0xe00000) == 0x800000){
            state &= ~0xfefe;
            state |= 0x100;
            // Keeps the previous group bits beside bit 23, so isLowGroup and isHighGroup still
            // answer after the switch.
            state |= oldDir;
        } else{
            state &= -257;
            state |= 0xfe;
            state |= 0xfe00;
        }
    }

    /**
     * flipped is the inverted direction field, so isLowGroup(flipped) is true when state is in the
     * high group, and the reverse; the branch swaps the group and picks its slot mask. When bits
     * shares nothing with that mask (bit 8 if neither group applies), the field moves to 0x800000
     * with flipped ORed in. Example: from 0x200000, flipped is 0xc00000, the group becomes
     * 0x400000 with mask 0xfe00, and if bits has none of 0xfe00 the field ends as 0xc00000.
     */
    public final static void updateDirection(int bits){
        int flipped;
        int mask = 0;
        flipped = (state ^ 0xe00000) & 0xe00000;
        mask = 256;
        if(isLowGroup(flipped)){
            setDirection(0x200000);
            mask = 254;
        } else
        if(isHighGroup(flipped)){
            setDirection(0x400000);
            mask = 65024;
        }
        if((bits &= mask) == 0){
            setDirection(0x800000);
            state |= flipped;
        }
    }

    public final static void giveFreeBall(){
        state |= 0x2000000;
    }

    public final static void clearFreeBall(){
        state &= 0xfdffffff;
    }

    /**
     * Clears bits 1-15 and sets the one bit, keeping bit 0. index must be 1-15; a larger value
     * sets a bit in another field, e.g. 21 sets a direction bit.
     */
    public final static void setSlotBit(int index){
        state &= ~0xfffe;
        state |= 1 << index;
    }

    public final static boolean isLowGroup(int bits){
        if(bits == -1)
            bits = state;
        return (bits & 0x600000) == 0x200000;
    }

    public final static boolean isHighGroup(int bits){
        if(bits == -1)
            bits = state;
        return (bits & 0x600000) == 0x400000;
    }

    /**
     * True only when both group bits 21 and 22 are set, the value layout writes with
     * setDirection(0x600000).
     */
    public final static boolean isTableOpen(int bits){
        if(bits == -1)
            bits = state;
        return (bits & 0x600000) == 0x600000;
    }

    /**
     * Tests bit 23 alone, so after setDirection(0x800000) it stays true alongside either group
     * bit.
     */
    public final static boolean isOnBlack(int bits){
        if(bits == -1)
            bits = state;
        return (bits & 0x800000) == 0x800000;
    }

    /**
     * Java masks the shift count to five bits, so bit 32 tests bit 0.
     */
    public final static boolean testBit(int bit, int bits){
        if(bits == -1)
            bits = state;
        return (bits & (1 << bit)) != 0;
    }

    public final static boolean isFreeBall(int bits){
        if(bits == -1)
            bits = state;
        return (bits & 0x2000000) == 0x2000000;
    }

    /**
     * screenState and layoutMask change before the blocked check, so both are updated even when
     * the call returns early without waiting. The arrangement step reads getMode and getSpeed from
     * the state as it stood on entry; only afterwards does the 0x10 branch replace state with
     * Executor.matchState.
     */
    public final static void layout(Racer sprites[], int mask, boolean waiting){
        BattleScreen.screenState = 4;
        if(mask != -1)
            layoutMask = mask;
        if(!waiting && BaseScreen.isBlocked())
            return;
        // Sprite 0 is moved by moveSprite only when the mode field is 0-2, but its motion, radius,
        // colour and flags are reset in every case.
        if((layoutMask & 6) != 0){
            moveSprite(sprites[0]);
            sprites[0].setVelocity(0.0F, 0.0F, 0.0F);
            sprites[0].setSlide(0.0F, 0.0F);
            // 3.7109375 is 950/256, the same magnitude as the -950 z used for placed sprites.
            sprites[0].radius = 3.7109375F;
            sprites[0].setColor(0);
            sprites[0].stateFlags = 0;
            Vec2 v = new Vec2();
            int gameMode = getMode(-1);
            // Speed 2 is treated as game mode 1 when choosing the grid.
            if(getSpeed(-1) == 2)
                gameMode = 1;
            // Uses the 9-sprite grid unless gameMode is 1 or 2 and bit 2 (value 4) of layoutMask
            // is clear; the else branch places all 15 by altSlotOrder.
            if(gameMode != 2 && gameMode != 1 || (layoutMask & 4) != 0){
                for(int i = 1; i < 16; i++){
                    int ball;
                    if((ball = slotOrder[i - 1]) < 10){
                        // y = 9044 + row*964*2*222/256 with integer division; 222/256 is close to
                        // √3/2, so rows sit at triangle spacing. Row 1 gives 9044 + 1671 = 10715,
                        // and row 2 gives 9044 + 3343 = 12387.
                        v.set(1928 * gridCol[i - 1] - 964 * gridRow[i - 1], 9044 + gridRow[i - 1] * 964 * 2 * 222 / 256, -950);
                        sprites[ball].setPositionFromColor(v);
                        sprites[ball].setVelocity(0.0F, 0.0F, 0.0F);
                        sprites[ball].radius = 3.7109375F;
                        sprites[ball].setColor(ball);
                        sprites[ball].stateFlags = 0;
                        // Sprite 9 is set apart from 1-8: it gets playerIndex 1 and colour 1
                        // instead of its own index.
                        if(ball == 9){
                            sprites[ball].playerIndex = 1;
                            sprites[ball].setColor(ball - 8);
                        } else{
                            sprites[ball].playerIndex = 2;
                        }
                    } else{
                        // 2850/256 = 11.1328125; a positive z plus flags 0xe is how unplaced
                        // sprites are marked here and in setFormation.
                        sprites[ball].setPosition(0.0F, 0.0F, 11.1328125F);
                        sprites[ball].stateFlags |= 0xe;
                        sprites[ball].playerIndex = 0;
                    }
                }

            } else{
                for(int i = 1; i < 16; i++){
                    int ball = altSlotOrder[i - 1];
                    v.set(1928 * gridCol[i - 1] - 964 * gridRow[i - 1], 9044 + gridRow[i - 1] * 1928 * 222 / 256, -950);
                    sprites[ball].setPositionFromColor(v);
                    sprites[ball].setVelocity(0.0F, 0.0F, 0.0F);
                    sprites[ball].radius = 3.7109375F;
                    sprites[ball].playerIndex = 0;
                    // In game mode 2, colour depends only on the index range: 8 keeps colour 8,
                    // below 8 gets colour 3, above 8 gets colour 1, all with playerIndex 0.
                    // Otherwise 1-8 keep their own colour with playerIndex 2, and 9-15 take colour
                    // index-8 with playerIndex 1.
                    if(ball == 8){
                        if(gameMode == 2){
                            sprites[ball].setColor(8);
                            sprites[ball].playerIndex = 0;
                        } else{
                            sprites[ball].setColor(ball);
                            sprites[ball].playerIndex = 2;
                        }
                    } else if(ball < 8){
                        if(gameMode == 2)
                            sprites[ball].setColor(3);
                        else{
                            sprites[ball].setColor(ball);
                            sprites[ball].playerIndex = 2;
                        }
                    } else if(gameMode == 2)
                        sprites[ball].setColor(1);
                    else{
                        sprites[ball].setColor(ball - 8);
                        sprites[ball].playerIndex = 1;
                    }
                    sprites[ball].stateFlags = 0;
                }

            }
        }
        // Loads all 16 sprites from Executor, so sprites must have at least 16 entries. Each
        // change is mirrored onto BaseScreen.sprites, and visible sprites are collected into
        // visibleMask for updateTargets.
        if((layoutMask & 0x10) != 0){
            setState(Executor.matchState);
            int visibleMask = 0;
            for(int i = 0; i < 16; i++){
                int px = 0;
                int py = 0;
                // Hidden sprites go to (0, 0, 2850) through setPositionScaled.
                int pz = 2850;
                if(Executor.hidden[i]){
                    sprites[i].stateFlags |= 0xe;
                    BaseScreen.sprites[i].stateFlags |= 0xe;
                } else{
                    px = Executor.posX[i];
                    py = Executor.posY[i];
                    pz = -950;
                    visibleMask |= 1 << i;
                    sprites[i].stateFlags = 0;
                    BaseScreen.sprites[i].stateFlags = 0;
                }
                sprites[i].setPositionScaled(px, py, pz);
            }

            BattleScreen.updateTargets(visibleMask);
            // This count drives every later step of this call, including the hiding loop and
            // TrajectoryPlanner.setup.
            if(getMode(-1) == 0)
                mode = 10;
            else
                mode = 16;
        } else{
            // Without Executor data the state is seeded: mode field 0 marks slot bit 1 and target
            // group 1, while other modes open both groups with setDirection(0x600000).
            if(getMode(-1) == 0){
                setSlotBit(1);
                BattleScreen.targetGroup = 1;
                mode = 10;
            } else{
                setDirection(0x600000);
                mode = 16;
            }
        }
        if(getSpeed(-1) == 2 || getSpeed(-1) == 3){
            Hud.refreshAll();
            if(getSpeed(-1) == 2){
                // setFormation overrides any earlier arrangement and the count is forced to 16;
                // its return value is not used.
                setFormation(currentFormation, sprites);
                mode = 16;
                BattleScreen.selectTargetGroup(-1);
            }
        }
        // Runs after the count is final, so it hides 10 or 16 sprites; stateFlags is overwritten
        // with 14 rather than ORed.
        if((layoutMask & 1) != 0){
            for(int i = 0; i < mode; i++){
                sprites[i].setPosition(0.0F, 0.0F, 11.1328125F);
                sprites[i].stateFlags = 14;
            }

        }
        BattleScreen.copyToShadows();
        CountdownBar.resetSlots();
        TrajectoryPlanner.setup(mode, 6, BaseScreen.pockets, BaseScreen.pocketDirs, BaseScreen.sprites, 3.7109375F);
        // Speed 3 additionally sets bit 24 of state, which none of the accessors here reads.
        if(getSpeed(-1) != 3){
            return;
        } else{
            state |= 0x1000000;
            return;
        }
    }

    private static void initSnapshots(){
        snapshots = new Particle[16];
        for(int i = 0; i < 16; i++)
            snapshots[i] = new Particle(i);

    }

    /**
     * Copies the first mode sprites into snapshots, then stores state and the current slot's
     * streak, so setCount must have run. Counters.lastShot receives the same values together with
     * the array.
     */
    public final static void saveSnapshot(Racer sprites[]){
        if(snapshots == null)
            initSnapshots();
        for(int i = 0; i < mode; i++){
            snapshots[i].position.set(sprites[i].position);
            snapshots[i].velocity.set(sprites[i].velocity);
            snapshots[i].flags = sprites[i].stateFlags;
            snapshots[i].angle = sprites[i].spin;
            snapshots[i].speed = sprites[i].slideX;
            snapshots[i].turnRate = sprites[i].slideY;
        }

        savedState = state;
        savedCounter = getCurrent().streak;
        Stats data = Counters.lastShot;
        data.save(0, savedState, savedCounter, snapshots);
    }

    /**
     * Copies from src, not from snapshots, into the first mode entries of dest, yet returns early
     * when snapshots was never built. targetIndex is cleared to -1 on each entry. state is not
     * restored here; savedState holds it.
     */
    public final static void restoreSnapshot(Racer dest[], Particle src[]){
        if(snapshots == null)
            return;
        for(int i = 0; i < mode; i++){
            dest[i].position.set(src[i].position);
            dest[i].setVelocity(src[i].velocity.x, src[i].velocity.y, src[i].velocity.z);
            dest[i].stateFlags = src[i].flags;
            dest[i].spin = src[i].angle;
            dest[i].slideX = src[i].speed;
            dest[i].slideY = src[i].turnRate;
            dest[i].targetIndex = -1;
        }

    }

    /**
     * Every sprite is first lifted to z = 11.1328125. Each case then places a chosen set at z =
     * -950, and at the end any sprite still above z = 0 is flagged 0xe, so an unknown formation
     * number hides all of them. Several cases also edit state: 1 toggles bit 1 and sets bit 2, 9
     * sets slot bit 5, 7 and 10 select the low group, and 8 selects the high group.
     */
    private static final int setFormation(int formation, Racer s[]){
        int i = 0;
        Vec2 tmp = new Vec2();
        for(i = s.length - 1; i >= 0; i--)
            s[i].position.z = 11.1328125F;

        switch(formation){
        case 0:
            s[0].setPositionScaled(0.0F, 13566F, -950F);
            s[1].setPositionScaled(-11288, 0.0F, -950F);
            s[2].setPositionScaled(-11288, -25204, -950F);
            s[3].setPositionScaled(11288, 0.0F, -950F);
            s[4].setPositionScaled(11288, -25204, -950F);
            s[5].setPositionScaled(-11288, 25204, -950F);
            s[6].setPositionScaled(11288, 25204, -950F);
            break;

        // Case 4 puts grid slots 0-5 (rows 0-2) at base y 13566; slot 3, row 2 col 0, lands at x =
        // -1928, y = 13566 + 3343 = 16909. The loop leaves i at 7, so the next two lines place
        // sprites 7 and 8.
        case 4:
            s[0].setPositionScaled(0.0F, -13566F, -950F);
            for(i = 1; i < 7; i++){
                tmp.set(1928 * gridCol[i - 1] - 964 * gridRow[i - 1], 13566 + gridRow[i - 1] * 1928 * 222 / 256, -950);
                s[i].setPositionFromColor(tmp);
            }

            s[i++].setPositionScaled(0.0F, 23277F, -950F);
            s[i].setPositionScaled(-11288, 25204, -950F);
            break;

        case 5:
            s[0].setPositionScaled(11288, 23277F, -950F);
            s[1].setPositionScaled(0.0F, -12616F, -950F);
            s[2].setPositionScaled(-11288, 0.0F, -950F);
            s[3].setPositionScaled(0.0F, -15494F, -950F);
            s[4].setPositionScaled(11288, 3856F, -950F);
            s[5].setPositionScaled(0.0F, 15494F, -950F);
            s[6].setPositionScaled(0.0F, 12616F, -950F);
            s[8].setPositionScaled(-11288, 21349F, -950F);
            break;

        case 9:
            s[0].setPositionScaled(11289F, 13567F, -950F);
            s[5].setPositionScaled(0.0F, 20349F, -950F);
            s[6].setPositionScaled(0.0F, 6783F, -950F);
            s[7].setPositionScaled(0.0F, 0.0F, -950F);
            s[8].setPositionScaled(0.0F, -6783F, -950F);
            s[9].setPositionScaled(0.0F, -20349F, -950F);
            setSlotBit(5);
            break;

        case 1:
            s[0].setPositionScaled(8536F, -5784F, -950F);
            s[2].setPositionScaled(-9361F, -13566F, -950F);
            s[3].setPositionScaled(0.0F, 0.0F, -950F);
            s[4].setPositionScaled(-9361F, 13566F, -950F);
            // ^ binds tighter than |, so this is (state ^ 2) | 4.
            setState(state ^ 2 | 4);
            break;

        case 7:
            s[0].setPositionScaled(0.0F, 0.0F, -950F);
            s[1].setPositionScaled(11288, 25204, -950F);
            s[2].setPositionScaled(-9361F, 23277F, -950F);
            s[3].setPositionScaled(-11288, 0.0F, -950F);
            s[4].setPositionScaled(5784F, -5784F, -950F);
            s[5].setPositionScaled(-5784F, -5784F, -950F);
            s[6].setPositionScaled(-11288, -25204, -950F);
            s[7].setPositionScaled(11288, -25204, -950F);
            s[8].setPositionScaled(0.0F, -13566F, -950F);
            s[9].setPositionScaled(0.0F, 13566F, -950F);
            s[10].setPositionScaled(11288, 0.0F, -950F);
            setDirection(0x200000);
            break;

        case 8:
            s[0].setPositionScaled(0.0F, 23277F, -950F);
            s[1].setPositionScaled(-9361F, -23277F, -950F);
            s[2].setPositionScaled(11288, -1928F, -950F);
            s[3].setPositionScaled(-11288, -1928F, -950F);
            s[4].setPositionScaled(0.0F, -25204, -950F);
            s[5].setPositionScaled(9361F, -23277F, -950F);
            s[8].setPositionScaled(-11289F, 25205F, -950F);
            s[9].setPositionScaled(11289F, 25205F, -950F);
            s[10].setPositionScaled(-12267F, -26183F, -950F);
            s[11].setPositionScaled(0.0F, 0.0F, -950F);
            s[12].setPositionScaled(12267F, -26183F, -950F);
            setDirection(0x400000);
            break;

        case 3:
            s[0].setPositionScaled(0.0F, -13566F, -950F);
            s[1].setPositionScaled(-11288, 0.0F, -950F);
            s[2].setPositionScaled(11288, 0.0F, -950F);
            s[3].setPositionScaled(-11288, -25204, -950F);
            s[4].setPositionScaled(-11288, 25204, -950F);
            s[5].setPositionScaled(11288, -25204, -950F);
            s[6].setPositionScaled(11288, 25204, -950F);
            s[7].setPositionScaled(0.0F, 13566F, -950F);
            s[8].setPositionScaled(0.0F, 0.0F, -950F);
            break;

        case 2:
            s[0].setPositionScaled(9359F, 23275F, -950F);
            s[1].setPositionScaled(11288, -25204, -950F);
            s[2].setPositionScaled(-6608F, -15495F, -950F);
            s[3].setPositionScaled(-6608F, -11637F, -950F);
            s[4].setPositionScaled(9359F, 0.0F, -950F);
            s[5].setPositionScaled(11288, 0.0F, -950F);
            break;

        case 6:
            s[0].setPositionScaled(-12253F, -21349F, -950F);
            s[1].setPositionScaled(12253F, 25205F, -950F);
            s[2].setPositionScaled(10325F, 23277F, -950F);
            s[3].setPositionScaled(8397F, 23277F, -950F);
            s[4].setPositionScaled(8397F, 21349F, -950F);
            s[5].setPositionScaled(6469F, 21349F, -950F);
            break;

        case 11:
            s[0].setPositionScaled(0.0F, -11638F, -950F);
            s[1].setPositionScaled(0.0F, -23277F, -950F);
            s[2].setPositionScaled(6608F, -9710F, -950F);
            s[3].setPositionScaled(-6608F, -9710F, -950F);
            s[4].setPositionScaled(11289F, 13566F, -950F);
            s[5].setPositionScaled(-11289F, 13566F, -950F);
            s[6].setPositionScaled(0.0F, 23277F, -950F);
            break;

        case 13:
            s[0].setPositionScaled(9359F, -23276F, -950F);
            s[1].setPositionScaled(11288, 25204, -950F);
            s[2].setPositionScaled(-11288, -25204, -950F);
            s[3].setPositionScaled(11288, -25204, -950F);
            s[4].setPositionScaled(-11288, -13566F, -950F);
            s[5].setPositionScaled(9359F, -25204, -950F);
            s[6].setPositionScaled(11288, -3856F, -950F);
            break;

        // Fills slots 0-8, which covers rows 0-2 and the first three slots of row 3; i is then 10
        // for the last placed sprite.
        case 10:
            s[0].setPositionScaled(-11288, -13566F, -950F);
            for(i = 1; i < 10; i++){
                tmp.set(1928 * gridCol[i - 1] - 964 * gridRow[i - 1], 9044 + gridRow[i - 1] * 1928 * 222 / 256, -950);
                s[i].setPositionFromColor(tmp);
            }

            s[i].setPositionScaled(0.0F, 23277F, -950F);
            setDirection(0x200000);
            break;

        case 12:
            s[0].setPositionScaled(0.0F, -25204, -950F);
            s[1].setPositionScaled(3304F, -20349F, -950F);
            s[2].setPositionScaled(-3304F, -20349F, -950F);
            s[3].setPositionScaled(3304F, -6783F, -950F);
            s[4].setPositionScaled(-3304F, -6783F, -950F);
            s[5].setPositionScaled(3304F, 6783F, -950F);
            s[6].setPositionScaled(-3304F, 6783F, -950F);
            s[7].setPositionScaled(3304F, 20349F, -950F);
            s[8].setPositionScaled(-3304F, 20349F, -950F);
            break;

        case 14:
            s[0].setPositionScaled(0.0F, 0.0F, -950F);
            s[1].setPositionScaled(6783F, 6783F, -950F);
            s[2].setPositionScaled(-6783F, 6783F, -950F);
            s[3].setPositionScaled(6783F, -6783F, -950F);
            s[4].setPositionScaled(-6783F, -6783F, -950F);
            break;

        default:
            break;
        }
        // slotCount is 16 whichever case ran.
        slotCount = 16;
        for(i = s.length - 1; i >= 0; i--)
            if(s[i].position.z > 0.0F)
                s[i].stateFlags |= 0xe;

        return slotCount;
    }

    public static int getCount(){
        return activeCount;
    }

    /**
     * The array has two entries, so a count above 2 throws. Existing Player3 objects are kept, but
     * each of the first count entries has its controller reset to 0.
     */
    public static void setCount(int count){
        activeCount = count;
        if(slots == null)
            slots = new Player3[2];
        for(int i = 0; i < activeCount; i++){
            if(slots[i] == null)
                slots[i] = new Player3(0, i);
            slots[i].controller = 0;
        }

    }

    public final static void setIndex(int idx){
        currentIndex = idx;
    }

    /**
     * updateAll calls reset and tickAll calls clearStats on each active slot; both need setCount
     * to have run.
     */
    public final static void updateAll(){
        for(int i = 0; i < activeCount; i++)
            slots[i].reset();

    }

    public final static void tickAll(){
        for(int i = 0; i < activeCount; i++)
            slots[i].clearStats();

    }

    public final static Player3 getSlot(int n){
        return slots[n];
    }

    public final static int getSlotType(int n){
        return slots[n].type;
    }

    /**
     * Returns 0 before setCount has created slot 0.
     */
    public final static int getCurrentController(){
        if(slots == null || slots[0] == null)
            return 0;
        else
            return slots[currentIndex].controller;
    }

    /**
     * currentIndex must be below the array length of 2.
     */
    public final static Player3 getCurrent(){
        return slots[currentIndex];
    }

    public final static int getController(int n){
        return slots[n].controller;
    }

    /**
     * Returns a fresh array of activeCount entries on each call, in slot order; getFramesWon does
     * the same for framesWon.
     */
    public final static int[] getScores(){
        int scores[] = new int[activeCount];
        for(int i = 0; i < activeCount; i++)
            scores[i] = slots[i].score;

        return scores;
    }

    public final static int[] getFramesWon(){
        int framesWon[] = new int[activeCount];
        for(int i = 0; i < activeCount; i++)
            framesWon[i] = slots[i].framesWon;

        return framesWon;
    }

    public final static void setSlotType(int n, int s){
        slots[n].type = s;
    }

    public final static void setController(int n, int s){
        slots[n].controller = s;
    }

    public final static int getIndex(){
        return currentIndex;
    }

    /**
     * breaker is public and is not assigned in this class, so this returns whatever other code
     * stored there.
     */
    public final static int getBreaker(){
        return breaker;
    }

}
