package unnamed;

import java.util.Hashtable;

/**
 * Orders search results: empty slots last, then lower count first, ties by card name
 * (Card.compareByName on the cards loaded through CardIndex.getCard).
 */
final class IndexComparator extends SortableItemArray {
    private final Hashtable loadedCards;

    public IndexComparator(final CardIndex index, final ItemCountPair[] items, final Hashtable loadedCards) {
        super(index, items);
        this.loadedCards = loadedCards;
    }

    /**
     * Strict: an entry never sorts before itself or before an entry of the same card.
     */
    public final boolean isBefore(final int i, final int j) {
        // Empty slots go last: a null entry is never before anything, and a non-null entry is
        // before every null one. Two nulls are equal.
        if (this.items[i] == null) {
            return false;
        }
        if (this.items[j] == null) {
            return true;
        }
        // The counts are compared first, so a lower count always comes first whatever the names.
        if (this.items[i].count != this.items[j].count) {
            return this.items[i].count < this.items[j].count;
        }
        return Card.compareByName(CardIndex.getCard(this.items[i].item, this.loadedCards),
            CardIndex.getCard(this.items[j].item, this.loadedCards));
    }
}
