package LanveZo;

import java.text.MessageFormat;

/**
 * An error raised while evaluating a SQL function, with the code of the function family.
 */
public class SqlFunctionException extends Exception {

  private final String code;

  private SqlFunctionException(String code, String message) {
    super(message);
    this.code = code;
  }

  /** Builds the exception with the message format filled in ({0}, {1}, ...). */
  public static SqlFunctionException create(String code, String format, Object[] args) {
    return new SqlFunctionException(code, MessageFormat.format(format, args));
  }

  /** The message format filled in ({0}, {1}, ...). */
  public static String formatMessage(String format, Object[] args) {
    return MessageFormat.format(format, args);
  }

  /** The message in the user's language; the library has English texts only. */
  public static String localize(String message) {
    return message;
  }

  public String getCode() {
    return code;
  }
}
