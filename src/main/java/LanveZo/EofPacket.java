package LanveZo;

/**
 * An EOF packet: warning count and server status flags.
 */
class EofPacket {
	int warnings;
	int statusFlags;

	public int getStatusFlags() {
		return statusFlags;
	}

	public boolean hasStatusFlag(short flag) {
		return (statusFlags & flag) != 0;
	}
}
