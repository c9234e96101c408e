/*
 * Builds and runs one entry in a menu-driven screen flow. A static table maps each entry id to a
 * category and an optional action id, and create() builds each entry's child widgets (images, text
 * labels or detail panels) according to its id. Of the Widget hooks overridden here, onOpen tells
 * the parent Layout the category, runs side effects for the id and adds a title label. handleKey
 * turns a key press into an int result made by ORing bit fields together, which filterResult and
 * update adjust further for a few ids. The table and manager are shared by every instance, while
 * textId, owner, subIndex and status belong to each item.
 */
package unnamed;

import com.ixtatec.wcp20103d.WCP20103D;

import javax.microedition.lcdui.Graphics;

/**
 * Instances come only from create(), because the constructor is private; several hooks are left
 * empty or return constants.
 */
public final class MenuItem2 extends Widget {
    /**
     * Shared by every item and assigned only through setManager.
     */
    public static ScreenManager manager;

    // Each entry packs flags | id << 8 | category << 16 | (actionId + 1).
    private static final int[] ITEM_TABLE = {
            MenuItem2.encode(0, -1, 4, 0),
            MenuItem2.encode(1, -1, 0, 0),
            MenuItem2.encode(2, -1, 1, 0),
            MenuItem2.encode(3, -1, 2, 0),
            MenuItem2.encode(4, -1, 3, 0),

            MenuItem2.encode(6, 10, 4, 0),
            MenuItem2.encode(7, 12, 4, 0),
            MenuItem2.encode(12, 0, 4, 0),
            MenuItem2.encode(8, 38, 4, 0),
            MenuItem2.encode(38, 0, 4, 0),
            MenuItem2.encode(10, 0, 4, 0),

            MenuItem2.encode(11, -1, 3, 0),
            MenuItem2.encode(13, -1, 4, 0),
            MenuItem2.encode(14, -1, 4, 0),
            MenuItem2.encode(15, 0, 4, 0),
            MenuItem2.encode(16, 15, 4, 0),
            MenuItem2.encode(17, 15, 4, 0),

            MenuItem2.encode(18, 15, 4, 0),
            MenuItem2.encode(20, 15, 4, 0),
            MenuItem2.encode(19, 15, 4, 0),
            MenuItem2.encode(53, 14, 4, 0),
            MenuItem2.encode(34, 14, 4, 0),
            MenuItem2.encode(21, 15, 4, 0),

            MenuItem2.encode(22, 15, 4, 0),
            MenuItem2.encode(23, 15, 4, 0),
            MenuItem2.encode(24, -1, 4, 0),
            MenuItem2.encode(40, 7, 4, 0),
            MenuItem2.encode(41, 40, 4, 0),
            MenuItem2.encode(42, 0, 4, 0),

            MenuItem2.encode(39, 8, 4, 0),
            MenuItem2.encode(33, 14, 4, 0),
            MenuItem2.encode(44, 0, 4, 0),
            MenuItem2.encode(45, 44, 4, 0),
            MenuItem2.encode(46, 45, 4, 0),
            MenuItem2.encode(47, 44, 4, 0),

            MenuItem2.encode(43, 44, 4, 0),
            MenuItem2.encode(28, 42, 4, 0),
            MenuItem2.encode(29, 42, 4, 0),
            MenuItem2.encode(30, 28, 4, 0),
            MenuItem2.encode(51, -1, 6, 0),
            MenuItem2.encode(25, 0, 4, 0),

            MenuItem2.encode(52, 0, 4, 0),
            MenuItem2.encode(54, 17, 4, 0),
            MenuItem2.encode(55, 17, 4, 0),
            MenuItem2.encode(56, 17, 4, 0),
            MenuItem2.encode(57, 33, 4, 0),
    };

    /**
     * When owner is set and subIndex is not -1, onOpen adds state subIndex on owner and onClose
     * removes it; with the defaults of null and -1, both steps are skipped.
     */
    private GameEvent owner = null;
    private int subIndex = -1;
    /**
     * A value of -1 means onOpen builds no title label. create() assigns it for most ids, and
     * setTextId replaces it later.
     */
    private int textId = -1;

    /**
     * Java applies + before << and |, so the low byte holds actionId + 1 and an action of -1 is
     * stored as 0. Example: encode(6, 10, 4, 0) = 6<<8 | 4<<16 | 11 = 0x04060B. For the fields to
     * stay apart, id and actionId + 1 must each fit in 8 bits, and flags must not overlap the bits
     * used by the other fields.
     */
    private static int encode(int id, int actionId, int category, int flags) {
        return flags | id << 8 | category << 16 | actionId + 1;
    }

    /**
     * Returns bits 8 to 15 of entry i; for 0x04060B this is 0x06, so 6.
     */
    private static final int idAt(int i) {
        return (ITEM_TABLE[i] & 0xff00) >> 8;
    }

    /**
     * Searches the table in order and returns the first index whose id matches, or -1 when none
     * does. Every lookup costs a full scan in the worst case.
     */
    private static int indexOf(int id) {
        for (int i = 0; i < ITEM_TABLE.length; i++) {
            if (idAt(i) == id)
                return i;
        }

        return -1;
    }

    /**
     * An id that is not in the table falls back to entry 0, whose stored action byte is 0, so the
     * result is -1. Example: id 6 holds low byte 0x0B, so the result is 11 - 1 = 10.
     */
    private static int actionOf(int id) {
        int i = indexOf(id);
        if (i == -1)
            i = 0;
        return (ITEM_TABLE[i] & 0xff) - 1;
    }

    /**
     * Ids that are not in the table get category 6; the others return bits 16 to 23. For example,
     * id 51 gives 6 and id 0 gives 4.
     */
    public static final int getCategory(int id) {
        int i = indexOf(id);
        if (i == -1)
            return 6;
        return (ITEM_TABLE[indexOf(id)] & 0xff0000) >> 16;
    }

    /**
     * True exactly when the table gives the id a real action (not -1). This is the test handleKey
     * and onSelected use to decide whether Enter triggers that action.
     */
    private static boolean isSpecial(int id) {
        if (actionOf(id) != -1)
            return true;

        return false;
    }

    /**
     * Passes the id, the fixed values 5 and 20, and the bounds to Widget, then forces kind to 5
     * and sets flag bits 66565. status starts at 0 and onOpen sets it to 1.
     */
    private MenuItem2(int id, int x, int y, int w, int h) {
        super(id, 5, x, y, w, h, 20);
        kind = 5;
        setFlag(66565, true);

        status = 0;
    }

    /**
     * Replaces the text of the title label that onOpen adds (the child that findChild(7, 8)
     * returns), so call it only after that label exists. It makes the label visible again with the
     * same show value that onChildClosed uses, and clears flag 8388608 on it.
     */
    public final void setTextId(int id) {
        textId = id;
        char[] chars = Text.get(id);
        LabelWidget text;

        text = (LabelWidget) findChild(7, 8);
        text.setText(chars, false);
        text.show(268435456);
        text.setFlag(8388608, false);
    }

    public static final void setManager(ScreenManager m) {
        manager = m;
    }

    /**
     * Builds an item for the given id: it computes the shared layout numbers, lets the switch
     * attach at most one content child, set textId and sometimes set timer or styleFlags, and
     * finally marks items that have a table action. Children are added with both flags false, and
     * the title label is added later in onOpen.
     */
    public static final MenuItem2 create(int id, int x, int y, int w, int h) {
        MenuItem2 item = new MenuItem2(id, x, y, w, h);

        final int halfWidth = w >> 1;
        final int halfHeight = h >> 1;
        // The content width is the item width minus a margin on each side, but never less than the
        // arrow size. Example: with w 176 and MARGIN 4 it is 168, unless arrowSize() is larger
        // than that.
        final int contentWidth = w - (Widget.MARGIN << 1) > MathUtils.arrowSize() ? w
                - (Widget.MARGIN << 1) : MathUtils.arrowSize();
        // Height left after removing Layout.topMargin from the top and the bottom.
        final int contentHeight = h - (Layout.topMargin << 1);

        final int topMargin = Layout.topMargin;

        switch (id) {

            case 0:
                item.textId = 112;

                item.addChild(ImageWidget.create(0, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                // Uses |= so that bit 0x2000 (8192) is added to styleFlags rather than replacing
                // them. 8192 is the same bit that the final line sets for items with an action.
                item.styleFlags |= 0x2000;
                break;

            case 1:
                // update() reads this timer for ids 1 to 3: once it is at or below zero and the
                // item is in the foreground, it queues key code 53.
                item.timer = 2000;
                item.styleFlags = 1073758240;
                break;

            case 2:
            case 3: {
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, h, contentWidth, 0,
                        33, false, false);

                // The text is chosen when the item is built, so a later change to
                // ScreenManager.restricted does not reach an item that already exists.
                if (ScreenManager.restricted)
                    text.setText(Text.get(-15), false);
                else
                    text.setText(Text.get(110), false);

                item.addChild(text, false, false);
                // Id 2 gets a timer of 2000 and id 3 gets 10000. update() handles both in the same
                // way.
                if (id == 2)
                    item.timer = 2000;
                else
                    item.timer = 10000;
                item.styleFlags = 1073758240;
                break;
            }

            case 4:
                item.textId = 111;

                item.addChild(ImageWidget.create(41, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 6:
                item.textId = 308;

                item.addChild(ImageWidget.create(9, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 7:
                item.textId = 133;

                item.addChild(ImageWidget.create(12, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 8:
            case 12:
                item.textId = 123;

                item.addChild(ImageWidget.create(8, x
                        + halfWidth, y + topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 9:
                item.textId = 118;

                item.addChild(ImageWidget.create(2, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 10:
                item.textId = 18;

                item.addChild(ImageWidget.create(4, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 11:
                item.addChild(ImageWidget.create(40, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 13:
                if (FormationManager.getSpeed(-1) == 0) {
                    // The text id is 42 minus the number of shots left after the current one, and
                    // anything below 40 is set to 37. Example: with SHOT_COUNT 5, index 4 gives
                    // 42, index 2 gives 40 and index 1 gives 39, which becomes 37. When
                    // getSpeed(-1) is not 0, textId stays at -1 and no title label is added.
                    int value = 42 - (BallSequence.SHOT_COUNT - 1 - BallSequence.getIndex());
                    if (value < 40)
                        value = 37;
                    item.textId = value;
                }

                // The detail panel is centred on (halfWidth, halfHeight) and uses the full item
                // width w, not contentWidth.
                item.addChild(new DetailScreen(3, halfWidth, halfHeight, w, contentHeight,
                        3, false, false), false, false);
                break;

            case 14:
                item.textId = 146;

                item.addChild(ImageWidget.create(21, x
                        + halfWidth, topMargin, contentWidth, contentHeight, 1), false, false);
                item.styleFlags = 8192;
                break;

            case 15:
                item.textId = 13;

                item.addChild(ImageWidget.create(5, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 16: {
                item.textId = 52;
                // The label starts one arrow size below the top margin and loses the same amount
                // of height. Each scrolling-text case from here on uses this same shape, with only
                // the text ids differing.
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                text.setText(Text.get(131), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 17:
                item.textId = 123;

                item.addChild(ImageWidget.create(6, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 18: {
                item.textId = 124;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                text.setText(Text.get(193), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 19:
            case 53: {
                item.textId = 73;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                text.setText(Text.get(337), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 20: {
                item.textId = 20;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                // Settings.useAltText is read once, when the item is built, to choose between two
                // texts.
                if (Settings.useAltText)
                    text.setText(Text.get(322), false);
                else
                    text.setText(Text.get(336), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 21:
                item.textId = 302;

                item.addChild(ImageWidget.create(20, x
                        + halfWidth, y + halfHeight, contentWidth
                        - MathUtils.arrowSize() * 2, contentHeight, 3), false, false);
                break;

            case 22: {
                item.textId = 115;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                // Joins the application name, vendor and version from WCP20103D with three text
                // strings, one per line, into a single char array for the label.
                text.setText((WCP20103D.appName + "\n" + WCP20103D.appVendor
                        + "\n" + WCP20103D.appVersion + "\n" + Text.getString(113)
                        + "\n" + Text.getString(117) + "\n" + Text.getString(114))
                        .toCharArray(), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 23: {
                item.textId = 287;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                text.setText(Text.get(286), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 24: {
                int value = 42 - (BallSequence.SHOT_COUNT - 1 - BallSequence.getIndex());
                if (--value < 40)
                    value = 37;
                item.textId = value;

                item.addChild(new DetailScreen(0, halfWidth, halfHeight, w, contentHeight,
                        3, false, false), false, false);
                break;
            }

            case 25:
                item.textId = 79;

                item.addChild(ImageWidget.create(11, x
                        + halfWidth, y + halfHeight, contentWidth
                        - MathUtils.arrowSize() * 2, contentHeight, 3), false, false);
                break;

            case 26:
                item.addChild(ImageWidget.create(24, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 27:
                item.addChild(ImageWidget.create(25, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 28:
                item.textId = 46;

                item.addChild(ImageWidget.create(13, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 29:
                item.textId = 46;

                item.addChild(ImageWidget.create(14, x
                        + halfWidth, y + halfHeight, contentWidth
                        - MathUtils.arrowSize() * 2, contentHeight, 3), false, false);
                break;

            case 30:
                item.textId = 107;

                item.addChild(ImageWidget.create(16, x
                        + halfWidth, y + halfHeight, contentWidth
                        - MathUtils.arrowSize() * 2, contentHeight, 3), false, false);
                break;

            case 31:
                item.addChild(new DetailScreen(7,
                        halfWidth, halfHeight, contentWidth, 0, 3,
                        true, true), false, false);
                item.styleFlags = -1073721312;
                break;

            case 32:
                item.addChild(new DetailScreen(8,
                        halfWidth, halfHeight, contentWidth, 0, 3,
                        true, true), false, false);
                item.styleFlags = -1073721312;
                break;

            case 33:
                item.addChild(ImageWidget.create(30, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 34: {
                item.textId = 3;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, halfHeight,
                        contentWidth, contentHeight, 3, false, false);

                // The text id follows the current formation. Example: formation 2 shows text 270.
                text.setText(Text.get(268 + FormationManager.currentFormation), false);
                item.addChild(text, false, false);
                text.animate(704643072, w);
                break;
            }

            case 35: {
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, halfHeight,
                        contentWidth, contentHeight, 3, true, true);

                text.setText(Text.get(1), false);
                item.addChild(text, false, false);
                item.styleFlags = -1073741792;
                break;
            }

            case 38:
                item.textId = 118;

                item.addChild(ImageWidget.create(32, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 39:
                item.textId = 95;

                item.addChild(new DetailScreen(11, halfWidth,
                        halfHeight, contentWidth, contentHeight, 3, false,
                        false), false, false);
                break;

            case 40:
                item.textId = 93;

                item.addChild(new DetailScreen(9, halfWidth,
                        halfHeight, contentWidth, contentHeight, 3, false,
                        false), false, false);
                break;

            case 41:
                item.textId = 94;

                item.addChild(new DetailScreen(10, halfWidth,
                        halfHeight, contentWidth, contentHeight, 3, false,
                        false), false, false);
                break;

            case 42:
                item.textId = 95;

                item.addChild(new DetailScreen(12, halfWidth,
                        halfHeight, contentWidth, contentHeight, 3, false,
                        false), false, false);
                break;

            case 43:
                item.textId = 102;
                item.addChild(ImageWidget.create(37, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 44:
                item.textId = 116;

                item.addChild(ImageWidget.create(28, x
                        + halfWidth, topMargin, contentWidth, h, 1), false, false);
                break;

            case 45:
                item.textId = 46;

                item.addChild(ImageWidget.create(17, x
                        + halfWidth, y + halfHeight, contentWidth, contentHeight, 3), false, false);
                break;

            case 46:
                // The title follows the current level. Example: level 1 gives text 250, and level
                // 3 gives 252.
                item.textId = 250 + Counters.getLevel() - 1;

                item.addChild(ImageWidget.create(18, x
                        + halfWidth, y + halfHeight, contentWidth, contentHeight, 3), false, false);
                item.styleFlags = -2147471360;
                break;

            case 48:
                item.textId = 30;

                item.addChild(ImageWidget.create(18, x
                        + halfWidth, y + halfHeight, contentWidth, contentHeight, 3), false, false);
                item.styleFlags = -2147471360;
                break;

            case 49:
                item.textId = 102;

                item.addChild(ImageWidget.create(37, x
                        + halfWidth, y + halfHeight, contentWidth, contentHeight, 3), false, false);
                item.styleFlags = -2147471360;
                break;

            case 50:
                item.textId = 48;

                item.addChild(new DetailScreen(13, halfWidth,
                        halfHeight, contentWidth, 0, 3, true, true),
                        false, false);
                item.styleFlags = 12288;
                break;

            case 51:
                item.styleFlags = 1073758240;
                break;

            case 52:
                item.textId = 118;

                item.addChild(ImageWidget.create(39, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            case 54: {
                item.textId = 138;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                text.setText(Text.get(143), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 55: {
                item.textId = 139;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                text.setText(Text.get(141), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 56: {
                item.textId = 140;
                LabelWidget text = new LabelWidget(-1, 1, halfWidth, Layout.topMargin
                        + MathUtils.arrowSize(), contentWidth, contentHeight
                        - MathUtils.arrowSize(), 17, false, false);

                text.setText(Text.get(142), false);
                text.animate(704643072, w);

                item.addChild(text, false, false);
                break;
            }

            case 57:
                // Id 57 takes the debug branch of handleKey for every key code. It gets no
                // children, and flag 128 is set on it.
                item.styleFlags = 1611661311;
                item.setFlag(128, true);
                break;

            case 58:
                item.addChild(ImageWidget.create(26, x
                        + halfWidth, topMargin, contentWidth,
                        contentHeight, 1), false, false);
                break;

            // Ids without a case, such as 47, which is in the table, get no content child and keep
            // textId -1, so onOpen adds no title.
            default:
                break;
        }

        // This must come after the switch, because many cases assign styleFlags outright and would
        // otherwise clear bit 8192. Only items with a table action (for example ids 6, 7 and 8)
        // gain the bit.
        item.styleFlags |= actionOf(id) != -1 ? 8192 : 0;
        return item;
    }

    public final void onShow() {
    }

    /**
     * Items with a table action get soft keys 4. The switch then overrides this for id 0 (5) and
     * ids 31 and 32 (2); none of these three has an action in the table, so nothing is actually
     * replaced.
     */
    public final void onSelected() {
        if (isSpecial(id))
            setSoftKeys(4);

        switch (id) {
            case 0:
                setSoftKeys(5);
                return;
            case 31:
            case 32:
                setSoftKeys(2);
                break;
            default:
                break;
        }
    }

    public final int getProgress() {
        return 0;
    }

    public final void onOpen() {
        // The first child becomes the focus when none is set. The parent must be a Layout, because
        // the cast fails for any other parent; it receives this id's category, or 6 for ids not in
        // the table.
        if (focus == null)
            focus = firstChild;
        ((Layout) parent).setCategory(getCategory(id));

        // onClose only resets status when it is still 1, so status tracks whether the item is
        // currently open.
        status = 1;

        switch (id) {
            case 0:
                SceneManager.drawEffects();

                Player2.reset();

                Board.apply(Settings.mainMode);
                break;

            case 8:
            case 12:
                SceneManager.updateCamera();
                break;

            case 13:
            case 24:
            case 29:
            case 32:
            case 43:
                SceneManager.updateCamera();
                break;

            case 14:
                setSoftKeys(12);
                break;

            case 31:
                BattleScreen.playSound(18, 0);
                break;

            case 39:
            case 40:
            case 42:
                // Clears slot types 0 and 1 and applies the secondary mode to the board before the
                // camera update.
                FormationManager.setSlotType(0, -1);
                FormationManager.setSlotType(1, -1);
                Board.setValue(1, Settings.secondaryMode);

                SceneManager.updateCamera();
                break;

            case 41:
                SceneManager.updateCamera();
                break;

            case 44:
                Counters.active = false;
                break;

            case 51:
                openDialog();
                break;

            default:
                break;
        }
        // This matches the removeState call in onClose; opening adds the state and closing removes
        // it.
        if (subIndex != -1 && owner != null)
            owner.addState(subIndex);

        // The title label is created only once. The findChild check stops a second open from
        // adding a duplicate, and setTextId relies on this same child, which has id 8, spans the
        // full item width and sits at the top margin.
        if (textId != -1 && findChild(7, 8) == null) {
            LabelWidget label = new LabelWidget(8, 1, 0, Layout.topMargin,
                    width, 0, 36, false, false);
            label.setText(Text.get(textId), false);
            label.animate(708837376, width);
            addChild(label, false, false);
        }
    }

    /**
     * Losing selection on id 6 or id 11 returns to the menu.
     */
    public final void onDeselected() {
        if (id == 6 || id == 11)
            returnToMenu();
    }

    /**
     * Id 51 queues key code 53 when it gains focus, the same key that update() queues for the
     * timed ids. Id 13 exits straight away, which here has the same effect as the default.
     */
    public final void onFocus(boolean restored) {
        switch (id) {
            case 13:
                return;
            case 51:
                WCP20103D.screen.queueKeyCode(53);
                break;
            default:
                break;
        }
    }

    /**
     * Mirrors onOpen: the state added there for owner and subIndex is removed here, and an open
     * status falls back to 0.
     */
    public final void onClose() {
        if (subIndex != -1 && owner != null) {
            owner.removeState(subIndex);
        }
        if (status == 1)
            status = 0;
    }

    public final boolean measure() {
        return true;
    }

    public final void onTick() {
    }

    /**
     * Returns an int built from bit fields that the caller reads. Key 14, or any key when the id
     * is 57, goes to the per-id switch. Other keys only do something for key 13; if no case
     * applies, the result is 0.
     */
    public final int handleKey(int keyCode, int count, boolean repeated) {
        int result = 0;

        // Key 13 (while the id is not 57) triggers the table action if there is one, and otherwise
        // acts on slots 5 and 12. A repeated press is ignored for the slot cases but not for the
        // action case.
        if (keyCode != 14 && id != 57) {
            if (keyCode == 13) {
                if (isSpecial(id)) {
                    // Example: id 6 has action 10, so the result is 0x6100000A, with the action id
                    // in the low bits.
                    result = actionOf(id) | 0x20000000 | 0x40000000;

                    result |= 0x1000000;
                } else if (slot == 5 && !repeated) {
                    // Together this is 0x81000014.
                    result = 0x80000014 | 0x1000000;
                } else if (slot == 12 && !repeated) {
                    show(0);
                    result = 0x11000000;
                }
            }
        } else {
            // This value is 0x11000000. Most cases OR more bits into it, but cases 3, 13, 24, 31,
            // 32 and 57 overwrite or mask it.
            result = 285212672;
            switch (id) {
                case 1:
                    // Without multiple languages the result is 0x51000004. With them, an unset
                    // language (-1) gives 0x5100000B and a chosen language gives 0x51000004 again.
                    if (!WCP20103D.multiLang) {
                        result |= 0x40000004;
                        break;
                    }
                    if (Settings.language == -1) {
                        result |= 0x5000000b;
                        break;
                    }
                    result |= 0x50000004;
                    break;

                case 2:
                    result |= 0x50000003;
                    break;

                case 3:
                    // When the screen is ready, this sets the mode, installs a neutral action list
                    // and seeds the ball sequence. The sequence target comes from slot 0, and slot
                    // 1 gets the current ball, before command 2 runs and the board refreshes. Bit
                    // 0x10000000 is already part of the starting value, so the OR leaves the
                    // result unchanged.
                    if (ScreenManager.isReady()) {
                        FormationManager.setMode(1);

                        ActionList.setCurrent(ActionList.newNeutral());
                        BallSequence.target = FormationManager.getSlotType(0);
                        FormationManager.lastMode = 0;
                        BallSequence.setup(FormationManager.lastMode);
                        FormationManager.setSlotType(1, BallSequence.getCurrent());

                        IconWidget.runCommand(2);
                        Board.refresh();

                        result |= 0x10000000;
                        break;
                    }
                    ScreenManager.menuScreen.selectItem(2, 0, true);
                    // Replacing the result drops bit 0x10000000, leaving only 0x01000000 after the
                    // final OR.
                    result = 16777216;
                    break;

                case 13:
                    IconWidget.runCommand(26);
                    // This value is 0x03000000 and already contains the bit that the final OR
                    // adds.
                    result = 50331648;
                    break;

                case 24:
                    IconWidget.runCommand(2);
                    result = 50331648;
                    break;

                case 31:
                case 32:
                    // This replaces the starting value, so after the final OR the result is
                    // 0x4100001E when the speed is 3, and 0x4100001D otherwise.
                    result = 0x40000000 | (FormationManager.getSpeed(-1) == 3 ? 30 : 29);
                    break;

                case 35:
                    if (Settings.language == -1) {
                        result |= 0x5000000b;
                        break;
                    }
                    result |= 0x50000004;
                    break;

                case 51:
                    result |= 0x10000000;
                    break;

                case 57: {
                    // Clears bit 0x10000000, leaving 0x01000000. The exit keys below set that bit
                    // again, and the check after the pages uses it to leave debug mode.
                    result &= 0xefffffff;
                    int dx = 0;
                    int dy = 0;
                    // Each press moves the sprite by 4 units times count. Example: count 3 moves
                    // it 12 units.
                    int step = count * 4;
                    boolean moved = false;
                    if (ScreenManager.debugPage == 13) {
                        // select and move scene objects
                        switch (keyCode) {
                            case 0:
                            case 12:
                                MenuScreen.gameScreen.setScreen(BattleScreen.prevScreenState);
                                result |= 0x10000000;
                                break;
                            case 13:
                                // Moves to the previous ball, wrapping from 0 to mode - 1.
                                // Example: with mode 4, ball 0 becomes 3.
                                if (!repeated) {
                                    BaseScreen.debugBall--;
                                    if (BaseScreen.debugBall < 0) {
                                        BaseScreen.debugBall = FormationManager.mode - 1;
                                    }
                                }
                                break;
                            case 14:
                                if (!repeated) {
                                    BaseScreen.debugBall++;
                                    if (BaseScreen.debugBall >= FormationManager.mode) {
                                        BaseScreen.debugBall = 0;
                                    }
                                    // Returns straight away, so neither the movement code, the
                                    // page checks below nor the final OR runs. The result is
                                    // 0x01000000.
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
                        // Only runs when a ball is selected (debugBall is not -1) and a direction
                        // key gave a non-zero step. The position, the stored offsets and the
                        // sprite's own position all change by the same dx and dy, so they stay in
                        // step.
                        if (moved && BaseScreen.debugBall != -1) {
                            Vector3 position = BaseScreen.sprites[BaseScreen.debugBall].position;
                            position.x += dx;
                            position.y += dy;
                            BaseScreen.sprites[BaseScreen.debugBall].offsetX += dx;
                            BaseScreen.sprites[BaseScreen.debugBall].offsetY += dy;
                            BaseScreen.sprites[BaseScreen.debugBall].setPosition(
                                    position.x, position.y, position.z);
                        }
                    }
                    // Keys 17 and 19 change the current formation's score by +10 and -10; key 0
                    // leaves this page.
                    if (ScreenManager.debugPage == 14) {
                        switch (keyCode) {
                            case 0:
                                MenuScreen.gameScreen.setScreen(BattleScreen.prevScreenState);
                                result |= 0x10000000;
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
                    }
                    // The index stays between 1 and 8. Keys 16 and 18 step it down and up with
                    // wrap-around, and keys 17 and 19 change the selected table value by 5.
                    if (ScreenManager.debugPage == 11) {
                        // pick and tune editor parameters
                        switch (keyCode) {
                            case 12:
                                MenuScreen.gameScreen.setScreen(BattleScreen.prevScreenState);
                                result |= 0x10000000;
                                break;
                            case 16:
                                if (!repeated) {
                                    BaseScreen.debugParam--;
                                    // Stepping down from 1 wraps to 8.
                                    if (BaseScreen.debugParam <= 0) {
                                        BaseScreen.debugParam = 8;
                                    }
                                }
                                break;
                            case 17:
                                BaseScreen.tableParams[BaseScreen.debugParam] += 5;
                                break;
                            case 18:
                                if (!repeated) {
                                    // Stepping up from 8 wraps to 1. Starting from -1 the step
                                    // lands on 0, which is moved on to 1, so index 0 is never
                                    // chosen by this key.
                                    BaseScreen.debugParam++;
                                    if (BaseScreen.debugParam >= 9) {
                                        BaseScreen.debugParam = 1;
                                        break;
                                    }
                                    if (BaseScreen.debugParam == 0) {
                                        BaseScreen.debugParam++;
                                    }
                                }
                                break;
                            case 19:
                                BaseScreen.tableParams[BaseScreen.debugParam] -= 5;
                                break;
                            default:
                                break;
                        }
                        // Runs after every key on this page, including the exit key, so the camera
                        // always matches tableParams and the screen is marked dirty.
                        BaseScreen.applyCameraParams();
                        BaseScreen.dirty = true;
                    }
                    // Any exit key that set bit 0x10000000 also turns off the debug page.
                    if ((result & 0x10000000) != 0)
                        ScreenManager.debugPage = -1;
                    break;
                }

                default:
                    break;
            }

            // Every result from this branch, except the early return above, carries bit
            // 0x01000000.
            result |= 0x1000000;
        }

        return result;
    }

    /**
     * Only id 50 changes a result. If bit 0x10000000 is set, it resets the counters, runs command
     * 2 and returns 0x01000000 instead; any other id gets its result back unchanged.
     */
    public final int filterResult(int result) {
        switch (id) {
            case 50:
                if ((result & 0x10000000) != 0) {
                    Counters.reset();
                    IconWidget.runCommand(2);
                    result = 16777216;
                }
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Drives the timed ids 1, 2 and 3 by queuing key code 53 while timer is at or below zero and
     * the item is in the foreground. It queues the key again on every update for as long as that
     * stays true.
     */
    public final void update(int dt) {
        switch (id) {
            case 1:
            case 2:
            case 3:
                if (timer <= 0 && isForeground()) {
                    WCP20103D.screen.queueKeyCode(53);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws nothing itself; the item's content lives in the child widgets added in create() and
     * onOpen.
     */
    public final void paint(Graphics g, int x, int y, boolean clip) {
    }

    public final void onChildOpened(Widget child) {
    }

    /**
     * For id 24, when the title label (kind 7, id 8) closes, it is shown again with the same value
     * that setTextId uses.
     */
    public final void onChildClosed(Widget child) {
        switch (id) {
            case 24:
                if (child.kind == 7 && child.id == 8)
                    child.show(268435456);
                break;
            default:
                break;
        }
    }

    public final void paintOverlay(Graphics g) {
    }
}
