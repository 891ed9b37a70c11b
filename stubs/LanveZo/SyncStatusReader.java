package LanveZo;

import java.sql.Timestamp;
import java.util.List;

/**
 * Stand-in for the sync status reader of a replication program, which is not part of this
 * library: walks the records of a SyncStore (see there) that pass a filter.
 */
public class SyncStatusReader {
  private final List<Row> records;
  private FilterExpression filter;
  private int position = -1;

  private SyncStatusReader(List<Row> records) {
    this.records = records;
  }

  /** A reader over the store's records; the connection is the one they were kept for. */
  public static SyncStatusReader open(DriverConnection connection, SyncStore store) {
    return new SyncStatusReader(store.getRecords());
  }

  /** Only records the filter accepts are read; null reads every record. */
  public void setFilter(FilterExpression filter) {
    this.filter = filter;
  }

  public boolean next() throws Exception {
    while (++position < records.size()) {
      if (filter == null || filter.accepts(records.get(position))) {
        return true;
      }
    }
    return false;
  }

  public String getReplicateId() {
    return records.get(position).get("ReplicateId");
  }

  public String getQuery() {
    return records.get(position).get("Query");
  }

  public String getSource() {
    return records.get(position).get("Source");
  }

  public String getDestination() {
    return records.get(position).get("Destination");
  }

  public String getOther() {
    return records.get(position).get("Other");
  }

  public DateFormatter getLastModTime() {
    return time("LastModTime");
  }

  public DateFormatter getLastRunTime() {
    return time("LastRunTime");
  }

  public long getAffectedRows() {
    String value = records.get(position).get("AffectedRows");
    return value == null ? 0 : Long.parseLong(value);
  }

  public String getInfo() {
    return records.get(position).get("Info");
  }

  public String getStatus() {
    return records.get(position).get("Status");
  }

  private DateFormatter time(String name) {
    String value = records.get(position).get(name);
    return value == null ? null : new DateFormatter(Timestamp.valueOf(value));
  }
}
