package LanveZo;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds cipher engines for a mode, an algorithm and a key. Mode 1 is ECB without padding and
 * algorithm 2 is AES (keys of 16, 24 or 32 bytes); the JDK's cipher does the block work.
 */
public class CipherBuilder {

	private int mode;

	private int algorithm;

	private byte[] key;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setAlgorithm(int algorithm) {
		this.algorithm = algorithm;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public CipherEngine createEncryptor() throws CryptoException {
		return create(Cipher.ENCRYPT_MODE);
	}

	public CipherEngine createDecryptor() throws CryptoException {
		return create(Cipher.DECRYPT_MODE);
	}

	private CipherEngine create(int direction) throws CryptoException {
		if (mode != BlockCipherBase.ECB || algorithm != 2) {
			throw new CryptoException("Cipher mode " + mode + " with algorithm " + algorithm + " is not supported.");
		}
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(direction, new SecretKeySpec(key, "AES"));
		} catch (Exception ex) {
			throw new CryptoException("Invalid key: " + ArchiveException.describe(ex));
		}
		return (in, inOff, len, out, outOff) -> cipher.update(in, inOff, len, out, outOff);
	}
}
