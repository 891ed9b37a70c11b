package LanveZo;

/**
 * A command on a MySqlClientConnection. Kind 1 is SQL text, sent as COM_QUERY.
 */
public class Protocol {
	private final String text;
	private final int kind;
	private final MySqlClientConnection connection;

	public Protocol(String text, int kind, MySqlClientConnection connection) {
		this.text = text;
		this.kind = kind;
		this.connection = connection;
	}

	/** Sends the SQL and returns its result, header read: rows come through next(). */
	public MySqlResultSet executeQuery() throws Exception {
		MySqlResultSet rs = new MySqlResultSet(this, connection);
		rs.setZeroDateToNull(connection.isZeroDatesToNull());
		QueryExecutor task = new QueryExecutor();
		task.setup(connection.getSession(), text, connection.getLogger());
		task.execute(rs);
		return rs;
	}
}
