/*
 * Shows one icon, either as an image or as a line of text, through a single LabelWidget child, and
 * sizes itself to match that child. Separately, a group of static methods decodes packed command
 * bytes and sends them to game, menu and debug screens. setIconId builds the child from an id, and
 * refresh rebuilds it for the current id. queueCommands splits a packed value into bytes, runs
 * some of them at once, and stores the rest through pushCommand in static fields that
 * flushCommands later drains in push order. runCommand is the single dispatcher that all of these
 * paths reach.
 */
package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Graphics;

public final class IconWidget extends Widget
{
    /**
     * Text ids looked up by icon id when that icon's entry in Widget.iconNames is "none". Such an
     * id must also be a valid index here, because it goes straight to Text.stringWidth and
     * Text.get.
     */
    public static final int[] textIds =
    {
                            4, 5, 19, 9, 7, 14, 10, 8, 
                            44, 12, 321, 11, 145
    };
    private LabelWidget textChild;
    public static int lastX=0;
    public static int lastY=0;
    public static int lastIndex=0;
    
    /**
     * Command 22 calls openCatalog on this, so setCanvas must have been called before that command
     * runs. setCanvas ignores its ScreenManager argument.
     */
    public static WCP20103D canvasRef;
    public static final void setCanvas(ScreenManager sm, WCP20103D c) { canvasRef = c; }
    
    public final void onActivate()
    {
    }
    
    public final void onTick()
    {
    }
    
    public final void onPause()
    {
    }
    
    public final void onShow()
    {
    }
    
    public final void onFocus(boolean sel)
    {
    }
    
    public final int handleKey(int key, int count, boolean repeat)
    {
        return 0;
    }
    
    public final int getProgress() { return 0; }
    
    public final int filterResult(int idx) { return idx; }
    
    /**
     * Rebuilds the child only when the id changes. Ids of -1 or below clear the bounds instead and
     * leave the child as it is. Any other id must be a valid index into Widget.iconNames.
     */
    public final void setIconId(int id)
    {
        if(id == this.id) return;
        this.id = id;
        if(id <= -1)
        {
            clearBounds(0);
        }
        else
        {
            textChild.clear();
            if(Widget.iconNames[id].compareTo("none") != 0)
            {
                // Any Throwable from loading or measuring the image is swallowed. The widget then
                // takes whatever width and height the child holds at that point.
                try
                {
                    textChild.setImage(268435456 | id, 0, 0);
                    textChild.width = Widget.measureWidth(268435456 | id);
                    textChild.height = Widget.measureHeight(268435456 | id);
                    Widget.clearImageCache();
                }
                catch(Throwable t) {}
                width = textChild.width + 0;
                height = textChild.height + 0;
            }
            else
            {
                // On the text path, the width is the string width plus 5 and the height is one
                // text line. A string width of 40 makes both the widget and the child 45 wide and
                // Text.lineHeight tall.
                int tw = Text.stringWidth(textIds[id]);
                width = tw + 5 + 0;
                height = Text.lineHeight + 0;
                textChild.height = Text.lineHeight;
                textChild.width = tw + 5;
                textChild.setText(Text.get(textIds[id]), false);
                textChild.measure();
            }
            textChild.refresh();
            textChild.setFlag(64, true);
            updateBounds(0);
        }
    }
    
    /**
     * Stores the id and sets id to -2 so that the equality check in setIconId fails, then passes
     * the stored id back in. Ids below 0 are skipped, so a cleared widget stays cleared.
     */
    public final void refresh()
    {
        if(id >= 0)
        {
            int icon = id;
            id = -2;
            setIconId(icon);
        }
    }
    
    /**
     * Up to three pending command ids, one per byte. The first pushed sits in the low byte, the
     * second in bits 8 to 15 and the third in bits 16 to 23.
     */
    private static int queuedCommands = 0;
    private static int queuedCount = 0;
    
    // Each byte is a command id; with the high bit set it runs at once, otherwise it is queued.
    public static final void queueCommands(int packedCmds)
    {
        // Resetting first means each call replaces whatever was queued before instead of adding to
        // it.
        queuedCount = 0;
        queuedCommands = 0;
        // Bytes are handled in the order high, middle, low, and a zero byte means no command. For
        // 0x048205, 0x04 is queued, 0x82 runs command 2 at once (masking with -129 clears bit 7),
        // and 0x05 is queued, which leaves queuedCommands at 0x0504.
        int highCmd = packedCmds >> 16 & 0xff;
        int midCmd = packedCmds >> 8 & 0xff;
        int lowCmd = packedCmds & 0xff;
        if(highCmd != 0)
        {
            if((highCmd & 0x80) == 0)
                pushCommand(highCmd);
            else
                runCommand(highCmd & -129);
        }
        if(midCmd != 0)
        {
            if((midCmd & 0x80) == 0)
                pushCommand(midCmd);
            else
                runCommand(midCmd & -129);
        }
        if(lowCmd != 0)
        {
            if((lowCmd & 0x80) == 0)
                pushCommand(lowCmd);
            else
                runCommand(lowCmd & -129);
        }
    }
    
    /**
     * Shifts the id into the next free byte. Once three ids are held, further pushes are dropped.
     */
    public static final void pushCommand(int id)
    {
        if(queuedCount >= 3) return;
        queuedCommands |= id << 8 * queuedCount;
        queuedCount++;
    }
    
    public static final boolean hasCommands()
    {
        return queuedCount > 0;
    }
    
    /**
     * Runs the slots from the low byte up, so commands run in the order they were pushed, and zero
     * slots are skipped. The queue is cleared only after all three have run, so anything a running
     * command queues is discarded too.
     */
    public static final void flushCommands()
    {
        int highCmd = queuedCommands >> 16 & 0xff;
        int midCmd = queuedCommands >> 8 & 0xff;
        int lowCmd = queuedCommands & 0xff;
        if(lowCmd != 0)
            runCommand(lowCmd);
        if(midCmd != 0)
            runCommand(midCmd);
        if(highCmd != 0)
            runCommand(highCmd);
        queuedCommands = 0;
        queuedCount = 0;
    }
    
    /**
     * Ids 3 and 28, and any id without a case, do nothing. The findChild lookups in cases 17, 25
     * and the debug cases are not null-checked, so those children must exist. In the debug cases,
     * child (10, 0) must also be a BattleScreen for the cast to succeed.
     */
    public static final void runCommand(int id)
    {
        BattleScreen gs = MenuScreen.gameScreen;
        Widget first;
        Widget child;
        Widget w;
        int level;
        switch(id)
        {
        default:
            // fall through
        case 3:
        case 28:
            return;
              
        // Resumes play and resets the game screen. Every child after firstChild is removed while
        // firstChild itself stays, then help scrolling, input, idle time, progress and the
        // BattleScreen intro and guide flags are reset.
        case 4:
            Board.paused = false;
            Hud.hideAll();
            first = MenuScreen.gameScreen.firstChild;
            child = first.next;
            while(true)
            {
                if(child == null)
                {
                    MenuScreen.help.scroll = 0;
                    MenuScreen.help.reset();
                    ScreenManager.resetInput();
                    BaseScreen.idleTime = 0.0f;
                    BaseScreen.setProgress(0.0f);
                    BaseScreen.dirty = true;
                    BattleScreen.introDone = false;
                    BattleScreen.waitingInput = false;
                    BattleScreen.guideRefreshPending = false;
                    BattleScreen.guideReady = false;
                    return;
                }
                w = child.next;
                MenuScreen.gameScreen.removeChild(child);
                child = w;
            }
              
        case 5:
            gs.endTurn();
            break;
              
        // With formation speed 2, a fresh target becomes the current action. Otherwise the current
        // match entry, or the current entry when there is no match, is re-parented under a new
        // root for the formation index.
        case 6:
            Hud.hideAll();
            FormationManager.clearFreeBall();
            if(FormationManager.getSpeed(-1) == 2)
            {
                ActionList.setCurrent(ActionList.newTarget(FormationManager.currentFormation));
                return;
            }
            (ActionList.currentMatch() != null ? ActionList.currentMatch() : ActionList.current()).setParent(ActionList.newRoot(FormationManager.getIndex()));
            return;
              
        case 13:
            ActionList.setCurrentTarget(0);
            return;
              
        case 14:
            ActionList.setCurrentTarget(FormationManager.getIndex() ^ 1);
            w = ScreenManager.menuScreen.findChild(5, 33);
            if(w != null)
                w.activate();
            return;
            
        // Commands 15 and 16 keep targeting side 0 or side 1 and settling a frame until
        // matchWinner returns something other than -1. The loop has no other exit.
        case 15:
            while(ActionList.matchWinner() == -1)
            {
                ActionList.setCurrentTarget(0);
                BattleScreen.settleFrame();
            }
            return;
              
        case 16:
            while(ActionList.matchWinner() == -1)
            {
                ActionList.setCurrentTarget(1);
                BattleScreen.settleFrame();
            }
            return;
            
        // Takes the next level, capped at 2: 0 gives 1, 1 gives 2 and 2 stays 2. That level's
        // challenge limit is written as the current score, along with count 1, maxCombo 1 and
        // totalTime 15000.
        case 17:
            level = Counters.getLevel(FormationManager.currentFormation, -1);
            if(level != 2)
                level++;
            int stepVal = FormationManager.challengeLimits[FormationManager.currentFormation][level];
            FormationManager.getCurrent().score = stepVal;
            FormationManager.getCurrent().count = 1;
            FormationManager.getCurrent().totalTime = 15000L;
            FormationManager.getCurrent().maxCombo = 1;
            ActionList.current().markDone();
            ActionList.current().addFlags(2097152);
            ScreenManager.menuScreen.findChild(5, 33).activate();
            return;
              
        case 25:
            FormationManager.layout(BaseScreen.sprites, 8, false);
            FormationManager.getSlot(0).score = 0;
            FormationManager.getSlot(1).score = 0;
            ScreenManager.menuScreen.findChild(5, 33).activate();
            return;
              
        case 31:
            BallSequence.setup(FormationManager.lastMode);
            FormationManager.setSlotType(1, BallSequence.getCurrent());
            return;
              
        case 32:
            BallSequence.phase = FormationManager.getMode(-1);
            BallSequence.target = FormationManager.getSlotType(0);
            BallSequence.setup(FormationManager.lastMode);
            FormationManager.setSlotType(1, BallSequence.getCurrent());
            MenuScreen2.refreshMenu();
            return;
              
        case 35:
            BattleScreen.setupRack(FormationManager.snapshots, FormationManager.savedState, FormationManager.savedCounter);
            BattleScreen.simPhase = 1;
            if(ActionList.current() == null)
                MenuScreen.gameScreen.setScreen(12);
            else
                MenuScreen.gameScreen.setScreen(13);
            ScreenManager.collectGarbage();
            break;
              
        case 21:
            MenuScreen2.refreshMenu();
            return;
              
        // Commands 23, 24, 27 and 30 each choose a debug page and switch the BattleScreen at (10,
        // 0) to screen 8. Only command 23 also resets debugBall.
        case 23:
            BaseScreen.debugBall = 0;
            ScreenManager.debugPage = 13;
            ((BattleScreen)ScreenManager.menuScreen.findChild(10, 0)).setScreen(8);
            return;
              
        case 24:
            ScreenManager.debugPage = 14;
            ((BattleScreen)ScreenManager.menuScreen.findChild(10, 0)).setScreen(8);
            return;
              
        case 27:
            ScreenManager.debugPage = 11;
            ((BattleScreen)ScreenManager.menuScreen.findChild(10, 0)).setScreen(8);
            return;
              
        case 30:
            ScreenManager.debugPage = 15;
            ((BattleScreen)ScreenManager.menuScreen.findChild(10, 0)).setScreen(8);
            return;
              
        case 20:
            WCP20103D.appState = 4;
            WCP20103D.screen.repaint();
            return;
              
        case 29:
            WCP20103D.requestCatalog();
            return;
              
        case 2:
            Board.paused = true;
            ScreenManager.collectGarbage();
            Player2.resetAll();
            return;
              
        case 37:
            Board.applyLevel(lastIndex);
            return;
              
        case 22:
            Player2.resetAll();
            canvasRef.openCatalog();
            return;
              
        // Does the same as command 2, and also hides the HUD, clears Player2, drops the formation
        // snapshots and sets simPhase back to 0.
        case 26:
            Board.paused = true;
            Hud.hideAll();
            ScreenManager.collectGarbage();
            Player2.resetAll();
            Player2.clearAll();
            FormationManager.snapshots = null;
            BattleScreen.simPhase = 0;
            return;
              
        case 38:
            FormationManager.moveSprite(BaseScreen.sprites[0]);
            BattleScreen.placementMode = 0;
            MenuScreen.gameScreen.setScreen(6);
            return;
        }
    }
    
    public final boolean isBusy() { return false; }
    public final boolean measure() { return true; }
    public final void onChildOpened(Widget child) { }
    public final void onChildClosed(Widget child) { }
    public final void update(int key) { }
    public final void onRelease() { }
    
    public IconWidget(int id, int x, int y, int w, int anchor)
    {
        super(-1, 9, x, y, w, 0, anchor);
        textChild = new LabelWidget(-1, 1, 0, 0, 0, 0, anchor, false, false);
        setFlag(66052, true);
    }
    
    /**
     * Draws the child at the widget's own left, top, width and height rather than at ax and ay.
     * The child is skipped when id is -1 or flag 512 is set. When debug bit 0x40 is set, the clip
     * rectangle is outlined.
     */
    public final void paint(Graphics g, int ax, int ay, boolean focused)
    {
        if(textChild != null && id != -1 && !hasFlag(512))
            textChild.paintAt(g, left, top, width, height, focused);
        if((ScreenManager.debugFlags & 0x40) != 0)
        Effects.drawRect(g, clipX, clipY, clipW, clipH, 16763904);
    }
    
    public final void paintOverlay(Graphics g) { }
    
    public final void onClose() { textChild.state = 0; }
}
