/*
 * Immutable wrapper around a single EntityId, which may be null.
 */
package unnamed;

public final class ValueHolder
{
  private final EntityId value;
  
  public final EntityId getValue()
  {
    return value;
  }
  
  public ValueHolder( final EntityId value )
  {
    this.value = value;
  }
}
