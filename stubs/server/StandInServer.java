package server;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.BufferedReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import unnamed.Blob;
import unnamed.BaseTypeCode;
import unnamed.Card;
import unnamed.CardKind;
import unnamed.CardTier;
import unnamed.ChangeList;
import unnamed.CodedType;
import unnamed.Entity;
import unnamed.EntityEncoder;
import unnamed.EntityId;
import unnamed.EntityQuery;
import unnamed.EntityRecord;
import unnamed.EntityReference;
import unnamed.EntityType;
import unnamed.EscapeException;
import unnamed.ImageEntity;
import unnamed.LoginForm;
import unnamed.PngImageAsset;
import unnamed.Protocol;
import unnamed.SerializedStreamReader;
import unnamed.TaggedValue;
import unnamed.TypedValue;
import unnamed.UserSession;

/**
 * A small working stand-in for the card-wallet server (CommManager.commUrl), which cannot be had.
 * It listens on 127.0.0.1 and answers POST /_mobilecomm/comm.xhtml for the hosts CommManager names
 * (the app reaches it through the JVM proxy setting, http.proxyHost/http.proxyPort); any other host
 * or path gets 404. Envelopes are read and written with the app's own SerializedStreamReader and
 * EntityEncoder. Every answer is computed from the request and the data file (stubs/data.txt, whose
 * format is described at its top), which is read again on each request; the favourites and read
 * messages a sync sends are written back to it. Session tokens and failed login counts are kept in
 * memory. Run: java -cp target/classes:target/test-classes:target/microemulator.jar
 * server.StandInServer stubs/data.txt 8080
 */
public final class StandInServer implements HttpHandler {

  private static final String PATH = "/_mobilecomm/comm.xhtml";

  /** Failed logins in a row after which an email is refused (answer 2) for LOCK_MILLIS. */
  private static final int MAX_FAILURES = 3;
  private static final long LOCK_MILLIS = 5 * 60 * 1000L;

  private final File dataFile;
  private final HttpServer http;
  /** Account id (String) to {device token, user token} of its last login. */
  private final Hashtable sessions = new Hashtable();
  /** Lower-cased email to {failures in a row, time of the last one}. */
  private final Hashtable failures = new Hashtable();
  private final Random random = new Random();

  private StandInServer(File dataFile, HttpServer http) {
    this.dataFile = dataFile;
    this.http = http;
  }

  /** Starts a server on an ephemeral port of 127.0.0.1 serving the given data file. */
  public static StandInServer start(File dataFile) throws IOException {
    return start(dataFile, 0);
  }

  private static StandInServer start(File dataFile, int port) throws IOException {
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
    StandInServer server = new StandInServer(dataFile, http);
    http.createContext("/", server);
    http.start();
    return server;
  }

  public int getPort() {
    return http.getAddress().getPort();
  }

  public void stop() {
    http.stop(0);
  }

  /** Arguments: the data file and the port. */
  public static void main(String[] args) throws IOException {
    StandInServer server = start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("stand-in server on 127.0.0.1:" + server.getPort() + "; start the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
        + server.getPort());
  }

  public synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      String host = exchange.getRequestHeaders().getFirst("Host");
      if (host != null && host.indexOf(':') >= 0) {
        host = host.substring(0, host.indexOf(':'));
      }
      if (!"POST".equals(exchange.getRequestMethod()) || !PATH.equals(exchange.getRequestURI().getPath())
          || !("www.app.example".equals(host) || "dev42.app.example".equals(host))) {
        reply(exchange, 404, new byte[0]);
        return;
      }
      byte[] answer;
      try {
        answer = answer(readAll(exchange.getRequestBody()));
      } catch (RuntimeException e) {
        e.printStackTrace();
        reply(exchange, 400, new byte[0]);
        return;
      }
      reply(exchange, 200, answer);
    } finally {
      exchange.close();
    }
  }

  private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
    exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      exchange.getResponseBody().write(body);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  /** Reads the client's envelope (as Envelope does) and answers each of its actions. */
  private byte[] answer(byte[] request) throws IOException {
    SerializedStreamReader r = new SerializedStreamReader(request);
    r.expectEscapedToken((byte) 50);
    r.expectEscapedToken((byte) 52);
    if (!Protocol.version.equals(r.readVersion())) {
      throw new IllegalArgumentException("protocol version");
    }
    r.readByte();
    r.readVersion();
    try {
      r.readString();
    } catch (EscapeException e) {
      // no locale
    }
    r.expectToken((byte) 53, null);
    r.expectEscapedToken((byte) 54);
    Data data = new Data(dataFile);
    Hashtable account = null;
    if (r.readByte() != -100) {
      EntityId userId = r.readId();
      String token = r.readString();
      String pass = r.readString();
      String id = String.valueOf(userId.getValue());
      String[] session = (String[]) sessions.get(id);
      if (session != null && session[0].equals(token) && session[1].equals(pass)) {
        account = data.block("account " + id);
      }
    }
    r.expectToken((byte) 55, null);

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EntityEncoder.writeMarker(out, (byte) 50);
    EntityEncoder.writeMarker(out, (byte) 52);
    EntityEncoder.writeVersion(out, Protocol.version);
    EntityEncoder.writeByteValue(out, (byte) 0);
    EntityEncoder.writeVersion(out, Protocol.version);
    EntityEncoder.writeMarker(out, (byte) 53);
    EntityEncoder.writeMarker(out, (byte) 54);
    EntityEncoder.writeByteValue(out, (byte) -100);
    EntityEncoder.writeMarker(out, (byte) 55);
    EntityEncoder.writeMarker(out, (byte) 60);
    boolean refused = false;
    if (r.seekToken((byte) 60, null)) {
      while (r.seekToken((byte) 62, new byte[] {61})) {
        r.expectToken((byte) 64, null);
        String name = r.readString().toLowerCase();
        r.readByte();
        r.expectToken((byte) 65, null);
        r.expectToken((byte) 66, null);
        Hashtable fields = fields(r.readBlock((byte) 67, null));
        r.expectEscapedToken((byte) 67);
        r.expectToken((byte) 63, null);
        byte[] body;
        if ("login".equals(name)) {
          body = login(data, fields);
        } else if (account == null) {
          if (refused) {
            continue;
          }
          refused = true;
          name = "login";
          body = field((byte) -105, new Byte((byte) 1));
        } else if ("sync".equals(name)) {
          body = sync(data, account, fields);
        } else if ("updateappneeded".equals(name)) {
          Hashtable app = data.block("app");
          body = concat(field((byte) -102, app.get("version")), field((byte) -103, app.get("jad")));
        } else {
          continue;
        }
        EntityEncoder.writeMarker(out, (byte) 62);
        EntityEncoder.writeMarker(out, (byte) 64);
        EntityEncoder.writeString(out, name);
        EntityEncoder.writeByteValue(out, (byte) 1);
        EntityEncoder.writeMarker(out, (byte) 65);
        EntityEncoder.writeMarker(out, (byte) 66);
        out.write(body);
        EntityEncoder.writeMarker(out, (byte) 67);
        EntityEncoder.writeMarker(out, (byte) 63);
      }
    }
    EntityEncoder.writeMarker(out, (byte) 61);
    EntityEncoder.writeMarker(out, (byte) 51);
    return out.toByteArray();
  }

  /** The fields of an action body, tag (Byte) to value. */
  private static Hashtable fields(byte[] body) {
    Hashtable fields = new Hashtable();
    SerializedStreamReader r = new SerializedStreamReader(body == null ? new byte[0] : body);
    TaggedValue tv;
    while ((tv = r.readFieldUntil((byte) 51, null, null)) != null) {
      fields.put(new Byte(tv.getType()), tv.getData());
    }
    return fields;
  }

  private static byte[] field(byte tag, Object value) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EntityEncoder.writeField(out, tag, value);
    return out.toByteArray();
  }

  private static byte[] concat(byte[] a, byte[] b) {
    return SerializedStreamReader.concat(a, b);
  }

  /** Checks the email and the password hash (LoginForm.hashPassword) against the data file. */
  private byte[] login(Data data, Hashtable fields) throws IOException {
    String email = String.valueOf(fields.get(new Byte((byte) -100))).trim();
    String hash = String.valueOf(fields.get(new Byte((byte) -101)));
    String key = email.toLowerCase();
    long now = System.currentTimeMillis();
    long[] failed = (long[]) failures.get(key);
    if (failed != null && failed[0] >= MAX_FAILURES && now - failed[1] < LOCK_MILLIS) {
      return field((byte) -105, new Byte((byte) 2));
    }
    String id = null;
    Vector accounts = data.headers("account");
    for (int i = 0; i < accounts.size(); i++) {
      Hashtable account = data.block((String) accounts.elementAt(i));
      if (key.equals(String.valueOf(account.get("email")).toLowerCase())
          && hash.equals(LoginForm.hashPassword((String) account.get("password")))) {
        id = ((String) accounts.elementAt(i)).substring("account ".length());
        email = (String) account.get("email");
      }
    }
    if (id == null) {
      if (failed == null || now - failed[1] >= LOCK_MILLIS) {
        failed = new long[2];
        failures.put(key, failed);
      }
      failed[0]++;
      failed[1] = now;
      return field((byte) -105, new Byte(failed[0] >= MAX_FAILURES ? (byte) 2 : (byte) 1));
    }
    failures.remove(key);
    String[] session = (String[]) sessions.get(id);
    Object device = fields.get(new Byte((byte) -103));
    String[] fresh = new String[] {session != null && session[0].equals(device) ? session[0] : newToken(), newToken()};
    sessions.put(id, fresh);
    return concat(concat(field((byte) -102, new Long(Long.parseLong(id))), field((byte) -103, fresh[0])),
        concat(field((byte) -104, fresh[1]), field((byte) -100, email)));
  }

  private String newToken() {
    return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
  }

  /**
   * Applies the read messages (-104) and the checked (-105) and unchecked (-106) favourites the app
   * sends to the data file, then answers a change list that clears the app's store and stores the
   * account's user, cards, images and messages. Images are as wide as the card width (-100) asks.
   */
  private byte[] sync(Data data, Hashtable account, Hashtable fields) throws IOException {
    String accountId = String.valueOf(account.get("#id"));
    Vector read = split((String) account.get("read"), ",");
    Vector sentRead = split((String) fields.get(new Byte((byte) -104)), "||");
    for (int i = 0; i < sentRead.size(); i++) {
      if (!read.contains(sentRead.elementAt(i))) {
        read.addElement(sentRead.elementAt(i));
      }
    }
    data.set("account " + accountId, "read", join(read));
    Vector cards = new Vector();
    Vector headers = data.headers("card");
    for (int i = 0; i < headers.size(); i++) {
      if (accountId.equals(data.block((String) headers.elementAt(i)).get("account"))) {
        cards.addElement(headers.elementAt(i));
      }
    }
    for (int pinned = 1; pinned >= 0; pinned--) {
      Vector ids = split((String) fields.get(new Byte((byte) (pinned == 1 ? -105 : -106))), "||");
      for (int i = 0; i < ids.size(); i += 2) {
        if (cards.contains("card " + ids.elementAt(i))) {
          data.set("card " + ids.elementAt(i), "pinned", String.valueOf(pinned));
        }
      }
    }
    data.save();

    Object width = fields.get(new Byte((byte) -100));
    int w = width instanceof Integer ? ((Integer) width).intValue() : 140;
    Vector entities = new Vector();
    EntityId[] cardIds = new EntityId[cards.size()];
    for (int i = 0; i < cards.size(); i++) {
      Hashtable c = data.block((String) cards.elementAt(i));
      EntityId id = new EntityId(Long.parseLong((String) c.get("#id")));
      cardIds[i] = id;
      Card card = new Card(id);
      setString(card, CardKind.kindZero, c.get("number"));
      setString(card, CardKind.kindOne, c.get("name"));
      setString(card, CardKind.kindThree, pairs((String) c.get("info")));
      setString(card, CardKind.kindFour, c.get("company"));
      setString(card, CardKind.kindFive, c.get("tags"));
      setString(card, CardKind.kindSix, c.get("expiry"));
      setString(card, CardKind.kindSeven, pairs((String) c.get("messagedata")));
      setString(card, CardKind.kindNine, c.get("caption"));
      card.setAttribute(CardKind.kindEleven, new Byte("1".equals(c.get("pinned")) ? (byte) 1 : (byte) 0));
      ImageEntity image = new ImageEntity(id);
      image.setAttribute(BaseTypeCode.DEFAULT, new Blob("image/png", png(w, w * 636 / 1000, (String) c.get("color"), null)));
      entities.addElement(image);
      card.setAttribute(CardKind.kindTwo, new EntityReference(null, EntityType.IMAGE_ENTITY, id));
      EntityId barcodeId = "-1".equals(c.get("barcode")) ? new EntityId(-1) : id;
      PngImageAsset barcode = new PngImageAsset(barcodeId);
      // the id -1 image (no bars) is still sent: the app offers the barcode and then shows its "number not valid" alert
      barcode.setAttribute(BaseTypeCode.DEFAULT, new Blob("image/png", png(w, w / 3, "ffffff", barcodeId == id ? (String) c.get("number") : null)));
      entities.addElement(barcode);
      card.setAttribute(CardKind.kindEight, new EntityReference(null, EntityType.BARCODE_IMAGE_ENTITY, barcodeId));
      Vector messages = split((String) c.get("messages"), ",");
      EntityId[] messageIds = new EntityId[messages.size()];
      for (int j = 0; j < messageIds.length; j++) {
        Hashtable m = data.block("message " + messages.elementAt(j));
        if (m == null) {
          continue;
        }
        messageIds[j] = new EntityId(Long.parseLong((String) messages.elementAt(j)));
        EntityRecord message = new EntityRecord(messageIds[j]);
        setString(message, CodedType.name, m.get("text"));
        message.setAttribute(CodedType.messageType, "discount".equals(m.get("type")) ? CodedType.ZERO : CodedType.ONE);
        setString(message, CodedType.sentDate, m.get("sent"));
        setString(message, CodedType.expiryDate, m.get("expires"));
        message.setAttribute(CodedType.active, new Byte(read.contains(messages.elementAt(j)) ? (byte) 1 : (byte) 0));
        entities.addElement(message);
      }
      card.setAttribute(CardKind.kindTen, new EntityQuery(null, EntityType.MESSAGE_ENTITY, messageIds));
      entities.addElement(card);
    }
    UserSession user = new UserSession(new EntityId(Long.parseLong(accountId)));
    setString(user, CardTier.email, account.get("email"));
    user.setAttribute(CardTier.cards, new EntityQuery(null, EntityType.CARD, cardIds));
    entities.addElement(user);

    Entity[] all = new Entity[entities.size()];
    entities.copyInto(all);
    ChangeList changes = new ChangeList();
    changes.addChanges(all);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    EntityEncoder.writeMarker(out, (byte) 102);
    EntityEncoder.writeMarker(out, (byte) 100);
    EntityEncoder.writeMarker(out, (byte) 101);
    out.write(changes.toByteArray());
    return out.toByteArray();
  }

  private static void setString(Entity entity, TypedValue kind, Object value) {
    if (value != null && ((String) value).length() > 0) {
      entity.setAttribute(kind, value);
    }
  }

  /** "key=value; key=value" in the data file to the pair separators Card.getExtraInfo reads. */
  private static String pairs(String list) {
    if (list == null) {
      return null;
    }
    Vector items = split(list, ";");
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.size(); i++) {
      String item = (String) items.elementAt(i);
      int eq = item.indexOf('=');
      sb.append(i > 0 ? ";|,.'|;" : "").append(item.substring(0, eq).trim()).append("=,.'=").append(item.substring(eq + 1).trim());
    }
    return sb.toString();
  }

  private static Vector split(String s, String separator) {
    Vector items = new Vector();
    int start = 0;
    while (s != null && start <= s.length()) {
      int end = s.indexOf(separator, start);
      if (end < 0) {
        end = s.length();
      }
      String item = s.substring(start, end).trim();
      if (item.length() > 0) {
        items.addElement(item);
      }
      start = end + separator.length();
    }
    return items;
  }

  private static String join(Vector items) {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < items.size(); i++) {
      sb.append(i > 0 ? ", " : "").append(items.elementAt(i));
    }
    return sb.toString();
  }

  /** A PNG filled with the colour (RRGGBB); with digits, a bar for each one. */
  private static byte[] png(int width, int height, String color, String digits) throws IOException {
    BufferedImage image = new BufferedImage(Math.max(width, 1), Math.max(height, 1), BufferedImage.TYPE_INT_RGB);
    Graphics g = image.getGraphics();
    g.setColor(new Color(Integer.parseInt(color == null ? "808080" : color, 16)));
    g.fillRect(0, 0, image.getWidth(), image.getHeight());
    g.setColor(Color.black);
    for (int i = 0, x = 2; digits != null && i < digits.length() && x < image.getWidth(); i++, x += 4) {
      int d = Character.digit(digits.charAt(i), 10);
      g.fillRect(x, 0, d % 3 + 1, image.getHeight());
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }

  /**
   * The data file as lines: a block starts with a header line "TYPE ID" (or a lone "TYPE"), its
   * lines after it are "key: value"; '#' and blank lines are skipped.
   */
  private static final class Data {
    private final File file;
    private final Vector lines = new Vector();
    private boolean changed = false;

    Data(File file) throws IOException {
      this.file = file;
      BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
      try {
        String line;
        while ((line = in.readLine()) != null) {
          lines.addElement(line);
        }
      } finally {
        in.close();
      }
    }

    private static boolean isHeader(String line) {
      String t = line.trim();
      return t.length() > 0 && !t.startsWith("#") && t.indexOf(':') < 0;
    }

    /** The headers of the blocks of this type, in file order. */
    Vector headers(String type) {
      Vector result = new Vector();
      for (int i = 0; i < lines.size(); i++) {
        String line = ((String) lines.elementAt(i)).trim();
        if (isHeader(line) && (line.equals(type) || line.startsWith(type + " "))) {
          result.addElement(normal(line));
        }
      }
      return result;
    }

    private static String normal(String header) {
      Vector words = split(header, " ");
      return words.size() > 1 ? words.elementAt(0) + " " + words.elementAt(1) : (String) words.elementAt(0);
    }

    private int find(String header) {
      for (int i = 0; i < lines.size(); i++) {
        String line = (String) lines.elementAt(i);
        if (isHeader(line) && normal(line).equals(header)) {
          return i;
        }
      }
      return -1;
    }

    /** The block's values by key, its id under "#id"; null if there is no such block. */
    Hashtable block(String header) {
      int at = find(header);
      if (at < 0) {
        return null;
      }
      Hashtable values = new Hashtable();
      if (header.indexOf(' ') > 0) {
        values.put("#id", header.substring(header.indexOf(' ') + 1));
      }
      for (int i = at + 1; i < lines.size() && !isHeader((String) lines.elementAt(i)); i++) {
        String line = ((String) lines.elementAt(i)).trim();
        int colon = line.indexOf(':');
        if (!line.startsWith("#") && colon > 0) {
          values.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
        }
      }
      return values;
    }

    /** Sets (or adds) the key's line in the block. */
    void set(String header, String key, String value) {
      int at = find(header);
      String set = value.length() > 0 ? key + ": " + value : key + ":";
      for (int i = at + 1; i < lines.size() && !isHeader((String) lines.elementAt(i)); i++) {
        String line = ((String) lines.elementAt(i)).trim();
        if (line.startsWith(key + ":")) {
          changed |= !line.equals(set);
          lines.setElementAt(set, i);
          return;
        }
      }
      lines.insertElementAt(set, at + 1);
      changed = true;
    }

    /** Writes the lines back if set changed any. */
    void save() throws IOException {
      if (!changed) {
        return;
      }
      Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
      try {
        for (int i = 0; i < lines.size(); i++) {
          out.write((String) lines.elementAt(i));
          out.write('\n');
        }
      } finally {
        out.close();
      }
    }
  }
}
