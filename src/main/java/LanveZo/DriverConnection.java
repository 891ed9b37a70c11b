package LanveZo;

/**
 * The driver's connection as the metadata tables see it: its properties and options, the
 * server's catalogs, schemas, tables, columns, keys, indexes and procedures, the last batch it
 * ran, and its layers.
 */
public interface DriverConnection extends ConnectionBase {

  ConnectionSettings getConnectionSettings();

  ProviderSettings getProviderSettings();

  String[] getPropertyNames();

  String getProperty(String name);

  boolean getBooleanProperty(String name, boolean dflt);

  boolean getBoolean(DriverOption option, boolean dflt);

  String getString(DriverOption option, String dflt);

  /** The option's value as text, or null when it is not set. */
  String getOptionString(DriverOption option);

  Object getOption(DriverOption option);

  /** The option's value as it was set, of whatever type. */
  Object getRawOption(DriverOption option);

  /** True when the driver has the capability (a keyword such as joins or aggs). */
  boolean supports(String capability);

  DatabaseInfo[] getCatalogs() throws Exception;

  SchemaInfo[] getSchemas(String catalog) throws Exception;

  TableInfoList getTables(String catalog, String schema, String table, String[] types, TableQueryOptions options) throws Exception;

  TableInfoList getTablesWithTypeExtension(String catalog, String schema, String table, String[] types, TableQueryOptions options)
      throws Exception;

  TableInfoList getViews(String catalog, String schema, String table) throws DataContextException;

  TableInfoList getTablesAndViews(String catalog, String schema, String table, boolean includeSystemTables) throws DataContextException;

  /** The table's columns with their key flags. */
  KeyedColumnSet getKeyedColumns(String catalog, String schema, String table) throws DataContextException;

  ColumnMetadata[] getColumnDefinitions(String catalog, String schema, String table, ColumnQueryOptions options) throws Exception;

  IndexInfoList getIndexes(String catalog, String schema, String table) throws DataContextException;

  ProcedureInfoList getProcedures(String catalog, String schema, String procedure, boolean includeSystem) throws DataContextException;

  ProcedureColumnList getProcedureParameters(String catalog, String schema, String procedure) throws DataContextException;

  /** Kind 1 gives the table's own (imported) foreign keys, 2 those that reference it (exported). */
  ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int kind) throws Exception;

  String getDefaultCatalog();

  String getDefaultSchema();

  void log(String message, int level);

  /** The last batch the connection ran, or null. */
  BatchContext getBatchContext();

  BatchManager getBatchManager();

  SyncStore getSyncStore();

  /** The session of the server connection, or null when none is open. */
  ConnectionInfo getConnectionInfo();

  /** The top layer of the connection's layer chain, or null when it has none. */
  ConnectionLayer getTopLayer();
}
