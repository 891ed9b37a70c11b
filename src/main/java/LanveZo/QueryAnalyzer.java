package LanveZo;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Works out the result columns of a SELECT on a metadata table: the table's layout for *, else
 * the layout's columns the select list names, in its order.
 */
public class QueryAnalyzer {
  private ColumnMetadata[] resultColumns = new ColumnMetadata[0];

  /** The connection is the one the statement runs on; the layouts alone decide the columns. */
  public QueryAnalyzer(DriverConnection connection) {
  }

  /**
   * The layouts are keyed by lowercased table name. A table without a layout gives no columns; a
   * select-list name the layout lacks is an error.
   */
  public void analyze(BatchQuery query, Hashtable layouts) throws Exception {
    DataElement select = query.getSelect();
    ColumnSet layout = select.getTableName() == null ? null : (ColumnSet) layouts.get(select.getTableName().toLowerCase());
    if (layout == null) {
      return;
    }
    if (select.getColumns().isEmpty()) {
      resultColumns = layout.toArray();
      return;
    }
    List<ColumnMetadata> columns = new ArrayList<ColumnMetadata>();
    for (ColumnAlias column : select.getColumns()) {
      int index = layout.indexOf(column.getName(), null);
      if (index < 0) {
        throw new DataContextException("QueryAnalyzer", SqlFunctionException.formatMessage("The column [{0}] does not exist.",
            new Object[] { column.getName() }));
      }
      columns.add(layout.get(index));
    }
    resultColumns = columns.toArray(new ColumnMetadata[columns.size()]);
  }

  public ColumnMetadata[] getResultColumns() {
    return resultColumns;
  }
}
