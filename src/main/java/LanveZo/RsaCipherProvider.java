/*
 * Abstract RSA cipher contract whose static factory returns an RsaEngine for the name "RSA" and
 * rejects any other name.
 */
package LanveZo;

public abstract class RsaCipherProvider extends AsymmetricCipher {
	public static AsymmetricCipher getDefault() throws CryptoException {
		return forName("RSA");
	}

	public static AsymmetricCipher forName(String name) throws CryptoException {
		// Matching is exact and case-sensitive, so "rsa" throws; a null name throws
		// NullPointerException.
		if (name.equals("RSA")) {
			return new RsaEngine();
		}
		throw new CryptoException("RSA implementation " + name + " is not supported.");
	}

	public abstract byte[] encrypt(byte[] data) throws CryptoException;

	public abstract byte[] decrypt(byte[] data) throws CryptoException;

	public abstract CipherParameters getKeyParameters(boolean includePrivate) throws CryptoException;

	public abstract void setKeyParameters(CipherParameters parameters) throws CryptoException;
}
