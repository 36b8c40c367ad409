/*
 * Builds the login request and interprets the server's reply. buildLogin encodes the email, hashed
 * password, optional device token and app version as tagged string fields. create rebuilds an
 * action from a response name, type and body, rejecting any name other than "login". parseResponse
 * then decodes the reply's tagged fields: an error field raises LoginException, and a complete set
 * of id and tokens is stored as the user session.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class LoginAction extends Action
{
	public static Action create(){ return new LoginAction(); }
	protected LoginAction() { super("login", (byte) -1, new byte[0]); }

	private LoginAction(byte[] responseBytes) { super("login", (byte) 0, responseBytes); }
	private LoginAction(String responseName, byte responseType, byte[] responseBytes)
	{
		super(responseName, responseType, responseBytes);
		// The name check is exact and case-sensitive, so a response named "Login" is rejected.
		if(!"login".toLowerCase().equals(responseName))
		{
			throw new IllegalArgumentException(
					StringTemplate.format("anonymousAction does not have the correct name. Expected: #0 Actual: #1",
							"login",
							responseName));
		}		
	}

	public Action parseResponse(Object reserved)
	{
		// Only a response of type 1 is decoded; any other type, including the -1 and 0 of locally
		// built actions, returns null with no side effect.
		if(type != 1) { return null; }

		Long userId = null;
		String email = null;
		String deviceToken = null;
		String userToken = null;
		Byte error = null;


		byte[] body = this.body;
		if(body != null)
		{
			SerializedStreamReader r = new SerializedStreamReader(body);
			TaggedValue tv;
			// Each pass reads one tagged field until readFieldUntil returns null. Tags not listed
			// in the switch are skipped, and a repeated tag keeps its last value.
			while((tv = r.readFieldUntil((byte) 51, null, null)) != null)
			{
				switch(tv.getType())
				{
					case -105:
						error = ValueType.byteOf(tv); break;
					case -104:
						userToken = ValueType.stringOf(tv); break;
					case -103:
						deviceToken = ValueType.stringOf(tv); break;
					case -102:
						userId = ValueType.longOf(tv); break; 
					case -100:
						email = ValueType.stringOf(tv); break;
				}
			}
		}

		// An error field wins over everything else: no session is stored even when id and tokens
		// also arrived.
		if(error != null) { throw new LoginException(error); }

		// Email is optional; the session is stored only when the user id and both tokens are
		// present, and otherwise the reply is ignored.
		if(userId != null && deviceToken != null && userToken != null)
		{
			DataService.getInstance().setUser(new EntityId(userId.longValue()), email, deviceToken, userToken);
		}
		return null;
	}

	public Action create(String name, byte type, byte[] body) { return new LoginAction(name, type, body); }

	public static LoginAction buildLogin(String email, String md5Pass, String deviceToken) 
	{
		Constrained.checkNotNull(email, "email");
		Constrained.checkNotNull(md5Pass, "md5Pass");
		
		// If writing fails, the body stays empty and the request is still built.
		byte[] body = new byte[0];
		try
		{
			ByteArrayOutputStream ba = new ByteArrayOutputStream();
			EntityEncoder.writeStringField(ba, (byte) -100, email);
			EntityEncoder.writeStringField(ba, (byte) -101, md5Pass);
			if(deviceToken != null) { EntityEncoder.writeStringField(ba, (byte) -103, deviceToken); }

			// verify if there some token to be sent
			String token = DataService.getInstance().getMidletVersion();
			// The app version reported by DataService is sent as field -106 when it is known.
			if(token != null) { EntityEncoder.writeStringField(ba, (byte) -106, token); }

			ba.close();
			body = ba.toByteArray();
		}
		catch(IOException ex)
		{
		}

		return new LoginAction(body);
	}
}
