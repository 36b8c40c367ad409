package unnamed;

import com.alvarex.mobile.midlet.ImageResources;
import com.alvarex.mobile.midlet.MainMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;

/** Shows a card's image and up to three primary and three secondary entries
 * to choose from.  Each section gets its own count and a 'show all' button
 * when it holds more than three entries. */
public final class CardSelectForm extends Form implements DisplayableProvider, CommandListener, ItemCommandListener, ItemStateListener
{
	/** Builds a new form with the same content as this one. */
	public final Displayable getDisplayable()
	{
		// Rebuilds from the stored inputs, so any selection or scroll state on this instance is
		// lost.
		return new CardSelectForm(card,
								  cardImage,
								  user,
								  primaryCards,
								  primaryUnread,
								  primaryTotal,
								  secondaryCards,
								  secondaryUnread,
								  secondaryTotal,
								  mobileContext);
	}

	/** Constructs a CardSelectForm.  It displays information regarding the
	 * designated card and a list of the card's entries.
	 *
	 * @param card Contains the primary information regarding the card.
	 * @param cardImageAux Card's card image, formatted and ready to display.
	 * @param user Current user.
	 * @param primaryCards Array of primary cards specific to this Card. */
	public CardSelectForm(Card card,
						  Image cardImageAux,
						  UserSession user,
						  EntityRecord[] primaryCards,
						  int primaryUnread,
						  int primaryTotal,
						  EntityRecord[] secondaryCards,
						  int secondaryUnread,
						  int secondaryTotal,
						  KeypadCanvas mc)
	{
		// The title starts empty and is set in buildForm, after every field it reads has been
		// assigned.
		super("");

		// Commands are built before the null checks, so they exist even on the path that throws.
		backCommand = new Command(Defaults.instance.backLabel(), Command.BACK, 1);
		primarySelectCommand = new Command(
				Defaults.instance.showMessageLabel(), Command.SCREEN, 2);
		primaryMoreCommand = new Command(
										 Defaults.instance.showAllDiscountsLabel(),
										 Command.SCREEN,
										 3);
		secondaryMoreCommand = new Command(
			Defaults.instance.showAllMessagesLabel(), Command.SCREEN, 4);

		// primaryCards and secondaryCards are not checked here, yet fillLabels reads their length,
		// so each must be non-null.
		Constrained.checkNotNull(card, "card");
		Constrained.checkNotNull(cardImageAux, "cardImageAux");
		Constrained.checkNotNull(user, "user");
		Constrained.checkNotNull(mc, "mc");

		this.card = card;
		this.cardImage = cardImageAux;
		this.user = user;
		this.primaryCards = primaryCards;
		this.primaryUnread = primaryUnread;
		this.primaryTotal = primaryTotal;
		this.secondaryCards = secondaryCards;
		this.secondaryUnread = secondaryUnread;
		this.secondaryTotal = secondaryTotal;
		this.mobileContext = mc;

		// Must run last: buildForm reads every field assigned above.
		buildForm();
	}

	/** Constructs the Form control itself. Called by the constructor. */
	private void buildForm()
	{
		setTitle(Defaults.instance.messagesLabel());

		Item cardImageItem = new ImageItem(null, cardImage, Item.LAYOUT_CENTER, null);
		append(cardImageItem);

		// Each section shows at most this many entries; a 'show all' button appears only when its
		// total exceeds it.
		final int MAX_CARDS = 3;

		primaryLabels = new String[MAX_CARDS];
		primaryRead = new boolean[MAX_CARDS];
		secondaryLabels = new String[MAX_CARDS];
		secondaryRead = new boolean[MAX_CARDS];

		plainFont = Font.getDefaultFont();
		// Same face and size as the default font, only bolded, so both styles line up in a group.
		boldFont = Font.getFont(plainFont.getFace(),  Font.STYLE_BOLD,  plainFont.getSize());

		fillLabels(primaryCards, secondaryCards, MAX_CARDS);

		// A zero or negative total leaves the section out entirely, so its ChoiceGroup field stays
		// null.
		if (primaryTotal > 0) {
			StringItem primaryStatusDisplay = new StringItem(Defaults.instance.discountsLabel() + ":",
															 primaryUnread + "/" + primaryTotal);
			primaryStatusDisplay.setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_BEFORE);
			append(primaryStatusDisplay);

			Image bulletImage = UserSession.getSecondaryImage();
			Item bulletImageItem = new ImageItem(null, bulletImage, Item.LAYOUT_LEFT, null);
			append(bulletImageItem);

			primaryGroup = new ChoiceGroup("", Choice.MULTIPLE);
			primaryGroup.addCommand(primarySelectCommand);

			for (int i = 0; i < primaryLabels.length; i++)
			 if (primaryLabels[i] != null) primaryGroup.append(primaryLabels[i], null);

			// Group index i matches label slot i because fillLabels packs non-null labels from
			// slot 0 with no gaps; entryAt maps it back to the entry array, which may have gaps.
			for (int i = 0; i < primaryGroup.size(); i++)
			 if (!primaryRead[i]) primaryGroup.setFont(i, boldFont);
			append(primaryGroup);

			if (primaryTotal > MAX_CARDS) {
				Item showAllDiscountsItem = new StringItem(Defaults.instance.showAllDiscountsHint(), Defaults.instance.showAllDiscountsLabel(), StringItem.BUTTON);
				showAllDiscountsItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
				showAllDiscountsItem.setDefaultCommand(primaryMoreCommand);
				showAllDiscountsItem.setItemCommandListener(this);
				append(showAllDiscountsItem);

			}
		}

		if (secondaryTotal > 0) {
			StringItem secondaryStatusDisplay = new StringItem(Defaults.instance.messagesHeading() + ":",
															   secondaryUnread + "/" + secondaryTotal);
			secondaryStatusDisplay.setLayout(Item.LAYOUT_LEFT|Item.LAYOUT_NEWLINE_BEFORE);

			append(secondaryStatusDisplay);

			Image bulletImage = UserSession.getQuaternaryImage();
			Item bulletImageItem = new ImageItem(null, bulletImage, Item.LAYOUT_LEFT, null);
			append(bulletImageItem);

			secondaryGroup = new ChoiceGroup("", Choice.MULTIPLE);

			for (int i = 0; i < secondaryLabels.length; i++) {
				if (secondaryLabels[i] != null) {
					secondaryGroup.append(secondaryLabels[i], null);
				}
			}

			for (int i = 0; i < secondaryGroup.size(); i++) {
				if (!secondaryRead[i]) {
					secondaryGroup.setFont(i, boldFont);
				}
			}

			append(secondaryGroup);

			if (secondaryTotal > MAX_CARDS) {
				Item showAllMessagesItem = new StringItem(Defaults.instance.showAllMessagesHint(),
														  Defaults.instance.showAllMessagesLabel(),
														  StringItem.BUTTON);
				showAllMessagesItem.setLayout(Item.LAYOUT_NEWLINE_BEFORE);

				showAllMessagesItem.setDefaultCommand(secondaryMoreCommand);

				showAllMessagesItem.setItemCommandListener(this);

				append(showAllMessagesItem);
			}
		}

		addCommand(backCommand);
		// itemStateChanged fires whenever a box in either group is ticked, and opens that entry at
		// once.
		setItemStateListener(this);
		setCommandListener(this);
	}

	/** Build the labels that will appear in ChoiceGroups for both primary and
	 * secondary collections.  Unread entries are prefixed with '*' and shown
	 * in bold. */
	private void fillLabels(EntityRecord[] primaryCards,
							EntityRecord[] secondaryCards,
							int           maxToShow)
	{
		// The "*" is put in front of the name of an unread entry.
		String UNREAD_PREFIX = "*";

		int maxCards, next;
		StringBuffer labelBuffer;

		maxCards = primaryCards.length;
		// Each list is capped at maxToShow or at its own array length, so the secondary list
		// keeps its full cap whatever the primary array holds.
		int primaryMax = (maxCards < maxToShow) ? maxCards : maxToShow;
		next = 0;

		// Labels wider than the screen are cut down to about this width.
		int ITEM_GROUP_MAX_WIDTH = (int)(0.8 * ImageResources.screenSize.screenWidth);
		String ellip = "...";

		for (int i = 0; i < maxCards; i++) {

			// Null entries are skipped without using up a slot, so slots stay packed from 0.
			if (primaryCards[i] == null) continue;
			if (next < primaryMax) {

				labelBuffer = new StringBuffer();
				Font f = null;

				if (UserSession.isMessageRead(primaryCards[i])) {
					primaryRead[next] = true;
					f = plainFont;
				} else {
					primaryRead[next] = false;
					f = boldFont;
					labelBuffer.append(UNREAD_PREFIX);
				}

				String name = primaryCards[i].getName();

				// If the label width is too big for the max allowed, then we must
				// shorten the label's string length by a proportional amount.
				if (f.stringWidth(name) > ImageResources.screenSize.screenWidth) {
					float ratio = (float)ITEM_GROUP_MAX_WIDTH / f.stringWidth(name);
					int newLength = (int)(name.length() * ratio - ellip.length());
					name = name.substring(0, newLength);
					name = name + ellip;
				}

				labelBuffer.append(name);
				labelBuffer.append(" - ");
				labelBuffer.append(Defaults.instance.expirationDateLabel());
				labelBuffer.append(": ");
				labelBuffer.append(primaryCards[i].getExpiryDate());
				primaryLabels[next] = labelBuffer.toString();
				next++;
			}
		}

		maxCards = secondaryCards.length;
		if (maxCards < maxToShow) maxToShow = maxCards;
		next = 0;

		for (int i = 0; i < maxCards; i++) {

			if (secondaryCards[i]==null) continue;
			if (next < maxToShow) {

				labelBuffer = new StringBuffer();
				Font f = null;
				if (UserSession.isMessageRead(secondaryCards[i])) {
					secondaryRead[next] = true;
					f = plainFont;
				} else {
					secondaryRead[next] = false;
					f = boldFont;
					labelBuffer.append(UNREAD_PREFIX);
				}

				String name = secondaryCards[i].getName();

				if (f.stringWidth(name) > ImageResources.screenSize.screenWidth) {
					float ratio = (float)ITEM_GROUP_MAX_WIDTH / f.stringWidth(name);
					int newLength = (int)(name.length() * ratio) - ellip.length();
					name = name.substring(0, newLength);
					name = name + ellip;
				}

				labelBuffer.append(name);
				labelBuffer.append(" - ");
				labelBuffer.append(Defaults.instance.expirationDateLabel());
				labelBuffer.append(": ");

				labelBuffer.append(
				   secondaryCards[i].getExpiryDate());

				secondaryLabels[next] = labelBuffer.toString();
				next++;
			}
		}
	}

	/** Opens the entry chosen in either ChoiceGroup. */
	public final void itemStateChanged(Item changedItem)
	{
		// -1 and 0 mean nothing is ticked in that group; when several are ticked the last index
		// found wins.
		int selectedPrimaryChoice = -1;
		int selectedPrimaryCount = 0;

		if (primaryGroup != null) {
			boolean [] selectionPrimary = new boolean[primaryGroup.size()];
			primaryGroup.getSelectedFlags(selectionPrimary);

			for (int i = 0; i < selectionPrimary.length; i++) {
				if (selectionPrimary[i]) {
					selectedPrimaryChoice = i;
					++selectedPrimaryCount;
				}
			}
		}

		int selectedSecondaryChoice = -1;
		int selectedSecondaryCount = 0;

		if (secondaryGroup != null) {
			boolean [] selectionSecondary = new boolean[secondaryGroup.size()];

			secondaryGroup.getSelectedFlags(selectionSecondary);
			for (int i = 0; i < selectionSecondary.length; i++) {
				if (selectionSecondary[i]) {
					selectedSecondaryChoice = i;
					++selectedSecondaryCount;
				}
			}
		}

		EntityRecord cardSelected[] = null;

		// Exactly one entry in one of the two groups must be selected;
		// anything else is ambiguous.
		if ((selectedPrimaryCount > 1 || selectedSecondaryCount > 1)
			|| (selectedPrimaryCount == 0 && selectedSecondaryCount == 0)
			|| (selectedPrimaryCount == 1 && selectedSecondaryCount == 1))
		{
			System.out.println("\n\nSomething went wrong with the selected item!");
		} else {
			if (selectedPrimaryCount == 1) {
				// The tick is cleared right away so the group is blank when the user comes back.
				cardSelected = new EntityRecord[]{entryAt(primaryCards, selectedPrimaryChoice)};
				primaryGroup.setSelectedIndex(
					selectedPrimaryChoice, false);
			} else {
				cardSelected = new EntityRecord[]{entryAt(secondaryCards, selectedSecondaryChoice)};
				secondaryGroup.setSelectedIndex(
					selectedSecondaryChoice, false);
			}
		}

		// This runs even when the selection was rejected, so CardMessagesForm then gets a null
		// array.
		CardMessagesForm cmf =
			new CardMessagesForm(cardSelected,
								 this.card,
								 this.cardImage,
								 this.user,
								 this.mobileContext,
								 this.primaryCards,
								 this.primaryUnread,
								 this.primaryTotal,
								 this.secondaryCards,
								 this.secondaryUnread,
								 this.secondaryTotal);

		MainMidlet.showDisplayable(
				cmf, false);

	}

	/** The entry shown at this index of its group: null entries get no line in a group. */
	private static EntityRecord entryAt(EntityRecord[] entries, int choice)
	{
		for (int i = 0; i <= choice; i++)
			if (entries[i] == null) choice++;
		return entries[choice];
	}

	public final void commandAction(Command c, Displayable s)
	{
		// Back goes to a fresh CardScreen, not to an earlier screen object.
		if (c==backCommand) {

			CardScreen cardScreen =
				new CardScreen(this.card,
								this.user,
								this.mobileContext,
								1);

			MainMidlet.showDisplayable(
					cardScreen, false);

		} else if (c==primaryMoreCommand) {

			// 'Show all' passes the whole primary array, not just the three entries shown.
			CardMessagesForm cmf =
				new CardMessagesForm(
					this.primaryCards,
					this.card,
					this.cardImage,
					this.user,
					this.mobileContext,
					this.primaryCards,
					this.primaryUnread,
					this.primaryTotal,
					this.secondaryCards,
					this.secondaryUnread,
					this.secondaryTotal);

			MainMidlet.showDisplayable(
					cmf, false);

		} else if (c==secondaryMoreCommand) {

			CardMessagesForm cmf =
				new CardMessagesForm(
					this.secondaryCards,
					this.card,
					this.cardImage,
					this.user,
					this.mobileContext,
					this.primaryCards,
					this.primaryUnread,
					this.primaryTotal,
					this.secondaryCards,
					this.secondaryUnread,
					this.secondaryTotal);

			MainMidlet.showDisplayable(
					cmf, false);
		}

	}

	/** Handle item commands the same way as form commands. */
	public final void commandAction(Command c, Item item)
	{
		// Item commands share the form handler; the item itself is ignored.
		commandAction(c, this);
	}

	/** The card with which this form was created */
	private final Card card;

	/** Image for this Card */
	private Image cardImage = null;

	/** Current user. */
	private final UserSession user;

	/** Array of primary cards specific to this Card */
	private EntityRecord [] primaryCards = null;

	/** Array of secondary cards specific to this Card */
	private EntityRecord [] secondaryCards = null;


	private Command primarySelectCommand = null;

	/** Label generated from primary cards */
	private String [] primaryLabels;

	private boolean[] primaryRead;

	/** Label generated from secondary cards */
	private String [] secondaryLabels;

	private boolean[] secondaryRead;

    private ChoiceGroup primaryGroup;

    private ChoiceGroup secondaryGroup;

    private int primaryTotal = 0;

    private int primaryUnread = 0;

    private int secondaryTotal = 0;

    private int secondaryUnread = 0;

    private Font boldFont = null;
    private Font plainFont = null;

    // Commands
    private Command backCommand = null;

    private Command primaryMoreCommand = null;

    private Command secondaryMoreCommand = null;

    private final KeypadCanvas mobileContext;

}
