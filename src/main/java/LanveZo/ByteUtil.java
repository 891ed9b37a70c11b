package LanveZo;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

/**
 * Helpers for byte buffers.
 */
final class ByteUtil {

  private ByteUtil() {
  }

  /** Writes src to dst in an output encoding: 0 the bytes as they are, 1 Base64. */
  static void encode(ByteBlock src, int encoding, ByteBlock dst) {
    switch (encoding) {
      case 0:
        dst.setBytes(src.getBytes());
        break;
      case 1:
        dst.setBytes(Base64.getEncoder().encode(src.getBytes()));
        break;
      default:
        throw new ArchiveException(101, "Unsupported output encoding.");
    }
  }

  /** Up to four bytes, big-endian. */
  static int readInt(byte[] b, int off, int len) {
    return (int) ConvertUtil.bytesToLong(b, off, len);
  }

  static void fillRandom(BinaryValue target, int count) {
    byte[] b = new byte[count];
    new SecureRandom().nextBytes(b);
    target.setBytes(b);
  }

  static void copyTo(byte[] src, int len, BinaryValue target) {
    target.setBytes(Arrays.copyOf(src, len));
  }
}
