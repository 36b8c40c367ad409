package unnamed;

import java.util.Hashtable;

/**
 * Caches only CARD and USER entities, keyed by type and id; requests for any other type are
 * ignored.
 */
final public class ObjectCache {

    static private ObjectCache instance =
        new ObjectCache();
    private Hashtable cache = new Hashtable();

    /**
     * Gets the one and only instance of this class.
     *
     * @return Gets the one and only instance of this class.
     */
    static public ObjectCache getInstance() {
        return instance;
    }

    /**
     * Clears the cache.
     */
    public final void clear() {
        // A new table replaces the old one, so a reader still holding the old table is unaffected.
        cache = new Hashtable();
    }

    /**
     * Retrieves the cached entity stored for the given type and id,
     * or null if there is none or the type is not cached.
     *
     * @param entityType Entity type.
     * @param entityId Entity id.
     */
    public final Entity get(final EntityType entityType,
                               final EntityId entityId)
    {
        if (entityType == null || entityId == null) return null;

        // Only select entity types are cached:
        if (!ObjectCache.isSupported(entityType)) {
            return null;
        }

        return
            (Entity) cache.get(new PairKey(this,
                                              entityType, entityId));
    }

    private static boolean isSupported(final EntityType et) {
        if (et == EntityType.CARD
            || et == EntityType.USER)
        {
            return true;
        }
        return false;
    }

    /**
     * Stores objects in the cache.
     *
     * @param e Object to add to the cache
     */
    public final void put(final EntityType et,
                          final EntityId entityId,
                          final Entity e)
    {
        if (et == null || entityId == null || e == null) return;

        if (!ObjectCache.isSupported(et)) {
            return;
        }

        cache.put(new PairKey(this, et, entityId),
                  e);
    }
}
