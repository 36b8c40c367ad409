/*
 * Builds a form that shows one card in one of two layouts, chosen by the mode passed to the
 * constructor. Mode 1 shows a large card image, an optional bar counting discounts and messages,
 * the card number, a barcode image and text fields. Mode 2 shows a small image with company,
 * expiry and extra-info text. The constructor appends every item, then adds the commands that fit
 * the mode, so the command set depends on counts worked out while building. Screen commands and
 * item commands end in the same dispatcher, which opens other screens or alerts, or toggles the
 * favorite state. The card image must be appended before the barcode image, because the barcode is
 * cut to the card image's width.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;
import com.alvarex.mobile.midlet.ImageResources;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class CardScreen extends Form implements DisplayableProvider, CommandListener, ItemCommandListener {
	private final UserSession user;
	
	private final KeypadCanvas controller;
	
	private final Card card;
	
	/**
	 * 1 selects the main view and 2 the extra-info view; any other value leaves the form empty,
	 * with a blank title and only the back command.
	 */
	private final int mode;
	
	/**
	 * Static, so every instance shares them; each constructor reloads both from UserSession before
	 * buildCountBar reads their widths.
	 */
	private static Image cardsIcon = null;
	
	private static Image messagesIcon = null;
	
	/**
	 * Null until appendCardImage runs; appendBarcodeImage reads its width, so it must be set
	 * first.
	 */
	private Image cardImage = null;
	
	/**
	 * Stays null unless buildCountBar runs; then it is sized to all promotions, and only the first
	 * discountCount slots are filled while the rest stay null.
	 */
	private EntityRecord[] discounts = null;
	
	private EntityRecord[] messages = null;
	
	/**
	 * These counts stay zero unless buildCountBar runs, and they decide whether the messages
	 * command is offered.
	 */
	private int discountCount = 0;
	
	private int unreadDiscountCount = 0;
	
	private int messageCount = 0;
	
	private int unreadMessageCount = 0;
	
	/**
	 * In MIDP a lower priority marks a more important command; both favorite commands share 7
	 * because only one of them is attached at a time.
	 */
	private Command backCommand = new Command(Defaults.instance.backLabel(), Command.BACK, 1);
	
	private Command extraInfoCommand = new Command(Defaults.instance.extraInfoLabel(), Command.SCREEN, 2);
	
	private Command fullscreenBarcodeCommand = new Command(Defaults.instance.fullscreenBarcodeLabel(), Command.SCREEN, 3);
	
	private Command barcodeViewCommand = new Command(Defaults.instance.barcodeViewLabel(), Command.SCREEN, 4);
	
	private Command messagesCommand = new Command(Defaults.instance.messagesLabel(), Command.SCREEN, 5);
	
	private Command messagesViewCommand = new Command(Defaults.instance.messagesViewLabel(), Command.SCREEN, 6);
	
	private Command addFavoriteCommand = new Command(Defaults.instance.addToFavoritesLabel(), Command.SCREEN, 7);
	
	private Command removeFavoriteCommand = new Command(Defaults.instance.removeFromFavoritesLabel(), Command.SCREEN, 7);
	
	private Command quitCommand = new Command(Defaults.instance.quitLabel(), Command.EXIT, 8);
	
	/**
	 * Returns a fresh screen built from the same card, session, controller and mode rather than
	 * this instance, so counts, images and the favorite command are worked out again from the
	 * card.
	 */
	public final Displayable getDisplayable() {
		return new CardScreen(this.card, this.user, this.controller, this.mode);
	}
	
	/**
	 * Defaults to mode 1, the main card view.
	 */
	public CardScreen(Card card, UserSession user, KeypadCanvas mc) {
		this(card, user, mc, 1);
	}
	
	public CardScreen(Card card, UserSession user, KeypadCanvas mc, int mode) {
		// Starts with an empty title; each mode sets its own, and an unknown mode keeps the empty
		// one.
		super("");
		Constrained.checkNotNull(card, "card");
		Constrained.checkNotNull(user, "user");
		Constrained.checkNotNull(mc, "mc");
		this.card = card;
		this.user = user;
		this.controller = mc;
		this.mode = mode;
		cardsIcon = UserSession.getPrimaryImage();
		messagesIcon = UserSession.getTertiaryImage();
		switch (mode) {
		case 1:
			setTitle(Defaults.instance.viewCardTitle());
			// Runs first so that cardImage exists when appendBarcodeImage later takes its width.
			appendCardImage(0.7d);
			// The count bar is built only for hidden or favorite cards; for other cards the counts
			// stay zero and no messages command is added.
			if (this.card.isHidden() || this.card.isFavorite()) {
				buildCountBar();
			}
			// The label and the number are separate items; the layout flags put the number on its
			// own centered line in a large bold font.
			Font headingFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
			StringItem si;
			(si = new StringItem(Defaults.instance.cardNumberLabel() + ":", "")).setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER);
			append(si);
			(si = new StringItem("", this.card.getCardNumber())).setLayout(Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_CENTER);
			si.setFont(headingFont);
			append(si);
			if (hasBarcode()) {
				appendBarcodeImage();
			}
			String notes;
			// Notes are shown only when they are non-null and not empty.
			if (!((notes = this.card.getNotes()) == null || notes.length() <= 0)) {
				appendField(this, Defaults.instance.expirationLabel(), notes);
			}
			appendField(this, Defaults.instance.cardNameLabel(), this.card.getCompany());
			// A null fallback means nothing extra is shown when the card has no message pairs.
			appendTextPairs(this.card.getMessageData(), null);
			break;
		case 2:
			setTitle(Defaults.instance.cardExtraInfoTitle());
			appendCardImage(0.3d);
			appendField(this, Defaults.instance.cardNameLabel(), this.card.getCompany());
			appendField(this, Defaults.instance.companyNameLabel(), this.card.getExpiry());
			// Here the fallback text appears when extra info is null or has no rows.
			appendTextPairs(this.card.getExtraInfo(), Defaults.instance.noExtraInfoMessage());
			break;
		}
		addCommand(this.backCommand);
		if (mode == 1) {
			addCommand(this.extraInfoCommand);
			if (hasBarcode()) {
				addCommand(this.fullscreenBarcodeCommand);
			}
			// Offered only if buildCountBar found at least one discount or message.
			if (this.discountCount > 0 || this.messageCount > 0) {
				addCommand(this.messagesCommand);
			}
			// Card.isPinned picks which of the two favorite commands starts attached;
			// commandAction swaps them later.
			if (Card.isPinned(this.card)) {
				addCommand(this.removeFavoriteCommand);
			} else {
				addCommand(this.addFavoriteCommand);
			}
			addCommand(this.quitCommand);
		}
		setCommandListener(this);
	}
	
	/**
	 * Appends one label/value line to any form, treating empty strings like null. If both are
	 * empty or null, nothing is added; a label gets ": " appended; a null form is ignored.
	 * Example: ("Card Name", "") adds an item labelled "Card Name: " with no text, while ("", "x")
	 * adds an unlabelled "x".
	 */
	public static void appendField(Form form, String name, String value) {
		if (form != null) {
			if (!(name == null || name.length() > 0)) {
				name = null;
			}
			if (!(value == null || value.length() > 0)) {
				value = null;
			}
			if (name != null || value != null) {
				StringItem si;
				(si = new StringItem(name != null ? name + ": " : null, value)).setLayout(Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);
				form.append(si);
			}
		}
	}
	
	/**
	 * Appends one field per row of name/value pairs. It skips null rows, rows shorter than two,
	 * and rows whose two entries are both null; entries past index 1 are ignored. A null name or
	 * value becomes "", which appendField then treats as absent.
	 */
	private void appendTextPairs(String[][] textPairs, String emptyFallback) {
		if (textPairs != null) {
			int len = textPairs.length;
			for (int i = 0; i < len; i++) {
				if (!(textPairs[i] == null || textPairs[i].length < 2)) {
					String name = textPairs[i][0];
					String value = textPairs[i][1];
					if (!(name == null && value == null)) {
						if (name == null) {
							name = "";
						}
						String newValue;
						if (value != null) {
							// Turn HTML line breaks into plain newlines
							String ovalue = value;
							// Example: "a<br/>b<br/>" copies "a" and "\n", moves oFrom to 6,
							// copies "b" and "\n", moves oFrom to 12, then appends the empty tail,
							// giving "a\nb\n"; a value without the tag is copied unchanged.
							String from = "<br/>";
							String to = "\n";
							StringBuffer toBuffer = new StringBuffer();
							int iFrom;
							int fromLength;
							fromLength = from.length();
							int oFrom = 0;
							iFrom = ovalue.indexOf(from);
							while (true) {
								if (iFrom == -1) {
									break;
								}
								toBuffer.append(ovalue.substring(oFrom, iFrom)).append(to);
								oFrom = iFrom + fromLength;
								iFrom = ovalue.indexOf(from, oFrom);
							}
							toBuffer.append(ovalue.substring(oFrom, ovalue.length()));
							newValue = toBuffer.toString();
						} else {
							newValue = "";
						}
						appendField(this, name, newValue);
					}
				}
			}
		}
		// The fallback is added only when it is non-null and the array is null or empty; a
		// non-empty array whose rows were all skipped gets no fallback.
		if (!(emptyFallback == null || textPairs != null && textPairs.length > 0)) {
			append(new StringItem(emptyFallback, null));
		}
	}
	
	// Sorts the card's records into two groups and draws a bar with their unread/total counts
	private void buildCountBar() {
		int i;
		// The array's length is read directly, so the card must return a non-null array here.
		EntityRecord[] promotions = this.card.getPromotions();
		this.discounts = new EntityRecord[promotions.length];
		this.messages = new EntityRecord[promotions.length];
		for (i = 0; i < promotions.length; i++) {
			if (promotions[i] != null) {
				// Records whose type is neither ZERO nor ONE are dropped from both groups.
				if (promotions[i].getMessageType().equals(CodedType.ZERO)) {
					this.discounts[this.discountCount] = promotions[i];
					if (!UserSession.isMessageRead(promotions[i])) {
						this.unreadDiscountCount++;
					}
					this.discountCount++;
				} else if (promotions[i].getMessageType().equals(CodedType.ONE)) {
					this.messages[this.messageCount] = promotions[i];
					if (!UserSession.isMessageRead(promotions[i])) {
						this.unreadMessageCount++;
					}
					this.messageCount++;
				}
			}
		}
		Font defaultFont = Font.getDefaultFont();
		Font headingFont = Font.getFont(defaultFont.getFace(), Font.STYLE_BOLD, defaultFont.getSize());
		String unreadDiscounts = Integer.toString(this.unreadDiscountCount);
		String discountTotal = "/" + Integer.toString(this.discountCount);
		String unreadMessages = Integer.toString(this.unreadMessageCount);
		String messageTotal = "/" + Integer.toString(this.messageCount);
		// Each half is the icon width plus the bold unread count plus the plain "/total" plus
		// padding. Example: a 16-pixel icon, "2" at 8 pixels and "/5" at 14 pixels give 16 + 8 +
		// 14 + 5 = 43.
		int firstHalfWidth = cardsIcon.getWidth() + headingFont.stringWidth(unreadDiscounts)
				+ defaultFont.stringWidth(discountTotal) + 5;
		int secondHalfWidth = messagesIcon.getWidth() + headingFont.stringWidth(unreadMessages)
				+ defaultFont.stringWidth(messageTotal) + 7;
		int totalWidth = firstHalfWidth + 1 + secondHalfWidth;
		// Two extra pixels of height; the rounded rectangles themselves are drawn one font height
		// tall.
		int totalHeight = defaultFont.getHeight() + 2;
		Image rawImg = Image.createImage(totalWidth, totalHeight);
		Graphics g = rawImg.getGraphics();
		// Keeps the Graphics object's starting colour, so outlines and text are drawn in it again
		// after each fill colour.
		int outlineColor = g.getColor();
		g.setColor(149, 193, 63);
		g.fillRoundRect(0, 0, firstHalfWidth, defaultFont.getHeight(), 5, 5);
		g.setColor(outlineColor);
		g.drawRoundRect(0, 0, firstHalfWidth, defaultFont.getHeight(), 5, 5);
		// The icon is inset 3 pixels from the left and 2 from the top of the first half.
		g.drawImage(cardsIcon, 2 + 1, 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(headingFont);
		i = 2 + cardsIcon.getWidth();
		int countPosition = i + 2;
		g.drawString(unreadDiscounts, countPosition, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(defaultFont);
		int totalPosition = countPosition + headingFont.stringWidth(unreadDiscounts);
		g.drawString(discountTotal, totalPosition, 0, Graphics.TOP | Graphics.LEFT);
		// The second half starts one pixel after the first half's text, placed from measured
		// string widths rather than from firstHalfWidth.
		int secondHalfX = totalPosition + defaultFont.stringWidth(discountTotal) + 1;
		g.setColor(87, 181, 228);
		g.fillRoundRect(secondHalfX, 0, secondHalfWidth, defaultFont.getHeight(), 5, 5);
		g.setColor(outlineColor);
		g.drawRoundRect(secondHalfX, 0, secondHalfWidth, defaultFont.getHeight(), 5, 5);
		i = secondHalfX + 2 + 2;
		g.drawImage(messagesIcon, i, 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(headingFont);
		i += messagesIcon.getWidth();
		int messageCountPosition = i + 2;
		g.drawString(unreadMessages, messageCountPosition, 0, Graphics.TOP | Graphics.LEFT);
		g.setFont(defaultFont);
		g.drawString(messageTotal, messageCountPosition + headingFont.stringWidth(unreadMessages), 0, Graphics.TOP | Graphics.LEFT);
		Item item;
		// Only a bar with at least one record gets a label and a default command; selecting it
		// goes through commandAction(Command, Item) to open the messages screen.
		if (this.discountCount > 0 || this.messageCount > 0) {
			item = new ImageItem(Defaults.instance.clickToViewLabel(), rawImg, ImageItem.LAYOUT_DEFAULT, "");
			item.setDefaultCommand(this.messagesViewCommand);
			item.setItemCommandListener(this);
		} else {
			item = new ImageItem("", rawImg, ImageItem.LAYOUT_DEFAULT, "");
		}
		append(item);
	}

	/**
	 * The image also sets cardImage, whose width later sizes the barcode.
	 */
	private void appendCardImage(double scale) {
		// Kept in a field because appendBarcodeImage later sizes to its width.
		this.cardImage = loadScaledImage(scale);
		Item imageItem = new ImageItem(null, this.cardImage, ImageItem.LAYOUT_CENTER, null);
		// The card image acts as a shortcut to the barcode only when the card has one.
		if (hasBarcode()) {
			imageItem.setDefaultCommand(this.barcodeViewCommand);
		}
		imageItem.setItemCommandListener(this);
		append(imageItem);
	}

	private Image loadScaledImage(double scale) {
		// The card width is used as the width the stored image was made for. Example: form width 240
		// at scale 0.7 gives 168; with card width 200 the factor is 0.84.
		double storedScale = DataService.getInstance().getCardWidth();
		int width = getWidth();
		// The int cast truncates: 240 * 0.7 gives 168.
		int desiredWidth = (int) (width * scale);
		double imageScale = desiredWidth / storedScale;
		Image img = this.card.getImage();
		// Scaling is skipped when the factor is exactly 1.0.
		if (img != null && imageScale != 1.0d) {
			img = CardCarousel.scaleImage(img, imageScale);
		}
		// When the card has no image, a cached image is fetched for the same scale factor.
		if (img == null) {
			 img = CardImageCache.getCardImage(new Double(imageScale));
		}
		return img;
	}

	private boolean hasBarcode() {
		// The barcode is offered only when the card links one. This drives both the image item
		// and the fullscreen command.
		return this.card.getBarcode() != null;
	}

	/**
	 * Loads the barcode picture from the application's resources and shows it no wider than the
	 * card image.
	 */
	private void appendBarcodeImage() {
		Image screenImg;
		try {
			screenImg = Image.createImage("/barcode.png");
			int width = this.cardImage.getWidth();
			if (screenImg != null) {
				// Buffer for a region as wide as the card image, with the resource's aspect ratio.
				// Example: a 300 by 100 resource and a card image 168 wide give a 168 by 56
				// region, 9408 ints.
				int[] rawImg = new int[width * (width * screenImg.getHeight()) / screenImg.getWidth()];
				Image img = screenImg;
				// Only a resource wider than the card image is reduced, and getRGB copies its
				// top-left region rather than scaling it; a narrower resource is used at its own
				// size.
				if (width < screenImg.getWidth()) {
					screenImg.getRGB(rawImg, 0, width, 0, 0, width, width * screenImg.getHeight() / screenImg.getWidth());
					img = Image.createRGBImage(rawImg, width, width * screenImg.getHeight() / screenImg.getWidth(), false);
				}
				Item imageItem;
				(imageItem = new ImageItem(Defaults.instance.fullscreenBarcodeLabel(), img, Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_CENTER, Defaults.instance.fullscreenBarcodeLabel())).setDefaultCommand(this.barcodeViewCommand);
				imageItem.setItemCommandListener(this);
				append(imageItem);
			}
		} catch (IOException e) {
			// On a read failure the stack trace is printed and the form is built without a barcode
			// item.
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches by command identity, so each branch matches only the instance created by this
	 * screen or the shared one on MainMidlet.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		Alert alert;
		if (command == this.quitCommand) {
			MainMidlet.exitApp();
			return;
		}
		if (command == this.backCommand) {
			MainMidlet.restoreDisplay();
			return;
		} else if (command == this.extraInfoCommand) {
			// Opens a second CardScreen in mode 2 for the same card.
			CardScreen extraInfoScreen = new CardScreen(this.card, this.user, this.controller, 2);
			MainMidlet.showDisplayable(extraInfoScreen, true);
			return;
		} else if (command == this.fullscreenBarcodeCommand || command == this.barcodeViewCommand) {
			// Example: a 128 by 160 screen has a larger side of 160 and skips the small-screen
			// warning, while 128 by 128 shows it.
			int screenHeight = ImageResources.screenSize.screenHeight;
			int screenWidth = ImageResources.screenSize.screenWidth;
			// Both alerts wait for the user and send their command back here. The accept command
			// returns to the previous display, and the continue command opens the barcode screen
			// anyway.
			if (this.card.hasNoExpiry()) {
				(alert = new Alert("", Defaults.instance.invalidBarcodeNumberMessage(), null, AlertType.INFO)).addCommand(MainMidlet.acceptCommand);
				// The alert stays until the user presses its command, which comes back to this
				// listener.
				alert.setTimeout(Alert.FOREVER);
				alert.setCommandListener(this);
				MainMidlet.showAlert(alert, null, this);
				return;
			} else if (Math.max(screenHeight, screenWidth) < 150) {
				(alert = new Alert("", Defaults.instance.smallScreenBarcodeWarning(), null, AlertType.INFO)).addCommand(MainMidlet.continueCommand);
				alert.setTimeout(Alert.FOREVER);
				alert.setCommandListener(this);
				MainMidlet.showAlert(alert, null, this);
				return;
			} else {
				SplashCanvas barcodeScreen = new SplashCanvas(this.card);
				MainMidlet.showDisplayable(barcodeScreen, true);
				return;
			}
		} else if (command == this.messagesCommand || command == this.messagesViewCommand) {
			// Hands over the groups and counts filled by buildCountBar (null arrays and zeros if
			// it never ran), plus a freshly scaled small card image.
			MainMidlet.showDisplayable(new CardSelectForm(this.card, loadScaledImage(0.3d), this.user, this.discounts, this.unreadDiscountCount, this.discountCount, this.messages, this.unreadMessageCount, this.messageCount, this.controller), false);
			return;
		} else if (command == MainMidlet.continueCommand) {
			MainMidlet.showDisplayable(new SplashCanvas(this.card), false);
			return;
		} else if (command == MainMidlet.acceptCommand) {
			MainMidlet.restoreDisplay();
			return;
		} else if (command == this.addFavoriteCommand) {
			// Updates the session first, then refreshes the controller, then swaps the favorite
			// commands so only the opposite action remains.
			this.user.setFavoriteChecked(this.card);
			this.controller.refresh();
			addCommand(this.removeFavoriteCommand);
			removeCommand(this.addFavoriteCommand);
			return;
		} else if (command != this.removeFavoriteCommand) {
			return;
		} else {
			this.user.setFavoriteUnchecked(this.card);
			this.controller.refresh();
			addCommand(this.addFavoriteCommand);
			removeCommand(this.removeFavoriteCommand);
			return;
		}
	}

	/**
	 * Item commands are forwarded with this form as the displayable, so they share one dispatcher.
	 */
	public final void commandAction(Command command, Item item) {
		commandAction(command, this);
	}

}
