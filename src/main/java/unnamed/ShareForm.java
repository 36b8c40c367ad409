package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Form that shows the current user and asks for a password, which is then
 * hashed and submitted.
 */
public final class ShareForm
    extends Form

    implements DisplayableProvider,
               CommandListener,
               ItemCommandListener {
  /**
   * The field uses the PASSWORD constraint so input is masked. It holds at most 64 characters.
   */
  private final TextField input = new TextField(Defaults.instance.passwordLabel(),
      "",
      64,
      TextField.PASSWORD);

  private String email = null;

  private String passwordHash = null;

  private final UserSession account;

  public final Displayable getDisplayable() {
    // A fresh form is built on each call, so a reopened screen starts with an empty password
    // field.
    return new ShareForm(account);
  }

  /**
   * Command that submits the entered password.
   */
  private Command sendCommand = null;

  /**
   * Command to go back.
   */
  private Command backCommand = null;

  /**
   * Creates a new {@code ShareForm}.
   *
   * @param account the session of the current user.
   */
  public ShareForm(UserSession account) {
    super(Defaults.instance.resetPinLabel());
    this.sendCommand = new Command(Defaults.instance.okLabel(), Command.OK, 0);
    this.backCommand = new Command(Defaults.instance.backLabel(), Command.BACK,
        0);

    Constrained.checkNotNull(account, "user");
    this.account = account;
    // The user token is read once here. Later changes to the session do not update the email.
    this.email = account.getEmail();

    StringItem captionLabel = new StringItem("",
        Defaults.instance.userLabel(),
        Item.PLAIN);
    captionLabel.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
    append(captionLabel);
    // A StringItem, not append(String), as the token may still be null (see the send handler).
    append(new StringItem(null,
        account.getEmail()));

    addCommand(this.backCommand);

    this.input.setDefaultCommand(this.sendCommand);
    this.input.setItemCommandListener(this);
    append(this.input);
    // Set last, so no command can reach this listener before the form is built.
    setCommandListener(this);
  }

  public final void commandAction(Command command,
                                  Displayable screen) {
    if (command == this.sendCommand) {
      String text = this.input.getString();
      ShareForm form = this;

      // An empty token or password makes the command do nothing; there is no message.
      if ((this.email == null || form.email.length() <= 0)
          || (text == null || text.length() <= 0)) {
        return;
      }

      form.passwordHash = LoginForm.hashPassword(text);
      // The plain text is cleared right after hashing, so only the hash is kept in the form.
      form.input.setString("");

      // The token is stored as the last login before the register screen opens.
      UserSession.setLastLoginEmail(form.email);

      SyncForm.openRegister(form,
          form.email,
          form.passwordHash,
          true);
    } else if (command == this.backCommand) {
      MainMidlet.showDisplayable(
          new PinEntryForm(this.account),
          false);
    }
  }

  public final void commandAction(Command command,
                                  Item item) {
    // Commands from the text field's default command go through the same handling as screen
    // commands.
    commandAction(command, this);
  }
}
