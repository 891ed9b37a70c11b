package LanveZo;

/**
 * A required argument was null.
 */
public class ArgumentNullException extends IllegalArgumentException {

  public ArgumentNullException(String paramName) {
    super("Value cannot be null: " + paramName);
  }
}
