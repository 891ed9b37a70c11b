package LanveZo;

/**
 * A live connection of the data-access layer.
 */
public interface ConnectionBase {

	/** The columns of the table, with their key flags. */
	ColumnMetadata[] getTableColumns(String catalog, String schema, String table) throws Exception;
}
