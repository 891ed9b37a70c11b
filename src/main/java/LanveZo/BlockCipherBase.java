package LanveZo;

/**
 * Base of the block ciphers: runs the subclass's processBlock() over each block in ECB or CBC
 * mode, in the direction given at construction.
 */
abstract class BlockCipherBase implements CipherEngine
{
	static final int ECB = 1;
	static final int CBC = 2;

	static final int ENCRYPT = 0;
	static final int DECRYPT = 1;

	/** Set by the subclass once its key schedule is built. */
	protected boolean keyReady;

	/** Set by the subclass once the IV is in place. */
	protected boolean ivReady;

	/** The block being processed, in place. */
	protected byte[] block;

	/** True for a decryptor. */
	protected final boolean decrypting;

	private final int mode;

	/** The CBC chaining value: the IV, then the last ciphertext block. */
	private final byte[] chain;

	/**
	 * @param iv the IV for CBC, of blockSize bytes (ECB ignores it)
	 * @param blockSize the block size in bytes
	 * @param feedbackSize the feedback size in bytes; ECB and CBC work on whole blocks
	 * @param mode ECB or CBC
	 * @param state ENCRYPT or DECRYPT
	 * @param rounds the round count, fixed by the subclass's algorithm
	 */
	BlockCipherBase(byte[] iv, int blockSize, int feedbackSize, int mode, int state, int rounds)
	{
		this.block = new byte[blockSize];
		this.mode = mode;
		this.decrypting = state == DECRYPT;
		this.chain = iv == null ? new byte[blockSize] : iv.clone();
	}

	/**
	 * Processes the current block.
	 */
	protected abstract void processBlock() throws Exception;

	@Override
	public int process(byte[] in, int inOff, int len, byte[] out, int outOff) throws Exception
	{
		if (!this.keyReady || !this.ivReady) {
			throw new CryptoException("The cipher has no key or IV.");
		}
		if (len % this.block.length != 0 || (this.mode != ECB && this.mode != CBC)) {
			throw new CryptoException("Invalid length or mode.");
		}
		int n = this.block.length;
		for (int pos = 0; pos < len; pos += n) {
			System.arraycopy(in, inOff + pos, this.block, 0, n);
			if (this.mode == CBC && !this.decrypting) {
				xor(this.block, this.chain);
			}
			byte[] input = this.block.clone();
			processBlock();
			if (this.mode == CBC) {
				if (this.decrypting) {
					xor(this.block, this.chain);
					System.arraycopy(input, 0, this.chain, 0, n);
				} else {
					System.arraycopy(this.block, 0, this.chain, 0, n);
				}
			}
			System.arraycopy(this.block, 0, out, outOff + pos, n);
		}
		return len;
	}

	private static void xor(byte[] target, byte[] mask)
	{
		for (int i = 0; i < target.length; i++) {
			target[i] ^= mask[i];
		}
	}
}
