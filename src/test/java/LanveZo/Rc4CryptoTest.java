/*
 * Checks that Rc4Crypto.encrypt of zero bytes under the five-byte key yields the listed keystream,
 * and that decrypt restores the zeros.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class Rc4CryptoTest {
    @Test
    void encryptGivesRfc6229KeystreamAndDecryptRestores() throws Exception {
        // RFC 6229, 40-bit key 0x0102030405, keystream bytes 0..15
        byte[] key = HexFormat.of().parseHex("0102030405");
        byte[] zeros = new byte[16];
        byte[] cipher = Rc4Crypto.encrypt(zeros, key);
        assertArrayEquals(HexFormat.of().parseHex("b2396305f03dc027ccc3524a0a1118a8"), cipher);
        // RC4 XORs the same keystream both ways, so decrypting under the same key returns the
        // zeros.
        assertArrayEquals(zeros, Rc4Crypto.decrypt(cipher, key));
    }
}
