/*
 * Wraps a stored entity found by id and decodes its default blob as a PNG image on each getImage
 * call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class PngImageAsset extends Entity {
    public PngImageAsset(final EntityId entityId) {
        super(DefaultConfig.entityType, BaseTypeCode.defaultVersion, BaseTypeCode.getRegistry(), entityId);
    }
    
    public final Image getImage() { return ImageEntity.createPngImage(this.getBlob(BaseTypeCode.DEFAULT), "image/png"); }
}
