/*
 * Holds one node of a chain of game events: a type byte, a flag word, seven int values, a separate
 * state word, a tag and an optional vector. setParent links a node to its parent and sets the
 * parent's next to it, and the ByFlag and has methods walk parent links toward the root until a
 * node carries the requested bits. Bits 22, 23 and 24 of flags mark done, dirty and pending, and
 * findTarget uses them to decide whether a search stays, climbs or steps forward. Slots 0 and 1
 * hold two player values, and several accessors pick between paired slots by which of them is
 * asked about.
 */
package unnamed;

public final class GameEvent {
    private byte type = 0;
    public int flags = 0;
    private int[] values = new int[7];
    private int stateFlags = 0;
    public byte tag = 0;
    private Vector3 data;
    public GameEvent next;
    private GameEvent parent;

    static {
        String[] labels = new String[]{
                "TABLE", "LEGAL", "ILLEGAL", "COLLISION", "BALLBALL", "BALL_CUSHION", "BALLPOCKET", "PREDICTED",
                "DOUBLE", "PLANT", "BANK", "CANNON", "PHASE", "MODE", "MATCH", "FRAME", "DYNAMIC", "STATIC",
                "START", "FINISH", "PLAYERCHANGE", "CHALLENGE", "POTWHITE", "POTBLACK", "ILLEGALCONTACT",
                "NORAIL", "POTNINEBALL", "PUSHOUT", "FAIL", "SUCCEED", "CONTINUE", "CAMERA", "ANIMATOR",
                "SPEEDMOD", "MENU", "OVERLAY", "GAMELOGIC", "BREAK_SHOT", "LAG", "CHALLENGE", "SURVIVAL",
                "ARCADE", "EVENTHANDLER", "SHOT", "PUSHOUT_REPLY", "UNKNOWN_EVENT"
        };
    }

    public GameEvent(int eventType) {
        this.type = (byte)eventType;
        this.flags = 0;
        this.values[0] = 0;
        this.values[1] = 0;
        this.values[2] = 0;
        this.tag = 0;
        this.stateFlags = 0;
        // Only type 1 gets a vector here; getData returns null for any other type even after set
        // or mergeData stored one.
        if (this.type == 1) {
            this.data = new Vector3();
        }

    }

    public final void set(int eventType, int newFlags, int value0, int value1, int value2, int value3, int value4, int value5, int value6, int newTag, Vector3 newData) {
        this.type = (byte)eventType;
        this.flags = newFlags;
        this.values[0] = value0;
        this.values[1] = value1;
        this.values[2] = value2;
        this.values[2] = value2;
        this.values[3] = value3;
        this.values[4] = value4;
        this.values[5] = value5;
        this.values[6] = value6;
        this.tag = (byte)newTag;
        this.stateFlags = 0;
        // A null newData leaves any earlier vector in place rather than clearing it.
        if (newData != null) {
            if (this.data == null) {
                this.data = new Vector3();
            }

            this.data.set(newData);
        }

    }

    public final void setParent(GameEvent newParent) {
        this.parent = newParent;
        if (this.parent != null) {
            // Only the parent's forward link is written, so a parent that already had a next loses
            // that link and keeps one child.
            this.parent.next = this;
        }

    }

    public final GameEvent findByFlag(int mask) {
        if ((this.flags & mask) != 0) {
            return this;
        } else {
            return this.parent != null ? this.parent.findByFlag(mask) : null;
        }
    }

    public final GameEvent findTarget() {
        // A node redirects when it is dirty but not done, or pending; pending wins and returns
        // next, which may be null, while dirty-not-done climbs to the parent or returns itself at
        // the root. Any other node returns itself.
        if ((this.flags & 4194304) == 0 && (this.flags & 8388608) != 0 || (this.flags & 16777216) != 0) {
            if ((this.flags & 16777216) != 0) {
                return this.next;
            } else {
                return this.parent != null ? this.parent.findTarget() : this;
            }
        } else {
            return this;
        }
    }

    public final int getValue(int slot) {
        return this.values[slot];
    }

    public final Vector3 getData() {
        return this.type == 1 ? this.data : null;
    }

    public final int getValueByFlag(int mask, int slot) {
        if ((this.flags & mask) != 0) {
            return this.values[slot];
        } else {
            // -1 comes back when no node up to the root has the flag, which cannot be told apart
            // from a stored -1.
            return this.parent != null ? this.parent.getValueByFlag(mask, slot) : -1;
        }
    }

    public final float getRatio() {
        // values[2] is fixed point with 8 fraction bits, e.g. 128 gives 0.5 here and 50 from
        // getPercent, while 384 gives 1.5 and 150.
        return (float)this.values[2] / 256.0F;
    }

    public final int getPercent() {
        return (int)((float)this.values[2] / 256.0F * 100.0F);
    }

    public final int getMainValue() {
        return this.values[0];
    }

    public final int getOpposite(int player) {
        int first = this.getValue(0);
        // Returns slot 1 when player matches slot 0, otherwise slot 0, whatever slot 1 holds.
        return first == player ? this.getValue(1) : first;
    }

    public final int getLeft(int player) {
        // Slots 3 and 4 form a pair keyed by slot 0: the first belongs to the slot-0 player, the
        // second to anyone else; slots 5 and 6 follow the same rule in getAlternate and
        // setAlternate.
        return this.getValue(0) == player ? this.getValue(3) : this.getValue(4);
    }

    public final int getSecondaryValue() {
        return this.values[1];
    }

    public final int getAlternate(int player) {
        return this.getValue(0) == player ? this.getValue(5) : this.getValue(6);
    }

    public final GameEvent getRoot() {
        return this.parent != null ? this.parent.getRoot() : this;
    }

    public final void addFlags(int mask) {
        this.flags |= mask;
    }

    public final void removeFlags(int mask) {
        this.flags &= ~mask;
    }

    public final void setValue(int slot, int value) {
        this.values[slot] = value;
        // Writing slot 0 of a type 2 event carrying bit 28 also forwards the value to
        // FormationManager, so writes that bypass setValue skip this.
        if (this.type == 2 && (this.flags & 268435456) != 0 && slot == 0) {
            FormationManager.setIndex(value);
        }

    }

    public final void setValueByFlag(int mask, int slot, int value) {
        if ((this.flags & mask) != 0) {
            this.setValue(slot, value);
        } else {
            // If no node in the chain has the flag, the value is dropped without error.
            if (this.parent != null) {
                this.parent.setValueByFlag(mask, slot, value);
            }

        }
    }

    public final void setTag(int newTag) {
        this.tag = (byte)newTag;
    }

    public final void mergeData(Vector3 newData) {
        if (newData != null) {
            if (this.data == null) {
                this.data = new Vector3();
            }

            this.data.set(newData);
        }

    }

    public final void setAlternate(int player, int value) {
        if (this.getValue(0) == player) {
            this.setValue(5, value);
        } else {
            this.setValue(6, value);
        }

    }

    public final void resetState() {
        this.stateFlags = 0;
    }

    public final boolean hasFlag(int mask) {
        if ((this.flags & mask) != 0) {
            return true;
        } else {
            return this.parent != null ? this.parent.hasFlag(mask) : false;
        }
    }

    public final boolean isExactly(int mask) {
        // Compares the whole flag word, so any extra bit, including the done, dirty or pending
        // markers, makes this false.
        return this.flags == mask;
    }

    public final boolean hasAllFlags(int mask) {
        return (this.flags & mask) == mask;
    }

    private boolean valueEquals(int slot, int value) {
        return this.getValue(slot) == value;
    }

    public final boolean hasState(int mask) {
        return (this.stateFlags & mask) != 0;
    }

    public final void addState(int mask) {
        this.stateFlags |= mask;
    }

    public final void removeState(int mask) {
        this.stateFlags &= ~mask;
    }

    public final void setState(int mask) {
        this.stateFlags |= mask;
    }

    public final void markDirty() {
        // Each of the three markers clears the state word before setting its flag bit, so state
        // bits set earlier do not survive the call.
        this.stateFlags = 0;
        this.flags |= 8388608;
    }

    public final void markDone() {
        this.stateFlags = 0;
        this.flags |= 4194304;
    }

    public final void markPending() {
        this.stateFlags = 0;
        this.flags |= 16777216;
    }

    public final boolean isDirty() {
        return (this.flags & 8388608) != 0;
    }

    public final boolean isDone() {
        return (this.flags & 4194304) != 0;
    }

    public final void detachNext() {
        // Requires next to be non-null; only the child's parent link is cleared, and this node's
        // next still refers to the child.
        this.next.setParent(null);
    }

    public final boolean hasStateBits(int mask) {
        return (this.stateFlags & mask) != 0;
    }

    public final boolean matchesEither(int value) {
        // With bit 14 set only slot 0 is compared; otherwise a match in slot 0 or slot 1 counts.
        if ((this.flags & 16384) != 0) {
            if (this.valueEquals(0, value)) {
                return true;
            }
        } else if (this.valueEquals(0, value) || this.valueEquals(1, value)) {
            return true;
        }

        return false;
    }

    public final boolean isTrickShot() {
        // Mask 31 covers the five shot bits tested below: bank 1, combination 2, kick 4, cannon 8
        // and super combo 16.
        return (this.flags & 31) != 0;
    }

    public final boolean isBankShot() {
        return (this.flags & 1) != 0;
    }

    public final boolean isKickShot() {
        return (this.flags & 4) != 0;
    }

    public final boolean isCombination() {
        return (this.flags & 2) != 0;
    }

    public final boolean isCannon() {
        return (this.flags & 8) != 0;
    }

    public final boolean isSuperCombo() {
        return (this.flags & 16) != 0;
    }
}
