/*
 * Lists a card's messages below the card image, with each message's name, expiry date and sent
 * date, and picks the screen title from the first message's type. While building, each message not
 * yet read is marked read through the user session, and the matching unread counter is lowered.
 * The card lists and counters are held only to be handed back: the back command builds a new
 * CardSelectForm from them, so the selection screen shows the lowered counts.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class CardMessagesForm extends Form implements DisplayableProvider, CommandListener, ItemCommandListener {

    private Command backCommand = null;

    //Array of messages to display
    private EntityRecord[] messages = null;

    private Card card;

    private Image cardImage = null;

    // The user session used to manage the read state of the messages
    private UserSession user;

    private KeypadCanvas controller;

    private EntityRecord[] primaryCards;

    private int primaryUnread;

    private int primaryTotal;

    private EntityRecord[] secondaryCards;

    private int secondaryUnread;

    private int secondaryTotal;

    /**
     * Rebuilds from the stored fields, so the copy starts from counters already lowered by this
     * form's build.
     */
    public final Displayable getDisplayable() {
        return new CardMessagesForm(messages, card, cardImage, user, controller, primaryCards, primaryUnread, primaryTotal,
            secondaryCards, secondaryUnread, secondaryTotal);
    }

    //Constructor
    public CardMessagesForm(EntityRecord[] messagesToShow, Card card, Image cardImageAux, UserSession user,
        KeypadCanvas mc, EntityRecord[] primaryCards, int primaryUnread, int primaryTotal, EntityRecord[] secondaryCards,
        int secondaryUnread, int secondaryTotal) {

        // The title is left empty here and set by buildItems from the first message.
        super("");

        //Instantiate commands
        backCommand = new Command(Defaults.instance.backLabel(), Command.BACK, 1);

        // Only these five are required; the primary and secondary card arrays may be null and are
        // passed on unchanged.
        Constrained.checkNotNull(messagesToShow, "messagesToShow");
        Constrained.checkNotNull(card, "card");
        Constrained.checkNotNull(cardImageAux, "cardImageAux");
        Constrained.checkNotNull(user, "user");
        Constrained.checkNotNull(mc, "mc");

        this.messages = messagesToShow;
        this.card = card;
        this.cardImage = cardImageAux;
        this.user = user;
        this.controller = mc;
        this.primaryCards = primaryCards;
        this.primaryUnread = primaryUnread;
        this.primaryTotal = primaryTotal;
        this.secondaryCards = secondaryCards;
        this.secondaryUnread = secondaryUnread;
        this.secondaryTotal = secondaryTotal;

        buildItems();

        addCommand(backCommand);
        setCommandListener(this);
    }

    /**
     * Builds a form with all the messages to be displayed.
     */

    private void buildItems() {
        // Requires a non-empty array with a non-null first element, since messages[0] is read
        // without checks; if its type is neither ZERO nor ONE, the title is set to null.
        String formTitle = null;

        //The screen title depends on the type of the first message
        if (messages[0].getMessageType().equals(CodedType.ZERO)) {
            formTitle = Defaults.instance.discountsLabel();

        } else if (messages[0].getMessageType().equals(CodedType.ONE)) {
            formTitle = Defaults.instance.messagesHeading();
        }

        setTitle(formTitle);

        //Card image to show above title
        ImageItem cardImageItem = new ImageItem(null, cardImage, ImageItem.LAYOUT_CENTER, null);
        // Centering plus a line break after the image keeps it on its own row above the message
        // entries.
        cardImageItem.setLayout(Item.LAYOUT_CENTER | Item.LAYOUT_NEWLINE_AFTER);
        append(cardImageItem);

        //Font to format label 
        Font fontNormal = Font.getDefaultFont();
        // Uses the same face and size as the default font, only bold, for the two date lines.
        Font fontBold = Font.getFont(fontNormal.getFace(), Font.STYLE_BOLD, fontNormal.getSize());

        EntityRecord nextMsg;
        StringBuffer builder;
        StringItem titleItem;
        StringItem expDateItem;
        StringItem sentDateItem;

        for (int i = 0; i < messages.length; i++) {
            nextMsg = messages[i];

            // Null entries are skipped, giving no items and no counter change.
            if (nextMsg != null) {
                builder = new StringBuffer();
                builder.append(nextMsg.getName());
                titleItem = new StringItem("", builder.toString(), Item.PLAIN);
                titleItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);

                builder = new StringBuffer();
                builder.append(Defaults.instance.expirationDateLabel());
                builder.append(": ");
                builder.append(nextMsg.getExpiryDate());
                expDateItem = new StringItem("", builder.toString(), Item.PLAIN);
                expDateItem.setFont(fontBold);
                expDateItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);

                builder = new StringBuffer();
                builder.append(Defaults.instance.sentDateLabel());
                builder.append(": ");
                builder.append(nextMsg.getSentDate());
                sentDateItem = new StringItem("", builder.toString(), Item.PLAIN);
                sentDateItem.setFont(fontBold);
                sentDateItem.setLayout(Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER);

                //Now append all the items to the current Form
                append(titleItem);
                append(expDateItem);
                append(sentDateItem);

                //Vertical spacer between messages
                try {
                    // The spacer image is loaded again for each message; if loading fails, the
                    // IOException is ignored and that entry has no spacer below it.
                    Image imgSpaceExp = Image.createImage("/verticalSpace5px.png");
                    append(new ImageItem(" ", imgSpaceExp, Item.LAYOUT_LEFT | Item.LAYOUT_NEWLINE_AFTER, ""));
                } catch (IOException ex) {
                }

                // Each message lowers its type's counter only once, on its first display; e.g.
                // primaryUnread 3 with two unread type-zero messages leaves 1.
                if (!UserSession.isMessageRead(messages[i])) {
                    // The two type checks are independent; a message of any other type is still
                    // marked read but changes neither counter.
                    if (messages[i].getMessageType().equals(CodedType.ZERO)) {
                        primaryUnread--;
                    }

                    if (messages[i].getMessageType().equals(CodedType.ONE)) {
                        secondaryUnread--;
                    }

                    // The message is marked after the counter change, so the check above sees its
                    // earlier read state.
                    user.markMessageRead(messages[i]);
                }
            }
        }
    }

    //Implementation of CommandListener (method)
    public final void commandAction(Command command, Displayable displayable) {
        //Check if command is backCommand
        if (command == backCommand) {
            // A new selection form is built instead of restoring the previous screen, so it
            // receives the counters as lowered during the build.
            CardSelectForm cardSelectForm = new CardSelectForm(card, cardImage, user, primaryCards, primaryUnread,
                primaryTotal, secondaryCards, secondaryUnread, secondaryTotal, controller);
            MainMidlet.showDisplayable(cardSelectForm, false);
        }
    }

    /**
     * Implementation of ItemCommandListener for the command available. Delegates to
     * the shared handler above.
     * 
     * @param command
     *            The command to handle.
     * @param item
     *            The item on which the operation was invoked.
     */
    public final void commandAction(Command command, Item item) {
        // Passes this form as the displayable, so only backCommand has any effect and any other
        // item command is ignored.
        commandAction(command, this);
    }
}
