package LanveZo;

/**
 * A statement opened on a metadata provider node.
 */
public class StatementHandle {
}
