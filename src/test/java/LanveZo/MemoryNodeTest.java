/*
 * Checks MemoryNode as a stack head kept inside a 64-byte MemoryBlock. Entries are pushed at
 * offsets 12 and 24 and pop back in reverse order, and an emptied head reads 0 with no next entry.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

class MemoryNodeTest {
    @Test
    void pushAndPopKeepALastInFirstOutListInTheBlock() {
        MemoryBlock block = new MemoryBlock(64);
        MemoryNode head = new MemoryNode(block, 0);
        head.push(new MemoryAddress(block, 12), 1);
        head.push(new MemoryAddress(block, 24), 2);
        assertEquals(2, head.readValue());
        // After the second push, offset 24 holds 2^32-1 and offset 32, eight bytes further on,
        // holds the pushed value 2.
        assertEquals(4294967295L, block.readUInt32(24));
        assertEquals(2, block.readUInt32(32));
        assertEquals(24, head.pop().offset);
        assertEquals(12, head.pop().offset);
        assertEquals(0, head.readValue());
        assertFalse(head.hasNext());
    }
}
