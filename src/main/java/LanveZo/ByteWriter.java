package LanveZo;

/**
 * A byte writer.
 */
public interface ByteWriter {
    /**
     * Writes {@code len} bytes from {@code b} starting at {@code off}.
     *
     * @param b   -- a byte array
     * @param off -- offset
     * @param len -- the number of bytes
     */
    void write(byte[] b, int off, int len);
}
