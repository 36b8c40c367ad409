package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
	An immutable query for the entity storage, used to collect the stored entities with the given ids.
*/
public final class EntityQuery extends Constrained
{	
	private EntityId[] ids = null;
	
	public EntityQuery(Constrained containerEntityState, EntityType targetType, EntityId[] ids)
	{
		super(targetType);

		// copy and normalize given array
		if(ids == null) {ids = new EntityId[0]; }
		
		final EntityId[] idsList = ids;
		final int idsListLength = idsList.length;
		int nonNullSize = 0;
		// Two passes: count the non-null ids, then copy them. The stored array never holds nulls
		// and is separate from the caller's, e.g. {a, null, b} becomes {a, b}.
		for(int i = 0; i < idsListLength; i++) { if(idsList[i] != null) { nonNullSize++; } }
		final EntityId[] normalizedIdList = new EntityId[nonNullSize];
		int j = 0;
		for(int i = 0; i < idsListLength; i++) { if(idsList[i] != null) { normalizedIdList[j++] = idsList[i]; } }
		
		this.ids = normalizedIdList;
	
		super.setProperties(this.ids);
	}
	
	/**
		Collect entities based on the query's properties and the expected target type. if the expected type is different than the type set
		to fulfill this query, then the result will be an empty array; otherwise the created array with results will be returned.
	*/
	public Entity[] getEntitiesOfType(EntityType expectedType)
	{
		Constrained.checkNotNull(expectedType, "expectedType");
		if(!getTargetType().equals(expectedType)) { return new Entity[0]; }
	
		// No ids gives an empty result, one id loads directly, and several ids list the whole type
		// once and match by id.
		Vector result = ids.length == 0 ? new Vector() :
						ids.length == 1 ? this.collectById() :
						this.collectByKey();
			
		final Entity[] resultList = ScreenLayout.toEntityArray(result);
		return resultList;
	}

	private Vector collectById()
	{
		final Vector result = new Vector();
		final int len = ids.length;
		
		for(int i = 0; i < len; i++)
		{
			final Entity en = DataService.getInstance().loadEntity(this.getTargetType(), ids[i]);
			if(en != null) { result.addElement(en); }
		}
		return result;
	}
	
	private Vector collectByKey()
	{
		final Vector result = new Vector();
		final DataService es = DataService.getInstance();
		final Entity[] tempList = es.listEntities(this.getTargetType());
		final int tempListLength = tempList.length;
		
		final Hashtable temp = new Hashtable();
		for(int i = 0; i < tempListLength; i++)
		{
			final Entity en = tempList[i];
			// If two stored entities share an id, the later one in the list wins.
			if(en != null) { temp.put(en.getId(), en); }
		}
		
		final int len = ids.length;
		for(int i = 0; i < len; i++)
		{
			final Entity en = (Entity)temp.get(ids[i]);
			// Ids with no stored entity are skipped. Results follow query order, and a repeated id
			// yields a repeated entity.
			if(en != null) { result.addElement(en); }
		}
		return result;
	}
}
