package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * Server communication against the stand-in server in stubs/: one run of the app, in
 * name order, from a login with no server to the update offer; then a restarted app resets its PIN.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CommTest {

  /**
   * SERVER UNREACHABLE: with nothing listening, login shows the connection error, then the login
   * screen; once logged in, a sync with the server stopped shows the error and keeps the cards.
   */
  @Test
  public void a_loginWithNoServerShowsTheConnectionError() throws Exception {
    // Binds a free local port and closes it, so the HTTP proxy points at a port where nothing is
    // listening.
    ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(free.getLocalPort()));
    free.close();
    // This method leaves the app running for b_login, which relies on NAME_ASCENDING order.
    AppHarness.boot();
    AppHarness.waitFor(LanguageSelectForm.class);
    AppHarness.select("English");
    AppHarness.enterLogin("ana@example.com", "wallet123");
    AppHarness.waitForText(Defaults.instance.noInternetMessage());
    AppHarness.command(Defaults.instance.okLabel());
    AppHarness.waitFor(LoginForm.class);

    AppHarness.startServer();
    AppHarness.enterLogin("ana@example.com", "wallet123");
    AppHarness.waitForText(Defaults.instance.identityVerifiedAndSyncedMessage());
    AppHarness.command(Defaults.instance.continueLabel());
    AppHarness.waitFor(WelcomeForm.class);
    AppHarness.command(Defaults.instance.noLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    // Stopping the server after login makes the next sync fail. The stored cards must stay, as
    // checked below.
    AppHarness.server.stop();
    AppHarness.command(Defaults.instance.synchronizeCardsLabel());
    AppHarness.waitForText(Defaults.instance.noInternetMessage());
    AppHarness.command(Defaults.instance.okLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    assertEquals("Fresh Market Club|City Books|Sky Air Miles|", names());
    // Ends on the login screen, the state b_login starts from.
    AppHarness.command(Defaults.instance.changeUserLabel());
    AppHarness.waitForText(Defaults.instance.changeUserConfirmation());
    AppHarness.command(Defaults.instance.yesLabel());
    AppHarness.waitFor(LoginForm.class);
  }

  /** LOGIN: empty fields do nothing, wrong passwords are refused, then too many; the right one stores the cards. */
  @Test
  public void b_login() throws Exception {
    AppHarness.startServer();
    Displayable loginForm = AppHarness.waitFor(LoginForm.class);
    // A login with either field empty does nothing. The pause gives the app time to react before
    // checking that the same form is still shown.
    AppHarness.enterLogin("ana@example.com", "");
    AppHarness.enterLogin("", "wallet123");
    Thread.sleep(300);
    assertSame(loginForm, AppHarness.current());
    // Wrong passwords on another account: attempts 1 and 2 say wrong credentials, and attempt 3
    // says too many attempts.
    for (int i = 1; i <= 3; i++) {
      AppHarness.enterLogin("ben@example.com", "wrong" + i);
      AppHarness.waitForText(i < 3 ? Defaults.instance.wrongCredentialsMessage() : Defaults.instance.attemptsExceededMessage());
      AppHarness.command(Defaults.instance.okLabel());
    }
    AppHarness.enterLogin("ana@example.com", "wallet123");
    AppHarness.waitForText(Defaults.instance.identityVerifiedAndSyncedMessage());
    AppHarness.command(Defaults.instance.continueLabel());
    AppHarness.waitFor(WelcomeForm.class);
    assertEquals("Fresh Market Club|City Books|Sky Air Miles|", names());
  }

  /**
   * SYNCHRONIZE: after the PIN question, the menu's "Synchronize cards" sends the favourites and
   * read messages (they come back from the server) and brings the card the server gained since.
   */
  @Test
  public void c_synchronize() throws Exception {
    // Starts on the PIN question that b_login left open. Yes leads to the PIN setup.
    AppHarness.command(Defaults.instance.yesLabel());
    AppHarness.waitFor(ActivationForm.class);
    AppHarness.type(Defaults.instance.pinLabel(), "1234");
    AppHarness.command(Defaults.instance.saveLabel());
    AppHarness.waitForText(Defaults.instance.pinDefinedMessage());
    AppHarness.command(Defaults.instance.okLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    UserSession user = EntityStore.getSingleton().getUser();
    Card[] cards = user.getCards();
    // These local changes must reach the server and come back through the sync, as the asserts
    // below check.
    user.setFavoriteUnchecked(cards[0]);
    user.setFavoriteChecked(cards[1]);
    user.markMessageRead(cards[0].getPromotions()[0]);
    // The appended record starts a new line only if the server data already ends with a line
    // break.
    Files.write(AppHarness.serverData.toPath(), "card 14\naccount: 1001\nname: New Card\n".getBytes("UTF-8"),
        java.nio.file.StandardOpenOption.APPEND);

    AppHarness.command(Defaults.instance.synchronizeCardsLabel());
    AppHarness.waitForText(Defaults.instance.cardsSyncedMessage());
    AppHarness.command(Defaults.instance.continueLabel());
    AppHarness.waitFor(KeypadCanvas.class);
    // The card the server gained is added at the end of the synced order.
    assertEquals("Fresh Market Club|City Books|Sky Air Miles|New Card|", names());
    cards = EntityStore.getSingleton().getUser().getCards();
    assertFalse(Card.isPinned(cards[0]));
    assertTrue(Card.isPinned(cards[1]));
    EntityRecord[] messages = cards[0].getPromotions();
    assertTrue(messages[0].isActive() && !messages[1].isActive());
  }

  /** An authenticated envelope with tokens the server did not give is answered with the wrong-credentials error. */
  @Test
  public void d_syncWithUnknownTokensShowsTheLoginError() throws Exception {
    UserSession user = EntityStore.getSingleton().getUser();
    String token = user.getTokenForUser();
    // One extra character makes the token unknown. It is restored before OK so that later syncs
    // use the real one.
    user.setTokenForUser(token + "x");
    AppHarness.command(Defaults.instance.synchronizeCardsLabel());
    AppHarness.waitForText(Defaults.instance.wrongCredentialsMessage());
    user.setTokenForUser(token);
    AppHarness.command(Defaults.instance.okLabel());
    AppHarness.waitFor(KeypadCanvas.class);
  }

  /** UPDATE OFFER: a newer version on the server makes a sync offer it; install hands its JAD URL to the platform. */
  @Test
  public void e_updateOffer() throws Exception {
    final StringBuffer requested = new StringBuffer();
    // The platform reports the install request through Message listeners, and the text ends with
    // the JAD URL.
    Message.addListener(new MessageListener() {
      public void showMessage(int level, String title, String text, Throwable t) {
        requested.append(text);
      }
    });
    String data = new String(Files.readAllBytes(AppHarness.serverData.toPath()), "UTF-8");
    // The JAD path changes too, so the URL asserted below can only come from the new data.
    data = data.replace("\nversion: 1.0.0", "\nversion: 9.0.0").replace("/jar/App.jad", "/jar/9/App.jad");
    Files.write(AppHarness.serverData.toPath(), data.getBytes("UTF-8"));

    AppHarness.command(Defaults.instance.synchronizeCardsLabel());
    // The installed-version message is nested inside the newer-version message.
    AppHarness.waitForText(StringTemplate.format(Defaults.instance.newerVersionAvailableMessage(), "9.0.0",
        StringTemplate.format(Defaults.instance.installedVersionMessage(), "1.0.0")));
    AppHarness.command(Defaults.instance.okLabel());
    long end = System.currentTimeMillis() + AppHarness.TIMEOUT;
    while (requested.length() == 0 && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertTrue(requested.toString(), requested.toString().endsWith(" http://www.app.example/jar/9/App.jad"));
    // Installing ends the app, so the next test works in a restarted one.
    assertTrue(AppHarness.destroyed());
  }

  /** RESET PIN: the restarted app's PIN form -> Reset PIN -> the account password -> a new PIN. */
  @Test
  public void f_resetPin() throws Exception {
    // "true|4321" means the password form showed the account and the new PIN was stored.
    assertEquals("true|4321", AppHarness.restart(CommTest.class, "resetPin"));
  }

  /** In the restarted app: whether the password form shows the account, and the new PIN. */
  public static String resetPin() throws Exception {
    // The app has had a PIN since c_synchronize, so it starts on the PIN form.
    AppHarness.startServer();
    AppHarness.waitFor(PinEntryForm.class);
    AppHarness.command(Defaults.instance.resetPinLabel());
    boolean showsAccount = AppHarness.text(AppHarness.waitFor(ShareForm.class)).indexOf("ana@example.com") >= 0;
    AppHarness.type(Defaults.instance.passwordLabel(), "wallet123");
    AppHarness.command(Defaults.instance.okLabel());
    AppHarness.waitForText(Defaults.instance.identityVerifiedMessage());
    AppHarness.command(Defaults.instance.continueLabel());
    AppHarness.waitFor(WelcomeForm.class);
    AppHarness.command(Defaults.instance.yesLabel());
    AppHarness.waitFor(ActivationForm.class);
    AppHarness.type(Defaults.instance.pinLabel(), "4321");
    AppHarness.command(Defaults.instance.saveLabel());
    AppHarness.waitForText(Defaults.instance.pinDefinedMessage());
    return showsAccount + "|" + UserSession.getQuickPinCode();
  }

  /** DigestEngine is MD5: the RFC 1321 suite, across block and padding boundaries and split updates. */
  @Test
  public void digestEngineIsMd5() throws Exception {
    // Input and expected hex alternate, so inputs sit at even indexes. The 80-digit input spans
    // more than one 64-byte block.
    String[] vectors = {"", "d41d8cd98f00b204e9800998ecf8427e", "abc", "900150983cd24fb0d6963f7d28e17f72",
        "message digest", "f96b697d7cb7938d525a2f31aaf161d0",
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789", "d174ab98d277d9f5a5611c2c9f419d9f",
        "12345678901234567890123456789012345678901234567890123456789012345678901234567890",
        "57edf4a22be3c955ac49da2e2107b67a"};
    for (int i = 0; i < vectors.length; i += 2) {
      DigestEngine whole = new DigestEngine();
      whole.update(vectors[i].getBytes("US-ASCII"));
      DigestEngine split = new DigestEngine();
      // Splits at length/3, e.g. "abc" into "a" and "bc". The empty input gives two empty updates.
      split.update(vectors[i].substring(0, vectors[i].length() / 3).getBytes("US-ASCII"));
      split.update(vectors[i].substring(vectors[i].length() / 3).getBytes("US-ASCII"));
      assertEquals(vectors[i], vectors[i + 1], hex(whole.digest()));
      assertEquals(vectors[i], vectors[i + 1], hex(split.digest()));
    }
  }

  private static String hex(byte[] bytes) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < bytes.length; i++) {
      // OR-ing with 0x100 forces three hex digits so that substring(1) keeps a leading zero, e.g.
      // 0x0f becomes "10f" and then "0f".
      sb.append(Integer.toHexString(0x100 | (bytes[i] & 0xFF)).substring(1));
    }
    return sb.toString();
  }

  /** The captions of the stored user's cards, in the server's order. */
  private static String names() {
    // Reads the record store, not the screen, so it works on any displayable.
    Card[] cards = EntityStore.getSingleton().getUser().getCards();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < cards.length; i++) {
      sb.append(cards[i].getCompany()).append('|');
    }
    return sb.toString();
  }
}
