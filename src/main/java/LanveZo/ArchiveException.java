package LanveZo;

/**
 * An error of the archive, crypto and stream parts, with a numeric code.
 */
public class ArchiveException extends RuntimeException {

  private final int code;

  public ArchiveException(int code, String message) {
    super(message);
    this.code = code;
  }

  public ArchiveException(Exception cause) {
    super(describe(cause), cause);
    this.code = cause instanceof ArchiveException ? ((ArchiveException) cause).getCode() : 0;
  }

  public int getCode() {
    return code;
  }

  /** The message of an exception, or its class name when it has none. */
  public static String describe(Exception ex) {
    String message = ex.getMessage();
    return message != null ? message : ex.getClass().getName();
  }
}
