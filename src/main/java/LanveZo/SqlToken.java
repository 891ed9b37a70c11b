package LanveZo;

/**
 * One token of SQL text: a word, a number, a quoted name or string (without its quotes), or a
 * single symbol.
 */
public class SqlToken {
	public String text;
	/** The quote character of a quoted token, 0 for any other. */
	public char quote;

	public SqlToken(String text) {
		this.text = text;
	}

	public SqlToken(String text, char quote) {
		this.text = text;
		this.quote = quote;
	}

	/** Compares the text, ignoring case. */
	public boolean equals(String value) {
		return text != null && text.equalsIgnoreCase(value);
	}
}
