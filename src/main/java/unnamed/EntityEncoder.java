package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes entities and values in the tokenized form SerializedStreamReader and EntityReader read:
 * a token is the escape byte 42 followed by the token byte, and a data byte 42 is written twice.
 * <p>
 * An instance is also the preload window the card views use: how many cards ahead and behind the
 * selection get their images loaded, at which width and at which cost.
 */
public final class EntityEncoder
{
    /** Escape token */
    private static final byte TOKEN_ESCAPE = 42;

    /**
     * Fixed data bytes placed between the parts of a version, a relation and a blob. Neither is
     * 42, so escaping leaves them unchanged.
     */
    private static final byte ID_TYPE_FIRST = -100;
    private static final byte ID_TYPE_SECOND = -101;

    /** Image width the preloaded cards are scaled to. */
    public int imageWidth;
    /** Cost counted for each image loaded on the backward pass. */
    public int backwardCost;
    /** Distance up to which the backward pass loads on both sides. */
    public int nearDistance;
    /** Extra distance the backward pass loads on one side. */
    public int extraDistance;
    /** Cost counted for each image loaded on the forward pass. */
    public int forwardCost;
    /** Last distance the forward pass loads. */
    public int farDistance;

    /**
     * The carousel is not kept. Callers set the public window fields after construction.
     */
    public EntityEncoder(CardCarousel carouselReference)
    {
    }

    /** Writes the token: the escape byte, then the token byte. */
    public static void writeMarker(OutputStream out, byte token) throws IOException
    {
        // A marker is never escaped, and no token byte written by this class is 42.
        out.write(TOKEN_ESCAPE);
        out.write(token);
    }

    /** Writes data bytes, doubling every escape byte. */
    private static void writeEscaped(OutputStream out, byte[] data) throws IOException
    {
        for (int i = 0; i < data.length; i++)
        {
            out.write(data[i]);
            if (data[i] == TOKEN_ESCAPE)
            {
                // Doubling lets a data 42 be told from a marker: 42 42 is data, while 42 followed
                // by another byte is a token. For example, data {1, 42} is written 1 42 42.
                out.write(TOKEN_ESCAPE);
            }
        }
    }

    private static void writeEscaped(OutputStream out, byte b) throws IOException
    {
        writeEscaped(out, new byte[] { b });
    }

    public static void writeString(OutputStream out, String value) throws IOException
    {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream dataStream = new DataOutputStream(bytes);
        // writeUTF puts a 2-byte length before the modified UTF-8 bytes. It throws
        // UTFDataFormatException above 65535 encoded bytes, and a null value fails here.
        dataStream.writeUTF(value);
        dataStream.close();
        writeMarker(out, (byte) 10);
        writeEscaped(out, bytes.toByteArray());
        writeMarker(out, (byte) 11);
    }

    public static void writeIntValue(OutputStream out, int value) throws IOException
    {
        writeMarker(out, (byte) 12);
        // Big-endian. For example, 0x01020304 becomes 1 2 3 4 before escaping.
        writeEscaped(out, new byte[] { (byte) (value >> 24), (byte) (value >> 16),
            (byte) (value >> 8), (byte) value });
        writeMarker(out, (byte) 13);
    }

    public static void writeLongValue(OutputStream out, long value) throws IOException
    {
        writeMarker(out, (byte) 16);
        writeEscaped(out, longBytes(value));
        writeMarker(out, (byte) 17);
    }

    public static void writeByteValue(OutputStream out, byte value) throws IOException
    {
        writeMarker(out, (byte) 18);
        writeEscaped(out, value);
        writeMarker(out, (byte) 19);
    }

    public static void writeVersion(OutputStream out, Version version) throws IOException
    {
        writeMarker(out, (byte) 20);
        // Major and minor each follow a fixed separator, four data bytes in all.
        writeEscaped(out, new byte[] { ID_TYPE_FIRST, version.getMajor(), ID_TYPE_SECOND,
            version.getMinor() });
        writeMarker(out, (byte) 21);
    }

    public static void writeEntityId(OutputStream out, EntityId id) throws IOException
    {
        writeMarker(out, (byte) 84);
        writeEscaped(out, longBytes(id.getValue()));
        writeMarker(out, (byte) 85);
    }

    public static void writeBlob(OutputStream out, Blob blob) throws IOException
    {
        writeMarker(out, (byte) 22);
        // Blob layout: a separator, the type name as a nested string, then the raw data between
        // markers 90 and 91.
        writeEscaped(out, ID_TYPE_FIRST);
        writeString(out, blob.getTypeName());
        writeMarker(out, (byte) 90);
        writeEscaped(out, blob.getData());
        writeMarker(out, (byte) 91);
        writeMarker(out, (byte) 23);
    }

    /** Writes a to-one (EntityReference) or to-many (EntityQuery) relation. */
    public static void writeRelation(OutputStream out, Constrained relation) throws IOException
    {
        final boolean toMany = relation instanceof EntityQuery;
        // 26 and 27 wrap a to-many relation, 24 and 25 a to-one.
        writeMarker(out, toMany ? (byte) 26 : (byte) 24);
        writeEscaped(out, new byte[] { ID_TYPE_FIRST, relation.getTargetType().getCode(),
            ID_TYPE_SECOND });
        final EntityId[] ids = relation.getProperties();
        // A null or empty id list writes a relation with no ids. Null entries are skipped, not
        // written as gaps.
        for (int i = 0; ids != null && i < ids.length; i++)
        {
            if (ids[i] != null)
            {
                writeEntityId(out, ids[i]);
            }
        }
        writeMarker(out, toMany ? (byte) 27 : (byte) 25);
    }

    /** Writes a value of any type an entity holds, with its start and end tokens. */
    public static void writeValue(OutputStream out, Object value) throws IOException
    {
        // A null value matches no branch and ends in the exception.
        if (value instanceof String) writeString(out, (String) value);
        else if (value instanceof Integer) writeIntValue(out, ((Integer) value).intValue());
        else if (value instanceof Long) writeLongValue(out, ((Long) value).longValue());
        else if (value instanceof Byte) writeByteValue(out, ((Byte) value).byteValue());
        else if (value instanceof Version) writeVersion(out, (Version) value);
        else if (value instanceof Blob) writeBlob(out, (Blob) value);
        else if (value instanceof EntityReference || value instanceof EntityQuery)
            writeRelation(out, (Constrained) value);
        else
            throw new SerializationException2("cannot write a value of " + value);
    }

    /** Writes a field: the tag, then the value. */
    public static void writeField(OutputStream out, byte tag, Object value) throws IOException
    {
        writeMarker(out, (byte) 88);
        // writeEntity passes the kind byte as the tag.
        writeEscaped(out, tag);
        writeValue(out, value);
        writeMarker(out, (byte) 89);
    }

    public static void writeStringField(OutputStream out, byte tag, String value) throws IOException
    {
        writeField(out, tag, value);
    }

    public static void writeIntField(OutputStream out, byte tag, int value) throws IOException
    {
        writeField(out, tag, new Integer(value));
    }

    /**
     * Returns the start of what writeEntity writes for an entity with this type and id: the
     * entity start and its header up to the id.
     */
    public static byte[] encodeHeader(Version protocolVersion, EntityType type, EntityId id)
        throws IOException
    {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 80 opens the entity and 82 its header. writeEntity closes them with 83 and 81, so this
        // must stay in step with it.
        writeMarker(out, (byte) 80);
        writeMarker(out, (byte) 82);
        writeVersion(out, protocolVersion);
        // The type is written as an ordinary byte value.
        writeByteValue(out, type.getCode());
        writeEntityId(out, id);
        out.close();
        return out.toByteArray();
    }

    /** Writes the entity: its header, then a field for each value it holds. */
    public static void writeEntity(Entity entity, OutputStream out) throws IOException
    {
        // The header holds the protocol version. The entity's own version follows right after the
        // id.
        out.write(encodeHeader(EntityReader.protocolVersion, entity.getEntityType(),
            entity.getId()));
        writeVersion(out, entity.getVersion());
        writeMarker(out, (byte) 83);
        writeMarker(out, (byte) 86);
        // Fields come in ascending kind order, so equal values always encode to the same bytes.
        final TypedValue[] kinds = entity.getAttributeKinds();
        for (int i = 0; i < kinds.length; i++)
        {
            writeField(out, kinds[i].getKind(), entity.getAttribute(kinds[i]));
        }
        writeMarker(out, (byte) 87);
        writeMarker(out, (byte) 81);
    }

    private static byte[] longBytes(long value)
    {
        final byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--)
        {
            // Fills from the end, so the result is big-endian. For example, 0x0102 gives 0 0 0 0 0
            // 0 1 2. The sign-extending shift does no harm, since each step keeps only the low
            // byte.
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }
}
