package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * A command on a MySqlClientConnection. Kind 1 is SQL text, sent as COM_QUERY; kind 4 is a
 * procedure by its quoted name, sent as CALL name(arguments). Parameters are written into the text
 * as literals: kind 1 in place of its "?" markers, kind 4 as the arguments. An output parameter is
 * passed as the user variable @name and selected after the statement, so its value comes back as
 * the last result.
 */
public class Protocol {
	private final String text;
	private final int kind;
	private final MySqlClientConnection connection;
	private final List<Object[]> parameters = new ArrayList<Object[]>();
	private List<String> parts;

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
		String sql = buildSql();
		QueryStat stat = QueryStatsRegistry.start(String.valueOf(connection.getThreadId()), sql);
		try {
			task.setup(connection.getSession(), sql, connection.getLogger());
			task.execute(rs);
		} finally {
			QueryStatsRegistry.finish(stat, Math.max(0, rs.getUpdateCount()));
		}
		connection.setActiveResult(rs);
		return rs;
	}

	/** Runs the command and returns the rows it changed. */
	public int executeUpdate() throws Exception {
		MySqlResultSet rs = executeQuery();
		int count = rs.getUpdateCount();
		rs.close();
		return count;
	}

	/** Runs the command and returns the rows it changed and the last insert id. */
	public QueryOutcome execute() throws Exception {
		MySqlResultSet rs = executeQuery();
		UpdateResult result = new UpdateResult(rs.getUpdateCount(), null, rs.getLastInsertId() == null ? null : rs.getLastInsertId().toString());
		rs.close();
		return result;
	}

	/** The reply itself tells rows from a count, so the statement's type changes nothing here. */
	public void setQueryType(QueryType queryType) {
	}

	/**
	 * Binds the next parameter. Types 1, 2, 3 and 8 (integers) and 16 (BIT, true/false) are written
	 * as numbers, 252 as the X'..' literal it already is, anything else as a quoted string; a null
	 * value is NULL.
	 */
	public void addParameter(String name, int mysqlType, String value) {
		parameters.add(new Object[] { name, Integer.valueOf(mysqlType), value, Boolean.FALSE });
	}

	public void addOutputParameter(String name) {
		parameters.add(new Object[] { name, Integer.valueOf(254), null, Boolean.TRUE });
	}

	/** Splits the SQL text at its "?" markers once, for all the executions that follow. */
	public void prepare() throws Exception {
		parts = new ArrayList<String>();
		SqlStatement.splitAtMarkers(text, parts);
	}

	/**
	 * Runs the command once for each parameter set of the entry and records each count, or the
	 * server's error for that set; the other sets still run.
	 */
	public void executeBatch(BatchEntry entry) throws Exception {
		for (int i = 0; i < entry.getCount(); i++) {
			parameters.clear();
			if (entry.getParameters(i) != null) {
				for (Parameter p : entry.getParameters(i)) {
					if (p.getDirection() == Parameter.OUTPUT) {
						addOutputParameter(p.getName());
					} else {
						addParameter(p.getName(), 254, p.getValue());
					}
				}
			}
			try {
				MySqlResultSet rs = executeQuery();
				entry.setResult(i, rs.getUpdateCount());
				entry.setInsertId(i, (rs.getLastInsertId() == null) ? null : rs.getLastInsertId().toString());
				rs.close();
			} catch (DataContextException e) {
				entry.setException(i, e);
			}
		}
	}

	private String buildSql() throws Exception {
		StringBuilder sql = new StringBuilder();
		List<String> outputs = new ArrayList<String>();
		if (kind == 4) {
			sql.append("CALL ").append(text).append('(');
			for (int i = 0; i < parameters.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(literal(parameters.get(i), outputs));
			}
			sql.append(')');
		} else if (parameters.isEmpty()) {
			sql.append(text);
		} else {
			List<String> pieces = parts;
			if (pieces == null) {
				pieces = new ArrayList<String>();
				SqlStatement.splitAtMarkers(text, pieces);
			}
			if (pieces.size() - 1 != parameters.size()) {
				throw new DataContextException("Statement", "The statement has " + (pieces.size() - 1) + " parameter markers but " + parameters.size() + " parameters.");
			}
			sql.append(pieces.get(0));
			for (int i = 0; i < parameters.size(); i++) {
				sql.append(literal(parameters.get(i), outputs)).append(pieces.get(i + 1));
			}
		}
		for (int i = 0; i < outputs.size(); i++) {
			String name = MysqlDataContext.quoteString(outputs.get(i), "`");
			sql.append(i == 0 ? "; SELECT @" : ", @").append(name).append(" AS ").append(name);
		}
		return sql.toString();
	}

	private static String literal(Object[] parameter, List<String> outputs) {
		String value = (String) parameter[2];
		if (Boolean.TRUE.equals(parameter[3])) {
			outputs.add((String) parameter[0]);
			return "@" + MysqlDataContext.quoteString((String) parameter[0], "`");
		}
		if (value == null) {
			return "NULL";
		}
		switch (((Integer) parameter[1]).intValue()) {
		case 1:
		case 2:
		case 3:
		case 8:
			if (value.trim().matches("-?\\d+")) {
				return value.trim();
			}
			break;
		case 16:
			if (value.trim().matches("(?i)true|false|\\d+")) {
				return value.trim();
			}
			break;
		case 252:
			if (value.matches("(?i)X'([0-9a-f]{2})*'")) {
				return value;
			}
			break;
		default:
			break;
		}
		return "'" + value.replace("\\", "\\\\").replace("'", "''") + "'";
	}
}
