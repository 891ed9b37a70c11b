package LanveZo;

import java.util.List;

/**
 * A batch a connection ran: its statement, target table, id, and one result Row a batch row,
 * with Success, ErrorMessage, ErrorStatusCode and the values of the row's key columns.
 */
public class BatchContext {
  private final BatchQuery query;
  private final QualifiedName table;
  private final String batchId;
  private final List<Row> results;

  public BatchContext(BatchQuery query, QualifiedName table, String batchId, List<Row> results) {
    this.query = query;
    this.table = table;
    this.batchId = batchId;
    this.results = results;
  }

  public BatchQuery getQuery() {
    return query;
  }

  public QualifiedName getTable() {
    return table;
  }

  public String getBatchId() {
    return batchId;
  }

  public List<Row> getResults() {
    return results;
  }
}
