/*
 * Runs the in-match pool table screen. It builds sixteen balls and an aim ball, steps their
 * physics, applies per-game rules after each stroke, awards points with floating popups and routes
 * keys according to the current sub-screen. Each update first hands the current ActionList event
 * to a handler chosen by the event's top flag bits, then advances simPhase. endTurn copies the
 * displayed balls into shadowSprites, finishAnim runs them to rest, evaluateShot judges the
 * result, setScreen(5) rewinds the balls for the replay, and resolveShot and applyPenalties settle
 * the outcome. Nearly all state is static and shared with FormationManager, ActionList, Hud and
 * Executor, so the snapshot and the shadow copies only line up when these calls happen in this
 * order.
 */
package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps two ball arrays side by side. The sprites are drawn, placed and aimed by the player. The
 * shadowSprites are the copy that stepSprites runs the simulation on. Each index of both arrays is
 * built with the same SpriteState, and shadowSprites[16] is the aim sprite, which has no entry in
 * sprites. Most fields are static, so the static helpers and other classes see whatever state this
 * screen last set.
 */
public final class BattleScreen extends BaseScreen
{
    /**
     * Written into styleFlags by the constructor and again by every onSelected call, so any style
     * bits changed in between are overwritten when the screen is selected again.
     */
    protected static final int STATE_SEED = 1611661311;

    /**
     * Current sub-screen. It is changed only through setScreen, which stores the old value in
     * prevScreenState and ignores a repeat of the same value. It starts at 11, the value
     * resetRound and the end of every shot return to. States 0 and 1 take aiming keys, 6 moves the
     * cue ball, 8 shows debug pages, and 10, 12 and 13 stop awardPoints from adding to the slot
     * score.
     */
    public static int screenState = 11;
    /**
     * Simulation phase that update drives. 1 means the shadow balls still have to be simulated, 2
     * that they are at rest and the shot can be evaluated, 3 that the replay is animating from the
     * snapshot, and 4 that the replay has ended. setScreen(4) and setScreen(12) set 1, finishAnim
     * sets 2, restoreShot sets 3 and update sets 4.
     */
    public static int simPhase = 11;
    /**
     * Lets the debug pages and the state 13 branch of update return to the screen that was shown
     * before.
     */
    public static int prevScreenState = 11;
    /**
     * Last ball picked by nextTargetBall. The next search starts one ball past it.
     */
    public static int cursorBall = 1;
    public static int moveCounter = 0;
    public static boolean shotStarted = false;
    /**
     * Refreshed from FormationManager.isFreeBall only at the start of evaluateBlackball and read
     * later by selectTargetGroup, so it holds the value from the last blackball evaluation.
     */
    private static boolean freeBall = false;
    /**
     * Computed at the end of applyPenalties. The first key 0 press in state 0 uses it up: it is
     * cleared and bit 4096 is set on the current shot.
     */
    public static boolean pushOutAllowed = false;
    /**
     * Copy of FormationManager.getState() taken by the eight ball and blackball rules. It is ANDed
     * with the bit mask of the balls on the table.
     */
    public static int legalMask;
    /**
     * Set to -1 during a lag. In mode 0 it holds a ball index from 1 to 10, and in the other modes
     * the group value given to selectTargetGroup.
     */
    public static int targetGroup = -1;
    /**
     * A value of 2 makes key 12 do nothing in states 0 and 1 and makes endMove go straight to
     * aiming state 0 instead of cue ball placement state 6. resolveShot sets it to 2 and then
     * lowers it to 0 or 1 when the cue ball was potted. Executor.save stores it and resumeSaved
     * reads it back.
     */
    public static int placementMode = 0;
    public static boolean menuLocked = false;
    public static boolean guideReady = false;
    /**
     * Set by every aim-changing key in state 0. updateGuide reruns the shadow simulation only
     * while this is true and then clears it, so an unchanged aim reuses the previous result.
     */
    public static boolean guideDirty = true;
    /**
     * False until the first lag stroke has been resolved. resolveShot uses it to clear the table
     * to the cue ball only once per lag, and handleLagEvent resets it when a lag starts and when
     * it ends.
     */
    public static boolean firstLagDone = false;
    /**
     * Set to 950 at the start of each frame by resetRound and to 1266 at each move by endMove.
     * endTurn scales it for the current slot. Entering state 5 plays sound 9 with loop argument 0
     * below 633, 1 below 1266 and 2 otherwise, so 950 gives 1.
     */
    public static int shotPower;
    private static int baseCost = 20;
    private static int bonusCost = 10;
    /**
     * Evaluated once when the class loads, as 20 + 10 = 30. Later changes to baseCost or bonusCost
     * do not update it.
     */
    public static int totalCost = BattleScreen.baseCost + BattleScreen.bonusCost;
    public static boolean justEntered;
    public static int selectedBall = 0;
    public static boolean introDone = false;
    public static boolean guideRefreshPending = false;
    public static boolean waitingInput = false;
    public static boolean hintsEnabled = true;
    // per popup: points, icon string id, age in ms
    public static int[][] popupData = new int[10][3];
    public static GameEvent[] popupEvents;
    public static Vector3[] popupPositions;
    /**
     * Pixel width of each popup's text line. It is stored when the popup is created, so
     * paintPopups can keep the text on screen without measuring it every frame.
     */
    public static int[] popupWidths = new int[10];
    public static int popupBase = 0;
    public static int popupCount = 0;

    public static Hud hud;
    /**
     * When true, finishAnim skips the shadow simulation and leaves simPhase unchanged.
     */
    public static boolean instantShots = false;
    /**
     * One flag for each award index from 0 to 20. When a replay finishes, flushAchievements sends
     * every set flag to the menu screen and clears it.
     */
    public static boolean[] pendingAchievements = new boolean[21];

    /**
     * Starts at order 0. onOpen later raises the order to 1.
     */
    public BattleScreen(int x, int y, int w, int h) {
        super(x, y, w, h);
        styleFlags = STATE_SEED;
        setFlag(65733, true);
        order = 0;
    }

    /**
     * Builds the 16 balls from index 15 down. Each gets a displayed Racer and a shadow Racer, both
     * constructed with the same SpriteState. Every ball starts with stateFlags bits 0xe and z
     * 11.1328125, the marking that clearTableToCueBall gives to balls taken out of play. The aim
     * sprite uses index 16 in spriteStates and shadowSprites but is not in sprites. Models are
     * loaded in a second pass once every Racer exists. The layout, camera, background and base
     * class loading follow, and a garbage collection runs last.
     */
    public final void loadLevelData() {
        Vec2.initPool();
        ActionList.init();
        sprites = new Racer[16];
        shadowSprites = new Racer[17];
        spriteStates = new SpriteState[17];
        for (int i = 15; i >= 0; i--) {
            spriteStates[i] = new SpriteState();
            sprites[i] = new Racer(0, i, spriteStates[i]);
            sprites[i].stateFlags |= 0xe;
            sprites[i].setPosition(0.0F, 0.0F, 11.1328125F);
            shadowSprites[i] = new Racer(0, i, spriteStates[i]);
            shadowSprites[i].stateFlags |= 0xe;
        }
        spriteStates[16] = new SpriteState();
        aimSprite = new Racer(0, 16, spriteStates[16]);
        aimSprite.radius = 1.8554688F;
        aimSprite.highlighted = true;
        shadowSprites[16] = aimSprite;
        for (int i = 15; i >= 0; i--) {
            sprites[i].model.load();
            shadowSprites[i].model.load();
        }
        aimSprite.model.load();
        aimSprite.visible = true;
        // Trajectories are set up before layout places the balls. layout is called with 5 here and
        // with 18 when resumeSaved restores a shot.
        FormationManager.initTrajectories();
        FormationManager.layout(sprites, 5, false);
        initLayout();
        initCamera();
        initBackground();
        super.loadLevelData();
        System.gc();
    }

    /**
     * Copies the position, velocity and stateFlags of the first FormationManager.mode balls from
     * sprites into shadowSprites and resets both, so the simulation starts from what is on screen.
     * Only indices below mode are touched, so the aim sprite and any balls beyond the current
     * game's count keep their old shadow values. The radius is set back to BALL_R after reset().
     */
    public static void copyToShadows() {
        for (int i = FormationManager.mode - 1; i >= 0; i--) {
            shadowSprites[i].position.set(sprites[i].position);
            shadowSprites[i].setVelocity(sprites[i].velocity.x, sprites[i].velocity.y, sprites[i].velocity.z);
            shadowSprites[i].stateFlags = sprites[i].stateFlags;
            shadowSprites[i].reset();
            sprites[i].reset();
            shadowSprites[i].radius = BALL_R;
        }
    }

    /**
     * Sets targetIndex to -1 on every ball below FormationManager.mode. It runs before a snapshot
     * is restored.
     */
    private static void clearSprites() {
        for (int i = FormationManager.mode - 1; i >= 0; i--) {
            sprites[i].targetIndex = -1;
        }
    }

    /**
     * Starts the bookkeeping for a new stroke. It clears elapsed time and the ActionList, sets the
     * list's side from the formation state, empties the popups and resets all SpriteState. endTurn
     * calls it before copying the balls to the shadows. It is also what creates the popup arrays
     * that awardPoints writes into.
     */
    public static final void beginShot() {
        elapsed = 0.0F;
        ActionList.reset();
        ActionList.setSide(FormationManager.getState());
        initPopups();
        SpriteState.resetAll();
    }

    /**
     * Rewinds for the replay. It captures the settled shadow balls into SpriteState and puts the
     * displayed balls back at the snapshot taken on entering state 4. It then sets simPhase 3, so
     * update plays the recorded shot through advanceAnimation. It is reached through setScreen(5)
     * after evaluateShot, so the result is already known while the balls are seen moving.
     */
    public static final void restoreShot() {
        SpriteState.capture(shadowSprites, FormationManager.mode);
        clearSprites();
        ActionList.resetCursor();
        ActionList.setSide(FormationManager.getState());
        elapsed = 0.0F;
        shotStarted = true;
        moveCounter = 0;
        simPhase = 3;
        FormationManager.restoreSnapshot(sprites, FormationManager.snapshots);
        FormationManager.getCurrent().finishTurn(false);
        SceneManager.updateEffects();
    }

    /**
     * Installs a prepared layout. It sets the side and the formation state to mode, restores
     * sprites from setups and copies them to the shadows. It then clears the shot log, the popups
     * and SpriteState. Finally multiplier becomes the current slot's streak, and scoreAction
     * multiplies points by streak + 1, so a multiplier of 2 triples every award.
     */
    public static final void setupRack(Particle[] setups, int mode, int multiplier) {
        ActionList.setSide(mode);
        FormationManager.setState(mode);
        SpriteState.capture(shadowSprites, FormationManager.mode);
        clearSprites();
        ActionList.resetCursor();
        elapsed = 0.0F;
        shotStarted = true;
        moveCounter = 0;
        FormationManager.restoreSnapshot(sprites, setups);
        copyToShadows();
        elapsed = 0.0F;
        ActionList.reset();
        initPopups();
        SpriteState.resetAll();
        FormationManager.getCurrent().finishTurn(false);
        FormationManager.getCurrent().streak = multiplier;
    }

    /**
     * Returns false when ball overlaps another ball that is still on the table. Balls with all of
     * bits 0xe set are skipped, and so is ball.type, the ball's own index. handleKey calls it
     * before leaving cue ball placement state 6, so an overlapping cue ball stays in placement.
     */
    public static final boolean validatePosition(Racer ball) {
        for (int i = FormationManager.mode - 1; i >= 0; i--) {
            if ((sprites[i].stateFlags & 0xe) != 14 && i != ball.type && sprites[i].collidesWith(ball) != 0)
                return false;
        }
        return true;
    }

    /**
     * Prepares a new frame. Placement mode becomes 2 when getSpeed(-1) is 2 and 0 otherwise, power
     * is 950, the camera heading is 0 and targetGroup is 0. After the slots tick and state 11 is
     * entered, TrajectoryPlanner.setup is rerun with the current ball count, 6 and the pocket
     * arrays, the same call used after a resume and a table clear.
     */
    private final void resetRound() {
        menuLocked = false;
        if (FormationManager.getSpeed(-1) == 2) {
            placementMode = 2;
        } else {
            placementMode = 0;
        }
        shotPower = 950;
        resetCamera(0.0F);
        targetGroup = 0;
        introDone = false;
        waitingInput = false;
        guideRefreshPending = false;
        FormationManager.tickAll();
        setScreen(11);
        TrajectoryPlanner.setup(FormationManager.mode, 6, pockets, pocketDirs, sprites, BALL_R);
    }

    /**
     * Lighter reset used when a match event starts. It clears targeting and the input flags,
     * updates every formation and resets RoundInfo and all HUD elements, but leaves placement mode
     * and power alone.
     */
    private static void resetTurnState() {
        targetGroup = 0;
        resetCamera(0.0F);
        introDone = false;
        waitingInput = false;
        guideRefreshPending = false;
        FormationManager.updateAll();
        RoundInfo.reset();
        Hud.resetAll();
    }

    /**
     * Runs once when a stroke's move ends and the next stroke begins. Power goes to 1266 and zoom
     * to 1, all effects stop, and the other player's HUD highlight is removed (index ^ 1 swaps 0
     * and 1). The HUD is then pointed at the current player. In getSpeed mode 0 the position is
     * saved through Executor. A controller 0 player with placement mode other than 2 goes to cue
     * ball placement state 6. Everyone else goes to aiming state 0.
     */
    private final void endMove() {
        shotPower = 1266;
        zoom = 1.0F;
        stopAll();
        if (Hud.isHighlighted(FormationManager.getIndex() ^ 1)) {
            Hud.unhighlight(FormationManager.getIndex() ^ 1);
        }
        Joystick.reset();
        hud.setPlayer(FormationManager.getIndex());
        Hud.refreshAll();
        if (FormationManager.getSpeed(-1) == 0) {
            Executor.save(sprites, FormationManager.getIndex(), FormationManager.getCount(), FormationManager.getBreaker(), placementMode, ActionList.currentShot(), FormationManager.getState());
        }
        setSoftKeys(-1);
        if (placementMode != 2 && FormationManager.getController(FormationManager.getIndex()) == 0) {
            setScreen(6);
            return;
        }
        setScreen(0);
    }

    /**
     * Walks all 21 flags in order, so several awards set during one replay are all sent before
     * update moves on.
     */
    private static void flushAchievements() {
        for (int i = 0; i < pendingAchievements.length; i++) {
            if (pendingAchievements[i]) {
                ScreenManager.menuScreen.notifyAward(i, 0);
                pendingAchievements[i] = false;
            }
        }
    }

    /**
     * Credits the frame to ActionList.frameWinner and decides the match once the other side can no
     * longer catch up. For example, with matchFrames 5 and a score of 3 to 0, remaining is 2 and 0
     * + 2 < 3, so the winner is 0. In getSpeed mode 0, a win by slot 1 clears the save. Otherwise
     * combos and scores are reset and a new event is saved with the breaker swapped, carrying flag
     * 134217728 on a match win by slot 0 and 262144 otherwise.
     */
    public static final void settleFrame() {
        FormationManager.getSlot(ActionList.frameWinner()).addFrameWon();
        int remaining = FormationManager.matchFrames - (FormationManager.getSlot(0).framesWon + FormationManager.getSlot(1).framesWon);
        int winner = -1;
        // A side wins only when even taking every remaining frame would leave the other ahead. A
        // tie still in reach leaves winner at -1.
        if (FormationManager.getSlot(0).framesWon + remaining < FormationManager.getSlot(1).framesWon) {
            winner = 1;
        }
        if (FormationManager.getSlot(1).framesWon + remaining < FormationManager.getSlot(0).framesWon) {
            winner = 0;
        }
        if (winner != -1) {
            ActionList.setCurrentKey(winner);
        }
        if (FormationManager.getSpeed(-1) == 0) {
            if (winner == 1) {
                Executor.clear();
                return;
            }
            GameEvent event = ActionList.newValued(FormationManager.getIndex());
            if (FormationManager.getSpeed(-1) != 2) {
                if (winner == 0) {
                    event.addFlags(134217728);
                } else {
                    event.addFlags(262144);
                }
            }
            Hud.setCombo(0, 1);
            Hud.setCombo(1, 1);
            FormationManager.tickAll();
            Hud.setScore(0, 0);
            Hud.setScore(1, 0);
            Executor.save(sprites, FormationManager.breaker ^ 1, FormationManager.getCount(), FormationManager.getBreaker(), placementMode, event, FormationManager.getState());
        }
    }

    /**
     * Called once when the match event is done, before the result sound and message are chosen.
     */
    private static final void onMatchEnd() {
        startNextMatch();
    }

    /**
     * Only runs in getSpeed mode 0. It resets both HUD combos and frame counts, resets slot 1 and
     * advances BallSequence. It then zeroes frames won in both slots and in Executor's copy for
     * slot 1, and saves a fresh event carrying 134217728 with the breaker swapped.
     */
    private static final void startNextMatch() {
        if (FormationManager.getSpeed(-1) != 0) {
            return;
        }
        Hud.setCombo(0, 1);
        Hud.setFramesWon(0, 0);
        Hud.setCombo(1, 1);
        Hud.setFramesWon(1, 0);
        FormationManager.getSlot(1).reset();
        BallSequence.advance();
        FormationManager.getSlot(0).setFramesWon(0);
        FormationManager.getSlot(1).setFramesWon(0);
        Executor.framesWon[1] = 0;
        GameEvent event = ActionList.newValued(FormationManager.getIndex());
        event.addFlags(134217728);
        Executor.save(sprites, FormationManager.breaker ^ 1, FormationManager.getCount(), FormationManager.getBreaker(), placementMode, event, FormationManager.getState());
    }

    /**
     * Rebuilds a match from Executor's saved fields. The event tree is reattached according to
     * Executor.flags. With 0x8000000 set, nothing below the match is rebuilt. With 0x40000 set,
     * only a new root for Executor.player is attached. Otherwise the match root, frame and shot
     * are all restored, the shot gets the saved flags and the balls are laid out with argument 18.
     * Streaks are replayed by calling tick() once per saved step, and the HUD combo shows streak +
     * 1, so a saved streak of 2 ticks twice and shows 3.
     */
    public static final void resumeSaved() {
        FormationManager.matchFrames = BallSequence.targets[BallSequence.getIndex()];
        FormationManager.setSlotType(0, BallSequence.target);
        FormationManager.setSlotType(1, BallSequence.getCurrent());
        ActionList.current().markDirty();
        ActionList.current().setParent(ActionList.newSlot(FormationManager.getSlotType(1), BallSequence.targets[BallSequence.getIndex()]));
        FormationManager.setState(Executor.matchState);
        if ((Executor.flags & 0x8000000) == 0) {
            if ((Executor.flags & 0x40000) != 0) {
                ActionList.currentMatch().markDirty();
                ActionList.currentMatch().setParent(ActionList.newRoot(Executor.player));
            } else {
                ActionList.currentMatch().markDirty();
                ActionList.currentMatch().setParent(ActionList.newRoot(Executor.breaker));
                ActionList.currentFrame().markDirty();
                ActionList.currentFrame().setParent(ActionList.newValued(Executor.player));
                ActionList.currentShot().flags = Executor.flags;
                FormationManager.layout(sprites, 18, false);
            }
        }
        placementMode = Executor.placementMode;
        TrajectoryPlanner.setup(FormationManager.mode, 6, pockets, pocketDirs, sprites, BALL_R);
        Hud.resetAll();
        Hud.setFramesWon(0, Executor.framesWon[0]);
        RoundInfo.setRound(BallSequence.getIndex() + 1);
        RoundInfo.setRoundIndex(BallSequence.getIndex());
        FormationManager.getSlot(0).score = Executor.scores[0];
        FormationManager.getSlot(1).score = Executor.scores[1];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < Executor.streaks[i]; j++) {
                FormationManager.getSlot(i).tick();
            }
            FormationManager.getSlot(i).finishTurn(true);
            Hud.setScore(i, Executor.scores[i]);
            Hud.setCombo(i, Executor.streaks[i] + 1);
        }
        FormationManager.getSlot(0).setFramesWon(Executor.framesWon[0]);
        FormationManager.getSlot(1).setFramesWon(Executor.framesWon[1]);
        // The saved state is applied again at the very end, after the ticks and finishTurn calls,
        // except when 0x40000 was saved.
        if ((Executor.flags & 0x40000) == 0) FormationManager.setState(Executor.matchState);
        History.clear();
    }

    /**
     * Leaves only the cue ball on the table. Mode becomes 1, so every loop over
     * FormationManager.mode now touches index 0 alone. Ball 0 is stopped, given colour 0 and flags
     * 0, and placed from trajectory entries 6 and 7 with -950. Balls 1 to 15 in both arrays get z
     * 11.1328125 and bits 0xe, which the onTable masks elsewhere count as out of play. Placement
     * mode 2 makes endMove skip cue ball placement.
     */
    private static final void clearTableToCueBall() {
        FormationManager.mode = 1;
        sprites[0].setVelocity(0.0F, 0.0F, 0.0F);
        sprites[0].setSlide(0.0F, 0.0F);
        sprites[0].radius = BALL_R;
        sprites[0].setColor(0);
        sprites[0].stateFlags = 0;
        sprites[0].setPositionFromColor(new Vec2(FormationManager.trajectory[6], FormationManager.trajectory[7], -950));
        for (int n = 1; n < 16; n++) {
            sprites[n].position.z = 11.1328125F;
            sprites[n].stateFlags |= 0xe;
            shadowSprites[n].position.z = 11.1328125F;
            shadowSprites[n].stateFlags |= 0xe;
        }
        placementMode = 2;
        TrajectoryPlanner.setup(FormationManager.mode, 6, pockets, pocketDirs, sprites, BALL_R);
        resetCamera(0.0F);
    }

    /**
     * Judges a lag stroke. Bit 0x800 is set on the shot when no event with 16384 is found in the
     * log, when a partner event from ball 0 exists, when the first such event does not end with 3,
     * or when a second 16384 event follows the first. If none is found, firstCushion + 1 is 0, so
     * the second search starts from the beginning. The distance stored for this player is |y +
     * 27133| of the cue ball's colour position, and resolveShot later gives the lag to the smaller
     * stored value.
     */
    private static final void evaluateLag() {
        GameEvent event = ActionList.currentShot();
        int firstCushion = ActionList.findNextFrom(0, 0, 16384);
        boolean foulFirst = ActionList.findPartnerFrom(0, 0) != -1;
        if (firstCushion != -1 && !foulFirst) {
            if (ActionList.endOf(firstCushion) != 3)
                event.flags |= 0x800;
        } else {
            event.flags |= 0x800;
        }
        if (ActionList.findNextFrom(firstCushion + 1, 0, 16384) != -1) {
            event.flags |= 0x800;
        }
        int distance = shadowSprites[0].toColor().y + 27133;
        if (distance < 0)
            distance = -distance;
        ActionList.setCurrentTypeAt(FormationManager.getIndex(), distance);
    }

    /**
     * Applies the blackball rules to the finished shadow simulation. onTable gets bit i for every
     * object ball still in play, leaving out index 0, so with balls 3 and 9 left it is 0x208. The
     * shot becomes a foul on a foul, a wrong first contact, a foul on the black, a missed rail
     * without a pot, or when only fouled balls went down. A foul sets 2048, marks the log and
     * gives a free ball. A clean shot with nothing legal potted ends the turn. A clean first pot
     * from one group on an open table assigns that group.
     */
    private static final void evaluateBlackball() {
        legalMask = FormationManager.getState();
        GameEvent event = ActionList.currentShot();
        freeBall = FormationManager.isFreeBall(-1);
        int potted = ActionList.flagMask();
        int onTable = 0;
        for (int i = FormationManager.mode - 1; i > 0; i--) {
            if ((shadowSprites[i].stateFlags & 0xe) == 0)
                onTable |= 1 << i;
        }
        int legalOnTable = onTable & legalMask;
        // Break shots and free balls need no rail contact. Otherwise, when nothing was potted,
        // firstStep must be at least 1.
        int minRails = 1;
        if (ActionList.isBreakShot() || freeBall) {
            minRails = 0;
        }
        int legal = ActionList.countOpen();
        int fouled = ActionList.countClosed();
        boolean noRail = ActionList.firstStep() < minRails && potted == 0;
        boolean foul = ActionList.hasCarry() && !freeBall || ActionList.isEmpty();
        boolean badFirst = ActionList.findPartnerFrom(0, 0) != -1;
        boolean blackHit = ActionList.findPartnerFrom(0, 8) != -1;
        // Touching the black is a foul when the shot already fouled, when the shooter still has
        // balls of their own group on the table, or when the first contact was wrong.
        boolean blackFoul = blackHit && (foul || legalOnTable != 0 || badFirst);
        // A free ball waives the rail and carry checks and counts fouled balls as legal, so 1
        // legal and 2 fouled become 3 legal and 0 fouled.
        if (freeBall) {
            noRail = false;
            foul = false;
            if (fouled != 0) {
                legal += fouled;
                fouled = 0;
            }
        }
        if (blackHit) {
            event.addFlags(65536);
        }
        if (!foul && !badFirst && !blackFoul && !noRail && (fouled <= 0 || legal != 0)) {
            if (legal <= 0 && !freeBall) {
                ActionList.markDirty();
                if (FormationManager.getSpeed(-1) == 2) {
                    Hud.setCombo(0, 1);
                    FormationManager.getCurrent().resetStreak();
                }
            } else if (!ActionList.isBreakShot() && !freeBall && FormationManager.isTableOpen(legalMask) && (FormationManager.getState() & 0x1000000) == 0) {
                // 0xfe covers balls 1 to 7 and 0xfe00 covers balls 9 to 15. A group is assigned
                // only when every potted ball came from one side, so potting balls 2 and 10
                // together assigns nothing.
                if ((potted & 0xfe) != 0 && (potted & 0xfe00) == 0) {
                    FormationManager.setDirection(2097152);
                    event.addFlags(512);
                } else if ((potted & 0xfe00) != 0 && (potted & 0xfe) == 0) {
                    FormationManager.setDirection(4194304);
                    event.addFlags(512);
                }
            }
        } else {
            event.addFlags(2048);
            ActionList.markDirty();
            FormationManager.giveFreeBall();
            if (foul) {
                event.addFlags(32768);
            }
            if (badFirst) {
                event.addFlags(131072);
            }
            // On the break, a foul on the black cancels the free ball and removes 2048 and 524288
            // again, while the foul detail bits stay set.
            if (blackFoul && ActionList.isBreakShot()) {
                FormationManager.clearFreeBall();
                event.removeFlags(2048);
                event.removeFlags(524288);
            }
            if (noRail)
                event.addFlags(16384);
        }
        updateTargets(onTable);
        // A free ball that was taken without a new foul is cleared here so it does not carry over
        // to the next shot.
        if (freeBall && (event.flags & 2048) == 0) {
            FormationManager.clearFreeBall();
        }
    }

    /**
     * Follows the same shape as evaluateBlackball with eight ball rules. The break needs firstStep
     * of at least 4 when nothing is potted. Touching the eight is also a foul when findPartner(0,
     * 8) finds an event. There is no free ball handling. A clean shot with a legal pot keeps the
     * turn, removing 524288 on the break, and on an open table a pot from only one group assigns
     * that group.
     */
    private static final void evaluateEightBall() {
        GameEvent event = ActionList.currentShot();
        legalMask = FormationManager.getState();
        int onTable = 0;
        int potted = ActionList.flagMask();
        for (int i = FormationManager.mode - 1; i > 0; i--) {
            if ((shadowSprites[i].stateFlags & 0xe) == 0)
                onTable |= 1 << i;
        }
        int minRails = 1;
        if (ActionList.isBreakShot())
            minRails = 4;
        int legal = ActionList.countOpen();
        boolean foul = ActionList.hasCarry();
        boolean badFirst = ActionList.findPartnerFrom(0, 0) != -1;
        boolean blackHit = ActionList.findPartnerFrom(0, 8) != -1;
        boolean blackFoul = blackHit && (ActionList.findPartner(0, 8) != -1 || foul || badFirst);
        boolean noRail = ActionList.firstStep() < minRails && potted == 0;
        if (blackHit)
            event.addFlags(65536);
        if (!foul && !badFirst && !blackFoul && !noRail) {
            if (legal > 0) {
                if (!ActionList.isBreakShot()) {
                    if (FormationManager.isTableOpen(legalMask) && (FormationManager.getState() & 0x1000000) == 0) {
                        if ((potted & 0xfe) != 0 && (potted & 0xfe00) == 0) {
                            event.addFlags(512);
                            FormationManager.setDirection(2097152);
                        } else if ((potted & 0xfe00) != 0 && (potted & 0xfe) == 0) {
                            event.addFlags(512);
                            FormationManager.setDirection(4194304);
                        }
                    }
                }
                else {
                    event.removeFlags(524288);
                }
            }
            else {
                ActionList.markDirty();
                if (FormationManager.getSpeed(-1) == 2) {
                    Hud.setCombo(0, 1);
                    FormationManager.getCurrent().resetStreak();
                }
            }
        }
        else {
            event.addFlags(2048);
            ActionList.markDirty();
            if (foul)
                event.addFlags(32768);
            if (badFirst)
                event.addFlags(131072);
            // Unlike blackball, a break foul on the black removes 2048 and 524288 only when the
            // first contact was correct.
            if (blackFoul && ActionList.isBreakShot() && !badFirst) {
                event.removeFlags(2048);
                event.removeFlags(524288);
            }
            if (noRail)
                event.addFlags(16384);
        }
        updateTargets(onTable);
    }

    /**
     * Applies nine ball rules. The break needs firstStep of 4, and a push-out needs none and also
     * excuses an empty or carry foul. A clean push-out only marks the log. A clean pot keeps the
     * turn by removing 524288 and adds 8192 if the nine was hit. A clean miss marks the log and,
     * in getSpeed mode 2, resets the combo and streak. updateTargets(0) then points the slot at
     * the lowest ball from 1 to 9 still in play.
     */
    private static final void evaluateNineBall() {
        GameEvent event = ActionList.currentShot();
        int potted = ActionList.flagMask();
        int minRails = 1;
        if (ActionList.isBreakShot())
            minRails = 4;
        if (ActionList.isPushOut())
            minRails = 0;
        boolean foul = (ActionList.isEmpty() || ActionList.hasCarry()) && !ActionList.isPushOut();
        boolean badFirst = ActionList.findPartnerFrom(0, 0) != -1;
        boolean nineHit = ActionList.findPartnerFrom(0, 9) != -1;
        boolean nineFoul = nineHit && (foul || badFirst);
        boolean noRail = ActionList.firstStep() < minRails && !ActionList.isPushOut() && potted == 0;
        if (!foul && !badFirst && !nineFoul && !noRail) {
            if (ActionList.isPushOut()) {
                ActionList.markDirty();
            }
            else if (potted != 0) {
                if (nineHit) {
                    event.addFlags(8192);
                }
                event.removeFlags(524288);
            }
            else {
                ActionList.markDirty();
                if (FormationManager.getSpeed(-1) == 2) {
                    Hud.setCombo(0, 1);
                    FormationManager.getCurrent().resetStreak();
                }
            }
        }
        else {
            event.addFlags(2048);
            ActionList.markDirty();
            if (foul)
                event.addFlags(32768);
            if (badFirst)
                event.addFlags(131072);
            if (noRail)
                event.addFlags(16384);
            if (nineHit)
                event.addFlags(8192);
        }
        updateTargets(0);
    }

    /**
     * Turns the evaluated shot into outcomes once the resting balls have been copied back. It
     * counts the stroke, shows a foul hint to a player whose controller is not 1, chooses where
     * the cue ball may be placed, settles lags and shows the foul message. It stores in the shot's
     * value 2 the bits that handleShotAction reads on the next move: 0x40000, 0x10000, 2048 or
     * 4096. In getSpeed mode 0 the result is saved. When the cue ball was potted, placement drops
     * from 2 to 0 in mode 2 and to 1 otherwise.
     */
    private final void resolveShot(GameEvent event) {
        placementMode = 2;
        int keepFlags = 0;
        FormationManager.getCurrent().count++;
        boolean aiPlayer = FormationManager.getSlot(FormationManager.getIndex()).controller == 1;
        if (ActionList.isFoul() && !aiPlayer && !ActionList.hasCurrentFlag()) {
            showHint(6, ActionList.currentOrNull(), 8192, false);
        }
        if (ActionList.hasCuePotted()) {
            if (FormationManager.getMode(-1) == 2) {
                placementMode = 0;
            } else {
                placementMode = 1;
            }
        }
        // For a lag without 0x800, the first call clears the table to the cue ball for the second
        // lag stroke, and a later call gives value 0 or 1 to the smaller stored distance. A
        // faulted lag goes to the other player. Outside getSpeed mode 1, Checker.wins counts lag
        // wins for index 0, and reaching 10 sends award 13. A first-player distance under 3391
        // sends award 0 and returns before the final return.
        if (ActionList.hasCurrentFlag()) {
            if ((event.flags & 0x800) == 0) {
                if (!firstLagDone) {
                    cameraTarget.set(sprites[0].position);
                    cameraTarget.x = tableParams[0] * 2.0F / 3.0F;
                    firstLagDone = true;
                    ActionList.markDirty();
                    clearTableToCueBall();
                } else if (ActionList.currentTypeAt(0) < ActionList.currentTypeAt(1)) {
                    ActionList.setCurrentValue(0);
                    if (FormationManager.getSpeed(-1) != 1) {
                        Checker.wins++;
                        if (Checker.wins >= 10) {
                            ScreenManager.menuScreen.notifyAward(13, 0);
                        }
                    }
                } else {
                    ActionList.setCurrentValue(1);
                }
                if (FormationManager.getIndex() == 0 && ActionList.currentTypeAt(0) < 3391 && FormationManager.getSpeed(-1) != 1) {
                    ScreenManager.menuScreen.notifyAward(0, 0);
                    return;
                }
            } else {
                if (FormationManager.getSpeed(-1) != 1 && FormationManager.getIndex() == 1) {
                    Checker.wins++;
                    if (Checker.wins >= 10) {
                        ScreenManager.menuScreen.notifyAward(13, 0);
                    }
                }
                ActionList.setCurrentValue(FormationManager.getIndex() ^ 1);
            }
            return;
        }
        if (ActionList.isFoul()) {
            // On a foul at the break outside mode 0, handleShotAction receives 0x40000, plus
            // 0x10000 in mode 1 when the black went down. Other fouls give ball in hand (placement
            // 1) outside mode 2. In mode 2 they pass 2048 when neither the black nor the cue ball
            // was potted, and a potted nine is respotted.
            if (ActionList.isBreakShot() && FormationManager.getMode(-1) != 0) {
                keepFlags = 0x40000;
                if (ActionList.hasBlackPotted() && FormationManager.getMode(-1) == 1) {
                    keepFlags |= 0x10000;
                }
            } else {
                if (FormationManager.getMode(-1) != 2) {
                    placementMode = 1;
                }
                if (!ActionList.hasBlackPotted() && FormationManager.getMode(-1) == 2 && !ActionList.hasCuePotted()) {
                    keepFlags = 2048;
                }
                if (ActionList.hasNinePotted()) {
                    FormationManager.moveSprite(sprites[9]);
                }
            }
            // Message 169 is shown as it is. A potted black (184), a missed rail (162) or a wrong
            // first ball (172) is instead inserted as the argument of format 161. A potted cue
            // ball always keeps 169.
            int messageId = 169;
            if (!ActionList.hasCuePotted()) {
                if (ActionList.hasBlackPotted()) {
                    messageId = 184;
                } else if (ActionList.isNoRail()) {
                    messageId = 162;
                } else if (ActionList.isWrongBallFirst()) {
                    messageId = 172;
                }
            }
            if (messageId == 169) {
                showMessage(4, Text.get(messageId), ActionList.currentOrNull(), 8192, null);
            } else {
                int[] args = new int[1];
                args[0] = messageId;
                showMessage(4, Text.format(161, args), ActionList.currentOrNull(), 8192, null);
            }
            stopAll();
        } else {
            if (ActionList.isBreakShot()) {
                // On a clean break in mode 1, a potted black is respotted and 0x40000 is passed
                // on. In getSpeed mode 3, a break that turns the table over drops 524288.
                if (FormationManager.getMode(-1) != 0 && ActionList.hasBlackPotted() && FormationManager.getMode(-1) != 2) {
                    FormationManager.moveSprite(sprites[8]);
                    keepFlags = 0x40000;
                }
                if (FormationManager.getSpeed(-1) == 3 && ActionList.isTurnOver()) {
                    event.removeFlags(524288);
                }
            }
            if (FormationManager.getCurrentController() == 0) {
                Counters.recordShot(FormationManager.getCurrent().distance);
            }
        }
        // A push-out passes 4096 on only when it was not a foul, and the 4096 bit is removed from
        // the shot itself in both cases.
        if (ActionList.isPushOut()) {
            if (!ActionList.isFoul()) keepFlags = 4096;
            event.removeFlags(4096);
        }
        event.setValue(2, keepFlags);
        if (FormationManager.getSpeed(-1) == 0) {
            Executor.save(sprites, FormationManager.getIndex(), FormationManager.getCount(), FormationManager.getBreaker(), placementMode, ActionList.currentShot(), FormationManager.getState());
        }
        // Clears the run that awardPoints counted during this stroke's replay.
        FormationManager.trickRun = 0;
    }

    /**
     * Runs after resolveShot, when the replay is over. On a foul at the break outside mode 0, a
     * potted black is respotted. On any other foul, a potted black makes the opponent the current
     * target and a potted nine is respotted. On a clean break a potted black wins for the shooter
     * in mode 2 or is respotted otherwise. On later clean shots a potted black or nine makes the
     * shooter the target. In getSpeed mode 2, a foul or clearing all legal balls ends the current
     * event.
     */
    private static void applyPenalties() {
        if (ActionList.isFoul()) {
            if (ActionList.isBreakShot() && FormationManager.getMode(-1) != 0) {
                if (ActionList.hasBlackPotted()) {
                    FormationManager.moveSprite(sprites[8]);
                }
            } else {
                if (ActionList.hasBlackPotted()) {
                    ActionList.setCurrentTarget(FormationManager.getIndex() ^ 1);
                }
                if (ActionList.hasNinePotted()) {
                    FormationManager.moveSprite(sprites[9]);
                }
            }
        } else {
            if (ActionList.isBreakShot()) {
                if (FormationManager.getMode(-1) != 0 && ActionList.hasBlackPotted()) {
                    if (FormationManager.getMode(-1) == 2) {
                        ActionList.currentMatch().setParent(ActionList.newRoot(FormationManager.getIndex()));
                    } else {
                        FormationManager.moveSprite(sprites[8]);
                    }
                }
            } else if (ActionList.hasBlackPotted()) {
                ActionList.setCurrentTarget(FormationManager.getIndex());
            }
            if (ActionList.hasNinePotted()) {
                ActionList.setCurrentTarget(FormationManager.getIndex());
            }
        }
        if (FormationManager.getSpeed(-1) == 2) {
            int onTable = 0;
            for (int i = FormationManager.mode - 1; i > 0; i--) {
                if ((sprites[i].stateFlags & 0xe) == 0) {
                    onTable |= 1 << i;
                }
            }
            if (!ActionList.isFoul()) {
                // With no legal balls left, the event ends with 2097152 when slot 0's score has
                // reached the current formation's first challenge limit and with 1048576
                // otherwise. A foul always ends it with 1048576.
                if ((onTable & FormationManager.getState()) == 0) {
                    if (FormationManager.getSlot(0).getScore() >= FormationManager.challengeLimits[FormationManager.currentFormation][0]) {
                        ActionList.current().addFlags(2097152);
                    } else {
                        ActionList.current().addFlags(1048576);
                    }
                    ActionList.current().markDone();
                }
            } else {
                ActionList.current().addFlags(1048576);
                ActionList.current().markDone();
            }
        }
        // A push-out is offered only in nine ball mode 0 with getSpeed below 2, right after a
        // clean break that did not pot the nine.
        pushOutAllowed = FormationManager.getMode(-1) == 0 && FormationManager.getSpeed(-1) < 2 && ActionList.isBreakShot() && !ActionList.isFoul() && !ActionList.hasNinePotted();
        if (ActionList.isBreakShot()) {
            ActionList.currentShot().removeFlags(262144);
        }
    }

    /**
     * In mode 0 the slot bit goes to the lowest numbered ball from 1 to 9 still on the shadow
     * table, and nothing is set when all are down. In the other modes the group direction is
     * updated from onTable when the table is closed and the turn is over, except in getSpeed modes
     * 2 and 3. Once no legal ball remains, direction 8388608 is set, the same value
     * selectTargetGroup uses for a cleared group.
     */
    public static final void updateTargets(int onTable) {
        if (FormationManager.getMode(-1) == 0) {
            for (int i = 1; i <= 9; i++) {
                if ((shadowSprites[i].stateFlags & 0xe) == 0) {
                    FormationManager.setSlotBit(i);
                    return;
                }
            }
            return;
        }
        if (FormationManager.getSpeed(-1) != 3 && FormationManager.getSpeed(-1) != 2 && !FormationManager.isTableOpen(-1) && ActionList.isTurnOver()) {
            FormationManager.updateDirection(onTable);
        }
        if ((onTable & FormationManager.getState()) == 0) {
            FormationManager.setDirection(8388608);
        }
    }

    /**
     * With -1, the group is worked out from the balls on the table: 2097152 for the low group,
     * 4194304 for the high group, and 8388608 once that group's bits 0xfe or 0xfe00 are all clear.
     * 6291456, which is both group values together, is used while the table is open or a free ball
     * is pending. If the table is closed and neither group matches, the group stays -1. During a
     * lag targetGroup is -1 whatever is passed.
     */
    public static final void selectTargetGroup(int group) {
        if (ActionList.currentLag() != null) {
            targetGroup = -1;
            return;
        }
        if (group == -1) {
            int onTable = 0;
            for (int i = FormationManager.mode - 1; i > 0; i--) {
                if ((sprites[i].stateFlags & 0xe) == 0) {
                    onTable |= 1 << i;
                }
            }
            if (!FormationManager.isTableOpen(-1) && !freeBall) {
                if (FormationManager.isLowGroup(-1)) {
                    group = 2097152;
                    if ((0xfe & onTable) == 0) {
                        group = 8388608;
                    }
                } else if (FormationManager.isHighGroup(-1)) {
                    group = 4194304;
                    if ((0xfe00 & onTable) == 0) {
                        group = 8388608;
                    }
                }
            } else {
                group = 6291456;
            }
        }
        // In mode 0 the target is the lowest ball from 1 upward that is still on the table. If the
        // scan passes 10, it falls back to 1.
        if (FormationManager.getMode(-1) == 0) {
            targetGroup = 1;
            while ((sprites[targetGroup].stateFlags & 0xe) != 0) {
                targetGroup++;
                if (targetGroup > 10) {
                    targetGroup = 1;
                    return;
                }
            }
        } else {
            targetGroup = group;
        }
    }

    /**
     * Does nothing while sound is switched off in Settings.
     */
    public static final void playSound(int id, int loops) {
        if (!Settings.soundOn) {
            return;
        }
        Player2.play(id, loops);
    }

    /**
     * Moves the cursor to the next ball that is on the table and that FormationManager.getState()
     * marks legal, wrapping from last back to first. In mode 1 the group is first lowered by 4.
     * Group 16 limits the range to 1..7 and group 17 to 9..mode-1. For example, with range 1..7,
     * cursor 5, balls 6 and 7 down and ball 1 not legal, it tries 6, 7, 1 and 2 and picks 2. If
     * nothing qualifies, the loop ends back at the cursor and returns it unchanged.
     */
    private static int nextTargetBall() {
        int group = targetGroup;
        if (FormationManager.getMode(-1) == 1) {
            group -= 4;
        }
        int first = 1;
        int candidate = cursorBall + 1;
        int last = FormationManager.mode - 1;
        if (group == 16) {
            last = 7;
        } else if (group == 17) {
            first = 9;
        }
        // A cursor left outside the range by a different group restarts the search at first.
        if (cursorBall > last || cursorBall < first) {
            cursorBall = first;
            candidate = first + 1;
        }
        if (candidate > last) {
            candidate = first;
        }
        while (candidate != cursorBall) {
            if ((sprites[candidate].stateFlags & 0xe) == 0 && (FormationManager.getState() & 1 << candidate) != 0) {
                cursorBall = candidate;
                return candidate;
            }
            if (++candidate > last) {
                candidate = first;
            }
        }
        cursorBall = candidate;
        return candidate;
    }

    /**
     * A lag overrides the game mode. Mode 3 and any other value leave the shot unevaluated, so no
     * foul bits are set.
     */
    private static final void evaluateShot() {
        if (ActionList.currentLag() != null) {
            evaluateLag();
            return;
        }
        switch (FormationManager.getMode(-1)) {
            case 0:
                evaluateNineBall();
                return;
            case 1:
                evaluateEightBall();
                return;
            case 2:
                evaluateBlackball();
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    /**
     * With bit 0x8000 on the event, the base is 50 and the current slot ticks. If more than one is
     * then pending, the base becomes 50 + bonusPoints[5], and in screen state 5 the shot also gets
     * 1024. Without that bit, each matching trick (bank, kick, combination, cannon, super combo)
     * adds its bonus. The total is multiplied by streak + 1, so 50 with streak 1 gives 100.
     * Because it ticks the slot, it must run only once per event.
     */
    private static int scoreAction(GameEvent evt) {
        int points = 0;
        if ((evt.flags & 0x8000) != 0) {
            points += 50;
            FormationManager.getCurrent().tick();
            if (FormationManager.getCurrent().pending > 1) {
                if (screenState == 5) {
                    ActionList.currentShot().addFlags(1024);
                }
                points = 50 + FormationManager.bonusPoints[5];
            }
        } else {
            if (evt.isBankShot())
                points += FormationManager.bonusPoints[0];
            if (evt.isKickShot())
                points += FormationManager.bonusPoints[3];
            if (evt.isCombination())
                points += FormationManager.bonusPoints[1];
            if (evt.isCannon())
                points += FormationManager.bonusPoints[2];
            if (evt.isSuperCombo())
                points += FormationManager.bonusPoints[4];
        }
        return points * (FormationManager.getCurrent().streak + 1);
    }

    /**
     * Creates the ten popup slots the first time and empties the list on every call. Positions are
     * reused Vector3 objects, so later popups overwrite their values instead of allocating new
     * ones.
     */
    private static final void initPopups() {
        if (popupPositions == null) {
            popupPositions = new Vector3[10];
            popupEvents = new GameEvent[10];
            for (int i = 0; i < 10; i++) {
                popupPositions[i] = new Vector3();
                popupEvents[i] = new GameEvent(1);
            }
        }
        popupCount = 0;
        popupBase = 0;
    }

    /**
     * Returns the string id of the first matching trick, in the same order scoreAction checks
     * them, or -1 for an event with bit 0x8000 or with no trick.
     */
    private static int getIconId(GameEvent evt) {
        if ((evt.flags & 0x8000) == 0) {
            if (evt.isBankShot())
                return 179;
            if (evt.isKickShot())
                return 180;
            if (evt.isCombination())
                return 182;
            if (evt.isCannon())
                return 181;
            if (evt.isSuperCombo())
                return 183;
        }
        return -1;
    }

    /**
     * Does nothing once the shot is a foul, has potted the cue ball or has the current flag.
     * Otherwise it scores the event and checks award conditions for a controller 0 player in
     * screen state 5, outside breaks, in getSpeed modes 0 and 2. It queues a popup while fewer
     * than ten are shown, and adds the score to the playing slot unless screen state is 10, 12 or
     * 13. In getSpeed mode 3, a 0x8000 event adds 3 to the HUD time, or 13 for a trick shot.
     */
    public static final void awardPoints(GameEvent evt) {
        boolean frameOver = ActionList.isFoul() || ActionList.hasCuePotted() || ActionList.hasCurrentFlag();
        if (frameOver && FormationManager.getSpeed(-1) == 2) {
            return;
        }
        if (frameOver) {
            return;
        }
        int score = scoreAction(evt);
        if (screenState == 5 && FormationManager.getCurrentController() == 0 && !ActionList.isBreakShot() && (FormationManager.getSpeed(-1) == 0 || FormationManager.getSpeed(-1) == 2)) {
            if ((evt.flags & 0x8000) != 0) {
                if (FormationManager.getSpeed(-1) == 0) {
                    // Pocketing the game ball (9 in mode 0, 8 in modes 1 and 2) sends award 10
                    // when slot 1 has no total and no score yet. Each such pot also counts toward
                    // award 11 or 12, sent from the 50th pot onward.
                    if (FormationManager.getMode(-1) == 0 && evt.getMainValue() == 9) {
                        if (FormationManager.getSlot(1).total == 0 && FormationManager.getSlot(1).score == 0)
                            ScreenManager.menuScreen.notifyAward(10, 3);
                        Checker.ninePots++;
                        if (Checker.ninePots >= 50) {
                            ScreenManager.menuScreen.notifyAward(11, 3);
                        }
                    } else if ((FormationManager.getMode(-1) == 1 || FormationManager.getMode(-1) == 2)
                            && evt.getMainValue() == 8) {
                        if (FormationManager.getSlot(1).total == 0 && FormationManager.getSlot(1).score == 0)
                            ScreenManager.menuScreen.notifyAward(10, 3);
                        Checker.eightPots++;
                        if (Checker.eightPots >= 50) {
                            ScreenManager.menuScreen.notifyAward(12, 3);
                        }
                    }
                }
                if ((ActionList.currentShot().flags & 0x400) != 0)
                    ScreenManager.menuScreen.notifyAward(3, 3);
                if ((ActionList.currentShot().flags & 0x40) != 0)
                    ScreenManager.menuScreen.notifyAward(2, 3);
            } else {
                // Events without 0x8000 extend trickRun. resolveShot resets it to 0, so reaching 3
                // and then 6 within one stroke sends awards 4 and 5.
                FormationManager.trickRun++;
                if ((evt.flags & 0x2000) != 0 && (evt.flags & 0x20) != 0) {
                    ScreenManager.menuScreen.notifyAward(1, 3);
                }
            }
            if (FormationManager.trickRun >= 3)
                ScreenManager.menuScreen.notifyAward(4, 3);
            if (FormationManager.trickRun >= 6)
                ScreenManager.menuScreen.notifyAward(5, 3);
        }
        // Popups past the tenth are dropped, but their score is still added below.
        if (popupCount < 10) {
            popupData[popupCount][0] = score;
            popupData[popupCount][1] = getIconId(evt);
            popupData[popupCount][2] = 0;
            popupPositions[popupCount].set(evt.getData());
            int iconId = getIconId(evt);
            if (iconId != -1) {
                popupWidths[popupCount] = Text.stringWidth(iconId);
            } else {
                // Without an icon, the width is measured on the same "+n" text that paintPopups
                // draws, so with score 30 it measures "+30".
                popupWidths[popupCount] = Text.width(
                        ("+" + Integer.toString(score)).toCharArray());
            }
            popupCount++;
        }
        FormationManager.getCurrent().addDistance(score);
        if (screenState != 10 && screenState != 12 && screenState != 13) {
            FormationManager.getSlot(FormationManager.getIndex()).addScore(score, true);
            if (FormationManager.getSpeed(-1) == 3 && (evt.flags & 0x8000) != 0) {
                int bonus = 3;
                if (evt.isTrickShot()) {
                    bonus += 10;
                }
                Hud.addTime(bonus);
            }
        }
    }

    /**
     * Shifts every later popup down one row so rows 0 to popupCount-1 stay packed. The Vector3
     * objects stay where they are and only their values are copied.
     */
    private static final void removePopup(int index) {
        for (int next = index + 1; next < popupCount; next++) {
            popupData[next - 1][0] = popupData[next][0];
            popupData[next - 1][1] = popupData[next][1];
            popupData[next - 1][2] = popupData[next][2];
            popupWidths[next - 1] = popupWidths[next];
            popupPositions[next - 1].set(popupPositions[next]);
        }
        popupCount--;
    }

    /**
     * Ages each popup by delta ms and lowers its z by 11.1328125 over its 1500 ms life. A delta of
     * 50 lowers it by about 0.371. At 1500 ms the popup is removed.
     */
    private static void updatePopups(int delta) {
        for (int i = 0; i < popupCount; i++) {
            popupData[i][2] += delta;
            popupPositions[i].z -= delta * 11.1328125F / 1500.0F;
            if (popupData[i][2] >= 1500) {
                removePopup(i);
            }
        }
    }

    /**
     * Projects each popup onto the screen and clamps it so the text stays visible. With width 40
     * the half width is 20, so a point at x 10 is drawn at 20. The score line sits one lineHeight
     * above the point and the icon line two above it. The y clamp keeps two lines of room at the
     * top and one at the bottom. Both pooled vectors are returned after the loop.
     */
    private final void paintPopups(Graphics g) {
        Vector3 worldPos = Vector3.obtain();
        Vec2 screenPos = Vec2.obtain();
        for (int i = 0; i < popupCount; i++) {
            worldPos.set(popupPositions[i]);
            SceneManager.getRenderer().project(worldPos, screenPos, -1.0F);
            String text = (popupData[i][0] > 0 ? "+" : "") + Integer.toString(popupData[i][0]);
            if (screenPos.x - (popupWidths[i] >> 1) < 0) {
                screenPos.x = popupWidths[i] >> 1;
            } else if (screenPos.x + (popupWidths[i] >> 1) > ScreenManager.screenWidth) {
                screenPos.x = ScreenManager.screenWidth - (popupWidths[i] >> 1);
            }
            if (screenPos.y - (Text.lineHeight << 1) < 0) {
                screenPos.y = Text.lineHeight << 1;
            } else if (screenPos.y + Text.lineHeight > ScreenManager.screenHeight) {
                screenPos.y = ScreenManager.screenHeight - Text.lineHeight;
            }
            if (popupData[i][1] != -1) {
                Text.draw(g, Text.get(popupData[i][1]), -1, screenPos.x,
                        screenPos.y - (Text.lineHeight << 1), 1, 0);
            }
            Text.draw(g, text.toCharArray(), -1, screenPos.x, screenPos.y
                    - Text.lineHeight, 1, 0);
        }
        Vector3.recycle(worldPos);
        Vec2.recycle(screenPos);
    }

    /**
     * Works like copyToShadows but copies only ball 0 and selectedBall, when selectedBall is above
     * 0. Every other shadow ball is stopped and given z 11.1328125 and flags 14, the same marking
     * loadLevelData and clearTableToCueBall use for balls out of play.
     */
    public static void copyCueAndSelectedToShadows() {
        for (int i = FormationManager.mode - 1; i >= 0; i--) {
            if (i != 0 && (i != selectedBall || selectedBall <= 0)) {
                shadowSprites[i].setVelocity(0.0F, 0.0F, 0.0F);
                shadowSprites[i].position.z = 11.1328125F;
                shadowSprites[i].stateFlags = 14;
            } else {
                shadowSprites[i].position.set(sprites[i].position);
                shadowSprites[i].setVelocity(sprites[i].velocity.x, sprites[i].velocity.y, sprites[i].velocity.z);
                shadowSprites[i].stateFlags = sprites[i].stateFlags;
                shadowSprites[i].reset();
                shadowSprites[i].radius = BALL_R;
            }
        }
    }

    /**
     * Builds the aiming guide at most once per wait, and only after timer 3 has reached 1000 while
     * input is awaited and no guide is ready. When the aim has changed, it steps the shadow
     * simulation until no ball moves and then calls flush(). Any Throwable leaves guideReady
     * false, and guideDirty stays set if the loop failed, so the next frame tries again.
     */
    private static final void updateGuide() {
        try {
            if (ScreenManager.timers[3] >= 1000 && !guideReady && waitingInput) {
                if (guideDirty) {
                    while (stepSprites(
                            shadowSprites, FormationManager.mode, true) != 0) {
                    }
                    guideDirty = false;
                }
                flush();
                guideReady = true;
            }
        }
        catch (Throwable e) {
            guideReady = false;
        }
    }

    /**
     * Shows hint hintId, text 324 + id, once. Settings.keys[hintId] must still be set unless force
     * is true, and it is cleared after showing. The playing controller must not be 1, the id must
     * be from 0 to 11, hints must be on, and hint 7 also needs autoOn. It returns true only when a
     * message was queued, so the && chain in setScreen shows at most one of its hints per turn.
     */
    public final boolean showHint(int hintId, GameEvent evt, int eventMask, boolean force) {
        if (!Settings.keys[hintId] && !force) {
            return false;
        }
        if (FormationManager.getSlot(FormationManager.getIndex()).controller != 1 && hintId >= 0 && hintId < 12
                && Settings.hintsOn && (hintId != 7 || Settings.autoOn)) {
            showMessage(24, Text.get(324 + hintId), evt, eventMask, null);
            Settings.keys[hintId] = false;
            return true;
        }
        return false;
    }

    /**
     * Fires the shot. It starts a fresh log, copies the balls to the shadows and aims the shadow
     * cue ball. For controller 1 the aim comes from TrajectoryPlanner's plan. Otherwise it uses
     * shotPower scaled by the slot, together with the guide heading and the joystick result. It
     * then enters state 4, which snapshots the shadows and sets simPhase 1. It always returns
     * true.
     */
    public final boolean endTurn() {
        beginShot();
        if (FormationManager.getSlot(FormationManager.getIndex()).controller == 1) {
            copyToShadows();
            TrajectoryPlanner.emitPlan(shadowSprites[0]);
        } else {
            int steps = FormationManager.getSlot(FormationManager.getIndex()).scaledBy(shotPower);
            copyToShadows();
            shadowSprites[0].setHeading(steps, guideHeading, Joystick.resultX, Joystick.resultY, Joystick.resultZ);
        }
        setScreen(4);
        ActionList.currentShot().markDone();
        return true;
    }

    /**
     * Runs the whole shadow simulation to rest in one call. A Throwable ends the loop but the shot
     * still moves to simPhase 2. The guide and input flags are cleared in every case, and it
     * always returns true.
     */
    private static boolean finishAnim() {
        if (!instantShots) {
            try {
                while (stepSprites(
                        shadowSprites, FormationManager.mode, false) != 0) {
                }
            }
            catch (Throwable e) {
            }
            simPhase = 2;
        }
        waitingInput = false;
        guideReady = false;
        guideRefreshPending = false;
        return true;
    }

    /**
     * Performs one physics step. It updates the cue ball's slide, advances all balls, then counts
     * the balls that are moving and applies friction to those without bit 4. Callers loop until it
     * returns 0. Outside planning mode, each moving ball that is not at a pocket and has no pocket
     * entry gets an ActionList slot, so the guide simulation never writes to the shot log.
     */
    public static final int stepSprites(Racer[] balls, int n, boolean planningMode) {
        balls[0].updateSlide();
        int moving = 0;
        advanceSprites(balls, planningMode);
        for (int i = n - 1; i >= 0; i--) {
            Racer ball = balls[i];
            if (ball.isMoving()) {
                moving++;
                if ((ball.stateFlags & 4) == 0) {
                    ball.applyFriction();
                }
            }
        }
        for (int i = n - 1; i >= 0; i--) {
            if (balls[i].isMoving() && !balls[i].isAtPocket() && !planningMode && ActionList.findPocketEntry(i) == -1) {
                ActionList.ensureSlot(i);
            }
        }
        return moving;
    }

    /**
     * Switches to a new sub-screen and runs that state's entry actions. Leaving debug state 8
     * requests screen 6 and returns before any entry action of the new state. Leaving menu state
     * 10 closes the HUD menu. States 2, 3, 9 and 11 have no entry action.
     */
    public final void setScreen(int newScreen) {
        if (screenState == newScreen) {
            return;
        }
        prevScreenState = screenState;
        screenState = newScreen;
        if (screenState == 8) {
            setSoftKeys(2);
            requestScreen(4);
        }
        switch (prevScreenState) {
            case 8: {
                requestScreen(6);
                ScreenManager.debugPage = -1;
                onSelected();
                return;
            }
            case 10: {
                Hud.closeMenu();
                break;
            }
            default:
                break;
        }
        switch (screenState) {
            case 0: {
                menuLocked = false;
                // A shot carrying the current flag shows hint 5 first, which also keeps the &&
                // chain below from running.
                if (ActionList.hasCurrentFlag()) {
                    showHint(5, ActionList.currentOrNull(), 8192, false);
                }
                // For a controller 1 player the shot is planned on entry. A lag resets the
                // planner, placement other than 2 outside the break uses planStep, and everything
                // else uses planPath. The camera then turns to the planned heading in degrees.
                if (FormationManager.getCurrentController() == 1) {
                    if (ActionList.currentLag() != null) {
                        TrajectoryPlanner.resetScratch();
                    } else if (placementMode != 2 && !ActionList.isBreakShot()) {
                        TrajectoryPlanner.planStep(FormationManager.getState(), FormationManager.getSpeed(-1), placementMode,
                                Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 1),
                                Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 0));
                    } else {
                        TrajectoryPlanner.planPath(FormationManager.getState(), FormationManager.getSpeed(-1),
                                Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 1),
                                Player3.costAt(FormationManager.getSlot(FormationManager.getIndex()).type, 0), 6);
                    }
                    resetCamera(TrajectoryPlanner.getHeadingDegrees());
                }
                else if (!ActionList.hasCurrentFlag() && !showHint(1, ActionList.currentOrNull(), 8192, false) && !showHint(2, ActionList.currentOrNull(), 8192, false) && !showHint(4, ActionList.currentOrNull(), 8192, false)
                        && !showHint(7, ActionList.currentOrNull(), 8192, false) && !showHint(3, ActionList.currentOrNull(), 8192, false) && !showHint(8, ActionList.currentOrNull(), 8192, false)
                        && FormationManager.getMode(-1) == 0) {
                    showHint(9, ActionList.currentOrNull(), 8192, false);
                }
                guideRefreshPending = false;
                waitingInput = false;
                SceneManager.drawScenery();
                if (FormationManager.getSpeed(-1) == 3) {
                    Hud.startTimer();
                }
                // The guide flags are cleared after entry, so the first guide for this aim is
                // built from scratch.
                clearState();
                guideDirty = false;
                guideReady = false;
                onSelected();
                return;
            }
            case 1: {
                introDone = true;
                SceneManager.drawFloor();
                hud.show();
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                return;
            }
            // Entering state 4 saves the pre-shot shadow positions that restoreShot replays from.
            // simPhase 1 makes the next update run the simulation.
            case 4: {
                if (FormationManager.getSpeed(-1) == 3) {
                    Hud.stopTimer();
                }
                FormationManager.saveSnapshot(shadowSprites);
                selectedBall = -1;
                simPhase = 1;
                setSoftKeys(8);
                return;
            }
            // Entry to the replay. It restores the balls and sets state 8192 on the shot, which
            // holds back the event handlers until update clears it at the end of the animation.
            // The stroke sound is chosen by shotPower.
            case 5: {
                restoreShot();
                ActionList.currentShot().addState(8192);
                Joystick.reset();
                if (shotPower >= 633) {
                    if (shotPower < 1266) {
                        playSound(9, 1);
                    } else {
                        playSound(9, 2);
                    }
                } else {
                    playSound(9, 0);
                }
                SceneManager.getRenderer().addLayer(SceneManager.getLayer(19), 0, -1, 1.0F, 805306368);
                return;
            }
            // Entry to cue ball placement: a scene layer and icon are added, the guide and input
            // flags are cleared, selectedBall becomes -1 and hint 0 may show.
            case 6: {
                SceneManager.getRenderer().addLayer(SceneManager.getLayer(2), 0, -1, 1.0F, 805306368);
                setIcon(1073741848);
                setSoftKeys(-1);
                guideRefreshPending = false;
                waitingInput = false;
                guideReady = false;
                selectedBall = -1;
                clearState();
                justEntered = true;
                showHint(0, ActionList.currentOrNull(), 8192, false);
                return;
            }
            case 8: {
                setSoftKeys(2);
                requestScreen(4);
                return;
            }
            case 9: {
                return;
            }
            case 10: {
                Hud.openMenu();
                return;
            }
            case 12: {
                simPhase = 1;
                break;
            }
            default:
                break;
        }
    }

    /**
     * Dispatches on the top five flag bits: 0x80000000 root, 0x08000000 lag, 0x10000000 shot,
     * 0x20000000 frame and 0x40000000 match. Nothing happens without a current event or while its
     * state 32768 is set. The handlers run every frame and use the event's own state bits so that
     * each step happens only once.
     */
    private final void handleCurrentEvent(int delta) {
        GameEvent event = ActionList.currentOrNull();
        if (event == null)
            return;
        if (ActionList.current().hasState(32768))
            return;
        switch (event.flags & 0xf8000000) {
            case -2147483648: {
                handleRootEvent(event);
                return;
            }
            case 134217728: {
                handleLagEvent(event);
                break;
            }
            case 268435456: {
                handleShotAction(delta, event);
                return;
            }
            case 536870912: {
                handleFrameEvent(event);
                return;
            }
            case 1073741824: {
                handleMatchEvent(event);
                return;
            }
            default:
                break;
        }
    }

    private final void handleRootEvent(GameEvent event) {
        // getSpeed(-1) selects one of four root handlers. Other values leave the root event
        // untouched.
        switch (FormationManager.getSpeed(-1)) {
            case 0: {
                handleCareerEvent(event);
                return;
            }
            case 1: {
                handleVersusEvent(event);
                return;
            }
            case 2: {
                handleChallengeEvent(event);
                return;
            }
            case 3: {
                handleArcadeEvent(event);
                break;
            }
            default:
                break;
        }
    }

    /**
     * On first entry it clears the table to the cue ball and runs the rack animation. Once 8192 is
     * clear, it attaches a new slot for the next BallSequence target. While dirty but not done, it
     * opens menu item 24 once (bit 8) unless 2048 is set, then rebuilds the slot types. When done,
     * it plays the end sound once (bit 16), with message 22 and any pending Checker notice when
     * 0x200000 is set. It then clears the save, restarts the sequence and returns to the menu.
     */
    private final void handleCareerEvent(GameEvent event) {
        if (!event.isDirty()) {
            if (!event.hasStateBits(32)) {
                event.setState(32);
                clearTableToCueBall();
            }
            animateRack(event);
            if (!event.hasState(8192)) {
                ActionList.current().setParent(ActionList.newSlot(FormationManager.getSlotType(1), BallSequence.targets[BallSequence.getIndex()]));
                event.markDirty();
            }
        }
        else if (!event.isDone()) {
            stopAll();
            if (!event.hasState(2048) && !event.hasStateBits(8)) {
                event.setState(8);
                ScreenManager.menuScreen.selectItem(2, 24, true);
                return;
            }
            if (!event.hasState(8192)) {
                FormationManager.setSlotType(0, BallSequence.target);
                FormationManager.setSlotType(1, BallSequence.getCurrent());
                ActionList.current().setParent(ActionList.newSlot(FormationManager.getSlotType(1),
                        BallSequence.targets[BallSequence.getIndex()]));
                event.markDirty();
            }
        }
        if (event.isDone()) {
            if (!event.hasState(4096) && !event.hasStateBits(16)) {
                event.setState(16);
                if ((event.flags & 0x00200000) != 0) {
                    showMessage(22, null, event, 8192, null);
                    if (Checker.pendingNotice != -1) {
                        showMessage(35, null, event, 8192, null);
                        Checker.pendingNotice = -1;
                    }
                    playSound(23, 0);
                } else {
                    playSound(22, 0);
                }
                Executor.clear();
                BallSequence.restart();
            }
            if (!event.hasState(8192)) {
                ScreenManager.menuScreen.selectItem(2, 0, true);
                IconWidget.runCommand(4);
            }
        }
    }

    /**
     * On first entry it animates the rival rack and, once 8448 is clear, attaches a one-target
     * slot. When the event is done it returns to the menu.
     */
    private static void handleVersusEvent(GameEvent event) {
        if (!event.isDirty()) {
            if (!event.hasStateBits(32)) {
                event.setState(32);
            }
            animateRivalRack(event);
            if (!event.hasState(8448)) {
                ActionList.current().setParent(ActionList.newSlot(FormationManager.getSlotType(1), 1));
                event.markDirty();
            }
        }
        if (event.isDone() && !event.hasState(8192)) {
            ScreenManager.menuScreen.selectItem(2, 0, true);
            IconWidget.runCommand(4);
        }
    }

    /**
     * When done, it records slot 0's score for the current formation and opens menu item 32. If a
     * medal level was reached, it plays sound 18 and sends award 18 + i for each i from 0 to 2
     * when all 15 formations have a level of at least i. A formation that still has no level at
     * all gets flag 1048576 and sound 22.
     */
    private static void handleChallengeEvent(GameEvent event) {
        if (!event.isDirty()) {
            if (!event.hasStateBits(32)) {
                event.setState(32);
            }
            if (!event.hasState(8448)) {
                ActionList.current().setParent(ActionList.newRoot(0));
                event.markDirty();
            }
        }
        if (event.isDone()) {
            if (!event.hasStateBits(32)) {
                event.setState(32);
                int score = FormationManager.getSlot(0).getScore();
                int medal = Counters.getLevel(FormationManager.currentFormation, score);
                Counters.recordChallenge(FormationManager.currentFormation, score);
                ScreenManager.menuScreen.selectItem(2, 32, true);
                if (medal >= 0) {
                    playSound(18, 0);
                    ScreenManager.menuScreen.selectItem(2, 31, false);
                    for (int i = 0; i <= 2; i++) {
                        boolean missing = false;
                        for (int j = 14; j >= 0; j--) {
                            if (Counters.getLevel(j, -1) < 0 + i) {
                                missing = true;
                            }
                        }
                        if (!missing) {
                            ScreenManager.menuScreen.notifyAward(18 + i, 0);
                        }
                    }
                } else if (Counters.getLevel(FormationManager.currentFormation, -1) == -1) {
                    ActionList.current().addFlags(1048576);
                    playSound(22, 0);
                }
            }
            if (!event.hasState(8192) && !event.hasStateBits(8)) {
                event.setState(8);
            }
        }
    }

    /**
     * On first entry it resets the HUD score to 0 and the time to 60 and restarts the timer, then
     * attaches a root for player 0. When done, it records the current slot's score and opens menu
     * item 31 if the arcade level rose.
     */
    private static void handleArcadeEvent(GameEvent event) {
        if (!event.isDirty()) {
            if (!event.hasStateBits(32)) {
                event.setState(32);
                Hud.setScore(0, 0);
                Hud.setTime(60);
                Hud.resetTimer();
            }
            if (!event.hasState(8192)) {
                ActionList.current().setParent(ActionList.newRoot(0));
                event.markDirty();
            }
        }
        if (event.isDone() && !event.hasStateBits(32)) {
            event.setState(32);
            ScreenManager.menuScreen.selectItem(2, 32, true);
            int[] args = {Counters.getCurrentLevel()};
            Counters.recordArcade(FormationManager.getCurrent().score);
            if (Counters.getCurrentLevel() > args[0]) {
                args[0] = Counters.getCurrentLevel() + 296;
                ScreenManager.menuScreen.selectItem(2, 31, false);
            }
        }
    }

    /**
     * On first entry it calls animateFoul, resets the turn state once (bit 8), and then, once 8448
     * is clear, clears the table and attaches an empty child. Each call while dirty but not done
     * reattaches the match under a new root with the breaker swapped. When done, it settles the
     * result once (bit 16), plays sound 19 and message 9 for a controller 0 winner unless 0x200000
     * is set, and handles a controller 1 win by game mode. Once findChild(6) returns nothing and
     * 8192 is clear, the next event is detached.
     */
    private final void handleMatchEvent(GameEvent event) {
        if (event.hasState(32768))
            return;
        if (!event.isDirty()) {
            animateFoul(event);
            if (!event.hasStateBits(8)) {
                event.setState(8);
                resetTurnState();
            }
            if (!event.hasState(8448)) {
                clearTableToCueBall();
                event.setParent(ActionList.newEmpty());
                event.markDirty();
            }
        }
        else if (!event.isDone()) {
            ActionList.currentMatch().setParent(ActionList.newRoot(FormationManager.breaker ^ 1));
        }
        if (event.isDone()) {
            if (!event.hasStateBits(16)) {
                event.setState(16);
                int state = ActionList.matchWinner();
                onMatchEnd();
                if (FormationManager.getController(state) == 0) {
                    if ((ActionList.current().flags & 0x200000) == 0) {
                        playSound(19, 0);
                        showMessage(9, null, event, 8192, null);
                    }
                }
                else {
                    playSound(21, 0);
                    if (FormationManager.getSpeed(-1) == 0) {
                        showMessage(23, null, event, 8192, null);
                        Executor.clear();
                        BallSequence.restart();
                    } else if (FormationManager.getSpeed(-1) == 1) {
                        showMessage(9, null, event, 8192, null);
                    }
                }
            }
            if (!event.hasState(8192) && findChild(6) == null) {
                // The match event itself ends in versus mode, or in getSpeed mode 0 when slot 1
                // won or 0x200000 is set.
                if (FormationManager.getSpeed(-1) == 1
                        || FormationManager.getSpeed(-1) == 0
                        && (ActionList.matchWinner() == 1 || (ActionList.current().flags & 0x200000) != 0)) {
                    ActionList.current().markDone();
                }
                event.detachNext();
            }
        }
    }

    /**
     * On first entry it resets the round and attaches a new event for the breaker, and outside
     * getSpeed mode 2 the shot gets 262144. When done, it clears the guide and input flags and
     * hides alerts. Once (bit 32), arcade adds a new root and 20 to the HUD time, while modes
     * other than 2 settle the frame and, if the match goes on, show message 8 and play sound 18
     * for a controller 0 frame winner. Once 8192 is clear, the match is marked done if decided and
     * the frame is set pending.
     */
    private final void handleFrameEvent(GameEvent event) {
        if (event.hasState(32768))
            return;
        if (!event.isDirty()) {
            if (!event.hasStateBits(32)) {
                resetRound();
                event.setState(32);
            }
            animateTurnStart(event);
            if (!event.hasState(8192)) {
                event.setParent(ActionList.newValued(FormationManager.breaker));
                if (FormationManager.getSpeed(-1) != 2) {
                    ActionList.currentShot().addFlags(262144);
                }
                event.markDirty();
            }
        }
        if (event.isDone()) {
            guideReady = false;
            introDone = false;
            waitingInput = false;
            guideRefreshPending = false;
            Hud.hideAlerts();
            if (!event.hasStateBits(32)) {
                event.setState(32);
                if (FormationManager.getSpeed(-1) == 3) {
                    GameEvent playerEvent = ActionList.newRoot(0);
                    ActionList.current().setParent(playerEvent);
                    Hud.addTime(20);
                } else if (FormationManager.getSpeed(-1) != 2) {
                    // The frame winner is read before settleFrame credits the frame, so the sound
                    // follows the player who took it.
                    int shooter = ActionList.frameWinner();
                    settleFrame();
                    if (ActionList.matchWinner() == -1) {
                        showMessage(8, null, event, 8192, null);
                        if (FormationManager.getController(shooter) == 0) {
                            playSound(18, 0);
                        }
                    }
                }
            }
            if (!event.hasState(8192)) {
                if (ActionList.matchWinner() != -1) {
                    ActionList.currentMatch().markDone();
                }
                event.markPending();
            }
        }
    }

    /**
     * Handles one stroke in two halves chosen by bits 0x100000 and 0x200000. The first half
     * prepares the turn and waits for aiming input. The second follows the simulation, replay and
     * resolution.
     */
    private final void handleShotAction(int delta, GameEvent event) {
        // Aiming half. The first frame after animateShot handles value 2 from resolveShot once
        // (bit 8) and returns. Next, once (bit 32), a turn over or break clears 524288 and the
        // streak, and 512 is removed. When not blocked, a finished cue ball is placed through
        // moveSprite and endMove starts the stroke. While dirty and not done, time accrues and the
        // guide refreshes.
        if ((event.flags & 0x100000) != 0) {
            if (!event.isDirty()) {
                animateShot(event);
                if (!event.hasStateBits(8)) {
                    event.setState(8);
                    if (event.getValue(2) != 0) {
                        // 0x40000 comes from a foul or a potted black on the break. Controller 0
                        // gets menu item 26. For controller 1, a required redirect shows message
                        // 37, passes the other index to setClamped and runs command 6.
                        if ((event.getValue(2) & 0x40000) != 0) {
                            if (FormationManager.getController(FormationManager.getIndex()) == 0) {
                                ScreenManager.menuScreen.selectItem(4, 26, true);
                            } else if (TrajectoryPlanner.redirectRequired) {
                                showMessage(37, null, event, 8192, null);
                                ActionList.setClamped(FormationManager.getIndex() ^ 1);
                                IconWidget.runCommand(6);
                            }
                        } else if (FormationManager.getController(FormationManager.getIndex()) == 0) {
                            if (FormationManager.getMode(-1) != 2) {
                                ScreenManager.menuScreen.selectItem(4, 27, true);
                            } else {
                                ScreenManager.menuScreen.selectItem(4, 58, true);
                            }
                        }
                    } else if (Counters.hasPending()) {
                        Counters.flush();
                    }
                    event.setValue(2, 0);
                    return;
                }
                if (!event.hasState(16384) && !event.hasStateBits(32)) {
                    event.setState(32);
                    if (ActionList.isTurnOver() || ActionList.isBreakShot()) {
                        event.removeFlags(524288);
                        FormationManager.getCurrent().resetStreak();
                        menuLocked = false;
                    }
                    if ((event.flags & 0x200) != 0) {
                        event.removeFlags(512);
                    }
                }
                if (!event.hasState(8448)) {
                    if (sprites[0].isFinished()) {
                        FormationManager.moveSprite(sprites[0]);
                    }
                    endMove();
                    event.removeFlags(257567);
                    event.markDirty();
                }
            }
            if (!event.isDone() && event.isDirty()) {
                FormationManager.getCurrent().addTime(delta);
                if (guideRefreshPending) {
                    refreshGuide();
                }
                if (Settings.autoOn) {
                    updateGuide();
                }
            }
            if (event.isDone()) {
                ActionList.markEnd();
            }
        }
        // Execution half. After finishAnim has set simPhase 2, the shot is evaluated and animated
        // once, then state 5 starts the replay. Once the replay has cleared 8192 and 256 is not
        // set, the resting shadow flags and positions are copied to the displayed balls before
        // resolveShot, because resolution, penalties and Executor.save all read sprites.
        if ((event.flags & 0x200000) != 0) {
            if (!event.isDirty()) {
                if (simPhase == 2) {
                    if (!event.hasState(16384) && !event.hasStateBits(32)) {
                        event.setState(32);
                        evaluateShot();
                        animateShotResult(event);
                    }
                    if (!event.hasState(8192)) {
                        event.markDirty();
                        setScreen(5);
                    }
                }
            } else if (!event.isDone() && !event.hasState(8192) && !event.hasState(256)) {
                for (int i = FormationManager.mode - 1; i >= 0; i--) {
                    sprites[i].stateFlags = shadowSprites[i].stateFlags;
                    sprites[i].position.x = shadowSprites[i].position.x;
                    sprites[i].position.y = shadowSprites[i].position.y;
                    sprites[i].position.z = shadowSprites[i].position.z;
                }
                event.markDone();
                resolveShot(event);
            }
            // When done, updateFrame(false) either opens menu state 10 and blocks the event with
            // 8448, or stops the effects. Without the block, finishShot and applyPenalties run, an
            // arcade foul ends the run, state 11 is entered and setOrAdd(-1) is called.
            if (event.isDone()) {
                if (!event.hasStateBits(32)) {
                    event.setState(32);
                    if (SceneManager.updateFrame(false)) {
                        setScreen(10);
                        event.addState(8448);
                    } else {
                        stopAll();
                    }
                }
                if (!event.hasState(8192)) {
                    finishShot();
                    applyPenalties();
                    if (FormationManager.getSpeed(-1) == 3 && ActionList.isFoul()) {
                        ActionList.current().markDone();
                    }
                    setScreen(11);
                    ActionList.setOrAdd(-1);
                }
            }
        }
    }

    /**
     * On first entry it clears the table to the cue ball and resets firstLagDone, then passes
     * MathUtils.nextRandomInt(2, false) to setOrAdd. When done, the match gets a new root for
     * ActionList.lagWinner().
     */
    private static void handleLagEvent(GameEvent event) {
        if (!event.isDirty()) {
            if (!event.hasStateBits(32)) {
                event.setState(32);
                clearTableToCueBall();
                firstLagDone = false;
            }
            if (!event.hasState(8192)) {
                ActionList.setOrAdd(MathUtils.nextRandomInt(2, false));
                event.markDirty();
            }
        }
        if (event.isDone()) {
            if (!event.hasStateBits(32)) {
                event.setState(32);
            }
            if (!event.hasState(8192)) {
                ActionList.currentMatch().setParent(ActionList.newRoot(ActionList.lagWinner()));
                firstLagDone = false;
            }
        }
    }

    /**
     * Leaves the match: runs command 4, releases the scene, stops the player and starts menu music
     * only when sound is on.
     */
    public static void leaveMatch() {
        IconWidget.runCommand(4);
        releaseScene();
        Player2.stop();
        if (Settings.soundOn) {
            Player2.playMenuMusic();
        }
    }

    /**
     * Creates a dialog centred in the area above the menu. With a screen height of 320 and a menu
     * height of 40, the height is 288 - 40 = 248, less one lineHeight outside state 11. Type 30
     * clears the target ball and stores the low bit of the clock, 0 or 1, as value 0 of the event.
     * The dialog is bound to the event and mask so it can control that event's progress.
     */
    public final void showMessage(int type, char[] text, GameEvent event, int eventMask, int[] args) {
        int width = ScreenManager.screenWidth;
        int height = ScreenManager.screenHeight * 90 / 100 - MenuScreen.getMaxHeight();
        if (screenState != 11) {
            height -= Text.lineHeight;
        }
        Dialog box = Dialog.create(type, ScreenManager.screenWidth >> 1, height >> 1, ScreenManager.screenWidth, ScreenManager.screenHeight, width, height, text, args);
        if (type == 30) {
            setTargetBall(-1);
            if (event != null) {
                event.setValue(0, (int) (System.currentTimeMillis() & 1L));
                ActionList.markDirty();
            }
        }
        box.bind(event, eventMask);
        Widget modal;
        // modal is the first kind 6 child whose order is not 0, or null when there is none.
        for (modal = this.firstChild; modal != null && (modal.kind != 6 || modal.order == 0); modal = modal.next) {}
        int top = 0;
        Widget topChild = null;
        for (Widget child = this.firstChild; child != null; child = child.next) {
            if (child.kind == 6 && child.order > top) {
                topChild = child;
                top = child.order;
            }
        }
        // Every layer above order 1 moves up one, so children at orders 2 and 3 become 3 and 4 and
        // the new box takes order 2.
        if (top > 1) {
            for (Widget child = this.firstChild; child != null; child = child.next) {
                if (child.order > 1) {
                    child.order++;
                }
            }
        }
        box.order = 2;
        // The third addChild argument is true, and the box is shown at once, only when no other
        // dialog is up. Otherwise the box waits below the others until onChildClosed shows the top
        // layer.
        addChild(box, false, modal == null && topChild == null);
        if (isForeground() && modal == null && topChild == null) {
            box.show(268435456);
        }
    }

    public final boolean isBusy() {
        return false;
    }

    public final int getProgress() {
        return super.getProgress();
    }

    /**
     * Key 12 while the menu's left value is 8 locks the menu and returns 0x1000000 at once. For a
     * controller 1 player every other key except 15 returns 0. step is four units per amount and
     * is used by placement and debug movement. It is taken before state 0 caps amount at
     * Player3.costAt(type, 2).
     */
    public final int handleKey(int key, int amount, boolean repeat) {
        if (key == 12 && MenuScreen.getLeftValue() == 8 && !repeat) {
            menuLocked = true;
            setSoftKeys(-1);
            return 16777216;
        }
        int result = 0;
        if (FormationManager.getCurrentController() == 1 && key != 15) {
            return 0;
        }
        int step = amount * 4;
        int dx = 0;
        int dy = 0;
        boolean moved = false;
        switch (screenState) {
            case 0: {
                // Key 15 acts as key 14 here, so the key that update queues for controller 1
                // starts the shot just like a player's press.
                if (key == 15) {
                    key = 14;
                }
                int limit = Player3.costAt(FormationManager.getCurrent().type, 2);
                amount = amount > limit ? limit : amount;
                switch (key) {
                    case 0: {
                        if (repeat) {
                            break;
                        }
                        if (ActionList.hasCurrentFlag()) {
                            resetCamera(0.0F);
                            break;
                        }
                        // In nine ball the target is cleared instead of cycled, and a pending
                        // push-out offer is taken by this press.
                        if (FormationManager.getMode(-1) == 0) {
                            if (pushOutAllowed) {
                                pushOutAllowed = false;
                                ActionList.currentShot().addFlags(4096);
                            }
                            setTargetBall(-1);
                            break;
                        }
                        setTargetBall(nextTargetBall());
                        break;
                    }
                    // Keys 7 and 9 turn the aim by 0.01 per amount, and keys 16 and 18 by 0.1. The
                    // delta is applied once and then cleared so it never carries to the next key.
                    case 7:
                        aimDelta = amount * 0.01F;
                        guideDirty = true;
                        break;
                    case 9:
                        aimDelta = -amount * 0.01F;
                        guideDirty = true;
                        break;
                    case 12:
                        if (placementMode != 2 && !repeat) {
                            setScreen(6);
                        }
                        break;
                    case 14:
                        if (!repeat) {
                            setScreen(1);
                        }
                        break;
                    case 16:
                        aimDelta = amount * 0.1F;
                        guideDirty = true;
                        break;
                    case 18:
                        aimDelta = -amount * 0.1F;
                        guideDirty = true;
                        break;
                    default:
                        break;
                }
                if (aimDelta != 0.0F) {
                    setAimHeading(aimHeading + aimDelta);
                }
                aimDelta = 0.0F;
                break;
            }
            case 1:
                switch (key) {
                    case 0: {
                        if (repeat) {
                            break;
                        }
                        if (ActionList.hasCurrentFlag()) {
                            resetCamera(0.0F);
                            break;
                        }
                        if (FormationManager.getMode(-1) == 0) {
                            setTargetBall(-1);
                            break;
                        }
                        setTargetBall(nextTargetBall());
                        break;
                    }
                    case 12:
                        if (placementMode != 2 && !repeat) {
                            setScreen(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Arrow keys move the cue ball four units per amount in colour coordinates, then pass
            // it to FormationManager.placeSprite. Key 14 leaves placement only when
            // validatePosition finds no overlap, yet returns 0x1000000 in both cases.
            case 6:
                switch (key) {
                    case 14:
                        if (!repeat) {
                            if (validatePosition(sprites[0])) {
                                setTargetBall(-1);
                                setScreen(0);
                                setSoftKeys(4);
                            }
                            return 16777216;
                        }
                        break;
                    case 16:
                        dx = step;
                        break;
                    case 17:
                        dy = step;
                        break;
                    case 18:
                        dx = -step;
                        break;
                    case 19:
                        dy = -step;
                        break;
                    default:
                        break;
                }
                if (dx != 0) {
                    moved = true;
                }
                if (dy != 0) {
                    moved = true;
                }
                if (moved) {
                    Vec2 pos = sprites[0].toColor();
                    result = 0x1000000;
                    pos.x += dx;
                    pos.y += dy;
                    sprites[0].setPositionScaled(pos.x, pos.y, pos.z);
                    FormationManager.placeSprite(sprites[0]);
                }
                break;
            case 8:
                // Debug page 13 picks a ball with keys 13 and 14, wrapping within
                // FormationManager.mode, and moves it with the arrow keys. The offsets grow by dx
                // and dy times 1/256.
                if (ScreenManager.debugPage == 13) {
                    switch (key) {
                        case 0:
                        case 12:
                            setScreen(prevScreenState);
                            break;
                        case 13:
                            if (!repeat) {
                                debugBall--;
                                if (debugBall < 0) {
                                    debugBall = FormationManager.mode - 1;
                                }
                            }
                            break;
                        case 14:
                            if (!repeat) {
                                debugBall++;
                                if (debugBall >= FormationManager.mode) {
                                    debugBall = 0;
                                }
                                return 16777216;
                            }
                            break;
                        case 16:
                            dx = step;
                            break;
                        case 17:
                            dy = step;
                            break;
                        case 18:
                            dx = -step;
                            break;
                        case 19:
                            dy = -step;
                            break;
                        default:
                            break;
                    }
                    if (dx != 0) {
                        moved = true;
                    }
                    if (dy != 0) {
                        moved = true;
                    }
                    if (moved && debugBall != -1) {
                        Vec2 pos = sprites[debugBall].toColor();
                        result = 0x1000000;
                        pos.x += dx;
                        pos.y += dy;
                        sprites[debugBall].offsetX += dx * 0.00390625F;
                        sprites[debugBall].offsetY += dy * 0.00390625F;
                        sprites[debugBall].setPositionScaled(pos.x, pos.y, pos.z);
                    }
                    break;
                }
                // Debug page 14 adjusts the current score by 10 with keys 17 and 19. It returns
                // directly, skipping the page 11 and page 15 checks.
                if (ScreenManager.debugPage == 14) {
                    switch (key) {
                        case 0:
                            setScreen(prevScreenState);
                            break;
                        case 17:
                            FormationManager.getCurrent().addScore(10, true);
                            break;
                        case 19:
                            FormationManager.getCurrent().addScore(-10, true);
                            break;
                        default:
                            break;
                    }
                    return result | super.handleKey(key, amount, repeat);
                }
                // Debug page 11 edits tableParams[debugParam] by 0.01 per amount and reapplies the
                // camera after every key. Decreasing from 1 wraps to 8. Increasing from 8 wraps to
                // 0, and the next increase goes to 1.
                if (ScreenManager.debugPage == 11) {
                    float delta = amount * 0.01F;
                    switch (key) {
                        case 12:
                            setScreen(prevScreenState);
                            break;
                        case 16:
                            if (!repeat) {
                                debugParam--;
                                if (debugParam <= 0) {
                                    debugParam = 8;
                                }
                            }
                            break;
                        case 17:
                            tableParams[debugParam] += delta;
                            break;
                        case 18:
                            if (!repeat) {
                                debugParam++;
                                if (debugParam >= 9) {
                                    debugParam = 0;
                                    break;
                                }
                                if (debugParam == 0) {
                                    debugParam++;
                                }
                            }
                            break;
                        case 19:
                            tableParams[debugParam] -= delta;
                            break;
                        default:
                            break;
                    }
                    applyCameraParams();
                    break;
                }
                if (ScreenManager.debugPage == 15 && key == 12) {
                    setScreen(prevScreenState);
                }
                break;
            default:
                break;
        }
        return result | super.handleKey(key, amount, repeat);
    }

    public final int filterResult(int key) {
        return key;
    }

    /**
     * States 0 and 1 show soft key set 4. States 4, 5 and 10 show set 8 unless the menu is locked.
     * Debug state 8 keeps its keys, and every other state shows -1.
     */
    public final void onSelected() {
        styleFlags = STATE_SEED;
        if (screenState == 0 || screenState == 1) {
            setSoftKeys(4);
            return;
        }
        if (screenState != 5 && screenState != 4 && screenState != 10 || menuLocked) {
            if (screenState != 8) {
                setSoftKeys(-1);
            }
            return;
        }
        setSoftKeys(8);
    }

    public final void onDeselected() {
        setSoftKeys(-1);
    }

    /**
     * Moves the base layer at order 1 above everything. With orders 1, 2 and 3, the 2 and 3 become
     * 3 and 4, top is 4, and the former 1 becomes 5. Without a layer at order 1, nothing changes.
     */
    public final void reorderLayers() {
        boolean hasBase = false;
        for (Widget child = this.firstChild; child != null; child = child.next) {
            if (child.order == 1) {
                hasBase = true;
                break;
            }
        }
        Widget child = this.firstChild;
        int top = 1;
        if (hasBase) {
            for (; child != null; child = child.next) {
                if (child.order > 1) {
                    child.order++;
                    if (child.order > top) {
                        top = child.order;
                    }
                }
            }
        }
        for (Widget other = this.firstChild; other != null; other = other.next) {
            if (other.order == 1) {
                other.order = top + 1;
            }
        }
    }

    public final void onIdle() {}

    /**
     * Returns false without building anything when the base measure fails. Otherwise it loads
     * assets, adds and lays out the HUD, builds the balls through loadLevelData and sets up the
     * scene at screen size.
     */
    public final boolean measure() {
        if (!super.measure()) {
            return false;
        }
        Assets.load();
        hud = new Hud(0, 0, ScreenManager.screenWidth, ScreenManager.screenHeight, 20);
        addChild(hud, false, false);
        hud.layout();
        loadLevelData();
        SceneManager.init(ScreenManager.screenWidth, ScreenManager.screenHeight);
        setFlag(256, true);
        setOption(64, true);
        return true;
    }

    public final void onClose() {
        super.onClose();
    }

    /**
     * Raises the order to 1 and sets the menu mode. It requests screen -1 when returning to state
     * 12 and screen 6 otherwise.
     */
    public final void onOpen() {
        order = 1;
        MenuScreen.setMode(id);
        if (screenState == 12) {
            requestScreen(-1);
        } else {
            requestScreen(6);
        }
        super.onOpen();
    }

    /**
     * top starts at 2, so every child at the highest order of 2 or more is shown again when focus
     * returns.
     */
    public final void onFocus(boolean restored) {
        setFlag(256, true);
        Widget child = this.firstChild;
        int top = 2;
        for (; child != null; child = child.next) {
            if (child.order > top) {
                top = child.order;
            }
        }
        for (Widget other = this.firstChild; other != null; other = other.next) {
            if (other.order == top) {
                other.show(268435456);
            }
        }
    }

    /**
     * Opening the kind 6 child with id 4 requests screen -1. onChildClosed requests 6 again when
     * it closes.
     */
    public final void onChildOpened(Widget child) {
        if (child.kind == 6 && child.id == 4) {
            requestScreen(-1);
        }
    }

    /**
     * Event handling runs before the base update and popups age after it. The simulation phases
     * only advance while isRunning() is true, and debug pages are checked last.
     */
    public final void update(int delta) {
        if (isRunning()) {
            handleCurrentEvent(delta);
        }
        super.update(delta);
        updatePopups(delta);
        if (isRunning()) {
            switch (simPhase) {
                case 1:
                    // finishAnim simulates the whole stroke at once and sets simPhase 2 for
                    // handleShotAction. In states 12 and 13, updateFrame(true) runs and simPhase 3
                    // starts the replay directly.
                    if (finishAnim()) {
                        if (screenState != 12 && screenState != 13) {
                            setSoftKeys(8);
                            break;
                        }
                        SceneManager.updateFrame(true);
                        simPhase = 3;
                    }
                    break;
                case 3:
                    // When the replay animation ends, pending awards are sent first. State 12 ends
                    // with menu item 43 and state 13 with item 14 after returning to its previous
                    // state. State 10 keeps waiting while the shot has 256. Otherwise 8192 is
                    // removed so handleShotAction can resolve the shot, and the HUD shows the
                    // result.
                    if (advanceAnimation(delta)) {
                        flushAchievements();
                        if (screenState == 12) {
                            simPhase = 4;
                            ScreenManager.menuScreen.selectItem(2, 43, true);
                            stopAll();
                            break;
                        }
                        if (screenState == 13) {
                            setScreen(prevScreenState);
                            simPhase = 4;
                            ScreenManager.menuScreen.selectItem(3, 14, true);
                            stopAll();
                            break;
                        }
                        if (screenState == 10) {
                            if (!ActionList.currentShot().hasState(256)) {
                                ActionList.currentShot().removeState(8192);
                                simPhase = 4;
                            }
                            stopAll();
                            break;
                        }
                        simPhase = 4;
                        ActionList.currentShot().removeState(8192);
                        Hud.showResult();
                    }
                    break;
                default:
                    break;
            }
            // A controller 1 player's turn moves on by queueing key 15 while key 4 is held in
            // state 0 or 1.
            if (FormationManager.getCurrentController() == 1 && (screenState == 0 || screenState == 1) && isKeyDown(4)) {
                WCP20103D.screen.queueKey(15);
            }
        }
        // Any debug page other than 2 forces state 8, unless the screen is already in it.
        if (ScreenManager.debugPage != -1) {
            if (screenState == 8) {
                return;
            }
            if (ScreenManager.debugPage != 2) {
                setScreen(8);
            }
        }
    }

    public final void paint(Graphics g, int x, int y, boolean force) {
        // Popups are drawn only when the base repaints, after it, so they stay on top.
        if (force | dirty) {
            super.paint(g, x, y, force);
            paintPopups(g);
        }
    }

    /**
     * Closing the kind 6 child with id 4 requests screen 6, undoing the -1 requested by
     * onChildOpened.
     */
    public final void onChildClosed(Widget child) {
        if (child.kind == 6 && child.id == 4) {
            requestScreen(6);
        }
        focus = hud; // the keys go back to the HUD (power gauge / spin pad) unless another layer is left on top
        Widget current = this.firstChild;
        // top starts at 2, so with nothing higher the layers at order 2 count as topmost. Every
        // layer at that order is shown, and the last one found takes the focus.
        int top = 2;
        for (; current != null; current = current.next) {
            if (current.order > top) {
                top = current.order;
            }
        }
        for (Widget other = this.firstChild; other != null; other = other.next) {
            if (other.order == top) {
                focus = other.defaultFocus;
                other.show(268435456);
            }
        }
    }
}
