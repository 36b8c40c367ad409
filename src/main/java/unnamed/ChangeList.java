package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
	Create a chain (encoded buffer) of complex change operations, including a set of methods to apply the changes.
	A change list is composed by a set of operations that will be applied one by one when static method applyChangeList is called.
*/
public final class ChangeList 
{
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	private static final byte[] changeTags = new byte[] {102, 103};
	/**
	 * Stop set handed to readEntities: the two change tags plus bytes 100 and 101, which open and
	 * close each change's data in addChange.
	 */
	private static final byte[] changeTagsPattern = SerializedStreamReader.concat(changeTags, new byte[] {100, 101});


	/*
		analyze and decode the serialized byte array to apply the changes directly into the record storage.
		returns the number of entities changed.
	*/
	public static int applyChangeList(byte[] serializedChangeList)
	{	
		int increment = 0;

		// analyze the changes and apply to all cached elements
		Constrained.checkNotNull(serializedChangeList, "serializedChangeList");

		final EntityReader entityReader = new EntityReader(serializedChangeList);
		final SerializedStreamReader reader = entityReader.getReader();
		
		// Each pass reads one change in the layout addChange writes; the loop ends when
		// tryReadField finds no further change tag.
		while(reader.tryReadField(changeTags, null, null, null))
		{
			final byte changeType = reader.readEscapedByte();
			reader.expectEscapedToken((byte) 100);

			switch(changeType)
			{
				case 102:
					// Type 102 carries no entities, so it adds nothing to the returned count.
					DataService.getInstance().clearCache();
					break;
				case 103:
				{
					final Entity[] list = entityReader.readEntities(ChangeList.changeTagsPattern);
					// Only stored entities count; a null list stores nothing and leaves the count
					// unchanged.
					if(list != null) { DataService.getInstance().storeEntities(list); increment += list.length; }
					break;
				}
			}

			// Every change, including an unrecognised type, must end with 101 before the next one
			// is read.
			reader.expectToken((byte) 101, ChangeList.changeTags);
		}
		
		return increment;		
	}
	
	/**
		Add a replacing operation with the given changeList into the in-memory byte buffer.
	*/
	public void addChanges(Entity[] changeList){ this.addChangeList((byte) 103, changeList); }
	private void addChangeList(final byte changeType, final Entity[] changeList)
	{
		// A null or empty list writes nothing, so the buffer never holds an empty replace change.
		if(changeList == null) { return; }
		final int len = changeList.length;
		if(len <= 0) { return; }

		final ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
		try
		{
			for(int i = 0; i < len; i++)
			{
				final Entity entity = changeList[i];
				if(entity == null) { continue; }
				EntityEncoder.writeEntity(entity, tempStream);
			}
			
			tempStream.close();
		}
		catch(IOException ex)
		{
			throw new SerializationException2("cannot use tmpStream to add the change type: addChangeType_addEntitiesReplacing()", ex);
		}
		
		this.addChange(changeType, tempStream.toByteArray());
	}
	
	private void addChange(final byte changeType, final byte[] changeData)
	{
		// each change in buffer is tagged an represented with a specific operation.
		this.checkOpen();
		try
		{
			// Layout per change: 42, type, 42, 100, data, 42, 101. applyChangeList reads these
			// bytes in this exact order, so both sides must change together.
			this.buffer.write(new byte[] {42, changeType, 42, 100});
			if(changeData != null) { this.buffer.write(changeData); }
			this.buffer.write(new byte[] {42, 101});
		}
		catch(IOException ioex)
		{
			throw new SerializationException2("cannot add the change type: " + changeType, ioex);
		}
	}
	
	private void checkOpen()
	{
		if(buffer == null)
			throw new IllegalStateException("you cannot call this method after toByteArray() was called once.");
	}
	
	public byte[] toByteArray()
	{
		this.checkOpen();
		try { this.buffer.close(); } catch(IOException ioex){}
		final byte[] result = this.buffer.toByteArray();
		// Dropping the buffer makes checkOpen reject later adds and any second toByteArray call.
		this.buffer = null;
		return result;
	}
}
