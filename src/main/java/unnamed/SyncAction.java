/*
 * Builds the "sync" actions exchanged with the server and handles their replies.
 * createFromSettings encodes the card width, language, screen and font sizes, plus any present
 * message and favourite strings, as tagged fields into the body of a type 0 request, while
 * create() makes a type -1 action with an empty body. When a type 1 response arrives,
 * parseResponse applies its body as a change list and then resets the shared DataService.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Represents a synchronization with the server.
 *
 */
public final class SyncAction extends Action {
    public static Action create() {
        return new SyncAction();
    }

    /**
     * Yields type -1 with an empty body, the same action create() returns.
     */
    protected SyncAction() {
        this((byte)-1);
    }

    private SyncAction(byte type) {
        super("sync", (byte)-1, new byte[0]);
    }

    private SyncAction(byte request, byte[] body) {
        super("sync", (byte)0, body);
    }

    /**
     * Used by create(name, type, data); aName must equal "sync" exactly, so "Sync" or "SYNC"
     * throws.
     */
    private SyncAction(String aName, byte aType, byte[] aData) {
        super(aName, aType, aData);

        if (!"sync".toLowerCase().equals(aName)) {
            throw new IllegalArgumentException(StringTemplate.format("anonymousAction does not have the correct name. Expected: #0 Actual: #1", "sync", aName));
        }
    }

    public final Action parseResponse(Object contextObject) {
        // Only type 1 responses carry changes; any other type returns null before the context is
        // even checked.
        if (this.type != (byte)1) {
            return null;
        }

        // The context must be a ValueHolder whose value is non-null, otherwise an exception is
        // thrown before any change is applied.
        Constrained.checkNotNull(contextObject, "contextObject");
        if (!(contextObject instanceof ValueHolder)) {
            throw new IllegalArgumentException("contextObject in not instanceof ValueHolder");
        }

        EntityId userId = ((ValueHolder)contextObject).getValue();
        Constrained.checkNotNull(userId, "userId");
        int itemsReceived = ChangeList.applyChangeList(this.body);

        // The reset runs only after the change list has been applied; the method returns null in
        // every case.
        DataService.getInstance().reset();
        new StringBuffer("Foram sincronizados ").append(itemsReceived).append(" objectos com o servidor").toString();

        return null;
    }

    public final Action create(String name, byte type, byte[] data) {
        return new SyncAction(name, type, data);
    }

    public static SyncAction createFromSettings() {
        byte[] data = new byte[0];

        try {
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            // The four fixed fields use tags -100 to -103; the optional strings below use -104 to
            // -106.
            EntityEncoder.writeIntField(bytearrayoutputstream, (byte)-100, DataService.getInstance().getCardWidth());
            EntityEncoder.writeStringField(bytearrayoutputstream, (byte)-101, DataService.getInstance().getLanguageCode());
            EntityEncoder.writeIntField(bytearrayoutputstream, (byte)-102, DataService.getInstance().getMaxScreenSide());
            EntityEncoder.writeIntField(bytearrayoutputstream, (byte)-103, DataService.getInstance().getLabelFontHeight());

            // Read messages and checked and unchecked favourites are optional; a null value omits the
            // field entirely.
            String readMessages = DataService.getInstance().getReadMessages();
            if (readMessages != null) {
                EntityEncoder.writeStringField(bytearrayoutputstream, (byte)-104, readMessages);
            }

            String checkedCards = DataService.getInstance().getFavoriteCheckedCards();
            if (checkedCards != null) {
                EntityEncoder.writeStringField(bytearrayoutputstream, (byte)-105, checkedCards);
            }

            String uncheckedCards = DataService.getInstance().getFavoriteUncheckedCards();
            if (uncheckedCards != null) {
                EntityEncoder.writeStringField(bytearrayoutputstream, (byte)-106, uncheckedCards);
            }
            bytearrayoutputstream.close();

            data = bytearrayoutputstream.toByteArray();
        } catch (IOException ioex) {

        }

        // If encoding throws IOException, the request body is the empty array set at the start.
        return new SyncAction((byte)0, data);
    }
}
