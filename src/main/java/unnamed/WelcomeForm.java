package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

/**
 * Asks a user without a quick PIN whether to define one. Yes leads to the PIN form, no disables
 * the quick PIN and goes to the keypad.
 */
public final class WelcomeForm extends Form implements DisplayableProvider, CommandListener {
	private final UserSession user;
	private final boolean reopened;

	/**
	 * Builds a new form, so the commands are the current shared ones.
	 */
	public final Displayable getDisplayable() {
		return new WelcomeForm(user, reopened);
	}

	/**
	 * @param user The logged in user
	 * @param reopened Handed on to the PIN form, which then offers to synchronize
	 */
	public WelcomeForm(final UserSession user, final boolean reopened) {
		super(Defaults.instance.enterPinLabel());
		// Checked before storing, so neither command can hand a null user to the next screen.
		Constrained.checkNotNull(user, "user");
		this.user = user;
		this.reopened = reopened;

		append(Defaults.instance.definePinQuestion());
		final StringItem hint = new StringItem("", Defaults.instance.pinChangeHint());
		hint.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		append(hint);
		addCommand(MainMidlet.yesCommand);
		addCommand(MainMidlet.noCommand);
		setCommandListener(this);
	}

	public final void commandAction(final Command c, final Displayable d) {
		// Commands are matched by identity with the shared MainMidlet objects. Any other command,
		// even one with the same label, is ignored.
		if (c == MainMidlet.yesCommand) {
			MainMidlet.showDisplayable(new ActivationForm(user, false, reopened), false);
		} else if (c == MainMidlet.noCommand) {
			// The choice is recorded before the keypad is shown. Yes records nothing here and
			// leaves that to the PIN form.
			UserSession.setQuickPinDisabled("true");
			MainMidlet.showDisplayable(new KeypadCanvas(user), false);
		}
	}
}
