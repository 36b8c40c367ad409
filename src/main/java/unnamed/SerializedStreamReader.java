package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Provides a mechanism for reading serialized objects.
 */
public final class SerializedStreamReader
{
	/** Escape token */
	private static final byte TOKEN_ESCAPE = 42;

	/** Byte that follows TOKEN_ESCAPE to represent an escaped escape token */
	private static final byte TOKEN_ESCAPED_ESCAPE = 42;

	/**
	 * Field delimiters and the data tokens below are only tokens when they follow TOKEN_ESCAPE.
	 * Unescaped, the same values are ordinary data bytes.
	 */
	private static final byte TOKEN_FIELD_START = 88;
	private static final byte TOKEN_FIELD_END = 89;

	private static final byte TOKEN_STRING_START = 10;
	private static final byte TOKEN_STRING_END = 11;
	private static final byte TOKEN_INT_START = 12;
	private static final byte TOKEN_INT_END = 13;
	private static final byte TOKEN_DATE_START = 14;
	private static final byte TOKEN_DATE_END = 15;
	private static final byte TOKEN_LONG_START = 16;
	private static final byte TOKEN_LONG_END = 17;
	private static final byte TOKEN_BYTE_START = 18;
	private static final byte TOKEN_BYTE_END = 19;
	private static final byte TOKEN_VERSION_START = 20;
	private static final byte TOKEN_VERSION_END = 21;
	private static final byte TOKEN_BLOB_START = 22;
	private static final byte TOKEN_BLOB_END = 23;
	private static final byte TOKEN_RELATION_THIS_TO_ONE_START = 24;
	private static final byte TOKEN_RELATION_THIS_TO_ONE_END = 25;
	private static final byte TOKEN_RELATION_THIS_TO_MANY_START = 26;
	private static final byte TOKEN_RELATION_THIS_TO_MANY_END = 27;

	private static final byte TOKEN_BLOCK_START = 67;
	private static final byte TOKEN_RELATION_ID_START = 84;
	private static final byte TOKEN_RELATION_ID_END = 85;
	private static final byte TOKEN_BLOB_DATA_START = 90;
	private static final byte TOKEN_BLOB_DATA_END = 91;

	/**
	 * Same numeric value as ID_TYPE_BLOB_TYPENAME and ID_TYPE_RELATION_ENTITYTYPE. These tags are
	 * told apart only by the token that opens their block.
	 */
	private static final byte ID_TYPE_VERSION_MAJOR = -100;
	private static final byte ID_TYPE_VERSION_MINOR = -101;
	private static final byte ID_TYPE_BLOB_TYPENAME = -100;
	private static final byte ID_TYPE_RELATION_ENTITYTYPE = -100;
	private static final byte ID_TYPE_RELATION_IDS = -101;

	/** Field start and end tokens */
	private static final byte[] FIELD_TOKENS = new byte[] { TOKEN_FIELD_START, TOKEN_FIELD_END };

	/** Array with possible ValueType values */
	private static final ValueType[] valueTypes = ValueType.values();

	/** Array with possible start tokens (for seek and unexpected element) */
	private static final byte[] startTokens;

	/** Array with possible end tokens (for seek and unexpected element) */
	private static final byte[] endTokens;

	/**
	 * Tables indexed by ValueType.getCode(), so each code must be unique and below
	 * values().length. A ValueType without a token pair throws here, during class initialization.
	 */
	static
	{
		// initialize start tokens table
		byte[] sTokens = new byte[valueTypes.length];
		for (int i = 0, length = valueTypes.length; i < length; i++)
		{
			ValueType t = valueTypes[i];
			if (t == ValueType.STRING)
				sTokens[t.getCode()] = TOKEN_STRING_START;
			else if (t == ValueType.INTEGER)
				sTokens[t.getCode()] = TOKEN_INT_START;
			else if (t == ValueType.DATE)
				sTokens[t.getCode()] = TOKEN_DATE_START;
			else if (t == ValueType.LONG)
				sTokens[t.getCode()] = TOKEN_LONG_START;
			else if (t == ValueType.BYTE)
				sTokens[t.getCode()] = TOKEN_BYTE_START;
			else if (t == ValueType.VERSION)
				sTokens[t.getCode()] = TOKEN_VERSION_START;
			else if (t == ValueType.BLOB)
				sTokens[t.getCode()] = TOKEN_BLOB_START;
			else if (t == ValueType.RELATION_THIS_TO_ONE)
				sTokens[t.getCode()] = TOKEN_RELATION_THIS_TO_ONE_START;
			else if (t == ValueType.RELATION_THIS_TO_MANY)
				sTokens[t.getCode()] = TOKEN_RELATION_THIS_TO_MANY_START;
			else
				throw new SerializationException2("cannot do this for ValueType with id: " + i);
		}
		startTokens = sTokens;

		// initialize end tokens table
		endTokens = buildEndTokens(valueTypes);
	}

	/**
	 * Mirrors the start-token loop of the static initializer. Both must cover the same ValueType
	 * constants, or initialization throws.
	 */
	private static byte[] buildEndTokens(ValueType[] valueTypes)
	{
		byte[] eTokens = new byte[valueTypes.length];
		for (int i = 0, length = valueTypes.length; i < length; i++)
		{
			ValueType t = valueTypes[i];
			if (t == ValueType.STRING)
				eTokens[t.getCode()] = TOKEN_STRING_END;
			else if (t == ValueType.INTEGER)
				eTokens[t.getCode()] = TOKEN_INT_END;
			else if (t == ValueType.DATE)
				eTokens[t.getCode()] = TOKEN_DATE_END;
			else if (t == ValueType.LONG)
				eTokens[t.getCode()] = TOKEN_LONG_END;
			else if (t == ValueType.BYTE)
				eTokens[t.getCode()] = TOKEN_BYTE_END;
			else if (t == ValueType.VERSION)
				eTokens[t.getCode()] = TOKEN_VERSION_END;
			else if (t == ValueType.BLOB)
				eTokens[t.getCode()] = TOKEN_BLOB_END;
			else if (t == ValueType.RELATION_THIS_TO_ONE)
				eTokens[t.getCode()] = TOKEN_RELATION_THIS_TO_ONE_END;
			else if (t == ValueType.RELATION_THIS_TO_MANY)
				eTokens[t.getCode()] = TOKEN_RELATION_THIS_TO_MANY_END;
			else
				throw new SerializationException2("cannot do this for ValueType with id: " + i);
		}
		return eTokens;
	}

	/**
	 * @param serializedStream the stream
	 */
	public SerializedStreamReader(byte[] serializedStream)
	{
		Constrained.checkNotNull(serializedStream, "serializedStream");
		this.data = serializedStream;
	}

	/** Array with serialized objects */
	private byte[] data = null;

	/** Position in data */
	private int position = 0;

	/** The warnings found while reading */
	private Vector warnings = new Vector();

	/**
	 * Positions the reader after the next escaped appearance of the specified token.
	 * 
	 * @param anyTokenToBeFound the token code to look for
	 * @param optionalUnexpectedToken optional unexpected token, useful to detect the error earlier
	 * @return true if the token was found, false otherwise (the position points to the last token or the end of the array, depending on where the error was discovered)
	 */
	public final boolean seekToken(byte anyTokenToBeFound, byte[] optionalUnexpectedToken)
	{
		// Does not throw: a missing token or a hit on an unexpected token returns false.
		return seekAnyToken(new byte[] { anyTokenToBeFound }, false, optionalUnexpectedToken, null, null);
	}

	/**
	 * Moves forward on the data look for the next occurency of the start of a field.
	 * @param startToken not used, TOKEN_FIELD_START is always looked for
	 * @param optionalUnexpected1 any unexpected token
	 * @param optionalUnexpected2 any unexpected token
	 * @return true if the field start was found
	 */
	private boolean seekFieldStart(byte startToken, byte[] optionalUnexpected1, byte[] optionalUnexpected2)
	{
		// startToken is ignored. Only TOKEN_FIELD_START is searched, and both unexpected lists
		// abort the search with false instead of throwing.
		return seekAnyToken(new byte[] { TOKEN_FIELD_START }, false, optionalUnexpected1, optionalUnexpected2, null);
	}
	
	/**
	 * Positions the reader after the next escaped appearance of the specified token. Throws an exception if the token was not found.
	 * 
	 * @param anyTokenToBeFound the token code to look for
	 * @param optionalUnexpectedToken optional unexpected token
	 * @return true if the token was found
	 * @throws UnexpectedTokenException if the optional unexpected token was found. Use method seekToken instead if you don't need an exception.
	 */
	public final boolean expectToken(byte anyTokenToBeFound, byte[] optionalUnexpectedToken)
	{
		return seekAnyToken(new byte[] { anyTokenToBeFound }, true, optionalUnexpectedToken, null, null);
	}

	/**
	 * Positions the reader after the next escaped appearance of the specified token. If the token is not found OR an unexpected token is found then throws an exception.
	 * 
	 * @param anyTokenToBeFound the token code to look for
	 * @param optionalUnexpectedToken1 optional unexpected token
	 * @param optionalUnexpectedToken2 optional unexpected token
	 * @return true if the token was found
	 * @throws UnexpectedTokenException if the optional unexpected token was found. Use method seekToken instead if you don't need an exception.
	 */
	public final boolean seekTokenWithUnexpected(byte anyTokenToBeFound, byte[] optionalUnexpectedToken1, byte[] optionalUnexpectedToken2)
	{
		return seekAnyToken(new byte[] { anyTokenToBeFound }, true, optionalUnexpectedToken1, optionalUnexpectedToken2, null);
	}

	/**
	 * Looks for any of the escaped tokens and positions the reader on its escape token.
	 * 
	 * @param anyTokensToBeFound the tokens to look for
	 * @param optionalUnexpectedToken1 not used
	 * @param optionalUnexpectedToken2 not used
	 * @param optionalUnexpectedToken3 not used
	 * @return true if a token was found
	 */
	public final boolean tryReadField(byte[] anyTokensToBeFound, byte[] optionalUnexpectedToken1, byte[] optionalUnexpectedToken2, byte[] optionalUnexpectedToken3)
	{
		// The position is saved so that a failed backtrack can restore it. A failed seek leaves
		// the position wherever the scan stopped.
		int pos = position;
		if (!seekAnyToken(anyTokensToBeFound, false, null, null, null))
			return false;
		// On success the reader is left on the escape byte of the found token, not after it.
		if (backtrackEscape(pos))
		{
			return true;
		}
		else
		{
			position = pos;
			return false;
		}
	}

	/**
	 * Positions the reader after the next escaped appearance of any of the specified tokens.
	 * 
	 * @param anyTokensToBeFound array with the code to look for
	 * @param exceptionIfNotFound throws an exception if the token was not found
	 * @param optionalUnexpectedToken1 optional unexpected token
	 * @param optionalUnexpectedToken2 optional unexpected token
	 * @param optionalUnexpectedToken3 optional unexpected token
	 * @return true if the token was found, false if it was not found or an optionalUnexpectedToken was found
	 * @throws UnexpectedTokenException if the optional unexpected token was found and exceptionIfNotFound is true.
	 */
	private boolean seekAnyToken(byte[] anyTokensToBeFound, boolean exceptionIfNotFound, byte[] optionalUnexpectedToken1, byte[] optionalUnexpectedToken2, byte[] optionalUnexpectedToken3)
	{
		// The escape byte and the token byte are treated as a pair. A pair like "42 42" is
		// consumed whole, so an escaped escape is never mistaken for an escape followed by a
		// token.
		int length = data.length;

		if (anyTokensToBeFound == null || anyTokensToBeFound.length <= 0)
			throw new IllegalArgumentException("at least one token must be passed in the array anyTokenToBeFound");

		// look for the token
		while (true)
		{
			// When the position is already at or past the end, this block is skipped and the
			// length check below ends the loop.
			if (position < length)
			{
				// skip every byte that is not an escape token
				if (data[position] != TOKEN_ESCAPE)
				{
					position++;
					continue;
				}
				position++;
			}

			// safety check for array length
			if (position >= length)
				break;

			// the escaped byte
			byte b = data[position++];

			// check for unexpected control token
			if (containsByte(b, optionalUnexpectedToken1) || containsByte(b, optionalUnexpectedToken2) || containsByte(b, optionalUnexpectedToken3))
			{
				// Backs up over both the escape and the token byte, so a caller sees the
				// unexpected pair at the current position.
				position -= 2; // revert the logical position increment to point to the unexpected token
				// flag an error so that the caller knows what happened here
				if (exceptionIfNotFound)
					throw new UnexpectedTokenException("unexpected control token found as this point: " + b);
				else
					return false;
			}

			// A pair that is neither unexpected nor wanted is skipped and the scan continues.
			if (containsByte(b, anyTokensToBeFound))
			{
				// one of the escaped tokens was found
				return true;
			}
		}

		// at this point the escaped token was not found since the end of the array was reached
		if (exceptionIfNotFound)
		{
			// With a single token the message shows the byte itself. With several it shows them
			// space separated, for example "10 12".
			if (anyTokensToBeFound.length == 1)
				throw new EscapeException("reached the end of the byte array without finding the escaped byte: " + anyTokensToBeFound[0]);
			else
				throw new EscapeException("reached the end of the byte array without finding the escaped byte: " + joinBytes(anyTokensToBeFound));
		}
		else
			return false;
	}

	private static String joinBytes(byte[] bytes)
	{
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
				buffer.append(' ');
			buffer.append(bytes[i]);
		}
		return buffer.toString();
	}

	/**
	 * A null list counts as empty, so the optional unexpected arguments may be null.
	 */
	private static boolean containsByte(byte b, byte[] bytes)
	{
		if (bytes != null)
		{
			for (int i = 0, length = bytes.length; i < length; i++)
				if (b == bytes[i])
					return true;
			return false;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Gets the escaped byte on the current position
	 * 
	 * @return the byte after TOKEN_ESCAPE
	 * @throws EscapeException if the expected byte was not found at position
	 */
	public final byte readEscapedByte()
	{
		int initialPos = position;
		int length = data.length;

		// Needs at least two bytes left, the escape and the token. On failure the position is
		// unchanged.
		if (length - initialPos >= 2 && data[position] == TOKEN_ESCAPE)
		{
			byte b = data[position + 1];
			position += 2;
			return b;
		}
		else
		{
			position = initialPos;
			throw new EscapeException("could not find any escaped token at this position"); // no token found
		}
	}

	/**
	 * Expects the escaped token on the current position and moves after it.
	 * 
	 * @param anyToken the token expected after TOKEN_ESCAPE
	 * @throws EscapeException if the expected token was not found at position
	 */
	public final void expectEscapedToken(byte anyToken)
	{
		int initialPos = position;
		// matchEscaped advances even on a mismatch, so the saved position is restored below before
		// throwing.
		if (matchEscaped(TOKEN_ESCAPE))
		{
			if (matchEscaped(anyToken))
				return; // found token!
		}
		
		// reached the end of the array or the expected token was not found
		position = initialPos;
		throw new EscapeException("could not find token: " + anyToken);
	}

	/**
	 * Compares the byte on the current position; the pointer is advanced if the position is inside the array.
	 * 
	 * @param expectedByte any byte
	 * @return true if the byte on the current position was equal to the parameter
	 */
	private boolean matchEscaped(byte expectedByte)
	{
		int length = data.length;

		// The post-increment happens even when the bytes differ.
		if (position < length && data[position++] == expectedByte)
		{
			// found token!
			return true;
		}

		// reached the end of the array or the expected token was not found
		return false;
	}

	/**
	 * Attempts to read a field block until the specified endingToken is found. Fields that cannot be read are added as warnings and the search continues.
	 * 
	 * @param endingToken token that will end the attempt to found more fields
	 * @param optionalUnexpectedToken1 unexpected token #1
	 * @param optionalUnexpectedToken2 unexpected token #2
	 * @return the field read, or null if no field could be read
	 */
	public final TaggedValue readFieldUntil(byte endingToken, byte[] optionalUnexpectedToken1, byte[] optionalUnexpectedToken2)
	{
		// defaults parameters [otherwise check the following condition]
		if (optionalUnexpectedToken1 == null && optionalUnexpectedToken2 == null)
			optionalUnexpectedToken1 = new byte[] { endingToken };
		else if (!containsByte(endingToken, optionalUnexpectedToken1) && !containsByte(endingToken, optionalUnexpectedToken2))
			throw new IllegalArgumentException("endingToken must also be in any of the unexpectedTokens array");

		int initialPos = position;
		int lastTagEnd = position;

		final int length = data.length;

		// Each pass either returns or records a warning and continues after a bad field. The loop
		// ends when the seek fails, which happens at the end token, an unexpected token or the end
		// of the array.
		while (seekFieldStart(TOKEN_FIELD_START, optionalUnexpectedToken1, optionalUnexpectedToken2))
		{
			// the seek method stops after an escaped TOKEN_FIELD_START;
			// move back to its escape token and read the field
			if (position - 2 >= initialPos && isEscapedAt(position - 2, TOKEN_FIELD_START))
			{
				position -= 2;
				try
				{
					return readField(null, optionalUnexpectedToken1, optionalUnexpectedToken2, false);
				}
				catch (UnexpectedTokenException ex)
				{
					addWarning("UNEXPECTED_TOKEN");
					return null;
				}
				catch (SerializationException2 ex)
				{
					// A parse error at the end of the data stops the read. Elsewhere the loop
					// resumes at the current position with another seek.
					if (position >= length)
					{
						// the parser reached the end of the array
						addWarning("END_OF_ARRAY_REACHED");
						return null;
					}
					else
					{
						addWarning("FIELD_NOT_READ_PARSE_ERROR");
					}
				}
			}

			lastTagEnd = position;
		}

		// Bytes were consumed after the last field without yielding a field.
		if (position > lastTagEnd)
			addWarning("GARBAGE_BETWEEN_FIELDS");

		if (position >= length)
		{
			// the parser reached the end of the array
			addWarning("END_OF_ARRAY_REACHED");
		}
		else if (position + 1 >= length || (!isEscapedAt(position, endingToken)))
		{
			// the skipped token is not an escaped end token but an unexpected one
			addWarning("UNEXPECTED_TOKEN");
		}

		return null;
	}

	/**
	 * Moves the internal pointer back 2 positions (to the escape token) unless that goes before the start position.
	 * 
	 * @param initialPos start position before the call is made
	 * @return true if the backtacking was successful and the appropiate position was restored
	 */
	private boolean backtrackEscape(int initialPos)
	{
		// Two bytes back is the escape of a token the seek just consumed. The check stops the
		// reader from moving before initialPos.
		if (position - 2 >= initialPos)
		{
			position -= 2;
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Determines if the escape token is at the specified pos followed by valueToBeEscaped.
	 * 
	 * @param pos the position where the escape token should appear
	 * @param valueToBeEscaped value to be considered
	 * @return true if the value is escaped at pos
	 */
	private boolean isEscapedAt(int pos, byte valueToBeEscaped)
	{
		// Out-of-range positions are treated as "not escaped" rather than throwing.
		if (pos + 1 >= data.length)
			return false;
		else if (data[pos] == TOKEN_ESCAPE && data[pos + 1] == valueToBeEscaped)
			return true;
		else
			return false;
	}

	/**
	 * Read a field. The escaped field start token must be at the current position.
	 * 
	 * @param field ignored, a new field is always created
	 * @param optionalUnexpectedToken1 unexpected token 1
	 * @param optionalUnexpectedToken2 unexpected token 2
	 * @param useOptimization not used
	 */
	private TaggedValue readField(TaggedValue field, byte[] optionalUnexpectedToken1, byte[] optionalUnexpectedToken2, boolean useOptimization)
	{
		// The field argument is overwritten. The caller always receives a new instance.
		field = new TaggedValue();

		byte[] unexpected = concat(optionalUnexpectedToken1, optionalUnexpectedToken2);

		// add the field start token and token 81 to the unexpected tokens used while reading the data
		int len = (unexpected == null) ? 0 : unexpected.length;
		// The data readers also stop at a nested field start and at the escaped value 81, in
		// addition to the caller's tokens.
		byte[] unexpectedWithFieldTokens = new byte[len + 2];
		unexpectedWithFieldTokens[0] = TOKEN_FIELD_START;
		unexpectedWithFieldTokens[1] = 81;
		// copy values
		for (int i = 0; i < len; i++)
			unexpectedWithFieldTokens[i + 2] = unexpected[i];

		// loop to ignore warnings
		while (true)
		{
			// The loop retries only when the type byte fails to decode. This call throws if no
			// escaped field start is at the position, so a retry needs the start token again right
			// after the bad type byte.
			expectEscapedToken(TOKEN_FIELD_START);

			// get the type of the field
			try
			{
				// The type is a single byte that may itself be escaped, as the sequence "42 42".
				field.setType(readUnescapedByte());
			}
			catch (EscapeException ex)
			{
				// the type could not be read; add a warning and look for the next field start
				addWarning("FIELD_NOT_READ_PARSE_ERROR");
				continue;
			}

			// try to read the field data
			try
			{
				// look for one of these in the array
				byte[] stopTokens = FIELD_TOKENS;

				ValueType valueType = null;
				int pos = position;
				// Finds the first escaped data start token. The search stops early, returning
				// false, on an unexpected token, a field delimiter or any data end token, which
				// means the field has no data.
				if (!seekAnyToken(startTokens, false, unexpected, stopTokens, endTokens))
				{
					valueType = null;
				}
				else if (backtrackEscape(pos))
				{
					// the position points to the escape token;
					// the start token of the data follows it
					int posData = position + 1; // the next byte after the escape char
					// The value type is found by a reverse lookup in startTokens. The index equals
					// the ValueType code, which the static tables rely on.
					byte thisByte = data[posData];
					for (int i = 0, length = startTokens.length; i < length; i++)
					{
						if (startTokens[i] == thisByte)
						{
							// match found
							valueType = valueTypes[i];
							break;
						}
					}
				}

				if (valueType == null)
					throw new SerializationException2("could not find any value type inside this field");

				field.setValueType(valueType);

				if (valueType == ValueType.STRING)
					field.setData(readStringData(true, unexpectedWithFieldTokens));
				else if (valueType == ValueType.INTEGER)
					field.setData(readIntData(true, unexpectedWithFieldTokens));
				else if (valueType == ValueType.LONG)
					field.setData(readLongData(true, unexpectedWithFieldTokens));
				else if (valueType == ValueType.BYTE)
					field.setData(readByteData(true, unexpectedWithFieldTokens));
				else if (valueType == ValueType.VERSION)
					field.setData(readVersionData(true, unexpectedWithFieldTokens));
				else if (valueType == ValueType.BLOB)
					field.setData(readBlobData(true, unexpectedWithFieldTokens));
				else if (valueType == ValueType.RELATION_THIS_TO_ONE)
					field.setData(readRelationData(false, TOKEN_RELATION_THIS_TO_ONE_START, TOKEN_RELATION_THIS_TO_ONE_END, unexpectedWithFieldTokens));
				else if (valueType == ValueType.RELATION_THIS_TO_MANY)
					field.setData(readRelationData(true, TOKEN_RELATION_THIS_TO_MANY_START, TOKEN_RELATION_THIS_TO_MANY_END, unexpectedWithFieldTokens));
				else
					throw new SerializationException2("Unsupported operation for type: " + valueType);
			}
			catch (UnexpectedTokenException ex)
			{
				// Rethrown unwrapped so readFieldUntil can tell an unexpected token apart from a
				// parse error. The catch below would otherwise wrap it.
				throw ex;
			}
			catch (SerializationException2 ex)
			{
				// Wraps the error with the field type for context. The position is left wherever
				// the failure happened.
				throw new SerializationException2(StringTemplate.format("could not read data for field #0.", Integer.toString(field.getType())), ex);
			}

			// check for the end of field
			try
			{
				expectEscapedToken(TOKEN_FIELD_END);
			}
			catch (SerializationException2 ex)
			{
				throw new SerializationException2(StringTemplate.format("invalid format for field with token #0. expected TOKEN_FIELD_END after data", Integer.toString(field.getType())), ex);
			}

			// all checks succed!
			return field; // >>OK

		} // end of loop
	}

	/**
	 * Combines two arrays. A null or empty array returns the other one.
	 */
	public static byte[] concat(byte[] first, byte[] second)
	{
		// Either input may be returned itself, not a copy, so callers must not modify the result.
		if (first == null)
			return second;

		if (second == null)
			return first;

		int firstLength = first.length;
		int secondLength = second.length;

		if (firstLength == 0)
			return second;

		if (secondLength == 0)
			return first;

		byte[] sum = new byte[firstLength + secondLength];
		int i = 0;
		
		// add the first array
		for (int j = 0; j < firstLength; j++)
			sum[i++] = first[j];
		
		// add the second array
		for (int j = 0; j < secondLength; j++)
			sum[i++] = second[j];

		return sum;
	}

	/**
	 * Reads a byte considering the escape sequence.
	 * @return the byte value
	 */
	private byte readUnescapedByte()
	{
		// validate again the array
		int length = data.length;
		// Decodes one data byte. The pair "42 42" stands for a literal 42, and an escape followed
		// by anything else throws. In that case the position is left back on the escape.
		if (position < length)
		{
			byte b = data[position++];
			if (b == TOKEN_ESCAPE)
			{
				if (position < length)
				{
					b = data[position++];
					if (b != TOKEN_ESCAPED_ESCAPE)
					{
						position -= 2;
						throw new EscapeException("could not apply the escape logic: escaped byte should be TOKEN_ESCAPED_ESCAPE");
					}
				}
				else
				{
					// At the end of the data the position stays past the lone escape byte.
					throw new EscapeException("could not apply the escape logic: end of string");
				}
			}
			return b;
		}
		else
		{
			throw new EscapeException("could not apply the escape logic: end of string");
		}
	}

	/**
	 * Gets a string.
	 * 
	 * @return the string
	 */
	public final String readString()
	{
		return readStringData(false, null);
	}

	/**
	 * Gets a string. The TOKEN_STRING_START escaped token should be located at this position.
	 * 
	 * @param useUnescapedTokens if true, the start token is searched for instead of expected at this position.
	 * @param optionalUnexpectedToken
	 * @return the string
	 */
	private String readStringData(boolean useUnescapedTokens, byte[] optionalUnexpectedToken)
	{
		if (useUnescapedTokens)
		{
			// useUnescapedTokens=true scans forward to the start token. false requires the token
			// at the current position.
			expectToken(TOKEN_STRING_START, optionalUnexpectedToken);
		}
		else
		{
			expectEscapedToken(TOKEN_STRING_START);
		}

		byte[] array;
		try
		{
			// Leaves the position at the start of the string data. readUntilEndToken rewinds after
			// scanning, and the second readBytes pass then advances over the data, leaving the
			// position on the end token's escape.
			array = readUntilEndToken(TOKEN_STRING_END);
			DataInputStream dataStream = new DataInputStream(new ByteArrayInputStream(array));
			// The block must be in DataOutput.writeUTF form: a 2-byte length followed by modified
			// UTF-8.
			String s = dataStream.readUTF();
			dataStream.close();

			expectEscapedToken(TOKEN_STRING_END);

			return s;
		}
		catch (IOException ex)
		{
			throw new SerializationException2("could not find string data", ex);
		}
	}

	/** Reads a byte data block */
	public final byte readByte()
	{
		return readByteData(false, null);
	}

	/** Reads int data. */
	private Integer readIntData(boolean useUnescapedTokens, byte[] optionalUnexpectedToken)
	{
		// Always scans forward, whatever useUnescapedTokens says.
		expectToken(TOKEN_INT_START, optionalUnexpectedToken);

		int value = 1;
		try
		{
			// Four decoded bytes, big-endian as DataInputStream reads them. Escaped escapes count
			// as one byte each.
			DataInputStream dataStream = new DataInputStream(readStream(4));
			value = dataStream.readInt();
			dataStream.close();
			expectEscapedToken(TOKEN_INT_END);

			return new Integer(value);
		}
		catch (IOException ex)
		{
			throw new SerializationException2("could not find int data", ex);
		}
	}
	
	/** Reads long data. */
	private Long readLongData(boolean useUnescapedTokens, byte[] optionalUnexpectedToken)
	{
		// Always scans forward, whatever useUnescapedTokens says.
		expectToken(TOKEN_LONG_START, optionalUnexpectedToken);

		long value = 1;
		try
		{
			// Eight decoded bytes, big-endian.
			DataInputStream dataStream = new DataInputStream(readStream(8));
			value = dataStream.readLong();
			dataStream.close();
			
			expectEscapedToken(TOKEN_LONG_END);
			
			return new Long(value);
		}
		catch (IOException ex)
		{
			throw new SerializationException2("could not find int data", ex);
		}
	}

	/** Reads byte data. */
	private Byte readByteData(boolean useUnescapedTokens, byte[] optionalUnexpectedToken)
	{
		if (useUnescapedTokens)
		{
			expectToken(TOKEN_BYTE_START, optionalUnexpectedToken);
		}
		else
		{
			expectEscapedToken(TOKEN_BYTE_START);
		}

		byte value = 1;
		try
		{
			DataInputStream dataStream = new DataInputStream(readStream(1));
			value = dataStream.readByte();
			dataStream.close();
			expectEscapedToken(TOKEN_BYTE_END);

			return new Byte(value);
		}
		catch (IOException ex)
		{
			throw new SerializationException2("could not find byte data", ex);
		}
	}

	/**
	 * Reads a DataVersion.
	 * 
	 * @return the version
	 */
	public final Version readVersion()
	{
		return readVersionData(false, null);
	}

	/**
	 * Reads a DataVersion.
	 * 
	 * @param useUnescapedTokens
	 * @param optionalUnexpectedToken
	 * @return
	 */
	private Version readVersionData(boolean useUnescapedTokens, byte[] optionalUnexpectedToken)
	{
		if (useUnescapedTokens)
			expectToken(TOKEN_VERSION_START, optionalUnexpectedToken);
		else
			expectEscapedToken(TOKEN_VERSION_START);

		// The layout is: tag MAJOR, major byte, tag MINOR, minor byte, then the escaped end token.
		// Each byte may be escaped.
		byte b;
		
		// read the major
		b = readUnescapedByte();
		if (b != ID_TYPE_VERSION_MAJOR)
			throw new DataSerializationException("ID_TYPE_VERSION_MAJOR was expected. Actual value: " + b);
		byte major = readUnescapedByte();
				
		// read the minor
		b = readUnescapedByte();
		if (b != ID_TYPE_VERSION_MINOR)
			throw new DataSerializationException("ID_TYPE_VERSION_MINOR was expected. Actual value: " + b);
		byte minor = readUnescapedByte();
		
		expectEscapedToken(TOKEN_VERSION_END);
		
		return new Version(major, minor);
	}

	/**
	 * Reads a blob.
	 * 
	 * @param useUnescapedTokens
	 * @param optionalUnexpectedToken
	 * @return
	 */
	private Blob readBlobData(boolean useUnescapedTokens, byte[] optionalUnexpectedToken)
	{
		// Always scans forward, whatever useUnescapedTokens says.
		expectToken(TOKEN_BLOB_START, optionalUnexpectedToken);

		// Passed as unexpected below, so the scan for the blob end stops at a following blob's
		// start instead of running into it.
		byte[] blobTypeToken = new byte[] { TOKEN_BLOB_START };
		
		byte b;
		
		// read the blob name
		b = readUnescapedByte();
		if (b != ID_TYPE_BLOB_TYPENAME)
			throw new DataSerializationException("ID_TYPE_BLOB_TYPENAME was expected. Actual value: " + b);
		// The name must start right here with an escaped TOKEN_STRING_START.
		String name = readStringData(false, null);
				
		// read the separation token
		expectEscapedToken(TOKEN_BLOB_DATA_START);
		
		// read the blob data
		byte[] data = readUntilEndToken(TOKEN_BLOB_DATA_END);				
		
		// read the final token
		expectEscapedToken(TOKEN_BLOB_DATA_END);
		
		// Anything between the data end token and the blob end is skipped. If the end is missing
		// or a blob start comes first, this throws.
		seekTokenWithUnexpected(TOKEN_BLOB_END, optionalUnexpectedToken, blobTypeToken);
		
		try
		{
			return new Blob(name, data);
		}
		catch (Exception ex)
		{
			throw new SerializationException2("could not create a blob instance", ex);
		}
	}

	/**
	 * Reads a relation with the exact format.
	 * 
	 * @param toMany if true a list of ids is returned, otherwise only the first id
	 * @param acceptManyRelations not used
	 * @return
	 */
	private Constrained readRelation(boolean toMany, byte startToken, byte endToken, boolean acceptManyRelations, byte[] optionalUnexpectedToken)
	{
		expectToken(startToken, optionalUnexpectedToken);

		// get the entity relation
		byte b = readUnescapedByte();
		if (b != ID_TYPE_RELATION_ENTITYTYPE)
			throw new DataSerializationException("ID_TYPE_RELATION_ENTITYTYPE was expected. Actual value: " + b);
		byte entityTypeCode = readUnescapedByte();
		// fromCode is expected to return null for an unknown code, which is checked below.
		EntityType entityType = EntityType.fromCode(entityTypeCode);
		if (entityType == null)
			throw new DataSerializationException("Entity type not recognized. Value: " + entityTypeCode);
		
		// get the entity identifiers
		b = readUnescapedByte();
		if (b != ID_TYPE_RELATION_IDS)
			throw new DataSerializationException("ID_TYPE_RELATION_IDS was expected. Actual value: " + b);

		// read ids until throwing an exception (check EscapeException)
		Vector ids = new Vector();
		// The id list ends with the first position that is not an escaped TOKEN_RELATION_ID_START,
		// which makes expectEscapedToken throw and restore the position. An id that fails partway
		// through can leave the position inside it.
		try
		{
			EntityId id;
			while((id = readId()) != null)
				ids.addElement(id);
		}
		catch (EscapeException ex)
		{
			// end reading the ids when found a EscpeException
		}
		
		expectEscapedToken(endToken);

		if (!toMany)
		{
			// read as 1-1 relation
			// a monad (linked entity) 

			// add warning
			if (ids.size() > 1)
			{
				// only one id is taken
				addWarning("MORE_THAN_ONE_RELATION");	
			}
			
			// take the first id
			EntityId id = null;
			// An empty id list makes a to-one reference with a null id.
			if (ids.size() > 0)
				id = (EntityId) ids.elementAt(0);
			
			return new EntityReference(new Constrained(entityType), entityType, id);
		}
		else
		{
			// returns a list of ids (entity query)
			// a functor (entity query)

			return new EntityQuery(new Constrained(entityType), entityType, toEntityIdArray(ids));
		}
	}

	/**
	 * Reads a relation with the exact format.
	 * 
	 * @return
	 */
	private Constrained readRelationData(boolean useUnescapedTokens, byte startToken, byte endToken, byte[] optionalUnexpectedToken)
	{
		// useUnescapedTokens is passed on as toMany. The callers pass true only for the to-many
		// type.
		return readRelation(useUnescapedTokens, startToken, endToken, true, optionalUnexpectedToken);
	}

	/**
	 * Converts the vector of identifiers to an array skipping null values
	 */
	private static EntityId[] toEntityIdArray(Vector v)
	{
		// Two passes: the first counts the non-null entries and the second copies them, so the
		// array is sized exactly.
		if (v == null)
			return new EntityId[0];

		// calculate array size avoiding null values (assuming there are nulls)
		int length = v.size();
		int size = 0;
		for (int i = 0; i < length; i++)
			if (v.elementAt(i) != null)
				size++;

		EntityId[] ids = new EntityId[size];
		
		int j = 0;
		for (int i = 0; i < length; i++)
		{
			EntityId id = (EntityId) v.elementAt(i);
			if (id != null)
				ids[j++] = id;
		}
		
		return ids;
	}

	/**
	 * Reads an id. This should be located just in the beggining of the token.
	 * 
	 * @return the EntityId read
	 * @throws EscapeException if an unescaped element was found at this point.
	 */
	public final EntityId readId()
	{
		long id = 0;
		
		// expect type token
		expectEscapedToken(TOKEN_RELATION_ID_START);
		
		// read data
		try
		{
			// Eight decoded bytes, big-endian. Escaped escapes count as one byte.
			DataInputStream dataStream = new DataInputStream(readStream(8));
			id = dataStream.readLong();
			dataStream.close();
		}
		catch (IOException ex)
		{
			throw new SerializationException2("Could not read data for id at this point.", ex);
		}
		
		expectEscapedToken(TOKEN_RELATION_ID_END);
		
		return new EntityId(id);
	}

	/** Reads a block of bytes considering the escape sequence */
	private ByteArrayInputStream readStream(int length)
	{
		return new ByteArrayInputStream(readBytes(length));
	}

	/**
	 * Reads until it finds the escaped end token. The position is not moved.
	 * 
	 * @param endToken the end token
	 * @return the unescaped block of bytes before the end token
	 */
	private byte[] readUntilEndToken(byte endToken)
	{
		byte b;

		int initialPos = position;
		int length = data.length;
		int startPos = position;
		int escapeChars = 0;

		boolean escaped = false;
		// Stays -1 unless the escaped end token is found. That is how a bad escape is told apart
		// from reaching the end.
		int currentPos = -1;

		while (position < length)
		{
			b = data[position];

			if (escaped)
			{
				escaped = false;
				if (b == endToken)
				{
					// found it; currentPos points to its escape token
					currentPos = position - 1;
					break;
				}
				// A bad escape stops the scan with currentPos still -1, so the code below throws.
				if (b != TOKEN_ESCAPED_ESCAPE)
				{
					// the stream was misplaced
					position--;
					break;
				}
				escapeChars++;
			}
			else if (b == TOKEN_ESCAPE)
			{
				escaped = true;
			}

			position++;
		}

		if (currentPos < 0)
			throw new DataSerializationException("there is an invalid escape inside the data or the endtoken could not be found inside the array");

		// The count of decoded bytes. For example, raw "5 42 42 7" before "42 11" gives 4 - 1 = 3
		// bytes.
		int countJumps = currentPos - startPos - escapeChars;
		// Rewinds so that readBytes decodes the same region again and stops just before the end
		// token.
		position = initialPos;
		return readBytes(countJumps);
	}

	/**
	 * Read a block of bytes considering the escape sequence
	 * 
	 * @param countJumps number of bytes to read once the escape sequences are removed
	 * @return the bytes read
	 */
	private byte[] readBytes(int countJumps)
	{
		// A first cheap check. Escapes can raise the real need by one byte each, which is checked
		// in the loop.
		int length = data.length - position;
		if (length < countJumps)
			throw new DataSerializationException("remaining lenght in the array is less than actually needed");

		byte[] b = new byte[countJumps];

		// bytes needed in the array including the escape tokens
		int needed = countJumps;
		int j = countJumps;
		int i = 0;
		while (j > 0)
		{
			if (data[position] == TOKEN_ESCAPE)
			{
				// Each escape adds one raw byte to what is needed. This check stops the read from
				// going past the array end.
				if (length < ++needed)
				{
					throw new DataSerializationException("remaining lenght in the array is less than actually needed");
				}
				else
				{
					b[i] = data[++position];

					if (b[i] != TOKEN_ESCAPED_ESCAPE)
					{
						position--;
						throw new DataSerializationException("there is an invalid escape inside the data");
					}
				}
			}
			else
			{
				b[i] = data[position];
			}
			
			position++;
			j--;
			i++;
		}

		return b;
	}

	/**
	 * Adds a warning to the list of warnings.
	 * @param warning the description of the warning
	 */
	private void addWarning(String warning)
	{
		if (warning == null)
			warning = "";

		// Each warning is also printed to standard output, not only stored.
		System.out.println("added warning: " + warning);

		warnings.addElement(warning);
	}

	/**
	 * Reads the bytes from the current position up to the next escaped TOKEN_BLOCK_START.
	 * @param escapeToken not used
	 * @return the bytes read, or null if the block start was not found
	 */
	public final byte[] readBlock(byte escapeToken, byte[] optionalUnexpectedToken)
	{
		int pos = position;

		// Only TOKEN_BLOCK_START is searched for, not escapeToken. An unexpected token returns
		// null with the position restored.
		if (!seekToken(TOKEN_BLOCK_START, optionalUnexpectedToken))
		{
			position = pos;
			return null;
		}

		// On success the reader is left on the block start's escape byte. The returned copy holds
		// the raw bytes before it, escapes not decoded.
		if (backtrackEscape(pos) && position >= pos)
		{
			// found! update length
			int length = position - pos;
			byte[] block = new byte[length];
			for (int i = 0; i < length; i++)
				block[i] = data[pos + i];
			return block;
		}

		// could not find the block
		position = pos;
		return null;
	}

}
