package LanveZo;

/**
 * The size of a transfer, to express a count of bytes done as a percentage.
 */
class Progress {
	/** The bytes expected; zero or less when unknown. */
	long total;

	int getPercent(int done) {
		if (total <= 0) {
			return 0;
		}
		return (int) Math.min(100L, done * 100L / total);
	}
}
