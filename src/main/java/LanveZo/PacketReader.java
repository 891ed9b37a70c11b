package LanveZo;

import java.util.LinkedList;

/**
 * The packets of one server reply, in order and with their 4-byte headers. When its queue is
 * empty it waits for more from the connection.
 */
class PacketReader {
	private final MySqlConnection owner;
	private final LinkedList<byte[]> packets = new LinkedList<byte[]>();

	public PacketReader(MySqlConnection owner) {
		this.owner = owner;
	}

	public void addPacket(byte[] packet) {
		packets.add(packet);
	}

	public LinkedList getPackets() {
		return packets;
	}

	/** The next packet. It waits for the server whatever the flag says. */
	public byte[] readPacket(boolean wait) throws ProtocolException {
		while (packets.isEmpty()) {
			if (owner == null) {
				throw new ProtocolException("Receiving", "No expected response packet from server.");
			}
			packets.addAll(owner.receiveReply().getPackets());
		}
		return packets.removeFirst();
	}

	public byte[] readPacket(boolean wait, boolean single) throws ProtocolException {
		return readPacket(wait);
	}

	/** Hands a packet that has been read back to the connection's flow control. */
	public void releasePacket(byte[] packet) {
		if (owner != null) {
			owner.releasePacket(packet);
		}
	}

	public void close() {
		packets.clear();
	}
}
