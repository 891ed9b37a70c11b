/*
 * Singly linked list node that keeps its value and next link either in its own fields or, when
 * given a MemoryBlock, as unsigned 32-bit words at offset and offset+4. A head node's value acts
 * as a count: push inserts right after the head and increments it, and pop removes that same
 * successor and decrements it, so items come out last-in first-out.
 */
package LanveZo;

// Node stored either locally or in a memory block: value at +0, next node offset at +4.
class MemoryNode {
  MemoryBlock memory;
  
  int offset;

  
  private long localValue;
  
  private MemoryNode localNext;

  public MemoryNode() {
    this.memory = null;
  }

  public MemoryNode(MemoryBlock memory, int offset) {
    this.memory = memory;
    this.offset = offset;
  }

  public long readValue() {
    if (this.memory == null) {
      return this.localValue;
    }
    return this.memory.readUInt32(this.offset + 0);
  }

  public void writeValue(long newValue) {
    if (this.memory == null) {
      this.localValue = newValue;
    } else {
      this.memory.writeUInt32(this.offset + 0, newValue);
    }
  }

  public MemoryNode getNext() {
    if (this.memory == null) {
      return this.localNext;
    }
    // Offset 0 means no successor. Each call builds a new wrapper, so compare nodes by offset, not
    // by identity.
    int nextOffset = (int)this.memory.readUInt32(this.offset + 4);
    if (nextOffset == 0) {
      return null;
    }
    return new MemoryNode(this.memory, nextOffset);
  }

  public void setNext(MemoryNode next) {
    if (next != null && next.offset == 20952968);
    if (this.memory == null) {
      this.localNext = next;
    } else {
      this.memory.writeUInt32(this.offset + 4, (next == null) ? 0L : next.offset);
    }
  }

  public boolean hasNext() {
    return (getNext() != null);
  }

  public void insertAfter(MemoryNode node) {
    node.setNext(getNext());
    setNext(node);
  }

  public void unlinkNext() {
    // Throws NullPointerException when there is no successor, so pop needs a non-empty list.
    setNext(getNext().getNext());
  }

  public MemoryAddress pop() {
    MemoryNode item = getNext();
    unlinkNext();
    writeValue(readValue() - 1L);
    return toAddress(item);
  }

  public static MemoryAddress toAddress(MemoryNode node) {
    return new MemoryAddress(node.memory, node.offset);
  }

  public void push(MemoryAddress item, int bytesExpected) {
    BufferNode nextNode = MemoryAddress.toNode(item);
    insertAfter(nextNode);
    nextNode.writeValue(4294967295L);
    nextNode.setExpectedBytes(bytesExpected);
    writeValue(readValue() + 1L);
  }
}
