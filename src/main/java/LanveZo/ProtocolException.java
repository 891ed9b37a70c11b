package LanveZo;

/**
 * A protocol or operation error, with the source that raised it.
 */
public class ProtocolException extends Exception {

  private final String source;

  public ProtocolException(String source, String message) {
    super(message);
    this.source = source;
  }

  public String getSource() {
    return source;
  }
}
