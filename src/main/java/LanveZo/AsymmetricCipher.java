package LanveZo;

/**
 * A public-key cipher: encrypts with the public key, decrypts with the private key, and
 * imports and exports its key as parameters.
 */
public abstract class AsymmetricCipher {
	public abstract byte[] encrypt(byte[] data) throws CryptoException;

	public abstract byte[] decrypt(byte[] data) throws CryptoException;

	public abstract CipherParameters getKeyParameters(boolean includePrivate) throws CryptoException;

	public abstract void setKeyParameters(CipherParameters parameters) throws CryptoException;
}
