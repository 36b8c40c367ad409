/*
 * Progress screen that runs a login, a card sync or both on a background thread started by its own
 * constructor, then shows a success or error alert. The open* factories set the flags: openLogin
 * does login plus sync, openRegister does login only, and openClearing does sync only. run sets
 * loggedIn once the login succeeds. commandAction and showError read that flag to decide whether
 * OK moves forward or goes back to returnTo. goNext chooses the next screen from skipCheck,
 * doLogin, clearCards and the stored user.
 */
package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.StringItem;

public final class SyncForm extends Form implements DisplayableProvider, Runnable, CommandListener
{
	/**
	 * Builds a new form with the same settings, which starts a fresh worker thread; the current
	 * instance is not reused.
	 */
	public Displayable getDisplayable()
	{
		return new SyncForm(returnTo, email, md5Pass, doLogin, clearCards, skipCheck);
	}
	
	// screen properties
	private final StringItem statusText = new StringItem(null, "");
	private final String email, md5Pass;
	private final boolean doLogin, clearCards;
	/**
	 * loggedIn is written by the worker thread and read by the command handlers and showError.
	 */
	private boolean loggedIn = false, skipCheck = false;
	
	private Thread worker = null;
	private Displayable returnTo = null;

	private final Gauge progressGauge;

	/**
	 * okCommand is added only to the plain error alert built in showError.
	 */
	private Command cancelCommand = new Command(Defaults.instance.cancelLabel(), Command.BACK, 0);
	private Command okCommand = new Command(Defaults.instance.okLabel(), Command.OK, 0);
	
	private SyncForm(Displayable goToIfFailed, String email, String md5Pass, boolean doLogin, boolean clearCards, boolean skipCheck) 
	{
		super(Defaults.instance.pleaseWaitText());
		
		// goToIfFailed must be non-null, while email and md5Pass may be null, as openClearing
		// passes.
		Constrained.checkNotNull(goToIfFailed, "goToIfFailed");
		this.returnTo = goToIfFailed;
		this.email = email;
		this.md5Pass = md5Pass;
		this.doLogin = doLogin;
		this.clearCards = clearCards;
		this.skipCheck = skipCheck;

		this.setCommandListener(this);
		this.addCommand(cancelCommand);
		
		// A maximum of -1 together with CONTINUOUS_RUNNING makes the gauge indeterminate,
		// animating with no known end.
		progressGauge = new Gauge(null, false, -1, Gauge.CONTINUOUS_RUNNING);
		append(progressGauge);
		this.append(statusText);
		
		// The worker starts as the last step of construction, so building the form begins the work
		// with no further call.
		this.worker = new Thread(this);
		this.worker.start();
	}
		
	public void commandAction(Command c, Displayable d)
	{
		// Cancel asks CommManager to cancel the running task, then falls through to show returnTo.
		if(c == cancelCommand)
		{
			CommManager comm = CommManager.getInstance();
			comm.cancelTask(false);
		}
		else if(c == MainMidlet.continueCommand)
		{
			goNext();
			return;
		}
		else if(c == okCommand)
		{
			// OK moves forward only when a login was requested and succeeded; otherwise it falls
			// through to returnTo.
			if(doLogin && loggedIn) { goNext(); return; }
		}
		else { return; }
		
		MainMidlet.showDisplayable(returnTo, false);
	}

	private void goNext()
	{
		// proceed to the next screen
		UserSession user = EntityStore.getSingleton().getUser();

		// Unless skipCheck is set, any run other than login-with-sync goes to the keypad when a
		// user session exists, or else to a login form.
		if(!skipCheck && (!doLogin || !clearCards))
		{
			if(user != null)
			{
				MainMidlet.showDisplayable(new KeypadCanvas(user), false);
				return;
			}
			MainMidlet.showDisplayable(new LoginForm(true), false);
			return;
		}

		// This point is reached with skipCheck set or with both flags set. A sync without login
		// opens the keypad, any login opens the welcome form, and with neither flag no screen is
		// shown.
		if(clearCards && !doLogin)
		{
			MainMidlet.showDisplayable(new KeypadCanvas(user), false);
		}
		else if(doLogin && !clearCards)
		{
			MainMidlet.showDisplayable(new WelcomeForm(user, skipCheck), false);
		}
		else if(doLogin && clearCards)
		{
			MainMidlet.showDisplayable(new WelcomeForm(user, skipCheck), false);
		}

	}

	
	/**
	 * Builds a fresh keypad for whichever user the store holds at call time.
	 */
	private static KeypadCanvas newFallbackScreen()
	{
		final UserSession user = EntityStore.getSingleton().getUser();
		return new KeypadCanvas(user);
	}
	
	public void run()
	{
		try
		{
			// The login runs before the card sync. loggedIn is set only after login returns
			// without throwing, so the error handling knows whether login already succeeded.
			if(doLogin)
			{
				statusText.setText(Defaults.instance.verifyingIdentityMessage());
				final String deviceToken = UserSession.getEmailToken(email);
				CommManager.getInstance().login(LoginAction.buildLogin(email, md5Pass, deviceToken));
				loggedIn = true;
			}
			
			if(clearCards)
			{
				// verify if entity store cards must be cleared
				UserSession user = EntityStore.getSingleton().getUser();
				
				EntityStore.getSingleton();
				final String lastSyncedEmail = EntityStore.getLastSyncedEmail();
				// Cached cards are kept only when the current user's email equals the email of the
				// last sync. A missing user, email or last-synced email clears the cache first.
				if(user != null 
					&& user.getEmail() != null
					&& lastSyncedEmail != null 
					&& lastSyncedEmail.equals(user.getEmail()))
				{
					// verification fine
					System.out.println("cards in record store NOT cleared");
				}
				else
				{
					EntityStore.getSingleton().clearCache();
					System.out.println("cards in record store CLEARED");
				}

				statusText.setText(Defaults.instance.synchronizingCardsMessage());
				final CommManager comm = CommManager.getInstance();
				comm.addAction(SyncAction.createFromSettings());
				comm.syncActions();
				
				EntityStore.getSingleton();
				// The email is recorded only after syncActions returns, so a failed sync leaves
				// the previous value in place.
				EntityStore.setLastSyncedEmail(EntityStore.getSingleton().getUser().getEmail());
			}
			
			
			String completeMessage;
			// The success text matches the steps that ran, and after any sync the user's read
			// state is refreshed.
			if(doLogin && clearCards)
			{
				completeMessage = Defaults.instance.identityVerifiedAndSyncedMessage();
				UserSession u = EntityStore.getSingleton().getUser();
				u.refreshReadState(true);
			}
			else if(doLogin)
			{
				completeMessage = Defaults.instance.identityVerifiedMessage();
			}
			else if(clearCards)
			{
				completeMessage = Defaults.instance.cardsSyncedMessage();
				UserSession u = EntityStore.getSingleton().getUser();
				u.refreshReadState(true);
			}
			else { completeMessage = Defaults.instance.successLabel() + "!"; }
			
			final Alert alert = new Alert(null, completeMessage, null, AlertType.INFO);
			// The success alert closes after 5000 ms. Its continue command reaches commandAction,
			// which calls goNext.
			alert.setTimeout(5000);
			alert.addCommand(MainMidlet.continueCommand);
			alert.setCommandListener(this);
			
			MainMidlet.showAlert(alert, null, null);
		}
		catch(SyncException syncEx)
		{
			// Each failure type maps to its own message. The second argument asks showError for
			// the install-newer-version alert, which only the data-format and unexpected-error
			// cases request.
			this.showError(Defaults.instance.noInternetMessage(), false, loggedIn);
		}
		catch(CancelledException cancelledEx)
		{
			// A cancellation only logs and shows no alert from here.
			System.out.println("\n\nINTERROMPEU!\n");
		}
		catch(AppRuntimeException runtimeEx)
		{
			this.showError(Defaults.instance.connectionErrorMessage() + " " + Defaults.instance.contactSupportMessage(), false, loggedIn);
		}
		catch(ConnectionNotFoundException connEx)
		{
			this.showError(Defaults.instance.noServerConnectionMessage() + " " + Defaults.instance.contactSupportMessage(), false, loggedIn);
		}
		catch(IOException ioex)
		{
			this.showError(Defaults.instance.noServerConnectionMessage() + " " + Defaults.instance.contactSupportMessage(), false, loggedIn);
		}
		catch(CardStorageFullException storageFullEx)
		{
			this.showError(Defaults.instance.storageFullMessage(), false, loggedIn);
		}
		catch(SerializationException2 serializationEx)
		{
			this.showError(Defaults.instance.dataFormatErrorMessage() + " " + Defaults.instance.contactSupportMessage(), true, loggedIn);
		}
		catch(LoginException loginEx)
		{
			this.showError(loginEx.describe(), false, loggedIn);
		}
		catch(SecurityException securityEx)
		{
			this.showError(Defaults.instance.allowInternetMessage(), false, loggedIn);
		}
		catch(Exception ex)
		{
			// In dev mode the unexpected-error alert includes the exception text instead of the
			// contact-support hint.
			if(CommManager.isDevMode())
			{
				this.showError(Defaults.instance.unexpectedOperationErrorMessage() + " " + ex.toString() + " :: " + ex.getMessage(), false, loggedIn);
			}
			else
			{
				this.showError(Defaults.instance.unexpectedOperationErrorMessage() + " " + Defaults.instance.contactSupportMessage(), true, loggedIn);
			}
		}
	}
	
	private void showError(final String message, final boolean showContactUs, final boolean loggedIn)
	{
		// A keypad return target is swapped for a fresh keypad for the current user before the
		// alert is shown.
		if(returnTo != null && returnTo instanceof KeypadCanvas) { returnTo = newFallbackScreen(); }
		if(showContactUs)
		{
			final Alert alert = new Alert(null, message + " \n\n" + Defaults.instance.newerVersionMayFixMessage(), null, AlertType.ERROR);
			alert.addCommand(MainMidlet.installCommand);
			alert.addCommand(MainMidlet.cancelCommand);
			// After a completed login the listener is given a fresh keypad; otherwise it gets
			// null.
			alert.setCommandListener(new LinkCommandListener(null, (doLogin && loggedIn) ? newFallbackScreen() : null));
			alert.setTimeout(Alert.FOREVER);
			MainMidlet.showAlert(alert, returnTo, returnTo);
		}
		else
		{
			final Alert alert = new Alert(null, message, null, AlertType.ERROR);
			// With this form as listener, OK goes through commandAction and its loggedIn check.
			alert.addCommand(okCommand);
			alert.setCommandListener(this);
			alert.setTimeout(Alert.FOREVER);
			MainMidlet.showAlert(alert, returnTo, returnTo);
		}
	}
	
	/**
	 * Login followed by card sync; the form is shown after its worker has already started.
	 */
	public static SyncForm openLogin(Displayable goToIfFailed, String email, String md5Pass, boolean skipCheck)
	{
		SyncForm sf = new SyncForm(goToIfFailed, email, md5Pass, true, true, skipCheck);
		MainMidlet.showDisplayable(sf, false);
		return sf;
	}
	
	/**
	 * Login only, without the card sync step.
	 */
	public static SyncForm openRegister(Displayable goToIfFailed, String email, String md5Pass, boolean skipCheck)
	{
		SyncForm sf = new SyncForm(goToIfFailed, email, md5Pass, true, false, skipCheck);
		MainMidlet.showDisplayable(sf, false);
		return sf;
	}

	/**
	 * Card sync only, with no credentials and no login.
	 */
	public static SyncForm openClearing(Displayable goToIfFailed, boolean skipCheck)
	{
		SyncForm sf = new SyncForm(goToIfFailed, null, null, false, true, skipCheck);
		MainMidlet.showDisplayable(sf, false);
		return sf;
	}
}
