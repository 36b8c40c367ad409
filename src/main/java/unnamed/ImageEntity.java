package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An entity holding one PNG image (a card's picture).
 */
public final class ImageEntity extends Entity
{
    public ImageEntity(EntityId id)
    {
        super(BaseTypeCode.entityType, BaseTypeCode.defaultVersion, BaseTypeCode.getRegistry(), id);
    }

    /** Decodes the stored image blob as PNG, or returns null. */
    public final Image getImage()
    {
        return createPngImage(getBlob(BaseTypeCode.DEFAULT), "image/png");
    }

    /**
     * Decodes the blob's data as an image; null when there is no blob, no data or the data is
     * not an image.
     */
    public static Image createPngImage(Blob blob, String mimeType)
    {
        // An empty array is turned away here, before it reaches createImage, so it returns null
        // like a missing blob.
        if (blob == null || blob.getData() == null || blob.getData().length == 0)
        {
            return null;
        }
        try
        {
            // Undecodable data raises IllegalArgumentException, a RuntimeException, which becomes
            // null instead of reaching the caller.
            return Image.createImage(blob.getData(), 0, blob.getData().length);
        }
        catch (RuntimeException ex)
        {
            return null;
        }
    }
}
