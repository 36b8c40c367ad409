package unnamed;

/**
 * Signals a failure while serializing or deserializing data.
 */
public final class DataSerializationException extends SerializationException2 {

  /**
   * Constructor for DataSerializationException.
   *
   * @param msg
   */
  public DataSerializationException(String msg) {
    // The class name is put in front so the message shows its origin.
    super("DataSerializationException:" + msg);
  }
}
