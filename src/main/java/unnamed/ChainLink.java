package unnamed;

/**
 * One link of an {@link ItemList}: holds an entry and the link that follows it.
 */
public final class ChainLink {
  public final ItemCountPair item;
  private ChainLink next = null;

  /**
   * The list is not kept; a new link starts with no next link.
   */
  public ChainLink(ItemList list, ItemCountPair item) {
    this.item = item;
  }

  public final ChainLink getNext() {
    return next;
  }

  public final void setNext(ChainLink next) {
    this.next = next;
  }
}
