package LanveZo;

/**
 * Sends one SQL text as COM_QUERY and reads the start of the reply.
 */
class QueryExecutor {
	private ConnectionInfo session;
	private String sql;
	private MessageLogger logger;

	public void setup(ConnectionInfo session, String sql, MessageLogger logger) {
		this.session = session;
		this.sql = sql;
		this.logger = logger;
	}

	public void execute(MySqlResultSet ds) throws Exception {
		run(ds, true);
	}

	public void execute(MySqlResultSet ds, boolean wait) throws Exception {
		run(ds, wait);
	}

	/**
	 * With a result set, it is set up on the reply and its header is read; the rows are left to
	 * the caller. Without one, the reply is read to its end and an error reply is thrown.
	 */
	public void run(MySqlResultSet ds, boolean wait) throws Exception {
		MySqlConnection connection = (session == null) ? null : session.getConnection();
		if (connection == null) {
			throw new DataContextException("Query", "The connection is not open.");
		}
		if (logger != null) {
			logger.log(2, "Query", sql);
		}
		PacketWriter buf = new PacketWriter();
		buf.writeByte(0x03);
		buf.write(sql.getBytes(session.getCharset()));
		PacketReader reply = connection.sendPacket(buf.toPacket((byte) 0), true);
		MySqlResultSet result = (ds == null) ? new MySqlResultSet(null, null) : ds;
		result.init(session, reply);
		result.readResultHeader();
		if (ds == null) {
			while (result.checkMoreResults()) {
				continue;
			}
			result.close();
		}
	}
}
