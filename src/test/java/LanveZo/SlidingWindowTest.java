package LanveZo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import org.junit.jupiter.api.Test;

class SlidingWindowTest {
    static InputSource source(String text) {
        ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes());
        return new InputSource() {
            public int available() {
                return in.available();
            }

            public int read(byte[] buf, int off, int len) {
                return in.read(buf, off, len);
            }
        };
    }

    static String read(SlidingWindow w, int n) {
        byte[] out = new byte[n];
        return new String(out, 0, w.readInto(out, 0, n));
    }

    @Test
    void backReferencesRepeatOverlappingBytes() {
        // size 8 takes the masked loop; the large window the overlapping and the plain copy
        SlidingWindow small = new SlidingWindow(8);
        small.writeByte('a');
        small.writeByte('b');
        small.copyMatch(6, 2);
        assertEquals("abababab", read(small, 8));
        SlidingWindow big = new SlidingWindow(32768);
        for (char c : "xyz".toCharArray()) {
            big.writeByte(c);
        }
        big.copyMatch(5, 2);
        big.copyMatch(3, 8);
        assertEquals("xyzyzyzyxyz", read(big, 20));
    }

    @Test
    void storedBytesAndReadsWrapAround() {
        SlidingWindow w = new SlidingWindow(8);
        for (char c : "abcdef".toCharArray()) {
            w.writeByte(c);
        }
        assertEquals(2, w.fillFrom(source("gh"), 5));
        assertEquals(0, w.getFreeSpace());
        assertEquals("abcdef", read(w, 6));
        assertEquals(5, w.fillFrom(source("ijklmn"), 5));
        assertEquals("ghi", read(w, 3));
        assertEquals("jklm", read(w, 9));
        assertEquals(8, w.getFreeSpace() + w.getPendingBytes());
    }
}
