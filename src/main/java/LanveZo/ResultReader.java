package LanveZo;

/**
 * Reads the rows of a result one at a time.
 */
public interface ResultReader {

  /** The result's columns, in the order getValue indexes them. */
  ColumnMetadata[] getColumns() throws Exception;

  /** Moves to the next row; false when there is none. */
  boolean next() throws Exception;

  /** The current row's value of the column at index, as the java.sql.Types type given. */
  Object getValue(int index, int sqlType) throws Exception;

  void close() throws Exception;
}
