/*
 * Hash key that combines an entity type with an optional id. Equal keys need the identical type
 * instance, compared with !=, and ids that are equal or both null.
 */
package unnamed;

final class PairKey
{
  private EntityType target;
  private EntityId entityId;
  
  public PairKey(ObjectCache cache, EntityType target, EntityId entityId)
  {
    this.target = target;
    this.entityId = entityId;
  }
  
  public final int hashCode()
  {
    return 31 * target.getCode() + 3 * entityId.hashCode();
  }
  
  public final boolean equals(Object obj)
  {
    if ((obj == null) || (!(obj instanceof PairKey))) {
      return false;
    }
    PairKey k = (PairKey)obj;
    if (target != k.target) {
      return false;
    }
    if (entityId == null)
    {
      if (k.entityId == null)
      {
        return true;
      }
      return false;
    }
    return entityId.equals(k.entityId);
  }
}
