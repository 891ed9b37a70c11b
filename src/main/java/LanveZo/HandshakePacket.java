package LanveZo;

/**
 * The server's greeting (protocol 10), as read by PacketUtil.parseHandshake.
 */
class HandshakePacket {
	String serverVersion;
	int threadId;
	int serverCapabilities;
	int charsetIndex;
	String authPluginName;
	byte[] authPluginData;

	public int getServerCapabilities() {
		return serverCapabilities;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	public int getThreadId() {
		return threadId;
	}

	/** The collation id of the server's default character set. */
	public int getCharsetIndex() {
		return charsetIndex;
	}

	public String getAuthPluginName() {
		return authPluginName;
	}

	public byte[] getAuthPluginData() {
		return authPluginData;
	}
}
