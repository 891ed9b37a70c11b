/*
 * Encrypts and decrypts single blocks with RSA under PKCS#1 v1.5 padding. setKeyParameters must
 * come first, since every other method reads the key through key(), which throws when none is set.
 */
package LanveZo;

import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.KeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import javax.crypto.Cipher;

/**
 * RSA with PKCS#1 v1.5 padding (RFC 8017 section 7.2) through the JDK's cipher.
 */
class RsaEngine extends RsaCipherProvider {
	private CipherParameters key;

	@Override
	public byte[] encrypt(byte[] data) throws CryptoException {
		// Arguments are evaluated left to right, so key() throws for a missing key before
		// key.exponent is read.
		return run(Cipher.ENCRYPT_MODE, new RSAPublicKeySpec(key().modulus, key.exponent), data);
	}

	@Override
	public byte[] decrypt(byte[] data) throws CryptoException {
		if (key().d == null) {
			throw new CryptoException("The key has no private part.");
		}
		// The private key is built from the modulus and private exponent alone; the CRT parts go
		// unused here.
		return run(Cipher.DECRYPT_MODE, new RSAPrivateKeySpec(key.modulus, key.d), data);
	}

	@Override
	public CipherParameters getKeyParameters(boolean includePrivate) throws CryptoException {
		CipherParameters out = new CipherParameters();
		out.modulus = key().modulus;
		out.exponent = key.exponent;
		if (includePrivate) {
			if (key.d == null) {
				throw new CryptoException("The key has no private part.");
			}
			out.d = key.d;
			out.p = key.p;
			out.q = key.q;
			out.dp = key.dp;
			out.dq = key.dq;
			out.inverseQ = key.inverseQ;
		}
		return out;
	}

	@Override
	public void setKeyParameters(CipherParameters parameters) throws CryptoException {
		this.key = parameters;
	}

	private CipherParameters key() throws CryptoException {
		if (key == null) {
			throw new CryptoException("No key is set.");
		}
		return key;
	}

	private static byte[] run(int direction, KeySpec spec, byte[] data) throws CryptoException {
		try {
			KeyFactory factory = KeyFactory.getInstance("RSA");
			Key k = direction == Cipher.ENCRYPT_MODE ? factory.generatePublic(spec) : factory.generatePrivate(spec);
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(direction, k);
			// PKCS#1 v1.5 allows at most the modulus length minus 11 bytes of input, for example
			// 245 bytes with a 2048-bit key; longer data makes doFinal throw, and that error is
			// rethrown as a CryptoException.
			return cipher.doFinal(data);
		} catch (Exception ex) {
			throw new CryptoException("RSA failed: " + ArchiveException.describe(ex));
		}
	}
}
