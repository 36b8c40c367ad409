/*
 * Unchecked exception that carries only a message; SyncForm reports it as a missing-internet
 * error.
 */
package unnamed;

public final class SyncException extends RuntimeException
{
	public SyncException(String message){ super(message); }
}
