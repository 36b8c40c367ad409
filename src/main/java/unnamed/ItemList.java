/*
 * Singly linked list that appends entries at the tail in constant time, skips nulls and counts
 * them; each link also receives this list.
 */
package unnamed;

public final class ItemList {
  private ChainLink head = null;
  private ChainLink tail = null;
  private int size = 0;

  public final void add(ItemCountPair entry) {
    if (entry == null) return;
    if (tail == null) {
      tail = head = new ChainLink(this, entry);
    } else {
      ChainLink link = new ChainLink(this, entry);
      tail.setNext(link);
      tail = link;
    }
    ++size;
  }
  public final ChainLink getHead() {
    return head;
  }
  public final int getSize() {
    return size;
  }
}
