/*
 * Holds MD5 hashing state: four chaining words set to the standard initial values, a
 * processed-length count and a 64-byte block buffer; the copy constructor clones all three.
 */
package unnamed;

final class Md5Context {

  int[] state;
  long count;
  byte[] buffer = new byte[64];

  public Md5Context() {
    count = 0;
    state = new int[4];
    state[0] = 0x67452301;
    state[1] = 0xefcdab89;
    state[2] = 0x98badcfe;
    state[3] = 0x10325476;
  }

  public Md5Context(Md5Context src) {
    this();
    for (int i=0;i<buffer.length;i++) {
       buffer[i] = src.buffer[i];
    }
    for (int i=0;i<state.length;i++) {
      state[i] = src.state[i];
    }
    count = src.count;
  }

}
