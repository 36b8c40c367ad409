/*
 * Reads and writes a byte envelope made of a header, an authentication section and an actions
 * section, each opened and closed by marker bytes. The constructor parses the header and
 * authentication section at once, checks the protocol version against Protocol.version and, unless
 * the envelope is anonymous, collects the user id and both session strings. The same reader stays
 * open for getAllActions, which walks the actions section, turns each action into an Action
 * through HandlerRegistry and then drops the reader, so it works once per envelope. The static
 * encode methods write the layout these two steps read.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class Envelope {

	/**
	 * These arrays are the second arguments to the reader's seek and expect calls during action
	 * parsing; their bytes match markers the encoder writes: 61 closes the actions section, 62
	 * opens an action and 63 closes one.
	 */
	private static final byte[] END_MARKER = new byte[] {61};
	private static final byte[] ACTION_END_MARKER = new byte[] {62, 63, 61};
	private static final byte[] ACTION_TAIL_MARKER = new byte[] {62, 61};

	private Version protocolVersion = null;

	private EntityId userId = null;

	private String mobileSessionToken = null;

	//indicates if this is an anonymous envelope
	private boolean anonymous = false;

	private String mobileSessionInternalPass = null;

	private SerializedStreamReader reader = null;

	// decodes the envelope, leaving the envelope prepared
	// for parsing the individual bodies
	public Envelope(byte[] envelope_data) {

		Constrained.checkNotNull(envelope_data, "data");
		reader = new SerializedStreamReader(envelope_data);

		// Check header
		this.reader.expectEscapedToken((byte) 50);
		boolean versionTokenRead = false;
		try {
			this.reader.expectEscapedToken((byte) 52);
			versionTokenRead = true;
			protocolVersion = reader.readVersion();

			// Versions must be equal, so an envelope written with any other version is refused.
			Version protocol = Protocol.version;
			if (protocol == null) {
				throw new InvalidProtocolHeaderException("could not find the current protocol version");
			} else if (!protocol.equals(protocolVersion)) {
				throw new InvalidProtocolHeaderException(
					"protocol version for entity being read is not compatible with current protocol version");
			}
			//Client type
			byte clientTypeCode = reader.readByte();
			// The client type code is read and passed to AppType.fromCode, but the result is not
			// kept.
			AppType.fromCode(clientTypeCode); 

			// not used:
			reader.readVersion();

			// Can't do anything with this yet (it may not arrive)
			try {
				// The encoder writes the locale only when it is non-null, so a missing locale must
				// not fail the header.
				reader.readString();
			} catch (EscapeException se) {
			}
			this.reader.expectToken((byte) 53, null);
		} catch (InvalidProtocolHeaderException ihe) {
			// Passed through unchanged so the specific header message is not replaced by the
			// generic parse message below.
			throw ihe;
		} catch (SerializationException2 efe) {
			throw new InvalidProtocolHeaderException("could not parse " + 
				(versionTokenRead ? "TOKEN_ENVELOPE_HEADER_END" : "TOKEN_ENVELOPE_HEADER_START"));
		}

		try {
			this.reader.expectEscapedToken((byte) 54);
			byte type = this.reader.readByte();
			// -100 marks an anonymous envelope, as the encoder writes it; any other byte must be
			// followed by the user id and two session strings.
			if (type == -100) {
				anonymous = true;
			} else {
				anonymous = false;
				userId = reader.readId();
				mobileSessionToken= reader.readString();
				mobileSessionInternalPass = reader.readString();
			}

			this.reader.expectToken((byte) 55, null);
		} catch (SerializationException2 efe) {
			// Every parse failure in the authentication section, including a missing credential
			// field, surfaces as this one exception.
			throw new InvalidProtocolAuthenticationException("could not parse TOKEN_ENVELOPE_AUTHENTICATION_START");
		}

		//check authentication header related fields we'll use
		if ( ! anonymous ) {
    		// These checks only catch reads that returned null without throwing; on anonymous
    		// envelopes all three fields stay null.
    		if ( userId == null ) {
    			throw new InvalidProtocolHeaderException("userId could not be found");
    		}
    		if ( mobileSessionToken == null ) {
    			throw new InvalidProtocolHeaderException("mobileSessionToken could not be found");
    		}
    		if ( mobileSessionInternalPass == null ) {
    			throw new InvalidProtocolHeaderException("mobileSessionInternalPass could not be found");
    		}
		}
	}

	// parse the individual identifiers and bodies
	private Action[] parseAllActions() {
		Action[] result = null;
		String a_name;
		byte a_type;
		byte[] a_body;
		boolean found_a;

		// The reader is nulled at the end of the first call, so a second call stops here.
		if (reader == null) {
			throw new IllegalStateException(
				"you can only call parseAllActions()/getAllActions() once for an envelope.");
		}

        Vector actions = new Vector();
		// If the actions section marker is never found, the result is an empty array and the
		// reader is still released.
		found_a = reader.seekToken((byte) 60, null);
		if (found_a) {
			boolean readAction = true;
			while (readAction) {
				// Each pass seeks the next action start, and the loop ends when seekToken reports
				// none.
				readAction = reader.seekToken((byte) 62,
					END_MARKER);
				if (readAction) {
					try {
						this.reader.expectToken((byte) 64,
							ACTION_END_MARKER);
						a_name = reader.readString();
						a_type = reader.readByte();
						this.reader.expectToken((byte) 65,
							ACTION_END_MARKER);

						this.reader.expectToken((byte) 66,
							ACTION_END_MARKER);
						// The body is taken as a raw block ending at marker 67, which is then
						// consumed explicitly before the closing marker 63.
						a_body = this.reader.readBlock((byte) 67,
							ACTION_END_MARKER);
						this.reader.expectEscapedToken((byte) 67);
						this.reader.expectToken((byte) 63,
							ACTION_TAIL_MARKER);

						Action action;
						// Actions with no name, no body or no registered handler are dropped
						// without error, as are actions that fail to parse.
						if ((a_name != null) && (a_body != null)
							&& ((action = HandlerRegistry.getInstance()
								.lookup(a_name, a_type, a_body)) != null)) {
							actions.addElement(action);
						}
					} catch (Exception e) {
						//just drop the action, there's no way to recover it
					}
				}
			}
			reader.seekToken((byte) 61, null);
		}
		reader = null;
		// Copies the collected actions into an array, keeping their order in the envelope.
		int len = actions.size();
		result = new Action[len];
			for (int i = 0; i < len; i++) {
				result[i] = (Action) actions.elementAt(i);
			}

		return result;
	}

	// parse the individual identifiers and bodies
	public final Action[] getAllActions() {
		return parseAllActions();
	}

    public static byte[] encodeSingleAction (LoginAction login) throws IOException {
        // Writes an anonymous envelope, so no credentials are needed.
        return encodeEnvelope(null, null, null, new Action[] { login }, true);
    }

    public static byte[] encode (
        EntityId userId,
        String mobileSessionToken,
        String mobileSessionInternalPass,
        Action[] actions) throws IOException
    {
    	// Writes an authenticated envelope; encodeEnvelope checks that all three credentials are
    	// non-null.
    	return encodeEnvelope(userId, mobileSessionToken, mobileSessionInternalPass, actions, false);
    }

	/**
	 * Output order must mirror the constructor and parseAllActions exactly; null actions are
	 * skipped and a null body yields an empty block between markers 66 and 67.
	 */
	private static byte[] encodeEnvelope(EntityId userId, String mobileSessionToken, 
			String mobileSessionInternalPass, Action[] actions, boolean anonymous) 
	throws IOException {
		Version protocolVersion = Protocol.version;
		AppType senderType = DataService.getInstance().getAppType();
		Version applicationVersion = DataService.getInstance().getApplicationVersion();
		String clientLocale = DataService.getInstance().getLocale();
		
		//ASSERT NULL
        Constrained.checkNotNull(protocolVersion, "protocolVersion");
        Constrained.checkNotNull(senderType, "senderType");
        Constrained.checkNotNull(applicationVersion, "applicationVersion");

        //The stream object is a holder here
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        //Envelope start and header
        EntityEncoder.writeMarker(stream, (byte) 50);
        EntityEncoder.writeMarker(stream, (byte) 52);
        EntityEncoder.writeVersion(stream, protocolVersion);
        EntityEncoder.writeByteValue(stream, senderType.getCode());
        EntityEncoder.writeVersion   (stream, applicationVersion);

        // A null locale is left out entirely, which the constructor accepts when reading.
        if (clientLocale != null) {
        	EntityEncoder.writeString( stream, clientLocale );
        }

        EntityEncoder.writeMarker(stream, (byte) 53);

        //Authentication section
        EntityEncoder.writeMarker(stream, (byte) 54);
        if (anonymous) {
        	EntityEncoder.writeByteValue( stream, (byte) -100);
        } else {
            EntityEncoder.writeByteValue( stream, (byte) -101);
            Constrained.checkNotNull(userId, "userId");
            Constrained.checkNotNull(mobileSessionToken, "mobileSessionToken");
            Constrained.checkNotNull(mobileSessionInternalPass, "mobileSessionInternalPass");
            EntityEncoder.writeEntityId( stream, userId );
            EntityEncoder.writeString( stream, mobileSessionToken );
            EntityEncoder.writeString( stream,  mobileSessionInternalPass );
        }
        EntityEncoder.writeMarker(stream, (byte) 55);

        //Actions section
        EntityEncoder.writeMarker(stream, (byte) 60);
        // A null array, or one holding only nulls, yields an actions section with just its opening
        // and closing markers.
        if (actions != null) {
	        for (Action a : actions) {
	        	if (a == null) {
	        		continue;
	        	}

	        	EntityEncoder.writeMarker (stream, (byte) 62);
		        EntityEncoder.writeMarker (stream, (byte) 64);
		        EntityEncoder.writeString (stream, a.getName());
		        EntityEncoder.writeByteValue (stream, a.getType());
		        EntityEncoder.writeMarker (stream, (byte) 65);
		        EntityEncoder.writeMarker (stream, (byte) 66);
		        byte body[] = a.getBody();
		        if (body != null) {
		        	stream.write(body);
		        }
		        EntityEncoder.writeMarker(stream, (byte) 67);
		        EntityEncoder.writeMarker( stream, (byte) 63);
	        }
        }

        EntityEncoder.writeMarker(stream, (byte) 61);

        //Write the envelope End marker to the buffer, then close the buffer
        //keeping the contents as a bytearray
        EntityEncoder.writeMarker( stream, (byte) 51);
        
        stream.close();
        return stream.toByteArray();
	}
}
