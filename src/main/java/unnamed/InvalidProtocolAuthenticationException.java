package unnamed;

/**
 * This exception represents an invalid protocol authentication.
 */
public final class InvalidProtocolAuthenticationException
    extends ClientException
{
    /**
     * Constructs an invalid protocol authentication exception.
     * 
     * @param reason The reason appended to the exception message.
     */
    public InvalidProtocolAuthenticationException(String reason)
    {
        // exception message using the given reason
        super(new StringBuffer()
            .append("InvalidProtocolAuthenticationException:")
            .append(reason)
            .toString());
    }
}
