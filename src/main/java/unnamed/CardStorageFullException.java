/*
 * Serialization failure that carries its cause, with the class name as message.
 */
package unnamed;

public final class CardStorageFullException extends SerializationException2 {

    public CardStorageFullException(Throwable e) {
        super("CardStorageFullException", e);
    }
}
