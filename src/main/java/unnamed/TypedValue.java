package unnamed;

/**
 * Pairs a value kind with the type of the values it accepts.
 */
public class TypedValue {
  private final byte kind;
  private final ValueType valueType;
  
  /**
   * The reflective flag is accepted but not stored. The value type must not be null.
   */
  protected TypedValue(byte kind,ValueType valueType,boolean reflective) {
    Constrained.checkNotNull(valueType,"valueType");
    this.kind = kind;
    this.valueType = valueType;
  }
  
  public final byte getKind() {
    return kind;
  }
  
  public final ValueType getValueType() {
    return valueType;
  }
  
  /**
   * Throws ClassCastException when the value is not accepted by the value type.
   */
  public final void validate(Object value) {
    if (!valueType.isInstanceOf(value)) {
      throw new ClassCastException("!!!expecting "+valueType);
    }
  }
}
