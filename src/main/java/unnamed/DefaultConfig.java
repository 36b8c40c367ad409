/*
 * Holds BARCODE_IMAGE_ENTITY as the shared default entity type.
 */
package unnamed;

public final class DefaultConfig
{
  public final static EntityType entityType = EntityType.BARCODE_IMAGE_ENTITY;
}
