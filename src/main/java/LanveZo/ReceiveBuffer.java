package LanveZo;

import java.util.ArrayList;

/**
 * Buffers data that is being received from an endpoint, and breaks received data
 * into complete protocol packets.
 */
class ReceiveBuffer {

	/** Reference to thread-synchronization object. */
	private Object lock = new Object();

	/** Byte array cache. */
	private ByteArrayCache cache;

	/** List of received protocol packets. */
	private ArrayList<byte[]> packets;

	/** Buffer, in the case there is not enough data to process. */
	private byte[] buffer;

	/** Length of data in buffer. */
	private int bufferLength;

	/** The length of the next incoming packet, 3 bytes + sequence id. */
	private int nextPacketLength;

	/** Is this currently throttled? */
	private volatile boolean throttled = false;

	/** Unused read counter. */
	private int readCount = 0;

	/** The amount of received bytes that have not been released yet. */
	private int pendingBytes = 0;

	/** Amount of time to wait on the lock; a waiting reader wakes at least this often. */
	private int waitTime = 20;

	/** The minimum size of the receive buffer. */
	private static final long MIN_BUFFER_SIZE = 64 << 20;

	/** The maximum size this buffer is allowed to grow to. */
	private long maxBufferSize = (long) 64 << 23;

	/**
	 * The maximum allowed size for a packet.
	 */
	private long maxPacketSize = PacketCodec.DEFAULT_MAX_PACKET_SIZE;

	/** Maximum size the receive buffer can grow to until throttling. */
	public static final long MAX_BUFFER_SIZE = 512L << 20;

	/** The threshold at which the cache is used for receiving packets. */
	public static final int CACHE_THRESHOLD = 1024;

	/** The fibonacci series. */
	private static final int[] FIBONACCI = { 1, 1, 2, 3, 5, 8, 13, 21, 34, 55 };

	/** The default size of the Receive buffer, by default 384M */
	public static int DEFAULT_BUFFER_SIZE = 402653184;

	private int highWater = DEFAULT_BUFFER_SIZE;
	private int lowWater = DEFAULT_BUFFER_SIZE / 8;

	/**
	 * Constructor.
	 */
	public ReceiveBuffer() {

		packets = null;
		buffer = null;
		bufferLength = 0;
		nextPacketLength = -1;

	}

	public void setCapacity(int highWater) {
		this.highWater = Math.max(highWater, 67108864);
		this.lowWater = Math.max(highWater / 8, 16777216);
	}

	/**
	 * Has no effect.
	 *
	 * @param cacheSize
	 *            max size of cache
	 * @param usageLimit
	 *            maximum usage amount
	 */
	public void setLimit(int cacheSize, long usageLimit) {

	}

	/**
	 * Sets the time in milliseconds a thread will wait on the lock when resuming an unthrottled buffer.
	 *
	 * @param waitTime
	 *            the amount of time to wait
	 */
	public void setWaitTime(int waitTime) {

		this.waitTime = waitTime;

	}

	/**
	 * Clears out all the cached arrays/packets.
	 */
	public void flushCache() {

		if (this.cache != null) {
			this.cache.clear();
		}

	}

	/**
	 * @return true if a packet is ready for processing, false if not
	 */
	public boolean hasPackets() {

		boolean b;

		synchronized (this.lock) {
			b = this.packets != null && this.packets.size() > 0;
		}

		return b;

	}

	public void resume() {
		synchronized (this.lock) {
			if (this.throttled) {
				this.throttled = false;
			} else {
				PathUtil.waitOn(this.lock, this.waitTime);
			}
		}

	}

	/**
	 * Appends the remaining data from the receive buffer to this buffer.
	 *
	 * @param buffer
	 *            the byte[] data which is being appended
	 * @param srcPos
	 *            the position to start copying from
	 * @param dataLength
	 *            the amount of data to append
	 * @throws ProtocolException
	 *             thrown when problems reading from buffer occur, such as packet size exceeds the maximum
	 */
	public void append(byte[] buffer, int srcPos, int dataLength) throws ProtocolException {

		while (this.throttled == true) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}

		synchronized (this.lock) {
			this.pendingBytes += dataLength;

			if (this.pendingBytes > this.highWater) {
				this.throttled = true;
			}

			if (this.packets == null) {
				this.packets = new ArrayList<>();
			}

			appendToBuffer(buffer, srcPos, dataLength);

			int pos = 0;

			while (pos < this.bufferLength) {

				int available = (bufferLength - pos);
				int needed = nextPacketLength;

				if (needed == -1 && available >= 3) {
					// 3-byte little-endian payload length, plus the header and sequence id bytes
					int low = this.buffer[pos] & 0xff;
					int med = this.buffer[pos + 1] & 0xff;
					int hi = this.buffer[pos + 2] & 0xff;
					needed = (hi << 16 | med << 8 | low) + 3 + 1;
				}

				if (needed == -1) {
					break;
				}

				if (needed > available) {
					nextPacketLength = needed;
					break;
				}

				if (needed > maxPacketSize) {
					throw ErrorFactory.create(null, "Packet larger than {0} bytes are not supported.", new Object[] { Long.valueOf(maxPacketSize) });
				}

				byte[] packetData = copyPacket(this.buffer, pos, needed);
				packets.add(packetData);

				PathUtil.notifyOn(this.lock);

				pos += needed;
				nextPacketLength = -1;

				// Discard the packet from the main buffer.
				discard(pos, (available - pos));
				pos = 0;
			}
		}

	}

	/**
	 * Releases the array to the cache.
	 *
	 * @param packet
	 *            the byte[] to cache
	 */
	public void release(byte[] packet) {
		synchronized (this.lock) {
			this.pendingBytes -= packet.length;

			if (this.pendingBytes < this.lowWater) {
				this.throttled = false;
			}
		}

		if (this.cache == null) {
			return;
		}

		if (packet.length < CACHE_THRESHOLD) {
			return;
		}

		this.cache.recycle(packet);

	}

	/**
	 * Discards the incoming bytes, and shifts the buffer.
	 *
	 * @param srcPos
	 *            the position of the byte[] to discard from
	 * @param available
	 *            the amount of data availble in the buffer
	 */
	private void discard(int srcPos, int available) {

		// Shrink the buffer
		System.arraycopy(this.buffer, srcPos, this.buffer, 0, available);
		this.bufferLength = available;

	}

	/**
	 * Copies the data inside the buffer into a packet/array.
	 *
	 * @param srcBuffer
	 *            the original data buffer
	 * @param srcPos
	 *            the position in the original buffer to copy from
	 * @param needed
	 *            length of the packet
	 * @return byte[] of data previously in the buffer
	 */
	private byte[] copyPacket(byte[] srcBuffer, int srcPos, int needed) {

		byte[] dstBuffer;

		if (this.cache != null && needed >= CACHE_THRESHOLD) {
			dstBuffer = this.cache.obtain(needed);
		} else {
			dstBuffer = new byte[needed];
		}

		System.arraycopy(srcBuffer, srcPos, dstBuffer, 0, needed);

		return dstBuffer;

	}

	/**
	 * Appends the new incoming data to the buffer.
	 *
	 * @param srcBuffer
	 *            the original byte[] of data to copy from
	 * @param srcPos
	 *            the position to start copying from
	 * @param srcRemaining
	 *            amount of data left in the buffer
	 */
	private void appendToBuffer(byte[] srcBuffer, int srcPos, int srcRemaining) {
		// If buffer is null, allocate one the size of the source array.
		if (this.buffer == null) {
			this.buffer = new byte[srcBuffer.length];
			System.arraycopy(srcBuffer, srcPos, this.buffer, 0, srcRemaining);
			this.bufferLength = srcRemaining;
		} else {
			if ((this.bufferLength + srcRemaining) < this.buffer.length) {
				// Buffer can hold all the information, just append.
				System.arraycopy(srcBuffer, srcPos, this.buffer, this.bufferLength, srcRemaining);
				this.bufferLength += srcRemaining;
			} else {
				// Need to expand our buffer.
				byte[] newBuffer = new byte[this.bufferLength + srcRemaining];

				// Copy old data into the new buffer
				System.arraycopy(this.buffer, 0, newBuffer, 0, this.bufferLength);

				// Copy new data into the new buffer
				System.arraycopy(srcBuffer, srcPos, newBuffer, this.bufferLength, srcRemaining);

				// Set our buffer to the new one
				this.buffer = newBuffer;
				this.bufferLength = this.buffer.length;
			}
		}
	}

	/**
	 * Returns true if a complete packet is ready to be processed.
	 *
	 * @return true if packet is ready, false if not
	 * @throws ProtocolException
	 */
	public boolean isPacketReady() throws ProtocolException {

		synchronized (this.lock) {
			if (this.packets != null) {
				if (nextPacketLength == -1) {
					return !this.packets.isEmpty();
				} else {
					if (this.bufferLength < nextPacketLength) {
						return false;
					} else if (this.bufferLength == nextPacketLength) {
						return true;
					}
				}

				throw ErrorFactory.create("readyException", "Invalid packet size.", new Object[] {});
			}

			return false;
		}

	}

	/**
	 * Moves all received packets into the given reply.
	 *
	 * @param pkt
	 *            the reply receiving the packets
	 */
	public void drainTo(PacketReader pkt) {
		synchronized (this.lock) {
			if (this.packets != null) {
				for (int x = 0; x < this.packets.size(); x++) {
					pkt.addPacket(this.packets.get(x));
				}
				this.packets.clear();
			}
		}

	}

	/**
	 * Discards the queued packets and any partial packet data, and restarts the flow-control count.
	 */
	public void reset() {
		synchronized (this.lock) {
			pendingBytes = 0;
			throttled = false;
			packets = null;
			bufferLength = 0;
			nextPacketLength = -1;
		}
	}
}
