/*
 * Builds and tracks a short per-rack order of ball numbers for a mode, keeping all state in static
 * fields shared by every caller. setup fills the four-slot sequence and points index at its first
 * used slot. getCurrent reads the ball at index and advance steps it; once the end is reached, the
 * match result is checked, restart clears the sequence and the state is saved. save and load write
 * and read the same fields as single bytes in the same order, so the two must change together.
 */
package unnamed;

public final class BallSequence {
    public static final int[] LEVEL_BALLS = {2, 3, 4, 4};
    public static final int SHOT_COUNT = LEVEL_BALLS[3];
    private static int generation = 0;
    public static int target = 0;
    private static int[] sequence = new int[SHOT_COUNT];
    private static int index = 0;
    public static int mode;
    public static int phase;

    public static final int[] targets = {3, 3, 3, 5};

    public static final void setup(int newMode) {
        mode = newMode;
        int length = sequence.length;
        int[] order = new int[6];

        for(int slot = 0; slot < 6; ++slot) {
            order[slot] = slot;
        }

        // shuffle the candidate ball numbers
        int remaining = order.length;

        // Each step swaps a picked entry into position remaining-1 and then excludes that
        // position, so order fills with shuffled values from the back.
        for(int step = 0; step < order.length; ++step) {
            int pick = MathUtils.nextRandomInt(remaining, false);
            --remaining;
            int swap = order[remaining];
            order[remaining] = order[pick];
            order[pick] = swap;
        }

        target = FormationManager.getSlotType(0);

        for(int slot = 0; slot < SHOT_COUNT; ++slot) {
            sequence[slot] = order[slot] == target ? order[length - 1] : order[slot];
        }

        int source = 0;

        // fill all but the last slot, skipping the target ball
        for(int slot = 0; slot < length - 1; ++slot) {
            // order holds each of 0 to 5 once, so the target is skipped at most once and source
            // reads no further than index 3 here.
            if (order[source] == target) {
                ++source;
            }

            sequence[slot] = order[source++];
        }

        // The last slot gets 6 plus the mode, e.g. mode 2 gives 10 - 2 = 8.
        sequence[sequence.length - 1] = 10 - (4 - newMode);

        // Leading slots are blanked to -1 so only LEVEL_BALLS[mode] slots remain: mode 0 blanks
        // two slots, mode 1 one, modes 2 and 3 none.
        for(int slot = 0; slot < SHOT_COUNT - LEVEL_BALLS[newMode]; ++slot) {
            sequence[slot] = -1;
        }

        if (newMode == 3) {
            // Mode 3 replaces the whole sequence with the fixed balls 6, 7, 8, 9 from slot 0 to
            // slot 3.
            for(int slot = 0; slot < 4; ++slot) {
                sequence[sequence.length - slot - 1] = 10 - slot - 1;
            }
        }

        // index starts at the first unblanked slot, e.g. 2 for mode 0.
        index = SHOT_COUNT - LEVEL_BALLS[newMode];
    }

    public static final int getCurrent() {
        return sequence[index];
    }

    public static final void load() {
        mode = MenuScreen2.readByte();
        phase = MenuScreen2.readByte();
        index = MenuScreen2.readByte();
        target = MenuScreen2.readByte();

        for(int slot = 0; slot < SHOT_COUNT; ++slot) {
            sequence[slot] = MenuScreen2.readByte();
        }

    }

    public static final void save() {
        MenuScreen2.writeByte((byte)mode, false);
        MenuScreen2.writeByte((byte)phase, false);
        MenuScreen2.writeByte((byte)index, false);
        MenuScreen2.writeByte((byte)target, false);

        for(int slot = 0; slot < SHOT_COUNT; ++slot) {
            MenuScreen2.writeByte((byte)sequence[slot], false);
        }

    }

    public static final int getIndex() {
        return index;
    }

    public static final void advance() {
        ++index;
        // With SHOT_COUNT 4 the end comes after the fourth slot; a matchWinner result of 0 moves
        // flag bits on the current shot and event, resets the formation index and sends an award
        // before the reset.
        if (index == SHOT_COUNT) {
            if (ActionList.matchWinner() == 0) {
                ActionList.currentShot().removeFlags(262144);
                ActionList.current().addFlags(2097152);
                FormationManager.setIndex(0);
                ScreenManager.menuScreen.notifyAward(FormationManager.getSlotType(1), 1);
            }

            restart();
            Executor.run();
        }
    }

    public static final int resetSequence() {
        // generation is zeroed and then incremented, so the returned value is 1 on every call.
        generation = 0;
        sequence = new int[SHOT_COUNT];

        for(int slot = 0; slot < sequence.length; ++slot) {
            sequence[slot] = -1;
        }

        index = 0;
        target = 0;
        ++generation;
        Settings.teamChosen = false;
        return generation;
    }

    public static final void restart() {
        resetSequence();
        MenuScreen2.save();
    }
}
