package unnamed;

/**
	Mutable holder of a typed value.
*/
public final class TaggedValue 
{
	private ValueType value = null;
	private byte type = Byte.MIN_VALUE;
	private Object data = null;
	
	public TaggedValue() 
	{
	}
	
	public TaggedValue(ValueType value, byte type, Object data) 
	{ 
		this.value = value;
		this.type = type;
		this.data = data;
	}
	
	public ValueType getValue() { return value; }
	public void setValue(ValueType value) { this.value = value; }
	
	public byte getType() { return type; }
	public void setType(byte type) { this.type = type; }

	public Object getData() { return data; }
	public void setData(Object data) { this.data = data; }
}
