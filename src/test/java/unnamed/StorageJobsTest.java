package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Storage and search against the stand-in server, on one app logged in as ana (one boot a JVM):
 * FAVOURITES ORDER, SEARCH, then RESTORE, which quits the app.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StorageJobsTest {

  /**
   * The order the favourites test expects on entry; that test runs first by name order.
   */
  private static final String CARDS = "Fresh Market Club|City Books|Sky Air Miles|";

  /** What the card screen shows once loaded: the captions of its cards in order, or its message. */
  public static String shown() throws Exception {
    KeypadCanvas canvas = (KeypadCanvas) AppHarness.waitFor(KeypadCanvas.class);
    // Reads the private fields menu and message by name; renaming either in KeypadCanvas or
    // MessageCard breaks this.
    Field f = KeypadCanvas.class.getDeclaredField("menu");
    f.setAccessible(true);
    CardCarousel menu = (CardCarousel) f.get(canvas);
    if (menu instanceof MessageCard) {
      Field m = MessageCard.class.getDeclaredField("message");
      m.setAccessible(true);
      String message = (String) m.get(menu);
      // The searching message passes; poll every 100 ms until the cards or another message show.
      if (message.equals(Defaults.instance.searchingCardsMessage())) {
        Thread.sleep(100);
        return shown();
      }
      return message;
    }
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < menu.cards.length; i++) {
      sb.append(menu.cards[i].getCompany()).append('|');
    }
    return sb.toString();
  }

  /** Waits until the card screen shows the given text. */
  private static void waitShown(String expected) throws Exception {
    long end = System.currentTimeMillis() + AppHarness.TIMEOUT;
    while (!expected.equals(shown())) {
      if (System.currentTimeMillis() > end) {
        // Past the timeout this fails, with both texts in the failure.
        assertEquals(expected, shown());
      }
      Thread.sleep(100);
    }
  }

  /** Types on the keypad: each key pressed the given number of times, then the 1 s pause that takes the letter. */
  private static void keys(String digits) throws Exception {
    for (int i = 0; i < digits.length(); i++) {
      AppHarness.key(digits.charAt(i));
      // Pause only after the last press of a run of one digit: "222444" gives three presses of 2,
      // a pause, three of 4, a pause. 1300 ms leaves room over the 1 s.
      if (i + 1 == digits.length() || digits.charAt(i + 1) != digits.charAt(i)) {
        Thread.sleep(1300);
      }
    }
  }

  @BeforeClass
  public static void loginToCards() throws Exception {
    AppHarness.startServer();
    AppHarness.login("ana@example.com", "wallet123");
    AppHarness.command(Defaults.instance.noLabel());
    AppHarness.waitFor(KeypadCanvas.class);
  }

  /**
   * SEARCH: keypad letters narrow the cards to those whose words start with them; Clear widens
   * again, and the same letters typed again after that narrow again.
   */
  @Test
  public void keypadSearchNarrowsAndClearWidens() throws Exception {
    // Taken as found, since the favourites test before this one has changed the order.
    String all = shown();
    keys("222444");
    waitShown("City Books|");
    // Each Clear drops the last letter: two letters narrow to one card, one letter to two, and
    // none gives all.
    AppHarness.command(Defaults.instance.clearLabel());
    waitShown("City Books|Fresh Market Club|");
    AppHarness.command(Defaults.instance.clearLabel());
    waitShown(all);
    keys("222");
    waitShown("City Books|Fresh Market Club|");
    AppHarness.command(Defaults.instance.clearLabel());
    waitShown(all);
    keys("99");
    // No card matches, so the screen shows the message instead of the cards.
    waitShown(Defaults.instance.noCardsFoundMessage());
    AppHarness.command(Defaults.instance.clearLabel());
    waitShown(all);
  }

  /** RESTORE: after quitting, the next start comes back to the user's cards, in the language chosen. */
  @Test
  public void restartComesBackToTheCardsInTheChosenLanguage() throws Exception {
    String cards = shown();
    AppHarness.command(Defaults.instance.changeLanguageLabel());
    AppHarness.waitFor(LanguageSelectForm.class);
    AppHarness.select("Fran\u00e7ais");
    waitShown(cards);
    AppHarness.command(new FrenchStrings().quitLabel());
    // Quitting ends the app, which is why RESTORE must sort last by name.
    assertEquals(true, AppHarness.destroyed());
    assertEquals(cards + "|" + new FrenchStrings().changeUserLabel(),
        AppHarness.restart(StorageJobsTest.class, "shownAndChangeUser"));
  }

  public static String shownAndChangeUser() throws Exception {
    String shown = shown();
    String commands = AppHarness.commands();
    String label = Defaults.instance.changeUserLabel();
    // In the restarted app the label is in the saved language, French. On a miss the whole list is
    // returned, so the failure shows what was offered.
    return shown + "|" + (commands.indexOf(label + "|") >= 0 ? label : commands);
  }

  /** FAVOURITES ORDER: favourites first, then by name; added and removed ones keep their place after a restart. */
  @Test
  public void favouritesComeFirstAndStaySoAfterRestart() throws Exception {
    waitShown(CARDS);
    // From the orders expected below, two -4 presses select Sky Air Miles, and the -3 after them
    // selects Fresh Market Club.
    AppHarness.key(-4);
    AppHarness.key(-4);
    Thread.sleep(500);
    AppHarness.command(Defaults.instance.addToFavoritesLabel());
    waitShown("Fresh Market Club|Sky Air Miles|City Books|");
    AppHarness.key(-3);
    Thread.sleep(500);
    AppHarness.command(Defaults.instance.removeFromFavoritesLabel());
    waitShown("Sky Air Miles|City Books|Fresh Market Club|");
    // The order, with the changed favourites, must survive a restart.
    assertEquals("Sky Air Miles|City Books|Fresh Market Club|", AppHarness.restart(StorageJobsTest.class, "shown"));
  }
}
