package LanveZo;

class KeyScheduleCipher extends BlockCipherBase
{
	/**
	 * Primary key schedule words.
	 */
	private int[] keyOne;

	/**
	 * Secondary key schedule words.
	 */
	private int[] keyTwo;

	/**
	 * Tertiary key schedule words.
	 */
	private int[] keyThree;

	/**
	 * Initializes a new instance of the KeyScheduleCipher class.
	 * A 24-byte key supplies three schedules; otherwise the first schedule is reused as the third.
	 */
	KeyScheduleCipher(byte[] key, byte[] iv, int mode, int state, int rounds)
	{
		super(iv, 8, 8, mode, state, rounds);
		this.keyOne = new int[32];
		this.keyTwo = new int[32];
		this.keyThree = new int[32];
		KeyUtil.expandKey(key, 0, this.keyOne);
		KeyUtil.expandKey(key, 8, this.keyTwo);

		if (key.length == 24) {
			this.keyThree = new int[32];
			KeyUtil.expandKey(key, 16, this.keyThree);
		} else {
			this.keyThree = this.keyOne;
		}

		this.keyReady = true;
		this.ivReady = true;
	}

	/**
	 * Processes the current block.
	 */
	@Override
	protected void processBlock() throws Exception
	{
		CipherCore.cryptBlock(this.block, this.keyOne, this.keyTwo, this.keyThree, this.decrypting);
	}
}
