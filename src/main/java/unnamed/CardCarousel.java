/*
 * Abstract base for a ring of cards drawn on a KeypadCanvas: it paints the top bar with its text
 * field, the status badges and the cards, animates card sizes, and preloads scaled card images
 * into a static cache keyed by card id. Building an instance starts a background thread that
 * blinks the text cursor and toggles the field highlight, and interrupts the thread of the
 * previous instance. paintCards drives image loading: the first paint loads images directly under
 * a 1000 ms budget, and later paints start runner threads once 250 ms have passed since the last
 * load. Subclasses supply the overlay, target scale, selection handling, layout and detail
 * painting.
 */
package unnamed;

import com.alvarex.mobile.midlet.ImageResources;
import java.util.Date;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so the constructor can hand this instance to the shared cursor-blink thread.
 */
public abstract class CardCarousel implements Runnable{
	protected byte kind; 
	public abstract void paintOverlay(Graphics g);
	/**
	 * Read once when the class loads, so every instance shares the same screen dimensions.
	 */
	protected static ScreenLayout screenMetrics = ImageResources.screenSize;
	protected final Card[] cards; protected final KeypadCanvas canvas;	
	/**
	 * When true, paintFrame draws two key hint buttons and the mode label just below the blue bar.
	 */
	protected boolean showHelp = true;
	/**
	 * Set when card sizes must animate; updateAnimations clears it once no card is still moving.
	 */
	protected boolean dirty = false;
	
	/**
	 * Index into cards; paintCards, paintCard and updateAnimations index cards[selected] directly,
	 * so it must be in range and point at a non-null card before they run.
	 */
	protected int selected;
	/**
	 * Sign chooses which side cardsAtDistance lists first: a negative value puts the lower index
	 * first.
	 */
	private int direction;

	private boolean firstPaint = true;
	private StringTemplate layout;

	private boolean cursorVisible = true;
	/**
	 * run flips cursorVisible only after more than 500 ms have passed since lastBlink, and it
	 * checks this on each 250 ms tick.
	 */
	private long blinkPeriod = 500;
	private long lastBlink = 0;
	/**
	 * Static, so only the thread of the most recently built carousel keeps running.
	 */
	private static Thread thread = null;
	private boolean running = true;
	/**
	 * True for 1500 ms after canvas.lastInputTime; paintFrame then draws a two-pixel salmon border
	 * instead of the plain outline.
	 */
	private boolean highlighted = false;	
	
	/**
	 * Seven percent of the screen width; its half is the left inset of the text field, e.g. 240 px
	 * gives 16.8, and (int) 16.8 / 2 is 8.
	 */
	private final double margin = screenMetrics.screenWidth * 7 / 100.0;
	
	protected final int pad;
	/**
	 * Screen height times scaleFactor, e.g. 320 * 0.03 = 9.6, truncated to 9; it falls back to 1
	 * when scaleFactor is 0.
	 */
	protected final int gap;
	protected Font font = ImageResources.labelFont;
	
	protected final int cardWidth;
	protected final int cardHeight;
	protected final int spacing;
	/**
	 * Public and static, and read only while the constructor runs, so a change affects carousels
	 * built afterwards.
	 */
	public static double scaleFactor = 0.03;
	
	/**
	 * The three icons are static and loaded only when still null, so the first constructor fills
	 * them for all later instances.
	 */
	public static Image leftIcon = null;
	public static Image rightIcon = null;
	public static Image alertIcon = null;

	protected CardCarousel(int width, int height, Card[] cards,
			KeypadCanvas canvas) {
		// Both arguments are checked before any field is assigned.
		Constrained.checkNotNull( canvas, "ownerCanvas");
		Constrained.checkNotNull( cards, "cards");
		this.cards = cards;
		this.canvas = canvas;
		if(leftIcon == null){
			leftIcon = UserSession.getPrimaryImage();
		}
		if(rightIcon == null){
			rightIcon = UserSession.getTertiaryImage();
		}
		if(alertIcon == null){
			alertIcon = UserSession.getQuinaryImage();
		}
		pad = (int) (0.03 * screenMetrics.screenWidth );
		if(scaleFactor == 0){
			gap = 1;
		}else{
			gap = (int) ( screenMetrics.screenHeight * scaleFactor );
		}
		cardWidth = DataService.getInstance().getCardWidth();
		// Keeps a fixed aspect ratio, e.g. a width of 200 gives a height of 127.
		cardHeight = (int)(cardWidth * 0.635888502);
		spacing = 1;
		// The earlier carousel's thread is interrupted so that its sleep throws and its run loop
		// ends; that instance's own running flag is left untouched.
		if(thread != null){
			running = false;
			Thread t = thread;
			thread = null;
			t.interrupt();
		}
		// Started last, so run sees canvas and margin already assigned.
		thread = new Thread(this);
		running = true;
		thread.start();

	}

	/**
	 * Maps EntityId to ImageCache entries and is shared by every carousel; paintCard reads it, and
	 * the preloaders and cacheImage fill it.
	 */
	private static final Hashtable imageCache = new Hashtable();
	/**
	 * Frames painted within the current two-second window, counted in paintCards.
	 */
	private int frameCount = 0;
	private long fpsWindowStart = 0;

	/**
	 * Drops every cached image for all carousels and then asks the VM to collect garbage.
	 */
	public static void clearImageCache() {
		imageCache.clear();
		System.gc();
	}
	/**
	 * Fills the screen with white, restores the caller's colour, then draws the background image
	 * with its bottom edge centred on the bottom of the screen.
	 */
	protected final void paintBackground(Graphics g){
		int old = g.getColor();
		g.setColor(255,255,255);
		g.fillRect(0, 0, screenMetrics.screenWidth, screenMetrics.screenHeight);
		g.setColor(old);
		if( ImageResources.backgroundImage != null){
			g.drawImage( ImageResources.backgroundImage, screenMetrics.screenWidth / 2, screenMetrics.screenHeight, Graphics.BOTTOM | Graphics.HCENTER );
		}
	}
	
	/**
	 * Narrow text goes on one vertically centred line; otherwise the text splits at the space
	 * nearest its middle, e.g. "Hello big world" has its centre at 7 and spaces at 5 and 9, and
	 * the strict < keeps 5, giving "Hello" and "big world".
	 */
	protected static void drawFittedText(Graphics g, String text) {
		if ((text == null) || (text.length() <= 0)) {
			return;
		}
		Font f = g.getFont();
		int tw = f.stringWidth(text);
		int fh = f.getHeight();

		if (tw < screenMetrics.screenWidth) {
			drawCenteredLine(g, f, text, screenMetrics.screenHeight / 2
					- fh / 2);
		} else {
			String s = text;
			int minDiff = Integer.MAX_VALUE;
			int index = -1;
			int n = s.length();
			int center = n / 2;
			int tmp;
			for (int i = 0; i < n; i++) {
				if ((s.charAt(i) == ' ')
						&& ((tmp = Math.abs(i - center)) < minDiff)) {
					minDiff = tmp;
					index = i;
				}
			}
			// Without any space the split falls at the centre index and no character is dropped.
			if (index < 0) {
				index = center;
			}

			String firstLine = text.substring(0, index);
			if (text.charAt(index) == ' ') {
				index++;
			}
			String secondLine = text.substring(index);
			// The two lines sit a quarter of a line height above and below the screen's midline.
			drawCenteredLine(g, f, firstLine, screenMetrics.screenHeight / 2
					- (fh / 4) - fh);
			drawCenteredLine(g, f, secondLine, screenMetrics.screenHeight / 2
					+ (fh / 4));
		}
	}

	/**
	 * Anchor 0 means TOP|LEFT, so y is the top of the text and x is half its width left of the
	 * screen centre.
	 */
	private static void drawCenteredLine(Graphics g, Font f, String s, int y) {
		int sw = f.stringWidth(s);
		g.setColor(KeypadCanvas.BLACK);
		g.drawString(s, screenMetrics.screenWidth / 2 - (sw / 2), y,
				0);
	}
	protected final boolean hasSelection() {
		// Returns false for an index out of range or for a null card slot.
		boolean valid = selected >= 0 && selected < cards.length;
		if (!valid)
			return false;
		if (cards[selected] != null)
			return true;
		return false;

	}
	/**
	 * Draws a blue bar of getBarHeight() across the top, then at y a white rounded field one title
	 * line tall, its outline, the search icon, the current input, the cursor and the optional help
	 * line.
	 */
	protected final void paintFrame(Graphics g, int y) {
		int bodyWidth = EntityStore.getSingleton().getContentWidth();
		int rh = ImageResources.titleFont.getHeight();

		g.setColor(KeypadCanvas.BLUE);
		int h = getBarHeight();
		g.fillRect(0, 0, screenMetrics.screenWidth, h);
		g.setColor(255, 255, 255);
		g.fillRoundRect((int) margin / 2, y, bodyWidth, rh, 5, 5);
		g.setColor(0, 0, 0);
		if(highlighted)
		{
			g.setColor(255,150,120);
			int size = 2;
			for(int i = 0; i < size; i++){
				g.drawRoundRect( (int) margin / 2 - i , y - i, bodyWidth + (i << 1), rh + (i << 1), 5+i, 5+i);
			}
		}else{
			g.drawRoundRect((int) margin / 2, y, bodyWidth, rh, 5, 5);
		}
		int iconY;
		if( ImageResources.searchIcon != null )
		{
			// The icon's centre sits two fifths of its width in from the field's right edge, and
			// its top sits the same distance above the field's middle.
			iconY = y + rh / 2 - ( ( ImageResources.searchIcon.getWidth() << 1 ) / 5 );
			g.drawImage( ImageResources.searchIcon, (int) margin / 2 + bodyWidth - ( ( ImageResources.searchIcon.getWidth() << 1 ) / 5 ), iconY, Graphics.TOP | Graphics.HCENTER );
		}

		int textX = (int)( margin / 2.0 ) + 3;
		g.setFont(ImageResources.titleFont);
		g.setColor(0, 0, 0);
		String s = canvas.getInput(false);
		if (s != null) {
			g.drawString(s, textX, y + 1, 0);
		}
		if (cursorVisible) {
			// The cursor's vertical span comes from rowHeight, not from y, so it lines up with the
			// field only when y equals screenMetrics.rowHeight.
			int[] hintBounds = getHintBounds();
			g.drawLine(hintBounds[0], hintBounds[1],
					hintBounds[0], hintBounds[2]);
		}
		if(showHelp){
			Font oldFont = g.getFont();
			int oldColor = g.getColor();
			
			g.setColor( KeypadCanvas.BLACK );
			Font smallArrows = Font.getFont( Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			g.setFont( smallArrows );
			// Button size follows the small font's baseline; each button is followed by a step of
			// 5/4 of its size, and the mode label starts after the second one.
			int buttonSide = smallArrows.getBaselinePosition();
			int buttonX = buttonSide / 2;
			int buttonY = buttonX + h;
			drawArrowButton( g, buttonX, buttonY, buttonSide );
			buttonX += buttonSide * 5 / 4;
			drawArrowButton( g, buttonX, buttonY, buttonSide );
			buttonX += buttonSide * 5 / 4;
			g.setColor( KeypadCanvas.DARK_GREY);
			g.drawString( new StringBuffer( "- " ).append( canvas.getModeLabel() ).toString(), buttonX, buttonY, Graphics.LEFT | Graphics.TOP );
			
			// Restores font and colour, so later painting is unaffected by the help line.
			g.setFont(oldFont);
			g.setColor(oldColor);
		}		
	}

	protected static int getBarHeight() {
		// Two rows plus one title line, e.g. rowHeight 12 and a 16 px font give 40.
		return (screenMetrics.rowHeight << 1) + ImageResources.titleFont.getHeight();
	}

	private static void drawArrowButton( Graphics gr, int x, int y, int tabSize ){
		// tabSize is rounded down to even and width, two thirds of it, is rounded up to even, e.g.
		// 13 becomes 12 and the width is 8, so the centre stroke falls on a whole pixel.
		if( tabSize % 2 == 1){
			tabSize-=1;
		}
		
		int width = (tabSize << 1) / 3;
		if( width % 2 == 1){
			width+=1;
		}
		int heightMargin = tabSize - 2, actualHeight = heightMargin, wideMargin = width - 2;
		int shadow = tabSize / 5;
		gr.setColor( KeypadCanvas.LIGHT_GREY );
		// The light fill is shadow pixels wider and taller than the dark outline, which gives the
		// drop-shadow edge.
		gr.fillRoundRect( x - 1, y - 1, width + 2 + shadow, tabSize + 2 + shadow, 4, 4);
		gr.setColor( KeypadCanvas.DARK_GREY );
		gr.drawRoundRect( x - 1, y - 1, width + 2, tabSize + 2, 4, 4);
		x += 1;
		y += 1;
		int tabSizeDiv = actualHeight / 4;
		// Three strokes cross at the centre: one vertical line and two diagonals.
		gr.drawLine( x + wideMargin / 2, y, x + wideMargin / 2, y + actualHeight);
		gr.drawLine( x, y + tabSizeDiv, x + wideMargin, y + actualHeight - tabSizeDiv);
		gr.drawLine( x , y + actualHeight - tabSizeDiv, x + wideMargin, y + tabSizeDiv);
	}

	protected final int paintStatusBar(Graphics g, int y) {
		// Badges are right-aligned: with a 240 px screen, widths 30 and 30 give total 65 and x =
		// (int)(240 - 8.4 - 65) = 166, so the pending badge starts at 201.
		int unreadCount = UserSession.unreadCount;
		String unread = Integer.toString(unreadCount);
		int pendingCount = UserSession.pendingCount;
		String pending = Integer.toString(pendingCount);
		int left  = EntityStore.getSingleton().getLeftBadgeWidth();
		int right = EntityStore.getSingleton().getRightBadgeWidth();
		int total = left + 5 + right;
		int x = (int) (screenMetrics.screenWidth - (margin / 2) - total);
		int pendingX = x + left + 5 ;
		int nextX = x;
		int c = g.getColor();
		Font f = g.getFont();
		// Each badge is drawn only when its count is positive, yet the returned total always
		// includes both widths plus the 5 px gap.
		if( unreadCount > 0 ){
			g.setColor(149, 193, 63);
			g.fillRoundRect(x, y, left, f.getHeight(), 5, 5);
			g.setColor(c);
			g.drawRoundRect(x, y, left, f.getHeight(), 5, 5);
			g.drawImage( leftIcon, x + 3, y + 2, Graphics.LEFT | Graphics.TOP );
			nextX += leftIcon.getWidth();
			g.drawString(unread, nextX + 5, y, Graphics.LEFT | Graphics.TOP);
			nextX += f.stringWidth(unread) + 5;
		}
		if( pendingCount > 0 ){
			g.setColor(87, 181, 228);
			g.fillRoundRect(pendingX, y, right, f.getHeight(), 5, 5);
			g.setColor(c);
			g.drawRoundRect(pendingX, y, right, f.getHeight(), 5, 5);
			// The pending icon's x continues from nextX, which is x when no unread badge was
			// drawn.
			nextX += 6;
			y += 2;
			nextX += 4;
			g.drawImage( rightIcon, nextX, y, Graphics.LEFT | Graphics.TOP );
			nextX += rightIcon.getWidth();
			y -= 2;
			g.drawString(pending, nextX + 3, y, Graphics.LEFT | Graphics.TOP);
		}
		return total;
	}

	public void run() {
		// Any exception, including the InterruptedException from a replacing constructor, ends the
		// loop silently.
		try {
			
		while ( running ) {
			long now = System.currentTimeMillis();

			if (lastBlink + blinkPeriod < now) {
				cursorVisible = !cursorVisible;
				lastBlink = now;
			}
			int[] hintBounds = getHintBounds();
			boolean wasHighlighted = highlighted;
			highlighted = canvas.lastInputTime + 1500 > now;
			// A change in highlight needs a full repaint for the border; otherwise only a region
			// built from the cursor bounds is repainted.
			if (wasHighlighted != highlighted) {
				// repaint everything.
				canvas.repaint();
			} else {
				// just repaint the hint bounds
				canvas.repaint(hintBounds[0], hintBounds[1], hintBounds[0] + 1,
						hintBounds[2]);
			}
			Thread.sleep(250);
		}
		}catch(Exception e){}
	}
	/**
	 * Returns {x, top, bottom} for the cursor: x is the field inset plus 3 plus the input's width,
	 * e.g. 8 + 3 + 21 for a 21 px input gives 32.
	 */
	private int[] getHintBounds() {
		String s = canvas.getInput(false);
		int textX = (int) margin / 2 + 3;
		int rh = screenMetrics.rowHeight;
		if (s != null) {
			textX += ImageResources.titleFont.stringWidth(s);
		}
		return new int[] { textX, rh + 2, 
				rh + ImageResources.titleFont.getHeight() - 2 };

	}
	/**
	 * Moves each dirty card from its current size toward its thumb size over one second, measured
	 * from getLastUsedTime. The selected card's scale is refreshed once 0.4 s have passed. A card
	 * stops being dirty only when its size already matches its target.
	 */
	public final void updateAnimations( KeypadCanvas caller ){
		// With one card or none the else branch only clears the flag.
		if (dirty && cards != null && cards.length > 1) {
			long now = System.currentTimeMillis();
			boolean isDirty = false;
			for (int i = 0; i < cards.length; i++) {
				Card c = cards[i];
				// A dirty card counts as animating only while its scroll x or y differs from its
				// thumb width or height; otherwise its flag is simply cleared.
				if (c != null && c.isDirty()
						&& (c.getScrollX() != c.getThumbWidth()
						|| c.getScrollY() != c.getThumbHeight())) {
					isDirty = isDirty || c.isDirty();
					try{
						int width = c.getWidth();
						int targetWidth = c.getThumbWidth();
						int height = c.getHeight();
						int targetHeight = c.getThumbHeight();
	
						// Since the current size is the start point on every call, each call moves
						// the fraction dt of the remaining distance; e.g. width 100, target 60 and
						// dt 0.5 give 80.
						double dt = (now - c.getLastUsedTime()) / 1000.0;
						int wVal = lerp(width, targetWidth, dt);
						int hVal = lerp(height, targetHeight, dt);
						if (wVal != width || hVal != height) {
							c.setPosition(wVal, hVal);
						}
						if (i == selected && dt >= 0.4) {
							c.setScale( computeTarget() );
						}
						// Compares sizes from before this step, so a card stops being dirty on the
						// call after it reaches its target.
						if (width == targetWidth && height == targetHeight) {
							c.setDirty(false);
						}
					}catch( ArrayIndexOutOfBoundsException aioe ){
						System.out.println("ArrayIndexOutOfBoundsException on adjustImages");
						aioe.printStackTrace();
					}
				} else if (c != null && c.isDirty()) {
					c.setDirty(false);
				}
			}
			this.dirty = isDirty;
			// Once no card is animating, the selected card gets its final scale and a rank of 1.
			// This assumes selected is in range.
			if (!dirty && cards[selected] != null) {
				// done animating, set 100% flag
				cards[selected].setScale( computeTarget() );
				cards[selected].setRank(1);
			}
			// Only a non-null caller triggers a repaint; onFocusChanged passes null and repaints
			// by itself.
			if (caller != null) {
				try {
					caller.repaint();
				} catch (ArrayIndexOutOfBoundsException aioe) {
					System.out
							.println("ArrayIndexOutOfBoundsException on Paint");
				}
				return;
			}
		} else {
			this.dirty = false;
		}
	}
	
	protected abstract Double computeTarget();
	
	/**
	 * dt is clamped to 0..1 and the result is truncated toward zero, e.g. 100 to 61 at 0.5 gives
	 * 80.5, which becomes 80.
	 */
	protected static int lerp(int from, int to, double dt) {
		if (dt < 0) {
			dt = 0.0;
		} else if (dt > 1) {
			dt = 1.0;
		}
		return (int) (from + ((to - from) * dt));
	}
	public final void select(int gameAction, KeypadCanvas ownerCanvas) {
		// onSelect may move selected; only a real change stores the new card's key, and only when
		// a user is present.
		int old = selected;
		boolean redraw = onSelect( gameAction );
		if( old != selected )
		{
			UserSession user = EntityStore.getSingleton().getUser();
			if( user != null )
			{
				EntityId key = Card.keyOf(cards[selected]);
				if( key != null )
				{
					UserSession.setSelectedCardId( key );
				}
			}
		}
		if (redraw && ownerCanvas != null) {
			ownerCanvas.repaint();
		}
	}
	
	protected abstract boolean onSelect( int gameAction );
	
	/**
	 * Synchronized with loadImages on this instance; when KeypadCanvas.active it marks the cards
	 * dirty and runs one animation step, and it always repaints.
	 */
	private synchronized void onFocusChanged(boolean hasFocus) {
		onTouch(hasFocus);
		if (KeypadCanvas.active) {
			this.dirty = true;
			updateAnimations(null);
		}
		canvas.repaint();
	}
	public final void startAsync( boolean onThread )
	{
		// Returns at once; the TargetRunner runs on its own new thread.
		Thread r = new Thread(new TargetRunner( this, true));
		r.start();
	}
	
	public abstract void onTouch(boolean hasFocus);
	public final Card getSelectedCard(){
		if(cards != null && hasSelection())
			return cards[selected];
		return null;
	}
	protected final void paintCards( Graphics g, boolean over ){
		long currentTimeMillis = new Date().getTime();

		// Frames are counted in two-second windows, and the count restarts when a window expires.
		if (fpsWindowStart <= 0) {
			// first startup
			fpsWindowStart = currentTimeMillis;
		} else {
			long diff = currentTimeMillis - fpsWindowStart;
			if (diff > 2000) {
				// the FPS sampling window is 2 seconds
				fpsWindowStart = currentTimeMillis;
				frameCount = 0;
			} else {
				++frameCount;
			}
		}
		// Only the very first paint loads images on the painting thread, with a 1000 ms deadline,
		// and only when the shared cache is empty.
		if (firstPaint && imageCache != null && imageCache.size() <= 0) {
			loadImages(1000);
		}
		if (getCurrentLayout() != null) {
			long now = new Date().getTime();
			// Later loads run on a new thread, at most once per 250 ms and never while a load is
			// in progress.
			if(now - lastLoadTime >= 250 && !this.loading ){
				Thread r = new Thread(new DelegateRunnable( this ));
				r.start();
			}
		}
		Card sel;
		int n = cards.length;
		// Sorting a copy leaves cards in ring order, which selected indexes into.
		Card[] sorted = new Card[n];
		for (int i = 0; i < n; i++) {
			sorted[i] = cards[i];
		}
		Card.sortByRank( sorted);
		sel = cards[selected];
		for (int i = 0; i < n; i++) {
			Card c = sorted[i];
			if( c == null || c == sel){
				continue;
			}
			paintCard( g, false, c, c.getScale() );
		}
		// The selected card is painted last so it lies on top; it must not be null here.
		paintCard( g, false, sel, sel.getScale() );

		firstPaint = false;

	}
	private synchronized void loadImages(int timeBudget) {
		// Synchronized, so the painting thread and the runner threads never load at the same time.
		this.loading = true;
		if( getCurrentLayout() != null ){
			long now = new Date().getTime();
			long dt = now - lastLoadTime;

			// wall time
			long until = 0;
			// A positive budget sets a wall-clock deadline; 0 means no deadline, and isTimeUp then
			// limits work by loadedCost.
			if (timeBudget > 0) {
				until = now + timeBudget;
			}

			// Updated even when the 250 ms check below skips loading.
			lastLoadTime = now;
			if (dt >= 250) {
				// loadedCost decays by the elapsed milliseconds, e.g. 1200 after 300 ms becomes
				// 900, and never drops below 0.
				if (loadedCost < dt) {
					loadedCost = 0;
				} else {
					loadedCost -= dt;
				}
				if (!isTimeUp(now, until)) {
					// Backward passes for both windows run before the forward passes, so cards
					// near the selection load first.
					preloadBackward(getCurrentLayout().fullSizeWindow, until);
					preloadBackward(getCurrentLayout().scaledWindow, until);
					preloadForward(getCurrentLayout().fullSizeWindow, until);
					preloadForward(getCurrentLayout().scaledWindow, until);
				}
			}
		}
		loading = false;
	}
	private boolean isTimeUp(long now, long until) {
		// In deadline mode only the clock counts; otherwise the limit is a loadedCost above 1000.
		if (until > 0) {
			if (now > until) {
				return true;
			}
			return false;
		}
		// no wall time constraint: enforce a cost limit
		if (loadedCost > 1000) {
			return true;
		}
		return false;
	}
	private final StringTemplate getCurrentLayout() {
		// Created once; a null layout is also kept, so createLayout is never called again.
		if( !layoutInitialized ) {
			layoutInitialized = true;
			layout = createLayout();
		}
		return layout;
	}
	private boolean layoutInitialized = false;
	protected abstract StringTemplate createLayout();
	
	private void preloadForward(EntityEncoder rec, long until) {
		if (rec == null) {
			return;
		}
		long now = 0;
		if (until > 0) {
			now = new Date().getTime();
		}
		int n = cards.length;
		// The forward pass starts just past rec.nearDistance. It stops at half the ring or at
		// rec.farDistance, whichever comes first.
		int distance = rec.nearDistance + 1;
		// Stops at half the ring so that no card is reached from both sides twice.
		while (!isTimeUp(now, until) && distance <= n / 2
				&& distance <= rec.farDistance) {
			Card[] cs = cardsAtDistance(distance, rec, false);
			int j = 0;
			while (!isTimeUp(now, until) && j < cs.length) {
				Card c = cs[j];
				if (c != null) {
					// Each missing image adds forwardCost and is loaded at imageWidth / cardWidth,
					// e.g. 100 / 200 = 0.5.
					if (!isImageReady(c.getId(), rec.imageWidth)) {
						this.loadedCost += rec.forwardCost;
						loadCardImage(c, new Double(
								(double) rec.imageWidth / this.cardWidth));
						// The clock is read again only after a load, since only loads take real
						// time.
						now = 0;
						if (until > 0) {
							now = new Date().getTime();
						}
					}
				}
				j++;
			}
			distance++;
		}
	}

	private void preloadBackward(EntityEncoder rec, long until) {
		if (rec == null) {
			return;
		}
		long now = 0;
		if (until > 0) {
			now = new Date().getTime();
		}
		int n = cards.length;
		int distance = 0;
		// The backward pass starts at distance 0, the selected card itself, and reaches up to
		// rec.nearDistance + rec.extraDistance.
		while (!isTimeUp(now, until) && distance <= n / 2
				&& distance <= rec.nearDistance + rec.extraDistance) {
			// Beyond nearDistance cardsAtDistance returns one card, so this pass covers only one
			// side there.
			Card[] cs = cardsAtDistance(distance, rec, true);
			int j = 0;
			while (!isTimeUp(now, until) && j < cs.length) {
				Card c = cs[j];
				if (c != null) {
					if (!isImageReady(c.getId(), rec.imageWidth)) {
						this.loadedCost += rec.backwardCost;
						loadCardImage(c, new Double(
								(double) rec.imageWidth / this.cardWidth));
						now = 0;
						if (until > 0) {
							now = new Date().getTime();
						}
					}
				}
				j++;
			}
			distance++;
		}
	}


	/**
	 * Returns the cards at the given distance on both sides of the selection, wrapping around the
	 * array. With 6 cards, selected 1 and distance 2, it returns indexes 3 and 5, in that order. A
	 * single card is returned at distance 0, at the exact opposite position of an even-length
	 * array (so that card is not listed twice), and on the backward pass beyond rec.nearDistance.
	 */
	private Card[] cardsAtDistance(int distance, EntityEncoder rec,
			boolean backwards) {
		int delta = 1;
		if (this.direction < 0) {
			delta = -1;
		}
		int cardCount = 2;
		if (distance == 0 || (distance == cards.length / 2 && cards.length % 2 == 0) || 
				(backwards && distance > rec.nearDistance) ){
			cardCount = 1;
		}

		Card[] result = new Card[cardCount];
		for (int i = 0; i < cardCount && i < 2; i++) {
			int index = selected + delta * distance;
			if (index < 0) {
				index += cards.length;
			} else if (index >= cards.length) {
				// distance is at most half the ring, so a single wrap always brings the index back
				// into range.
				index %= cards.length;
			}
			if (index >= 0 && index < cards.length) {
				result[i] = cards[index];
			}
			delta = -delta;
		}
		return result;
	}	
	protected static int getRowHeight(){
		// A twentieth of the screen width with a floor of 7, e.g. 120 px gives 6, raised to 7.
		int tmp = screenMetrics.screenWidth / 20;
		if( tmp < 7 ){
			tmp = 7;
		}
		return tmp;
	}
	
	/**
	 * Size is cardWidth by cardHeight scaled by the card's own scale, and x, y is the card's
	 * centre. Cards entirely off screen return 0 before any cache lookup.
	 */
	protected final int paintCard( Graphics g, boolean over, Card c, Double scale ){
		if(c == null) {
			return 0;
		}
		
		// Size comes from the card's own scale, e.g. 200 by 127 at 0.5 gives 100 by 63; the scale
		// argument is used only to pick the placeholder.
		int w = cardWidth, h = cardHeight;
		Double tmp = c.getScale();
		if( tmp != null ){
			w = (int)( w * tmp );
			h = (int)( h * tmp );
		}
		int y;
		int x;
		x = c.getScrollX();
		y = c.getScrollY();
		if( isOffscreen( x, w, y, h ) ) 
		{
			return 0;
		}
		Image img = null; 
		EntityId key = c.getId();
		if (key != null) {
			// Looks up the cached image for the computed width.
			ImageCache entry = (ImageCache) imageCache.get(key);
			if (entry != null) {
				img = entry.getImage(w);
			}
		}

		// On a cache miss, a shared placeholder for the given scale is drawn and stored as
		// temporary, so a later real load can replace it.
		if (img == null) {
			boolean isTemp = false;
			if (img == null) {
				img = CardImageCache.getCardImage(scale);
				isTemp = true;
			}

			cacheImage(c.getId(), img, isTemp);
		}
		if (img != null) {
			int lrFlags = Graphics.HCENTER | Graphics.VCENTER;
			g.drawImage(img, x, y, lrFlags);
		}

		boolean currCard = (hasSelection() && (c == cards[selected]));
		// The add or remove command follows the pinned state of the selected card, whatever card
		// is being painted.
		if(Card.isPinned(cards[selected])){
			canvas.showRemoveCommand();
		}else{
			canvas.showAddCommand();
		}
		String text = c.getCompany();
		if (!over || currCard) {
			g.setColor(KeypadCanvas.BLACK);
			String ellipsis = "...";
			int textX = getTextX(c, img);
			int textY = getTextY(c, img, font);

			// See if text is too wide to fit on one line
			if (font.stringWidth(text) > screenMetrics.screenWidth) {
				float charWidth;
				int breakPoint;
				int offset = 0, pad = 0;
				// For a pinned card labelled below, two extra characters and two pixels of shift
				// are allowed.
				if( c.getLabelPosition() == 0 && Card.isPinned(c) ){
					offset += 2;
					pad = 2;
				}
				if( offset < 0){
					offset = 0;
				}
				charWidth = (float)(screenMetrics.screenWidth + offset) / 
					(float)font.stringWidth(text);
				// cut point with a little bit of room for ellipsis
				breakPoint = (int)( ( text.length() + offset ) * charWidth) - ellipsis.length();
				textX += pad;
				text = text.substring(0, breakPoint).concat(ellipsis);
			} 
			// Labels beside a pinned card move right past the alert icon plus 2 px.
			if( c.getLabelPosition() == 2 && Card.isPinned(c) )
			{
				textX += alertIcon.getWidth() + 2;
			}
			Font oldFont = g.getFont();
			g.setFont(font);
			g.drawString(text, textX, textY, getTextAlign(c));
			g.setFont(oldFont);
		}
		// Receives the label as drawn, possibly truncated.
		paintCardDetails( c, img, g, text );
		return 1;
	}
	
	protected abstract void paintCardDetails(Card c, Image img, Graphics g, String text);
	private void cacheImage( EntityId key, Image image, boolean isTemp ) {
		// A null key or image is ignored; the first image for a key creates its entry.
		if ((key == null) || (image == null)) {
			return;
		}

		ImageCache entry = (ImageCache) imageCache.get(key);
		if (entry == null) {
			entry = new ImageCache();
			imageCache.put(key, entry);
		}
		entry.store(image, isTemp);

	}
	private static boolean isImageReady(EntityId key, int imgWidth) {
		// A null key counts as ready, so the preloaders skip such cards.
		if (key == null) {
			return true;
		}
		ImageCache entry = (ImageCache) imageCache.get(key);
		if (entry == null) {
			return false;
		}
		return entry.isAvailable(imgWidth);
	}
	protected static int getTextAlign(Card c) {
		// Labels beside the card (position 2) are left-aligned; all others are centred on x.
		switch (c.getLabelPosition()) {
		case 2:
			return Graphics.TOP | Graphics.LEFT;

		}
		return Graphics.TOP | Graphics.HCENTER;
	}
	protected final int getTextX(Card c, Image img) {
		int x = c.getScrollX();
		switch (c.getLabelPosition()) {

		case 0:
			// Position 0 shifts right by the icon plus 10 px only for a pinned card whose label
			// plus icon is too wide for the screen.
			if( font.stringWidth( c.getCompany() ) + alertIcon.getWidth() + 5 > screenMetrics.screenWidth && Card.isPinned(c) ) {
				x += 5 + alertIcon.getWidth() + 5;
			}
			break;
		case 2:
			// Position 2 puts the text half the image width plus the margin right of the card's
			// centre, so img must be non-null.
			x += ((img.getWidth() / 2) + screenMetrics.margin);
			break;
		}
		return x;
	}
	
	protected final int getTextY(Card c, Image img, Font f) {
		int y;
		// Position 0 places text below the image, 1 above it, 2 centred beside it, and any other
		// value at the card's centre y.
		switch (c.getLabelPosition()) {
		case 0:
			y = c.getScrollY() + img.getHeight() / 2 + screenMetrics.padding;
			break;
		case 1:
			y = c.getScrollY() - img.getHeight() / 2 - font.getHeight() - screenMetrics.padding;
			break;
		case 2:
			y = c.getScrollY() - (f.getHeight() / 2);
			break;

		default:
			y = c.getScrollY();
			break;
		}
		return y;
	}
	/**
	 * Time of the last loadImages call, checked against 250 ms in both paintCards and loadImages.
	 */
	private long lastLoadTime = 0;
	/**
	 * Milliseconds of accounted load cost, raised by each preload and decayed by elapsed time.
	 */
	private int loadedCost = 0;
	private boolean loading = false;
	/**
	 * Loads the card's full image, resizes it unless the scale is 1, caches it as a final image
	 * and requests a repaint.
	 */
	private void loadCardImage(Card c, Double scale) {
		if (c == null) {
			return;
		}
		try {
			
			Image image = c.getImage();
			if (image != null) {
				if (scale != null && scale.doubleValue() != 1) {
					image = resizeImage(image, scale.doubleValue());
				}
				cacheImage(c.getId(), image, false);
				this.canvas.repaint();
			}
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError, cached images are dropped for cards whose index is at least
			// layout.keepDistance away from the selection. The distance is measured linearly, not around
			// the ring. If nothing was dropped, the whole cache is cleared.
			StringTemplate layout = getCurrentLayout();
			if (layout != null) {
				// free the cached images of cards far from the selection
				int pvc = layout.keepDistance;
				int n = 0;
				for (int i = 0; i < this.cards.length; i++) {
					// Distance is taken on indexes, so cards near the selection across the wrap
					// point also lose their images.
					if (Math.abs(this.selected - i) < pvc) {
						continue;
					}
					Card temp = this.cards[i];
					EntityId key = null;
					if (temp != null) {
						key = temp.getId();
						if (key != null) {
							ImageCache remove = (ImageCache) imageCache
									.remove(key);
							if (remove != null) {
								remove.reset();
								n++;
							}
						}
					}
				}
				if (n == 0) {
					// we've got no choice: page out the entire image cache
					imageCache.clear();
				}
			}
			System.gc();
		}
	}
	
	protected static boolean isOffscreen(int x, int width, int y, int height) {
		// x and y are centres; e.g. on a 240 px screen, x 300 and width 100 give a left edge of
		// 250, so the card is skipped.
		if (x - width / 2 >= screenMetrics.screenWidth || x + width / 2 < 0 ||
				y - height / 2 >= screenMetrics.screenHeight || y + height / 2 < 0){
			return true;
		}
		return false;
	}

	public static Image scaleImage(Image img, double scale) {
		return resizeImage(img, scale);
	}
	private static Image resizeImage(Image img, double d) {
		if (img == null) {
			return null;
		}
		int w = img.getWidth();
		int h = img.getHeight();
		int currentMax = Math.max(w, h);
		// Returns the same image when the longest side would not change, e.g. 100 px at 1.004
		// stays 100.
		if ((int) (currentMax * d) == currentMax) {
			return img;
		}
		int pixels[] = new int[w * h];
		img.getRGB(pixels, 0, w, 0, 0, w, img.getHeight());

		// Reads ARGB pixels and writes a new image with alpha kept, e.g. 200 by 127 at 0.5 gives
		// 100 by 63.
		int scaled[] = resamplePixels(pixels, w, h, new Double(w * d).intValue(),
				new Double(img.getHeight() * d).intValue());
		img = Image.createRGBImage(scaled, new Double(w * d).intValue(),
				new Double(h * d).intValue(), true);
		return img;
	}
	// nearest-neighbour resampling of an ARGB pixel array
	private static int[] resamplePixels(int src[], int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		int dst[] = new int[dstWidth * dstHeight];
		for (int dy = 0; dy < dstHeight; dy++) {
			// Integer division maps each target pixel to a source pixel, e.g. 200 to 100 wide maps
			// dx 3 to sx 6.
			int sy = dy * srcHeight / dstHeight;
			for (int dx = 0; dx < dstWidth; dx++) {
				int sx = dx * srcWidth / dstWidth;
				dst[dstWidth * dy + dx] = src[srcWidth * sy + sx];
			}

		}

		return dst;
	}
	public static int unscale( int val ){
		// Uses the same ratio as cardHeight; round trips can lose a pixel, e.g. scale(200) is 127
		// but unscale(127) is 199.
		return (int)(val / 0.635888502);
	}
	public static int scale( int val ){
		return (int)(val * 0.635888502);
	}
	public final void setDirection( int val ){
		// Takes effect on the next preload pass through cardsAtDistance.
		direction = val;
	}

	// entry points for the background runners
	static void notifyFocusChanged(CardCarousel carousel, boolean hasFocus) {
		// Package-level access to private members for the runner classes.
		carousel.onFocusChanged(hasFocus);
	}

	static void loadImagesUnbounded(CardCarousel carousel, int budget) {
		// Runs with no deadline, so isTimeUp limits the work by loadedCost alone.
		carousel.loadImages(0);
	}
}
