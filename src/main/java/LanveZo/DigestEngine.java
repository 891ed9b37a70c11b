package LanveZo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A hash engine over the JDK's MessageDigest of the given name.
 */
class DigestEngine extends HashEngine {
  private final MessageDigest md;

  DigestEngine(String jdkName) throws CryptographicException {
    try {
      this.md = MessageDigest.getInstance(jdkName);
    } catch (NoSuchAlgorithmException ex) {
      throw new CryptographicException("Hash algorithm " + jdkName + " is not supported.");
    }
    this.hashSize = md.getDigestLength() * 8;
  }

  @Override
  protected void update(byte[] buffer, int offset, int length) {
    md.update(buffer, offset, length);
  }

  /** Finishes the digest; MessageDigest starts afresh by itself. */
  @Override
  protected byte[] digest() {
    return md.digest();
  }
}
