/*
 * Immutable pairing of an entity id with an integer count.
 */
package unnamed;

public final class ItemCountPair {

    public final EntityId item;

    public final int count;

    public ItemCountPair(EntityId item, int count) {
        this.item = item;
        this.count = count;
    }
}
