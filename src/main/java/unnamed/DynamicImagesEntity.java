package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An entity holding the images the server may send to replace the built-in ones.
 */
public final class DynamicImagesEntity extends Entity
{
    public DynamicImagesEntity(EntityId id)
    {
        // Type, version and accepted kinds all come from TypeCode.
        super(TypeCode.entityType, TypeCode.defaultVersion, TypeCode.getRegistry(), id);
    }

    /** Returns the stored dynamic images entity with the given id, or null. */
    public static Entity fromEntityId(EntityId id)
    {
        // The result is typed Entity, so callers cast it.
        return DataService.getInstance().loadEntity(EntityType.DYNAMIC_IMAGES_ENTITY, id);
    }

    public final Image getImage1()
    {
        // Each getter reads its own kind. When no blob is held, getBlob returns null and that null
        // is what createPngImage gets.
        return ImageEntity.createPngImage(getBlob(TypeCode.TYPE_0), "image/png");
    }

    public final Image getImage2()
    {
        return ImageEntity.createPngImage(getBlob(TypeCode.TYPE_1), "image/png");
    }

    public final Image getImage3()
    {
        return ImageEntity.createPngImage(getBlob(TypeCode.TYPE_2), "image/png");
    }

    public final Image getImage4()
    {
        return ImageEntity.createPngImage(getBlob(TypeCode.TYPE_3), "image/png");
    }

    public final Image getImage5()
    {
        return ImageEntity.createPngImage(getBlob(TypeCode.TYPE_4), "image/png");
    }
}
