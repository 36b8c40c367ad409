package unnamed;

import java.util.Hashtable;

/**
 * Represents a character which is part of a query/key for the PrefixIndex.
 */
final class TrieNode {
  // child nodes keyed by lower-case character
  private final Hashtable children;
  
  private ItemList pendingEntries;
  private String pendingText;
  
  TrieNode(PrefixIndex index) {
  	children = new Hashtable();
  	pendingEntries = null;
    pendingText = null;
  }

  /**
   * The list is created lazily on the first non-null entry, so a node with no entries keeps null.
   */
  private void addEntry(ItemCountPair entry) {
    if (entry != null) {
      if (pendingEntries == null) {
        pendingEntries = new ItemList();
      }
      pendingEntries.add(entry);
    }
  }

  /**
   * Adds all of the entries in the specified list to the pending entries of this node.
   *
   * @param list entries to be added
   */
  public final void addAll(ItemList list) {
    if (list != null) {
      for (ChainLink chainNode = list.getHead();chainNode != null;chainNode = chainNode.getNext()) {
        addEntry(chainNode.item);
      }
    }
  }
  
  /**
   * Keys are lower-cased, so 'A' and 'a' share one child. A null child is ignored, and a repeated
   * character replaces the earlier child.
   */
  public final void addChild(char ch,TrieNode child) {
    if (child != null) {
      char c = Character.toLowerCase(ch);
      children.put(new Character(c),child);
    }
  }

  /**
   * Unless lookupOnly is set, any pending text on this node is expanded before moving down.
   * If it has two or more characters, its tail from offset 1 and this node's pending
   * entries are handed to PrefixIndex.attachSuffix. The pending text is then cleared either way, so
   * expansion happens at most once. The child lookup is case-insensitive.
   */
  static TrieNode getChild(TrieNode node,char ch,boolean lookupOnly) {
  	char c = Character.toLowerCase(ch);
    if (!lookupOnly && node.pendingText != null) {
      int len = node.pendingText.length();
      if (len >= 2) {
        PrefixIndex.attachSuffix(node,node.pendingText,1,node.pendingEntries);
      }
      node.pendingText = null;
    }
    return (TrieNode)node.children.get(new Character(c));
  }

  static String getPendingText(TrieNode node) {
    return node.pendingText;
  }
  
  static void setPendingText(TrieNode node,String text) {
    node.pendingText = text;
  }
  
  static ItemList getPendingEntries(TrieNode node) {
    return node.pendingEntries;
  }
  
  static void addPendingEntry(TrieNode node,ItemCountPair entry) {
    node.addEntry(entry);
  }
}
