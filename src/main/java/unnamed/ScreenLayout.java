package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The measured screen and the spacing derived from it, plus the small string, byte and array
 * helpers the other classes share.
 */
public final class ScreenLayout {
  public final int screenWidth;
  public final int screenHeight;
  /** Gap above and below the search field in the top bar; also the scrollbar width (at least 4). */
  public final int rowHeight;
  public final int borderWidth;
  /** Horizontal gap between a card image and its text. */
  public final int margin;
  /** Vertical gap between a card image and its text. */
  public final int padding;

  public ScreenLayout(int w, int h) {
    screenWidth = w;
    screenHeight = h;
    // For 240x320 this is min(240, 320) / 40 = 6; for 128x160 it is 3, raised to 4.
    rowHeight = Math.max(4, Math.min(w, h) / 40);
    borderWidth = 1;
    // For a width of 240 this is 5; below 144 it stays at 2.
    margin = Math.max(2, w / 48);
    // For a height of 320 this is 4; below 160 it stays at 1.
    padding = Math.max(1, h / 80);
  }

  /**
   * Splits s at each occurrence of the literal separator sep; empty pieces are kept. Null or an
   * empty string gives an empty array.
   */
  public static String[] splitString(String s, String sep) {
    if (s == null || s.length() == 0) return new String[0];
    Vector parts = new Vector();
    int start = 0;
    int pos;
    // sep must not be empty: indexOf("", start) returns start every time, so start never moves and
    // the loop never ends.
    while ((pos = s.indexOf(sep, start)) >= 0) {
      parts.addElement(s.substring(start, pos));
      start = pos + sep.length();
    }
    // The tail after the last separator is always added, so "a;b;" gives {"a", "b", ""} and a
    // string without sep gives itself alone.
    parts.addElement(s.substring(start));
    String[] r = new String[parts.size()];
    parts.copyInto(r);
    return r;
  }

  /**
   * Splits s into records at recSep and each record into {key, value} at the first kvSep; a
   * record without kvSep gives a one-element row.
   */
  public static String[][] splitPairs(String s, String recSep, String kvSep) {
    String[] records = splitString(s, recSep);
    String[][] r = new String[records.length][];
    for (int i = 0; i < records.length; i++) {
      // Only the first kvSep splits, so "k=v=w" with "=" gives {"k", "v=w"}.
      int pos = records[i].indexOf(kvSep);
      if (pos < 0) r[i] = new String[] { records[i] };
      else r[i] = new String[] { records[i].substring(0, pos), records[i].substring(pos + kvSep.length()) };
    }
    return r;
  }

  /** Reads the stream to its end, chunk bytes at a time. */
  public static byte[] readAllBytes(InputStream in, int chunk) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[chunk];
    int n;
    // read returns -1 only at the end. chunk must be above zero, or read returns 0 forever.
    while ((n = in.read(buffer, 0, chunk)) >= 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  /** A copy of the first n bytes of data (all of it when shorter). */
  public static byte[] truncateBytes(byte[] data, int n) {
    // n must not be negative.
    byte[] r = new byte[Math.min(n, data.length)];
    System.arraycopy(data, 0, r, 0, r.length);
    return r;
  }

  /** The elements of v as an Entity array, nulls kept. */
  public static Entity[] toEntityArray(Vector v) {
    Entity[] r = new Entity[v.size()];
    v.copyInto(r);
    return r;
  }

  /** True when s is not empty and holds only digits. */
  public static boolean isInteger(String s) {
    if (s == null || s.length() == 0) return false;
    for (int i = 0; i < s.length(); i++) {
      // Character.isDigit also accepts non-ASCII digits. No sign or length check is done, so "-1"
      // fails and a true result may still not fit an int or long.
      if (!Character.isDigit(s.charAt(i))) return false;
    }
    return true;
  }

  /** Parses "a;b" into {a, b}; null when s is not two longs joined by ";". */
  public static long[] parseLongPair(String s) {
    String[] parts = splitString(s, ";");
    // Null, an empty string and a string with no ";" or more than one ";" all end here.
    if (parts.length != 2) return null;
    try {
      // Spaces around each number are allowed: " 3 ; 4 " gives {3, 4}.
      return new long[] { Long.parseLong(parts[0].trim()), Long.parseLong(parts[1].trim()) };
    } catch (NumberFormatException ex) {
      return null;
    }
  }
}
