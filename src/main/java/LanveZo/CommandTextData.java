package LanveZo;

/**
 * The command text of a statement.
 */
public interface CommandTextData {
}
