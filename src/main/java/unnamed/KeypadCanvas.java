/*
 * Shows the card browser: a phone-keypad text entry that builds a search string, plus a card view
 * drawn either as a thumbnail carousel or as a column text list. Key presses edit the search
 * buffer and arm an expiry timer. A search goes through the card index into loadCards, which picks
 * the view and replaces the shown menu, and paint draws a one-shot overlay before the menu. A
 * thread started in showNotify calls the menu's updateAnimations until hideNotify runs or a newer
 * thread takes over. The commands open other screens, change favourites and switch the view, whose
 * choice is saved in the user session.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;
import com.alvarex.mobile.midlet.ImageResources;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class KeypadCanvas extends Canvas implements DisplayableProvider, Runnable, CommandListener {
	/**
	 * The last thread that was started with running set to true. It is null after hideNotify.
	 */
	private static volatile Thread thread;
	/**
	 * Loop flag for this canvas's animation thread; showNotify sets it and hideNotify clears it.
	 */
	private boolean running;
	
	/**
	 * The current display resolution settings
	 */
	private static ScreenLayout settings;
	
	//colour constants
	public static final int BLACK;
	public static final int BLUE;
	public static final int WHITE;
	public static final int LIGHT_GREY;
	public static final int DARK_GREY;
	
	/**
	 * The message to display if no cards were found
	 */
	private static final String noCardsMessage;
	
	/**
	 * Globally accessible flag checked by showNotify before the animation thread is started.
	 */
	public static boolean active;
	
	/**
	 * The card view currently shown
	 */
	private CardCarousel menu = null;
	
	/**
	 * The typed search text
	 */
	private StringBuffer input = new StringBuffer();
	
	/**
	 * Message painted once before the card view
	 */
	private MessageCard overlay;
	
	/**
	 * The timestamp of the last keypress
	 */
	private long lastKeyTime;
	
	/**
	 * The key code of the last key input
	 */
	private int lastKey;
	
	/**
	 * The current selected letter for the key input if multiple letters on a key
	 */
	private int cycleIndex;
	
	/**
	 * Multi-tap tables: quick repeats of the same key step through that key's array and wrap back
	 * to its first entry.
	 */
	private final char[] key1Chars = {' ','1'};
	private final char[] key2Chars = {'a','b','c','2'};
	private final char[] key3Chars = {'d','e','f','3'};
	private final char[] key4Chars = {'g','h','i','4'};
	private final char[] key5Chars = {'j','k','l','5'};
	private final char[] key6Chars = {'m','n','o','6'};
	private final char[] key7Chars = {'p','q','r','s','7'};
	private final char[] key8Chars = {'t','u','v','8'};
	private final char[] key9Chars = {'w','x','y','z','9'};
	private final char[] key0Chars = {' ','0'};
	private final char[] hashChars = {' '};
	// the '\0' entry toggles the fisheye mode
	private final char[] starChars = {' ', '\0'};
	
	/**
	 * In-service timer used for pauses between key inputs on the T9 keypad
	 */
	private ExpiryTimer keyTimer;
	
	/**
	 * The last user input timestamp
	 */
	public long lastInputTime;
	
	/**
	 * User session
	 */
	private final UserSession session;
	
	/**
	 * Command to delete the last character of the search input
	 */
	private Command clearCommand;
	
	/**
	 * Command to open the selected card
	 */
	private Command selectCommand;
	
	/**
	 * Command to add the selected card to the user's favorites list
	 */
	private Command addFavoriteCommand;
	
	/**
	 * Command to remove the selected card from the user's favorites list
	 */
	private Command removeFavoriteCommand;
	
	/**
	 * Command to start the card synchronization
	 */
	private Command synchronizeCommand;
	
	/**
	 * Command to display the information page for the application
	 */
	private Command aboutCommand;
	
	/**
	 * Command to change the current user
	 */
	private Command changeUserCommand;
	
	/**
	 * Command to choose the language
	 */
	private Command changeLanguageCommand;
	
	/**
	 * Command to show the help screen
	 */
	private Command helpCommand;
	
	/**
	 * Command to display the settings screen
	 */
	private Command settingsCommand;
	
	/**
	 * Command to exit the application
	 */
	private Command quitCommand;
	
	/**
	 * Commands to switch between the text list and the thumbnails view
	 */
	private Command viewTextListCommand;
	private Command viewThumbnailsCommand;
	/**
	 * True shows the thumbnail carousel and false the column text list; each change is saved with
	 * UserSession.setLastUsedCardsView.
	 */
	private boolean fisheyeMode;
	
	/**
	 * The trimmed text of the last search run, or null while the full sorted list is shown; search
	 * skips a query equal to it, and refresh reuses it.
	 */
	private String lastQuery = null;
	
    static {
        
        // Read once when the class loads; every view and repaint region below is sized from these
        // values.
        settings = ImageResources.screenSize;
     
        BLACK = rgb(0, 0, 0);
        BLUE = rgb(0, 148, 222);
        WHITE = rgb(255, 255, 255);
        LIGHT_GREY = rgb(205, 201, 201);
        DARK_GREY = rgb(110, 105, 105);
        
        // The message text is read once when the class loads, not each time the empty view is
        // built.
        noCardsMessage = Defaults.instance.noCardsFoundMessage();
        active = true;
    }
    
	/**
	 * Packs the components into 0xRRGGBB, with red shifted by 8 twice (16 bits). Example: BLUE =
	 * 0*65536 + 148*256 + 222 = 38110. Components are not masked, so a value above 255 would carry
	 * into the next field.
	 */
	private static int rgb(final int red, final int green, final int blue) {
        return (red << 8 << 8) + (green << 8) + blue;
    }
	
    /**
     * Returns a new canvas for the same session rather than this one, so the constructor runs
     * again: the commands, the saved view choice and a fresh RepaintTask thread.
     */
    public final Displayable getDisplayable() {
		return new KeypadCanvas(session);
	}
	
	/**
	 * Sets up the commands, repaints and starts a {@link RepaintTask} thread
	 * @param session
	 */
	public KeypadCanvas(final UserSession session) {
		super();
		this.overlay = null;
		this.lastKeyTime = 0L;
		this.lastKey = 0;
		this.cycleIndex = 0;
		this.keyTimer = null;
		this.lastInputTime = 0L;
		this.clearCommand = null;
		this.selectCommand = null;
		this.addFavoriteCommand = null;
		this.removeFavoriteCommand = null;
		this.synchronizeCommand = null;
		this.aboutCommand = null;
		this.changeUserCommand = null;
		this.changeLanguageCommand = null;
		this.helpCommand = null;
		this.settingsCommand = null;
		this.quitCommand = null;
		this.viewTextListCommand = null;
		this.viewThumbnailsCommand = null;
		
		// Null (no saved choice) or true selects fisheye mode; only a stored false selects the other
		// view.
		final Boolean lastView = UserSession.getLastUsedCardsView();
		if(lastView != null && !lastView.booleanValue())
		{
			this.fisheyeMode = false;
		}
		else
		{
			this.fisheyeMode = true;
		}
		
		// SCREEN commands are ordered by priority: select 0, favourites 1, view switch 2, sync 3,
		// language 8, user 9, settings 12, about 13, help 14.
		this.clearCommand = new Command(Defaults.instance.clearLabel(), Command.BACK, 0);
		this.selectCommand = new Command(Defaults.instance.selectLabel(), Command.SCREEN, 0);
		this.addFavoriteCommand = new Command(Defaults.instance.addToFavoritesLabel(), Command.SCREEN, 1);
		this.removeFavoriteCommand = new Command(Defaults.instance.removeFromFavoritesLabel(), Command.SCREEN, 1);
		this.viewTextListCommand = new Command(Defaults.instance.viewTextListLabel(), Command.SCREEN, 2);
		this.viewThumbnailsCommand = new Command(Defaults.instance.viewThumbnailsLabel(), Command.SCREEN, 2);
		this.synchronizeCommand = new Command(Defaults.instance.synchronizeCardsLabel(), Command.SCREEN, 3);
		this.changeUserCommand = new Command(Defaults.instance.changeUserLabel(), Command.SCREEN, 9);
		this.changeLanguageCommand = new Command(Defaults.instance.changeLanguageLabel(), Command.SCREEN, 8);
		this.settingsCommand = new Command(Defaults.instance.settingsScreenLabel(), Command.SCREEN, 12);
		this.aboutCommand = new Command(Defaults.instance.aboutTitle(), Command.SCREEN, 13);
		this.helpCommand = new Command(Defaults.instance.helpLabel(), Command.SCREEN, 14);
		this.quitCommand = new Command(Defaults.instance.quitLabel(), Command.EXIT, 15);
		
		this.setFullScreenMode(false);
		this.setTitle("Walletly");

		this.addCommand(this.clearCommand);
		this.addCommand(this.selectCommand);
		// Adds only the view command for the mode that is not shown; the favourite commands are
		// added later by showAddCommand or showRemoveCommand.
		this.updateModeCommands();
		this.addCommand(this.synchronizeCommand);
		this.addCommand(this.aboutCommand);
		this.addCommand(this.helpCommand);
		this.addCommand(this.settingsCommand);
		this.addCommand(this.changeUserCommand);
		this.addCommand(this.changeLanguageCommand);
		this.addCommand(this.quitCommand);
		this.setCommandListener(this);
		Constrained.checkNotNull(session, "user");
		this.session = session;
		this.input = new StringBuffer();
		// The menu starts as a searching-message card, which is drawn until loadCards replaces it.
		this.menu = this.createOverlay();
        this.repaint();
        
        (new Thread(new RepaintTask(this))).start();
    }
	
	/**
	 * Each of these two calls leaves exactly one favourite command on the canvas, matching the
	 * selected card's state.
	 */
	public final void showAddCommand() {
		this.addCommand(this.addFavoriteCommand);
		this.removeCommand(this.removeFavoriteCommand);
	}
	
	public final void showRemoveCommand() {
		this.addCommand(this.removeFavoriteCommand);
		this.removeCommand(this.addFavoriteCommand);
	}
	
	/**
	 * Any previous thread is interrupted and a new one is started; the old thread's loop ends once
	 * it is no longer the static thread.
	 */
	protected final void showNotify() {
        // The running flag belongs to each canvas but the thread is static, so a newly shown
        // canvas takes over from any loop still running for another canvas.
        if (KeypadCanvas.active) {
            if (KeypadCanvas.thread != null) {
            	KeypadCanvas.thread.interrupt();
            }
            this.running = true;
            (KeypadCanvas.thread = new Thread(this)).start();
        }
    }
	
	/**
	 * Setting the static thread to null also ends loops started by other canvases, since each loop
	 * checks that it is still the static thread.
	 */
	protected final void hideNotify() {
        if (KeypadCanvas.thread != null) {
            this.running = false;
            KeypadCanvas.thread = null;
        }
    }
	
	/**
	 * Null results are treated as no cards. Unread counts are updated from the full result before
	 * the view is built. Zero cards shows the no-cards message; otherwise fisheyeMode picks the
	 * carousel or the column list.
	 */
	private void loadCards(Card[] results) {
		if (results == null) {
            results = new Card[0];
        }
        this.session.updateUnreadCounts(results);
        System.gc();
        final Card[] cards = results;
		
        // Re-enables showNotify, so the next time the canvas is shown the animation thread starts
        // again.
        active = true;
        int length;
        if ((length = cards.length) <= 0) {
            this.showMenu(new MessageCard(KeypadCanvas.settings.screenWidth, KeypadCanvas.settings.screenHeight, KeypadCanvas.noCardsMessage, this));
        }
        else if (fisheyeMode) {
            this.showMenu(new FisheyeCarousel(KeypadCanvas.settings.screenWidth, KeypadCanvas.settings.screenHeight, cards, this));
        } else {
            this.showMenu(new ColumnCardList(KeypadCanvas.settings.screenWidth, KeypadCanvas.settings.screenHeight, cards, this));
        }
        // Repaints only the area below the header: its top is two rows plus the title font height
        // plus the border. Example: rowHeight 20, font height 16, border 2 gives y = 40 + 16 + 2 =
        // 58, with width and height one less than the screen's.
        this.repaint(0, (KeypadCanvas.settings.rowHeight << 1) + ImageResources.titleFont.getHeight() + KeypadCanvas.settings.borderWidth, KeypadCanvas.settings.screenWidth - 1, KeypadCanvas.settings.screenHeight - 1);
    }
	
	/**
	 * A new full-screen searching-message card, used both as the first menu and as the one-shot
	 * overlay.
	 */
	private MessageCard createOverlay() {
        return new MessageCard(KeypadCanvas.settings.screenWidth, KeypadCanvas.settings.screenHeight, Defaults.instance.searchingCardsMessage(), this);
    }
	
	public final void refresh() {
		// Without a session there is nothing to load, so the shown view is left as it is.
		if(this.session == null) {
    		return;
    	}
        // The cards of the search shown, if any, so the list still matches the search text.
        loadCards(lastQuery == null ? this.session.getSortedCards() : CardIndex.getInstance().search(lastQuery));
    }
	
	/**
	 * Both view commands are removed before the right one is added, so the menu never lists both.
	 * The current menu's cards are reloaded into the new view, and the image cache is cleared
	 * afterwards.
	 */
	private void setFisheyeMode(final boolean fisheyeMode) {
		this.removeCommand(this.viewThumbnailsCommand);
		this.removeCommand(this.viewTextListCommand);
		this.fisheyeMode = fisheyeMode;
		this.updateModeCommands();
		UserSession.setLastUsedCardsView(this.fisheyeMode);
		if(this.menu != null) {
			this.loadCards(this.menu.cards);
			CardCarousel.clearImageCache();
		}
	}
	
	/**
	 * Names the view the user can switch to: the text list label while thumbnails are shown, and
	 * the thumbnails label otherwise.
	 */
	public final String getModeLabel() {
		return fisheyeMode ? Defaults.instance.textListLabel() : Defaults.instance.thumbnailsLabel();
	}
	
	private void updateModeCommands() {
		if(this.fisheyeMode) {
			this.addCommand(this.viewTextListCommand);
		}
		else {
			this.addCommand(this.viewThumbnailsCommand);
		}
	}
	
	/**
	 * Calls onTouch(false) on the new menu before it becomes current. A fresh searching overlay is
	 * then set, so the next paint draws the overlay once and the one after it draws the menu.
	 */
	private void showMenu(final CardCarousel menu) {
		menu.onTouch(false);
        this.menu = menu;
        this.overlay = this.createOverlay();
        this.repaint();
	}
	
	public final void openCard(final Card card) {
        // A null card is ignored; otherwise the card screen is shown with this canvas passed
        // along.
        if (card != null) {
        	MainMidlet.showDisplayable(new CardScreen(card, this.session, this), true);
        }
    }
	
	protected final void paint(final Graphics g) {
			try {
            		g.setClip(0, 0, settings.screenWidth, settings.screenHeight);
            		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            		// The overlay is painted for one frame only: it is cleared and another repaint
            		// is requested, so the next call draws the menu.
            		if (this.overlay != null) {
            			this.overlay.paintOverlay(g);
            			this.overlay = null;
            			this.repaint();
            			return;
            		}
            		if (this.menu == null) {
            			return;
            		}
            		this.menu.paintOverlay(g);
            	} catch (final Exception e) {
            		e.printStackTrace();
        }
    }
	
	/**
	 * Aims for about a 10 ms cycle; an interrupt is only logged, and the loop exits when running is
	 * false or another thread has replaced this one as the static thread.
	 */
	public final void run() {
		System.out.println("Thread Start...");
		try{
        // Ends when running is cleared or when another thread has become the static thread.
        while (this.running && KeypadCanvas.thread == Thread.currentThread()) {
        	long startTime = System.currentTimeMillis();
            
            if (this.menu != null) {
            	this.menu.updateAnimations(this);
            }
            try
            {
            	// Keeps a cycle of about 10 ms. Example: if updateAnimations took 4 ms the thread
            	// sleeps 6 ms; at 10 ms or more it sleeps 0, which only yields.
            	long sleepMore = 10 - (System.currentTimeMillis() - startTime);
            	if(sleepMore > 0)
            	{
            		Thread.sleep(sleepMore);	
            	}
            	else
            	{
            		Thread.sleep(0);
            	}
            }
            
            catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
		System.out.println("Got out of RUN!");
		}catch(final Exception e) { e.printStackTrace(); }
	}
	
	public final void commandAction(final Command command, final Displayable displayable) {
        // Deletes one character and arms the key timer at once with key code -8, the same code
        // keyPressed treats as delete; an empty buffer is left alone.
        if (command == this.clearCommand) {
            if (this.input.length() > 0) {
                this.input.deleteCharAt(this.input.length() - 1);
                this.scheduleKeyTimer(-8, System.currentTimeMillis(), false, true);
            }
        }
        else if (command == this.selectCommand) {
            // Opens the card selected in the current menu; with no menu or no selection nothing
            // happens.
            Card selectedCard = null;
            if (this.menu != null) { selectedCard = this.menu.getSelectedCard(); }
            if(selectedCard != null) {this.openCard(selectedCard);}
        }
        else if (command == this.helpCommand) {
        	MainMidlet.showDisplayable(new AboutForm(), true);
        }
        else if (command == this.aboutCommand) {
        	// The about text is one string with its parts joined by " | ".
        	final String sep = " | ";
        	final StringBuffer buf = new StringBuffer();
        	buf.append("Walletly").append(sep);
        	buf.append(Defaults.instance.versionLabel()).append(" ").append(MainMidlet.instance.getVersion()).append(sep);
        	buf.append("www.walletly.example").append(sep);
        	buf.append(Defaults.instance.madeByNotice()).append(sep);
        	buf.append(Defaults.instance.copyrightNotice()).append(sep);
        	buf.append(Defaults.instance.trademarkNotice());
        	
            final Alert alert = new Alert(Defaults.instance.aboutTitle(), buf.toString(), null, null);
            alert.addCommand(MainMidlet.acceptCommand);
            // The alert stays until it is closed.
            alert.setTimeout(Alert.FOREVER);
            MainMidlet.showAlert(alert, null, this);
        }
        else if(command == this.synchronizeCommand) {
        	SyncForm.openClearing(this, false);
        }
        else if(command == this.changeUserCommand){
        	// ask the user to confirm the change of user
			final Alert alert = new Alert("", Defaults.instance.changeUserConfirmation(), null, AlertType.INFO);
			alert.addCommand(MainMidlet.yesCommand);
			alert.addCommand(MainMidlet.noCommand);
			alert.setCommandListener(this);
			MainMidlet.showAlert(alert, null, this);
        }
        else if(command == this.changeLanguageCommand){
        	MainMidlet.showDisplayable(new LanguageSelectForm(this), false);
        }
        else if(command == this.settingsCommand){
        	MainMidlet.showDisplayable(new ActivationForm(this.session, true, false), false);
        }
		else if(command == MainMidlet.yesCommand) {
			MainMidlet.showDisplayable(new LoginForm(true), false);
		}
		else if(command == MainMidlet.noCommand) {
			MainMidlet.restoreDisplay();
		}
		else if(command == MainMidlet.yesCommand) {
			MainMidlet.showDisplayable(new LoginForm(true), false);
		}
		else if(command == this.quitCommand){
			MainMidlet.exitApp();
		}
		else if(command == this.viewThumbnailsCommand) {
			this.setFisheyeMode(true);
		}
		else if(command == this.viewTextListCommand) {
			this.setFisheyeMode(false);
		}
		else if(command == this.addFavoriteCommand) {
			Card selectedCard = null;
			if (this.menu != null) {
				selectedCard = this.menu.getSelectedCard();
			}
			if(selectedCard != null) {
				this.session.setFavoriteChecked(selectedCard);
			}
			this.refresh();
		}
		else if(command == this.removeFavoriteCommand) {
			Card selectedCard = null;
			if (this.menu != null) {
				selectedCard = this.menu.getSelectedCard();
			}
			if(selectedCard != null) {
				this.session.setFavoriteUnchecked(selectedCard);
			}
			this.refresh();
		}
        // Runs garbage collection after every command, whichever branch was taken.
        System.gc();
    }

	
	/**
	 * Records the key and the input time, then arms the expiry timer for 1000 ms after keyTime, or
	 * for keyTime itself when immediate. A repeat press only moves the existing timer's deadline,
	 * so one timer stays pending during multi-tap; any other press cancels the old timer and
	 * creates a new one. Example: keyTime 5000, not immediate, gives deadline 6000.
	 */
	private void scheduleKeyTimer(final int keyCode, final long keyTime, final boolean keyRepeat, final boolean immediate) {
        this.lastKey = keyCode;
        this.lastInputTime = System.currentTimeMillis();
        long delay = 1000L;
        if (immediate) {
            delay = 0L;
        }
        if (keyRepeat) {
            if (this.keyTimer != null) {
                this.keyTimer.setDeadline(keyTime + delay);
            }
        }
        else {
            if (this.keyTimer != null) {
                this.keyTimer.cancel();
            }
            this.keyTimer = new ExpiryTimer(this, keyTime + delay);
        }
    }
	
	/**
	 * Synchronized, so calls run one at a time while lastQuery and the menu are updated. The
	 * searching overlay is set first so it is painted before the results replace it.
	 */
	private synchronized void search() {
        this.overlay = this.createOverlay();
        this.repaint();
        final String inputString;
        
        if ((inputString = this.getInput(true)) != null) {
        	// Trimmed text equal to the last query returns early: the overlay already set is still
        	// painted once, and the menu stays as it is.
        	if(inputString.equals(lastQuery))
        	{
        		return;
        	}
        	lastQuery = inputString;
        	loadCards(CardIndex.getInstance().search(inputString));
        }
        else {
        	// Empty text clears the query and shows the full sorted list through refresh.
        	lastQuery = null;
        	this.refresh();
        	this.lastInputTime = System.currentTimeMillis();
        }
    }
	
	/**
	 * 
	 * @param trimmed whether the input is trimmed
	 * @return {@link #input} as a String, null if it is empty
	 */
	public final String getInput(final boolean trimmed) {
        String inputString;
        if (this.input != null && (inputString = this.input.toString()) != null) {
            if (trimmed) {
                inputString = inputString.trim();
            }
            if (inputString.length() > 0) { return inputString; }
        }
        return null;
    }
	
	protected final void keyPressed(final int keyCode) {
		super.keyPressed(keyCode);
		
		
		long timeStamp;
		long timeElapsed;
		boolean keyRepeat;
		char[] chars = null;
		boolean keyProcessed = false;
		char replaceRight = 0;
		
		timeStamp = System.currentTimeMillis();
		timeElapsed = timeStamp - this.lastKeyTime;
		this.lastKeyTime = timeStamp;
		// A repeat is the same key again within 1000 ms. Example: pressing 2 at 0 ms and 600 ms
		// cycles the letter; at 0 ms and 1200 ms a new letter starts.
		keyRepeat = (this.lastKey == keyCode && timeElapsed < 1000);
		
		switch (keyCode) {
		case Canvas.KEY_NUM1: {
			chars = this.key1Chars;
			break;
		}
		case Canvas.KEY_NUM2: {
			chars = this.key2Chars;
			break;
		}
		case Canvas.KEY_NUM3: {
			chars = this.key3Chars;
			break;
		}
		case Canvas.KEY_NUM4: {
			chars = this.key4Chars;
			break;
		}
		case Canvas.KEY_NUM5: {
			chars = this.key5Chars;
			break;
		}
		case Canvas.KEY_NUM6: {
			chars = this.key6Chars;
			break;
		}
		case Canvas.KEY_NUM7: {
			chars = this.key7Chars;
			break;
		}
		case Canvas.KEY_NUM8: {
			chars = this.key8Chars;
			break;
		}
		case Canvas.KEY_NUM9: {
			chars = this.key9Chars;
			break;
		}
		case Canvas.KEY_NUM0: {
			chars = this.key0Chars;
			break;
		}
		case Canvas.KEY_POUND: {
			chars = this.hashChars;
			break;
		}
		case Canvas.KEY_STAR: {
			chars = this.starChars;
			break;
		}
		default: {
			final int gameAction = this.getGameAction(keyCode);
			boolean handled = false;
			// 127, 8 and -8 act as delete through the clear command. Letters typed directly are
			// appended and arm an immediate timer. Any other key goes to the menu as a game
			// action.
			if (keyCode == 127 || keyCode == 8 || keyCode == -8) {
				this.commandAction(this.clearCommand, this);
				handled = true;
			}
			else if (validKeyCode((char) keyCode)) {
				this.input.append((char) keyCode);
				this.scheduleKeyTimer(keyCode, System.currentTimeMillis(), false, true);
				handled = true;
			}
			if (this.menu != null && !handled) {
				this.menu.select(gameAction, this);
				break;
			}
			break;
		}
		}
		
		if (chars != null) {
			final int inputEditWidth = EntityStore.getSingleton().getContentWidth();
			// Text is added only while it fits: its width in the title font must not exceed the
			// content width minus the search icon width (if any) minus the width of one "Z", which
			// leaves room for one more character.
			if (ImageResources.titleFont.stringWidth(this.input.toString()) <= inputEditWidth - (ImageResources.searchIcon == null ? 0 : ImageResources.searchIcon.getWidth()) - ImageResources.titleFont.stringWidth("Z")) {
				int cycleIndex;
				char replacementChar;
				// Multi-tap: a repeat deletes the previous character and puts in the next one from
				// the key's array. Example on key 2: a, then b, c, 2, and a fifth quick press
				// wraps back to a.
				if (keyRepeat) {
					cycleIndex = ((this.cycleIndex < chars.length - 1) ? (this.cycleIndex + 1) : 0);
					if (this.input.length() > 0) {
						this.input.deleteCharAt(this.input.length() - 1);
					}
					replacementChar = chars[cycleIndex];
					this.cycleIndex = cycleIndex;
				}
				else {
					cycleIndex = 0;
					replacementChar = chars[cycleIndex];
					// lastKey is cleared here and scheduleKeyTimer sets it back to this key, so
					// only a press that was actually added can start a repeat.
					this.lastKey = 0;
					this.cycleIndex = cycleIndex;
				}
				// The star key's second entry toggles the view instead of adding text. The space
				// from the first press has already been deleted, the multi-tap state is reset, and
				// the method returns without arming the timer.
				switch (replacementChar) {
				case 0:
				{
					setFisheyeMode(!fisheyeMode);
					replaceRight = (char) 1;
					break;
				}
				}
				if (replaceRight == 0) {
					this.input.append(replacementChar);
					keyProcessed = true;
				}
				else {
					this.lastKeyTime = 0L;
					this.lastKey = 0;
					this.cycleIndex = 0;
					this.repaint();
					return;
				}
			}
		}
		if (keyProcessed) {
			this.scheduleKeyTimer(keyCode, timeStamp, keyRepeat, false);
		}
		this.repaint();
	}

    
	/**
	 * Static entry point that runs the private search on the given canvas.
	 */
	public static void searchFrom(KeypadCanvas keypadCanvas) {
		keypadCanvas.search();
	}
	
	/**
	 * True only for ASCII letters a-z and A-Z; digits and symbols go to the menu instead.
	 */
	private static boolean validKeyCode(char keyCode){
		boolean result = false;
		result = keyCode >= 'a' && keyCode <= 'z';
		if(result)
			return result;
		result = keyCode >= 'A' && keyCode <= 'Z';
		if(result)
			return result;
		return result;
	}
}
