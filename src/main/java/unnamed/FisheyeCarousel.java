package unnamed;

import com.alvarex.mobile.midlet.ImageResources;

import java.util.Date;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Carousel that shows up to three cards in a row with the selected card in
 * front; the remaining cards wait outside the screen.
 */
public final class FisheyeCarousel
    extends CardCarousel {

  /**
   * Creates a new {@code FisheyeCarousel} that will contain the specified
   * cards.
   *
   * @param _areaWidth             the width of the area, passed to the base class.
   * @param _upperY                the vertical position the card row is placed above.
   * @param _cards                 the set of Cards to show; must not be empty.
   * @param _keypadCanvas          the canvas this carousel belongs to.
   */
  public FisheyeCarousel(int _areaWidth,
                         int _upperY,
                         Card[] _cards,
                         KeypadCanvas _keypadCanvas) {
    super(_areaWidth, _upperY, _cards, _keypadCanvas);
    // At least one card is required. The modulo arithmetic in onTouch and onSelect divides by the
    // card count.
    Constrained.checkInRange(_cards.length, 1, Integer.MAX_VALUE,
        "cardsLength");
    // The screen minus both pads is split into three slots. For example, width 240 with pad 10
    // gives slots 73 pixels wide.
    this.cardSpacing =
        (CardCarousel.screenMetrics.screenWidth - 2 * pad) / 3;
    // Waiting and unselected cards use 60 percent of the full size, matching the 0.6 scale set in
    // onTouch. For example, 100 by 150 gives 60 by 90.
    this.hiddenWidth = (int) (this.cardWidth * .6);
    this.hiddenHeight = (int) (this.cardHeight * 0.6);
    // Negative, so unselected cards sit above the row by 30 percent of the card height.
    this.hiddenOffset = (int) (-this.cardHeight * 0.3);
    // The row is placed above _upperY, leaving room for the card, the gaps and one line of text.
    this.baseY =
        _upperY - this.cardHeight - this.gap - spacing - font.getHeight();

    // Stays -1 when there is no user, no saved card id, or the saved card is no longer in the
    // array.
    int selected = -1;
    UserSession user = EntityStore.getSingleton().getUser();
    EntityId currentKey = null;
    // The saved card id is looked up only when a user exists.
    if (user != null
        && (currentKey = UserSession.getSelectedCardId()) != null) {
      for (int current = 0, count = this.cards.length; current < count; current++) {
        if (currentKey.equals(Card.keyOf(this.cards[current]))) {
          selected = current;
          break;
        }
      }
    }

    // The card selected last is selected again when it is found; otherwise the first card is.
    if (selected >= 0 && selected < _cards.length) {
      this.selected = selected;
    } else {
      this.selected = 0;
    }
    // kind moves between 0 and 1 only; see the UP and DOWN handling in onSelect.
    this.kind = 1;
  }

  /**
   * Creates the layout settings of this carousel.
   *
   * @return the new settings.
   */
  protected final StringTemplate createLayout() {
    // The numbers below are layout parameters taken as they stand. Only the two widths come from
    // this carousel.
    StringTemplate layout = new StringTemplate(this);
    layout.keepDistance = 4;
    layout.fullSizeWindow =
        new EntityEncoder(this);
    // The full-size window loads images at the card width, the scaled window at the hidden width.
    layout.fullSizeWindow.imageWidth = this.cardWidth;
    layout.fullSizeWindow.backwardCost = 400;
    layout.fullSizeWindow.nearDistance = 2;
    layout.fullSizeWindow.extraDistance = 1;
    layout.fullSizeWindow.forwardCost = 500;
    layout.fullSizeWindow.farDistance = 5;
    layout.scaledWindow =
        new EntityEncoder(this);
    layout.scaledWindow.imageWidth = this.hiddenWidth;
    layout.scaledWindow.backwardCost = 500;
    layout.scaledWindow.nearDistance = 8;
    layout.scaledWindow.extraDistance = 2;
    layout.scaledWindow.forwardCost = 1000;
    layout.scaledWindow.farDistance = 12;
    return layout;
  }

  /**
   * Paints the carousel and, if there is more than one card, the scrolling
   * arrows.
   *
   * @param g the graphics to paint on.
   */
  public final void paintOverlay(Graphics g) {
    paintBackground(g);

    final int rowHeight = screenMetrics.rowHeight;
    int wasColor = g.getColor();
    g.setColor(wasColor);
    paintCards(g, false);
    paintFrame(g, rowHeight);
    paintStatusBar(g, rowHeight);

    /* left-right arrows (scrolling hint) */
    if (this.cards.length > 1) {
      final int width = this.cardWidth;
      final int x = screenMetrics.screenWidth / 2;
      // The arrows sit two thirds down the card. For example, card height 90 gives baseY + 60.
      final int y = this.baseY + (this.cardHeight << 1) / 3;
      // Negative, so each arrow is pulled in over the card edge. For example, width 100 moves each
      // arrow 4 pixels inward.
      final int horizontalInset = -width / 25;

      Image leftCaret = ImageResources.arrowLeftIcon;
      Image rightCaret = ImageResources.arrowRightIcon;

      boolean showCursorAreas = false;
      Card current = null;
      if ((current = this.cards[this.selected]) != null) {
        showCursorAreas = current.isDirty();
      }
      // A highlighted arrow shows the last scroll direction, but only while the selected card is
      // dirty.
      if (showCursorAreas) {
        if (this.scrollingLeft) {
          leftCaret = ImageResources.arrowLeftPressedIcon;
        }
        if (this.scrollingRight) {
          rightCaret = ImageResources.arrowRightPressedIcon;
        }
      }

      // left arrow
      g.drawImage(leftCaret, x - width / 2
          - horizontalInset, y, Graphics.RIGHT | Graphics.VCENTER);

      // right arrow
      g.drawImage(rightCaret, x + width / 2
          + horizontalInset, y, Graphics.LEFT | Graphics.VCENTER);
    }
  }

  /**
   * Paints the badges next to a card's caption.
   *
   * @param _card     the card.
   * @param cardImage the card's image.
   * @param g         the graphics to paint on.
   * @param caption   the caption of the card.
   */
  protected final void paintCardDetails(Card _card,
                                        Image cardImage,
                                        Graphics g,
                                        String caption) {
    Font font = this.font;
    Card card = _card;

    int captionCenterX = getTextX(card, cardImage);
    // The left edge is set so the company name is centred on captionCenterX. A name wider than the
    // screen starts half a screen left of the centre instead. For example, width 100 and centre
    // 120 give 70.
    int captionLeft = this.font.stringWidth(card.getCompany())
        / 2 < (screenMetrics.screenWidth / 2)
        ? captionCenterX - this.font.stringWidth(card.getCompany()) / 2
        : captionCenterX - (screenMetrics.screenWidth / 2);
    int captionTop = getTextY(_card, cardImage, font) - 1;
    // Room is kept left of the caption for the pin badge plus a 5-pixel gap.
    captionLeft -= alertIcon.getWidth() + 5;

    if (Card.isPinned(_card)) {
      // Only the selected card is clamped to the screen edge. The others may be drawn partly off
      // screen.
      if (captionLeft < 0) {
        // out of bounds
        if (_card.equals(this.cards[this.selected])) {
          captionLeft = 0;
        }
      }
      g.setColor(255, 255, 153);
      g.fillRoundRect(captionLeft,
          captionTop,
          alertIcon.getWidth(),
          alertIcon.getHeight() + 1,
          5,
          5);
      g.setColor(255, 204, 0);
      g.drawRoundRect(captionLeft - 1,
          captionTop,
          alertIcon.getWidth() + 1,
          alertIcon.getHeight() + 1,
          5,
          5);
      g.drawImage(alertIcon,
          captionLeft + alertIcon.getWidth() / 2,
          captionTop,
          Graphics.HCENTER | Graphics.TOP);
    } else {
      captionLeft -= 5;
    }

    // Moves past the caption so the next badge is drawn to its right.
    captionLeft += (font.stringWidth(caption) + 5);

    // The hidden badge takes precedence; the checked badge is drawn only for cards that are not
    // hidden.
    if (_card.isHidden()) {
      captionLeft += leftIcon.getWidth() + 2;
      // Keeps the badge and its one-pixel outline inside the screen, but only for the selected
      // card.
      int maxLeft = screenMetrics.screenWidth - leftIcon.getWidth() - 1;
      if (captionLeft > maxLeft && _card.equals(this.cards[this.selected])) {
        captionLeft = maxLeft;
      }
      g.setColor(149, 193, 63);
      g.fillRoundRect(captionLeft,
          captionTop,
          leftIcon.getWidth(),
          leftIcon.getHeight() + 1,
          5,
          5);
      g.setColor(46, 139, 87);
      g.drawRoundRect(captionLeft - 1,
          captionTop,
          leftIcon.getWidth() + 1,
          leftIcon.getHeight() + 1,
          5,
          5);
      g.drawImage(leftIcon,
          captionLeft + leftIcon.getWidth() / 2,
          captionTop + 1,
          Graphics.HCENTER | Graphics.TOP);
    } else if (_card.isChecked()) {
      // The checked badge is three icons wide plus one pixel.
      int w = rightIcon.getWidth() * 3 + 1;
      captionLeft += w + (rightIcon.getWidth() + 2) + 2;
      // For the selected card, keeps the checked badge's full width inside the screen.
      int maxLeft = screenMetrics.screenWidth - w;
      if (captionLeft > maxLeft && _card.equals(this.cards[this.selected])) {
        captionLeft = maxLeft;
      }
      g.setColor(62, 179, 223);
      g.fillRoundRect(captionLeft,
          captionTop,
          w,
          rightIcon.getHeight() + 1,
          5,
          5);
      g.setColor(0, 116, 172);
      g.drawRoundRect(captionLeft,
          captionTop,
          w,
          rightIcon.getHeight() + 1,
          5,
          5);
      g.drawImage(rightIcon,
          captionLeft + rightIcon.getWidth() + 2,
          captionTop + 1,
          Graphics.HCENTER | Graphics.TOP);
    }
  }

  /**
   * Handles a game action within this widget.
   *
   * @param _gameAction      the game action.
   * @return {@code true} if and only if the parent screen should be re-drawn.
   */
  protected final boolean onSelect(int _gameAction) {
    // Read before the move, so hints are updated only if the carousel was already dirty.
    boolean updateHints = this.dirty;
    // Both highlights are cleared first; only LEFT or RIGHT sets one again.
    this.scrollingRight = false;
    this.scrollingLeft = false;
    switch (_gameAction) {
    case Canvas.UP: {

      // With only the values 0 and 1, UP and DOWN both just toggle kind.
      kind--;
      if (kind < 0) {
        kind += 2;
      }
      break;
    }
    case Canvas.LEFT: {
      super.setDirection(-1);
      this.scrollingLeft = true;

      this.selected--;
      // Scrolling wraps around, so moving left from the first card selects the last.
      if (this.selected < 0) {
        this.selected = this.cards.length - 1;
      }
      if (updateHints) {
        advanceAnimations();
      }
      startAsync(true);
      break;
    }
    case Canvas.RIGHT: {
      super.setDirection(1);
      this.scrollingRight = true;

      this.selected++;
      // RIGHT wraps too, from the last card to the first.
      if (this.selected >= this.cards.length) {
        this.selected = 0;
      }
      if (updateHints) {
        advanceAnimations();
      }
      startAsync(true);
      break;
    }
    case Canvas.DOWN: {
      kind++;
      if (kind >= 2) {
        kind = 0;
      }
      break;
    }
    case Canvas.FIRE: {
      // Without a selection, FIRE only redraws.
      if (hasSelection()) {
        this.canvas.openCard(this.cards[this.selected]);
      }
      break;
    }
    }
    // Always redraws, even for actions not handled above.
    return true;
  }

  private void advanceAnimations() {
    long now = new Date().getTime();
    // With a single card, nothing is moved.
    if (this.cards != null && this.cards.length > 1) {
      for (int i = 0; i < this.cards.length; i++) {
        Card card;
        if ((card = this.cards[i]) != null && card.isDirty()) {
          // Elapsed time in seconds since the card was last used; it sets how far each size moves
          // toward the thumbnail size.
          double ticksInSeconds = (now - card.getLastUsedTime()) / 1000.0;
          int rightX =
              CardCarousel.lerp(card.getWidth(),
                  card.getThumbWidth(),
                  ticksInSeconds);
          int bottomY =
              CardCarousel.lerp(card.getHeight(),
                  card.getThumbHeight(),
                  ticksInSeconds);
          // Then moves halfway between that size and the thumbnail size.
          card.setPosition(CardCarousel.lerp(rightX,
              card.getThumbWidth(),
              0.5), CardCarousel.lerp(bottomY,
              card.getThumbHeight(),
              0.5));
        }
        // The selected card, if any, is reset to full scale and is drawn above the others.
        if (i == this.selected && card != null) {
          // This runs for the selected card even when it is not dirty.
          card.setScale(null);
          card.setRank(1);
        }
      }
    }
  }

  protected final Double computeTarget() {
    return null;
  }

  /**
   * Places the cards around the selected one; up to three cards are shown,
   * the others wait outside the screen.
   *
   * @param animate whether the shown cards may move animated.
   */
  public final void onTouch(boolean animate) {
    int count = this.cards.length;
    // The constructor rejects an empty array. This guard also keeps % count from dividing by zero.
    if (count <= 0) {
      return;
    }

    int firstVisible = 0;
    int maxItems = 3;
    // Three cards or fewer are all shown.
    if (count <= maxItems) {
      maxItems = count;
    }
    if (hasSelection()) {
      // The first visible card is chosen so the selected one sits in the middle slot. For example,
      // 5 cards with card 0 selected give (0 - 1 + 5) % 5 = 4, so cards 4, 0 and 1 are shown.
      firstVisible = (this.selected - maxItems / 2 + count) % count;
    }
    for (int i = 0; i < count; i++) {
      // Walks all cards in display order, starting at the leftmost visible one.
      int currentIndex = (firstVisible + i) % count;
      boolean isSelected = currentIndex == this.selected;
      if (i >= maxItems) {
        Card backgroundCard = this.cards[currentIndex];
        boolean active = KeypadCanvas.active;
        // the first and the last waiting card stay closer to the screen
        boolean nearEdge =
            active && (i == maxItems || i == this.cards.length - 1);
        // The first waiting cards go past the right edge and the rest past the left. For example,
        // with 7 cards the limit is 7 - 4 / 2 = 5, so i 3 and 4 go right and 5 and 6 go left. A
        // single waiting card goes right.
        boolean rightSide =
            i < this.cards.length - (this.cards.length - maxItems) / 2;
        IntPair backgroundBounds = new IntPair(this);
        int backgroundX;
        if (rightSide) {
          // For example, width 240 gives margin 24. With hidden width 60 the centre is 240 + 30 +
          // 24 = 294, and a near-edge card is at 246.
          backgroundX = screenMetrics.screenWidth + this.hiddenWidth / 2
              + this.offscreenMargin;
          if (nearEdge) {
            backgroundX -= 2 * this.offscreenMargin;
          }
        } else {
          backgroundX = -this.hiddenWidth / 2 - this.offscreenMargin;
          if (nearEdge) {
            backgroundX += 2 * this.offscreenMargin;
          }
        }
        backgroundBounds.first = backgroundX;
        // hiddenOffset is negative, so this comes to baseY minus 30 percent of the card height.
        // For example, card height 100 gives baseY + 30 - 60 = baseY - 30.
        backgroundBounds.second =
            this.baseY - this.hiddenOffset - this.hiddenHeight;
        if (backgroundCard != null) {
          backgroundCard.setScale(new Double(.6));
          backgroundCard.setLabelPosition(0);
          if (nearEdge) {
            // A lower rank is drawn further back; far waiting cards are furthest back.
            backgroundCard.setRank(-500);
          } else {
            backgroundCard.setRank(-1000);
          }
          // The first placement and inactive screens jump straight to the target with no
          // animation.
          if (active && !this.firstDraw) {
            backgroundCard.applySnapshot(backgroundBounds.first,
                backgroundBounds.second);
          } else {
            backgroundCard.setPosition(backgroundBounds.first,
                backgroundBounds.second);
            backgroundCard.setDirty(false);
          }
        }
      } else {
        IntPair foregroundBounds = new IntPair(this);
        if (i >= maxItems) {
          throw new RuntimeException("this should not happen");
        }
        int offsetX;
        int offsetY;
        if (isSelected) {
          // This puts the selected card at the centre of its slot. For example, spacing 73 and
          // width 100 give -13 + 50 = 37.
          offsetX = (this.cardSpacing - this.cardWidth) / 2 + this.cardWidth / 2;
          offsetY = this.cardHeight / 2;
        } else {
          offsetX = this.hiddenWidth / 2;
          // The unselected card is centred on the raised row, hiddenOffset above baseY.
          offsetY = this.hiddenOffset + this.hiddenHeight / 2;
        }
        int slot = i;
        // A lone card uses the middle slot so that it is centred.
        if (maxItems <= 1) {
          slot = 1;
        }
        // For example, pad 10, spacing 73 and slot 2 give 10 + 146 + offsetX.
        foregroundBounds.first = this.pad + this.cardSpacing * slot + offsetX;
        foregroundBounds.second = this.baseY + offsetY;
        Card currentCard = null;
        if ((currentCard = this.cards[currentIndex]) != null) {
          // Every shown card starts at scale 0.6 and rank 0. The selected one goes back to full
          // scale and rank 1 here only when it is placed without animation.
          currentCard.setScale(new Double(0.6));
          currentCard.setRank(0);
          boolean snapshot = false;
          if (animate && maxItems > 1 && KeypadCanvas.active) {
            int width = this.cardWidth;
            int height = this.cardHeight;
            Double scale;
            // The size tested is taken at the card's current scale.
            if ((scale = currentCard.getScale()) != null) {
              width = (int) (width * scale.doubleValue());
              height = (int) (height * scale.doubleValue());
            }
            // animate unless both the old and the new place are off screen
            snapshot = !(CardCarousel.isOffscreen(currentCard.getScrollX(),
                width, currentCard.getScrollY(), height)
                && CardCarousel.isOffscreen(foregroundBounds.first, width,
                    foregroundBounds.second, height));
          }
          if (snapshot) {
            currentCard.applySnapshot(foregroundBounds.first,
                foregroundBounds.second);
          } else {
            currentCard.setPosition(foregroundBounds.first,
                foregroundBounds.second);
            if (isSelected) {
              currentCard.setScale(null);
              currentCard.setRank(1);
            }
          }
          currentCard.clearBalance(null);
          currentCard.setLabelPosition(0);
        }
      }
    }

    // Cleared after the first full placement, so later calls may animate the waiting cards.
    this.firstDraw = false;
  }

  /**
   * Horizontal distance between two card slots.
   */
  private final int cardSpacing;

  /**
   * Vertical position of the card row.
   */
  private final int baseY;

  /**
   * Width of a waiting or unselected card, 60 percent of cardWidth.
   */
  private final int hiddenWidth;

  private final int hiddenHeight;

  private final int hiddenOffset;

  /**
   * Horizontal margin of the cards waiting outside the screen.
   */
  private int offscreenMargin = screenMetrics.screenWidth / 10;

  /**
   * Whether the last move scrolled to the right.
   */
  private boolean scrollingRight = false;

  /**
   * Whether the last move scrolled to the left.
   */
  private boolean scrollingLeft = false;

  /**
   * {@code true} until the cards have been placed once; until then the
   * waiting cards are set in their target positions without animation.
   */
  private boolean firstDraw = true;
}
