package LanveZo;

/**
 * A failure of a cryptographic operation: a bad key, length or parameter, or data that does not
 * check out.
 */
public class CryptoException extends Exception {

  public CryptoException(String message) {
    super(message);
  }
}
