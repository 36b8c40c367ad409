package unnamed;

/** Trie that associates items with words and returns the items stored
 * under a string prefix. Each {@link TrieNode} keeps an {@link ItemList}
 * of the entries that reach it.
 */
public final class PrefixIndex
{
    /** Root of tree through which all words can be reached */
    private final TrieNode root = new TrieNode(this);

    //---------------------------------------------------------
    // shared instance, owner of newly created nodes
    //---------------------------------------------------------
    private static final PrefixIndex instance
      					  = new PrefixIndex();

    //
    //---------------------------------------------------------
    // utilities
    //---------------------------------------------------------
    //

    /** Associate the data item with a word formed by the
     *  offsetString-indexed substring of string, updating
     *  (organizing) the index as necessary.
     */
    public final void insert(String string,
                           int offsetString,
                           ItemCountPair data)
    {
      // Null data, a null string or an empty string is ignored without error.
      if (data==null || string==null || string.length()<=0)
        return;

      Constrained.checkInRange(offsetString, 0, Integer.MAX_VALUE,
                           "offsetString");

      String s = string.toLowerCase();
      int last = s.length();

      TrieNode current = root;
      // The root gets no entries; every node below it on the path gets data.
      boolean expand = true;  // the first node visited gets no entry
      for (int i=offsetString; i<last && current!=null; i++) {
        String query = TrieNode.getPendingText(current);
        // A node holding pending text stands for a whole compressed suffix; at i = 0 the substring
        // call gets -1 and throws, so offsetString must be at least 1 whenever this point is
        // reached.
        if (query!=null && query.equals(s.substring(i - 1))) {
          TrieNode.addPendingEntry(current, data);
          return;
        }
        TrieNode next=TrieNode.getChild(current,
        					 s.charAt(i), false);
        if (expand)
          expand = false;
        else TrieNode.addPendingEntry(current, data);

        if (next==null) {
          // The rest of the word from i becomes one leaf holding that suffix as pending text.
          TrieNode n = createChild(current, s, i);
          if (n!=null) TrieNode.addPendingEntry(n, data);
          return;
        }
        // At the last character an existing leaf whose suffix extends this word is split: its text
        // beyond the first character moves to a new child, together with its entries.
        if(i==last-1) {
         String pendingText=TrieNode.getPendingText(next);
         if (pendingText!=null
             && pendingText.length()>=2
             && pendingText.startsWith(s.substring(i)))
         {
           attach(next, pendingText, 1,
             TrieNode.getPendingEntries(next));
           TrieNode.setPendingText(next, null);
         }

         TrieNode.addPendingEntry(next, data);
        }

        current = next;
      }
    }

    /** Return the list of items associated with the node of
     * the trie that matches the prefix s (compared in lower
     * case), or null if there is none.
     */
    public final ItemList lookup(String s) {
      if (s==null) return null;
      int len = s.length();
      if (len<=0)  return null;

      // Stored suffixes are lower-cased, so the query is lowered to match.
      s = s.toLowerCase();

      ItemList list = null;
      TrieNode current = root;
      int i=0;
      while (i<len && current!=null) {
      	current = TrieNode.getChild(current, s.charAt(i), true);

      	if (current!=null) {
	        if (TrieNode.getPendingText(current)!=null) {
	          // A compressed leaf matches only if its suffix begins with the rest of the query; if
	          // not, the result is null.
	          if (TrieNode.getPendingText(current).startsWith(s.substring(i)))
	            list = TrieNode.getPendingEntries(current);
	          break;
	        } else if (i==len - 1) {
	          list = TrieNode.getPendingEntries(current);
	          break;
	        }
	      }

	      ++i;
      }

      return list;
    }

    //---------------------------------------------------------
    // attach()
    //
    //   Given a suffix and a list of entries, attach
    // the new word and its entries to the trie.
    //---------------------------------------------------------
    //
    private static void attach(TrieNode node,
                               String string,
                               int offset,
                               ItemList value)
    {
      TrieNode n = createChild(node, string, offset);
      if (n!=null) n.addAll(value);
    }

    //---------------------------------------------------------
    // createChild()
    //
    //   Given a node in the trie in which it is desirable to
    // attach a new leaf, create and attach that node
    //---------------------------------------------------------
    //
    private static TrieNode createChild(TrieNode parent,
                               String string,
                               int offset)
    {
      // No character is left to label the child, so nothing is attached.
      if (offset >= string.length())
        return null;

      char label = string.charAt(offset);
      // New nodes belong to the shared instance, not to the index that is creating them.
      TrieNode child = new TrieNode(instance);
      parent.addChild(label, child);
      TrieNode.setPendingText(child,
        string.substring(offset).toLowerCase());

      return child;

    }

    //---------------------------------------------------------
    // attachSuffix()
    //
    //   Attaches the suffix of string starting at index 1
    // below parent, together with the given entries.
    //---------------------------------------------------------
    //
    static void attachSuffix(TrieNode parent,
                         String string,
                         int offset,
                         ItemList value)
    {
      attach(parent, string, 1, value);
    }

}
