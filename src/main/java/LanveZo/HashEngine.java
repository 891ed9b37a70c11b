package LanveZo;

/**
 * Base of the hash engines. Data goes in through transformBlock and transformFinalBlock; the
 * last one finishes the hash, keeps the digest in output (read with HashValues.getHash) and
 * starts the engine afresh through initEngines().
 */
public abstract class HashEngine {
  /** The digest size in bits. */
  protected int hashSize;

  /** The last finished digest. */
  protected byte[] output;

  /** Returns the engine for a hash name; "SHA1" is SHA-1. */
  public static HashEngine create(String name) throws CryptographicException {
    if ("SHA1".equals(name)) {
      return new DigestEngine("SHA-1");
    }
    throw new CryptographicException("Hash algorithm " + name + " is not supported.");
  }

  protected abstract void update(byte[] buffer, int offset, int length) throws CryptographicException;

  protected abstract byte[] digest() throws CryptographicException;

  /** Starts the hash afresh; called after each finished digest. */
  public void initEngines() throws CryptographicException {
  }

  /** Hashes length bytes and copies them to out at outOffset unless out is null. */
  public int transformBlock(byte[] in, int offset, int length, byte[] out, int outOffset)
      throws CryptographicException {
    update(in, offset, length);
    if (out != null && (out != in || outOffset != offset)) {
      System.arraycopy(in, offset, out, outOffset, length);
    }
    return length;
  }

  /** Hashes the last length bytes, finishes the digest and returns a copy of the bytes. */
  public byte[] transformFinalBlock(byte[] in, int offset, int length)
      throws CryptographicException {
    update(in, offset, length);
    this.output = digest();
    initEngines();
    byte[] copy = new byte[length];
    System.arraycopy(in, offset, copy, 0, length);
    return copy;
  }
}
