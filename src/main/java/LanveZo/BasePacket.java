package LanveZo;

import java.nio.ByteBuffer;

/**
 * Base of the packets. On the wire a packet is one type octet, one flags octet, a 4-byte
 * big-endian payload length and the payload.
 */
class BasePacket {

	private int type;

	private int flags;

	private byte[] payload = new byte[0];

	public int getFlags() {
		return flags;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setType(int type) {
		this.type = type;
	}

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	public byte[] encode() {
		return ByteBuffer.allocate(6 + payload.length).put((byte) type).put((byte) flags)
				.putInt(payload.length).put(payload).array();
	}

	public void decode(byte[] src) {
		ByteBuffer in = ByteBuffer.wrap(src);
		type = in.get() & 0xFF;
		flags = in.get() & 0xFF;
		payload = new byte[in.getInt()];
		in.get(payload);
	}
}
