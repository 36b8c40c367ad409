package unnamed;

/**
 * A to-one relation: the type and id of the entity it points at, resolved through the
 * DataService when asked for.
 */
public final class EntityReference extends Constrained
{
    private final EntityId id;

    public EntityReference(Constrained containerEntityState, EntityType targetType, EntityId id)
    {
        super(targetType);
        this.id = id;
        // A null id gives an empty id list, so writeRelation writes no id for it.
        super.setProperties(id == null ? new EntityId[0] : new EntityId[] { id });
    }

    /** Returns the entity pointed at, or null with no id or when it is not of the expected type. */
    public final Entity getEntity(EntityType expectedType)
    {
        Constrained.checkNotNull(expectedType, "expectedType");
        // The type is checked before any load, so a mismatched type never reaches the DataService.
        if (this.id == null || !getTargetType().equals(expectedType))
        {
            return null;
        }
        return DataService.getInstance().loadEntity(expectedType, this.id);
    }
}
