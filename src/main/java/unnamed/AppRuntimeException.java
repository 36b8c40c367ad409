/*
 * Unchecked exception that adds no state or constructors beyond the implicit default.
 */
package unnamed;

public final class AppRuntimeException extends RuntimeException {
}
