package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Full-screen canvas that shows a card's barcode and caption.
 */
public final class SplashCanvas
    extends Canvas {

  private Card card = null;

  /**
   * Creates a new {@code SplashCanvas} in full-screen mode.
   *
   * @param _card the card to display.
   */
  public SplashCanvas(Card _card) {
    super();
    this.card = _card;
    setFullScreenMode(true);
  }

  /**
   * Paints the card's barcode and caption.
   *
   * @param g
   *          screen to draw on.
   */
  protected final void paint(Graphics g) {
    /* clear screen */
    int color = g.getColor();
    // The screen is cleared to white, and the caller's colour is then restored for the drawing
    // that follows.
    g.setColor(255, 255, 255);
    g.fillRect(0, 0, this.getWidth(), this.getHeight());
    g.setColor(color);
    Image barcode = card.getBarcode();

    int height = this.getHeight();

    int width = this.getWidth();

    int barcodeWidth = barcode.getWidth();

    int barcodeHeight = barcode.getHeight();

    String caption = null;

    // The name is preferred. If both the name and the card number are null, toCharArray throws.
    String name = card.getName();

    /* do we have a name to display? */
    if (name != null) {
      caption = name;
    } else {
      caption = card.getCardNumber();
    }

    char[] captionChars = caption.toCharArray();

    int captionLen = captionChars.length;

    caption.getChars(0, captionLen, captionChars, 0);

    Font font = g.getFont();

    int textWidth = font.charsWidth(captionChars, 0, captionLen);

    int textHeight = font.getHeight();

    /* render the caption into an image */
    Image textImage = Image.createImage(textWidth, textHeight);

    Graphics imgGraphics = textImage.getGraphics();

    imgGraphics.drawString(caption, 0, 0, Graphics.TOP | Graphics.LEFT);

    /* now draw the caption to the defined direction */
    if (width > height) {
      for (int x = (int) (0.1 * height); x < 0.8 * height; x++) {
        g.drawImage(barcode,
            +barcodeWidth / 2 + ((width) - barcodeWidth) / 2,
            x,
            Graphics.HCENTER | Graphics.VCENTER);
      }

      /* below the barcode */
      g.drawImage(textImage,
          width / 2,
          (int) (0.9 * height),
          Graphics.HCENTER | Graphics.VCENTER);
    } else {
      for (int y = (int) (0.2 * width); y < 0.9 * width; y++) {
        g.drawRegion(barcode,
            0,
            0,
            barcodeWidth,
            barcodeHeight,
            Sprite.TRANS_ROT90,
            y,
            ((height) - barcodeWidth) / 2,
            Graphics.TOP | Graphics.LEFT);
      }

      /* rotated, beside the barcode */
      g.drawRegion(textImage,
          0,
          0,
          textWidth,
          textHeight,
          Sprite.TRANS_ROT90,
          (int) (width - width * 0.9),
          height / 2 - textWidth / 2,
          Graphics.TOP | Graphics.LEFT);
    }

    g.setColor(KeypadCanvas.WHITE);
  }

  /**
   * Handles the pointer event.
   *
   * @param x the x coordinate of the mouse pointer.
   * @param y the y coordinate of the mouse pointer.
   */
  protected final void pointerPressed(int x,
                                      int y) {
    // Any tap or key leaves the splash and shows the home screen.
    MainMidlet.restoreDisplay();
  }

  /**
   * Leaves this screen on any keypress.
   *
   * @param key
   *          the key code of the pressed key.
   */
  protected final void keyPressed(int key) {
    MainMidlet.restoreDisplay();
  }

}
