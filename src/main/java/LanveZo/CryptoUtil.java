package LanveZo;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * Helpers of the OpenPGP parts: random bytes, hashes by their RFC 4880 numbers, text.
 */
final class CryptoUtil {

  /** JDK names of the hash algorithms, indexed by the RFC 4880 §9.4 number. */
  private static final String[] HASH_NAMES = {
    null, "MD5", "SHA-1", "RIPEMD160", null, null, null, null,
    "SHA-256", "SHA-384", "SHA-512", "SHA-224" };

  private static final SecureRandom RANDOM = new SecureRandom();

  private CryptoUtil() {
  }

  static void appendRandom(DataBuffer out, int n) {
    byte[] b = new byte[n];
    RANDOM.nextBytes(b);
    out.appendBytes(b, n);
  }

  static String errorMessage(int code) {
    return code == 105 ? "Invalid or missing data." : "Error " + code + ".";
  }

  /** Appends the UTF-8 bytes of s. */
  static void appendString(DataBuffer out, String s) {
    out.writeBytes(s.getBytes(StandardCharsets.UTF_8));
  }

  static String hashAlgorithmName(int id) {
    return (id >= 0 && id < HASH_NAMES.length && HASH_NAMES[id] != null) ? HASH_NAMES[id] : "Unknown (" + id + ")";
  }

  static HashContext createHash(int id) throws CryptoException {
    try {
      return new HashContext(MessageDigest.getInstance(hashAlgorithmName(id)));
    } catch (NoSuchAlgorithmException ex) {
      throw new CryptoException("Hash algorithm " + hashAlgorithmName(id) + " is not supported.");
    }
  }

  static void updateHash(HashContext hash, byte[] b, int len) {
    hash.digest.update(b, 0, len);
  }

  static void updateHashRange(HashContext hash, byte[] b, int off, int len) {
    hash.digest.update(b, off, len);
  }

  /** Finishes the hash, keeps its digest in the context and copies it to out at off. */
  static void finishHash(HashContext hash, byte[] out, int off) {
    hash.result = hash.digest.digest();
    System.arraycopy(hash.result, 0, out, off, hash.result.length);
  }

  /** Appends the digest that finishHash kept. */
  static void appendDigest(HashContext hash, DataBuffer out) {
    out.appendBytes(hash.result, hash.result.length);
  }

  /** Appends len bytes of b as upper-case hex text. */
  static void appendHex(byte[] b, int len, DataBuffer out) {
    out.appendText(HexFormat.of().withUpperCase().formatHex(b, 0, len));
  }
}
