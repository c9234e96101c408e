package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Graphics;

public final class BattleScreen extends BaseScreen
{
    protected static final int STATE_SEED = 1611661311;

    public static int screenState = 11;
    public static int simPhase = 11;
    public static int prevScreenState = 11;
    public static int cursorBall = 1;
    public static int moveCounter = 0;
    public static boolean shotStarted = false;
    private static boolean pushOut = false;
    public static int legalMask;
    public static int targetGroup = -1;
    public static int placementMode = 0;
    public static boolean menuLocked = false;
    public static boolean aiDone = false;
    public static boolean dirtyFlag = true;
    public static boolean trialStarted = false;
    public static int shotPower;
    private static int baseCost = 20;
    private static int bonusCost = 10;
    public static int totalCost = BattleScreen.baseCost + BattleScreen.bonusCost;
    public static boolean justEntered;
    public static int selectedBall = 0;
    public static boolean introDone = false;
    public static boolean pendingAnim = false;
    public static boolean waitingInput = false;
    public static boolean hintsEnabled = true;
    // per popup: points, icon string id, age in ms
    public static int[][] popupData = new int[10][3];
    public static GameEvent[] popupEvents;
    public static Vector3[] popupPositions;
    public static int[] popupWidths = new int[10];
    public static int popupBase = 0;
    public static int popupCount = 0;

    public static Hud hud;
    public static boolean instantShots = false;
    public static boolean[] pendingAchievements = new boolean[21];

    public BattleScreen(int width, int height, int stepSize, int stepDelay) {
        super(width, height, stepSize, stepDelay);
        stateSeed = STATE_SEED;
        setKeyMask(65733, true);
        viewState = 0;
    }

    public final void loadLevelData() {
        Vector2.initPool();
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
        Match.init();
        Match.rack(sprites, 5, false);
        initLayout();
        initCamera();
        initBackground();
        super.loadLevelData();
        System.gc();
    }

    public static void copyToShadows() {
        for (int i = Match.count - 1; i >= 0; i--) {
            shadowSprites[i].position.copyFrom(sprites[i].position);
            shadowSprites[i].addVelocity(sprites[i].velocity);
            shadowSprites[i].stateFlags = sprites[i].stateFlags;
            shadowSprites[i].syncState();
            sprites[i].syncState();
            shadowSprites[i].radius = 3.7109375F;
        }
    }

    private static void clearSprites() {
        for (int i = Match.count - 1; i >= 0; i--) {
            sprites[i].lastContact = -1;
        }
    }

    public static final void beginShot() {
        elapsed = 0.0F;
        ActionList.reset();
        ActionList.begin(Match.getLegalMask());
        initPopups();
        SpriteState.resetAll();
    }

    public static final void restoreShot() {
        SpriteState.capture(shadowSprites, Match.count);
        clearSprites();
        ActionList.clear();
        ActionList.begin(Match.getLegalMask());
        elapsed = 0.0F;
        shotStarted = true;
        moveCounter = 0;
        simPhase = 3;
        Match.restoreRack(sprites, Match.savedRack);
        Match.session().setPaused(false);
        SceneManager.reset();
    }

    public static final void setupRack(BallSetup[] setups, int mode, int multiplier) {
        ActionList.begin(mode);
        Match.setMode(mode);
        SpriteState.capture(shadowSprites, Match.count);
        clearSprites();
        ActionList.clear();
        elapsed = 0.0F;
        shotStarted = true;
        moveCounter = 0;
        Match.loadRack(sprites, setups);
        copyToShadows();
        elapsed = 0.0F;
        ActionList.reset();
        initPopups();
        SpriteState.resetAll();
        Match.session().setPaused(false);
        Match.session().multiplier = multiplier;
    }

    public static final boolean validatePosition(Racer unit) {
        for (int i = Match.count - 1; i >= 0; i--) {
            if ((sprites[i].stateFlags & 0xe) != 14 && i != unit.id && sprites[i].intersects(unit) != 0)
                return false;
        }
        return true;
    }

    private final void resetRound() {
        menuLocked = false;
        if (Match.getSpeed(-1) == 2) {
            placementMode = 2;
        } else {
            placementMode = 0;
        }
        shotPower = 950;
        resetCamera(0.0F);
        targetGroup = 0;
        introDone = false;
        waitingInput = false;
        pendingAnim = false;
        Match.newFrame();
        setScreen(11);
        Planner.setup(Match.count, 6, start, goal, sprites, 3.7109375F);
    }

    private static void resetTurnState() {
        targetGroup = 0;
        resetCamera(0.0F);
        introDone = false;
        waitingInput = false;
        pendingAnim = false;
        Match.newTurn();
        RoundInfo.reset();
        Hud.resetAll();
    }

    private final void endMove() {
        shotPower = 1266;
        zoom = 1.0F;
        stopAll();
        if (Hud.isHighlighted(Match.getIndex() ^ 1)) {
            Hud.unhighlight(Match.getIndex() ^ 1);
        }
        Joystick.reset();
        hud.setPlayer(Match.getIndex());
        Hud.refresh();
        if (Match.getSpeed(-1) == 0) {
            Executor.save(sprites, Match.getIndex(), Match.getCount(), Match.getBreaker(), placementMode, ActionList.currentShot(), Match.getLegalMask());
        }
        showMenuAt(-1);
        if (placementMode != 2 && Match.remaining(Match.getIndex()) == 0) {
            setScreen(6);
            return;
        }
        setScreen(0);
    }

    private static void flushAchievements() {
        for (int i = 0; i < pendingAchievements.length; i++) {
            if (pendingAchievements[i]) {
                GameCanvas.notifier.unlock(i, 0);
                pendingAchievements[i] = false;
            }
        }
    }

    public static final void settleFrame() {
        Match.player(ActionList.shooter()).endFrame();
        int remaining = Match.raceTo - (Match.player(0).frames + Match.player(1).frames);
        int winner = -1;
        if (Match.player(0).frames + remaining < Match.player(1).frames) {
            winner = 1;
        }
        if (Match.player(1).frames + remaining < Match.player(0).frames) {
            winner = 0;
        }
        if (winner != -1) {
            ActionList.setWinner(winner);
        }
        if (Match.getSpeed(-1) == 0) {
            if (winner == 1) {
                Executor.clear();
                return;
            }
            GameEvent event = ActionList.turnEvent(Match.getIndex());
            if (Match.getSpeed(-1) != 2) {
                if (winner == 0) {
                    event.addFlags(134217728);
                } else {
                    event.addFlags(262144);
                }
            }
            Hud.setFrame(0, 1);
            Hud.setFrame(1, 1);
            Match.newFrame();
            Hud.setScore(0, 0);
            Hud.setScore(1, 0);
            Executor.save(sprites, Match.turn ^ 1, Match.getCount(), Match.getBreaker(), placementMode, event, Match.getLegalMask());
        }
    }

    private static final void onFrameEnd() {
        startNextFrame();
    }

    private static final void startNextFrame() {
        if (Match.getSpeed(-1) != 0) {
            return;
        }
        Hud.setFrame(0, 1);
        Hud.setFouls(0, 0);
        Hud.setFrame(1, 1);
        Hud.setFouls(1, 0);
        Match.player(1).reset();
        BallSequence.advance();
        Match.player(0).setFouls(0);
        Match.player(1).setFouls(0);
        Executor.fouls[1] = 0;
        GameEvent event = ActionList.turnEvent(Match.getIndex());
        event.addFlags(134217728);
        Executor.save(sprites, Match.turn ^ 1, Match.getCount(), Match.getBreaker(), placementMode, event, Match.getLegalMask());
    }

    public static final void resumeSaved() {
        Match.raceTo = BallSequence.targets[BallSequence.currentIndex()];
        Match.setPlayerLevel(0, BallSequence.target);
        Match.setPlayerLevel(1, BallSequence.pick());
        ActionList.mainEvent().markDirty();
        ActionList.mainEvent().assign(ActionList.breakEvent(Match.opponentId(1), BallSequence.targets[BallSequence.currentIndex()]));
        Match.setMode(Executor.matchState);
        if ((Executor.flags & 0x8000000) == 0) {
            if ((Executor.flags & 0x40000) != 0) {
                ActionList.nextEvent().markDirty();
                ActionList.nextEvent().assign(ActionList.playerEvent(Executor.player));
            } else {
                ActionList.nextEvent().markDirty();
                ActionList.nextEvent().assign(ActionList.playerEvent(Executor.player));
                ActionList.extraEvent().markDirty();
                ActionList.extraEvent().assign(ActionList.turnEvent(Executor.player));
                ActionList.currentShot().flags = Executor.flags;
                Match.rack(sprites, 18, false);
            }
        }
        placementMode = Executor.placementMode;
        Planner.setup(Match.count, 6, start, goal, sprites, 3.7109375F);
        Hud.resetAll();
        Hud.setFouls(0, Executor.fouls[0]);
        RoundInfo.setRound(BallSequence.round + 1);
        RoundInfo.setRoundIndex(BallSequence.round);
        Match.player(0).score = Executor.scores[0];
        Match.player(1).score = Executor.scores[1];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < Executor.frames[i]; j++) {
                Match.player(i).addFrame();
            }
            Match.player(i).setActive(true);
            Hud.setScore(i, Executor.scores[i]);
            Hud.setFrame(i, Executor.frames[i] + 1);
        }
        Match.player(0).setFouls(Executor.fouls[0]);
        Match.player(1).setFouls(Executor.fouls[1]);
        Match.setMode(Executor.matchState);
        History.clear();
    }

    private static final void loadPlayers() {
        Match.count = 1;
        sprites[0].setVelocity(0.0F, 0.0F, 0.0F);
        sprites[0].setSpin(0.0F, 0.0F);
        sprites[0].radius = 3.7109375F;
        sprites[0].setMode(0);
        sprites[0].stateFlags = 0;
        sprites[0].setPositionFromColor(new Vector2(Match.cuePos[6], Match.cuePos[7], -950));
        for (int n = 1; n < 16; n++) {
            sprites[n].position.z = 11.1328125F;
            sprites[n].stateFlags |= 0xe;
            shadowSprites[n].position.z = 11.1328125F;
            shadowSprites[n].stateFlags |= 0xe;
        }
        placementMode = 2;
        Planner.setup(Match.count, 6, start, goal, sprites, 3.7109375F);
        resetCamera(0.0F);
    }

    private static final void checkWinCondition() {
        GameEvent event = ActionList.currentShot();
        int a1 = ActionList.findEventFrom(0, 0, 16384);
        boolean foulFirst = ActionList.findEvent(0, 0) != -1;
        if (a1 != -1 && !foulFirst) {
            if (ActionList.groupOf(a1) != 3)
                event.flags |= 0x800;
        } else {
            event.flags |= 0x800;
        }
        if (ActionList.findEventFrom(a1 + 1, 0, 16384) != -1) {
            event.flags |= 0x800;
        }
        int n;
        if ((n = shadowSprites[0].getFixedPos().y + 27133) < 0)
            n = -n;
        ActionList.setSeed(Match.getIndex(), n);
    }

    private static final void processCombat() {
        legalMask = Match.getLegalMask();
        GameEvent event = ActionList.currentShot();
        pushOut = Match.isPushOut(-1);
        int potted = ActionList.pottedGroups();
        int onTable = 0;
        for (int i = Match.count - 1; i > 0; i--) {
            if ((shadowSprites[i].stateFlags & 0xe) == 0)
                onTable |= 1 << i;
        }
        int legalOnTable = onTable & legalMask;
        int minRails = 1;
        if (ActionList.isTableOpen() || pushOut) {
            minRails = 0;
        }
        int legal = ActionList.legalCount();
        int fouled = ActionList.fouledCount();
        boolean noRail = ActionList.cushionCount() < minRails && potted == 0;
        boolean foul = ActionList.isFoul() && !pushOut || ActionList.isScratch();
        boolean badFirst = ActionList.findEvent(0, 0) != -1;
        boolean blackHit = ActionList.findEvent(0, 8) != -1;
        boolean blackFoul = blackHit && (foul || legalOnTable != 0 || badFirst);
        if (pushOut) {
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
            if (legal <= 0 && !pushOut) {
                ActionList.markTurnOver();
                if (Match.getSpeed(-1) == 2) {
                    Hud.setFrame(0, 1);
                    Match.session().reset();
                }
            } else if (!ActionList.isTableOpen() && !pushOut && Match.isGroupChosen(legalMask) && (Match.getLegalMask() & 0x1000000) == 0) {
                if ((potted & 0xfe) != 0 && (potted & 0xfe00) == 0) {
                    Match.setStatus(2097152);
                    event.addFlags(512);
                } else if ((potted & 0xfe00) != 0 && (potted & 0xfe) == 0) {
                    Match.setStatus(4194304);
                    event.addFlags(512);
                }
            }
        } else {
            event.addFlags(2048);
            ActionList.markTurnOver();
            Match.suspendRules();
            if (foul) {
                event.addFlags(32768);
            }
            if (badFirst) {
                event.addFlags(131072);
            }
            if (blackFoul && ActionList.isTableOpen()) {
                Match.resumeRules();
                event.removeFlags(2048);
                event.removeFlags(524288);
            }
            if (noRail)
                event.addFlags(16384);
        }
        updateTargets(onTable);
        if (pushOut) {
            Match.resumeRules();
        }
    }

    private static final void processMovement() {
        GameEvent event = ActionList.currentShot();
        legalMask = Match.getLegalMask();
        int onTable = 0;
        int potted = ActionList.pottedGroups();
        for (int i = Match.count - 1; i > 0; i--) {
            if ((shadowSprites[i].stateFlags & 0xe) == 0)
                onTable |= 1 << i;
        }
        int minRails = 1;
        if (ActionList.isTableOpen())
            minRails = 4;
        int legal = ActionList.legalCount();
        boolean foul = ActionList.isFoul();
        boolean badFirst = ActionList.findEvent(0, 0) != -1;
        boolean blackHit = ActionList.findEvent(0, 8) != -1;
        boolean blackFoul = blackHit && (ActionList.findContact(0, 8) != -1 || foul || badFirst);
        boolean noRail = ActionList.cushionCount() < minRails && potted == 0;
        if (blackHit)
            event.addFlags(65536);
        if (!foul && !badFirst && !blackFoul && !noRail) {
            if (legal > 0) {
                if (!ActionList.isTableOpen()) {
                    if (Match.isGroupChosen(legalMask) && (Match.getLegalMask() & 0x1000000) == 0) {
                        if ((potted & 0xfe) != 0 && (potted & 0xfe00) == 0) {
                            event.addFlags(512);
                            Match.setStatus(2097152);
                        } else if ((potted & 0xfe00) != 0 && (potted & 0xfe) == 0) {
                            event.addFlags(512);
                            Match.setStatus(4194304);
                        }
                    }
                }
                else {
                    event.removeFlags(524288);
                }
            }
            else {
                ActionList.markTurnOver();
                if (Match.getSpeed(-1) == 2) {
                    Hud.setFrame(0, 1);
                    Match.session().reset();
                }
            }
        }
        else {
            event.addFlags(2048);
            ActionList.markTurnOver();
            if (foul)
                event.addFlags(32768);
            if (badFirst)
                event.addFlags(131072);
            if (blackFoul && ActionList.isTableOpen() && !badFirst) {
                event.removeFlags(2048);
                event.removeFlags(524288);
            }
            if (noRail)
                event.addFlags(16384);
        }
        updateTargets(onTable);
    }

    private static final void processEnd() {
        GameEvent event = ActionList.currentShot();
        int potted = ActionList.pottedGroups();
        int i = 1;
        if (ActionList.isTableOpen())
            i = 4;
        if (ActionList.freeBallAwarded())
            i = 0;
        boolean foul = (ActionList.isScratch() || ActionList.isFoul()) && !ActionList.freeBallAwarded();
        boolean badFirst = ActionList.findEvent(0, 0) != -1;
        boolean nineHit = ActionList.findEvent(0, 9) != -1;
        boolean nineFoul = nineHit && (foul || badFirst);
        boolean noRail = ActionList.cushionCount() < i && !ActionList.freeBallAwarded() && potted == 0;
        if (!foul && !badFirst && !nineFoul && !noRail) {
            if (ActionList.freeBallAwarded()) {
                event.removeFlags(4096);
                event.addFlags(2048);
            }
            else if (potted != 0) {
                if (nineHit) {
                    event.addFlags(8192);
                }
                event.removeFlags(524288);
            }
            else {
                ActionList.markTurnOver();
                if (Match.getSpeed(-1) == 2) {
                    Hud.setFrame(0, 1);
                    Match.session().reset();
                }
            }
        }
        else {
            event.addFlags(2048);
            ActionList.markTurnOver();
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

    private final void resolveShot(GameEvent event) {
        placementMode = 2;
        int keepFlags = 0;
        Match.session().shots++;
        boolean aiPlayer = Match.player(Match.getIndex()).controller == 1;
        if (ActionList.frameEnded() && !aiPlayer && !ActionList.isTrialMode()) {
            tryAction(6, ActionList.activeEvent(), 8192, false);
        }
        if (ActionList.frameDrawn()) {
            if (Match.getMode(-1) == 2) {
                placementMode = 0;
            } else {
                placementMode = 1;
            }
        }
        if (ActionList.isTrialMode()) {
            if ((event.flags & 0x800) == 0) {
                if (!trialStarted) {
                    cameraTarget.copyFrom(sprites[0].position);
                    cameraTarget.x = cameraParams[0] * 2.0F / 3.0F;
                    trialStarted = true;
                    ActionList.markTurnOver();
                    loadPlayers();
                } else if (ActionList.getTime(0) < ActionList.getTime(1)) {
                    ActionList.awardFrame(0);
                    if (Match.getSpeed(-1) != 1) {
                        Checker.wins++;
                        if (Checker.wins >= 10) {
                            GameCanvas.notifier.unlock(13, 0);
                        }
                    }
                } else {
                    ActionList.awardFrame(1);
                }
                if (Match.getIndex() == 0 && ActionList.getTime(0) < 3391 && Match.getSpeed(-1) != 1) {
                    GameCanvas.notifier.unlock(0, 0);
                    return;
                }
            } else {
                if (Match.getSpeed(-1) != 1 && Match.getIndex() == 1) {
                    Checker.wins++;
                    if (Checker.wins >= 10) {
                        GameCanvas.notifier.unlock(13, 0);
                    }
                }
                ActionList.awardFrame(Match.getIndex() ^ 1);
            }
            return;
        }
        if (ActionList.frameEnded()) {
            if (ActionList.isTableOpen() && Match.getMode(-1) != 0) {
                keepFlags = 0x40000;
                if (ActionList.cueBallPotted() && Match.getMode(-1) == 1) {
                    keepFlags |= 0x10000;
                }
            } else {
                if (Match.getMode(-1) != 2) {
                    placementMode = 1;
                }
                if (!ActionList.cueBallPotted() && Match.getMode(-1) == 2 && !ActionList.frameDrawn()) {
                    keepFlags = 2048;
                }
                if (ActionList.blackRespotted()) {
                    Match.respot(sprites[9]);
                }
            }
            int messageId = 169;
            if (!ActionList.frameDrawn()) {
                if (ActionList.cueBallPotted()) {
                    messageId = 184;
                } else if (ActionList.noRailHit()) {
                    messageId = 162;
                } else if (ActionList.wrongBallFirst()) {
                    messageId = 172;
                }
            }
            if (messageId == 169) {
                showMessage(4, Text.text(messageId), ActionList.activeEvent(), 8192, null);
            } else {
                int[] args = new int[1];
                args[0] = messageId;
                showMessage(4, Text.format(161, args), ActionList.activeEvent(), 8192, null);
            }
            stopAll();
        } else {
            if (ActionList.isTableOpen()) {
                if (Match.getMode(-1) != 0 && ActionList.cueBallPotted() && Match.getMode(-1) != 2) {
                    Match.respot(sprites[8]);
                    keepFlags = 0x40000;
                }
                if (Match.getSpeed(-1) == 3 && ActionList.isFirstShot()) {
                    event.removeFlags(524288);
                }
            }
            if (Match.getPlayMode() == 0) {
                Counters.unlockStage(Match.session().stage);
            }
        }
        event.setValue(2, keepFlags);
        if (Match.getSpeed(-1) == 0) {
            Executor.save(sprites, Match.getIndex(), Match.getCount(), Match.getBreaker(), placementMode, ActionList.currentShot(), Match.getLegalMask());
        }
        Match.trickRun = 0;
    }

    private static void applyPenalties() {
        if (ActionList.frameEnded()) {
            if (ActionList.isTableOpen() && Match.getMode(-1) != 0) {
                if (ActionList.cueBallPotted()) {
                    Match.respot(sprites[8]);
                }
            } else {
                if (ActionList.cueBallPotted()) {
                    ActionList.giveBallInHand(Match.getIndex() ^ 1);
                }
                if (ActionList.blackRespotted()) {
                    Match.respot(sprites[9]);
                }
            }
        } else {
            if (ActionList.isTableOpen()) {
                if (Match.getMode(-1) != 0 && ActionList.cueBallPotted()) {
                    if (Match.getMode(-1) == 2) {
                        ActionList.nextEvent().assign(ActionList.playerEvent(Match.getIndex()));
                    } else {
                        Match.respot(sprites[8]);
                    }
                }
            } else if (ActionList.cueBallPotted()) {
                ActionList.giveBallInHand(Match.getIndex());
            }
            if (ActionList.blackRespotted()) {
                ActionList.giveBallInHand(Match.getIndex());
            }
        }
        if (Match.getSpeed(-1) == 2) {
            int onTable = 0;
            for (int i = Match.count - 1; i > 0; i--) {
                if ((sprites[i].stateFlags & 0xe) == 0) {
                    onTable |= 1 << i;
                }
            }
            if (!ActionList.frameEnded()) {
                if ((onTable & Match.getLegalMask()) == 0) {
                    if (Match.player(0).getTotal() >= Match.levelTargets[Match.level][0]) {
                        ActionList.mainEvent().addFlags(2097152);
                    } else {
                        ActionList.mainEvent().addFlags(1048576);
                    }
                    ActionList.mainEvent().finish();
                }
            } else {
                ActionList.mainEvent().addFlags(1048576);
                ActionList.mainEvent().finish();
            }
        }
        if (ActionList.isTableOpen()) {
            ActionList.currentShot().removeFlags(262144);
        }
    }

    public static final void updateTargets(int onTable) {
        if (Match.getMode(-1) == 0) {
            for (int i = 1; i <= 9; i++) {
                if ((shadowSprites[i].stateFlags & 0xe) == 0) {
                    Match.setNextBall(i);
                    return;
                }
            }
            return;
        }
        if (Match.getSpeed(-1) != 3 && Match.getSpeed(-1) != 2 && !Match.isGroupChosen(-1) && ActionList.isFirstShot()) {
            Match.setOnTable(onTable);
        }
        if ((onTable & Match.getLegalMask()) == 0) {
            Match.setStatus(8388608);
        }
    }

    public static final void selectTargetGroup(int group) {
        if (ActionList.getReplay() != null) {
            targetGroup = -1;
            return;
        }
        if (group == -1) {
            int onTable = 0;
            for (int i = Match.count - 1; i > 0; i--) {
                if ((sprites[i].stateFlags & 0xe) == 0) {
                    onTable |= 1 << i;
                }
            }
            if (!Match.isGroupChosen(-1) && !pushOut) {
                if (Match.hasGroupA(-1)) {
                    group = 2097152;
                    if ((0xfe & onTable) == 0) {
                        group = 19;
                    }
                } else if (Match.hasGroupB(-1)) {
                    group = 4194304;
                    if ((0xfe00 & onTable) == 0) {
                        group = 8388608;
                    }
                }
            } else {
                group = 6291456;
            }
        }
        if (Match.getMode(-1) == 0) {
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

    public static final void playSound(int id, int loops) {
        if (!Settings.soundOn) {
            return;
        }
        Sound.play(id, loops);
    }

    private static int nextTargetBall() {
        int group = targetGroup;
        if (Match.getMode(-1) == 1) {
            group -= 4;
        }
        int first = 1;
        int candidate = cursorBall + 1;
        int last = Match.count - 1;
        if (group == 16) {
            last = 7;
        } else if (group == 17) {
            first = 9;
        }
        if (cursorBall > last || cursorBall < first) {
            cursorBall = first;
            candidate = first + 1;
        }
        if (candidate > last) {
            candidate = first;
        }
        while (candidate != cursorBall) {
            if ((sprites[candidate].stateFlags & 0xe) == 0 && (Match.getLegalMask() & 1 << candidate) != 0) {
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

    private static final void evaluateShot() {
        if (ActionList.getReplay() != null) {
            checkWinCondition();
            return;
        }
        switch (Match.getMode(-1)) {
            case 0:
                processEnd();
                return;
            case 1:
                processMovement();
                return;
            case 2:
                processCombat();
                return;
            case 3:
                return;
            default:
                return;
        }
    }

    private static int scoreAction(GameEvent evt) {
        int i = 0;
        if ((evt.flags & 0x8000) != 0) {
            i += 50;
            Match.session().countPot();
            if (Match.session().potStreak > 1) {
                if (screenState == 5) {
                    ActionList.currentShot().addFlags(1024);
                }
                i = 50 + Match.points[5];
            }
        } else {
            if (evt.isBit20Set())
                i += Match.points[0];
            if (evt.isBonusShot())
                i += Match.points[3];
            if (evt.isSetCurrent())
                i += Match.points[1];
            if (evt.isTrickShot())
                i += Match.points[2];
            if (evt.isBit24Set())
                i += Match.points[4];
        }
        return i * (Match.session().multiplier + 1);
    }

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

    private static int getIconId(GameEvent evt) {
        if ((evt.flags & 0x8000) == 0) {
            if (evt.isBit20Set())
                return 179;
            if (evt.isBonusShot())
                return 180;
            if (evt.isSetCurrent())
                return 182;
            if (evt.isTrickShot())
                return 181;
            if (evt.isBit24Set())
                return 183;
        }
        return -1;
    }

    public static final void awardPoints(GameEvent evt) {
        boolean frameOver = ActionList.frameEnded() || ActionList.frameDrawn() || ActionList.isTrialMode();
        if (frameOver && Match.getSpeed(-1) == 2) {
            return;
        }
        if (frameOver) {
            return;
        }
        int score = scoreAction(evt);
        if (screenState == 5 && Match.getPlayMode() == 0 && !ActionList.isTableOpen() && (Match.getSpeed(-1) == 0 || Match.getSpeed(-1) == 2)) {
            if ((evt.flags & 0x8000) != 0) {
                if (Match.getSpeed(-1) == 0) {
                    if (Match.getMode(-1) == 0 && evt.getMainValue() == 9) {
                        if (Match.player(1).potted == 0 && Match.player(1).score == 0)
                            GameCanvas.notifier.unlock(10, 0);
                        Checker.ninePots++;
                        if (Checker.ninePots >= 50) {
                            GameCanvas.notifier.unlock(11, 0);
                        }
                    } else if ((Match.getMode(-1) == 1 || Match.getMode(-1) == 2)
                            && evt.getMainValue() == 8) {
                        if (Match.player(1).potted == 0 && Match.player(1).score == 0)
                            GameCanvas.notifier.unlock(10, 0);
                        Checker.eightPots++;
                        if (Checker.eightPots >= 50) {
                            GameCanvas.notifier.unlock(12, 0);
                        }
                    }
                }
                if ((ActionList.currentShot().flags & 0x400) != 0)
                    GameCanvas.notifier.unlock(3, 0);
                if ((ActionList.currentShot().flags & 0x40) != 0)
                    GameCanvas.notifier.unlock(2, 0);
            } else {
                Match.trickRun++;
                if ((evt.flags & 0x2000) != 0 && (evt.flags & 0x20) != 0) {
                    GameCanvas.notifier.unlock(1, 0);
                }
            }
            if (Match.trickRun >= 3)
                GameCanvas.notifier.unlock(4, 0);
            if (Match.trickRun >= 6)
                GameCanvas.notifier.unlock(5, 0);
        }
        if (popupCount < 10) {
            popupData[popupCount][0] = score;
            popupData[popupCount][1] = getIconId(evt);
            popupData[popupCount][2] = 0;
            popupPositions[popupCount].copyFrom(evt.getData());
            int n6;
            if ((n6 = getIconId(evt)) != -1) {
                popupWidths[popupCount] = Text.stringWidth(n6);
            } else {
                popupWidths[popupCount] = Text.width(
                        ("+" + Integer.toString(score)).toCharArray());
            }
            popupCount++;
        }
        Match.session().addScore(score);
        if (screenState != 10 && screenState != 12 && screenState != 13) {
            Match.player(Match.getIndex()).addScore(score, true);
            if (Match.getSpeed(-1) == 3 && (evt.flags & 0x8000) != 0) {
                int bonus = 3;
                if (evt.hasLowFlags()) {
                    bonus += 10;
                }
                Hud.addTime(bonus);
            }
        }
    }

    private static final void removePopup(int i) {
        for (int i2 = i + 1; i2 < popupCount; i2++) {
            popupData[i2 - 1][0] = popupData[i2][0];
            popupData[i2 - 1][1] = popupData[i2][1];
            popupData[i2 - 1][2] = popupData[i2][2];
            popupPositions[i2 - 1].copyFrom(popupPositions[i2]);
        }
        popupCount--;
    }

    private static void updatePopups(int n) {
        for (int i = 0; i < popupCount; i++) {
            popupData[i][2] += n;
            popupPositions[i].z -= n * 11.1328125F / 1500.0F;
            if (popupData[i][2] >= 1500) {
                removePopup(i);
            }
        }
    }

    private final void paintPopups(Graphics g) {
        Vector3 vec2 = Vector3.obtain();
        Vector2 vec = Vector2.obtain();
        for (int i = 0; i < popupCount; i++) {
            vec2.copyFrom(popupPositions[i]);
            SceneManager.get().project(vec2, vec, -1.0F);
            String text = (popupData[i][0] > 0 ? "+" : "") + Integer.toString(popupData[i][0]);
            if (vec.x - (popupWidths[i] >> 1) < 0) {
                vec.x = popupWidths[i] >> 1;
            } else if (vec.x + (popupWidths[i] >> 1) > screenWidth) {
                vec.x = screenWidth - (popupWidths[i] >> 1);
            }
            if (vec.y - (Text.lineHeight << 1) < 0) {
                vec.y = Text.lineHeight << 1;
            } else if (vec.y + Text.lineHeight > screenHeight) {
                vec.y = screenHeight - Text.lineHeight;
            }
            if (popupData[i][1] != -1) {
                Text.draw(g, Text.text(popupData[i][1]), -1, vec.x,
                        vec.y - (Text.lineHeight << 1), 1, 0);
            }
            Text.draw(g, text.toCharArray(), -1, vec.x, vec.y
                    - Text.lineHeight, 1, 0);
        }
        Vector3.release(vec2);
        Vector2.release(vec);
    }

    public static void syncUnitsToView() {
        for (int i = Match.count - 1; i >= 0; i--) {
            if (i != 0 && (i != selectedBall || selectedBall <= 0)) {
                shadowSprites[i].setVelocity(0.0F, 0.0F, 0.0F);
                shadowSprites[i].position.z = 11.1328125F;
                shadowSprites[i].stateFlags = 14;
            } else {
                shadowSprites[i].position.copyFrom(sprites[i].position);
                shadowSprites[i].addVelocity(sprites[i].velocity);
                shadowSprites[i].stateFlags = sprites[i].stateFlags;
                shadowSprites[i].syncState();
                shadowSprites[i].radius = 3.7109375F;
            }
        }
    }

    private static final void tryUnlock() {
        try {
            if (GameCanvas.timers[3] >= 1000 && !aiDone && waitingInput) {
                if (dirtyFlag) {
                    while (stepSprites(
                            shadowSprites, Match.count, true) != 0) {
                    }
                    dirtyFlag = false;
                }
                flush();
                aiDone = true;
            }
        }
        catch (Throwable e) {
            aiDone = false;
        }
    }

    public final boolean tryAction(int fIdTriggered, GameEvent evt, int w, boolean b) {
        if (!Settings.keys[fIdTriggered] && !b) {
            return false;
        }
        if (Match.player(Match.getIndex()).controller != 1 && fIdTriggered >= 0 && fIdTriggered < 12
                && Settings.rumble && (fIdTriggered != 7 || Settings.autoAim)) {
            showMessage(24, Text.text(324 + fIdTriggered), evt, w, null);
            Settings.keys[fIdTriggered] = false;
            return true;
        }
        return false;
    }

    public final boolean endTurn() {
        beginShot();
        if (Match.player(Match.getIndex()).controller == 1) {
            copyToShadows();
            Planner.emitPlan(shadowSprites[0]);
        } else {
            int steps = Match.player(Match.getIndex()).aimPower(shotPower);
            copyToShadows();
            shadowSprites[0].predictPath(steps, arrowLength, Joystick.colorR, Joystick.colorG, Joystick.colorB);
        }
        setScreen(4);
        ActionList.currentShot().finish();
        return true;
    }

    private static boolean finishAnim() {
        if (!instantShots) {
            try {
                while (stepSprites(
                        shadowSprites, Match.count, false) != 0) {
                }
            }
            catch (Throwable e) {
            }
            simPhase = 2;
        }
        waitingInput = false;
        aiDone = false;
        pendingAnim = false;
        return true;
    }

    public static final int stepSprites(Racer[] units, int n, boolean planningMode) {
        units[0].updateSlide();
        int nAlive1 = 0;
        advanceSprites(units, planningMode);
        for (int i = n - 1; i >= 0; i--) {
            Racer unit;
            if ((unit = units[i]).isMoving()) {
                nAlive1++;
                if ((unit.stateFlags & 4) == 0) {
                    unit.applyFriction();
                }
            }
        }
        for (int i = n - 1; i >= 0; i--) {
            if (units[i].isMoving() && !units[i].isOnTrack() && !planningMode && ActionList.findUnit(i) == -1) {
                ActionList.addUnit(i);
            }
        }
        return nAlive1;
    }

    public final void setScreen(int newScreen) {
        if (screenState == newScreen) {
            return;
        }
        prevScreenState = screenState;
        screenState = newScreen;
        if (screenState == 8) {
            showMenuAt(2);
            requestScreen(4);
        }
        switch (prevScreenState) {
            case 8: {
                requestScreen(6);
                GameCanvas.debugPage = -1;
                resume();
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
                if (ActionList.isTrialMode()) {
                    tryAction(5, ActionList.activeEvent(), 8192, false);
                }
                if (Match.getPlayMode() == 1) {
                    if (ActionList.getReplay() != null) {
                        Planner.resetScratch();
                    } else if (placementMode != 2 && !ActionList.isTableOpen()) {
                        Planner.planStep(Match.getLegalMask(), Match.getSpeed(-1), placementMode,
                                Profile.get(Match.player(Match.getIndex()).profile, 1),
                                Profile.get(Match.player(Match.getIndex()).profile, 0));
                    } else {
                        Planner.planPath(Match.getLegalMask(), Match.getSpeed(-1),
                                Profile.get(Match.player(Match.getIndex()).profile, 1),
                                Profile.get(Match.player(Match.getIndex()).profile, 0), 6);
                    }
                    resetCamera(Planner.getHeadingDegrees());
                }
                else if (!ActionList.isTrialMode() && !tryAction(1, ActionList.activeEvent(), 8192, false) && !tryAction(2, ActionList.activeEvent(), 8192, false) && !tryAction(4, ActionList.activeEvent(), 8192, false)
                        && !tryAction(7, ActionList.activeEvent(), 8192, false) && !tryAction(3, ActionList.activeEvent(), 8192, false) && !tryAction(8, ActionList.activeEvent(), 8192, false)
                        && Match.getMode(-1) == 0) {
                    tryAction(9, ActionList.activeEvent(), 8192, false);
                }
                pendingAnim = false;
                waitingInput = false;
                SceneManager.showTable();
                if (Match.getSpeed(-1) == 3) {
                    Hud.startTimer();
                }
                clearState();
                dirtyFlag = false;
                aiDone = false;
                stateSeed = STATE_SEED;
                return;
            }
            case 1: {
                introDone = true;
                SceneManager.showOverview();
                hud.show();
                return;
            }
            case 2: {
                return;
            }
            case 3: {
                return;
            }
            case 4: {
                if (Match.getSpeed(-1) == 3) {
                    Hud.stopTimer();
                }
                Match.savePositions(shadowSprites);
                selectedBall = -1;
                simPhase = 1;
                showMenuAt(8);
                return;
            }
            case 5: {
                restoreShot();
                ActionList.currentShot().block(8192);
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
                SceneManager.get().play(SceneManager.clip(19), 0, -1, 1.0F, 805306368);
                return;
            }
            case 6: {
                SceneManager.get().play(SceneManager.clip(2), 0, -1, 1.0F, 805306368);
                showPanel(1073741848);
                showMenuAt(-1);
                pendingAnim = false;
                waitingInput = false;
                aiDone = false;
                selectedBall = -1;
                clearState();
                justEntered = true;
                tryAction(0, ActionList.activeEvent(), 8192, false);
                return;
            }
            case 8: {
                showMenuAt(2);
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

    private final void handleUnitAction(int delta) {
        GameEvent event;
        if ((event = ActionList.activeEvent()) == null)
            return;
        if (ActionList.mainEvent().isBlocked(32768))
            return;
        switch (event.flags & 0xf8000000) {
            case -2147483648: {
                handleHumanAction(event);
                return;
            }
            case 134217728: {
                handleBreakAction(event);
                break;
            }
            case 268435456: {
                handleShotAction(delta, event);
                return;
            }
            case 536870912: {
                handleTurnAction(event);
                return;
            }
            case 1073741824: {
                handleEndAction(event);
                return;
            }
            default:
                break;
        }
    }

    private final void handleHumanAction(GameEvent event) {
        switch (Match.getSpeed(-1)) {
            case 0: {
                handleNeutralAction(event);
                return;
            }
            case 1: {
                handleRivalAction(event);
                return;
            }
            case 2: {
                handleSupplyAction(event);
                return;
            }
            case 3: {
                handleDeployAction(event);
                break;
            }
            default:
                break;
        }
    }

    private final void handleNeutralAction(GameEvent event) {
        if (!event.hasState()) {
            if (!event.isStateSet(32)) {
                event.setState(32);
                loadPlayers();
            }
            animateRack(event);
            if (!event.isBlocked(8192)) {
                ActionList.mainEvent().assign(ActionList.breakEvent(Match.opponentId(1), BallSequence.targets[BallSequence.currentIndex()]));
                event.markDirty();
            }
        }
        else if (!event.isDone()) {
            stopAll();
            if (!event.isBlocked(2048) && !event.isStateSet(8)) {
                event.setState(8);
                GameCanvas.notifier.post(2, 24, true);
                return;
            }
            if (!event.isBlocked(8192)) {
                Match.setPlayerLevel(0, BallSequence.target);
                Match.setPlayerLevel(1, BallSequence.pick());
                ActionList.mainEvent().assign(ActionList.breakEvent(Match.opponentId(1),
                        BallSequence.targets[BallSequence.currentIndex()]));
                event.markPending();
            }
        }
        if (event.isDone()) {
            if (!event.isBlocked(4096) && !event.isStateSet(16)) {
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
                BallSequence.finish();
            }
            if (!event.isBlocked(8192)) {
                GameCanvas.notifier.post(2, 0, true);
                Navigator.go(4);
            }
        }
    }

    private static void handleRivalAction(GameEvent event) {
        if (!event.hasState()) {
            if (!event.isStateSet(32)) {
                event.setState(32);
            }
            animateRivalRack(event);
            if (!event.isBlocked(8448)) {
                ActionList.mainEvent().assign(ActionList.breakEvent(Match.opponentId(1), 1));
                event.markDirty();
            }
        }
        if (event.isDone() && !event.isBlocked(8192)) {
            GameCanvas.notifier.post(2, 0, true);
            Navigator.go(4);
        }
    }

    private static void handleSupplyAction(GameEvent event) {
        if (!event.hasState()) {
            if (!event.isStateSet(32)) {
                event.setState(32);
            }
            if (!event.isBlocked(8448)) {
                ActionList.mainEvent().assign(ActionList.playerEvent(0));
                event.markDirty();
            }
        }
        if (event.isDone()) {
            if (!event.isStateSet(32)) {
                event.setState(32);
                int player = Match.player(0).getTotal();
                int result = Counters.lookup(Match.level, player);
                Counters.consume(Match.level, player);
                GameCanvas.notifier.post(2, 32, true);
                if (result >= 0) {
                    playSound(18, 0);
                    GameCanvas.notifier.post(2, 31, false);
                    for (int i = 0; i <= 2; i++) {
                        boolean missing = false;
                        for (int j = 14; j >= 0; j--) {
                            if (Counters.lookup(j, -1) < 0 + i) {
                                missing = true;
                            }
                        }
                        if (!missing) {
                            GameCanvas.notifier.unlock(18 + i, 0);
                        }
                    }
                } else if (Counters.lookup(Match.level, -1) == -1) {
                    ActionList.mainEvent().addFlags(1048576);
                    playSound(22, 0);
                }
            }
            if (!event.isBlocked(8192) && !event.isStateSet(8)) {
                event.setState(8);
                GameCanvas.notifier.post(2, 29, false);
            }
        }
    }

    private static void handleDeployAction(GameEvent event) {
        if (!event.hasState()) {
            if (!event.isStateSet(32)) {
                event.setState(32);
                Hud.setScore(0, 0);
                Hud.setTime(60);
                Hud.resetTimer();
            }
            if (!event.isBlocked(8192)) {
                ActionList.mainEvent().assign(ActionList.playerEvent(0));
                event.markDirty();
            }
        }
        if (event.isDone() && !event.isStateSet(32)) {
            event.setState(32);
            GameCanvas.notifier.post(4, 32, true);
            int[] arr = {Counters.total()};
            Counters.setLimit(Match.session().total);
            if (Counters.total() > arr[0]) {
                arr[0] = Counters.total() + 296;
            }
        }
    }

    private final void handleEndAction(GameEvent event) {
        if (event.isBlocked(32768))
            return;
        if (!event.hasState()) {
            animateFoul(event);
            if (!event.isStateSet(8)) {
                event.setState(8);
                resetTurnState();
            }
            if (!event.isBlocked(8448)) {
                loadPlayers();
                event.assign(ActionList.shotEvent());
                event.markDirty();
            }
        }
        else if (!event.isDone()) {
            ActionList.nextEvent().assign(ActionList.playerEvent(Match.turn ^ 1));
        }
        if (event.isDone()) {
            if (!event.isStateSet(16)) {
                event.setState(16);
                int state = ActionList.winner();
                onFrameEnd();
                if (Match.remaining(state) == 0) {
                    if ((ActionList.mainEvent().flags & 0x200000) == 0) {
                        playSound(19, 0);
                        showMessage(9, null, event, 8192, null);
                    }
                }
                else {
                    playSound(21, 0);
                    if (Match.getSpeed(-1) == 0) {
                        showMessage(23, null, event, 8192, null);
                        Executor.clear();
                        BallSequence.finish();
                    } else if (Match.getSpeed(-1) == 1) {
                        showMessage(9, null, event, 8192, null);
                    }
                }
            }
            if (!event.isBlocked(8192) && findChild(6) == null) {
                if (Match.getSpeed(-1) == 1
                        || Match.getSpeed(-1) == 0
                        && (ActionList.winner() == 1 || (ActionList.mainEvent().flags & 0x200000) != 0)) {
                    ActionList.mainEvent().finish();
                }
                event.close();
            }
        }
    }

    private final void handleTurnAction(GameEvent event) {
        if (event.isBlocked(32768))
            return;
        if (!event.hasState()) {
            if (!event.isStateSet(32)) {
                resetRound();
                event.setState(32);
            }
            animateTurnStart(event);
            if (!event.isBlocked(8192)) {
                event.assign(ActionList.turnEvent(Match.turn));
                if (Match.getSpeed(-1) != 2) {
                    ActionList.currentShot().addFlags(262144);
                }
                event.markDirty();
            }
        }
        if (event.isDone()) {
            aiDone = false;
            introDone = false;
            waitingInput = false;
            pendingAnim = false;
            Hud.hideAlerts();
            if (!event.isStateSet(32)) {
                event.setState(32);
                if (Match.getSpeed(-1) == 3) {
                    GameEvent playerEvent = ActionList.playerEvent(0);
                    ActionList.mainEvent().assign(playerEvent);
                    Hud.addTime(20);
                } else if (Match.getSpeed(-1) != 2) {
                    int shooter = ActionList.shooter();
                    settleFrame();
                    if (ActionList.winner() == -1) {
                        showMessage(8, null, event, 8192, null);
                        if (Match.remaining(shooter) == 0) {
                            playSound(18, 0);
                        }
                    }
                }
            }
            if (!event.isBlocked(8192)) {
                if (ActionList.winner() != -1) {
                    ActionList.nextEvent().finish();
                }
                event.complete();
            }
        }
    }

    private final void handleShotAction(int delta, GameEvent event) {
        if ((event.flags & 0x100000) != 0) {
            if (!event.hasState()) {
                animateShot(event);
                if (!event.isStateSet(8)) {
                    event.setState(8);
                    if (event.getValue(2) != 0) {
                        if ((event.getValue(2) & 0x40000) != 0) {
                            if (Match.remaining(Match.getIndex()) == 0) {
                                GameCanvas.notifier.post(4, 26, true);
                            } else if (Planner.autoPlay) {
                                showMessage(37, null, event, 8192, null);
                                ActionList.concede(Match.getIndex() ^ 1);
                                Navigator.go(6);
                            }
                        } else if (Match.remaining(Match.getIndex()) == 0) {
                            if (Match.getMode(-1) != 2) {
                                GameCanvas.notifier.post(4, 27, true);
                            } else {
                                GameCanvas.notifier.post(4, 58, true);
                            }
                        }
                    } else if (Counters.hasPending()) {
                        Counters.flush();
                    }
                    event.setValue(2, 0);
                    return;
                }
                if (!event.isBlocked(16384) && !event.isStateSet(32)) {
                    event.setState(32);
                    if (ActionList.isFirstShot() || ActionList.isTableOpen()) {
                        event.removeFlags(524288);
                        Match.session().reset();
                        menuLocked = false;
                    }
                    if ((event.flags & 0x200) != 0) {
                        event.removeFlags(512);
                    }
                }
                if (!event.isBlocked(8448)) {
                    if (sprites[0].isOut()) {
                        Match.respot(sprites[0]);
                    }
                    endMove();
                    event.removeFlags(257567);
                    event.markDirty();
                }
            }
            if (!event.isDone() && event.hasState()) {
                Match.session().tick((long) delta);
                if (pendingAnim) {
                    refreshGuide();
                }
                if (Settings.autoAim) {
                    tryUnlock();
                }
            }
            if (event.isDone()) {
                ActionList.commit();
            }
        }
        if ((event.flags & 0x200000) != 0) {
            if (!event.hasState()) {
                if (simPhase == 2) {
                    if (!event.isBlocked(16384) && !event.isStateSet(32)) {
                        event.setState(32);
                        evaluateShot();
                        animateShotResult(event);
                    }
                    if (!event.isBlocked(8192)) {
                        event.markDirty();
                        setScreen(5);
                    }
                }
            } else if (!event.isDone() && !event.isBlocked(8192) && !event.isBlocked(256)) {
                for (int i = Match.count - 1; i >= 0; i--) {
                    sprites[i].stateFlags = shadowSprites[i].stateFlags;
                    sprites[i].position.x = shadowSprites[i].position.x;
                    sprites[i].position.y = shadowSprites[i].position.y;
                    sprites[i].position.z = shadowSprites[i].position.z;
                }
                event.finish();
                resolveShot(event);
            }
            if (event.isDone()) {
                if (!event.isStateSet(32)) {
                    event.setState(32);
                    if (SceneManager.startReplay(false)) {
                        setScreen(10);
                        event.block(8448);
                    } else {
                        stopAll();
                    }
                }
                if (!event.isBlocked(8192)) {
                    finishShot();
                    applyPenalties();
                    if (Match.getSpeed(-1) == 3 && ActionList.frameEnded()) {
                        ActionList.mainEvent().finish();
                    }
                    setScreen(11);
                    ActionList.setBreaker(-1);
                }
            }
        }
    }

    private static void handleBreakAction(GameEvent event) {
        if (!event.hasState()) {
            if (!event.isStateSet(32)) {
                event.setState(32);
                loadPlayers();
                trialStarted = false;
            }
            if (!event.isBlocked(8192)) {
                ActionList.setBreaker(Opponent.pickBreaker(2, false));
                event.markDirty();
            }
        }
        if (event.isDone()) {
            if (!event.isStateSet(32)) {
                event.setState(32);
            }
            if (!event.isBlocked(8192)) {
                ActionList.nextEvent().assign(ActionList.playerEvent(ActionList.getBreaker()));
                trialStarted = false;
            }
        }
    }

    public static void leaveMatch() {
        Navigator.go(4);
        releaseScene();
        Sound.stop();
        if (Settings.soundOn) {
            Sound.playMenuMusic();
        }
    }

    public final void showMessage(int type, char[] text, GameEvent event, int w, int[] args) {
        int width = screenWidth;
        int height = screenHeight * 90 / 100 - SoftKeys.height();
        if (screenState != 11) {
            height -= Text.lineHeight;
        }
        MessageBox box = MessageBox.create(type, screenWidth >> 1, height >> 1, screenWidth, screenHeight, width, height, text, args);
        if (type == 30) {
            setTargetBall(-1);
            if (event != null) {
                event.setValue(0, (int) (System.currentTimeMillis() & 1L));
                ActionList.markTurnOver();
            }
        }
        box.bind(event, w);
        Widget modal;
        for (modal = this.firstChild; modal != null && (modal.kind != 6 || modal.viewState == 0); modal = modal.next) {}
        int top = 0;
        Widget topChild = null;
        for (Widget child = this.firstChild; child != null; child = child.next) {
            if (child.kind == 6 && child.viewState > top) {
                topChild = child;
                top = child.viewState;
            }
        }
        if (top > 1) {
            for (Widget child = this.firstChild; child != null; child = child.next) {
                if (child.viewState > 1) {
                    child.viewState++;
                }
            }
        }
        box.viewState = 2;
        addChild(box, false, modal == null && topChild == null);
        if (isForeground() && modal == null && topChild == null) {
            box.addState(268435456);
        }
    }

    public final boolean blocksInput() {
        return false;
    }

    public final int getStatus() {
        return super.getStatus();
    }

    public final int handleKey(int key, int amount, boolean repeat) {
        if (key == 12 && SoftKeys.mode() == 8 && !repeat) {
            menuLocked = true;
            showMenuAt(-1);
            return 16777216;
        }
        int result = 0;
        if (Match.getPlayMode() == 1 && key != 15) {
            return 0;
        }
        int step = amount * 4;
        int dx = 0;
        int dy = 0;
        boolean moved = false;
        switch (screenState) {
            case 0: {
                if (key == 15) {
                    key = 14;
                }
                int limit = Profile.get(Match.session().options, 2);
                amount = amount > limit ? limit : amount;
                switch (key) {
                    case 0: {
                        if (repeat) {
                            break;
                        }
                        if (ActionList.isTrialMode()) {
                            resetCamera(0.0F);
                            break;
                        }
                        if (Match.getMode(-1) == 0) {
                            setTargetBall(-1);
                            break;
                        }
                        setTargetBall(nextTargetBall());
                        break;
                    }
                    case 7:
                        aimDelta = amount * 0.01F;
                        dirtyFlag = true;
                        break;
                    case 9:
                        aimDelta = -amount * 0.01F;
                        dirtyFlag = true;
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
                        dirtyFlag = true;
                        break;
                    case 18:
                        aimDelta = -amount * 0.1F;
                        dirtyFlag = true;
                        break;
                    default:
                        break;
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
                        if (ActionList.isTrialMode()) {
                            resetCamera(0.0F);
                            break;
                        }
                        if (Match.getMode(-1) == 0) {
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
            case 6:
                switch (key) {
                    case 14:
                        if (!repeat) {
                            if (validatePosition(sprites[0])) {
                                setTargetBall(-1);
                                setScreen(0);
                                showMenuAt(4);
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
                    Vector2 pos = sprites[0].getFixedPos();
                    result = 0x1000000;
                    pos.x += dx;
                    pos.y += dy;
                    sprites[0].moveTo(pos.x + dx, pos.y + dy, pos.z);
                    Match.placeCueBall(sprites[0]);
                }
                break;
            case 8:
                if (GameCanvas.debugPage == 13) {
                    switch (key) {
                        case 0:
                        case 12:
                            setScreen(prevScreenState);
                            break;
                        case 13:
                            if (!repeat) {
                                debugBall--;
                                if (debugBall < 0) {
                                    debugBall = Match.count - 1;
                                }
                            }
                            break;
                        case 14:
                            if (!repeat) {
                                debugBall++;
                                if (debugBall >= Match.count) {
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
                        Vector2 pos = sprites[debugBall].getFixedPos();
                        result = 0x1000000;
                        pos.x += dx;
                        pos.y += dy;
                        sprites[debugBall].posX += dx * 0.00390625F;
                        sprites[debugBall].posY += dy * 0.00390625F;
                        sprites[debugBall].moveTo(pos.x + dx, pos.y + dy, pos.z);
                    }
                    break;
                }
                if (GameCanvas.debugPage == 14) {
                    switch (key) {
                        case 0:
                            setScreen(prevScreenState);
                            break;
                        case 17:
                            Match.session().adjustScore(10, true);
                            break;
                        case 19:
                            Match.session().adjustScore(-10, true);
                            break;
                        default:
                            break;
                    }
                    return result | super.handleKey(key, amount, repeat);
                }
                if (GameCanvas.debugPage == 11) {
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
                            cameraParams[debugParam] += delta;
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
                            cameraParams[debugParam] -= delta;
                            break;
                        default:
                            break;
                    }
                    applyCameraParams();
                    break;
                }
                if (GameCanvas.debugPage == 15 && key == 12) {
                    setScreen(prevScreenState);
                }
                break;
            default:
                break;
        }
        return result | super.handleKey(key, amount, repeat);
    }

    public final int mapKey(int key) {
        return key;
    }

    public final void resume() {
        stateSeed = STATE_SEED;
        if (placementMode != 2 && screenState == 0 || screenState == 1) {
            showMenuAt(4);
            return;
        }
        if (screenState != 5 && screenState != 4 && screenState != 10 || menuLocked) {
            if (screenState != 8) {
                showMenuAt(-1);
            }
            return;
        }
        showMenuAt(8);
    }

    public final void onCancel() {
        showMenuAt(-1);
    }

    public final void reorderLayers() {
        boolean hasBase = false;
        for (Widget child = this.firstChild; child != null; child = child.next) {
            if (child.viewState == 1) {
                hasBase = true;
                break;
            }
        }
        Widget child = this.firstChild;
        int top = 1;
        if (hasBase) {
            for (; child != null; child = child.next) {
                if (child.viewState > 1) {
                    child.viewState++;
                    if (child.viewState > top) {
                        top = child.viewState;
                    }
                }
            }
        }
        for (Widget other = this.firstChild; other != null; other = other.next) {
            if (other.viewState == 1) {
                other.viewState = top + 1;
            }
        }
    }

    public final void onIdle() {}

    public final boolean init() {
        if (!super.init()) {
            return false;
        }
        Assets.load();
        hud = new Hud(0, 0, screenWidth, screenHeight, 20);
        addChild(hud, false, false);
        hud.layout();
        loadLevelData();
        SceneManager.setViewport(screenWidth, screenHeight);
        setKeyMask(256, true);
        setOptionFlag(64, true);
        return true;
    }

    public final void onHide() {
        super.onHide();
    }

    public final void onShow() {
        viewState = 1;
        SoftKeys.attach(tag);
        if (screenState == 12) {
            requestScreen(-1);
        } else {
            requestScreen(6);
        }
        super.onShow();
    }

    public final void onFocus(boolean restored) {
        setKeyMask(256, true);
        Widget child = this.firstChild;
        int top = 2;
        for (; child != null; child = child.next) {
            if (child.viewState > top) {
                top = child.viewState;
            }
        }
        for (Widget other = this.firstChild; other != null; other = other.next) {
            if (other.viewState == top) {
                other.addState(268435456);
            }
        }
    }

    public final void onChildClosed(Widget child) {
        if (child.kind == 6 && child.tag == 4) {
            requestScreen(-1);
        }
    }

    public final void update(int delta) {
        if (isRunning()) {
            handleUnitAction(delta);
        }
        super.update(delta);
        updatePopups(delta);
        if (isRunning()) {
            switch (simPhase) {
                case 1:
                    if (finishAnim()) {
                        if (screenState != 12 && screenState != 13) {
                            showMenuAt(8);
                            break;
                        }
                        SceneManager.startReplay(true);
                        simPhase = 3;
                    }
                    break;
                case 3:
                    if (advanceAnimation(delta)) {
                        flushAchievements();
                        if (screenState == 12) {
                            simPhase = 4;
                            GameCanvas.notifier.post(2, 43, true);
                            stopAll();
                            break;
                        }
                        if (screenState == 13) {
                            setScreen(prevScreenState);
                            simPhase = 4;
                            GameCanvas.notifier.post(3, 14, true);
                            stopAll();
                            break;
                        }
                        if (screenState == 10) {
                            if (!ActionList.currentShot().isBlocked(256)) {
                                ActionList.currentShot().unblock(8192);
                                simPhase = 4;
                            }
                            stopAll();
                            break;
                        }
                        simPhase = 4;
                        ActionList.currentShot().unblock(8192);
                        Hud.showResult();
                    }
                    break;
                default:
                    break;
            }
            if (Match.getPlayMode() == 1 && (screenState == 0 || screenState == 1) && isKeyDown(4)) {
                WCP20103D.instance.changeState(15);
            }
        }
        if (GameCanvas.debugPage != -1) {
            if (screenState == 8) {
                return;
            }
            if (GameCanvas.debugPage != 2) {
                setScreen(8);
            }
        }
    }

    public final void paint(Graphics g, int x, int y, boolean force) {
        if (force | dirty) {
            super.paint(g, x, y, force);
            paintPopups(g);
        }
    }

    public final void onChildOpened(Widget child) {
        if (child.kind == 6 && child.tag == 4) {
            requestScreen(6);
        }
        Widget current = this.firstChild;
        int top = 2;
        for (; current != null; current = current.next) {
            if (current.viewState > top) {
                top = current.viewState;
            }
        }
        for (Widget other = this.firstChild; other != null; other = other.next) {
            if (other.viewState == top) {
                focus = other.defaultFocus;
                other.addState(268435456);
            }
        }
    }
}
