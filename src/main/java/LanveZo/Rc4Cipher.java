package LanveZo;

/**
 * RC4 keystream, written out because the JDK's RC4 neither shows its state nor takes keys longer
 * than 128 bytes.
 */
final class Rc4Cipher {
  private final int[] s = new int[256];
  private int i;
  private int j;

  void setKey(byte[] key) {
    for (int k = 0; k < 256; k++) {
      s[k] = k;
    }
    j = 0;
    for (i = 0; i < 256; i++) {
      j = (j + s[i] + (key[i % key.length] & 0xff)) & 0xff;
      swap();
    }
    i = 0;
    j = 0;
  }

  void nextBytes(byte[] out) {
    for (int n = 0; n < out.length; n++) {
      i = (i + 1) & 0xff;
      j = (j + s[i]) & 0xff;
      swap();
      out[n] = (byte) s[(s[i] + s[j]) & 0xff];
    }
  }

  /** A copy of the current permutation. */
  int[] getState() {
    return s.clone();
  }

  private void swap() {
    int t = s[i];
    s[i] = s[j];
    s[j] = t;
  }
}
