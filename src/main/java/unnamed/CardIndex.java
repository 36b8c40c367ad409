package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Contains the data for all known index node/list/card infos, and performs operations on it.
 */
public final class CardIndex
{
  private static final CardIndex instance = new CardIndex();
  private Hashtable compactLoadedCards;
  private PrefixIndex index;

  /**
   * Constructs an empty index.
   */
  public CardIndex() {
    compactLoadedCards = new Hashtable();
    index = new PrefixIndex();
  }
  
  public static CardIndex getInstance() {
  	return instance;
  }

  /**
   * Clears the index and starts a thread that loads the cards of the specified user.
   */
  public final void startLoad(UserSession user) {
    // release the previously loaded objects
    compactLoadedCards = new Hashtable();
    index = new PrefixIndex();
    System.gc();
    (new CardPreloadThread(this,user)).start();
  }

  /**
   * Indexes the "text" for the specified card.
   * @param text The text to index for the specified card.
   * @param card The card to index under the specified text.
   */
  private void indexCard(String text,Card card,int textWeight,int wordWeight) {
    // Null or empty text, or a card without an id, is skipped silently.
    if (text == null || text.length() <= 0) {
      return; // Nothing to index
    }
    Constrained.checkNotNull(card,"card");
    // If the card doesn't have an id, we can't store the result.
    EntityId id = card.getId();
    if (id == null) {
      return;
    }
    // Keep a track of the previous character, so that we can index where a word starts.
    char previousChar = ' ';
    boolean firstWord = true;
    String src = normalize(text);
    int len = src.length();
    // For each character, we want to insert it into the tree.
    for (int i=0;i<len;i++) {
      char thisChar = src.charAt(i);
      if (firstWord) {
        addToIndex(src,0,id,textWeight);
        firstWord = false;
      }
      else if (previousChar == ' ' && thisChar != ' ') {
        addToIndex(src,i,id,wordWeight);
      }
      // Record this character, so that we can detect where words start.
      previousChar = thisChar;
    }
  }

  /**
   * Returns the cards which are indexed under the specified text.
   * @param text The text to search for.
   * @return The matching cards.
   */
  public final Card[] search(String text)
  {
    if (text == null) {
      return new Card[0];
    }
    if (text.length() <= 0) {
      return new Card[0];
    }
    // Normalize the query text so that we allow searches for accented text
    text = normalize(text);
    // cards loaded for this search, keyed by id
    Hashtable loadedCards = new Hashtable();
    Vector cards = new Vector();
    search(text,cards,loadedCards);
    // Convert the list of cards to an array.
    int len = cards.size();
    Card returnValue[] = new Card[len];
    for (int i=0;i<len;i++) {
      returnValue[i] = (Card)cards.elementAt(i);
    }
    return returnValue;
  }

  /**
   * Replaces with null each entry whose id is already in the specified table of loaded
   * cards or occurs earlier in the array.
   * @param entries The entries to filter.
   * @param globalLoadedCards The cards already loaded, keyed by id.
   */
  private static void removeDuplicates(ItemCountPair[] entries,Hashtable globalLoadedCards) {
    if (entries == null) return;
    int len = entries.length;
    if (len <= 0) return;
    // keep list of all seen items
    Hashtable seenItems = new Hashtable();
    for (int i=0;i<len;i++) {
      ItemCountPair pair = entries[i];
      EntityId item = pair != null ? pair.item : null;
      if (item != null) {
        boolean found = isLoaded(item,globalLoadedCards) || isLoaded(item,seenItems);
        if (found) {
          // replace this element with null
          entries[i] = null;
        } else {
          seenItems.put(item,item);
        }
      }
    }
  }
  
  private static boolean isLoaded(EntityId id,Hashtable loadedCardsTrackingData)
  {
    boolean found = false;
    if (loadedCardsTrackingData != null) {
      found = loadedCardsTrackingData.containsKey(id);
    }
    return found;
  }
  
  private static void collectCards(ItemCountPair[] entries,Vector collectedCards,Hashtable globalLoadedCards) {
    if (entries == null) return;
    for (int i=0,len=entries.length;i<len;i++) {
      ItemCountPair pair = entries[i];
      EntityId item = pair != null ? pair.item : null;
      if (item == null) continue;
      // get the card by id, and add it to the list if necessary
      Card card = loadCard(item,globalLoadedCards);
      if (card != null) {
      	collectedCards.addElement(card);
      }
    }
  }
  
  /**
   * Found cards are cached in the given table, so later lookups for the same id within this search
   * reuse them. Ids that cannot be found are not cached.
   */
  private static Card loadCard(EntityId id,Hashtable globalLoadedCards) {
    Card card = (Card)globalLoadedCards.get(id);
    if (card == null) {
      card = Card.find(id);
      if (card != null) {
        globalLoadedCards.put(id,card);
      }
  	}
    return card;
  }

  private ItemCountPair[] toArray(ItemList items) {
    if (items == null) return null;
    int len = items.getSize();
    if (len <= 0) return null;
    ChainLink node = items.getHead();
    ItemCountPair[] array = new ItemCountPair[len];
    int i=0;
    while (node != null) {
      array[i++] = node.item;
      node = node.getNext();
    }
    if (array.length > 1) {
      // This ordering decides which duplicate removeDuplicates keeps, because the first occurrence
      // of an id survives.
      QuickSorter.sort(new SortableItemArray(this,array));
    }
    return array;
  }

  /**
   * Removes undesired characters from the specified text, and converts to
   * lower case.
   */
  private static String normalize(String text) {
    text = text.trim();
    // fold accented letters
    String accented = text;
    if (accented != null) {
      accented = accented.toLowerCase();
      // Each character of the first table is replaced by the character at the same index in the
      // second, so both tables must stay the same length.
      final String map = "àèìòùáéíóúýâêîôûŷŶãõñäëïöüÿŸåçőŐűŰ";
      final String res = "aeiouaeiouyaeiouyyaonaeiouyyacoouu";
      StringBuffer sb = new StringBuffer();
      for (int i=0,len=accented.length();i<len;i++) {
        char ch = accented.charAt(i);
        int pos = map.indexOf(ch);
        if (pos >= 0) {
          ch = res.charAt(pos);
        }
        sb.append(ch);
      }
      accented = sb.toString();
    }
    // keep only numbers, letters and spaces
    StringBuffer b = new StringBuffer();
    // Characters outside the ranges space, 0-9 and a-z are dropped after folding. For example,
    // "Café-Bar" becomes "cafebar".
    for (int i=0,len=accented.length();i<len;i++) {
      char ch = accented.charAt(i);
      if (ch == ' ' || ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'z') {
        b.append(ch);
      }
    }
    return b.toString();
  }

  /**
   * Adds an entry for the specified id and weight to the index, at the specified
   * position of the text.
   */
  private void addToIndex(String text,int position,EntityId id,int weight) {
    if (id != null) {
      ItemCountPair entry = new ItemCountPair(id,weight);
      index.insert(text,position,entry);
    }
  }

  private void search(String searchText,Vector resultsData,Hashtable globalLoadedCards) {
    Constrained.checkNotNull(resultsData,"cards");
    Constrained.checkNotNull(globalLoadedCards,"loadedCards");
    // get list of items which match the query text
    ItemList matchedEntries = index.lookup(searchText);
    if (matchedEntries == null || matchedEntries.getSize() <= 0) {
      return; // no matches, return with empty collection
    }
  	// convert the match list to an array for sorting and manipulation
  	ItemCountPair[] entries = toArray(matchedEntries);
    // clear out duplicates
    removeDuplicates(entries,globalLoadedCards);
    // After duplicates become null slots, the entries are sorted again with the loaded cards
    // available to the comparator.
    if (entries != null && entries.length > 1) {
    	QuickSorter.sort(new IndexComparator(this,entries,globalLoadedCards));
    }
  	collectCards(entries,resultsData,globalLoadedCards);
  }
  
  static Card getCard(EntityId id,Hashtable globalLoadedCards) {
    return loadCard(id,globalLoadedCards);
  }
  
  static void indexAllFields(CardIndex index,Card card) {
    if (card != null) {
    	// The weights differ by field: company uses 0 and 1, expiry 2 and 3, tags 4 and 5. In each
    	// pair, the first weight applies to the whole text and the second to later words.
    	int textWeight = 0,wordWeight = 1;
      index.indexCard(card.getCompany(),card,textWeight,wordWeight);
      index.indexCard(card.getExpiry(),card,2,3);
      String[] tags = card.getTags();
    	if (tags != null) {
        for (int j=0;j<tags.length;j++) {
          index.indexCard(tags[j],card,4,5);
        }
      }
    }
  }
}
