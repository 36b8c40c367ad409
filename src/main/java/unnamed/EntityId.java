/*
 * Immutable, nonzero long identifier with value equality and a matching hash code, usable as a
 * hash key.
 */
package unnamed;

public final class EntityId
{
  private long value = 0L;
  
  public EntityId(long value)
  {
    if (value == 0L) {
      throw new IllegalArgumentException("an id with value 0 is not allowed.");
    }
    this.value = value;
  }
  
  public final long getValue()
  {
    return value;
  }
  
  public final boolean equals(Object obj)
  {
    EntityId refObj;
    try
    {
      // A failed cast and a null argument both yield false.
      refObj = (EntityId)obj;
    }
    catch (ClassCastException cex) {
      return false;
    }
    

    if (refObj == null) {
      return false;
    }
    if (value == refObj.value) {
      return true;
    }
    return false;
  }
  
  public final int hashCode()
  {
    return new Long(value).hashCode();
  }
  
  public final String toString()
  {
    return "ID: " + value;
  }
}
