/*
 * Computes MD5 digests incrementally: update() streams bytes through the static update, which
 * fills the 64-byte buffer in an Md5Context and runs transform on each full block. digest() pads
 * and length-terminates a copy of that context, then reads the four state words out as 16 bytes.
 */
package unnamed;

/**
 * The project's own MD5 (RFC 1321), since CLDC has no MessageDigest. The running state is kept in
 * an Md5Context; digest() finishes a copy of it, so the running state is left as it is.
 */
public final class DigestEngine {

  private static final int[] SHIFTS = {
    7, 12, 17, 22, 5, 9, 14, 20, 4, 11, 16, 23, 6, 10, 15, 21
  };

  private static final int[] SINES = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee,
    0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be,
    0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa,
    0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed,
    0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c,
    0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05,
    0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039,
    0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1,
    0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
  };

  private final Md5Context context = new Md5Context();

  /**
   * Adds the bytes to the message.
   */
  public void update(byte[] input) {
    update(context, input, input.length);
  }

  /**
   * Returns the 16 byte MD5 of all bytes added so far.
   */
  public byte[] digest() {
    Md5Context fin = new Md5Context(context);
    long bits = fin.count << 3;
    int index = (int) (fin.count & 63);
    // Padding brings the byte count to 56 mod 64 so the 8 length bytes close a block; for example,
    // index 60 gives 60 bytes (total 120), and index 56 gives a full 64.
    byte[] padding = new byte[index < 56 ? 56 - index : 120 - index];
    padding[0] = (byte) 0x80;
    update(fin, padding, padding.length);
    byte[] length = new byte[8];
    for (int i = 0; i < 8; i++) {
      // The bit length goes out least significant byte first.
      length[i] = (byte) (bits >>> (8 * i));
    }
    update(fin, length, 8);
    byte[] out = new byte[16];
    for (int i = 0; i < 16; i++) {
      // Byte i comes from word i >> 2, little-endian, so i = 5 takes bits 8 to 15 of state[1].
      out[i] = (byte) (fin.state[i >> 2] >>> (8 * (i & 3)));
    }
    return out;
  }

  private static void update(Md5Context ctx, byte[] input, int len) {
    // A partly filled block from earlier calls is resumed at this offset.
    int index = (int) (ctx.count & 63);
    ctx.count += len;
    for (int i = 0; i < len; i++) {
      ctx.buffer[index++] = input[i];
      if (index == 64) {
        transform(ctx.state, ctx.buffer);
        index = 0;
      }
    }
  }

  private static void transform(int[] state, byte[] block) {
    int[] x = new int[16];
    for (int i = 0; i < 16; i++) {
      x[i] = (block[4 * i] & 0xff) | ((block[4 * i + 1] & 0xff) << 8)
          | ((block[4 * i + 2] & 0xff) << 16) | (block[4 * i + 3] << 24);
    }
    int a = state[0], b = state[1], c = state[2], d = state[3];
    for (int i = 0; i < 64; i++) {
      int f, g;
      if (i < 16) {
        f = (b & c) | (~b & d);
        g = i;
      } else if (i < 32) {
        f = (d & b) | (~d & c);
        g = (5 * i + 1) & 15;
      } else if (i < 48) {
        f = b ^ c ^ d;
        g = (3 * i + 5) & 15;
      } else {
        f = c ^ (b | ~d);
        g = (7 * i) & 15;
      }
      int sum = a + f + SINES[i] + x[g];
      // The row is the round (i >> 4) and the column is i & 3; for example, i = 17 reads
      // SHIFTS[5].
      int s = SHIFTS[((i >> 4) << 2) | (i & 3)];
      a = d;
      d = c;
      c = b;
      b = b + ((sum << s) | (sum >>> (32 - s)));
    }
    // The block's result is added to the running state, not stored over it.
    state[0] += a;
    state[1] += b;
    state[2] += c;
    state[3] += d;
  }
}
