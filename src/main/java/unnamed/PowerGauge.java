/*
 * Draws a vertical shot-power bar and turns key presses into changes of the shared
 * BattleScreen.shotPower, which handleKey keeps between 16 and 1900. Soft keys are shown on open
 * and select only when FormationManager reports controller 0, and cleared on close and deselect.
 * paint scales the fill to the current power, and handleKey's return value carries result bits
 * back to its caller.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PowerGauge extends Widget {
    public static int size = 16;
    public static int gaugeHeight;

    public PowerGauge(int posX, int posY) {
        super(1, 8, posX, posY, 0, 0, 10);
        this.height = gaugeHeight;
        this.width = size;
        this.styleFlags = 1879758116;
        this.animate(704643072, this.width * 2);
        this.delay = 500;
        this.timer = this.delay;
        this.setFlag(66183, true);
    }

    public final boolean measure() {
        return true;
    }

    public final int getProgress() {
        return 0;
    }

    public final void onSelected() {
        if (FormationManager.getCurrentController() == 0) {
            this.setSoftKeys(4);
        }

    }

    public final int handleKey(int key, int amount, boolean repeat) {
        // In screen state 1, key 10 toggles spin and processing then continues, so that key still
        // returns the default result.
        switch(BattleScreen.screenState) {
            case 1:
                switch(key) {
                    case 10:
                        BattleScreen.hud.toggleSpin();
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        int result = 16777216;
        // Key 15 is handled exactly as key 14.
        if (key == 15) {
            key = 14;
        }

        if (key == 17) {
            BattleScreen.shotPower += amount;
            if (BattleScreen.shotPower > 1900) {
                BattleScreen.shotPower = 1900;
            }

            // While the game waits for input, a power change asks for the guide to be redrawn.
            if (BattleScreen.waitingInput) {
                BattleScreen.guideRefreshPending = true;
            }
        } else if (key == 19) {
            BattleScreen.shotPower -= amount;
            if (BattleScreen.shotPower < 16) {
                BattleScreen.shotPower = 16;
            }

            if (BattleScreen.waitingInput) {
                BattleScreen.guideRefreshPending = true;
            }
        } else if (key == 14) {
            // A repeated key 14 falls through and returns the default result without switching
            // screens.
            if (!repeat) {
                MenuScreen.gameScreen.setScreen(11);
                Hud.clear();
                IconWidget.pushCommand(5);
                this.setOption(16, true);
                return 16777216;
            }
        } else if (key == 12) {
            MenuScreen.gameScreen.setScreen(0);
            // Key 12 returns the default bit plus bit 28; key 3 below returns 0.
            result |= 268435456;
        } else if (key == 3) {
            result = 0;
        }

        return result;
    }

    public final int filterResult(int value) {
        return value;
    }

    public final void onRelease() {
    }

    public final void onDeselected() {
        this.setSoftKeys(-1);
    }

    public final void onClose() {
        this.setSoftKeys(-1);
    }

    public final boolean isBusy() {
        return false;
    }

    public final void onDragStart() {
    }

    public final void onOpen() {
        if (FormationManager.getCurrentController() == 0) {
            this.setSoftKeys(4);
        }

        this.setIcon(1073741858);
    }

    public final void onFocus(boolean active) {
        if (FormationManager.getCurrentController() == 0) {
            // Focus from controller 0 requests a guide refresh and clears waitingInput, so later
            // power keys no longer set the refresh flag until waitingInput becomes true again.
            BattleScreen.guideRefreshPending = true;
            BattleScreen.waitingInput = false;
        }

    }

    public final void update(int dt) {
    }

    public final void paint(Graphics graphics, int x, int y, boolean focused) {
        // fill height proportional to the current power
        int barHeight = measureHeight(1073741829) > 0 ? measureHeight(1073741829) : this.height;
        // Integer scaling: power 950 on a 40-pixel bar fills 20 pixels, and the minimum 16 fills 0
        // on any bar shorter than 119 pixels.
        int fill = BattleScreen.shotPower * barHeight / 1900;
        int boxX = x - this.width;
        // The bar's right edge sits at x and it is centred vertically on y.
        int boxY = y - (barHeight >> 1);
        graphics.setColor(0x202830);
        graphics.fillRect(boxX, boxY, this.width, barHeight);
        // Clipping to the bottom fill pixels makes the coloured fill and the icon drawn next show
        // only in the filled part, which grows upward.
        graphics.setClip(boxX, boxY + barHeight - fill, this.width, fill);
        // 633 and 1266 split the 1900 range into thirds: green, then yellow, then red.
        graphics.setColor(BattleScreen.shotPower < 633 ? 0x30C030 : BattleScreen.shotPower < 1266 ? 0xE0C020 : 0xE03020);
        graphics.fillRect(boxX + 2, boxY + barHeight - fill, this.width - 4, fill);
        drawIcon(graphics, 1073741829, x, y + 0, this.anchor);
        // The clip is reset before the outline and the last icon so they draw over the whole bar.
        Text.resetClip(graphics);
        graphics.setColor(0xFFFFFF);
        graphics.drawRect(boxX, boxY, this.width - 1, barHeight - 1);
        drawIcon(graphics, 1073741825, x, y + 0, this.anchor);
    }

    public final void onChildOpened(Widget child) {
    }

    public final void onChildClosed(Widget child) {
    }

    public final void paintOverlay(Graphics graphics) {
    }
}
