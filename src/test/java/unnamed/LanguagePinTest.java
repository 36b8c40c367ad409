package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/**
 * LANGUAGE, PIN SETUP, PIN UNLOCK, SETTINGS. The logged-in cases run in a new
 * JVM on a fresh record store (AppHarness.fresh), one app per JVM.
 */
public class LanguagePinTest {

  /**
   * Built directly, so these labels stay English while Defaults.instance follows the selected
   * language.
   */
  private static final TextResources EN = new TextResources();

  /** LANGUAGE: the login screen's language item rebuilds the login screen in the new language, kept after a restart. */
  @Test
  public void languageFromLoginScreenIsAppliedAndRemembered() throws Exception {
    AppHarness.boot();
    AppHarness.waitFor(LanguageSelectForm.class);
    AppHarness.select("English");
    AppHarness.waitFor(LoginForm.class);
    AppHarness.command(EN.changeLanguageDialogLabel());
    AppHarness.waitFor(LanguageSelectForm.class);
    AppHarness.select("Espa\u00f1ol");
    String login = AppHarness.text(AppHarness.waitFor(LoginForm.class));
    assertTrue(login, login.indexOf(new SpanishStrings().emailLabel()) >= 0);
    assertTrue(AppHarness.commands(), AppHarness.commands().indexOf(new SpanishStrings().quitLabel()) >= 0);
    // A Spanish title in the restarted app shows the language choice was stored.
    assertEquals(new SpanishStrings().selectUserLabel(), AppHarness.restart(LanguagePinTest.class, "loginTitle"));
  }

  public static String loginTitle() throws Exception {
    return AppHarness.waitFor(LoginForm.class).getTitle();
  }

  /** PIN SETUP: Yes to the PIN question; a short or non-digit PIN is refused, four digits are saved; the next start asks for it. */
  @Test
  public void pinDefinedAfterLoginIsAskedAtNextStart() throws Exception {
    // fresh runs the method in a new JVM. The result is "firstScreenClass title textsClass".
    assertEquals(PinEntryForm.class.getName() + " " + EN.enterPinCodeTitle() + " " + TextResources.class.getName(),
        AppHarness.fresh(LanguagePinTest.class, "defineAfterLogin"));
  }

  public static String defineAfterLogin() throws Exception {
    AppHarness.startServer();
    Displayable welcome = AppHarness.login("ana@example.com", "wallet123");
    assertTrue(AppHarness.describe(welcome), AppHarness.text(welcome).indexOf(EN.definePinQuestion()) >= 0);
    AppHarness.command(EN.yesLabel());
    assertEquals(EN.enterPinLabel(), AppHarness.waitFor(ActivationForm.class).getTitle());
    // "123" is too short. "-123" has four characters with a non-digit, so length is checked apart
    // from digits.
    savePin("123", EN.pinLengthMessage());
    // Back from each error returns to the PIN form for the next try.
    AppHarness.command(EN.backLabel());
    AppHarness.waitFor(ActivationForm.class);
    savePin("-123", EN.pinDigitsOnlyMessage());
    AppHarness.command(EN.backLabel());
    AppHarness.waitFor(ActivationForm.class);
    savePin("1234", EN.pinDefinedMessage());
    AppHarness.command(EN.okLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    return AppHarness.restart(LanguagePinTest.class, "shown");
  }

  private static void savePin(String pin, String message) throws Exception {
    AppHarness.type(EN.pinLabel(), pin);
    AppHarness.command(EN.saveLabel());
    AppHarness.waitForText(message);
  }

  /** The first screen of a restarted app (class and title) and the texts it uses. */
  public static String shown() throws Exception {
    // A fixed wait, since the expected first screen differs between callers.
    Thread.sleep(1000);
    Displayable d = AppHarness.current();
    return d.getClass().getName() + " " + d.getTitle() + " " + Defaults.instance.getClass().getName();
  }

  /** PIN SETUP No, LANGUAGE from the main menu: the main screen comes back in French, and no PIN is asked at the next start. */
  @Test
  public void noPinLeadsToMainScreenWithoutPinAtNextStart() throws Exception {
    // The main screen opening means no PIN is asked, and FrenchStrings shows the language was
    // kept.
    assertEquals(KeypadCanvas.class.getName() + " Walletly " + FrenchStrings.class.getName(),
        AppHarness.fresh(LanguagePinTest.class, "declineAndSwitchLanguage"));
  }

  public static String declineAndSwitchLanguage() throws Exception {
    AppHarness.startServer();
    AppHarness.login("ana@example.com", "wallet123");
    AppHarness.command(EN.noLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    AppHarness.command(EN.changeLanguageLabel());
    AppHarness.waitFor(LanguageSelectForm.class);
    AppHarness.select("Fran\u00e7ais");
    AppHarness.waitFor(KeypadCanvas.class);
    String commands = AppHarness.commands();
    assertTrue(commands, commands.indexOf(new FrenchStrings().settingsScreenLabel()) >= 0);
    return AppHarness.restart(LanguagePinTest.class, "shown");
  }

  /**
   * SETTINGS and PIN UNLOCK: a PIN defined in Settings is asked at the next start; three wrong PINs
   * say "Wrong PIN", the fourth (after Reset PIN and back, which rebuild the form and leave one
   * polling thread) locks with a wait in seconds that also refuses the right PIN; after the wait it
   * opens the main screen, where Settings disables the PIN for the next start. Reset PIN also opens
   * for a session whose token is not set yet.
   */
  @Test
  public void pinFromSettingsUnlocksAfterWrongOnesAndIsDisabledInSettings() throws Exception {
    assertEquals(KeypadCanvas.class.getName() + " Walletly " + TextResources.class.getName(), AppHarness.fresh(LanguagePinTest.class, "defineInSettings"));
  }

  public static String defineInSettings() throws Exception {
    AppHarness.startServer();
    AppHarness.login("ana@example.com", "wallet123");
    AppHarness.command(EN.noLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    AppHarness.command(EN.settingsScreenLabel());
    assertEquals(EN.settingsScreenLabel(), AppHarness.waitFor(ActivationForm.class).getTitle());
    savePin("1234", EN.pinDefinedMessage());
    AppHarness.command(EN.okLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    return AppHarness.restart(LanguagePinTest.class, "unlockAndDisable");
  }

  /**
   * Counts live threads running PinEntryForm.run. Rebuilding the form must leave exactly one.
   */
  private static int pollingThreads() {
    int n = 0;
    java.util.Iterator stacks = Thread.getAllStackTraces().values().iterator();
    while (stacks.hasNext()) {
      StackTraceElement[] stack = (StackTraceElement[]) stacks.next();
      for (int i = 0; i < stack.length; i++) {
        if (stack[i].getClassName().equals(PinEntryForm.class.getName()) && stack[i].getMethodName().equals("run")) {
          n++;
        }
      }
    }
    return n;
  }

  public static String unlockAndDisable() throws Exception {
    AppHarness.waitFor(PinEntryForm.class);
    // Attempts 1 to 3 are wrong. "4321" locks with a 4-second wait, and "1234", the right PIN, is
    // refused during that wait.
    String[] pins = {"0000", "9999", "1235", "4321", "1234"};
    for (int i = 0; i < pins.length; i++) {
      AppHarness.type(EN.pinLabel(), pins[i]);
      String alert = AppHarness.text(AppHarness.waitForText(EN.wrongPinMessage()));
      // The anti-attack text appears only from the fourth attempt on.
      assertEquals(alert, i >= 3, alert.indexOf(EN.antiAttackLabel() + EN.waitBeforeRetryText()) >= 0);
      assertTrue(alert, i != 3 || alert.indexOf(EN.waitBeforeRetryText() + " 4 " + EN.secondsToRetryText()) >= 0);
      AppHarness.command(EN.backLabel());
      AppHarness.waitFor(PinEntryForm.class);
      if (i == 2) {
        AppHarness.command(EN.resetPinLabel());
        AppHarness.waitFor(ShareForm.class);
        AppHarness.command(EN.backLabel());
        AppHarness.waitFor(PinEntryForm.class);
        Thread.sleep(300);
        assertEquals(1, pollingThreads());
        // A session with only an id and no token must still build the form without throwing.
        new ShareForm(new UserSession(new EntityId(7)));
      }
    }
    // Five seconds outlasts the 4-second lock, so the right PIN is accepted.
    Thread.sleep(5000);
    AppHarness.type(EN.pinLabel(), "1234");
    AppHarness.waitFor(KeypadCanvas.class);
    AppHarness.command(EN.settingsScreenLabel());
    AppHarness.waitFor(ActivationForm.class);
    AppHarness.command(EN.disablePinLabel());
    AppHarness.waitForText(EN.pinDisabledMessage());
    AppHarness.command(EN.okLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    // With the PIN disabled, the next start opens the main screen.
    return AppHarness.restart(LanguagePinTest.class, "shown");
  }
}
