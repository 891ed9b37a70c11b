package LanveZo;

/**
 * A piece of text that is built up step by step. Unlike a StringBuilder it can also hold no text
 * at all (null), which getText() then returns.
 */
class QueryBuilder {
	private StringBuilder text;

	public void set(String value) {
		text = (value == null) ? null : new StringBuilder(value);
	}

	public void append(String value) {
		if (text == null) {
			text = new StringBuilder();
		}
		text.append(value);
	}

	public void clear() {
		text = null;
	}

	public int length() {
		return (text == null) ? 0 : text.length();
	}

	public String getText() {
		return (text == null) ? null : text.toString();
	}

	public boolean equalsIgnoreCase(String value) {
		return text != null && text.toString().equalsIgnoreCase(value);
	}

	public boolean equalsText(String value) {
		return text != null && text.toString().equals(value);
	}
}
