/*
 * Lets the user set, replace or disable the quick PIN kept in UserSession, and then moves on to
 * the next screen. The constructor builds the commands and chooses which items to show. It decides
 * from whether a quick PIN is already stored and whether the form is standalone. Every command,
 * from the form, its items or the alerts it raises, is handled by
 * commandAction(Command,Displayable). Saving a valid PIN or disabling it shows an alert whose
 * continue command leads to the keypad, or first to a synchronization question when the form was
 * reopened from the welcome flow.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ActivationForm extends Form implements DisplayableProvider, CommandListener,ItemCommandListener {
  /**
   * Input is masked, digits only and at most 4 characters long, but fewer can be entered, so the
   * submit handler still checks the length.
   */
  private final TextField codeField = new TextField(Defaults.instance.pinLabel(),"",4,TextField.NUMERIC | TextField.PASSWORD);
  private final UserSession user;
  private boolean reopened = false;
  private boolean standalone = false;
  private Command submitCommand = null;
  private Command continueCommand = null;
  private Command backCommand = null;
  private Command retryCommand = null;
  private Command disablePinCommand = null;

  /**
   * Returns a new form rather than this one, always standalone and keeping this form's reopened
   * flag.
   */
  public Displayable getDisplayable() {
    return new ActivationForm(user,true,reopened);
  }
  
  /**
   * Creates a new PIN form to be displayed to the user.
   * @param user The user for the activation
   * @param isStandalone Indicates whether the form is shown on its own rather than after the welcome form
   * @param isReopened Indicates whether this is a reopened form
   */
  public ActivationForm(UserSession user,boolean isStandalone,boolean isReopened) {
    // The title given here is replaced at once by the standalone or enter-PIN title below.
    super(Defaults.instance.settingsScreenLabel());
    if (isStandalone) {
    	setTitle(Defaults.instance.settingsScreenLabel());
    } else {
    	setTitle(Defaults.instance.enterPinLabel());
    }
    submitCommand = new Command(Defaults.instance.saveLabel(),Command.OK,0);
    backCommand = new Command(Defaults.instance.backLabel(),Command.CANCEL,0);
    disablePinCommand = new Command(Defaults.instance.disablePinLabel(),Command.SCREEN,9);
    // Shares the back label but is a separate command, so dismissing an error alert is not
    // mistaken for leaving the form.
    retryCommand = new Command(Defaults.instance.backLabel(),Command.BACK,0);
    continueCommand = new Command(Defaults.instance.okLabel(),Command.OK,0);
    Constrained.checkNotNull(user,"user");

    this.user = user;
    this.reopened = isReopened;
    this.standalone = isStandalone;

    // With a PIN already stored, a disable button and a new-PIN prompt are shown. Without one,
    // only a standalone form gets a define prompt, and a non-standalone form shows just the field.
    if (UserSession.getQuickPinCode() != null) {
      StringItem disableButton;
      disableButton = new StringItem(Defaults.instance.disablePinHint(),Defaults.instance.disablePinLabel(),StringItem.BUTTON);
      disableButton.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
      disableButton.setDefaultCommand(disablePinCommand);
      disableButton.setItemCommandListener(this);
      append(disableButton);
    	StringItem item;
      item = new StringItem("",Defaults.instance.enterNewPinPrompt());
      item.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
      item.setDefaultCommand(submitCommand);
      item.setItemCommandListener(this);
      append(item);
    } else if (isStandalone) {
    	StringItem item;
      item = new StringItem("",Defaults.instance.definePinLabel());
      item.setDefaultCommand(submitCommand);
      item.setItemCommandListener(this);
      append(item);
    }
    // Every item uses submit as its default command, so choosing any item saves the PIN.
    codeField.setDefaultCommand(submitCommand);
    codeField.setItemCommandListener(this);
    append(codeField);
    // Back is the only command on the form itself; submit is reached through the items.
    addCommand(backCommand);
    setCommandListener(this);
  }

  public void commandAction(Command command,Displayable displayable) {
    if (command == submitCommand) {
      // For example "12" has length 2, which is below 4, so the field is cleared and an error
      // alert is shown.
      if (codeField.getString() == null || codeField.getString().length() < 4) {
        codeField.setString("");
        Alert alert;
        alert = new Alert("",Defaults.instance.pinLengthMessage(),null,AlertType.ERROR);
        alert.addCommand(retryCommand);
        alert.setTimeout(3000);
        alert.setCommandListener(this);
        // Each alert lists this form as its command listener, so its retry, continue, yes or no
        // commands come back to this method.
        MainMidlet.showAlert(alert,null,this);
      } else {
      	if (!ScreenLayout.isInteger(codeField.getString())) {
        codeField.setString("");
        Alert alert;
        alert = new Alert("",Defaults.instance.pinDigitsOnlyMessage(),null,AlertType.ERROR);
        alert.addCommand(retryCommand);
        alert.setTimeout(3000);
        alert.setCommandListener(this);
        MainMidlet.showAlert(alert,null,this);
      	} else {
        // Saving a PIN also clears the disabled flag, which UserSession stores as the string
        // "false".
        UserSession.setQuickPinCode(codeField.getString());
        UserSession.setQuickPinDisabled("false");
        Alert alert;
        alert = new Alert("",Defaults.instance.pinDefinedMessage(),null,AlertType.INFO);
        alert.addCommand(continueCommand);
        alert.setTimeout(3000);
        alert.setCommandListener(this);
        MainMidlet.showAlert(alert,null,this);
      	}
      }
    } else if (command == backCommand) {
    	if (standalone) {
      	MainMidlet.showDisplayable(new KeypadCanvas(user),false);
      } else {
	      MainMidlet.showDisplayable(new WelcomeForm(user,reopened),false);
      }
    } else if (command == continueCommand) {
      // The synchronization question is asked only for a reopened, non-standalone form; any other
      // case goes straight to the keypad.
      if (reopened && !standalone) {
        Alert alert = new Alert("",Defaults.instance.synchronizeAfterAuthQuestion(),null,AlertType.INFO);
        alert.addCommand(MainMidlet.yesCommand);
        alert.addCommand(MainMidlet.noCommand);
        alert.setCommandListener(this);
        MainMidlet.showAlert(alert,null,this);
      } else {
        MainMidlet.showDisplayable(new KeypadCanvas(user),false);
      }
    } else if (command == disablePinCommand) {
      // Marks the PIN disabled and drops the stored code; the alert's continue command then
      // follows the same path as after saving.
      UserSession.setQuickPinDisabled("true");
      UserSession.setQuickPinCode(null);
      Alert alert;
      alert = new Alert("",Defaults.instance.pinDisabledMessage(),null,AlertType.INFO);
      alert.addCommand(continueCommand);
      alert.setTimeout(3000);
      alert.setCommandListener(this);
      MainMidlet.showAlert(alert,null,this);
    } else if (command == retryCommand) {
    	// Dismisses an error alert; the field was already cleared before the alert was shown.
    	MainMidlet.restoreDisplay();
    } else if (command == MainMidlet.yesCommand) {
    	SyncForm.openClearing(this,false);
    } else if (command == MainMidlet.noCommand) {
      MainMidlet.showDisplayable(new KeypadCanvas(user),false);
    }
  }
  
  /**
   * Item commands are forwarded with this form as the displayable, so one dispatch covers every
   * source.
   */
  public void commandAction(Command command,Item target) {
    commandAction(command,this);
  }
}
