package com.alvarex.mobile.midlet;

import java.util.TimerTask;

/**
 * Ends the splash screen when its timer runs out.
 */
final class SplashTimeoutTask extends TimerTask {
	private final SplashCanvas splash;

	SplashTimeoutTask(SplashCanvas splash) {
		this.splash = splash;
	}

	public final void run() {
		// Runs on the Timer's own thread, not on the display thread.
		SplashCanvas.finishSplash(splash);
	}
}
