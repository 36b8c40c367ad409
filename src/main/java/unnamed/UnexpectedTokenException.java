package unnamed;

/**
 * Thrown when a reader meets a control token it was told not to expect.
 */
public final class UnexpectedTokenException extends SerializationException2
{
    /**
     * Only a message is passed up. No cause is attached.
     */
    public UnexpectedTokenException(String reason)
    {
        super(reason);
    }
}
