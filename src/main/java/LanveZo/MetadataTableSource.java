package LanveZo;

import java.util.Hashtable;

/**
 * The source of a SELECT on a metadata table. The connection, the table's names and the layouts
 * are those the statement was analysed with; the result's columns come from that analysis.
 */
public class MetadataTableSource {
  private final QueryAnalyzer analyzer;

  public MetadataTableSource(DriverConnection connection, QueryAnalyzer analyzer, String catalog, String schema, String table,
      Hashtable layouts) {
    this.analyzer = analyzer;
  }

  /** The columns of the result. */
  public ColumnMetadata[] getColumns() {
    return analyzer.getResultColumns();
  }
}
