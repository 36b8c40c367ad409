package unnamed;

public final class DefaultConfig extends BaseTypeCode
{
  public final static EntityType level = EntityType.BARCODE_IMAGE_ENTITY;
}
