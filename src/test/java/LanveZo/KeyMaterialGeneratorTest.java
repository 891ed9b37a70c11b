package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class KeyMaterialGeneratorTest {
    private static final HexFormat HEX = HexFormat.of();

    // MD5 (RFC 1321 A.5) followed by SHA-1 (FIPS 180) of "abc" and of nothing
    @Test
    void givesMd5ThenSha1AndStartsAfreshAfterEachDigest() throws Exception {
        KeyMaterialGenerator g = new KeyMaterialGenerator();
        byte[] abc = "abc".getBytes("US-ASCII");
        for (int i = 0; i < 2; i++) {
            byte[] copy = new byte[1];
            assertEquals(1, g.transformBlock(abc, 0, 1, copy, 0));
            assertEquals('a', copy[0]);
            g.transformFinalBlock(abc, 1, 2);
            assertEquals("900150983cd24fb0d6963f7d28e17f72a9993e364706816aba3e25717850c26c9cd0d89d",
                HEX.formatHex(HashValues.getHash(g)));
        }
        g.transformFinalBlock(new byte[0], 0, 0);
        assertEquals("d41d8cd98f00b204e9800998ecf8427eda39a3ee5e6b4b0d3255bfef95601890afd80709",
            HEX.formatHex(HashValues.getHash(g)));
        assertThrows(ArgumentNullException.class, () -> g.transformBlock(null, 0, 0, null, 0));
        assertThrows(CryptographicException.class, () -> HashEngine.create("SHA0"));
    }
}
