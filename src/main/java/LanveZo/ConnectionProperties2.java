package LanveZo;

/**
 * The settings of a live connection, by name (names ignore case).
 */
public interface ConnectionProperties2 {
	/** The value, or null when the setting is not set. */
	String getProperty(String name);

	/** The names of the settings that are set. */
	String[] getPropertyNames();

	/** The columns of a table, read through a data context of these settings of its own. */
	default ColumnMetadata[] loadColumns(String catalog, String schema, String table) throws Exception {
		MysqlDataContext context = new MysqlDataContext(this);
		context.open();
		try {
			return context.getColumns(catalog, schema, table);
		} finally {
			context.close();
		}
	}
}
