package LanveZo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;
import java.util.Random;
import org.junit.jupiter.api.Test;

class RandomDataGeneratorTest {
    static final byte[] KEY = HexFormat.of().parseHex("0102030405");

    static RandomDataGenerator generator(int algorithm, byte[] seed) {
        RandomDataGenerator g = new RandomDataGenerator(null, null);
        g.setAlgorithm(algorithm);
        g.setSeed(seed);
        return g;
    }

    static byte[] bytes(RandomDataGenerator g) {
        g.generateBytes();
        return g.getRandomBytes();
    }

    @Test
    void rc4GivesTheKeystreamAndReportsItsState() throws Exception {
        RandomDataGenerator g = generator(4, KEY);
        String ksa = g.config("RC4SArray");
        assertEquals(256, ksa.length());
        assertTrue(ksa.startsWith(ConvertUtil.bytesToString(HexFormat.of().parseHex("010308c9151b2343f291cf595c6d1f90"))));
        // RFC 6229, key 0x0102030405: keystream bytes 0..15, then 16..31 as the JDK's RC4 gives them
        assertArrayEquals(HexFormat.of().parseHex("b2396305f03dc027ccc3524a0a1118a8"), bytes(g));
        assertArrayEquals(Arrays.copyOfRange(Rc4Crypto.encrypt(new byte[32], KEY), 16, 32), bytes(g));
        assertNotEquals(ksa, g.config("RC4SArray"));
    }

    @Test
    void seededAlgorithmsRepeatTheirOutputForTheSameSeed() {
        RandomDataGenerator g = generator(0, KEY);
        byte[] first = bytes(g);
        g.setSeed(KEY);
        assertArrayEquals(first, bytes(g));
        assertArrayEquals(first, bytes(generator(0, KEY)));
        // a seed that reads as a number seeds java.util.Random with that number
        byte[] expected = new byte[16];
        new Random(12345).nextBytes(expected);
        assertArrayEquals(expected, bytes(generator(2, "12345".getBytes())));
        assertEquals(16, bytes(generator(3, KEY)).length);
        RandomDataGenerator unseeded = generator(3, null);
        assertEquals(16, bytes(unseeded).length);
        assertEquals(256, unseeded.getSeed().length);
    }

    @Test
    void generateIntStaysInTheRangeForEveryAlgorithm() {
        for (int algorithm : new int[] {0, 2, 3, 4}) {
            RandomDataGenerator g = generator(algorithm, KEY);
            g.setMinValue(-20);
            g.setMaxValue(-10);
            for (int i = 0; i < 200; i++) {
                g.generateInt();
                assertTrue(g.getLastInt() >= -20 && g.getLastInt() < -10, algorithm + ": " + g.getLastInt());
            }
        }
        // a java.util.Random seed whose first nextInt() is Integer.MIN_VALUE: 2^31 % 100 = 48
        long a = 0x5DEECE66DL;
        long inv = BigInteger.valueOf(a).modInverse(BigInteger.ONE.shiftLeft(48)).longValue();
        long seed = ((((0x80000000L << 16) - 0xB) * inv) & ((1L << 48) - 1)) ^ a;
        RandomDataGenerator g = generator(2, ByteBuffer.allocate(8).putLong(seed).array());
        g.generateInt();
        assertEquals(48, g.getLastInt());
    }

    @Test
    void outputEncodingOption() {
        RandomDataGenerator g = generator(4, KEY);
        g.config("OutputEncoding=1");
        assertEquals("1", g.config("OutputEncoding"));
        assertArrayEquals(Base64.getEncoder().encode(HexFormat.of().parseHex("b2396305f03dc027ccc3524a0a1118a8")), bytes(g));
        g.config("OutputEncoding=9");
        assertEquals(101, assertThrows(ArchiveException.class, g::getRandomBytes).getCode());
    }

    @Test
    void badSettingsGiveTheirCodes() {
        RandomDataGenerator g = generator(0, KEY);
        g.setRandBytesLength(-1);
        assertEquals(105, assertThrows(ArchiveException.class, g::generateBytes).getCode());
        g.reset();
        g.setMinValue(5);
        g.setMaxValue(5);
        assertEquals(105, assertThrows(ArchiveException.class, g::generateInt).getCode());
        assertEquals(105, assertThrows(ArchiveException.class, g::generateBytes).getCode());
        for (int algorithm : new int[] {1, 7}) {
            RandomDataGenerator u = generator(algorithm, KEY);
            assertEquals(101, assertThrows(ArchiveException.class, u::generateBytes).getCode());
            assertEquals(101, assertThrows(ArchiveException.class, u::generateInt).getCode());
        }
    }
}
