/*
 * Holds a single TextResources instance in a public static field that callers can reassign.
 */
package unnamed;

public final class Defaults
{
	/** Text resources */
	public static TextResources instance = new TextResources();
}
