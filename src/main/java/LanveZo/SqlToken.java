package LanveZo;

/**
 * One token of SQL text: a word, a number, a quoted name or string (without its quotes), or a
 * single symbol.
 */
public class SqlToken {
	public String text;

	public SqlToken(String text) {
		this.text = text;
	}

	/** Compares the text, ignoring case. */
	public boolean equals(String value) {
		return text != null && text.equalsIgnoreCase(value);
	}
}
