package LanveZo;

import java.util.Arrays;

/**
 * A growable array of bytes.
 */
class ByteBuffer {
	private byte[] data = new byte[64];
	private int length = 0;

	ByteBuffer() {
	}

	int length() {
		return length;
	}

	byte[] toByteArray() {
		return Arrays.copyOf(data, length);
	}

	void set(byte[] bytes) {
		length = 0;
		appendAll(bytes);
	}

	void append(byte b) {
		ensure(1);
		data[length++] = b;
	}

	void appendAll(byte[] bytes) {
		append(bytes, 0, bytes != null ? bytes.length : 0);
	}

	void append(byte[] bytes, int off, int len) {
		ensure(len);
		System.arraycopy(bytes, off, data, length, len);
		length += len;
	}

	/** The bytes from off to off + len, one char a byte (ISO-8859-1). */
	String getString(int off, int len) {
		return ConvertUtil.bytesToString(Arrays.copyOfRange(data, off, off + len));
	}

	void remove(int off, int len) {
		System.arraycopy(data, off + len, data, off, length - off - len);
		length -= len;
	}

	/** The index of the first CR LF pair, or -1. */
	int indexOfCrlf() {
		for (int i = 0; i + 1 < length; i++) {
			if (data[i] == 13 && data[i + 1] == 10) {
				return i;
			}
		}
		return -1;
	}

	private void ensure(int more) {
		if (length + more > data.length) {
			data = Arrays.copyOf(data, Math.max(data.length * 2, length + more));
		}
	}
}
