/*
 * Defines the user value kinds 0 to 2 and registers each in a shared table keyed by its kind byte;
 * kind 1 has no named field and is reachable only through getInstances.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Typed values of the user entity, registered by their kind byte.
 */
public final class CardTier extends TypedValue {

  private static Hashtable instances = new Hashtable();

  public static Hashtable getInstances() {
    return instances;
  }

  public static final EntityType entityType = EntityType.USER;

  public static final Version defaultVersion = new Version(0, 0);

  public static final CardTier email =
    new CardTier(ValueType.STRING, (byte) 0, true);

  static {
    // only registered in the instance table
    new CardTier(ValueType.STRING, (byte) 1, true);
  }

  public static final CardTier cards =
    new CardTier(ValueType.RELATION_THIS_TO_MANY, (byte) 2, false);

  private CardTier(ValueType valueType,
                   byte kind,
                   boolean hasMultipleValues) {
    super(kind, valueType, hasMultipleValues);
    // Runs during static initialization, after instances is set, because that field is declared
    // first.
    CardTier.instances.put(new Byte(getKind()), this);
  }
}
