package LanveZo;

/**
 * One header field of a message: a name and its unfolded value.
 */
public class HeaderField {
	private final String name;
	private String value;

	public HeaderField(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/**
	 * Appends a folded continuation line. Plain text keeps one blank between the parts; decoded
	 * words join directly, as RFC 2047 drops the blanks between encoded words.
	 */
	void appendContinuation(String text, boolean notEncoded) {
		value = value + (notEncoded ? " " : "") + text.trim();
	}
}
