/*
 * Shows a single message instead of cards: it gives CardCarousel an empty card array, and its
 * overlay is the background, the fitted message text and a frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A card screen that only displays a message.
 */
public final class MessageCard extends CardCarousel {
  private String message = null;

  public MessageCard(int width,int height,String messageToDisplay,KeypadCanvas listener) {
    super(width,height,new Card[0],listener);
    Constrained.checkNotNull(messageToDisplay,"messageToDisplay");
    this.message = messageToDisplay;
  }  
  public final void paintOverlay(Graphics g) {
    paintBackground(g);
    // draw the message
    drawFittedText(g,message);
    paintFrame(g,screenMetrics.rowHeight);
  }
  
  /**
   * No target, no layout, no card details, and selection or touch does nothing, so only the
   * overlay is ever drawn.
   */
  protected final Double computeTarget() {
    return null;
  }
  
  protected final void paintCardDetails(Card card,Image img,Graphics g,String indexLabel) {
    // do nothing
  }

  public final void onTouch(boolean isDown) {}
  
  public final boolean onSelect(int keyCode) {
    return false;
  }
    
  protected final StringTemplate createLayout() {
    // do nothing
    return null;
  }
}
