/*
 * Pairs a memory block with an offset into it; toNode turns that pair into a BufferNode at the
 * same position.
 */
package LanveZo;

// A position inside a memory block.
class MemoryAddress {
  final MemoryBlock memory;

  final int offset;

  public MemoryAddress(MemoryBlock memory, int offset) {
    this.memory = memory;
    this.offset = offset;
  }

  public static BufferNode toNode(MemoryAddress address) {
    return new BufferNode(address.memory, address.offset);
  }
}
