package unnamed;

/**
 * List of actions.
 *
 */
final class ActionList  {
    /** The matching entities */
    public final Entity[] entities;

    /** id of the first matching record */
    public final int firstRecordId;

    /**
     * Constructs a new actionlist
     *
     * @param entities the matching entities
     */
    public ActionList(final EntityStore entityStore, final int firstRecordId, final Entity[] entities) {
        // The entity store argument is not kept.
        this.firstRecordId = firstRecordId;
        // The array is stored as given, not copied.
        this.entities = entities;
    }
}
