/*
 * Unchecked exception whose message is the detail text prefixed with "SerializationException: ".
 */
package unnamed;

public class SerializationException2 extends RuntimeException {

  public SerializationException2(String detailMessage) {
    this(detailMessage, null);
  }

  public SerializationException2(String detailMessage,
                                 Throwable throwable) {
    // A null detail yields the suffix "null".
    super(new StringBuffer("SerializationException: ").append(
        detailMessage).toString());
  }
}
