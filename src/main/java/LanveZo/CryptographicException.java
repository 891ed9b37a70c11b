package LanveZo;

/**
 * A failure inside a hash engine.
 */
public class CryptographicException extends CryptoException {

  public CryptographicException(String message) {
    super(message);
  }
}
