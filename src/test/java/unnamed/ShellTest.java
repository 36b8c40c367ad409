package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.alvarex.mobile.midlet.MainMidlet;

/**
 * CHANGE USER, HELP and ABOUT, DATA-CHARGE WARNING, QUIT. One app runs through
 * the tests in name order (a first login, then its main screen, then leaving it); the cases that
 * end the app or need a restart run in a child JVM on the same store and JAD.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShellTest {

  private static final TextResources EN = new TextResources();

  @BeforeClass
  public static void firstLoginScreen() throws Exception {
    AppHarness.startServer();
    // The att property makes the first login ask the data-charge warning; the child JVMs that
    // restart runs read the same JAD.
    AppHarness.boot("att: true\n");
    AppHarness.waitFor(LanguageSelectForm.class);
    AppHarness.select("English");
    AppHarness.waitFor(LoginForm.class);
  }

  /** DATA-CHARGE WARNING: with att the first login asks first; Cancel quits, Continue logs in. */
  @Test
  public void a_dataChargeWarningOnFirstLogin() throws Exception {
    // Cancel ends the app, so it runs in a child JVM, and "true" is its destroyed(). Nothing was
    // logged in there, so the warning still comes here.
    assertEquals("true", AppHarness.restart(ShellTest.class, "cancelWarning"));
    AppHarness.type(EN.emailLabel(), "ana@example.com");
    AppHarness.type(EN.passwordLabel(), "wallet123");
    AppHarness.command(EN.loginLabel());
    Alert warn = (Alert) AppHarness.waitFor(Alert.class);
    assertEquals(EN.dataChargesWarning(), warn.getString());
    // commands() gives each label followed by '|', so the alert must offer exactly these two, in
    // this order.
    assertEquals(EN.continueLabel() + "|" + EN.cancelLabel() + "|", AppHarness.commands());
    AppHarness.command(EN.continueLabel());
    AppHarness.waitForText(EN.identityVerifiedAndSyncedMessage());
    // The first Continue answered the warning; this one leaves the synced message.
    AppHarness.command(EN.continueLabel());
    AppHarness.waitFor(WelcomeForm.class);
    AppHarness.command(EN.noLabel());
    AppHarness.waitFor(KeypadCanvas.class);
  }

  /**
   * Named in restart and run there in a fresh app on the same store; it must stay public static,
   * and its String result is what restart returns.
   */
  public static String cancelWarning() throws Exception {
    AppHarness.waitFor(LoginForm.class);
    AppHarness.command(EN.loginLabel());
    AppHarness.waitFor(Alert.class);
    AppHarness.command(EN.cancelLabel());
    return String.valueOf(AppHarness.destroyed());
  }

  /** HELP and ABOUT: Help shows the sections and Back returns; About shows the version. */
  @Test
  public void b_helpAndAbout() throws Exception {
    AppHarness.command(EN.helpLabel());
    String help = AppHarness.text(AppHarness.waitFor(AboutForm.class));
    assertTrue(help, help.startsWith(EN.helpLabel() + "\n" + EN.introductionTitle() + ": \n" + EN.introductionText()));
    assertTrue(help, help.endsWith(EN.thankYouMessage() + ": \n" + EN.teamSignature() + "\n"));
    AppHarness.command(EN.backLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    AppHarness.command(EN.aboutTitle());
    String about = AppHarness.text(AppHarness.waitFor(Alert.class));
    // The check is > 0, not >= 0: the version text must follow something else in the alert.
    assertTrue(about, about.indexOf(EN.versionLabel() + " " + MainMidlet.instance.getAppProperty("MIDlet-Version")) > 0);
    AppHarness.command(EN.okLabel());
    AppHarness.waitFor(KeypadCanvas.class);
  }

  /** QUIT from the main screen (where a restart of the logged-in user lands) ends the MIDlet. */
  @Test
  public void c_quitFromMainScreen() throws Exception {
    // Runs after a_ by name order; a_'s login in the shared store makes the restarted app land on
    // the keypad.
    assertEquals("true", AppHarness.restart(ShellTest.class, "quitFromMainScreen"));
  }

  public static String quitFromMainScreen() throws Exception {
    AppHarness.waitFor(KeypadCanvas.class);
    AppHarness.command(EN.quitLabel());
    return String.valueOf(AppHarness.destroyed());
  }

  /** CHANGE USER: from the main menu and the PIN form, No goes back and Yes opens the login screen. */
  @Test
  public void d_changeUser() throws Exception {
    AppHarness.command(EN.changeUserLabel());
    AppHarness.waitForText(EN.changeUserConfirmation());
    AppHarness.command(EN.noLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    // Quick PIN turned on with a code makes the restarted child start at PinEntryForm.
    UserSession.setQuickPinDisabled("false");
    UserSession.setQuickPinCode("1234");
    assertEquals(PinEntryForm.class.getName() + "|" + EN.changeUserTitle(), AppHarness.restart(ShellTest.class, "changeUserFromPin"));
    UserSession.setQuickPinDisabled("true");
    AppHarness.command(EN.changeUserLabel());
    AppHarness.waitForText(EN.changeUserConfirmation());
    AppHarness.command(EN.yesLabel());
    assertEquals(EN.changeUserTitle(), AppHarness.waitFor(LoginForm.class).getTitle());
  }

  public static String changeUserFromPin() throws Exception {
    AppHarness.waitFor(PinEntryForm.class);
    AppHarness.command(EN.changeUserLabel());
    AppHarness.waitForText(EN.changeUserConfirmation());
    AppHarness.command(EN.noLabel());
    // Kept to show that No returns to the PIN form and not to the keypad.
    String back = AppHarness.waitFor(PinEntryForm.class).getClass().getName();
    AppHarness.command(EN.changeUserLabel());
    AppHarness.waitForText(EN.changeUserConfirmation());
    AppHarness.command(EN.yesLabel());
    return back + "|" + AppHarness.waitFor(LoginForm.class).getTitle();
  }

  /** QUIT from the login screen (where change user left the app) ends the MIDlet. */
  @Test
  public void e_quitFromLoginScreen() throws Exception {
    // d_ left the app on the login screen; name order keeps it before e_.
    AppHarness.waitFor(LoginForm.class);
    AppHarness.command(EN.quitLabel());
    assertTrue(AppHarness.destroyed());
  }
}
