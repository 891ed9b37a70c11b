package LanveZo;

/**
 * The kind of a literal in generated SQL.
 */
public enum LiteralType {
    NUMBER
}
