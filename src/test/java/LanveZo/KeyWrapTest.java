/*
 * Checks KeyWrap against RFC 3394 vectors for 16, 24 and 32-byte KEKs and checks that unwrap
 * restores the input. It also checks that altered data and lengths the scheme cannot take are
 * refused with fixed messages.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class KeyWrapTest {
    private static final HexFormat HEX = HexFormat.of();

    // RFC 3394 section 4.1, 4.2 and 4.6: 128, 192 and 256-bit KEKs
    @Test
    void wrapGivesRfc3394VectorsAndUnwrapRestores() throws Exception {
        String kek = "000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f";
        String data = "00112233445566778899aabbccddeeff000102030405060708090a0b0c0d0e0f";
        // Each case cuts the shared hex: 32, 48 or 64 digits give a 16, 24 or 32-byte key. Each
        // expected output is 8 bytes longer than its input, for example 16 in and 24 out.
        String[][] cases = {
            {kek.substring(0, 32), data.substring(0, 32), "1fa68b0a8112b447aef34bd8fb5a7b829d3e862371d2cfe5"},
            {kek.substring(0, 48), data.substring(0, 32), "96778b25ae6ca435f92b5b97c050aed2468ab8a17ad84e5d"},
            {kek, data, "28c9f404c4b810f4cbccb35cfb87f8263f5786e2d80ed326cbc7f0e71a99f43bfb988b9b7a02dd21"}};
        KeyWrap wrap = new KeyWrap();
        for (String[] c : cases) {
            byte[] key = HEX.parseHex(c[0]), plain = HEX.parseHex(c[1]);
            byte[] wrapped = wrap.wrap(key, plain, 0, plain.length);
            assertEquals(c[2], HEX.formatHex(wrapped));
            assertArrayEquals(plain, wrap.unwrap(key, wrapped, 0, wrapped.length));
        }
    }

    @Test
    void unwrapRefusesAlteredDataAndBadLengths() throws Exception {
        byte[] kek = new byte[16];
        KeyWrap wrap = new KeyWrap();
        byte[] wrapped = wrap.wrap(kek, new byte[16], 0, 16);
        // Flipping one bit of the 24-byte wrapped value must make the integrity check fail rather
        // than return wrong key bytes.
        wrapped[5] ^= 1;
        assertEquals("Integrity check failed.",
            assertThrows(CryptoException.class, () -> wrap.unwrap(kek, wrapped, 0, 24)).getMessage());
        // 20 bytes is not a multiple of 8, so wrap refuses it.
        assertEquals("Invalid length.",
            assertThrows(CryptoException.class, () -> wrap.wrap(kek, new byte[20], 0, 20)).getMessage());
        // An 8-byte input, no longer than the integrity block alone, is too short for unwrap.
        assertEquals("Invalid length.",
            assertThrows(CryptoException.class, () -> wrap.unwrap(kek, new byte[8], 0, 8)).getMessage());
    }
}
