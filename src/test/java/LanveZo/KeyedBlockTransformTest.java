/*
 * Checks KeyedBlockTransform as a ChaCha20 keystream XOR. It is tested against the RFC 8439 block
 * and encryption vectors and against the JDK's ChaCha20 with a 12-byte nonce. The test also checks
 * that running the output again decrypts it. With an 8-byte nonce, the block counter must carry
 * from its low 32-bit word into the high one.
 */
package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;
import javax.crypto.Cipher;
import javax.crypto.spec.ChaCha20ParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class KeyedBlockTransformTest {
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] KEY = HEX.parseHex("000102030405060708090a0b0c0d0e0f101112131415161718191a1b1c1d1e1f");

    /**
     * A new transform is built for every call, with counter as the number of the first block.
     */
    private static byte[] run(byte[] nonce, long counter, byte[] data) throws Exception {
        byte[] out = new byte[data.length];
        new KeyedBlockTransform(KEY, nonce, 0, 0, counter).process(data, 0, data.length, out, 0);
        return out;
    }

    // RFC 8439 section 2.3.2 (block) and 2.4.2 (encryption), cross-checked with the JDK's ChaCha20
    @Test
    void givesRfc8439VectorsAndMatchesJdk() throws Exception {
        // Encrypting 64 zero bytes returns the raw keystream block, which is what the RFC block
        // vector lists.
        assertEquals("10f1e7e4d13b5915500fdd1fa32071c4c7d1f4c733c068030422aa9ac3d46c4e"
            + "d2826446079faa0914c2d705d98b02a2b5129cd1de164eb9cbd083e8a2503c4e",
            HEX.formatHex(run(HEX.parseHex("000000090000004a00000000"), 1, new byte[64])));
        byte[] nonce = HEX.parseHex("000000000000004a00000000");
        byte[] text = ("Ladies and Gentlemen of the class of '99: If I could offer you only one tip for "
            + "the future, sunscreen would be it.").getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = run(nonce, 1, text);
        assertEquals("6e2e359a2568f98041ba0728dd0d6981", HEX.formatHex(sealed, 0, 16));
        Cipher jdk = Cipher.getInstance("ChaCha20");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "ChaCha20"), new ChaCha20ParameterSpec(nonce, 1));
        assertArrayEquals(jdk.doFinal(text), sealed);
        // Decryption is the same XOR, so running the ciphertext with the same nonce and counter
        // gives the text back.
        assertArrayEquals(text, run(nonce, 1, sealed));
    }

    @Test
    void eightByteNonceCarriesIntoHighCounterWord() throws Exception {
        byte[] nonce = HEX.parseHex("0001020304050607");
        // Starting at 0xFFFFFFFF, 128 bytes span two blocks. The second block must equal one made
        // directly at 0x100000000, so the counter reached 2^32 rather than wrapping to 0.
        byte[] two = run(nonce, 0xFFFFFFFFL, new byte[128]);
        assertArrayEquals(run(nonce, 0x100000000L, new byte[64]), Arrays.copyOfRange(two, 64, 128));
    }
}
