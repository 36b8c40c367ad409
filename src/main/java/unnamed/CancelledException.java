package unnamed;

/**
 * Unchecked exception for a server request that the user cancelled (CommTask.createException).
 */
public final class CancelledException extends RuntimeException {
}
