/*
 * Asks the server whether a newer app build exists and acts on the reply. buildUpdate sends the
 * current app version and the auto-update id as tagged string fields. parseResponse reads a
 * version and an address from a type-1 reply and compares that version with the stored one,
 * component by component. It calls offerUpdate only when the stored version is missing, unparsable
 * or lower.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class UpdateAppAction extends Action 
{
	public static Action create(){ return new UpdateAppAction(); }

	protected UpdateAppAction() { super("updateAppNeeded", (byte) -1, new byte[0]); }

	private UpdateAppAction(byte[] responseBytes) { super("updateAppNeeded", (byte) 0, responseBytes); }
	private UpdateAppAction(String responseName, byte responseType, byte[] responseBytes)
	{
		super(responseName, responseType, responseBytes);
		// The name check is exact and case-sensitive against "updateAppNeeded".
		if(!"updateAppNeeded".toLowerCase().equals(responseName))
		{
			throw new IllegalArgumentException(
					StringTemplate.format("anonymousAction does not have the correct name. Expected: #0 Actual: #1",
							"updateAppNeeded",
							responseName));
		}		
	}

	
	public Action parseResponse(Object reserved) 
	{
		// Only a response of type 1 is decoded; locally built actions of type -1 or 0 return null.
		if(type != 1) { return null; }

		// first read the server response
		String version = null;
		String address = null;

		byte[] body = this.body;
		if(body != null)
		{
			SerializedStreamReader r = new SerializedStreamReader(body);
			TaggedValue tv;
			// Field -102 carries the version and -103 the address. Other tags are skipped, and a
			// repeated tag keeps its last value.
			while((tv = r.readFieldUntil((byte) 51, null, null)) != null)
			{
				switch(tv.getType())
				{
					case -102:
						version = ValueType.stringOf(tv); break;
					case -103:
						address = ValueType.stringOf(tv); break; 
				}
			}
		}

		// then check if the new version is higher than a valid stored one
		if(version != null && address != null)
		{
			// The stored version is lowercased before the check. When it is missing or not
			// numeric, the comparison is skipped and offerUpdate runs directly.
			String existingToken = DataService.getInstance().getMidletVersion();
			if(existingToken != null) { existingToken = existingToken.toLowerCase(); }
			if(isValidVersion(existingToken))
			{
				// When the stored version is valid but the offered one is not numeric, nothing is
				// offered.
				if(!isValidVersion(version)) { return null; }

				final int[] existingParts = parseVersion(existingToken);
				final int[] newParts = parseVersion(version);
				int comparison;
				if(existingParts == null)
				{
					comparison = newParts == null ? 0 : -1;
				}
				else if(newParts != null)
				{
					// Numeric components are compared left to right, and the first difference
					// decides: stored "1.10" against offered "1.9" gives 10 - 9 = 1, so no offer
					// is made. When one version is a prefix of the other, string lengths decide:
					// stored "1.2" against "1.2.1" gives 3 - 5 = -2, so the update is offered.
					final int min = Math.min(existingParts.length, newParts.length);
					int i = 0;
					while(i < min && existingParts[i] == newParts[i]) { i++; }
					comparison = i < min ? existingParts[i] - newParts[i] : existingToken.length() - version.length();
				}
				else
				{
					comparison = 1;
				}
				// Zero or a positive result means the stored version is equal or newer, so no
				// update is offered.
				if(comparison >= 0) { return null; }
			}
			
			// the stored version is not valid or lower than the new version, so, update the credentials
			DataService.getInstance().offerUpdate(version, address);
		}

		return null;
	}

	public Action create(String name, byte type, byte[] body) { return new UpdateAppAction(name, type, body); }

	public static UpdateAppAction buildUpdate()
	{
		final String token = DataService.getInstance().getMidletVersion(); // token holds the current app version
		final String server = DataService.getInstance().getAutoUpdateId();
		byte[] body = new byte[0];
		try
		{
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			// Each field is written only when present, and the auto-update id must also be
			// non-empty.
			if(token != null) { EntityEncoder.writeStringField(ba, (byte) -101, token); }
			if(server != null && server.length() > 0) { EntityEncoder.writeStringField(ba, (byte) -104,  server); }
			ba.close();
			body = ba.toByteArray();
		}
		catch(IOException ex)
		{
		}
		// If writing failed, the request is still built, with an empty body.
		return new UpdateAppAction(body);
	}
	
	//
	// version helpers
	private static boolean isValidVersion(final String vers)
	{
		if(vers == null) { return false; }
		final int[] nExp = parseVersion(vers);
		if(nExp == null) { return false; }
		return true;
	}
	
	private static int[] parseVersion(String vers)
	{
		// Surrounding whitespace is ignored, so " 1.2 " parses as [1, 2].
		vers = vers.trim();
		// The string is split on dots and each part is parsed as an int. Any non-numeric part,
		// such as in "1.2b", makes the whole result null.
		final String[] cmps = ScreenLayout.splitString(vers, ".");
		final int[] expected = new int[cmps.length];
		try { for(int i = 0; i < expected.length; i++) { expected[i] = Integer.parseInt(cmps[i]); } }
		catch(Exception ex) { return null; }
		return expected;
	}	
}
