package LanveZo;

/**
 * The DES key schedule (FIPS 46-3).
 */
final class KeyUtil
{
	/** Permuted choice 1: 56 key bits, parity bits dropped. */
	private static final byte[] PC1 = {
		57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18,
		10, 2, 59, 51, 43, 35, 27, 19, 11, 3, 60, 52, 44, 36,
		63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22,
		14, 6, 61, 53, 45, 37, 29, 21, 13, 5, 28, 20, 12, 4 };

	/** Permuted choice 2: the 48 bits of a round subkey. */
	private static final byte[] PC2 = {
		14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10,
		23, 19, 12, 4, 26, 8, 16, 7, 27, 20, 13, 2,
		41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48,
		44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };

	/** Left rotations of the two 28-bit halves before each round. */
	private static final byte[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };

	private KeyUtil()
	{
	}

	/**
	 * Builds the 16 round subkeys of the 8-byte DES key at key[off]: out[2r] holds the high
	 * 24 bits and out[2r+1] the low 24 bits of round r's 48-bit subkey.
	 */
	static void expandKey(byte[] key, int off, int[] out)
	{
		long cd = CipherCore.permute(CipherCore.toLong(key, off), 64, PC1);
		long c = cd >>> 28;
		long d = cd & 0xFFFFFFFL;
		for (int r = 0; r < 16; r++) {
			c = ((c << SHIFTS[r]) | (c >>> (28 - SHIFTS[r]))) & 0xFFFFFFFL;
			d = ((d << SHIFTS[r]) | (d >>> (28 - SHIFTS[r]))) & 0xFFFFFFFL;
			long sub = CipherCore.permute((c << 28) | d, 56, PC2);
			out[2 * r] = (int) (sub >>> 24);
			out[2 * r + 1] = (int) (sub & 0xFFFFFF);
		}
	}
}
