/*
 * Checked exception for MySQL failures, thrown bare or with a message.
 */
package LanveZo;

public class MySqlException extends Exception {

  public MySqlException() {}

  public MySqlException(String message) {
    super(message);
  }
}
