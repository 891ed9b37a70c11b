package LanveZo;

/**
 * An EOF packet: server status flags.
 */
class EofPacket {
	int statusFlags;

	public int getStatusFlags() {
		return statusFlags;
	}

	public boolean hasStatusFlag(short flag) {
		return (statusFlags & flag) != 0;
	}
}
