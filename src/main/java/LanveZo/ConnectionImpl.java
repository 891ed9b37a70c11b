package LanveZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A connection's settings as a name/value store that the caller fills; names ignore case. It
 * also owns the value converter of its connections. As the driver's connection its metadata is
 * served by its open MysqlDataContext, and its driver options are read from its settings (a
 * setting named as the option), else from the DialectRegistry.
 */
public class ConnectionImpl implements ConnectionProperties2, ConnectionBase, RecoveryStrategy, DriverConnection, ConnectionSettings,
		ProviderSettings {
	private final Map<String, String[]> properties = new LinkedHashMap<String, String[]>();
	private final ValueConverter converter = ValueConverter.DEFAULT.clone();
	private final BatchManager batchManager = new BatchManager();
	private final SyncStore syncStore = new SyncStore();
	private MysqlDataContext dataContext;

	public void setProperty(String name, String value) {
		properties.put(name.toLowerCase(), new String[] { name, value });
	}

	@Override
	public String getProperty(String name) {
		String[] entry = (name == null) ? null : properties.get(name.toLowerCase());
		return (entry == null) ? null : entry[1];
	}

	@Override
	public String[] getPropertyNames() {
		String[] names = new String[properties.size()];
		int i = 0;
		for (String[] entry : properties.values()) {
			names[i++] = entry[0];
		}
		return names;
	}

	public ValueConverter getConverter() {
		return converter;
	}

	/** The server version known for this connection ("ServerVersion"), or "0". */
	public String getServerVersionText() {
		String version = getProperty("ServerVersion");
		return (version == null) ? "0" : version;
	}

	/**
	 * A call is retried after a reopen only when the connection to the server was lost: the
	 * socket closed, or the server ended the session (killed, or shut down).
	 */
	@Override
	public boolean shouldRecover(Exception error, ParentContext context) {
		for (Throwable t = error; t != null; t = t.getCause()) {
			String message = String.valueOf(t.getMessage());
			if (t instanceof ServerErrorException || t instanceof java.io.IOException || message.contains("The connection has been closed.") || message.contains("Connection was killed")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Records the data context that was opened with these settings; the metadata is read through it.
	 * A short-lived context opened while it is open (columns of an INSERT, a busy connection) does not replace it.
	 */
	void setDataContext(MysqlDataContext dataContext) {
		if (this.dataContext == null || this.dataContext.getSession() == null) {
			this.dataContext = dataContext;
		}
	}

	/** The open data context of this connection; when none is open, one is opened now. */
	public synchronized MysqlDataContext getDataContext() throws Exception {
		if (dataContext == null || dataContext.getSession() == null) {
			new MysqlDataContext(this).open();
		}
		return dataContext;
	}

	@Override
	public ConnectionSettings getConnectionSettings() {
		return this;
	}

	@Override
	public ProviderSettings getProviderSettings() {
		return this;
	}

	@Override
	public boolean getBooleanProperty(String name, boolean dflt) {
		return StringUtil.parseBoolean(getProperty(name), dflt);
	}

	@Override
	public Object getRawOption(DriverOption option) {
		String value = getProperty(option.name());
		return (value == null) ? DialectRegistry.DEFAULT.getRawValue(option) : value;
	}

	@Override
	public String getOptionString(DriverOption option) {
		String value = getProperty(option.name());
		return (value == null) ? DialectRegistry.DEFAULT.getValue(option, null) : value;
	}

	@Override
	public Object getOption(DriverOption option) {
		return getOptionString(option);
	}

	@Override
	public String getString(DriverOption option, String dflt) {
		String value = getOptionString(option);
		return (value == null) ? dflt : value;
	}

	@Override
	public boolean getBoolean(DriverOption option, boolean dflt) {
		return StringUtil.parseBoolean(getOptionString(option), dflt);
	}

	/** True when the capability is one of DriverInfo's keywords, ignoring case. */
	@Override
	public boolean supports(String capability) {
		for (String keyword : DriverInfo.getKeywords().split(",")) {
			if (keyword.trim().equalsIgnoreCase(capability)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public DatabaseInfo[] getCatalogs() throws Exception {
		return getDataContext().getDatabases();
	}

	@Override
	public SchemaInfo[] getSchemas(String catalog) throws Exception {
		return getDataContext().getSchemas(catalog);
	}

	/** The tables; table and types, when given, narrow the list (ignoring case). */
	@Override
	public TableInfoList getTables(String catalog, String schema, String table, String[] types, TableQueryOptions options)
			throws Exception {
		TableInfoList tables = list(getDataContext().getTables(catalog, schema, table), table, types);
		if (options != null && options.sortTables) {
			tables.sort();
		}
		return tables;
	}

	/** MySQL has no table type extensions: the same as getTables. */
	@Override
	public TableInfoList getTablesWithTypeExtension(String catalog, String schema, String table, String[] types,
			TableQueryOptions options) throws Exception {
		return getTables(catalog, schema, table, types, options);
	}

	@Override
	public TableInfoList getViews(String catalog, String schema, String table) throws DataContextException {
		try {
			return list(getDataContext().getViews(catalog, schema, table), table, null);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	@Override
	public TableInfoList getTablesAndViews(String catalog, String schema, String table, boolean includeSystemTables)
			throws DataContextException {
		try {
			List<TableInfo> all = tablesAndViews(catalog, schema, table);
			return list(all.toArray(new TableInfo[all.size()]), table, null);
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	@Override
	public KeyedColumnSet getKeyedColumns(String catalog, String schema, String table) throws DataContextException {
		try {
			return new KeyedColumnSet(getTableColumns(catalog, schema, table));
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	@Override
	public ColumnMetadata[] getColumnDefinitions(String catalog, String schema, String table, ColumnQueryOptions options)
			throws Exception {
		return getTableColumns(catalog, schema, table);
	}

	/** The columns of the table, or of every table and view of the catalog when table is null. */
	@Override
	public ColumnMetadata[] getTableColumns(String catalog, String schema, String table) throws Exception {
		if (table != null) {
			return getDataContext().getColumns(catalog, schema, table);
		}
		List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
		for (TableInfo info : tablesAndViews(catalog, schema, null)) {
			columns.addAll(Arrays.asList(getDataContext().getColumns(info.getCatalog(), info.getSchema(), info.getName())));
		}
		return columns.toArray(new ColumnMetadata[columns.size()]);
	}

	@Override
	public IndexInfoList getIndexes(String catalog, String schema, String table) throws DataContextException {
		try {
			List<IndexInfo> indexes = new ArrayList<IndexInfo>();
			for (TableInfo info : tablesNamed(catalog, schema, table)) {
				indexes.addAll(Arrays.asList(getDataContext().getIndexInfo(info.getCatalog(), info.getSchema(), info.getName())));
			}
			return new IndexInfoList(indexes.toArray(new IndexInfo[indexes.size()]));
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** The procedures; procedure, when given, narrows the list to that name (ignoring case). */
	@Override
	public ProcedureInfoList getProcedures(String catalog, String schema, String procedure, boolean includeSystem)
			throws DataContextException {
		try {
			ProcedureInfoList procedures = new ProcedureInfoList(getDataContext().getProcedures(catalog, schema, procedure));
			if (procedure != null) {
				procedures.filter(0, procedure, "ProcedureName");
			}
			return procedures;
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	@Override
	public ProcedureColumnList getProcedureParameters(String catalog, String schema, String procedure) throws DataContextException {
		try {
			List<ProcedureColumnInfo> parameters = new ArrayList<ProcedureColumnInfo>();
			for (ProcedureInfo info : (procedure != null) ? new ProcedureInfo[] { new ProcedureInfo(catalog, schema, procedure, "PROCEDURE", null, null) }
					: getDataContext().getProcedures(catalog, schema, null)) {
				parameters.addAll(Arrays.asList(getDataContext().getProcedureColumns(info.getCatalog(), info.getSchema(), info.getName())));
			}
			return new ProcedureColumnList(parameters.toArray(new ProcedureColumnInfo[parameters.size()]));
		} catch (Exception e) {
			throw wrap(e);
		}
	}

	/** The foreign keys of the table, or of every table of the catalog when table is null. */
	@Override
	public ForeignKeyInfo[] getForeignKeys(String catalog, String schema, String table, int kind) throws Exception {
		List<ForeignKeyInfo> keys = new ArrayList<ForeignKeyInfo>();
		for (TableInfo info : tablesNamed(catalog, schema, table)) {
			keys.addAll(Arrays.asList(getDataContext().getKeys(info.getCatalog(), info.getSchema(), info.getName(), kind)));
		}
		return keys.toArray(new ForeignKeyInfo[keys.size()]);
	}

	/** The tables, then the views, of the data context. */
	private List<TableInfo> tablesAndViews(String catalog, String schema, String table) throws Exception {
		List<TableInfo> all = new ArrayList<TableInfo>(Arrays.asList(getDataContext().getTables(catalog, schema, table)));
		all.addAll(Arrays.asList(getDataContext().getViews(catalog, schema, table)));
		return all;
	}

	/** The table of that name, or every base table of the catalog when table is null. */
	private TableInfo[] tablesNamed(String catalog, String schema, String table) throws Exception {
		return (table != null) ? new TableInfo[] { new TableInfo(catalog, schema, table, "TABLE", null, null, false, null) }
				: getDataContext().getTables(catalog, schema, null);
	}

	/** The Database setting. */
	@Override
	public String getDefaultCatalog() {
		return getProperty("Database");
	}

	/** MySQL databases are catalogs; there is no default schema. */
	@Override
	public String getDefaultSchema() {
		return null;
	}

	/** Writes to the Logfile setting at the Verbosity setting's level. */
	@Override
	public void log(String message, int level) {
		MessageLogger logger = new MessageLogger();
		logger.setLogFile(getProperty("Logfile"));
		String verbosity = getProperty("Verbosity");
		logger.setVerbosity((verbosity == null) ? 1 : Integer.parseInt(verbosity.trim()));
		logger.log(level, "Connection", message);
	}

	@Override
	public BatchContext getBatchContext() {
		return (dataContext == null) ? null : dataContext.getBatchContext();
	}

	@Override
	public BatchManager getBatchManager() {
		return batchManager;
	}

	@Override
	public SyncStore getSyncStore() {
		return syncStore;
	}

	/** The connection has no layers. */
	@Override
	public ConnectionLayer getTopLayer() {
		return null;
	}

	@Override
	public ConnectionInfo getConnectionInfo() {
		return (dataContext == null) ? null : dataContext.getSession();
	}

	/** The tables of the given name and types; a null name or types does not narrow. */
	private static TableInfoList list(TableInfo[] infos, String table, String[] types) {
		List<TableInfo> kept = new ArrayList<TableInfo>();
		for (TableInfo info : infos) {
			if ((table == null || table.equalsIgnoreCase(info.getName()))
					&& (types == null || Arrays.asList(types).stream().anyMatch(t -> info.getType().equalsIgnoreCase(t)))) {
				kept.add(info);
			}
		}
		return new TableInfoList(kept.toArray(new TableInfo[kept.size()]));
	}

	private static DataContextException wrap(Exception e) {
		return (e instanceof DataContextException) ? (DataContextException) e : new DataContextException("", StringUtil.exceptionMessage(e), e);
	}
}
