package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the sync store of a replication program, which is not part of this library: the
 * replication status records that such a program keeps for a connection, held in memory. The
 * program fills it; sys_syncstatus reads it through SyncStatusReader. A record is a Row with the
 * columns ReplicateId, Query, Source, Destination, Other, LastModTime and LastRunTime (as
 * yyyy-MM-dd HH:mm:ss), AffectedRows, Info and Status.
 */
public class SyncStore {
  private final List<Row> records = new ArrayList<Row>();

  public synchronized void add(Row record) {
    records.add(record);
  }

  public synchronized List<Row> getRecords() {
    return new ArrayList<Row>(records);
  }
}
