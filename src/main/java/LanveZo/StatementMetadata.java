package LanveZo;

/**
 * What a statement is told about itself when it opens.
 */
public interface StatementMetadata {
}
