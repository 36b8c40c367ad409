package com.alvarex.mobile.midlet;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.CommManager;
import unnamed.Defaults;
import unnamed.EntityStore;
import unnamed.KeypadCanvas;
import unnamed.LanguageSelectForm;
import unnamed.LoginForm;
import unnamed.ScreenLayout;

/**
 * A Splash screen that disappears automatically after an interval.
 */
public final class SplashCanvas extends Canvas implements Runnable {
	
	/**
	 * Read once when the class loads, so MainMidlet.instance must already be set.
	 */
	private static String version = MainMidlet.instance.getVersion();
	private Timer timer = new Timer();
	private boolean sized = false;
	private ScreenLayout screenSize;
	private boolean finished = false;
	private final Thread sizeWaitThread;
	
	/**
	 * Constructs a blank Splash screen.
	 */
	public SplashCanvas() {
		setFullScreenMode(true);
		
		sizeWaitThread = new Thread(this);
		sizeWaitThread.start();
		
		// Starts with the size measured by ImageResources, unless sizeChanged already gave the real
		// full-screen size during setFullScreenMode; a later sizeChanged replaces it.
		if (!sized) screenSize = ImageResources.screenSize;
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#sizeChanged(int, int)
	 */
	public final void sizeChanged(int w, int h) {
		screenSize = new ScreenLayout(w, h);
		sized = true;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			// Polls every 250 ms until sizeChanged fires. The interrupt from finish makes sleep
			// throw, which ends the thread.
			while (!sized) {
				Thread.sleep(250L);
			}
		} catch (Exception e) {
			return;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
	 */
	protected final void paint(Graphics g) {
		
		int prevColor = g.getColor();
		g.setColor(KeypadCanvas.WHITE);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(prevColor);
		Font formFont = ImageResources.titleFont;
		g.setFont(formFont);
		String splashTxt = Defaults.instance.versionLabel() + " " + version;
		// The padding is a twentieth of the shorter side, e.g. 240x320 gives 12.
		int padding = Math.min(screenSize.screenWidth, screenSize.screenHeight) / 20;
		
		// Draws the background image.
		ScreenLayout screen = screenSize;
		if (ImageResources.backgroundImage != null && ImageResources.logoImage != null) {
			g.drawImage(ImageResources.backgroundImage, screen.screenWidth / 2, screen.screenHeight, Graphics.BOTTOM | Graphics.HCENTER);
			// The logo is centred at 5/9 of the height, e.g. 320 * 5 / 9 = 177.
			g.drawImage(ImageResources.logoImage, screen.screenWidth / 2, screen.screenHeight * 5 / 9, Graphics.VCENTER| Graphics.HCENTER);
		}
				
		// Draws a blue bar at the bottom of the screen.
		g.setColor(KeypadCanvas.BLUE);
		// The bar is one font height plus the padding tall, e.g. 16 + 12 = 28 px at the bottom.
		g.fillRect(0, screenSize.screenHeight - formFont.getHeight() - padding, screenSize.screenWidth, formFont.getHeight() + padding);
		
		// If in dev mode, show the server name.
		if (CommManager.isDevMode()) {
			// Show the current communication server.
			g.drawString(CommManager.commUrl, 0, screen.screenHeight / 2, Graphics.LEFT | Graphics.TOP);
		}
		
		g.setColor(KeypadCanvas.WHITE);
		// Right-aligned the padding in from the right edge, with its baseline half a padding above
		// the bottom, so it sits inside the blue bar.
		g.drawString(splashTxt, screenSize.screenWidth - padding, screenSize.screenHeight - padding / 2, Graphics.RIGHT | Graphics.BOTTOM);
	}
	
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#showNotify()
	 */
	protected final void showNotify() {
		// Timeouts after 3 seconds.
		timer.schedule(new SplashTimeoutTask(this), 3000);
	}


	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#keyPressed(int)
	 */
	protected final void keyPressed(int keyCode) {
		finish();
	}

	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.Canvas#pointerPressed(int, int)
	 */
	protected final void pointerPressed(int x, int y) {
		finish();
	}
	
	/**
	 * Synchronized because the timer thread and key or pointer events can both call it. The flag
	 * makes only the first call act.
	 */
	private synchronized void finish() {
		// Only once per state.
		if (finished) return;
		finished = true;
		
		sizeWaitThread.interrupt();
		timer.cancel();

		LoginForm loginForm = new LoginForm(false);

		String lang = EntityStore.getSingleton().getLastLanguageCode();
		
		// With no saved language, the language form is shown first and leads on to the login form.
		if (lang == null) {
			// Note that the preference setting interface asks for the
			// language, so it is fetched from there.
			LanguageSelectForm languageForm = new LanguageSelectForm(loginForm);
			
			MainMidlet.showDisplayable(languageForm, false);		
		} else {
			// Else it updates the screen language.
			LanguageSelectForm.switchLanguage(loginForm, lang);
		}
	}

	// Lets other classes of the package end the splash screen.
	static void finishSplash(SplashCanvas splash) {
		// SplashTimeoutTask uses this to end the splash from the timer thread.
		splash.finish();
	}
}
