package LanveZo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the queries connections run, for sys_querystats. A query is recorded when it starts and
 * marked done with its affected row count when it ends.
 */
final class QueryStatsRegistry {
  private static final List<QueryStat> stats = new ArrayList<QueryStat>();
  private static long lastId;

  private QueryStatsRegistry() {
  }

  /** Records a query that starts now; its id is the next number. */
  static synchronized QueryStat start(String connectionId, String sql) {
    QueryStat stat = new QueryStat();
    stat.id = String.valueOf(++lastId);
    stat.connectionId = connectionId;
    stat.sql = sql;
    stat.running = true;
    stat.startTime = new DateFormatter(new Timestamp(System.currentTimeMillis()));
    stats.add(stat);
    return stat;
  }

  static synchronized void finish(QueryStat stat, long affectedRows) {
    stat.running = false;
    stat.affectedRows = affectedRows;
  }

  /** The recorded queries of the connection with the id; a null connection id or id matches any. */
  static synchronized QueryStat[] getStats(String connectionId, String id) {
    List<QueryStat> found = new ArrayList<QueryStat>();
    for (QueryStat stat : stats) {
      if ((connectionId == null || connectionId.equals(stat.connectionId)) && (id == null || id.equals(stat.id))) {
        found.add(stat);
      }
    }
    return found.toArray(new QueryStat[found.size()]);
  }
}
