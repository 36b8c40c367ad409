package unnamed;

/**
 * Item array container for sorting
 *
 */
class SortableItemArray implements Navigator {
    /**
     * Items to be sorted; they are ordered by their count
     */
    protected final ItemCountPair[] items;
    
	/**
	 * @param items {@link #items}
	 */
    public SortableItemArray(final CardIndex index, final ItemCountPair[] items) { this.items = items;}
	
    /**
     * Whether the item at i sorts before the item at j; empty slots sort last.
     */
    public boolean isBefore(final int i, final int j) {
    	
        if (this.items[i] == null) {
            return false;
        }
        if (this.items[j] == null) {
            return true;
        }
        if (this.items[i].count < this.items[j].count) {
            return true;
        }
        return false;
    }
	
	/**
	 * @return the length of the array stored in {@link #items}
	 */
	public final int size() { return this.items.length;}
	
	/**
	 * swaps {@link ItemCountPair}'s in {@link #items} found at argument 1 and argument 2
	 * @param i index
	 * @param j index
	 */
	public final void swap(final int i, final int j) {
		// Plain swap; it does not check the index range.
		ItemCountPair holder = this.items[i];
		this.items[i] = this.items[j];
		this.items[j] = holder;
	}
	
	/**
	 * True whenever the array exists, even if it is empty.
	 */
	public boolean hasArray() {
		if (this.items != null)
			return true;
		
		return false;
	}

}
