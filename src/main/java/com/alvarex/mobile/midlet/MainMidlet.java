package com.alvarex.mobile.midlet;

import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.ChangeList;
import unnamed.DataService;
import unnamed.Defaults;
import unnamed.EntityStore;
import unnamed.KeypadCanvas;
import unnamed.LanguageSelectForm;
import unnamed.DisplayableProvider;
import unnamed.PinEntryForm;
import unnamed.PreferenceStore;
import unnamed.ScreenLayout;
import unnamed.Entity;
import unnamed.UserSession;
import unnamed.WelcomeForm;

/**
 * Entry point for the application.
 */
public class MainMidlet extends MIDlet implements DisplayableProvider {
	
	/**
	 * Set only by the first startApp call. SplashCanvas reads it in a static initializer and
	 * exitApp dereferences it, so neither may run before startApp.
	 */
	public static MainMidlet instance = null;
	
	// The stack of displays that have been passed.
	private static Stack displayStack = new Stack();
	
	// The display for this Midlet.
	private static Display display = null;
	
	public static Command selectCommand = null;
	public static Command acceptCommand = null;
	public static Command backCommand = null;
	public static Command exitCommand = null;
	public static Command yesCommand = null;
	public static Command noCommand = null;
	public static Command continueCommand = null;
	public static Command cancelCommand = null;
	public static Command installCommand = null;
	public static Command retryCommand = null;
	
	/**
	 * Default constructor.
	 */
	public MainMidlet() {
		initCommands();
	}
	
	/**
	 * Builds the shared commands from the current Defaults texts, so Defaults.instance must exist
	 * before the constructor runs. Calling it again replaces the static fields, but screens that
	 * already hold the old Command objects keep them.
	 */
	public static void initCommands() {
		selectCommand = new Command(Defaults.instance.selectLabel(), Command.OK, 0);
		acceptCommand = new Command(Defaults.instance.okLabel(), Command.OK, 0);
		backCommand = new Command(Defaults.instance.backLabel(), Command.CANCEL, 0);
		exitCommand = new Command(Defaults.instance.quitLabel(), Command.BACK, 0);
		yesCommand = new Command(Defaults.instance.yesLabel(), Command.OK, 0);
		noCommand = new Command(Defaults.instance.noLabel(), Command.CANCEL, 0);
		continueCommand = new Command(Defaults.instance.continueLabel(), Command.OK, 0);
		cancelCommand = new Command(Defaults.instance.cancelLabel(), Command.CANCEL, 0);
		installCommand = new Command(Defaults.instance.okLabel(), Command.OK, 0);
		retryCommand = new Command(Defaults.instance.okLabel(), Command.OK, 0);
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
	 */
	protected void destroyApp(boolean unconditional) {
		System.out.println("destroyApp");
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#pauseApp()
	 */
	protected void pauseApp() {
		System.out.println("pauseApp");
	}

	/* (non-Javadoc)
	 * @see javax.microedition.midlet.MIDlet#startApp()
	 */
	protected void startApp() {
		
		// startApp runs again on every resume after pauseApp. A resume keeps the screen and state
		// shown before the pause, so only the first call on this MIDlet runs this startup.
		if (instance == this) {
			return;
		}
		if (instance == null) {
			instance = this;
		}
		System.out.println("startApp");
		
		// Load the display.
		display = Display.getDisplay(this);	
		
		// Must come before any SplashCanvas is built, since the splash reads the static screen
		// size and fonts that this constructor fills in.
		new ImageResources();

		ScreenLayout screenSize = ImageResources.screenSize;
		
		// Create the data service singleton.
		DataService.setInstance(new EntityStore(screenSize.screenWidth, screenSize.screenHeight));
		
		// Try to restore the last used data.
		EntityStore.getSingleton().restoreLastUser();
		
		// Get the possibly restored user.
		UserSession user = EntityStore.getSingleton().getUser();
		// Get the possibly restored language. 
		String lang = EntityStore.getSingleton().getLastLanguageCode();
		
		Displayable screen = null;
		
		// With a restored user, an enabled quick PIN decides between the PIN form and the welcome
		// form. A disabled quick PIN leads to the keypad. With no user, the splash screen is
		// shown.
		if (user != null) {
			user.refreshReadState(false);
			
			// If quick PIN has not been disabled.
			if (!UserSession.isQuickPinDisabled()) {
				// No PIN required if the user has not set a PIN.
				if (UserSession.getQuickPinCode() == null) {
					screen = new WelcomeForm(user, false);
				} else {
					// Uses the quick PIN screen.
					screen = new PinEntryForm(user);
				}
			} else {
				// Applies a change list holding the last user.
				UserSession lastUser = EntityStore.getSingleton().getUser();
				if (lastUser != null) {
					ChangeList changeList = new ChangeList();
					changeList.addChanges(new Entity[] {lastUser});	
					ChangeList.applyChangeList(changeList.toByteArray());	
				}
				
				screen = new KeypadCanvas(user);
			}
		} else {
			// Uses a special Splash screen without the keypad.
			screen = new SplashCanvas();
		}
		
		// With a stored language, switchLanguage is given the startup screen to show in that
		// language.
		if (lang != null) {
			// For consistency, the same language screen is used to load the language.
			LanguageSelectForm.switchLanguage(screen, lang);
		} else {
			// The startup screen is not pushed, so restoreDisplay cannot return to whatever came
			// before it.
			MainMidlet.showDisplayable(screen, false);
		}
		
		
		// Check to see if the last executed jad version is saved in preferences.
		try {
			String storedVersion = PreferenceStore.getInstance().getSharedValue("LAST_EXECUTED_JAD_VERSION");
			String currVersion = this.getAppProperty("MIDlet-Version");
			// An empty stored version counts as changed. If the MIDlet-Version property is null,
			// the usage counts are cleared on every launch and no version is ever stored.
			if (storedVersion != null && storedVersion.length() > 0 && storedVersion.equals(currVersion))
				return;
			
			// If the version has changed, clear any cached card usage counts.
			PreferenceStore.getInstance().clearKeysStartingWith("CARD_USAGE_COUNT_CARD_ID_");
			if (currVersion != null)
				PreferenceStore.getInstance().putSharedValue("LAST_EXECUTED_JAD_VERSION", currVersion);
		} catch (Exception e) {
			// Storage errors are ignored.
			return;
		}
	}
	
	public static void exitApp() {
		instance.notifyDestroyed();
	}
	
	/**
	 * Shows the next displayable in the stack of displays.
	 */
	public static void restoreDisplay() {
		// Pops entries until it finds a Displayable. Null and non-Displayable entries are
		// discarded. With an empty stack, the current screen stays.
		Object obj = null;
		while (true) {
			if (displayStack.empty()) {
				return;
			}
			obj = displayStack.pop();
			if (obj != null) {
				if (obj instanceof Displayable) {
					display.setCurrent((Displayable) obj);
					break;
				}
			}
		}
	}

	public static void showDisplayable(Displayable disp, boolean storeCurrent) {
		if (disp == null) {
			return;
		}
		
		// See if there's a current displayable.
		Displayable current = display.getCurrent();
		if (current != null) {
			// Store it so we can return later.
			if (storeCurrent) {
				// Pushed only on request, so back navigation returns only to screens shown with
				// storeCurrent true.
				displayStack.push(current);
			}
		}
		display.setCurrent(disp);
	}

	public static void showAlert(Alert alert, Displayable next, Displayable current) {
		if (alert == null) {
			return;
		}
		if (current != null) {
			// Unlike showDisplayable, the given current screen is always pushed, so a later
			// restoreDisplay can return to it.
			displayStack.addElement(current);
		}
		if (next != null) {
			display.setCurrent(alert, next);
		} else {
			// Without a next screen, the display goes back to the screen that was current when the
			// alert closes.
			display.setCurrent(alert);
		}
		
	}	
	
	public final String getVersion(){
		return getAppProperty("MIDlet-Version");
	}


	/**
	 * Always null.
	 */
	public final Displayable getDisplayable() {
		return null;
	}
}
