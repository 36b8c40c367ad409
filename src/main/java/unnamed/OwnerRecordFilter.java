/*
 * Selects stored records whose leading serialized id equals the given owner. A null owner matches
 * nothing, and a record whose id cannot be read is rejected.
 */
package unnamed;

import javax.microedition.rms.RecordFilter;

public final class OwnerRecordFilter implements RecordFilter
{
  private final EntityId owner;
  
  public OwnerRecordFilter( final EntityId owner )
  {
    this.owner = owner;
  }
  
  /* (non-Javadoc)
   * @see javax.microedition.rms.RecordFilter#matches(byte[])
   */
  public final boolean matches( final byte[] candidate )
  {
    if ( owner == null )
      return false;
    
    final SerializedStreamReader ssr = new SerializedStreamReader( candidate );
    
    try
    {
      // Only the leading id is read; the rest of the record is ignored.
      final EntityId id = ssr.readId();
      return owner.equals( id );
    }
    catch ( final SerializationException2 ex ) { }
    
    return false;
  }
}
