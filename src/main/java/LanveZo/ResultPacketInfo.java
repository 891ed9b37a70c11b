package LanveZo;

/**
 * An OK packet: affected rows, last insert id and status flags.
 */
class ResultPacketInfo {
	private final long affectedRows;
	private final long insertId;
	private final int statusFlags;

	public ResultPacketInfo(long affectedRows, long insertId, int statusFlags) {
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.statusFlags = statusFlags;
	}

	public int getUpdateCount() {
		return (int) affectedRows;
	}

	public int getInsertId() {
		return (int) insertId;
	}

	public boolean hasStatusFlag(short flag) {
		return (statusFlags & flag) != 0;
	}
}
