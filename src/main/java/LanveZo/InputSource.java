package LanveZo;

/**
 * Compressed input a decompressor stage reads from.
 */
public interface InputSource {

	/** Bytes that can be read now. */
	int available();

	/** Reads up to len bytes into buf at off and returns how many were read. */
	int read(byte[] buf, int off, int len);
}
