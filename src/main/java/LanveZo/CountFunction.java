/*
 * COUNT function whose evaluate returns 1 whatever the input array holds.
 */
package LanveZo;

class CountFunction extends SqlFunction {

	public CountFunction(boolean distinct) {
		super("COUNT", 4, distinct);
	}

	@Override
	public Object evaluate(Object input[]) throws Exception {
		return 1;
	}

}
