/*
 * Parses a byte stream of serialized entities into Entity objects by driving a
 * SerializedStreamReader token by token. readEntities calls readEntity repeatedly until no further
 * start token (80) is found. Each entity is read as a header between tokens 82 and 83, an
 * attribute section that runs from token 86 and ends at token 87, and a closing token 81. The
 * header must carry the exact protocol version held in protocolVersion and an entity version equal
 * to the one its type declares. Only then is an empty instance made through DataService and filled
 * attribute by attribute.
 */
package unnamed;

import java.util.Vector;

public final class EntityReader {
    
    private SerializedStreamReader reader;
    /**
     * Compared with equals against every header, so a stream written with any other version pair
     * is rejected.
     */
    public static final Version protocolVersion = new Version(0, 0);
    /**
     * These three arrays are passed to the reader alongside the caller's tokens when seeking or
     * reading within the attribute section.
     */
    private final static byte[] attributeTokens = new byte[] {
            87, 80, 81, 82, 83
        };
    private final static byte[] entityEndTokens = new byte[] {
            86, 80, 81, 82, 83
        };
    private final static byte[] attributeEndTokens = new byte[] {
            86, 87, 80, 81, 82, 83
        };
    /**
     * Running totals over the reader's lifetime; readEntities adds to them and never resets them.
     */
    private int entityCount;
    private int errorCount;

    public final SerializedStreamReader getReader() {
        return this.reader;
    }

    public EntityReader(final byte[] data) {
        // The reader stays null if checkNotNull throws, so no instance is ever built around a
        // missing array.
        this.reader = null;
        this.entityCount = 0;
        this.errorCount = 0;
        Constrained.checkNotNull(data, "byteArray");
        this.reader = new SerializedStreamReader(data);
    }

    /**
     * Entities that fail with SerializationException2 are counted in errorCount and skipped, and
     * reading resumes from the current stream position. The loop only ends when readEntity returns
     * null. Any other exception escapes and the entities collected so far are lost.
     */
    public final Entity[] readEntities(final byte[] unexpectedTokens) {
        final Vector holder = new Vector();
        Entity entity = null;

        while (true) {
            try {
                entity = this.readEntity(unexpectedTokens);
                if (entity == null) {
                    // Break out of the loop.
                    final Entity[] result = new Entity[holder.size()];
                    // Copies into a typed array in the order the entities were read; an empty
                    // stream gives a zero-length array, not null.
                    for (int i = 0, l = result.length; i < l; i++) {
                        result[i] = (Entity) holder.elementAt(i);
                    }

                    return result;
                }
                holder.addElement(entity);
                this.entityCount++;
            } catch (final SerializationException2 ex) {
                this.errorCount++;
            }
        }
    }

    public final Entity readEntity(final byte[] unexpectedTokens) {
        // Null here, meaning no start token was found, is the sole normal end of input for
        // readEntities.
        if (!this.reader.seekToken((byte) 80, unexpectedTokens))
            return null;

        final Entity entity = this.readEntityHeader();

        if (entity == null) {
            throw new EntityCreationException(
                "newEntity should not be empty at this point");
        }

        this.readAttributes(entity, unexpectedTokens);

        // Each entity must close with token 81 after its attributes; a missing close token fails
        // the whole entity even though its attributes are already set.
        this.reader.expectEscapedToken((byte) 81);

        return entity;
    }

    private int readAttributes(final Entity entity, final byte[] unexpectedTokens) {
        int attributesRead = 0;

        // Positions the reader at the start of the attribute section before fields are read.
        this.reader.seekTokenWithUnexpected((byte) 86, attributeTokens,
            unexpectedTokens);

        TaggedValue tagged = null;
        // readFieldUntil returns null once no further field is found, ending the loop; each field
        // becomes one attribute keyed by its type and value type, with the flag false.
        while ((tagged = this.reader.readFieldUntil((byte) 87,
                    attributeEndTokens, unexpectedTokens)) != null) {

            entity.setAttribute(
                new TypedValue(tagged.getType(), tagged.getValueType(), false),
                tagged.getData());
            attributesRead++;
        }

        // Moves past the attribute section so the caller's closing token check starts from the
        // right place.
        this.reader.seekTokenWithUnexpected((byte) 87, entityEndTokens, unexpectedTokens);

        return attributesRead;
    }

    private Entity readEntityHeader() {
        EntityType type = null;
        EntityId key = null;
        Version entityVersion = null;
        // Records how far header parsing got: 0 before token 82 is confirmed, 1 after, so a
        // failure reading the version, type byte, id or closing token 83 all report the END
        // message.
        byte tokenLevel = 0;

        try {
            this.reader.expectEscapedToken((byte) 82);
            tokenLevel = 1;

            final Version protocolVersionFromStream = this.reader.readVersion();
            if (EntityReader.protocolVersion == null) {
                throw new InvalidEntityHeaderException(
                    "could not find protocol version for the mobile side");
            } else if (!EntityReader.protocolVersion.equals(
                        protocolVersionFromStream)) {
                throw new InvalidEntityHeaderException(
                    "protocol version for entity being read is not compatible with current protocol version");
            }

            type = EntityType.fromCode(this.reader.readByte());
            key = this.reader.readId();
            entityVersion = this.reader.readVersion();

            this.reader.expectEscapedToken((byte) 83);
        } catch (final InvalidEntityHeaderException e) {
            throw e;
        } catch (final SerializationException2 ex) {
            if (tokenLevel == 0) {
                throw new InvalidEntityHeaderException(
                    "could not parse TOKEN_ENTITY_HEADER_START");
            } else {
                throw new InvalidEntityHeaderException(
                    "could not parse TOKEN_ENTITY_HEADER_END");
            }
        }

        // Check the header
        if (type == null) {
            throw new InvalidEntityHeaderException("could not find entity type");
        }

        if (key == null) {
            throw new InvalidEntityHeaderException(
                new StringBuffer("could not find a valid key for type: ").append(type).toString());
        }

        if (entityVersion == null) {
            throw new InvalidEntityHeaderException("could not find entity version");
        }

        // Example: if the stream's entity version differs from the one type.getVersion returns,
        // the message names the type, the stream version and the expected one in that order.
        final Version expected = type.getVersion();
        if (expected == null) {
            throw new InvalidEntityHeaderException("could not find entity version for the mobile side");
        }

        if (!entityVersion.equals(expected)) {
            throw new InvalidEntityHeaderException(StringTemplate.format(
                    "could not deserialize an object of type #0 with version #1 (expected #2)",
                    type, entityVersion, expected));
        }

        // The returned instance has only its type and key; attributes are filled by readAttributes
        // afterwards.
        return DataService.getInstance()
                          .createInstance(type, key);
    }
}
