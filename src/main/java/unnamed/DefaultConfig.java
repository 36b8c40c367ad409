package unnamed;

public final class DefaultConfig
{
  public final static EntityType level = EntityType.BARCODE_IMAGE_ENTITY;
}
