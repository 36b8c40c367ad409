package unnamed;

/**
 * A named block of binary data, such as a PNG image.
 */
public final class Blob
{
    private final String typeName;
    private final byte[] data;

    public Blob(String typeName, byte[] data)
    {
        Constrained.checkNotNull(typeName, "typeName");
        Constrained.checkNotNull(data, "data");
        this.typeName = typeName;
        // The array is kept, not copied, so later changes to it show through getData.
        this.data = data;
    }

    public final String getTypeName()
    {
        return this.typeName;
    }

    public final byte[] getData()
    {
        return this.data;
    }
}
