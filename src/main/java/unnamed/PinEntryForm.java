/*
 * Asks for a four-digit quick PIN: on first use it stores the entered PIN, and after that it
 * checks each entry and opens the card keypad on a match. Entries are checked either by the OK
 * command or by a worker thread that polls the field every 250 ms and checks it once it holds four
 * characters; both take the form's lock. Wrong entries are counted in a static counter, and from
 * the fourth one a growing wait is stored in the user session. While a wait is active every entry
 * is refused and the seconds left are shown. Success, reset and change of user all stop the
 * poller.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import java.io.IOException;
import java.util.Date;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class PinEntryForm extends Form implements DisplayableProvider, Runnable, CommandListener, ItemCommandListener  {
	/**
	 * At most 4 characters, numeric input and masked.
	 */
	private final TextField pinField = new TextField(Defaults.instance.pinLabel(), "", 4, TextField.NUMERIC | TextField.PASSWORD);
    /**
     * Counts wrong PINs across all instances of this form, so a rebuilt form keeps the count; reset
     * to 0 on success.
     */
    private static int failedAttempts = 0;
    private final UserSession session;
    private Thread worker = null;
    /**
     * Volatile so that the worker thread sees a stop set from a command handler.
     */
    private volatile boolean running = true;

	private Command submitCommand = null;
	private Command retryCommand = null;
	private Command exitCommand = null;
	private Command changeUserCommand = null;
	private Command resetPinCommand = null;
	
	/**
	 * Builds a new form instead of returning this one, so the new form gets its own polling thread;
	 * this form's polling stops.
	 */
	public final Displayable getDisplayable() {
		this.running = false;
		return new PinEntryForm(session);
	}

	public PinEntryForm(final UserSession session) {
		super(Defaults.instance.enterPinCodeTitle());
		
		// COMMANDS
		submitCommand = new Command(Defaults.instance.okLabel(), Command.OK, 0);
		retryCommand = new Command(Defaults.instance.backLabel(), Command.BACK, 0);
		resetPinCommand = new Command(Defaults.instance.resetPinLabel(), Command.ITEM, 8);
		changeUserCommand = new Command(Defaults.instance.changeUserLabel(), Command.ITEM, 9);
		exitCommand = new Command(Defaults.instance.quitLabel(), Command.EXIT, 10);

		Constrained.checkNotNull(session, "user");
		this.session = session;
		
		this.addCommand(exitCommand);
		// The field and the hint button both use submitCommand as their default, so selecting
		// either one checks the PIN.
		this.pinField.setDefaultCommand(submitCommand);
		this.pinField.setItemCommandListener(this);
		this.append(pinField);
		
		final StringItem hintButton = new StringItem(Defaults.instance.clickToEnterHint(), Defaults.instance.enterLabel(), StringItem.BUTTON);
		hintButton.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		hintButton.setDefaultCommand(submitCommand);
		hintButton.setItemCommandListener(this);
		this.append(hintButton);
		try {
			final Image img = Image.createImage("/verticalSpace20px.png");
			final ImageItem verticalSpaceItem = new ImageItem(" ", img, ImageItem.LAYOUT_LEFT | ImageItem.LAYOUT_NEWLINE_BEFORE, "");
			this.append(verticalSpaceItem);
		}
		catch (final IOException e) { }
		final StringItem resetPinButton = new StringItem(Defaults.instance.resetPinHint(), Defaults.instance.resetPinLabel(), StringItem.BUTTON);
		resetPinButton.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		resetPinButton.setDefaultCommand(resetPinCommand);
		resetPinButton.setItemCommandListener(this);
		this.append(resetPinButton);
		
		final StringItem changeUserButton = new StringItem(Defaults.instance.changeUserHint(), Defaults.instance.changeUserLabel(), StringItem.BUTTON);
		changeUserButton.setLayout(Item.LAYOUT_NEWLINE_BEFORE);
		changeUserButton.setDefaultCommand(changeUserCommand);
		changeUserButton.setItemCommandListener(this);
		this.append(changeUserButton);

		// The poller starts as soon as the form is built, before the form is shown.
		this.worker = new Thread(this);
		this.worker.start();
		this.setCommandListener(this);
	}
	
	public final void commandAction(final Command c, final Displayable d) {
		if (c == submitCommand) {
			// Takes the same lock as the poller, so an entry is never checked by both at once.
			synchronized (this) {
				checkPin(this.pinField.getString());
			}
		}
		else if (c == exitCommand) {
			MainMidlet.exitApp();
		}
		else if(c == changeUserCommand) {
			final Alert alert = new Alert("", Defaults.instance.changeUserConfirmation(), null, AlertType.INFO);
			alert.addCommand(MainMidlet.yesCommand);
			alert.addCommand(MainMidlet.noCommand);
			alert.setCommandListener(this);
			MainMidlet.showAlert(alert, null, this);
			
		}else if(c == MainMidlet.yesCommand) {
			// Yes on the change-user alert stops polling and opens the login form.
			this.running = false;
			MainMidlet.showDisplayable(new LoginForm(true), false);
		}
		else if (c == this.retryCommand) {
			MainMidlet.restoreDisplay();
		}
		else if (c == MainMidlet.noCommand) {
			MainMidlet.restoreDisplay();
		}
		else if (c == this.resetPinCommand) {
			this.running = false;
			MainMidlet.showDisplayable(new ShareForm(this.session), false);
		}
	}
	
	public final void commandAction(final Command c, final Item i) {
		// Item commands are handled exactly like form commands.
		commandAction(c, this);
	}
	
    private void checkPin(final String pin) {
        // With no stored quick PIN the entry defines one: shorter than 4 or non-numeric is
        // refused, otherwise it is stored. The field still holds those digits, so the next check,
        // by the poller or by OK on the info alert, takes the verify branch with them and opens
        // the keypad.
        if (UserSession.getQuickPinCode() == null) {
            if (pin == null || pin.length() < 4) {
                final Alert alert = new Alert("", Defaults.instance.pinLengthMessage(), null, AlertType.ERROR);
                alert.addCommand(retryCommand);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                MainMidlet.showAlert(alert, null, this);
            }
            else if (!ScreenLayout.isInteger(pin)) {
                this.pinField.setString("");
                final Alert alert = new Alert("", Defaults.instance.pinDigitsOnlyMessage(), null, AlertType.ERROR);
                alert.addCommand(retryCommand);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                MainMidlet.showAlert(alert, null, this);
            }
            else {
                UserSession.setQuickPinCode(this.pinField.getString());
                final Alert alert = new Alert(Defaults.instance.pinDefinedMessage(), Defaults.instance.pinIsLabel(), null, AlertType.INFO);
				alert.addCommand(submitCommand);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                MainMidlet.showAlert(alert, null, this);
            }
        }
        else {
            // In verify mode the field is cleared first, so the poller will not check this entry
            // again.
            this.pinField.setString("");
			
            final String validPin = UserSession.getQuickPinCode();
            final String sleep = UserSession.getSleepValue();
            long[] startTimeAndTimeout = null;
            if (sleep != null && sleep.length() != 0) {
                startTimeAndTimeout = ScreenLayout.parseLongPair(sleep);
            }
            // A stored pair means wait while its first value is later than now minus its second.
            // Example: pair 100000 and 5000 at now 102000 gives 100000 > 97000, so the entry is
            // refused with (100000 - 97000) / 1000 = 3 seconds left. During a wait the entry is
            // neither compared nor counted.
            if (startTimeAndTimeout != null && startTimeAndTimeout.length == 2 && startTimeAndTimeout[0] > new Date().getTime() - startTimeAndTimeout[1]) {
                final long remaining = (startTimeAndTimeout[0] - (new Date().getTime() - startTimeAndTimeout[1])) / 1000L;
				final Alert alert = new Alert("", Defaults.instance.wrongPinMessage() + " - " + Defaults.instance.antiAttackLabel() + Defaults.instance.waitBeforeRetryText() + " " + remaining + " " + Defaults.instance.secondsToRetryText(), null, AlertType.ERROR);
				alert.addCommand(retryCommand);
                alert.setTimeout(3000);
                alert.setCommandListener(this);
                MainMidlet.showAlert(alert, null, this);
            } else {
                
	            // Null, or shorter than 4 and not an integer, gets a plain wrong-PIN alert and is
	            // not counted.
	            if (pin == null || (pin.length() < 4 && !ScreenLayout.isInteger(pin))) {
	            	Alert alert;
	                (alert = new Alert("", Defaults.instance.wrongPinMessage(), null, AlertType.ERROR)).addCommand(this.retryCommand);
	                alert.setTimeout(3000);
	                alert.setCommandListener(this);
	                MainMidlet.showAlert(alert, null, this);
			    }
	            else if (pin.equals(validPin)) {
	                // A match resets the static counter, stops the poller and opens the card
	                // keypad for this session.
	                this.failedAttempts = 0;
	                this.running = false;
			        MainMidlet.showDisplayable(new KeypadCanvas(this.session), false);
	            }
	            else {
	                // The first three failures add no wait. From the fourth, the value passed to
	                // setSleepValue grows 5000, 10000, 20000, 40000, and then stays at 60000 from
	                // the eighth on.
	                ++this.failedAttempts;
	                if (this.failedAttempts > 3) {
	                    int timeout = 0;
	                    if (this.failedAttempts == 4) {
	                        timeout = 5000;
	                    }
	                    if (this.failedAttempts == 5) {
	                        timeout = 10000;
	                    }
	                    if (this.failedAttempts == 6) {
	                        timeout = 20000;
	                    }
	                    if (this.failedAttempts == 7) {
	                        timeout = 40000;
	                    }
	                    if (this.failedAttempts > 7) {
	                        timeout = 60000;
	                    }
	                    UserSession.setSleepValue(String.valueOf(timeout));
	                }
	                // The wait is read back from the session and tested as above, so a failure
	                // that starts a wait reports the seconds left; otherwise a plain wrong-PIN
	                // alert is shown.
	                final String newSleep = UserSession.getSleepValue();
	                long[] newStartTimeAndTimeout = null;
	                if (newSleep != null && newSleep.length() != 0) {
	                    newStartTimeAndTimeout = ScreenLayout.parseLongPair(newSleep);
	                }
	                if (newStartTimeAndTimeout != null && newStartTimeAndTimeout.length == 2 && newStartTimeAndTimeout[0] > new Date().getTime() - newStartTimeAndTimeout[1]) {
	                    final long remaining = (newStartTimeAndTimeout[0] - (new Date().getTime() - newStartTimeAndTimeout[1])) / 1000L;
	                    final Alert alert = new Alert("", Defaults.instance.wrongPinMessage() + " - " + Defaults.instance.antiAttackLabel() + Defaults.instance.waitBeforeRetryText() + " " + remaining + " " + Defaults.instance.secondsToRetryText(), null, AlertType.ERROR);
	                    alert.addCommand(this.retryCommand);
	                    alert.setTimeout(3000);
	                    alert.setCommandListener(this);
	                    MainMidlet.showAlert(alert, null, this);
	                }
	                else {
	                    final Alert alert = new Alert("", Defaults.instance.wrongPinMessage(), null, AlertType.ERROR);
	                    alert.addCommand(this.retryCommand);
	                    alert.setTimeout(3000);
	                    alert.setCommandListener(this);
	                    MainMidlet.showAlert(alert, null, this);
	                }
	            }
            }
        }
    }
    
    /**
     * Stops when running is cleared or when the thread is interrupted.
     */
    public final void run() {
        while (this.running) {
            // A PIN that stays in the field is checked again on each pass, so the field must be
            // cleared after every check to avoid repeated attempts.
            // Read and checked under the form's lock, as OK does, so one entry is checked once.
            synchronized (this) {
                if (this.pinField.getString().length() == 4) {
                    this.checkPin(this.pinField.getString());
                }
            }
            try {
                Thread.sleep(250L);
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }
}
