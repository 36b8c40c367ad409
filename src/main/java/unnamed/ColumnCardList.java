/*
 * Lays out the cards as one vertical column of rows sized from the font height, keeps the selected
 * row centred under the bar, and paints row separators, a highlight band, the frame, the status
 * bar and a scrollbar. onTouch places every card through computeCardPosition and rowOffset, and
 * getVisibleRatio decides both whether the list is shifted to fit the screen and whether the
 * scrollbar is drawn. onSelect moves the selection by one row, or ends running animations through
 * finishAnimations. paintOverlay sets scrollbarVisible, and paintCardDetails reads it to keep
 * icons clear of the bar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColumnCardList
extends CardCarousel
{
    /**
     * Unscaled card width, used as the layout's image width and as the left inset for card
     * details.
     */
    private final int offsetX;
    private final int focusHeight;
    private final int baseHeight;
    private final double baseScale;
    private final double focusScale;
    /**
     * Set to true in paintOverlay once the scrollbar is drawn; nothing here sets it back to false.
     */
    private boolean scrollbarVisible = false;

    public ColumnCardList(int areaWidth, int areaHeight, Card[] cards, KeypadCanvas canvas) {
        super(areaWidth, areaHeight, cards, canvas);

        // At least one card is required.
        Constrained.checkInRange(cards.length, 1, Integer.MAX_VALUE, "cardsLength");

        int width = font.getHeight();
        int unscaledWidth = CardCarousel.unscale(width);
        // cap the card size when the font is too large for the area
        if (unscaledWidth > 0.30 * areaWidth) {
            width = (int) (0.40 * areaWidth);
            unscaledWidth = CardCarousel.unscale(width);
        }

        // baseHeight and focusHeight are both set from width, so baseScale equals focusScale and
        // the scale-difference terms in computeCardPosition come to zero.
        baseHeight = width;
        offsetX = unscaledWidth;
        focusHeight = width;
        baseScale = ((double)baseHeight) / cardHeight;
        focusScale = ((double)focusHeight) / cardHeight;

        showHelp = false;
    }

    protected final StringTemplate createLayout() {
        StringTemplate layout = new StringTemplate(this);
        layout.keepDistance = 5;
        layout.fullSizeWindow = null;
        layout.scaledWindow = new EntityEncoder(this);
        layout.scaledWindow.imageWidth = offsetX;
        layout.scaledWindow.backwardCost = 500;
        layout.scaledWindow.nearDistance = 5;
        layout.scaledWindow.extraDistance = 4;
        layout.scaledWindow.forwardCost = 800;
        layout.scaledWindow.farDistance = 20;
        return layout;
    }

    /**
     * Separators and the highlight are drawn around paintCards, and the selected card is painted
     * again last so it sits on top of the highlight band.
     */
    public final void paintOverlay(Graphics g) {
        this.paintBackground(g);

        // separator lines between the cards
        int layoutHeight = this.getLineHeight();
        int oldColor = g.getColor();
        g.setColor(KeypadCanvas.BLUE);
        int count = this.cards.length;
        for(int index = 0; index < count; ++index) {
            Card card;
            if((card = this.cards[index]) != null) {
                // With a line height of 20, halfRow is 12, so each separator lies 12 pixels below
                // its card's scroll Y; the last card gets no separator.
                int halfRow = (int)(layoutHeight * 0.6);
                if(index < count - 1) {
                    int lineY = card.getScrollY() + halfRow;
                    g.drawLine(0, lineY, CardCarousel.screenMetrics.screenWidth, lineY);
                }
            }
        }
        g.setColor(oldColor);

        this.paintCards(g, false);

        // highlight behind the selected card
        int selectedLayoutHeight = this.getLineHeight();
        Card selectedCard;
        if((selectedCard = this.getSelectedCard()) != null) {
            g.setColor(255, 200, 150);
            int halfRow = (int)(selectedLayoutHeight * 0.6);
            // The band is 2 * halfRow tall and centred on the selected card's scroll Y.
            g.fillRect(0, selectedCard.getScrollY() - halfRow, CardCarousel.screenMetrics.screenWidth, halfRow * 2);
            g.setColor(KeypadCanvas.BLUE);
        }

        paintCard(g, true, this.getSelectedCard(), null);
        int frameY = CardCarousel.screenMetrics.rowHeight;
        paintFrame(g, frameY);
        paintStatusBar(g, frameY);

        // scrollbar
        int savedColor = g.getColor();
        g.setColor(KeypadCanvas.BLUE);
        int barHeight = CardCarousel.getBarHeight();
        double visibleRatio = this.getVisibleRatio();
        int lastIndex;
        // A single card gives lastIndex 0, which is raised to 1 so position becomes 0 instead of
        // dividing by zero.
        if((lastIndex = this.cards.length - 1) <= 0) {
            lastIndex = 1;
        }

        double position = (double)this.selected / lastIndex;
        int pad = (int)(CardCarousel.scaleFactor * this.cardHeight) << 1;
        int rowHeight = CardCarousel.getRowHeight();
        int thumbWidth = rowHeight - 3;
        if(visibleRatio < 1.0) {
            // Example: screen 320, bar 20, pad 10 give track 280 and inner 277; a ratio of 0.5
            // gives thumb 138, and position 0.5 gives offset (277 - 138) * 0.5 = 69.
            int trackHeight = CardCarousel.screenMetrics.screenHeight - pad * 2 - barHeight;
            int innerHeight = trackHeight - 3;
            int travel = innerHeight;
            int thumbHeight;
            // The thumb is kept at least 4 pixels tall so it stays visible for long lists.
            if((thumbHeight = (int)(innerHeight * visibleRatio)) < 4) {
                thumbHeight = 4;
            }

            int thumbOffset = (int)((travel - thumbHeight) * position);
            g.setColor(KeypadCanvas.WHITE);
            g.fillRect(CardCarousel.screenMetrics.screenWidth - rowHeight, barHeight + pad, rowHeight, trackHeight);
            g.setColor(KeypadCanvas.BLUE);
            g.drawRect(CardCarousel.screenMetrics.screenWidth - rowHeight, barHeight + pad, rowHeight, trackHeight);
            g.fillRect(CardCarousel.screenMetrics.screenWidth - 1 - thumbWidth, barHeight + pad + 2 + thumbOffset, thumbWidth, thumbHeight);
            this.scrollbarVisible = true;
        }

        g.setColor(savedColor);
    }

    private double getVisibleRatio() {
        int visible = CardCarousel.screenMetrics.screenHeight - CardCarousel.getBarHeight();
        int total;
        // The total list height uses the same 1.2 row pitch as rowOffset. For example, 10 cards
        // of 20 pixels give 240. Clamping it to at least 1 avoids dividing by zero.
        if((total = (int)(this.cards.length * this.baseHeight * 1.2)) <= 0) {
            total = 1;
        }

        // Clamping visible into 0..total keeps the ratio between 0 and 1; 1.0 means the whole list
        // fits and no scrollbar is drawn.
        if(visible < 0) {
            visible = 0;
        }

        if(visible > total) {
            visible = total;
        }

        double ratio = (double)visible / total;
        return ratio;
    }

    /**
     * Returns the larger of baseHeight and the font height.
     */
    private int getLineHeight() {
        int height = this.baseHeight;
        return (height < font.getHeight()) ? font.getHeight() : height;
    }

    /**
     * Every game action is reported as handled, since the method always returns true.
     */
    protected final boolean onSelect(int gameAction) {
        switch(gameAction) {
            case Canvas.UP:
                super.setDirection(-1);
                // While dirty is set, UP or DOWN does not move the selection; it snaps running
                // animations to their end instead.
                if(!this.dirty) {
                    --this.selected;
                    if(this.selected < 0) {
                        this.selected = 0;
                    }

                    this.startAsync(true);
                    break;
                }

                this.finishAnimations();
                break;
            case Canvas.DOWN:
                super.setDirection(1);
                if(!this.dirty) {
                    ++this.selected;
                    // The index is clamped to the last card, so DOWN at the bottom does nothing
                    // beyond restarting the update.
                    if(this.selected >= this.cards.length) {
                        this.selected = this.cards.length - 1;
                    }

                    this.startAsync(true);
                    break;
                }

                this.finishAnimations();
                break;
            case Canvas.FIRE:
                if(this.hasSelection()) {
                    this.canvas.openCard(this.cards[this.selected]);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Only dirty is cleared when there is at most one card. Otherwise each dirty card is moved to
     * its thumb size as position, and the selected card gets the focus scale and rank 1.
     */
    private void finishAnimations() {
        this.dirty = false;
        if(this.cards != null && this.cards.length > 1) {
            for(int index = 0; index < this.cards.length; ++index) {
                Card card;
                if((card = this.cards[index]) != null && card.isDirty()) {
                    card.setPosition(card.getThumbWidth(), card.getThumbHeight());
                    card.setDirty(false);
                }

                if(index == this.selected && card != null) {
                    card.setScale(new Double(this.focusScale));
                    card.setRank(1);
                }
            }

            return;
        }
    }

    public final void onTouch(boolean animate) {
        int count;
        if((count = this.cards.length) <= 0) {
            return;
        }
        for(int index = 0; index < count; ++index) {
            boolean isSelected = index == this.selected;
            Range position = this.computeCardPosition(index, isSelected);
            int offset = 0;

            // keep the list inside the visible area
            double visibleRatio = this.getVisibleRatio();
            Range firstPos = this.computeCardPosition(0, false);
            // If the list overflows and the first row is off bounds while the last row is inside,
            // the list is shifted so the last row ends gap plus half a row above the bottom.
            // Example: screen 320, lastPos.end 250, baseHeight 20, gap 5 gives offset 320 - 250 -
            // 10 - 5 = 55. If neither end row is inside, offset stays 0 and the selected row stays
            // centred.
            if(!(visibleRatio >= 1.0) && !this.isInsideBounds(firstPos)) {
                Range lastPos = this.computeCardPosition(this.cards.length - 1, false);
                if(this.isInsideBounds(lastPos)) {
                    offset = CardCarousel.screenMetrics.screenHeight - lastPos.end - this.baseHeight / 2 - this.gap;
                }
            } else {
                // Reached when the list fits or the first row is inside bounds; the first row is
                // pinned gap plus half a row below the bar.
                offset = -firstPos.end + CardCarousel.getBarHeight() + this.baseHeight / 2 + this.gap;
            }

            position.end += offset;
            Card card;
            if((card = this.cards[index]) != null) {
                double scale = this.baseScale;
                if(index == this.selected) {
                    scale = this.focusScale;
                }

                // Every card gets rank 0 here, and only the selected card uses the focus scale.
                card.setScale(new Double(scale));
                card.setRank(0);
                card.setPosition(position.start, position.end);
                card.clearBalance(null);
                card.setLabelPosition(2);
            }
        }

    }

    /**
     * Checks that the row's vertical extent, end plus or minus half of baseHeight, lies between
     * barHeight + gap and screenHeight - gap.
     */
    private boolean isInsideBounds(Range pos) {
        int height = this.baseHeight;
        if(pos.end - height / 2 < CardCarousel.getBarHeight() + this.gap) {
            return false;
        }
        if(pos.end + height / 2 > CardCarousel.screenMetrics.screenHeight - this.gap) {
            return false;
        }
        return true;
    }

    /**
     * start is the horizontal position and end the vertical centre of the row; the selected row is
     * indented a further eighth of the scale difference times cardWidth.
     */
    private Range computeCardPosition(int index, boolean selected) {
        Range pos = new Range(this);
        pos.start = (int)((this.focusScale - this.baseScale) * this.cardWidth) / 5 + this.offsetX / 2;
        pos.end = rowOffset(index);
        if(selected) {
            pos.start = (int)(pos.start + (this.focusScale - this.baseScale) * this.cardWidth / 8.0);
        }

        int barHeight = CardCarousel.getBarHeight();
        // center the selected card vertically below the bar
        pos.end = pos.end - rowOffset(this.selected) + barHeight + (CardCarousel.screenMetrics.screenHeight - barHeight) / 2;
        return pos;
    }

    private int rowOffset(int index) {
        // The row pitch is 1.2 times the card size. For example, index 3 with baseHeight 20 gives
        // 72.
        return (int)(index * (this.baseHeight * 1.2));
    }

    /**
     * The target scale is always the focus scale.
     */
    protected final Double computeTarget() {
        return new Double(this.focusScale);
    }

    protected final void paintCardDetails(Card card, Image image, Graphics g, String text) {
        // Pinned badges start just right of the unscaled card width; status badges are laid out
        // right to left from 3 pixels inside the screen edge.
        int posX = offsetX + 3;
        int posY = getTextY(card, image, font) - 1;
        int rightX = CardCarousel.screenMetrics.screenWidth - 3;

        if(Card.isPinned(card)) {
            g.setColor(255, 255, 153);
            g.fillRoundRect(posX, posY - 1, alertIcon.getWidth(), alertIcon.getHeight() + 1, 5, 5);
            g.setColor(255, 204, 0);
            g.drawRoundRect(posX - 1, posY - 1, alertIcon.getWidth() + 1, alertIcon.getHeight() + 1, 5, 5);
            g.drawImage(alertIcon, posX + alertIcon.getWidth() / 2, posY - 1, Graphics.HCENTER | Graphics.TOP);
        }

        // Keeps the right-hand badges off the scrollbar column, whose width is one row height.
        if(this.scrollbarVisible) {
            rightX -= CardCarousel.getRowHeight();
        }

        if(card.isHidden()) {
            rightX -= leftIcon.getWidth();
            g.setColor(149, 193, 63);
            g.fillRoundRect(rightX, posY, leftIcon.getWidth() + 1, leftIcon.getHeight() + 1, 5, 5);
            g.setColor(46, 139, 87);
            g.drawRoundRect(rightX, posY, leftIcon.getWidth() + 1, leftIcon.getHeight() + 1, 5, 5);
            g.drawImage(leftIcon, rightX + 1, posY + 1, CardCarousel.getTextAlign(card));
            // Leaves a 4-pixel gap before the checked badge, which is then placed a further 5
            // pixels to the left.
            rightX -= 4;
        }

        if(card.isChecked()) {
            int iconX = rightX - rightIcon.getWidth();
            iconX -= 5;
            g.setColor(62, 179, 223);
            g.fillRoundRect(iconX - 1, posY, rightIcon.getWidth() + 7, rightIcon.getHeight() + 1, 5, 5);
            g.setColor(0, 116, 172);
            g.drawRoundRect(iconX - 1, posY, rightIcon.getWidth() + 7, rightIcon.getHeight() + 1, 5, 5);
            g.drawImage(rightIcon, iconX + 3, posY + 1, CardCarousel.getTextAlign(card));
        }

    }
}
