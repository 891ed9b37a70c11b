package LanveZo;

/**
 * A forward cursor over the rows of a result and their columns.
 */
public interface ResultSetBase {
	boolean next() throws Exception;

	boolean moveToPrevious() throws Exception;

	boolean absolute(int row) throws Exception;

	void close() throws Exception;

	ColumnMetadata[] getResultColumns() throws Exception;

	Object getObject(int index) throws Exception;

	/** The value of a column (from 0) as a java.sql.Types code. */
	Object getObjectValue(int index, int targetType) throws Exception;

	int getFieldCount();
}
