/*
 * Mutable holder that pairs a ValueType, a byte tag and a data object. SerializedStreamReader
 * returns one per field, and the actions switch on getType and convert the value through
 * ValueType.
 */
package unnamed;

/**
	Mutable holder of a typed value.
*/
public final class TaggedValue 
{
	private ValueType valueType = null;
	/**
	 * An instance made by the no-argument constructor reports Byte.MIN_VALUE as its tag and null
	 * for the other two fields.
	 */
	private byte type = Byte.MIN_VALUE;
	private Object data = null;
	
	public TaggedValue() 
	{
	}
	
	public TaggedValue(ValueType valueType, byte type, Object data) 
	{ 
		this.valueType = valueType;
		this.type = type;
		this.data = data;
	}
	
	public ValueType getValueType() { return valueType; }
	public void setValueType(ValueType valueType) { this.valueType = valueType; }
	
	public byte getType() { return type; }
	public void setType(byte type) { this.type = type; }

	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
}
