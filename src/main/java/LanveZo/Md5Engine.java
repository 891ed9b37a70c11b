package LanveZo;

/**
 * The MD5 hash engine.
 */
public class Md5Engine extends DigestEngine {
  public Md5Engine() throws CryptographicException {
    super("MD5");
  }
}
