/*
 * Checks the helpers behind card search and ordering: splitting strings on the separators callers
 * pass, reading a two-number lock value, sorting index hits with IndexComparator and QuickSorter,
 * and prefix lookup in CardIndex. Cards are built in memory with only a company, tags and a
 * favourite flag set. The names helper turns any result array into one '|'-joined string, so a
 * whole order is compared in one assertion.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Hashtable;

import org.junit.Test;

/** The rules under RESTORE, SEARCH and FAVOURITES ORDER: the split helpers, the search order, the prefix index. */
public class SearchRulesTest {

  /**
   * The favourite flag is stored as a Byte of 1 or 0 under kindEleven; the sorting test marks Zed
   * as a favourite this way.
   */
  private static Card card(long id, String company, String tags, boolean pinned) {
    Card c = new Card(new EntityId(id));
    c.setAttribute(CardKind.kindOne, company);
    c.setAttribute(CardKind.kindFive, tags);
    c.setAttribute(CardKind.kindEleven, new Byte((byte) (pinned ? 1 : 0)));
    return c;
  }

  /**
   * Each caption is followed by '|', so an empty result gives the empty string.
   */
  private static String names(Card[] cards) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < cards.length; i++) {
      sb.append(cards[i].getCompany()).append('|');
    }
    return sb.toString();
  }

  /** The separators the callers use: "||" (favourites, read messages), ";" (tags), "." (versions), the pair tokens. */
  @Test
  public void splitsOnTheCallersSeparatorsAndGivesNothingForEmptyInput() {
    // A two-character separator splits only where it occurs whole, giving four non-empty parts
    // here.
    assertArrayEquals(new String[] {"7", "[100]", "9", "[200]"}, ScreenLayout.splitString("7||[100]||9||[200]", "||"));
    assertArrayEquals(new String[] {"1", "10", "2"}, ScreenLayout.splitString("1.10.2", "."));
    // An empty piece between two separators is kept as "", not dropped.
    assertArrayEquals(new String[] {"gold", "", "club"}, card(1, "A", "gold;;club", false).getTags());
    // Empty and null input both give an empty array rather than one empty string.
    assertEquals(0, ScreenLayout.splitString("", "||").length);
    assertEquals(0, ScreenLayout.splitString(null, "||").length);
    Card c = card(1, "A", null, false);
    // Entries split on ";|,.'|;" and each entry only at its first "=,.'=", so Level keeps
    // "Gold=,.'=2" as its value, Points gets an empty value, and Note, which has no key separator,
    // comes back as a one-element array.
    c.setAttribute(CardKind.kindThree, "Level=,.'=Gold=,.'=2;|,.'|;Points=,.'=;|,.'|;Note");
    String[][] info = c.getExtraInfo();
    assertEquals(3, info.length);
    assertArrayEquals(new String[] {"Level", "Gold=,.'=2"}, info[0]);
    assertArrayEquals(new String[] {"Points", ""}, info[1]);
    assertArrayEquals(new String[] {"Note"}, info[2]);
    c.setAttribute(CardKind.kindThree, "");
    assertEquals(0, c.getExtraInfo().length);
    assertEquals(0, ScreenLayout.splitPairs(null, ";|,.'|;", "=,.'=").length);
  }

  /** The PIN lock value as UserSession.setSleepValue writes it, and what it may hold instead. */
  @Test
  public void parseLongPairReadsTheSleepValueAndGivesNullWhenMalformed() {
    assertArrayEquals(new long[] {5000L, 1700000000000L}, ScreenLayout.parseLongPair("5000;1700000000000"));
    // Anything but two numbers joined by one ';' gives null rather than an exception: a missing
    // part, an empty part, a non-numeric part or a third part.
    String[] bad = {null, "", "5000", "null;1700000000000", "5;x", "1;2;3", "1;", ";"};
    for (int i = 0; i < bad.length; i++) {
      assertNull(bad[i], ScreenLayout.parseLongPair(bad[i]));
    }
  }

  /** Lower count first, ties by Card.compareByName (favourites, then name ignoring case), empty slots last. */
  @Test
  public void indexComparatorBreaksTiesByNameAndQuickSorterEndsWithNullsAndDuplicates() {
    Hashtable loaded = new Hashtable();
    Card[] cards = {card(1, "beta", null, false), card(2, "Alpha", null, false), card(3, "cafe", null, false),
        card(4, "Zed", null, true)};
    for (int i = 0; i < cards.length; i++) {
      loaded.put(cards[i].getId(), cards[i]);
    }
    ItemCountPair[] items = {null, new ItemCountPair(cards[0].getId(), 1), new ItemCountPair(cards[2].getId(), 0),
        null, new ItemCountPair(cards[1].getId(), 1), new ItemCountPair(cards[3].getId(), 1),
        new ItemCountPair(cards[1].getId(), 1)};
    IndexComparator comparator = new IndexComparator(CardIndex.getInstance(), items, loaded);
    for (int i = 0; i < items.length; i++) {
      // The order must be strict: no slot, whether empty or filled, is before itself.
      assertFalse(comparator.isBefore(i, i));
    }
    QuickSorter.sort(comparator);
    // Trace: id 3 alone has count 0, so it comes first; the count-1 entries follow with the
    // favourite Zed (4) ahead, then both Alpha entries (2) kept as duplicates, then beta (1),
    // since Alpha precedes beta when case is ignored.
    long[] expected = {3, 4, 2, 2, 1};
    for (int i = 0; i < expected.length; i++) {
      assertEquals(expected[i], items[i].item.getValue());
    }
    // The two null slots end up in the last two positions.
    assertNull(items[5]);
    assertNull(items[6]);
  }

  /** Several cards under one prefix, found by company start, later words and tags, in CardIndex's order. */
  @Test
  public void cardIndexFindsEveryCardSharingAPrefix() {
    DataService.setInstance(new EntityStore(240, 320));
    Card[] cards = {card(1, "Cafe Bar", null, false), card(2, "Big Caf\u00e9", null, false),
        card(3, "Coffee House", "gold;cafeteria", false), card(4, "Cafe", null, false), card(5, "Cinema", null, true)};
    CardIndex index = new CardIndex();
    for (int i = 0; i < cards.length; i++) {
      // Each card is cached under its id as well as indexed; the assertions below read companies
      // from the cards that search returns.
      ObjectCache.getInstance().put(EntityType.CARD, cards[i].getId(), cards[i]);
      CardIndex.indexAllFields(index, cards[i]);
    }
    // "Caf" reaches company starts, the later word of Big Café, and Coffee House through its tag
    // cafeteria.
    assertEquals("Cafe|Cafe Bar|Big Caf\u00e9|Coffee House|", names(index.search("Caf")));
    // A single letter reaches all five cards, with Cinema, the only favourite, first.
    assertEquals("Cinema|Cafe|Cafe Bar|Coffee House|Big Caf\u00e9|", names(index.search("c")));
    // With two words only Cafe Bar is found, the card with a word starting with cafe and one
    // starting with b.
    assertEquals("Cafe Bar|", names(index.search("cafe b")));
    assertEquals("Coffee House|", names(index.search("co")));
    // gold is the first of Coffee House's tags.
    assertEquals("Coffee House|", names(index.search("gold")));
    // A prefix that no word has gives an empty result.
    assertEquals("", names(index.search("cafex")));
  }
}
