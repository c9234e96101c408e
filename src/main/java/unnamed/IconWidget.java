package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Graphics;

public final class IconWidget extends Widget
{
    public static final int[] textIds =
    {
                            4, 5, 19, 9, 7, 14, 10, 8, 
                            44, 12, 321, 11, 145
    };
    private LabelWidget textChild;
    public static int lastX=0;
    public static int lastY=0;
    public static int lastIndex=0;
    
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
    
    public final void setSelected(boolean sel)
    {
    }
    
    public final int getOffsetForIndex(int i, int offset, boolean horizontal)
    {
        return 0;
    }
    
    public final int getDefaultValue() { return 0; }
    
    public final int mapIndex(int idx) { return idx; }
    
    public final void setIconId(int id)
    {
        if(id == iconId) return;
        this.iconId = id;
        if(id <= -1)
        {
            clearBounds(0);
        }
        else
        {
            textChild.clear();
            if(Widget.iconNames[id].compareTo("none") != 0)
            {
                try
                {
                    textChild.loadImage(268435456 | id, 0, 0);
                    textChild.posX = Widget.loadWidth(268435456 | id);
                    textChild.posY = Widget.loadHeight(268435456 | id);
                    Widget.clearImageCache();
                }
                catch(Throwable t) {}
                posX = textChild.posX + 0;
                posY = textChild.posY + 0;
            }
            else
            {
                int tw = Text.textWidth(textIds[id]);
                posX = tw + 5 + 0;
                posY = Text.textHeight + 0;
                textChild.posY = Text.textHeight;
                textChild.posX = tw + 5;
                textChild.setText(Text.textValue(textIds[id]), false);
                textChild.measure();
            }
            textChild.refresh();
            textChild.setFlag(64, true);
            updateBounds(0);
        }
    }
    
    private static int g_queuedCommands = 0;
    private static int g_cmdCount = 0;
    
    // Each byte is a command id; with the high bit set it runs at once, otherwise it is queued.
    public static final void queueCommands(int packedCmds)
    {
        g_cmdCount = 0;
        int opById = packedCmds >> 16 & 0xff;
        int opByIndex = packedCmds >> 8 & 0xff;
        int nextAction = packedCmds & 0xff;
        if(opById != 0)
        {
            if((opById & 0x80) == 0)
                pushCommand(opById);
            else
                runCommand(opById & -129);
        }
        if(opByIndex != 0)
        {
            if((opByIndex & 0x80) == 0)
                pushCommand(opByIndex);
            else
                runCommand(opByIndex & -129);
        }
        if(nextAction != 0)
        {
            if((nextAction & 0x80) == 0)
                pushCommand(nextAction);
            else
                runCommand(nextAction & -129);
        }
    }
    
    public static final void pushCommand(int id)
    {
        if(g_cmdCount >= 3) return;
        g_queuedCommands |= id << 8 * g_cmdCount;
        g_cmdCount++;
    }
    
    public static final void flushCommands()
    {
        int opById = g_queuedCommands >> 16 & 0xff;
        int opByIndex = g_queuedCommands >> 8 & 0xff;
        int nextAction = g_queuedCommands & 0xff;
        int i;
        if((i = nextAction) != 0)
            runCommand(i);
        if(opByIndex != 0)
            runCommand(opByIndex);
        if(opById != 0)
            runCommand(opById);
        g_queuedCommands = 0;
        g_cmdCount = 0;
    }
    
    public static final void runCommand(int id)
    {
        BattleScreen gs = MenuScreen.gameScreen;
        Widget sl;
        Widget row;
        Widget w;
        int i;
        switch(id)
        {
        default:
            // fall through
        case 3:
        case 28:
            return;
              
        case 4:
            Board.paused = false;
            Hud.hideAll();
            sl = MenuScreen.gameScreen.childList;
            row = sl.nextSibling;
            while(true)
            {
                if(row == null)
                {
                    MenuScreen.help.scroll = 0;
                    MenuScreen.help.reset();
                    BaseScreen.resetInput();
                    BaseScreen.idleTime = 0.0f;
                    BaseScreen.setProgress(0.0f);
                    BaseScreen.dirty = true;
                    BattleScreen.resultShown = false;
                    BattleScreen.waitingInput = false;
                    BattleScreen.pendingAnim = false;
                    BattleScreen.aiDone = false;
                    return;
                }
                MenuScreen.gameScreen.detachChild(row);
                row = row.nextSibling;
            }
              
        case 5:
            gs.endTurn();
            break;
              
        case 6:
            Hud.hideAll();
            FormationManager.setFlagOff();
            if(FormationManager.getSpeed(-1) == 2)
            {
                ActionList.setSide(ActionList.newTarget(FormationManager.currentFormation));
                return;
            }
            ActionList.tail().attach(ActionList.newRoot(FormationManager.getIndex()));
            return;
              
        case 13:
            ActionList.setCurrentTarget(0);
            return;
              
        case 14:
            ActionList.setCurrentTarget(FormationManager.getIndex() ^ 1);
            w = ((Widget)ScreenManager.currentScreen()).findChild(5, 33);
            if(w != null)
                w.activate();
            return;
            
        case 15:
            while(ActionList.currentTypeC() == -1)
            {
                ActionList.setCurrentTarget(0);
                BattleScreen.resolveCollisions();
            }
            return;
              
        case 16:
            while(ActionList.currentTypeC() == -1)
            {
                ActionList.setCurrentTarget(1);
                BattleScreen.resolveCollisions();
            }
            return;
            
        case 17:
            i = Counters.countFor(FormationManager.currentFormation, -1);
            if(i != 2)
                i++;
            int stepVal = FormationManager.stepTable[FormationManager.currentFormation][i];
            FormationManager.getCurrent().spawnValue = stepVal;
            FormationManager.getCurrent().spawnFlag = 1;
            FormationManager.getCurrent().timeoutMs = 15000L;
            FormationManager.getCurrent().spawnMode = 1;
            ActionList.current().start();
            ActionList.current().addFlag(2097152);
            ((Widget)ScreenManager.currentScreen()).findChild(5, 33).activate();
            return;
              
        case 25:
            FormationManager.placeSprites(BaseScreen.sprites, 8, false);
            FormationManager.getFormation(0).spawnValue = 0;
            FormationManager.getFormation(1).spawnValue = 0;
            ((Widget)ScreenManager.currentScreen()).findChild(5, 33).activate();
            return;
              
        case 31:
            BallSequence.setup(FormationManager.mode);
            FormationManager.setSlotD(1, BallSequence.getCurrent());
            return;
              
        case 32:
            BallSequence.gameMode = FormationManager.getMode(-1);
            BallSequence.level = FormationManager.getLevel(0);
            BallSequence.setup(FormationManager.mode);
            FormationManager.setSlotD(1, BallSequence.getCurrent());
            MenuScreen2.refreshMenu();
            return;
              
        case 35:
            BattleScreen.loadLevel(FormationManager.snapshots, FormationManager.savedState, FormationManager.savedCounter);
            BattleScreen.phase = 1;
            if(MenuScreen.mode == 2)
                MenuScreen.gameScreen.setScreen(12);
            else
                MenuScreen.gameScreen.setScreen(13);
            ScreenManager.session.tryCollectGarbage();
            break;
              
        case 21:
            MenuScreen2.refreshMenu();
            return;
              
        case 23:
            BaseScreen.cursor = 0;
            ScreenManager.screenId = 13;
            ((BattleScreen)((Widget)ScreenManager.currentScreen()).findChild(10, 0)).setScreen(8);
            return;
              
        case 24:
            ScreenManager.screenId = 14;
            ((BattleScreen)((Widget)ScreenManager.currentScreen()).findChild(10, 0)).setScreen(8);
            return;
              
        case 27:
            ScreenManager.screenId = 11;
            ((BattleScreen)((Widget)ScreenManager.currentScreen()).findChild(10, 0)).setScreen(8);
            return;
              
        case 30:
            ScreenManager.screenId = 15;
            ((BattleScreen)((Widget)ScreenManager.currentScreen()).findChild(10, 0)).setScreen(8);
            return;
              
        case 20:
            WCP20103D.appState = 4;
            ((Widget)ScreenManager.session).invalidate();
            return;
              
        case 29:
            WCP20103D.requestReset();
            return;
              
        case 2:
            Board.paused = true;
            ScreenManager.session.tryCollectGarbage();
            Player2.resetAll();
            return;
              
        case 37:
            Board.applyLevel(lastIndex);
            return;
              
        case 22:
            Player2.resetAll();
            canvasRef.tryCollectGarbage();
            return;
              
        case 26:
            Board.paused = true;
            Hud.hideAll();
            ScreenManager.session.tryCollectGarbage();
            Player2.resetAll();
            Player2.clearAll();
            FormationManager.snapshots = null;
            BattleScreen.phase = 0;
            return;
              
        case 38:
            FormationManager.assignLeader(BaseScreen.sprites[0]);
            BattleScreen.moveMode = 0;
            MenuScreen.gameScreen.setScreen(6);
            return;
        }
    }
    
    public final boolean canFocus() { return false; }
    public final boolean isInteractive() { return true; }
    public final void onChildAdded(Widget child) { }
    public final void onChildRemoved(Widget child) { }
    public final void onKey(int key) { }
    public final void onRelease() { }
    
    public IconWidget(int id, int x, int y, int w, int h)
    {
        super(-1, 9, x, y, w, 0, h);
        textChild = new LabelWidget(-1, 1, 0, 0, 0, 0, h, false, false);
        setFlags(66052, true);
    }
    
    public final void paintIcon(Graphics g, int clipX, int clipY, boolean focused)
    {
        if(textChild != null && iconId != -1 && 
           !stateFlags.hasFlag(8192) && 
           !stateFlags.hasFlag(1024) && 
           !stateFlags.hasFlag(2048))
            textChild.paintAt(g, frame, offsetX, posX, posY, focused);
        if((ScreenManager.overlayFlags & 0x40) != 0)
        Effects.drawOverlayRect(g, boundsX, boundsY, boundsW, boundsH, 16763904);
    }
    
    public final void paintOverlay(Graphics g) { }
    
    public final void resetRenderer() { textChild.state = 0; }
}
