package unnamed;

public final class EntityRecord extends Entity {
	public EntityRecord(EntityId id)
	{
		super(CodedType.entityType, CodedType.defaultVersion, CodedType.getRegistry() , id);
	}
	
	// name
	public String getName() { return (String)getAttribute(CodedType.typeOne); }
	
	// count
	public Integer getCount() { return (Integer)getAttribute(CodedType.typeTwo); }

	// title
	public String getTitle() { return (String)getAttribute(CodedType.typeThree); }

	// description
	public String getDescription() { return (String)getAttribute(CodedType.typeFour); }
	
	// active
	public boolean isActive()
	{ 
		final Byte active = (Byte)getAttribute(CodedType.typeFive);
		return active.byteValue() == 1;
	}
}
