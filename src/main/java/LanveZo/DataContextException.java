package LanveZo;

/**
 * An error of the data context, with the operation that raised it.
 */
public class DataContextException extends Exception {

  private final String source;

  public DataContextException(String source, String message) {
    super(message);
    this.source = source;
  }

  public DataContextException(String source, String message, Throwable cause) {
    super(message, cause);
    this.source = source;
  }

  public String getSource() {
    return source;
  }
}
