package LanveZo;

import java.text.MessageFormat;

/**
 * An error raised while evaluating a SQL function.
 */
public class SqlFunctionException extends Exception {

  private SqlFunctionException(String message) {
    super(message);
  }

  /** Builds the exception with the message format filled in ({0}, {1}, ...); the code names the function family. */
  public static SqlFunctionException create(String code, String format, Object[] args) {
    return new SqlFunctionException(MessageFormat.format(format, args));
  }

  /** The message format filled in ({0}, {1}, ...). */
  public static String formatMessage(String format, Object[] args) {
    return MessageFormat.format(format, args);
  }

  /** The message in the user's language; the library has English texts only. */
  public static String localize(String message) {
    return message;
  }
}
