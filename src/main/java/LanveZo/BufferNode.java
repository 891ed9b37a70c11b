package LanveZo;

// A free-list node that also records its unit count at +8.
class BufferNode extends MemoryNode {

  public BufferNode(MemoryBlock memory, int offset) {
    super(memory, offset);
  }

  public void setExpectedBytes(int count) {
    this.memory.writeUInt32(this.offset + 8, count);
  }
}
