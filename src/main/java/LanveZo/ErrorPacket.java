package LanveZo;

/**
 * A server error: its code, SQL state and text.
 */
class ErrorPacket {
	private final int errorCode;
	private final String sqlState;
	private final String message;

	public ErrorPacket(int errorCode, String sqlState, String message) {
		this.errorCode = errorCode;
		this.sqlState = sqlState;
		this.message = message;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getSqlState() {
		return sqlState;
	}

	public String getMessage() {
		return message;
	}

	/** The text as the server sent it. */
	public String getServerMessage() {
		return message;
	}

	/** "[SQL state] message". */
	public String getFullMessage() {
		return "[" + sqlState + "] " + message;
	}
}
