package LanveZo;

/**
 * This class is used to wrap and unwrap cryptographic keys. The basic algorithm comes from RFC 3394. The default initial value,
 * per RFC 3394 is {0xA6, 0xA6, 0xA6, 0xA6, 0xA6, 0xA6, 0xA6, 0xA6}.
 *
 */
public class KeyWrap {

	/**
	 * Default IV.
	 */
	private static final byte[] DEFAULT_IV = { (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6 };

	/**
	 * IV Length.
	 */
	private static final int IV_LENGTH = 8;

	/**
	 * Copies a long value into an array, big-endian. No type checking is performed, caller is responsible for ensuring that buf contains enough space.
	 *
	 * @param dat
	 *            value to be copied
	 * @param buf
	 *            buffer to be copied to
	 * @param pos
	 *            position in buffer where value should be put
	 */
	private static void writeLong(long dat, byte[] buf, int pos) {
		for (int i = 7; i >= 0; i--) {
			buf[pos + i] = (byte) (dat & 0xffL);
			dat >>>= 8;
		}
	}

	/**
	 * Wraps a specified key using a specified key.
	 *
	 * @param wrappingKey
	 *            Key used for wrapping
	 * @param plaintext
	 *            Key to be wrapped
	 * @return wrapped key
	 * @throws Exception
	 *             if a problem occurs during the wrapping operation
	 */
	public byte[] wrap(byte[] wrappingKey, byte[] plaintext, int offset, int length) throws Exception {
		return wrap(wrappingKey, null, plaintext, offset, length);
	}

	/**
	 * Wraps a specified key using a specified key & IV.
	 *
	 * @param wrappingKey
	 *            Key used for wrapping
	 * @param iv
	 *            IV used for wrapping
	 * @param plaintext
	 *            Key to be wrapped
	 * @return wrapped key
	 * @throws Exception
	 *             if a problem occurs during the wrapping operation
	 */
	public byte[] wrap(byte[] wrappingKey, byte[] iv, byte[] plaintext, int offset, int length) throws Exception {

		if (iv == null || iv.length == 0) {
			iv = DEFAULT_IV;
		}

		if ((length < 16) || (length % IV_LENGTH != 0) || (iv.length != IV_LENGTH)) {
			throw new CryptoException("Invalid length.");
		}

		CipherBuilder builder = new CipherBuilder();
		builder.setMode(BlockCipherBase.ECB);
		builder.setAlgorithm(2);
		builder.setKey(wrappingKey);
		CipherEngine cipher = builder.createEncryptor();

		byte[] ciphertext = new byte[length + IV_LENGTH];

		byte[] temp = new byte[16];

		int n = length / IV_LENGTH;

		// copy initial IV into new array.
		System.arraycopy(iv, 0, ciphertext, 0, IV_LENGTH);

		// copy plaintext into array.
		System.arraycopy(plaintext, offset, ciphertext, IV_LENGTH, length);

		for (int j = 0; j <= 5; j++) {
			for (int i = 1; i <= n; i++) {
				System.arraycopy(ciphertext, 0, temp, 0, IV_LENGTH);
				System.arraycopy(ciphertext, (i * IV_LENGTH), temp, IV_LENGTH, IV_LENGTH);

				cipher.process(temp, 0, temp.length, temp, 0);

				// now, put i ^ t in A
				writeLong(i + (n * j), ciphertext, 0);
				for (int q = 0; q < IV_LENGTH; q++) {
					ciphertext[q] ^= temp[q];
				}

				System.arraycopy(temp, IV_LENGTH, ciphertext, (i * IV_LENGTH), IV_LENGTH);
			}
		}

		return ciphertext;
	}

	/**
	 * Unwraps (decrypts) a wrapped key using a specified key.
	 *
	 * @param wrappingKey
	 *            key used for unwrapping the key
	 * @param ciphertext
	 *            wrapped key
	 * @return unwrapped key
	 * @throws Exception
	 *             if problems occur during the unwrapping process
	 */
	public byte[] unwrap(byte[] wrappingKey, byte[] ciphertext, int offset, int length) throws Exception {
		return unwrap(wrappingKey, null, ciphertext, offset, length);
	}

	/**
	 * Unwraps (decrypts) a wrapped key using a specified key & IV.
	 *
	 * @param wrappingKey
	 *            key used for unwrapping the key
	 * @param iv
	 *            IV used for unwrapping
	 * @param ciphertext
	 *            wrapped key
	 * @return unwrapped key
	 * @throws Exception
	 *             if problems occur during the unwrapping process
	 */
	public byte[] unwrap(byte[] wrappingKey, byte[] iv, byte[] ciphertext, int offset, int length) throws Exception {

		if (iv == null || iv.length == 0) {
			iv = DEFAULT_IV;
		}
		if ((length < 16) || (length % IV_LENGTH != 0) || (iv.length != IV_LENGTH)) {
			throw new CryptoException("Invalid length.");
		}

		CipherBuilder builder = new CipherBuilder();
		builder.setMode(BlockCipherBase.ECB);
		builder.setAlgorithm(2);
		builder.setKey(wrappingKey);
		CipherEngine cipher = builder.createDecryptor();

		byte[] plaintext = new byte[length - IV_LENGTH];
		byte[] A = new byte[IV_LENGTH];
		byte[] temp = new byte[16];

		int n = (length / IV_LENGTH) - 1;

		// copy chipertext[0] into A
		System.arraycopy(ciphertext, offset, A, 0, IV_LENGTH);

		// copy ciphertext to plaintext
		System.arraycopy(ciphertext, offset + IV_LENGTH, plaintext, 0, plaintext.length);

		for (int j = 5; j >= 0; j--) {
			for (int i = n; i > 0; i--) {
				// now, put i ^ t in A
				writeLong(i + (n * j), temp, 0);
				for (int q = 0; q < IV_LENGTH; q++) {
					temp[q] ^= A[q];
				}

				// now A | R[i]
				System.arraycopy(plaintext, (i - 1) * IV_LENGTH, temp, IV_LENGTH, IV_LENGTH);

				cipher.process(temp, 0, temp.length, temp, 0);

				// get A
				System.arraycopy(temp, 0, A, 0, IV_LENGTH);

				// get R[i-1...]
				System.arraycopy(temp, IV_LENGTH, plaintext, (i - 1) * IV_LENGTH, IV_LENGTH);

			}
		}

		for (int j = 0; j < IV_LENGTH; j++) {
			if (iv[j] != (A[j])) {
				throw new CryptoException("Integrity check failed.");
			}
		}

		return plaintext;
	}

}
