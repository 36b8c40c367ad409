/*
 * Defines twelve card value kinds, bytes 0 to 11, each bound to a value type, and registers each
 * in a shared table keyed by its kind byte as the class initializes.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Typed values of the card entity, registered by their kind byte.
 */
public final class CardKind extends TypedValue {

  /**
   * All created instances, keyed by their kind byte.
   */
  private static Hashtable instances = new Hashtable();

  public static final EntityType entityType = EntityType.CARD;

  public static final Version defaultVersion = new Version(0, 0);

  /**
   * Static fields initialize in textual order, so instances must stay declared above these
   * constants, or the constructor's put would find the table still null.
   */
  public static final CardKind kindZero =
    new CardKind(ValueType.STRING, (byte) 0, false);

  public static final CardKind kindOne =
    new CardKind(ValueType.STRING, (byte) 1, false);

  public static final CardKind kindTwo =
    new CardKind(ValueType.RELATION_THIS_TO_ONE, (byte) 2, false);

  public static final CardKind kindThree =
    new CardKind(ValueType.STRING, (byte) 3, false);

  public static final CardKind kindFour =
    new CardKind(ValueType.STRING, (byte) 4, false);

  public static final CardKind kindFive =
    new CardKind(ValueType.STRING, (byte) 5, false);

  public static final CardKind kindSix =
    new CardKind(ValueType.STRING, (byte) 6, false);

  public static final CardKind kindSeven =
    new CardKind(ValueType.STRING, (byte) 7, false);

  public static final CardKind kindEight =
    new CardKind(ValueType.RELATION_THIS_TO_ONE, (byte) 8, false);

  public static final CardKind kindNine =
    new CardKind(ValueType.STRING, (byte) 9, false);

  public static final CardKind kindTen =
    new CardKind(ValueType.RELATION_THIS_TO_MANY, (byte) 10, false);

  public static final CardKind kindEleven =
    new CardKind(ValueType.BYTE, (byte) 11, false);

  /**
   * Returns the live table, not a copy.
   */
  public static Hashtable getInstances() {
    return instances;
  }

  private CardKind(ValueType valueType,
                   byte kind,
                   boolean hasMultipleValues) {
    super(kind, valueType, false);
    // Keyed by a boxed Byte, so lookups need a Byte of equal value; a repeated kind would replace
    // the earlier entry.
    CardKind.instances.put(new Byte(getKind()), this);
  }
}
