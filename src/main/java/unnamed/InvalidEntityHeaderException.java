/*
 * Serialization error for an invalid entity header, with its message prefixed by its kind.
 */
package unnamed;

public final class InvalidEntityHeaderException
  extends SerializationException2
{
  public InvalidEntityHeaderException(String msg)
  {
    super("InvalidEntityHeaderException:" + msg);
  }
}
