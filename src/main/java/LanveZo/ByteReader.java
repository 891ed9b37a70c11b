package LanveZo;

/**
 * Reads a byte array from front to back. Reading past the end throws DecodeException.
 */
class ByteReader {
	private final byte[] data;
	private int position;

	public ByteReader(byte[] data) {
		this.data = data;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int remaining() {
		return data.length - position;
	}

	/** The next byte as 0 to 255. */
	public int readByte() {
		need(1);
		return data[position++] & 0xff;
	}

	public byte[] readBytes(int count) {
		byte[] b = new byte[Math.max(count, 0)];
		read(b, 0, b.length);
		return b;
	}

	public void read(byte[] target, int offset, int count) {
		need(count);
		System.arraycopy(data, position, target, offset, count);
		position += count;
	}

	private void need(int count) {
		if (count < 0 || position + count > data.length) {
			throw new DecodeException("The packet ends before its data.");
		}
	}
}
