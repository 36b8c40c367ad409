package unnamed;

public final class ItemList {
  private ChainLink head = null;
  private ChainLink tail = null;
  private int size = 0;

  public final void add(ItemCountPair nc) {
    if (nc == null) return;
    // An empty list has null tail; the first link becomes both head and tail.
    if (tail == null) {
      tail = head = new ChainLink(this, nc);
    } else {
      ChainLink c = new ChainLink(this, nc);
      tail.setNext(c);
      tail = c;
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
