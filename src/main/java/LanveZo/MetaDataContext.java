package LanveZo;

/**
 * Lookups of open cursors and statements by id, and foreign keys of a table.
 */
public interface MetaDataContext {
    QueryOutcome findCursor(String cursorId) throws Exception;

    QueryOutcome findStatement(String statementId) throws Exception;

    /** keyType 2 gives the keys that reference the table; any other value the table's own. */
    ForeignKeyInfo[] getKeys(String database, String schema, String table, int keyType) throws Exception;
}
