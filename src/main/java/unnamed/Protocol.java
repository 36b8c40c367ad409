/*
 * Single protocol version that envelopes are written with and must match.
 */
package unnamed;

public final class Protocol {

    public static final Version version = new Version( 0, 0 );

}
