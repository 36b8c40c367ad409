/*
 * Wraps a card array with a byte sort mode so a generic sorter can order the array in place
 * through the Navigator index operations. Sorting reads the array through isBefore and rearranges
 * it through swap.
 */
package unnamed;

final class CardSorter implements Navigator {

    private final Card[] cards;
    private final byte mode;

    public CardSorter(final Card starting, final Card[] cards,
        final byte sortMode) {
        this.cards = cards;
        this.mode = sortMode;
    }

    public final boolean hasArray() {
        if (this.cards != null) {
            return true;
        } else {
            return false;
        }
    }

    public final int size() {
        return this.cards.length;
    }

    public final boolean isBefore(final int i, final int j) {
        // Mode 1 orders by ascending rank with null cards first; a null at i is before anything,
        // even another null, while a non-null card is never before a null.
        switch (this.mode) {
        case 1:
            if (this.cards[i] == null){
                return true;
            } else if (this.cards[j] != null){
                if (this.cards[i].getRank() < this.cards[j].getRank()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        // Every mode other than 1 delegates to Card.compareByName.
        default:
            return Card.compareByName(this.cards[i], this.cards[j]);
        }
    }

    /**
     * Exchanges the references in the caller's array itself, so the sort result is visible to
     * whoever passed the array in.
     */
    public final void swap(final int i, final int j) {
        final Card card = this.cards[i];
        this.cards[i] = this.cards[j];
        this.cards[j] = card;
    }
}
