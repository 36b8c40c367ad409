package unnamed;

/**
 * Thrown when the client side meets data or a state it cannot handle.
 */
public class ClientException extends SerializationException2
{
    /**
     * Being a SerializationException2, it is caught by any handler for that type.
     */
    public ClientException(String reason)
    {
        super(reason);
    }
}
