package LanveZo;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Writes, or reads back, byte strings each led by a 4-byte big-endian length.
 */
class ByteStream {

	private final ByteArrayOutputStream out;

	private final ByteBuffer in;

	/** A stream to write to. */
	ByteStream() {
		this.out = new ByteArrayOutputStream();
		this.in = null;
	}

	/** A stream reading data. */
	ByteStream(byte[] data) {
		this.out = null;
		this.in = ByteBuffer.wrap(data);
	}

	/** Writes b with its length; null is written as an empty string. */
	void writeBytes(byte[] b) {
		byte[] data = b == null ? new byte[0] : b;
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(data);
	}

	byte[] readBytes() {
		byte[] b = new byte[in.getInt()];
		in.get(b);
		return b;
	}

	byte[] toByteArray() {
		return out.toByteArray();
	}
}
