package LanveZo;

/**
 * String helpers shared by several parts of the library.
 */
final class StringUtil {

	private StringUtil() {
	}

	static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
