package LanveZo;

/**
 * The kind of a statement, from its first keyword.
 */
public enum QueryType {
    SELECT, INSERT, UPDATE, DELETE, UPSERT, CALL, OTHER
}
