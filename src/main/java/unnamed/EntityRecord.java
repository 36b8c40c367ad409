package unnamed;

public final class EntityRecord extends Entity {
	public EntityRecord(EntityId id)
	{
		super(CodedType.defaultKind, CodedType.typeKey, CodedType.getRegistry() , id);
	}
	
	// name
	public String getName() { return (String)getProperty(CodedType.nameKey); }
	
	// count
	public Integer getCount() { return (Integer)getProperty(CodedType.countKey); }

	// title
	public String getTitle() { return (String)getProperty(CodedType.titleKey); }

	// description
	public String getDescription() { return (String)getProperty(CodedType.descriptionKey); }
	
	// active
	public boolean isActive()
	{ 
		final Byte active = (Byte)getProperty(CodedType.activeKey);
		return active.byteValue() == 1;
	}
}
