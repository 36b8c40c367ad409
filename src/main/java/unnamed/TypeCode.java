/*
 * Defines five BLOB-valued codes, kinds 0 to 4, for the dynamic images entity type, each found by
 * kind through getRegistry.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Each instance registers itself by kind on construction, so the registry holds every code.
 */
public final class TypeCode extends TypedValue {
    /**
     * Must stay declared before the constants: static fields initialize in order, and each
     * constant's constructor puts itself here.
     */
    private static Hashtable registry = new Hashtable();

    public static final EntityType entityType = EntityType.DYNAMIC_IMAGES_ENTITY;

    public static final Version defaultVersion = new Version(0, 0);

    public static final TypeCode TYPE_0 = new TypeCode(ValueType.BLOB, (byte) 0, true);

    public static final TypeCode TYPE_1 = new TypeCode(ValueType.BLOB, (byte) 1, true);

    public static final TypeCode TYPE_2 = new TypeCode(ValueType.BLOB, (byte) 2, true);

    public static final TypeCode TYPE_3 = new TypeCode(ValueType.BLOB, (byte) 3, true);

    public static final TypeCode TYPE_4 = new TypeCode(ValueType.BLOB, (byte) 4, true);

    public static Hashtable getRegistry() {
        return registry;
    }

    private TypeCode(ValueType valueType, byte kind, boolean required) {
        // The required argument is not used; true is always passed on.
        super(kind, valueType, true);

        registry.put(new Byte(getKind()), this);
    }
}
