package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class StringToKeyTest {
    private static final HexFormat HEX = HexFormat.of();

    private static String derive(StringToKey s2k, String password, int bits) throws Exception {
        DataBuffer key = new DataBuffer();
        s2k.deriveKey(key, password, bits);
        return HEX.formatHex(key.getBytes());
    }

    // Specifiers and session keys taken from gpg 2.2 (--s2k-mode 3 / 1, SHA1, passphrase "secret")
    @Test
    void parsesEncodesAndDerivesGpgKeys() throws Exception {
        String[][] cases = {
            {"0302fbb7ff858826ad4660", "913c4d654ebd5ef927ce75fa76813773"},
            {"01022a945c3af69beb6a", "ceaeaf000bed85da9e2078ad3d932e09"}};
        for (String[] c : cases) {
            byte[] spec = HEX.parseHex("ff" + c[0]);
            StringToKey s2k = new StringToKey();
            assertEquals(spec.length - 1, s2k.parse(spec, 1));
            DataBuffer out = new DataBuffer();
            s2k.encode(out);
            assertEquals(c[0], HEX.formatHex(out.getBytes()));
            assertEquals(c[1], derive(s2k, "secret", 128));
        }
    }

    @Test
    void simpleTypeTakesMoreRoundsForLongKeys() throws Exception {
        StringToKey s2k = new StringToKey();
        s2k.parse(new byte[] {0, 2}, 0);
        // SHA-1("abc") then the first 12 bytes of SHA-1(0x00 "abc")
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89ddd3742ec1a4d2a5b563a2b62", derive(s2k, "abc", 256));
        assertEquals("Type: Simple S2K, Hash: SHA-1", s2k.toString());
    }

    @Test
    void describesDefaultsAndRefusesBadInput() {
        assertTrue(new StringToKey().toString().matches(
            "Type: Iterated and Salted S2K, Hash: SHA-1, Salt: [0-9A-F]{16}, Count: 96, real is: 65536"));
        assertEquals(105, assertThrows(ArchiveException.class, () -> new StringToKey().parse(new byte[1], 1)).getCode());
        StringToKey s2k = new StringToKey();
        s2k.parse(new byte[] {0, 3}, 0);
        assertThrows(CryptoException.class, () -> derive(s2k, "x", 128));
    }
}
