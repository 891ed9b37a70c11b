/*
 * Checks that a KeyedPacket with a key and its flag set encodes to a fixed byte sequence and
 * decodes back to the same key and flag. It also checks that a default packet round-trips to an
 * empty key with the flag clear.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class KeyedPacketTest {
    @Test
    void encodeAndDecodeRoundTripTypeFlagsAndKey() {
        KeyedPacket p = new KeyedPacket();
        p.setKey(new byte[] {1, 2, 3});
        p.setFlag();
        byte[] wire = p.encode();
        assertEquals("06010000000700000003010203", HexFormat.of().formatHex(wire));
        KeyedPacket q = new KeyedPacket();
        q.decode(wire);
        assertArrayEquals(new byte[] {1, 2, 3}, q.getKey());
        assertTrue(q.isFlagged());

        KeyedPacket empty = new KeyedPacket();
        empty.decode(new KeyedPacket().encode());
        assertArrayEquals(new byte[0], empty.getKey());
        assertFalse(empty.isFlagged());
    }
}
