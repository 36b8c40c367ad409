/*
 * Signals a failure to create an entity, prefixing every message with the class name before
 * passing it up.
 */
package unnamed;

public final class EntityCreationException extends SerializationException2
{
  public EntityCreationException( final String msg )
  {
    super( "EntityCreationException: " + msg );
  }

  public EntityCreationException( final String msg, final Throwable cause )
  {
    super( "EntityCreationException: " + msg, cause );
  }
}
