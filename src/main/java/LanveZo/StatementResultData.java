package LanveZo;

/**
 * Where a statement's results go.
 */
public interface StatementResultData {
}
