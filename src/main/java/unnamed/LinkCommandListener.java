package unnamed;

import com.alvarex.mobile.midlet.MainMidlet;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * Listener to handle the download link.
 */
public final class LinkCommandListener
    implements CommandListener {

  /**
   * The URL of the application to install.
   */
  private final String url;

  /**
   * {@code true} while this listener is in use (i.e. until the install has
   * been cancelled or the alert has been dismissed).
   */
  private volatile boolean running = true;

  /**
   * The screen to return to after this downloader is done.
   */
  private final Displayable returnScreen;

  /**
   * Creates a new {@code LinkCommandListener} for the specified URL and
   * screen.
   *
   * @param url          the URL to download the new version from or
   *                     {@code null} for the stored one.
   * @param awaitingForm the screen to return to when done or {@code null}.
   */
  public LinkCommandListener(String url,
                             Displayable awaitingForm) {
    // The URL is chosen in this order: the argument, then the stored update URL, then the JAD URL.
    if (url == null) {
      EntityStore.getSingleton();
      url = EntityStore.getLastUpdateUrl();
    }

    if (url == null) {
      url = CommManager.jadUrl;
    }

    this.url = url;
    this.returnScreen = awaitingForm;
  }

  /**
   * Handles the install and cancel commands.
   *
   * @param command what the user wants to do.
   * @param screen  the screen where this happened.
   */
  public final void commandAction(Command command,
                                  Displayable screen) {
    if (command == MainMidlet.installCommand) {
      // On success the MIDlet exits at once after handing the URL to the platform, so nothing
      // after this runs.
      try {
        ((MIDlet) MainMidlet.instance).platformRequest(url);
        ((MIDlet) MainMidlet.instance).notifyDestroyed();
      } catch (ConnectionNotFoundException ex) {
        MainMidlet.restoreDisplay();

        Alert alert = new Alert("", Defaults.instance.installFailedMessage(),
            null, AlertType.ERROR);
        alert.addCommand(MainMidlet.acceptCommand);
        // The OK on this alert comes back here and takes the branch below, which ends the wait.
        alert.setCommandListener(this);
        MainMidlet.showDisplayable(alert, true);
      }
    } else if (command == MainMidlet.cancelCommand
        || command == MainMidlet.acceptCommand) {
      if (this.returnScreen == null) {
        MainMidlet.restoreDisplay();
      } else {
        MainMidlet.showDisplayable(
            this.returnScreen,
            false);
      }

      // Cleared only after the return screen is shown, so waitUntilDone returns once navigation is
      // done.
      this.running = false;
    }
  }

  /**
   * Waits until this listener is no longer in use.
   */
  public final void waitUntilDone() {
    // This polls every 250 ms and blocks the calling thread. Call it off the UI event thread, or
    // commandAction can never run to end the wait.
    try {
      while (this.running) {
        Thread.sleep(250);
      }
    } catch (InterruptedException ex) {
      /* stop waiting */
    }
  }
}
