/*
 * Defines a fixed set of message field types, each pairing a value type with a byte kind, and
 * records every instance in one shared table keyed by that kind so callers can look a type up by
 * its byte. The static block must create the table before building any instance, because each
 * constructor writes into it. The entry for kind 0 is registered but is kept in no field.
 */
package unnamed;

import java.util.Hashtable;

public final class CodedType extends TypedValue {
    public static final Integer ZERO;
    public static final Integer ONE;
    private static Hashtable registry;
    public static final EntityType entityType;
    public static final Version defaultVersion;
	public static final CodedType name;
	public static final CodedType messageType;
	public static final CodedType sentDate;
	public static final CodedType expiryDate;
	public static final CodedType active;
	
    static {
        ZERO = new Integer(0);
        ONE = new Integer(1);
        CodedType.registry = new Hashtable();
        entityType = EntityType.MESSAGE_ENTITY;
        defaultVersion = new Version(0, 0);
        new CodedType(ValueType.STRING, (byte) 0, true);
        name = new CodedType(ValueType.STRING, (byte) 1, true);
        messageType = new CodedType(ValueType.INTEGER, (byte) 2, true);
        sentDate = new CodedType(ValueType.STRING, (byte) 3, true);
        expiryDate = new CodedType(ValueType.STRING, (byte) 4, true);
        active = new CodedType(ValueType.BYTE, (byte) 5, true);
    }
    
    public static Hashtable getRegistry() {
        return CodedType.registry;
    }
    
    private CodedType(final ValueType dataType, final byte kind, final boolean dynamic) {
        super(kind, dataType, true);
        // Keys are boxed kinds, so a second instance with the same kind would replace the earlier
        // entry in the table.
        CodedType.registry.put(new Byte(this.getKind()), this);
    }
}
