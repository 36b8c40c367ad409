/*
 * Serialization error for an invalid protocol header, with its message prefixed by its kind.
 */
package unnamed;

public final class InvalidProtocolHeaderException
  extends SerializationException2
{
  public InvalidProtocolHeaderException(String msg)
  {
    super("InvalidProtocolHeaderException:" + msg);
  }
}
