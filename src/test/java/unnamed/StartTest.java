/*
 * Boots the app and walks the first run: the splash canvas, the language list holding its four
 * entries in order, then a login form that uses the French email and password labels once Français
 * is picked.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** START: splash, then the language list, then the login screen in the chosen language, kept after a pause and resume. */
public class StartTest {

  @Test
  public void firstRunShowsSplashThenLanguagesThenLoginInChosenLanguage() throws Exception {
    AppHarness.boot();
    AppHarness.waitFor(com.alvarex.mobile.midlet.SplashCanvas.class);
    List languages = (List) AppHarness.waitFor(LanguageSelectForm.class);
    String entries = AppHarness.text(languages);
    assertTrue(entries, entries.indexOf("English\nEspa\u00f1ol\nFran\u00e7ais\nPortugu\u00eas\n") >= 0);
    AppHarness.select("Fran\u00e7ais");
    String login = AppHarness.text(AppHarness.waitFor(LoginForm.class));
    assertTrue(login, login.indexOf(new FrenchStrings().emailLabel()) >= 0);
    assertTrue(login, login.indexOf(new FrenchStrings().passwordLabel()) >= 0);
    // The screen shown before the pause is kept so that identity, not just content, can be checked
    // after the resume.
    Displayable shown = AppHarness.current();
    MIDletBridge.getMIDletAccess().pauseApp();
    MIDletBridge.getMIDletAccess().startApp();
    // The half-second wait lets the resume run before the current screen is read.
    Thread.sleep(500);
    assertSame(shown, AppHarness.current());
  }
}
