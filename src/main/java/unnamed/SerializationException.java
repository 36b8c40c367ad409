/*
 * Unchecked exception whose message prefixes the reason with its name.
 */
package unnamed;

public final class SerializationException extends RuntimeException {
  public SerializationException(String reason,Throwable nestedException) {
    super("SerializationException: "+reason);
  }
}
