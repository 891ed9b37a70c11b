package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list of Rows as the result of a SELECT on a metadata table; the rows are those the
 * provider selected, the columns those of the statement's source.
 */
public class RowListReader implements ResultReader {
  private final List<Row> rows = new ArrayList<Row>();
  private final ColumnMetadata[] columns;
  private int position = -1;

  /** The connection and the last argument are kept for callers; reading needs neither. */
  public RowListReader(List rows, DataElement select, DriverConnection connection, Object extra) {
    this.rows.addAll(rows);
    columns = select.getSource() == null ? new ColumnMetadata[0] : select.getSource().getColumns();
  }

  @Override
  public ColumnMetadata[] getColumns() {
    return columns;
  }

  @Override
  public boolean next() {
    if (position < rows.size()) {
      position++;
    }
    return position < rows.size();
  }

  /**
   * The value converted to the type: Boolean for BOOLEAN and BIT, Integer, Short or Long for those
   * integer types, the text for any other; null for a missing value.
   */
  @Override
  public Object getValue(int index, int sqlType) throws Exception {
    if (position < 0 || position >= rows.size()) {
      throw new DataContextException("RowListReader", "There is no current row.");
    }
    String value = rows.get(position).get(columns[index].getName());
    if (value == null) {
      return null;
    }
    switch (sqlType) {
    case java.sql.Types.BOOLEAN:
    case java.sql.Types.BIT:
      return Boolean.valueOf(StringUtil.parseBoolean(value, false));
    case java.sql.Types.INTEGER:
      return Integer.valueOf(value.trim());
    case java.sql.Types.SMALLINT:
      return Short.valueOf(value.trim());
    case java.sql.Types.BIGINT:
      return Long.valueOf(value.trim());
    default:
      return value;
    }
  }

  @Override
  public void close() {
    rows.clear();
  }
}
