/*
 * Builds and lays out a panel of child widgets whose contents depend on the panel's id, and
 * scrolls it when the content is taller than the panel. Children are created lazily: onOpen calls
 * ensureBuilt, which runs buildItems once, and onClose clears the built flag and releases the
 * children, so the next open rebuilds them from current game state. measure groups children into
 * rows, records each row's height in a shared static table and sizes the panel. In measuring mode
 * it also rewrites each child's y into an absolute position. handleKey moves scrollY within the
 * content, paint draws arrows while content lies above or below, and the child open and close
 * callbacks chain label reveals for ids 0 and 3.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

// Scrollable panel whose content is chosen by its tag.
public final class DetailScreen extends Widget {
    /**
     * Row heights from the latest measure call. The array is static, so every instance shares it,
     * and each measure call refills it from slot 0.
     */
    private static int[] childHeights = new int[20];
    /**
     * After measure this points one past the last filled row slot.
     */
    private static int heightIndex = 0;
    /**
     * Total height of all rows, set by measure and compared with height by scrolling and painting.
     */
    private int contentHeight = 0;
    /**
     * When true, measure stacks children as rows and rewrites their y. buildItems clears it for
     * ids 0, 3 and 9 to 12, whose children are placed at fixed positions.
     */
    private boolean measuring = true;
    /**
     * Keeps buildItems from running more than once per open; onClose resets it.
     */
    private boolean built = false;

    /**
     * Passes kind 11 to the base widget and sets the two flags from enableTop and enableBottom
     * independently. The starting animation uses ScreenManager's shared slide distance.
     */
    public DetailScreen(int id, int left, int top, int width, int height, int anchor, boolean enableTop, boolean enableBottom) {
        super(id, 11, left, top, width, height, anchor);
        styleFlags = 537919487;
        setFlag(8192, enableTop);
        setFlag(16384, enableBottom);
        setFlag(102528, true);
        animate(708837376, ScreenManager.slideDistance);
    }

    /**
     * onOpen calls this before relayout, so the children exist before they are measured.
     */
    public final void ensureBuilt() {
        if (!built) {
            buildItems();
        }
    }

    // Creates the child widgets for this panel's id.
    private void buildItems() {
        // One-slot argument array that cases 7 and 8 reuse with Text.format.
        int[] textArgs = new int[1];
        // Children given halfWidth as their x sit at the panel's horizontal centre.
        int halfWidth = width >> 1;
        // The input field is 90 percent of the panel width, e.g. 180 for a width of 200.
        int listWidth = width * 90 / 100;
        // Each id selects a layout. Other ids add no children but are still marked built.
        switch (id) {
            case 0:
            case 3: {
                animate(0, 0);
                // Slot types 0 and 1 choose the images for the first and last labels below.
                int slotA = FormationManager.getSlotType(0);
                int slotB = FormationManager.getSlotType(1);

                Widget nameLabel = new LabelWidget(4, 1, 5, Text.lineHeight + 10, 0, 0, 20, false, false);
                // In id 3, the first label's animation is cleared when the speed query for -1
                // returns 0.
                if (id == 3 && FormationManager.getSpeed(-1) == 0) {
                    nameLabel.animate(0, 0);
                }
                nameLabel.setImage(0x20000000 | Widget.getImageId(slotA, false), 0, 0);
                addChild(nameLabel, false, false);

                LabelWidget arrowLabel = new LabelWidget(9, 1, width >> 1, height >> 1, width, 0, 3, false, false);
                arrowLabel.setText(Text.get(21), false);
                if (id == 3) {
                    arrowLabel.animate(704643072, width >> 1);
                    arrowLabel.setFlag(512, true);
                }
                addChild(arrowLabel, false, false);

                // This label's width is zeroed after construction, before its animation and image
                // are set.
                Widget slotLabel = new LabelWidget(5, 1, width - 5, height - Text.lineHeight - 5, 0, 0, 40, false, false);
                slotLabel.width = 0;
                slotLabel.animate(704643072, width >> 1);
                if (id == 3) {
                    slotLabel.setFlag(512, true);
                } else {
                    // In id 0 this label gets a delay of 1000; in id 3 it gets flag 512 instead.
                    slotLabel.delay = 1000;
                }
                slotLabel.setImage(0x20000000 | Widget.getImageId(slotB, false), 0, 0);
                addChild(slotLabel, false, false);
                // These labels already have absolute positions, so measure must not restack them.
                measuring = false;
                // Id 3 keeps the per-label animations set above. Id 0 replaces them with the
                // sequence below, looking the labels up by kind 7 and ids 4, 5 and 9.
                if (id == 3) {
                    break;
                }
                animate(0, 0);
                findChild(7, 4).animate(571473920, width >> 1);
                findChild(7, 5).animate(704643072, width >> 1);
                findChild(7, 9).animate(605028352, height);
                break;
            }

            case 1: {
                animate(0, 0);
                // The parent must be a MenuItem. Its index offsets every text id here, e.g. index
                // 2 reads title 252 and description 270.
                int itemIndex = ((MenuItem) parent).index;
                LabelWidget titleLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                titleLabel.setText(Text.get(250 + itemIndex), false);
                addChild(titleLabel, false, false);
                // Level icons are square cells of size rowH, and the level picks the horizontal
                // offset into the image, e.g. level 1 with rowH 16 gives offset 16.
                int rowH = Widget.getImageSize(1073741835);
                int level;
                // A level of -1 adds no icon.
                if ((level = Counters.getLevel(itemIndex, -1)) != -1) {
                    Widget levelIcon = new LabelWidget(-1, 1, halfWidth, 0, rowH, rowH, 17, false, false);
                    levelIcon.setImage(1073741835, level * rowH, 0);
                    levelIcon.width = rowH;
                    addChild(levelIcon, false, false);
                }
                LabelWidget valueLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                valueLabel.setText(Text.format(29, new int[]{Counters.getValue(itemIndex)}), false);
                addChild(valueLabel, false, false);
                // The next-target line appears only for levels -1, 0 and 1, so challengeLimits is
                // read at columns 0 to 2 and text ids 296 to 298.
                if (Counters.getLevel(itemIndex, -1) < 2 && Counters.getLevel(itemIndex, -1) > -2) {
                    LabelWidget nextLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                    nextLabel.setText(Text.format(109, new int[]{
                            296 + (Counters.getLevel(itemIndex, -1) + 1),
                            FormationManager.challengeLimits[itemIndex][Counters.getLevel(itemIndex, -1) + 1]
                    }), false);
                    addChild(nextLabel, false, false);
                }
                // The y of 5 adds a 5-pixel gap above the description when measure stacks the
                // rows.
                LabelWidget descLabel = new LabelWidget(-1, 1, halfWidth, 5, width, 0, 17, false, false);
                descLabel.setText(Text.get(268 + itemIndex), false);
                addChild(descLabel, false, false);
                break;
            }

            case 4: {
                animate(0, 0);
                LabelWidget descLabel = new LabelWidget(-1, 1, halfWidth, 0, width, height, 17, false, false);
                // A single description text spanning the full panel height, chosen from 199 by the
                // parent item's index.
                descLabel.setText(Text.get(199 + ((MenuItem) parent).index), false);
                addChild(descLabel, false, false);
                break;
            }

            case 5:
            case 13: {
                // The prompt spans the panel width with a 10-pixel margin on each side.
                LabelWidget promptLabel = new LabelWidget(-1, 1, 10, 0, width - 20, 0, 20, false, false);
                promptLabel.setText(Text.get(318), false);
                addChild(promptLabel, false, false);
                LabelWidget inputLabel = new LabelWidget(0, 2, halfWidth, 0, listWidth, Text.lineHeight, 17, true, false);
                inputLabel.setInputMode(2);
                addChild(inputLabel, false, true);
                // Id 13 prefills the field, then adds a line for each non-zero count among indices
                // 0 to 16.
                if (id == 13) {
                    inputLabel.setText(Player3.oddGlyphs(FormationManager.getIndex()), false);
                    for (int idx = 0; idx <= 16; idx++) {
                        if (Counters.getCount(idx) != 0) {
                            LabelWidget countLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                            int[] countArgs = {Counters.getCount(idx)};
                            int textId = 103;
                            // Index 16 uses text 105 instead of 103 when the counter mode is 1.
                            if (idx == 16 && Counters.getMode() == 1) {
                                textId = 105;
                            }
                            countLabel.setText(Text.format(textId, countArgs), false);
                            addChild(countLabel, false, false);
                        }
                    }
                }
                break;
            }

            case 7: {
                LabelWidget titleLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                titleLabel.setText(Text.get(290), false);
                addChild(titleLabel, false, false);
                // The level comes from the current formation and the first slot's score.
                int level = Counters.getLevel(FormationManager.currentFormation, FormationManager.getSlot(0).getScore());
                // When speed is 2, a negative level is clamped to 0 and used for the text.
                // Otherwise the text uses the current level, and the icon below still uses level.
                if (FormationManager.getSpeed(-1) == 2) {
                    level = level >= 0 ? level : 0;
                    textArgs[0] = level + 296;
                } else {
                    textArgs[0] = Counters.getCurrentLevel() + 296;
                }
                LabelWidget levelLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                levelLabel.setText(Text.format(292, textArgs), false);
                addChild(levelLabel, false, false);
                int rowH = Widget.getImageSize(1073741835);
                Widget levelIcon = new LabelWidget(-1, 1, halfWidth, 0, rowH, rowH, 17, false, true);
                levelIcon.setImage(1073741835, level * rowH, 0);
                levelIcon.width = rowH;
                addChild(levelIcon, false, false);
                break;
            }

            case 8: {
                // A height of 0 makes measure size the panel to its content.
                height = 0;
                // The first line shows the slot's score field and the second the value from
                // getScore, both passed through the reused argument array.
                textArgs[0] = FormationManager.getSlot(0).score;
                LabelWidget scoreLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                scoreLabel.setText(Text.format(303, textArgs), false);
                addChild(scoreLabel, false, false);
                textArgs[0] = FormationManager.getSlot(0).getScore();
                LabelWidget gradeLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                gradeLabel.setText(Text.format(27, textArgs), false);
                addChild(gradeLabel, false, false);
                break;
            }

            case 9:
            case 10:
            case 11:
            case 12: {
                // Ids 9 to 12 map to image ids 33 to 36.
                int imageId = 33 + (id - 9);
                int buttonSize = Widget.buttonSize;
                int extraGap = 0;
                int listHeight;
                // The list takes five rows of line height plus 5, with an extra gap of 5 only when
                // list, icon, a title line and 10 more fit. Example: lineHeight 15 and iconSize 40
                // give 100 + 40 + 15 + 10 = 165. Height 170 gets the gap, height 160 keeps the
                // 100-pixel list without it, and height 150 shrinks the list to 150 - 40 - 10 - 15
                // = 85.
                if (5 * (5 + Text.lineHeight) + Widget.iconSize + Text.lineHeight + 10 < height) {
                    listHeight = 5 * (5 + Text.lineHeight);
                    extraGap = 5;
                } else if (5 * (5 + Text.lineHeight) + Widget.iconSize + Text.lineHeight < height) {
                    listHeight = 5 * (5 + Text.lineHeight);
                } else {
                    listHeight = height - Widget.iconSize - 10 - Text.lineHeight;
                }
                LabelWidget titleLabel = new LabelWidget(2, 1, width >> 1, 0, width, 0, 17, false, false);
                // The title is the even glyph text, a space, then the odd glyph text for index 0.
                String oddText = new String(Player3.oddGlyphs(0));
                String titleText = new String(Player3.evenGlyphs(0));
                titleText = titleText.concat(" ".toString());
                titleText = titleText.concat(oddText);
                titleLabel.setText(titleText.toCharArray(), false);
                addChild(titleLabel, false, false);
                // Content below the title starts at one line height plus the extra gap.
                int rowH = 0 + (Text.lineHeight + extraGap);
                Widget closeButton = new LabelWidget(3, 1, width - 5, rowH, buttonSize, buttonSize, 24, false, false);
                closeButton.width = buttonSize;
                closeButton.setImage(536870912, 0, 0);
                addChild(closeButton, false, false);
                // The list fills the width left of the close button and takes the computed
                // listHeight.
                Widget listWidget = ImageWidget.create(38, 5, rowH, width - buttonSize - 10, buttonSize, 20);
                listWidget.height = listHeight;
                listWidget.animate(0, 0);
                addChild(listWidget, false, false);
                // The picture is centred below the list, separated from it by the extra gap.
                ImageWidget picture = ImageWidget.create(imageId, width >> 1, rowH + (listHeight + extraGap), 0, Widget.iconSize, 17);
                picture.animate(0, 0);
                addChild(picture, false, true);
                // Positions here are already absolute, so measure only sizes the panel.
                measuring = false;
                break;
            }

            case 14:
            case 15: {
                // Id 15 aligns the controls against the panel's right edge, and id 14 lays out the
                // same controls from the left edge.
                if (id == 15) {
                    addChild(new LabelWidget(3, 1, width, 0, Widget.iconSize, Widget.iconSize, 24, false, false), false, false);
                    // A y of -1 makes measure put the button on the previous child's row instead
                    // of starting a new row.
                    LabelWidget minusButton = new LabelWidget(11, 1, width - Widget.iconSize, -1, Widget.getImageSize(1073741847), Widget.getImageSize(1073741847), 40, false, false);
                    minusButton.setImage(1073741847, 0, 0);
                    addChild(minusButton, false, false);
                    LabelWidget plusButton = new LabelWidget(12, 1, width - Widget.iconSize, -1, Widget.getImageSize(1073741848), Widget.getImageSize(1073741848), 40, false, false);
                    plusButton.setImage(1073741848, 0, 0);
                    addChild(plusButton, false, false);
                    ButtonWidget bar = new ButtonWidget(0, width, 0, 24, 6, true);
                    bar.setup();
                    addChild(bar, false, false);
                    LabelWidget scaleLabel = new LabelWidget(13, 1, width, 0, width, 0, 24, false, false);
                    // The scale label starts at x1 and, unlike the other labels, passes true to
                    // setText.
                    scaleLabel.setText(new String("x1").toCharArray(), true);
                    addChild(scaleLabel, false, false);
                    break;
                }
                addChild(new LabelWidget(3, 1, 0, 0, Widget.iconSize, Widget.iconSize, 20, false, false), false, false);
                // The minus and plus buttons sit just right of the icon, on its row.
                int rowH = Widget.iconSize;
                LabelWidget minusButton = new LabelWidget(11, 1, rowH, -1, Widget.getImageSize(1073741847), Widget.getImageSize(1073741847), 36, false, false);
                minusButton.setImage(1073741847, 0, 0);
                addChild(minusButton, false, false);
                LabelWidget plusButton = new LabelWidget(12, 1, rowH, -1, Widget.getImageSize(1073741848), Widget.getImageSize(1073741848), 36, false, false);
                plusButton.setImage(1073741848, 0, 0);
                addChild(plusButton, false, false);
                ButtonWidget bar = new ButtonWidget(0, 0, 0, 20, 6, true);
                bar.setup();
                addChild(bar, false, false);
                LabelWidget scaleLabel = new LabelWidget(13, 1, 0, 0, width, 0, 20, false, false);
                scaleLabel.setText(new String("x1").toCharArray(), true);
                addChild(scaleLabel, false, false);
                break;
            }

            case 16: {
                animate(0, 0);
                // The parent's index selects the title from 138 and the limitTable row.
                int itemIndex = ((MenuItem) parent).index;
                LabelWidget titleLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                titleLabel.setText(Text.get(138 + itemIndex), false);
                addChild(titleLabel, false, false);
                int rowH = Widget.getImageSize(1073741835);
                Widget levelIcon = new LabelWidget(-1, 1, halfWidth, 0, rowH, rowH, 17, false, false);
                // The icon offset is the current level times the cell size.
                levelIcon.setImage(1073741835, Counters.getCurrentLevel() * rowH, 0);
                levelIcon.width = rowH;
                addChild(levelIcon, false, false);
                // A current level of -2 shows only the single text below, in place of the value,
                // next-target and description lines.
                if (Counters.getCurrentLevel() == -2) {
                    LabelWidget lockedLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                    lockedLabel.setText(Text.format(108, new int[]{249 + (itemIndex + 1) * 5}), false); // the 5th/10th/15th challenge (Counters)
                    addChild(lockedLabel, false, false);
                } else {
                    LabelWidget valueLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                    valueLabel.setText(Text.format(29, new int[]{Counters.getCurrentValue()}), false);
                    addChild(valueLabel, false, false);
                    // The next target is shown below level 2 and read from limitTable at the
                    // following level, e.g. level 0 reads column 1 and text 297.
                    if (Counters.getCurrentLevel() < 2) {
                        LabelWidget nextLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                        nextLabel.setText(Text.format(109, new int[]{
                                296 + (Counters.getCurrentLevel() + 1),
                                FormationManager.limitTable[itemIndex][Counters.getCurrentLevel() + 1]
                        }), false);
                        addChild(nextLabel, false, false);
                    }
                    LabelWidget descLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                    descLabel.setText(Text.get(283 + itemIndex), false); // the arcade modes' texts follow the 15 challenges'
                    addChild(descLabel, false, false);
                }
                break;
            }

            case 17: {
                animate(0, 0);
                int itemIndex = ((MenuItem) parent).index;
                LabelWidget titleLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                titleLabel.setText(Text.get(208 + itemIndex), false);
                addChild(titleLabel, false, false);
                int rowH = Widget.getImageSize(1073741835);
                Widget resultIcon = new LabelWidget(-1, 1, halfWidth, 0, rowH, rowH, 17, false, false);
                // The achievement check picks an offset of 2 cells or -2 cells in the icon image.
                if (Checker.isAchieved(itemIndex)) {
                    resultIcon.setImage(1073741835, 2 * rowH, 0);
                } else {
                    resultIcon.setImage(1073741835, -2 * rowH, 0);
                }
                resultIcon.width = rowH;
                addChild(resultIcon, false, false);
                LabelWidget descLabel = new LabelWidget(-1, 1, halfWidth, 0, width, 0, 17, false, false);
                descLabel.setText(Text.get(229 + itemIndex), false);
                addChild(descLabel, false, false);
                break;
            }

            default:
                break;
        }
        // Set even for ids with no layout, so ensureBuilt never retries them.
        built = true;
    }

    /**
     * Shows the item's image on the kind 7 id 3 child, or the image for 10 while the item is
     * locked. The kind 7 id 2 label gets "even text, space, odd text", or an empty string while
     * locked, and is then relaid out. Finally every MenuItem under the kind 2 id 38 child
     * reinitialises its progress, so that list must exist and hold only MenuItems.
     */
    public final void setState(int itemIndex) {
        if (Checker.isUnlocked(itemIndex)) {
            findChild(7, 3).setImage(0x20000000 | Widget.getImageId(itemIndex, false), 0, 0);
        } else {
            findChild(7, 3).setImage(0x20000000 | Widget.getImageId(10, false), 0, 0);
        }
        String oddText = new String(Player3.oddGlyphs(itemIndex));
        String evenText = new String(Player3.evenGlyphs(itemIndex));
        String prefix = new StringBuffer().append(evenText).append(" ").toString();
        String fullText = new StringBuffer().append(prefix).append(oddText).toString();
        if (Checker.isUnlocked(itemIndex)) {
            ((LabelWidget) findChild(7, 2)).setText(fullText.toCharArray(), false);
        } else {
            ((LabelWidget) findChild(7, 2)).setText("".toCharArray(), false);
        }
        ((LabelWidget) findChild(7, 2)).relayout();
        // Walks the sibling chain through next until it ends.
        for (MenuItem menuItem = (MenuItem) findChild(2, 38).firstChild; menuItem != null; menuItem = (MenuItem) menuItem.next) {
            menuItem.initProgress();
        }
    }

    /**
     * Animates the kind 7 id 5 label over the panel height, then hides it.
     */
    public final void hideSlotLabel() {
        Widget slotLabel = (LabelWidget) findChild(7, 5);
        slotLabel.animate(738197504, height);
        slotLabel.hide(0);
    }

    public final int getProgress() {
        return 0;
    }

    /**
     * Selection, deselection, pause and resume need no handling here.
     */
    public final void onSelected() {
    }

    public final void onDeselected() {
    }

    public final void onPause() {
    }

    public final void onResume() {
    }

    /**
     * Keys 17 and 19 move scrollY by step only when content overflows, clamped between 0 and
     * contentHeight - height. Example: contentHeight 300, height 200, scrollY 90 and step 20
     * scrolling down give 110, clamped to 100. Other keys and repeat are ignored, and the result
     * is always 0.
     */
    public final int handleKey(int key, int step, boolean repeat) {
        switch (key) {
            case 17: // scroll up
                if (contentHeight > height) {
                    scrollY -= step;
                    if (scrollY < 0) {
                        scrollY = 0;
                    }
                }
                break;
            case 19: // scroll down
                if (contentHeight > height) {
                    scrollY += step;
                    if (scrollY > contentHeight - height) {
                        scrollY = contentHeight - height;
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Returns the value unchanged.
     */
    public final int filterResult(int value) {
        return value;
    }

    public final boolean measure() {
        // The shared table is reset on each call, because any instance may have written it last.
        heightIndex = 0;
        childHeights[heightIndex] = 0;
        int total = 0;
        Widget child = firstChild;
        int rowStart = 0;
        while (child != null) {
            if (child.y != -1) {
                // In measuring mode a child with a y of its own starts a row whose height is that
                // y plus the child's height. Its y is kept as the starting offset for the -1
                // children that follow.
                if (measuring) {
                    childHeights[heightIndex] = child.height + child.y;
                    rowStart = child.y;
                } else if (child.height + child.y > childHeights[heightIndex]) {
                    int adjusted = child.y;
                    if ((child.anchor & 0x20) != 0) {
                        adjusted -= child.height;
                    } else if ((child.anchor & 2) != 0) {
                        adjusted -= child.height >> 1;
                    }
                    childHeights[heightIndex] = child.height + adjusted;
                }
            } else {
                // A child with y -1 can only enlarge the current row, up to its height plus the
                // row's starting offset.
                childHeights[heightIndex] = (childHeights[heightIndex] > child.height + rowStart ? childHeights[heightIndex] : child.height + rowStart);
            }
            child = child.next;
            // A row's height is added to the total only when the next child opens a new row; the
            // last row is added after the loop.
            if (measuring && child != null && child.y != -1) {
                total += childHeights[heightIndex];
                heightIndex++;
            }
        }
        total += childHeights[heightIndex];
        heightIndex++;
        contentHeight = total;
        // A zero height takes the full content height, and a measuring panel also shrinks to
        // content that fits. When content overflows, the visible height drops by two arrow sizes,
        // and flag bits are set.
        if (height == 0) {
            height = contentHeight;
        } else if (contentHeight <= height && measuring) {
            height = contentHeight;
        } else if (contentHeight > height) {
            height -= MathUtils.arrowSize() * 2;
            setFlag(98436, true);
        }
        if (measuring) {
            // Turn the relative offsets into positions within the stacked rows.
            int y = 0;
            // heightSlot follows the same row grouping as the first loop, so the children must be
            // in the order they were measured in.
            int heightSlot = 0;
            int rowTop = 0;
            Widget w = firstChild;
            while (w != null) {
                // A y of -1 reuses the previous child's y, putting the child on the same row.
                if (w.y >= 0) {
                    y = rowTop + w.y;
                }
                w.y = y;
                // Bit 2 moves the child down to the middle of its row, and bit 0x20 to its bottom.
                // Example: row height 30 at offset 0 with bit 2 gives y 15.
                if ((w.anchor & 2) != 0) {
                    w.y += childHeights[heightSlot] >> 1;
                } else if ((w.anchor & 0x20) != 0) {
                    w.y += childHeights[heightSlot];
                }
                if ((w = w.next) != null && w.y >= 0) {
                    rowTop += childHeights[heightSlot++];
                }
            }
        }
        return true;
    }

    public final void paintOverlay(Graphics g) {
    }

    /**
     * Children are built before relayout so the layout includes them.
     */
    public final void onOpen() {
        ensureBuilt();
        setOption(8192, true);
        relayout();
    }

    /**
     * Id 3 restarts its own animation and replays the three label animations across the full
     * width. Other ids do nothing.
     */
    public final void onFocus(boolean restored) {
        switch (id) {
            case 3:
                animate(0, 0);
                findChild(7, 4).animate(571473920, width);
                findChild(7, 5).animate(704643072, width);
                findChild(7, 9).animate(605028352, height);
                break;
            case 11:
                return;
            default:
                break;
        }
    }

    /**
     * Clearing built lets the next onOpen rebuild the children from current state after they are
     * released.
     */
    public final void onClose() {
        built = false;
        releaseChildren();
    }

    public final void update(int dt) {
    }

    /**
     * Draws only the scroll arrows: one above the clip area while scrolled down, and one below it
     * while content remains below.
     */
    public final void paint(Graphics g, int x, int y, boolean selected) {
        if (contentHeight > height) {
            if (scrollY > 0) {
                MathUtils.drawArrow(g, x, clipY - MathUtils.arrowSize(), 2, MathUtils.arrowSize(), 16777215);
            }
            if (scrollY < contentHeight - height) {
                MathUtils.drawArrow(g, x, clipY + clipH + MathUtils.arrowSize(), 4, MathUtils.arrowSize(), 16777215);
            }
        }
    }

    /**
     * For id 3 the labels open in a chain. Opening id 4 shows id 9, opening id 9 shows id 5, and
     * opening id 5 gives the menu screen's kind 5 id 13 child new style flags and soft keys 2.
     * Each step first stops that label's animation. For id 0, opening the kind 7 id 7 label starts
     * a slide and updates the id 24 child the same way.
     */
    public final void onChildOpened(Widget child) {
        switch (id) {
            case 0:
                if (child.kind == 7 && child.id == 7) {
                    child.animate(704643072, width >> 1);
                    ScreenManager.menuScreen.findChild(5, 24).styleFlags = -1073713120;
                    ScreenManager.menuScreen.findChild(5, 24).setSoftKeys(2);
                }
                break;
            case 3:
                if (child.kind == 7) {
                    if (((LabelWidget) child).id == 4) {
                        child.animate(0, 0);
                        Widget nextLabel;
                        if ((nextLabel = (LabelWidget) findChild(7, 9)) != null) {
                            nextLabel.show(0);
                        }
                    } else if (child.id == 9) {
                        child.animate(0, 0);
                        Widget nextLabel;
                        if ((nextLabel = (LabelWidget) findChild(7, 5)) != null) {
                            nextLabel.show(0);
                        }
                    } else if (((LabelWidget) child).id == 5) {
                        child.animate(0, 0);
                        ScreenManager.menuScreen.findChild(5, 13).styleFlags = -1073713120;
                        ScreenManager.menuScreen.findChild(5, 13).setSoftKeys(2);
                    }
                }
                break;
            default:
                break;
        }
    }

    public final void onChildClosed(Widget child) {
        switch (id) {
            case 0:
                // For id 0, the closed id 5 label is reused. It gets the current ball image, is
                // animated across the width, shown again and renumbered to 7, which onChildOpened
                // then matches.
                if (child.kind == 7 && ((LabelWidget) child).id == 5) {
                    child.setImage(0x20000000 | Widget.getImageId(BallSequence.getCurrent(), false), 0, 0);
                    child.animate(704643072, width);
                    child.show(0);
                    child.id = 7;
                    int textId;
                    // The text id tracks the shots left after the current one, falling back to 37
                    // below 40. Example: SHOT_COUNT 5 and index 2 give 42 - 2 = 40, while index 0
                    // gives 38 and so 37. The parent must be a MenuItem2.
                    if ((textId = 42 - (BallSequence.SHOT_COUNT - 1 - BallSequence.getIndex())) < 40) {
                        textId = 37;
                    }
                    ((MenuItem2) parent).setTextId(textId);
                }
                break;
            default:
                break;
        }
    }
}
