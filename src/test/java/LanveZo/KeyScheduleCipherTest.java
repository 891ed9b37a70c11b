package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HexFormat;
import java.util.Random;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.jupiter.api.Test;

class KeyScheduleCipherTest {
    private static final HexFormat HEX = HexFormat.of();
    private static final byte[] KEY3 = HEX.parseHex("0123456789abcdef23456789abcdef01456789abcdef0123");

    private static byte[] run(byte[] key, byte[] iv, int mode, int state, byte[] data) throws Exception {
        byte[] out = new byte[data.length];
        new KeyScheduleCipher(key, iv, mode, state, 16).process(data, 0, data.length, out, 0);
        return out;
    }

    // NIST SP 800-67 example (first block); the 2-key value K1,K2,K1 from JDK DESede
    @Test
    void ecbGivesTripleDesVectorsAndDecryptsBack() throws Exception {
        byte[] plain = "The qufc".getBytes("US-ASCII");
        byte[][] keys = {KEY3, HEX.parseHex("0123456789abcdef23456789abcdef01")};
        String[] expected = {"a826fd8ce53b855f", "c44862f70cf2fbdc"};
        for (int i = 0; i < 2; i++) {
            byte[] c = run(keys[i], null, BlockCipherBase.ECB, BlockCipherBase.ENCRYPT, plain);
            assertEquals(expected[i], HEX.formatHex(c));
            assertArrayEquals(plain, run(keys[i], null, BlockCipherBase.ECB, BlockCipherBase.DECRYPT, c));
        }
    }

    @Test
    void cbcMatchesJdkDesede() throws Exception {
        byte[] iv = HEX.parseHex("1122334455667788");
        byte[] data = new byte[64];
        new Random(7).nextBytes(data);
        Cipher jdk = Cipher.getInstance("DESede/CBC/NoPadding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY3, "DESede"), new IvParameterSpec(iv));
        byte[] c = run(KEY3, iv, BlockCipherBase.CBC, BlockCipherBase.ENCRYPT, data);
        assertArrayEquals(jdk.doFinal(data), c);
        assertArrayEquals(data, run(KEY3, iv, BlockCipherBase.CBC, BlockCipherBase.DECRYPT, c));
        assertThrows(CryptoException.class, () -> run(KEY3, iv, BlockCipherBase.CBC, BlockCipherBase.ENCRYPT, new byte[12]));
    }
}
