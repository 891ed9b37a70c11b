package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps released byte arrays so that a later array of the same length can be reused.
 */
class ByteArrayCache {
	private final List<byte[]> arrays = new ArrayList<byte[]>();

	public synchronized void clear() {
		arrays.clear();
	}

	public synchronized void recycle(byte[] array) {
		arrays.add(array);
	}

	/** An array of exactly the given length. */
	public synchronized byte[] obtain(int length) {
		for (int i = 0; i < arrays.size(); i++) {
			if (arrays.get(i).length == length) {
				return arrays.remove(i);
			}
		}
		return new byte[length];
	}
}
