package unnamed;

/**
 * The kinds of entity the app stores and receives, each with its wire code and version.
 */
public final class EntityType
{
    public static final EntityType USER = new EntityType((byte) 1, "USER");
    public static final EntityType CARD = new EntityType((byte) 2, "CARD");
    public static final EntityType IMAGE_ENTITY = new EntityType((byte) 3, "IMAGE_ENTITY");
    public static final EntityType BARCODE_IMAGE_ENTITY = new EntityType((byte) 4, "BARCODE_IMAGE_ENTITY");
    public static final EntityType MESSAGE_ENTITY = new EntityType((byte) 5, "MESSAGE_ENTITY");
    public static final EntityType DYNAMIC_IMAGES_ENTITY = new EntityType((byte) 6, "DYNAMIC_IMAGES_ENTITY");

    /**
     * fromCode searches only this array. A new type must be added here too, or its code reads back
     * as null.
     */
    private static final EntityType[] all = new EntityType[] {
        USER, CARD, IMAGE_ENTITY, BARCODE_IMAGE_ENTITY, MESSAGE_ENTITY, DYNAMIC_IMAGES_ENTITY
    };

    private final byte code;
    private final String name;
    private final Version version;

    private EntityType(byte code, String name)
    {
        this.code = code;
        this.name = name;
        // Every type gets version (0, 0).
        this.version = new Version(0, 0);
    }

    /** The byte written on the wire for this type. */
    public final byte getCode()
    {
        return this.code;
    }

    /** The version entities of this type are written with. */
    public final Version getVersion()
    {
        return this.version;
    }

    /** Returns the type with the given code, or null if the code is unknown. */
    public static EntityType fromCode(byte code)
    {
        for (int i = 0; i < all.length; i++)
        {
            // The first match wins, so codes must stay unique.
            if (all[i].code == code) return all[i];
        }
        return null;
    }

    public final String toString()
    {
        return this.name;
    }
}
