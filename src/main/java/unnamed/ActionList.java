package unnamed;

/**
 * List of actions.
 *
 */
final class ActionList  {
    /** The actions */
    public final Entity[] actions;

    /** version of the action list */
    public final int version;

    /**
     * Constructs a new actionlist
     *
     * @param actions the current actionlist
     */
    public ActionList(final EntityStore entityStore, final int listVersion, final Entity[] actions) {
        // The entity store argument is not kept.
        this.version = listVersion;
        // The array is stored as given, not copied.
        this.actions = actions;
    }
}
