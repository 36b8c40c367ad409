/*
 * Round-trips entities, versions, envelopes and change lists through the encoder and the readers,
 * and checks what the store and its record filter hold afterwards. Many ids, string lengths and
 * blob payloads are made to contain the byte 42, which the class's own comment calls the escape
 * byte, so reading is tried wherever that byte meets a boundary. The class boots the app once so
 * the real EntityStore serves as DataService; its tests then share that store, and two of them set
 * a user on it before storing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The entity model and wire format every sync, login and screen rests on: EntityEncoder writes,
 * SerializedStreamReader/EntityReader/Envelope read back, ChangeList lands in the EntityStore.
 */
public class WireFormatTest {

  /** Ids whose first and last bytes are the escape byte 42, and one that holds only 42s. */
  private static final EntityId ID42 = new EntityId(0x2A0000000000002AL);
  private static final EntityId ONLY42 = new EntityId(0x2A2A2A2A2A2A2A2AL);

  @BeforeClass
  public static void boot() throws Exception {
    AppHarness.boot(); // the real EntityStore as DataService, which EntityReader and Envelope use
  }

  /**
   * Serialises one entity into its own byte array, so several results can be concatenated into one
   * stream.
   */
  private static byte[] write(Entity e) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EntityEncoder.writeEntity(e, out);
    return out.toByteArray();
  }

  /**
   * The caption records the id in decimal, so id 0x2A reads "card 42" and id 0x2A2A reads "card
   * 10794".
   */
  private static Card card(long id) {
    Card c = new Card(new EntityId(id));
    c.setAttribute(CardKind.kindOne, "card " + id);
    return c;
  }

  @Test
  public void cardWithEveryKindOfAttributeReadsBackTheSame() throws Exception {
    Card c = new Card(ID42);
    StringBuffer long42 = new StringBuffer();
    for (int i = 0; i < 42; i++) {
      long42.append('x'); // a writeUTF length of 42
    }
    c.setAttribute(CardKind.kindZero, "*12*");
    c.setAttribute(CardKind.kindOne, long42.toString());
    c.setAttribute(CardKind.kindThree, "");
    // Non-ASCII characters make the written string longer in bytes than in characters.
    c.setAttribute(CardKind.kindFour, "Caf\u00e9 \u20ac");
    c.setAttribute(CardKind.kindTwo, new EntityReference(null, EntityType.IMAGE_ENTITY, ONLY42));
    // A reference with no target id must also come back intact.
    c.setAttribute(CardKind.kindEight, new EntityReference(null, EntityType.BARCODE_IMAGE_ENTITY, null));
    c.setAttribute(CardKind.kindTen, new EntityQuery(null, EntityType.MESSAGE_ENTITY,
        new EntityId[] {new EntityId(42), ID42}));
    c.setAttribute(CardKind.kindEleven, new Byte((byte) 42));

    // readEntity must rebuild a Card, not a generic entity, from the bytes alone.
    Entity r = new EntityReader(write(c)).readEntity(null);

    assertEquals(Card.class, r.getClass());
    assertEquals(ID42, r.getId());
    TypedValue[] kinds = c.getAttributeKinds();
    assertEquals(kinds.length, r.getAttributeKinds().length);
    for (int i = 0; i < kinds.length; i++) {
      Object sent = c.getAttribute(kinds[i]);
      Object got = r.getAttribute(kinds[i]);
      // References and queries are compared through Constrained, by class, target type and
      // properties, rather than with equals.
      if (sent instanceof Constrained) {
        assertEquals(sent.getClass(), got.getClass());
        assertEquals(((Constrained) sent).getTargetType(), ((Constrained) got).getTargetType());
        assertArrayEquals(((Constrained) sent).getProperties(), ((Constrained) got).getProperties());
      } else {
        assertEquals(sent, got);
      }
    }
  }

  @Test
  public void escapeByteAtBlobAndIdBoundariesReadsBack() throws Exception {
    ImageEntity image = new ImageEntity(ONLY42);
    // The blob both starts and ends with 42 and has a zero between them.
    image.setAttribute(BaseTypeCode.DEFAULT, new Blob("*", new byte[] {42, 0, 42}));
    DynamicImagesEntity images = new DynamicImagesEntity(new EntityId(42));
    images.setAttribute(TypeCode.TYPE_0, new Blob("image/png", new byte[] {42, 42}));
    // An empty blob must read back as an empty array, while the slot never set reads back as null.
    images.setAttribute(TypeCode.TYPE_3, new Blob("image/png", new byte[0]));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(write(image));
    out.write(write(images));

    // Both entities are read from one stream, so the reader must stop exactly at the end of the
    // first.
    Entity[] r = new EntityReader(out.toByteArray()).readEntities(null);

    assertEquals(2, r.length);
    assertEquals(ONLY42, r[0].getId());
    assertEquals("*", r[0].getBlob(BaseTypeCode.DEFAULT).getTypeName());
    assertArrayEquals(new byte[] {42, 0, 42}, r[0].getBlob(BaseTypeCode.DEFAULT).getData());
    assertEquals(new EntityId(42), r[1].getId());
    assertArrayEquals(new byte[] {42, 42}, r[1].getBlob(TypeCode.TYPE_0).getData());
    assertArrayEquals(new byte[0], r[1].getBlob(TypeCode.TYPE_3).getData());
    assertNull(r[1].getBlob(TypeCode.TYPE_1));
  }

  /**
   * Builds a real PNG one pixel high; its width identifies which blob a later image came from.
   */
  private static Blob png(int width) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, 1, java.awt.image.BufferedImage.TYPE_INT_RGB),
        "png", out);
    return new Blob("image/png", out.toByteArray());
  }

  /** A version keeps the parts it is made with and finds its equal as a key; dynamic images id 5 shows its fifth image. */
  @Test
  public void versionKeepsItsPartsAndDynamicImageFiveIsTheFifthSlot() throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EntityEncoder.writeVersion(out, new Version(2, 42));
    Version read = new SerializedStreamReader(out.toByteArray()).readVersion();
    assertEquals("2.42", read.toString());
    Hashtable byVersion = new Hashtable();
    // A version built from bytes must equal and hash like the one read back from the int
    // constructor's output, or this lookup gives null.
    byVersion.put(new Version((byte) 2, (byte) 42), "2.42");
    assertEquals("2.42", byVersion.get(read));

    DynamicImagesEntity images = new DynamicImagesEntity(new EntityId(5));
    images.setAttribute(TypeCode.TYPE_3, png(4));
    // Trace: the kind registered under code 4 gets a width-5 image and TYPE_3 a width-4 one; the
    // quinary image must have width 5, so it comes from the code-4 slot and not its neighbour.
    images.setAttribute((TypedValue) TypeCode.getRegistry().get(new Byte((byte) 4)), png(5));
    // A user is set before storing, as storeEntities is called here only after one is in place.
    EntityStore.getSingleton().setUser(new EntityId(8), "me@mail.com", "token", "pass");
    EntityStore.getSingleton().storeEntities(new Entity[] {images});
    assertEquals(5, UserSession.getQuinaryImage().getWidth());
  }

  @Test
  public void envelopeCarriesItsActionsAndRejectsAnotherProtocolVersion() throws Exception {
    // The '*' characters put the same byte into the login strings, the token and the password.
    Action[] sent = new Action[] {LoginAction.buildLogin("me*@mail.com", "*md5*", "device"),
        SyncAction.createFromSettings()};
    byte[] bytes = Envelope.encode(ID42, "token*", "pass*", sent);

    Action[] got = new Envelope(bytes).getAllActions();

    assertEquals(sent.length, got.length);
    for (int i = 0; i < sent.length; i++) {
      assertEquals(sent[i].getClass(), got[i].getClass());
      assertEquals(sent[i].getName(), got[i].getName());
      assertEquals(sent[i].getType(), got[i].getType());
      assertArrayEquals(sent[i].getBody(), got[i].getBody());
    }

    // Only the major version changes, so the rest of the header is still as written when the
    // constructor rejects it.
    bytes[7] = (byte) (Protocol.version.getMajor() + 1); // E 50, E 52, E 14, -100, major
    try {
      new Envelope(bytes);
      fail("an envelope of another protocol version was accepted");
    } catch (InvalidProtocolHeaderException expected) {
    }
  }

  @Test
  public void changeListClearsThenStoresAndPrefixFilterMatchesOneIdOnly() throws Exception {
    EntityStore store = EntityStore.getSingleton();
    // User 7 selects the record store opened further down by its name.
    store.setUser(new EntityId(7), "me@mail.com", "token", "pass");
    ChangeList before = new ChangeList();
    before.addChanges(new Entity[] {card(1)});
    // The first list leaves card 1 stored before the second list arrives.
    assertEquals(1, ChangeList.applyChangeList(before.toByteArray()));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EntityEncoder.writeMarker(out, (byte) 102);
    EntityEncoder.writeMarker(out, (byte) 100);
    // With these three markers ahead of it, the second list must leave only its own cards: card 1
    // is gone and exactly two cards are listed.
    EntityEncoder.writeMarker(out, (byte) 101);
    ChangeList cl = new ChangeList();
    cl.addChanges(new Entity[] {card(0x2A), card(0x2A2A)});
    out.write(cl.toByteArray());
    assertEquals(2, ChangeList.applyChangeList(out.toByteArray()));

    Entity[] cards = store.listEntities(EntityType.CARD);
    assertEquals(2, cards.length);
    Hashtable byId = new Hashtable();
    for (int i = 0; i < cards.length; i++) {
      byId.put(cards[i].getId(), cards[i].getAttribute(CardKind.kindOne));
    }
    assertEquals("card 42", byId.get(new EntityId(0x2A)));
    assertEquals("card 10794", byId.get(new EntityId(0x2A2A)));

    RecordStore rs = RecordStore.openRecordStore("AlvarexTableUser_7", false);
    try {
      // Id 0x2A must match one record even though 0x2A2A also contains the byte 42.
      assertEquals(1, rs.enumerateRecords(new PrefixRecordFilter(EntityType.CARD, new EntityId(0x2A)),
          null, false).numRecords());
      // A null id matches every card record, and the USER type below matches none.
      assertEquals(2, rs.enumerateRecords(new PrefixRecordFilter(EntityType.CARD, null),
          null, false).numRecords());
      assertEquals(0, rs.enumerateRecords(new PrefixRecordFilter(EntityType.USER, null),
          null, false).numRecords());
    } finally {
      // Closed in finally so a failed assertion does not leave the store open for later tests.
      rs.closeRecordStore();
    }
  }

  /**
   * Passes only if setAttribute throws PopulationException; the failure message names the kind
   * that took the value.
   */
  private static void assertRejected(Entity e, TypedValue kind, Object value) {
    try {
      e.setAttribute(kind, value);
      fail("kind " + kind.getKind() + " took " + value);
    } catch (PopulationException expected) {
    }
  }

  @Test
  public void setAttributeRejectsUnknownKindsAndValuesOfAnotherType() {
    Card c = new Card(new EntityId(1));
    // Kind 12 is not one the card registers.
    assertRejected(c, new TypedValue((byte) 12, ValueType.STRING, false), "x");
    assertRejected(c, CardKind.kindZero, new Integer(1));
    assertRejected(c, CardKind.kindEleven, "1");
    // A query is refused where a reference is expected, and the other way round below.
    assertRejected(c, CardKind.kindTwo, new EntityQuery(null, EntityType.IMAGE_ENTITY, null));
    assertRejected(c, CardKind.kindTen, new EntityReference(null, EntityType.MESSAGE_ENTITY, null));
    assertRejected(new EntityRecord(new EntityId(1)), CodedType.messageType, "2");
    // Image data must be a Blob; raw bytes are refused.
    assertRejected(new ImageEntity(new EntityId(1)), BaseTypeCode.DEFAULT, new byte[0]);
    c.setAttribute(CardKind.kindEleven, new Byte((byte) 1));
    // Setting null removes the kind, so the card ends with no kinds at all.
    c.setAttribute(CardKind.kindEleven, null);
    assertNull(c.getAttribute(CardKind.kindEleven));
    assertEquals(0, c.getAttributeKinds().length);
  }

  /** An entity written token by token, with one field. */
  private static void writeRaw(ByteArrayOutputStream out, byte typeCode, long id, byte kind, Object value)
      throws Exception {
    EntityEncoder.writeMarker(out, (byte) 80);
    EntityEncoder.writeMarker(out, (byte) 82);
    EntityEncoder.writeVersion(out, EntityReader.protocolVersion);
    EntityEncoder.writeByteValue(out, typeCode);
    EntityEncoder.writeEntityId(out, new EntityId(id));
    // The card version is written even for the unknown type 99, so only the type code differs.
    EntityEncoder.writeVersion(out, EntityType.CARD.getVersion());
    EntityEncoder.writeMarker(out, (byte) 83);
    EntityEncoder.writeMarker(out, (byte) 86);
    EntityEncoder.writeField(out, kind, value);
    EntityEncoder.writeMarker(out, (byte) 87);
    EntityEncoder.writeMarker(out, (byte) 81);
  }

  @Test
  public void readEntitiesDropsWhatItCannotPopulateAndKeepsTheRest() throws Exception {
    byte cardType = EntityType.CARD.getCode();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    writeRaw(out, cardType, 1, (byte) 1, "kept");
    writeRaw(out, cardType, 2, (byte) 12, "kind the card does not register");
    writeRaw(out, cardType, 3, (byte) 1, new Integer(3));
    writeRaw(out, (byte) 99, 4, (byte) 1, "unknown entity type");
    writeRaw(out, cardType, 5, (byte) 11, new Byte((byte) 1));

    // Entity 2 has an unregistered kind, 3 an Integer under a string kind, and 4 an unknown type;
    // all three are dropped while reading continues past them, leaving 1 and 5 in order.
    Entity[] r = new EntityReader(out.toByteArray()).readEntities(null);

    assertEquals(2, r.length);
    assertEquals(new EntityId(1), r[0].getId());
    assertEquals("kept", r[0].getAttribute(CardKind.kindOne));
    assertEquals(new EntityId(5), r[1].getId());
  }
}
