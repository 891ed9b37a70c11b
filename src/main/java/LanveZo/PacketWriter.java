package LanveZo;

import java.io.ByteArrayOutputStream;

/**
 * Builds the payload of a client packet and frames it with the 4-byte packet header.
 */
class PacketWriter {
	private final ByteArrayOutputStream payload = new ByteArrayOutputStream();

	public void write(byte[] data) {
		payload.write(data, 0, data.length);
	}

	public void writeByte(int value) {
		payload.write(value);
	}

	/**
	 * The payload as physical packets: 3-byte little-endian length and sequence number, then the
	 * data. A payload of 0xFFFFFF bytes or more is split, and each part takes the next sequence.
	 */
	public byte[] toPacket(byte seq) {
		byte[] data = payload.toByteArray();
		ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 4);
		int offset = 0;
		while (true) {
			int length = Math.min(data.length - offset, 0xFFFFFF);
			out.write(length);
			out.write(length >> 8);
			out.write(length >> 16);
			out.write(seq++);
			out.write(data, offset, length);
			offset += length;
			if (length < 0xFFFFFF) {
				return out.toByteArray();
			}
		}
	}
}
