package LanveZo;

/**
 * An OK packet: affected rows, last insert id, status flags and warnings.
 */
class ResultPacketInfo {
	private final long affectedRows;
	private final long insertId;
	private final int statusFlags;
	private final int warnings;

	public ResultPacketInfo(long affectedRows, long insertId, int statusFlags, int warnings) {
		this.affectedRows = affectedRows;
		this.insertId = insertId;
		this.statusFlags = statusFlags;
		this.warnings = warnings;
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
