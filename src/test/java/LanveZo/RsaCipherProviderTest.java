package LanveZo;

import static org.junit.jupiter.api.Assertions.*;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import javax.crypto.Cipher;
import org.junit.jupiter.api.Test;

class RsaCipherProviderTest {
    @Test
    void engineEncryptsAndDecryptsAlongsideJdkPkcs1() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        CipherParameters p = new CipherParameters();
        p.modulus = k.getModulus();
        p.exponent = k.getPublicExponent();
        p.d = k.getPrivateExponent();
        AsymmetricCipher rsa = RsaCipherProvider.getDefault();
        assertThrows(CryptoException.class, () -> rsa.encrypt(new byte[1]));
        rsa.setKeyParameters(p);
        byte[] m = "session key".getBytes("US-ASCII");

        Cipher jdk = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        jdk.init(Cipher.DECRYPT_MODE, pair.getPrivate());
        assertArrayEquals(m, jdk.doFinal(rsa.encrypt(m)));
        jdk.init(Cipher.ENCRYPT_MODE, pair.getPublic());
        assertArrayEquals(m, rsa.decrypt(jdk.doFinal(m)));

        CipherParameters pub = rsa.getKeyParameters(false);
        assertEquals(p.modulus, pub.modulus);
        assertNull(pub.d);
        assertEquals(p.d, rsa.getKeyParameters(true).d);
        AsymmetricCipher publicOnly = RsaCipherProvider.forName("RSA");
        publicOnly.setKeyParameters(pub);
        assertArrayEquals(m, rsa.decrypt(publicOnly.encrypt(m)));
        assertThrows(CryptoException.class, () -> publicOnly.decrypt(new byte[128]));
        assertThrows(CryptoException.class, () -> publicOnly.getKeyParameters(true));
    }

    @Test
    void otherNamesAreRefused() {
        assertEquals("RSA implementation rsa is not supported.",
            assertThrows(CryptoException.class, () -> RsaCipherProvider.forName("rsa")).getMessage());
    }
}
