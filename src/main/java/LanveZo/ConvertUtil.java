package LanveZo;

import java.nio.charset.StandardCharsets;

/**
 * Conversions between strings, bytes and numbers.
 */
final class ConvertUtil {

  private ConvertUtil() {
  }

  /** The ISO-8859-1 bytes of a string: one byte a char. */
  static byte[] stringToBytes(String s) {
    return s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1);
  }

  /** The string of ISO-8859-1 bytes: one char a byte. */
  static String bytesToString(byte[] b) {
    return b == null ? "" : new String(b, StandardCharsets.ISO_8859_1);
  }

  /** Up to eight bytes from {@code off}, big-endian, as a long. */
  static long bytesToLong(byte[] b, int off, int len) {
    long v = 0;
    for (int i = off; i < off + Math.min(len, 8); i++) {
      v = (v << 8) | (b[i] & 0xFF);
    }
    return v;
  }
}
