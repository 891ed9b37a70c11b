package LanveZo;

/**
 * A logger for debugging output.
 */
public class MessageLogger {
}
