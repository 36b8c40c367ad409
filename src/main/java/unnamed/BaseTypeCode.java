package unnamed;

import java.util.Hashtable;

public class BaseTypeCode extends TypedValue {
    private static Hashtable registry = new Hashtable();

    public static final EntityType entityType = EntityType.IMAGE_ENTITY;

    public static final Version defaultVersion = new Version(0, 0);

    public static final BaseTypeCode DEFAULT = new BaseTypeCode(ValueType.BLOB, (byte) 0, true);

    public static Hashtable getRegistry() {
        return registry;
    }

    private BaseTypeCode(ValueType valueType, byte kind, boolean required) {
        // The kind is always 0 whatever kind is passed, so every instance takes the same registry
        // key.
        super((byte) 0, valueType, true);

        registry.put(new Byte(getKind()), this);
    }
}
