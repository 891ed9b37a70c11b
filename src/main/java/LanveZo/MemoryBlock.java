package LanveZo;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

// A block of memory units; 32-bit values are stored little-endian.
class MemoryBlock {
  private final ByteBuffer data;

  public MemoryBlock(int size) {
    this.data = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
  }

  public long readUInt32(int offset) {
    return this.data.getInt(offset) & 0xFFFFFFFFL;
  }

  public void writeUInt32(int offset, long value) {
    this.data.putInt(offset, (int) value);
  }
}
