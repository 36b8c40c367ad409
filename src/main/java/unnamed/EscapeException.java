package unnamed;

/**
 * Thrown when an expected binary sequence is not found.
 */
public final class EscapeException
    extends ClientException
{
    /**
     * Constructs a binary sequence not found exception with the given reason.
     * 
     * @param reason The reason that explains why this exception occured.
     */
    public EscapeException(String reason)
    {
        // exception message using the given reason
        super(new StringBuffer()
            .append("BinarySequenceNotFoundException: ")
            .append(reason)
            .toString());
    }
}
