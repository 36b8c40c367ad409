package unnamed;

import java.util.Hashtable;

/**
 * Base of every stored and transferred entity: a type, a version, an id and a set of values keyed
 * by the kind byte of the typed values registered for the type.
 */
public abstract class Entity
{
    private final EntityType entityType;
    private final Version version;
    /**
     * Only kinds present here may be set; their value types decide which values are accepted.
     */
    private final Hashtable kinds;
    private final EntityId id;
    /**
     * Keys are Byte kinds. A null value is never stored, since setAttribute removes the key
     * instead.
     */
    private final Hashtable values = new Hashtable();

    /**
     * @param entityType the type of this entity
     * @param version the version the entity is written with
     * @param kinds the typed values this entity accepts, keyed by their kind byte (a Byte)
     * @param id the key of this entity
     */
    protected Entity(EntityType entityType, Version version, Hashtable kinds, EntityId id)
    {
        Constrained.checkNotNull(entityType, "entityType");
        Constrained.checkNotNull(version, "version");
        Constrained.checkNotNull(kinds, "kinds");
        Constrained.checkNotNull(id, "id");
        this.entityType = entityType;
        this.version = version;
        this.kinds = kinds;
        this.id = id;
    }

    public final EntityId getId()
    {
        return this.id;
    }

    public final EntityType getEntityType()
    {
        return this.entityType;
    }

    public final Version getVersion()
    {
        return this.version;
    }

    /** Returns the value held for the kind of the given typed value, or null. */
    public final Object getAttribute(TypedValue kind)
    {
        // A new Byte is used so the lookup matches by value. An unregistered kind just gives null.
        return this.values.get(new Byte(kind.getKind()));
    }

    /**
     * Sets the value for the kind of the given typed value; null removes it.
     * 
     * @throws PopulationException if the kind is not registered for this entity or its value type
     *             does not accept the value
     */
    public final void setAttribute(TypedValue kind, Object value)
    {
        final Byte key = new Byte(kind.getKind());
        final TypedValue registered = (TypedValue) this.kinds.get(key);
        // The kind must be registered even to remove a value.
        if (registered == null)
        {
            throw new PopulationException(StringTemplate.format("kind #0 is unknown for type #1",
                key, this.entityType));
        }
        // Null clears the kind and skips the value type check.
        if (value == null)
        {
            this.values.remove(key);
        }
        else if (!registered.getValueType().isInstanceOf(value))
        {
            throw new PopulationException(StringTemplate.format("kind #0 of type #1 expects #2",
                key, this.entityType, registered.getValueType()));
        }
        else
        {
            this.values.put(key, value);
        }
    }

    /** Returns the blob held for the given kind, or null. */
    public final Blob getBlob(TypedValue kind)
    {
        final Object value = getAttribute(kind);
        // A value of another type is also reported as null, not as an error.
        return value instanceof Blob ? (Blob) value : null;
    }

    /**
     * Returns the entity the to-one relation of the given kind points at, or null when there is
     * no relation, no id or it targets another type.
     */
    public final Entity getLinkedEntity(TypedValue kind, EntityType expectedType)
    {
        final Object value = getAttribute(kind);
        return value instanceof EntityReference ? ((EntityReference) value).getEntity(expectedType)
            : null;
    }

    /** The registered typed values that hold a value, in ascending kind order. */
    public final TypedValue[] getAttributeKinds()
    {
        // Sized from values. setAttribute only stores registered kinds, so every slot gets filled.
        final TypedValue[] result = new TypedValue[this.values.size()];
        int count = 0;
        // Walks all 256 byte kinds upward, so the result is sorted by kind. It stops once every
        // held value is found.
        for (int k = Byte.MIN_VALUE; k <= Byte.MAX_VALUE && count < result.length; k++)
        {
            final Byte key = new Byte((byte) k);
            if (this.values.containsKey(key))
            {
                // The registered typed value is returned, not the instance passed to setAttribute.
                result[count++] = (TypedValue) this.kinds.get(key);
            }
        }
        return result;
    }
}
