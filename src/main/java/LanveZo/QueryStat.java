package LanveZo;

/**
 * One query a connection ran: its id, the connection's id, the SQL, whether it is still running,
 * when it started and how many rows it affected.
 */
public class QueryStat {
  public String id;
  public String connectionId;
  public String sql;
  public boolean running;
  public DateFormatter startTime;
  public long affectedRows;
}
