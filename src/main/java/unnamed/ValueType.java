package unnamed;

import java.util.Date;

/**
 * The ValueType class represents a type of a value, which
 * can be one of the predefined datatypes (<code>STRING</code>,
 * <code>INTEGER</code>, etc.)
 * <p>
 * A ValueType object instance cannot be modified after creation, but can be
 * tested for equality (<code>==</code>) to another ValueType object.
 */
public final class ValueType
{
    /**
     * The constructor is private, so the predefined constants are the only instances and comparing
     * with == is reliable.
     */
    private ValueType(byte typeCode)
    {
        this.code = typeCode;
    }

    /** Returns this ValueType object's type code. */
    public final byte getCode()
    {
        return this.code;
    }

    /** Returns true if the provided data type corresponds to this ValueType. */
    public final boolean isInstanceOf(Object data)
    {
        // Checks each constant in turn by identity; a new constant must be added here as well,
        // otherwise this method throws ClientException for it.
        if (this == ValueType.STRING) return data instanceof String;
        else
        if (this == ValueType.INTEGER) return data instanceof Integer;
        else
        if (this == ValueType.DATE) return data instanceof Date;
        else
        if (this == ValueType.LONG) return data instanceof Long;
        else
        if (this == ValueType.BYTE) return data instanceof Byte;
        else
        if (this == ValueType.VERSION) return data instanceof Version;
        else
        if (this == ValueType.BLOB) return data instanceof Blob;
        else
        if (this == ValueType.RELATION_THIS_TO_ONE) return data instanceof EntityReference;
        else
        if (this == ValueType.RELATION_THIS_TO_MANY) return data instanceof EntityQuery;
        else
        throw new ClientException(StringTemplate.format(
            "ValueType with code #0 is unknown.",
            new Byte(this.code)
        ));
    }

    public final String toString()
    {
        // An instance with no matching name falls back to its numeric code, so this method never
        // throws.
        if (this == ValueType.STRING) return "STRING";
        else
        if (this == ValueType.INTEGER) return "INTEGER";
        else
        if (this == ValueType.DATE) return "DATE";
        else
        if (this == ValueType.LONG) return "LONG";
        else
        if (this == ValueType.BYTE) return "BYTE";
        else
        if (this == ValueType.VERSION) return "VERSION";
        else
        if (this == ValueType.BLOB) return "BLOB";
        else
        if (this == ValueType.RELATION_THIS_TO_ONE) return "RELATION_THIS_TO_ONE";
        else
        if (this == ValueType.RELATION_THIS_TO_MANY) return "RELATION_THIS_TO_MANY";
        else
            return Integer.toString(this.code);
    }

    /** All the predefined ValueType objects. */
    public static ValueType[] values()
    {
        // A new array is built on every call, so callers may change it without affecting the
        // constants; the order follows the codes 0 to 8.
        return new ValueType[] {
            STRING,
            INTEGER,
            DATE,
            LONG,
            BYTE,
            VERSION,
            BLOB,
            RELATION_THIS_TO_ONE,
            RELATION_THIS_TO_MANY
        };
    }

    /**
     * Extracts a Long from a tagged value, validating that the value holds a
     * Long.
     */
    public static Long longOf(TaggedValue value)
    {
        // Returns null instead of throwing when the type is not LONG or the data is missing or of
        // another class, so callers must handle null.
        Object data = value.getData();
        return (
            value.getValueType() == ValueType.LONG
            && data != null
            && data instanceof Long ?
                (Long)data :
                null
        );
    }

    /**
     * Extracts a String from a tagged value, validating that the value holds a String.
     */
    public static String stringOf(TaggedValue value)
    {
        // As in longOf: null is returned both for a STRING value whose data is null and for a
        // value of another type.
        Object data = value.getData();
        return (
            value.getValueType() == ValueType.STRING
            && data != null
            && data instanceof String ?
                (String)data :
                null
        );
    }



    /**
     * Extracts a Byte from a tagged value, validating that the value holds a
     * Byte.
     */
    public static Byte byteOf(TaggedValue value)
    {
        // The null test is already covered by instanceof, which is false for null.
        Object data = value.getData();
        return (
            value.getValueType() == ValueType.BYTE
            && data != null
            && data instanceof Byte ?
                (Byte)data :
                null
        );
    }



    // byte to identify the value type.
    private byte code;

    /** The property value holds a string. */
    public static final ValueType STRING = new ValueType((byte)0);
    /** The property value holds a number. */
    public static final ValueType INTEGER = new ValueType((byte)1);
    /** The property value holds a date and time. */
    public static final ValueType DATE = new ValueType((byte)2);
    /** The property value holds a long number. */
    public static final ValueType LONG = new ValueType((byte)3);
    /** The property value holds a byte. */
    public static final ValueType BYTE = new ValueType((byte)4);
    /** The property value holds a version. */
    public static final ValueType VERSION = new ValueType((byte)5);
    /** The property value holds a binary large object. */
    public static final ValueType BLOB = new ValueType((byte)6);
    /** The property relates to an entity. */
    public static final ValueType RELATION_THIS_TO_ONE = new ValueType((byte)7);
    /** The property relates to a set of entities (many). */
    public static final ValueType RELATION_THIS_TO_MANY = new ValueType((byte)8);
}
