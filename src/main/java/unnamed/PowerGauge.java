package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PowerGauge extends Widget {
    public static int size = 16;
    public static int startOffset;

    public PowerGauge(int posX, int posY) {
        super(1, 8, posX, posY, 0, 0, 10);
        this.height = startOffset;
        this.width = size;
        this.style = 1879758116;
        this.setAttribute(704643072, this.width * 2);
        this.delay = 500;
        this.timer = this.delay;
        this.setFlags(66183, true);
    }

    public final boolean isEnabled() {
        return true;
    }

    public final int getMinValue() {
        return 0;
    }

    public final void onEnter() {
        if (FormationManager.getCurrentState() == 0) {
            this.setMode(4);
        }

    }

    public final int handleKey(int key, int amount, boolean repeat) {
        switch(BattleScreen2.state) {
            case 1:
                switch(key) {
                    case 10:
                        BattleScreen2.handler.trigger();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        int result = 16777216;
        if (key == 15) {
            key = 14;
        }

        if (key == 17) {
            BattleScreen2.power += amount;
            if (BattleScreen2.power > 1900) {
                BattleScreen2.power = 1900;
            }

            if (BattleScreen2.adjusting) {
                BattleScreen2.powerChanged = true;
            }
        } else if (key == 19) {
            BattleScreen2.power -= amount;
            if (BattleScreen2.power < 16) {
                BattleScreen2.power = 16;
            }

            if (BattleScreen2.adjusting) {
                BattleScreen2.powerChanged = true;
            }
        } else if (key == 14) {
            if (!repeat) {
                MenuScreen.instance.setScreen(11);
                Hud.clear();
                IconWidget.pushCommand(5);
                this.setStateFlag(16, true);
                return 16777216;
            }
        } else if (key == 12) {
            MenuScreen.instance.setScreen(0);
            result |= 268435456;
        } else if (key == 3) {
            result = 0;
        }

        return result;
    }

    public final int adjustValue(int value) {
        return value;
    }

    public final void onRelease() {
    }

    public final void onPress() {
        this.setMode(-1);
    }

    public final void onExit() {
        this.setMode(-1);
    }

    public final boolean canDrag() {
        return false;
    }

    public final void onDragStart() {
    }

    public final void onFocus() {
        if (FormationManager.getCurrentState() == 0) {
            this.setMode(4);
        }

        this.setEvent(1073741858);
    }

    public final void onActiveChange(boolean active) {
        if (FormationManager.getCurrentState() == 0) {
            BattleScreen2.powerChanged = true;
            BattleScreen2.adjusting = false;
        }

    }

    public final void onValueChange(int value) {
    }

    public final void paint(Graphics graphics, int left, int top, boolean focused) {
        // fill height proportional to the current power
        int fill = BattleScreen2.power * getImageHeight(1073741829) / 1900;
        graphics.setClip(this.x, this.y + (this.height >> 1) + (getImageHeight(1073741829) >> 1) - fill + 0, this.width, fill);
        drawImage(graphics, 1073741829, left, top + 0, this.anchor);
        Text.resetClip(graphics);
        drawImage(graphics, 1073741825, left, top + 0, this.anchor);
    }

    public final void onChildAdded(Widget child) {
    }

    public final void onChildRemoved(Widget child) {
    }

    public final void paintOverlay(Graphics graphics) {
    }
}
