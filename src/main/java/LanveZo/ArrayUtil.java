package LanveZo;

/**
 * Array helpers.
 */
final class ArrayUtil {

  private ArrayUtil() {
  }

  /** A copy of len bytes of src from off; throws when src holds fewer. */
  static byte[] slice(byte[] src, int off, int len) {
    byte[] part = new byte[len];
    System.arraycopy(src, off, part, 0, len);
    return part;
  }
}
