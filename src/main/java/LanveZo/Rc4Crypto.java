package LanveZo;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC4 encryption/decryption utility.
 *
 * <p>Uses javax.crypto Cipher with the RC4 algorithm for
 * symmetric stream cipher operations.</p>
 */
public class Rc4Crypto {
    /**
     * Encrypts the given data using the RC4 algorithm with the specified key.
     *
     * @param data the plaintext data to encrypt
     * @param key the encryption key bytes
     * @return the encrypted ciphertext bytes
     * @throws Exception if encryption fails
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "RC4");
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

    /**
     * Decrypts the given ciphertext using the RC4 algorithm with the specified key.
     *
     * @param data the ciphertext data to decrypt
     * @param key the decryption key bytes
     * @return the decrypted plaintext bytes
     * @throws Exception if decryption fails
     */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "RC4");
        Cipher cipher = Cipher.getInstance("RC4");
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }
}
