/*
 * Gives typed read access to one stored entity record. Each getter fetches a single attribute by
 * its CodedType key and casts it to the Java type that attribute holds.
 */
package unnamed;

public final class EntityRecord extends Entity {
	public EntityRecord(EntityId id)
	{
		super(CodedType.entityType, CodedType.defaultVersion, CodedType.getRegistry() , id);
	}
	
	// name
	public String getName() { return (String)getAttribute(CodedType.name); }
	
	// message type
	public Integer getMessageType() { return (Integer)getAttribute(CodedType.messageType); }

	// sent date
	public String getSentDate() { return (String)getAttribute(CodedType.sentDate); }

	// expiry date
	public String getExpiryDate() { return (String)getAttribute(CodedType.expiryDate); }
	
	// active
	public boolean isActive()
	{ 
		// The active flag is stored as a Byte and counts as true only when it equals 1, so 0 or
		// any other value reads as inactive.
		final Byte active = (Byte)getAttribute(CodedType.active);
		return active.byteValue() == 1;
	}
}
