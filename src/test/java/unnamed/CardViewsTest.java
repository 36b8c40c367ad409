/*
 * Drives the running app through AppHarness against the test server. The one-time login first
 * appends two discount messages to the server data file. Each test then reaches the main screen's
 * card view through view() or show() and acts on it with key codes and menu commands. The view is
 * read from KeypadCanvas's private "menu" field by reflection. Screens and card motion are awaited
 * by 50 ms polling bounded by AppHarness.TIMEOUT. Tests that swap ImageResources globals restore
 * them in finally blocks, because every later test reads the same static state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.FileWriter;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.alvarex.mobile.midlet.ImageResources;
import com.alvarex.mobile.midlet.MainMidlet;

/**
 * The main screen's card views, the card screens, the barcode screen, favourites and
 * messages, on the cards that ana's sync stored (plus two more discounts on Fresh Market Club).
 * Every test starts and ends on the main screen in the thumbnails view.
 */
public class CardViewsTest {

  /**
   * Assertions compare screen text with these labels rather than with literal text, so they hold
   * for whatever strings Defaults.instance returns.
   */
  private static final TextResources T = Defaults.instance;

  @BeforeClass
  public static void login() throws Exception {
    AppHarness.startServer();
    // The data file is read only after startServer and rewritten before login, so the sync done at
    // login already includes messages 105 and 106.
    String data = new String(java.nio.file.Files.readAllBytes(AppHarness.serverData.toPath()), "UTF-8");
    FileWriter w = new FileWriter(AppHarness.serverData);
    // replaceFirst treats its first argument as a regular expression; this one has no special
    // characters. The id list grows from three to five, and the two blocks appended at the end
    // define the new ids.
    w.write(data.replaceFirst("messages: 101, 102, 103", "messages: 101, 102, 103, 105, 106")
        + "\nmessage 105\ntype: discount\ntext: Free coffee\nsent: 04/01/24\nexpires: 12/31/30\n"
        + "\nmessage 106\ntype: discount\ntext: Half price jam\nsent: 04/02/24\nexpires: 12/31/30\n");
    // Closing flushes the writer; without it the server could read a truncated file during the
    // login sync.
    w.close();
    AppHarness.login("ana@example.com", "wallet123");
    // Answers No to the question asked after login; in CommTest, Yes at that point leads to the
    // PIN form.
    AppHarness.command(T.noLabel());
  }

  /** The card view the main screen shows once its cards are loaded, painted twice (the overlay first). */
  static CardCarousel view() throws Exception {
    AppHarness.waitFor(KeypadCanvas.class);
    // The field is found by name at run time, so renaming it breaks every test here with
    // NoSuchFieldException rather than a compile error.
    Field f = KeypadCanvas.class.getDeclaredField("menu");
    f.setAccessible(true);
    long end = System.currentTimeMillis() + AppHarness.TIMEOUT;
    // If TIMEOUT passes while a MessageCard is still shown, the loop ends quietly and the cast on
    // return reports the failure instead.
    while (f.get(AppHarness.current()) instanceof MessageCard && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    AppHarness.paint();
    AppHarness.paint();
    return (CardCarousel) f.get(AppHarness.current());
  }

  /**
   * Joins the company names in array order, each followed by '|': three cards give "A|B|C|" and an
   * empty array gives "".
   */
  static String names(CardCarousel m) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < m.cards.length; i++) {
      sb.append(m.cards[i].getCompany()).append('|');
    }
    return sb.toString();
  }

  /** Presses a key on the main screen and waits until the view's cards have stopped moving. */
  static void move(CardCarousel m, int key) throws Exception {
    // The key is sent before polling starts. The loop returns only when the view's dirty flag and
    // each card's isDirty were false at their checks, and the assert fails the test once TIMEOUT
    // passes.
    AppHarness.key(key);
    long end = System.currentTimeMillis() + AppHarness.TIMEOUT;
    for (int i = 0; i < m.cards.length; i++) {
      while (m.dirty || m.cards[i].isDirty()) {
        assertTrue("the cards are still moving", System.currentTimeMillis() < end);
        Thread.sleep(50);
      }
    }
  }

  /** Moves right in the thumbnails until the named card is selected. */
  static CardCarousel show(String name) throws Exception {
    CardCarousel m = view();
    // The loop is capped at one press per card, so a name not in the view stops after a full round
    // and fails the assertEquals below instead of looping forever.
    for (int i = 0; i < m.cards.length && !name.equals(m.getSelectedCard().getCompany()); i++) {
      move(m, -4);
    }
    assertEquals(name, m.getSelectedCard().getCompany());
    AppHarness.paint();
    return m;
  }

  /** Answered by the app started again: its card view and its unread discount/message badges. */
  public static String mainScreen() throws Exception {
    // Gives a result such as the view class name followed by " 4/1". Restarted runs check only its
    // prefix (the persisted view) or its " 0/0" suffix (nothing left unread).
    return view().getClass().getName() + " " + UserSession.unreadCount + "/" + UserSession.pendingCount;
  }

  private static void waitCentred(Card c) throws Exception {
    long end = System.currentTimeMillis() + AppHarness.TIMEOUT;
    // A card counts as centred when its scroll X equals half the screen width, for example 120 on
    // a screen 240 wide.
    while (c.getScrollX() != ImageResources.screenSize.screenWidth / 2 && System.currentTimeMillis() < end) {
      Thread.sleep(50);
    }
    assertEquals(c.getCompany(), ImageResources.screenSize.screenWidth / 2, c.getScrollX());
  }

  private static Object get(Object o, String name) throws Exception {
    // getDeclaredField searches only the object's own class, so a field inherited from a
    // superclass throws NoSuchFieldException.
    Field f = o.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(o);
  }

  private static void contains(String text) throws Exception {
    String shown = AppHarness.text(AppHarness.current());
    // indexOf matches substrings, so callers embed the newlines around a label and its value to
    // pin the two together.
    assertTrue("'" + text + "' not in " + shown, shown.indexOf(text) >= 0);
  }

  @Test
  public void carouselShowsTheSyncedCardsSelectedInTheMiddleAndWraps() throws Exception {
    CardCarousel m = show("Fresh Market Club");
    assertTrue(m instanceof FisheyeCarousel);
    assertEquals("Fresh Market Club|City Books|Sky Air Miles|", names(m));
    waitCentred(m.cards[0]);
    // From the first card this key selects the last one, showing the carousel wraps backwards. The
    // two -4 presses below go from the last card through the first to City Books, wrapping
    // forwards; waitCentred rather than move waits for the motion.
    AppHarness.key(-3);
    assertEquals("Sky Air Miles", m.getSelectedCard().getCompany());
    waitCentred(m.cards[2]);
    AppHarness.key(-4);
    AppHarness.key(-4);
    assertEquals("City Books", m.getSelectedCard().getCompany());
    waitCentred(m.cards[1]);
    // no search icon loaded: the frame is painted and a key typed all the same
    Image icon = ImageResources.searchIcon;
    // With the search icon cleared, the frame must still paint and the typed key must still start
    // a search; finally puts the icon back for the tests that follow.
    ImageResources.searchIcon = null;
    try {
      m.paintFrame(Image.createImage(240, 320).getGraphics(), 10);
      AppHarness.key('2');
    } finally {
      ImageResources.searchIcon = icon;
    }
    AppHarness.command(T.clearLabel());
    // The sleep lets the delayed search triggered by '2' run and reload the view; after Clear, all
    // three cards are back.
    Thread.sleep(1500);
    assertEquals(3, view().cards.length);
    // a carousel moved while dirty onto an empty slot; a cache used again after its reset
    FisheyeCarousel gaps = new FisheyeCarousel(240, 320, new Card[2], (KeypadCanvas) AppHarness.current());
    // Two null slots with the dirty flag set: moving right must not throw even though the slot it
    // lands on is empty.
    gaps.dirty = true;
    gaps.onSelect(Canvas.RIGHT);
    ImageCache cache = new ImageCache();
    cache.reset();
    cache.store(icon, false);
    // After reset, an image stored again must be returned as the same instance when looked up by
    // its width.
    assertSame(icon, cache.getImage(icon.getWidth()));
  }

  @Test
  public void listViewMovesAndIsRememberedAfterRestart() throws Exception {
    show("Fresh Market Club");
    AppHarness.command(T.viewTextListLabel());
    CardCarousel m = view();
    assertTrue(m instanceof ColumnCardList);
    assertTrue(AppHarness.commands().indexOf(T.viewThumbnailsLabel()) >= 0);
    // -2 steps to the next card and -1 steps back, so after -2, -2, -1 the second card is selected
    // again.
    move(m, -2);
    assertEquals("City Books", m.getSelectedCard().getCompany());
    move(m, -2);
    move(m, -1);
    assertEquals("City Books", m.getSelectedCard().getCompany());
    ColumnCardList gaps = new ColumnCardList(240, 320, new Card[2], (KeypadCanvas) AppHarness.current());
    gaps.dirty = true;
    gaps.onSelect(Canvas.UP); // clears the sizes, the selected slot is empty
    // The fresh app starts in the list view, so the choice of view survives a restart.
    assertTrue(AppHarness.restart(CardViewsTest.class, "mainScreen").startsWith(ColumnCardList.class.getName()));
    AppHarness.command(T.viewThumbnailsLabel());
    assertTrue(view() instanceof FisheyeCarousel);
    AppHarness.key('*');
    AppHarness.key('*');
    Thread.sleep(1500); // the first '*' also started the 1 s multi-tap search, which reloads the view
    assertTrue(view() instanceof ColumnCardList);
    AppHarness.command(T.viewThumbnailsLabel());
    assertTrue(view() instanceof FisheyeCarousel);
  }

  @Test
  public void detailsAndExtraInfo() throws Exception {
    show("Fresh Market Club");
    // -5 opens the selected card's screen, as the Select command does for Sky Air Miles below.
    AppHarness.key(-5);
    AppHarness.waitForText(T.viewCardTitle());
    contains(T.cardNumberLabel() + ":\n");
    contains("\n6011000990139424\n");
    contains(T.expirationLabel() + ": \n12/2030\n");
    contains(T.cardNameLabel() + ": \nFresh Market Club\n");
    contains("Store: \nDowntown\n");
    AppHarness.command(T.extraInfoLabel());
    AppHarness.waitForText(T.cardExtraInfoTitle());
    contains(T.companyNameLabel() + ": \nFresh Market\n");
    contains("Points: \n1200\nLevel: \nGold\n");
    AppHarness.command(T.backLabel());
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.backLabel());
    show("Sky Air Miles");
    AppHarness.command(T.selectLabel());
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.extraInfoLabel());
    // Sky Air Miles has no extra info, so the same command shows a message instead of the
    // extra-info screen.
    AppHarness.waitForText(T.noExtraInfoMessage());
    AppHarness.command(T.backLabel());
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.backLabel());
    view();
  }

  @Test
  public void barcodeScreenAndItsAlerts() throws Exception {
    show("Fresh Market Club");
    AppHarness.key(-5);
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.fullscreenBarcodeLabel());
    AppHarness.waitFor(SplashCanvas.class);
    AppHarness.paint();
    // In the full-screen barcode canvas, '5' returns to the card screen.
    AppHarness.key('5');
    AppHarness.waitForText(T.viewCardTitle());
    // A 128x140 layout brings up the small-screen warning. The layout is restored before Continue,
    // so the barcode after Continue is drawn at the normal size.
    ImageResources.screenSize = new ScreenLayout(128, 140);
    try {
      AppHarness.command(T.fullscreenBarcodeLabel());
      AppHarness.waitForText(T.smallScreenBarcodeWarning());
    } finally {
      ImageResources.screenSize = CardCarousel.screenMetrics;
    }
    AppHarness.command(T.continueLabel());
    AppHarness.waitFor(SplashCanvas.class);
    AppHarness.key(-5);
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.backLabel());
    show("Sky Air Miles");
    AppHarness.key(-5);
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.fullscreenBarcodeLabel());
    // The Sky Air Miles card's number is refused as a barcode, and the refusal must be an Alert
    // that OK dismisses.
    assertTrue(AppHarness.waitForText(T.invalidBarcodeNumberMessage()) instanceof Alert);
    AppHarness.command(T.okLabel());
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.backLabel());
    view();
  }

  @Test
  public void favouritesMoveToTheFrontAndBack() throws Exception {
    show("City Books");
    AppHarness.command(T.addToFavoritesLabel());
    CardCarousel m = view();
    assertEquals("City Books|Fresh Market Club|Sky Air Miles|", names(m));
    assertEquals("City Books", m.getSelectedCard().getCompany());
    // Once a card is a favourite, the add command is gone and the remove command is offered
    // instead.
    assertTrue(AppHarness.commands().indexOf(T.addToFavoritesLabel()) < 0);
    AppHarness.command(T.removeFromFavoritesLabel());
    assertEquals("Fresh Market Club|City Books|Sky Air Miles|", names(view()));
    assertTrue(AppHarness.commands().indexOf(T.addToFavoritesLabel()) >= 0);

    show("Sky Air Miles");
    AppHarness.key(-5);
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.addToFavoritesLabel());
    assertTrue(AppHarness.commands().indexOf(T.addToFavoritesLabel()) < 0);
    AppHarness.command(T.backLabel());
    // A favourite set on the card screen takes effect in the view only after going back.
    assertEquals("Fresh Market Club|Sky Air Miles|City Books|", names(view()));
    AppHarness.key(-5);
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.removeFromFavoritesLabel());
    AppHarness.command(T.backLabel());
    assertEquals("Fresh Market Club|City Books|Sky Air Miles|", names(view()));

    show("City Books");
    AppHarness.key('2');
    AppHarness.key('2');
    AppHarness.key('2');
    // Three presses of '2' type "c" on a multi-tap keypad; the filtered view keeps only the two
    // cards with a c, and favourite changes leave that filtered order as it is.
    Thread.sleep(1500); // the search for "c"
    assertEquals("City Books|Fresh Market Club|", names(view()));
    AppHarness.command(T.addToFavoritesLabel());
    assertEquals("City Books|Fresh Market Club|", names(view()));
    AppHarness.command(T.removeFromFavoritesLabel());
    AppHarness.command(T.clearLabel());
    Thread.sleep(1000);
    assertEquals("Fresh Market Club|City Books|Sky Air Miles|", names(view()));
  }

  @Test
  public void messagesSummaryOpensThemAndCountsThemRead() throws Exception {
    show("Fresh Market Club");
    // The five message ids on this card split into four unread discounts and one unread message,
    // matching the 4/4 and 1/1 below.
    assertEquals(4, UserSession.unreadCount);
    assertEquals(1, UserSession.pendingCount);
    AppHarness.key(-5);
    AppHarness.waitForText(T.clickToViewLabel());
    AppHarness.command(T.messagesViewLabel());
    AppHarness.waitFor(CardSelectForm.class);
    contains(T.messagesLabel() + "\n");
    contains(T.discountsLabel() + ":\n4/4\n");
    contains(T.messagesHeading() + ":\n1/1\n");
    String fruit = "10% off all fruit - " + T.expirationDateLabel() + ": 12/31/30";
    // The leading "*" marks an unread entry; after it is opened, the same entry appears without
    // it.
    AppHarness.tick("*" + fruit);
    AppHarness.waitFor(CardMessagesForm.class);
    contains(T.discountsLabel() + "\n");
    contains("\n10% off all fruit\n\n" + T.expirationDateLabel() + ": 12/31/30\n\n" + T.sentDateLabel() + ": 01/05/24\n");
    AppHarness.command(T.backLabel());
    AppHarness.waitFor(CardSelectForm.class);
    contains(T.discountsLabel() + ":\n3/4\n");
    contains("\n" + fruit + "\n");
    AppHarness.command(T.showAllDiscountsLabel());
    AppHarness.waitForText("Half price jam");
    AppHarness.command(T.backLabel());
    // Show all discounts marks every discount read, so the counter drops to 0/4.
    AppHarness.waitForText(T.discountsLabel() + ":\n0/4\n");
    AppHarness.tick("*Your points were updated - " + T.expirationDateLabel() + ": 12/31/29");
    AppHarness.waitFor(CardMessagesForm.class);
    contains(T.messagesHeading() + "\n\nYour points were updated\n");
    AppHarness.command(T.backLabel());
    AppHarness.waitForText(T.messagesHeading() + ":\n0/1\n");
    // a short primary array with a gap before its entry, the discounts as the secondary one
    CardSelectForm f = (CardSelectForm) AppHarness.current();
    EntityRecord[] d = (EntityRecord[]) get(f, "primaryCards");
    // Building the form from the shown form's own private fields passes the same card, image, user
    // and canvas the app used; the count of 1 for the primary array gives the 0/1 heading while
    // both added discounts stay listed.
    MainMidlet.showDisplayable(new CardSelectForm((Card) get(f, "card"), (Image) get(f, "cardImage"),
        (UserSession) get(f, "user"), new EntityRecord[] {null, d[3]}, 0, 1, d, 0, 4, (KeypadCanvas) get(f, "mobileContext")), false);
    AppHarness.waitForText(T.discountsLabel() + ":\n0/1\n");
    contains("\nFree coffee - ");
    AppHarness.tick("Half price jam - " + T.expirationDateLabel() + ": 12/31/30");
    AppHarness.waitForText("\nHalf price jam\n");
    AppHarness.command(T.backLabel());
    AppHarness.waitForText(T.discountsLabel() + ":\n0/1\n");
    AppHarness.command(T.backLabel());
    AppHarness.waitForText(T.viewCardTitle());
    AppHarness.command(T.backLabel());
    view();
    // Everything was read before this restart, so both badges read 0 in the new app.
    assertTrue(AppHarness.restart(CardViewsTest.class, "mainScreen").endsWith(" 0/0"));
  }
}
