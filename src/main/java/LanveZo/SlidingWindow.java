/*
 * Keeps a fixed ring of bytes. Single bytes enter through writeByte, back-references through
 * copyMatch and raw blocks through fillFrom, while readInto drains the oldest bytes not yet taken.
 * pendingBytes counts bytes written but not yet read, which limits how much fillFrom may add and
 * how much readInto may return.
 */
package LanveZo;

/**
 * Circular history buffer from which back-references are copied.
 *
 * Positions wrap with a mask, so the size must be a power of two.
 */
public class SlidingWindow {
	private int windowSize = 0;
	private int windowMask = 0;
	private byte[] buffer = null;
	private int pendingBytes = 0;
	private int writePos = 0;
	
	/**
	 * windowMask is size minus one, so a size of 4096 gives 0xFFF, and and-ing a position with the
	 * mask wraps it back into the buffer.
	 */
	public SlidingWindow(int size) {
		windowSize = size;
		windowMask = size - 1;
		buffer = new byte[windowSize];
	}
	
	public void writeByte(int val) {
		pendingBytes++;
		
		buffer[writePos++] = (byte)val;
		writePos &= windowMask;
	}
	
	private void copyLoop(int cursor, int count, int delta) {
		for (int i = 0; i < count; i++) {
            buffer[writePos++] = buffer[cursor++];
            writePos &= windowMask;
            cursor &= windowMask;
		}
	}
	
	/**
	 * Both fast paths need the source and destination to stay clear of the buffer end. The
	 * arraycopy path also needs count <= delta so that the ranges do not overlap. Otherwise bytes
	 * are copied one at a time, each read after the previous write, so delta 1 with count 4
	 * repeats the last byte four times.
	 */
	public void copyMatch(int count, int delta) {
		pendingBytes += count;
		
		int cursor = (writePos - delta) & windowMask;
		
		int maxLen = windowSize - count;
		
		if ((cursor > maxLen) || (writePos >= maxLen)) {
			copyLoop(cursor, count, delta);
		} else if (count <= delta) {
			System.arraycopy(buffer, cursor, buffer, writePos, count);
			writePos += count;
		} else {
			for (int i = 0; i < count; i++) {
				buffer[writePos++] = buffer[cursor + i];
			}
		}
	}
	
    /**
     * Caps the read at the free space and at the bytes the input reports available, then splits it
     * at the buffer end. For example, with size 8, writePos 6 and amount 5, it reads 2 bytes into
     * slots 6-7, then 3 into slots 0-2, leaving writePos at 3. The second read happens only when
     * the first returns its full share.
     */
    public int fillFrom(InputSource input, int amount)
    						throws CodecException {
    	if ((windowSize - pendingBytes) < amount) {
    		amount = windowSize - pendingBytes;
    	}
    	
    	if (input.available() < amount) {
            amount = input.available();
    	}
    	
    	int maxLen = (windowSize - writePos);
    	int bytesRead = 0;

    	if (amount > maxLen) {
    		bytesRead = input.read(buffer, writePos, maxLen);
    		
    		if (bytesRead == maxLen) {
    			bytesRead += input.read(buffer, 0, amount - maxLen);
    		}
    		
    	} else {
    		// read in one go
    		
    		bytesRead = input.read(buffer, writePos, amount);
    	}
    	
    	writePos += bytesRead;
    	writePos &= windowMask;
    	
    	pendingBytes += bytesRead;
    	
    	return bytesRead;
    }
    
    public int getFreeSpace() {
    	return windowSize - pendingBytes;
    }
    
    public int getPendingBytes() {
    	return pendingBytes;
    }
    
    public int readInto(byte[] output, int offset, int amount) throws CodecException {
    	// Takes the oldest pending bytes; readEnd is the exclusive end of that range.
    	int readEnd = writePos;
    	
    	if (amount > pendingBytes) {
    		amount = pendingBytes;
    	} else {
    		readEnd = (writePos - pendingBytes + amount) & windowMask;
    	}
    	
    	int result = amount;
    	int overrun = amount - readEnd;
    	
    	// The range wraps: e.g. windowSize 8, readEnd 2, amount 5 copies buffer[5..7] and then
    	// buffer[0..1].
    	if (overrun > 0) {
    		System.arraycopy(buffer, windowSize - overrun, output, offset, overrun);
    		offset += overrun;
    		amount = readEnd;
    	}
    	
    	System.arraycopy(buffer, readEnd - amount, output, offset, amount);
    	
    	pendingBytes -= result;
    	
    	if (pendingBytes < 0) {
    		throw new CodecException(199, "window not filled");
    	}
    	
    	return result;
    }
}
