/*
 * Serialization failure raised while populating entities, with its message prefixed by
 * "EntityPopulationException: ".
 */
package unnamed;

public final class PopulationException extends SerializationException2 {
	public PopulationException(String reason){ super("EntityPopulationException: " + reason); }
}
