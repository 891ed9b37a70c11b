/*
 * Declares what a data context offers its callers: opening and closing, session and transaction
 * control, catalog lookups that return arrays of info objects, and running statements. Every
 * method throws Exception, so a caller must be ready for any failure.
 */
package LanveZo;

/**
 * A data context: connection lifecycle, session and transaction commands, metadata lookups and
 * statement execution.
 */
public interface ParentContext {
    SqlDialect getDialect();

    boolean isAutoCommit() throws Exception;

    void setAutoCommit(boolean autoCommit) throws Exception;

    void beginTransaction() throws Exception;

    void commit() throws Exception;

    void rollback() throws Exception;

    int getTransactionIsolation() throws Exception;

    void setTransactionIsolation(int level) throws Exception;

    void reset() throws Exception;

    DatabaseInfo[] getDatabases() throws Exception;

    SchemaInfo[] getSchemas(String database) throws Exception;

    TableInfo[] getTables(String database, String schema, String table) throws Exception;

    TableInfo[] getViews(String database, String schema, String table) throws Exception;

    ColumnMetadata[] getColumns(String database, String schema, String table) throws Exception;

    IndexInfo[] getIndexInfo(String database, String schema, String table) throws Exception;

    ProcedureInfo[] getProcedures(String database, String schema, String procedure) throws Exception;

    ProcedureColumnInfo[] getProcedureColumns(String database, String schema, String procedure) throws Exception;

    /**
     * executeDml takes only the request; execute also takes the parameters, in marker order, and
     * an options value. Both return a QueryOutcome.
     */
    QueryOutcome executeDml(QueryRequest queryRequest) throws Exception;

    QueryOutcome execute(QueryRequest queryRequest, ParameterList parameters, int options) throws Exception;

    void testConnection() throws Exception;

    void open() throws Exception;

    void close() throws Exception;

    /**
     * Returns a context of the same interface type.
     */
    ParentContext getParentContext() throws Exception;

    void cancel() throws Exception;
}
