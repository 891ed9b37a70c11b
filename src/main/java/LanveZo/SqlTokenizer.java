package LanveZo;

/**
 * Splits SQL text into tokens, skipping white space and comments.
 */
public class SqlTokenizer {
	private final String sql;
	private int position;

	public SqlTokenizer(String sql) {
		this.sql = (sql == null) ? "" : sql;
	}

	/** True when only white space and comments are left. */
	public boolean isEnd() {
		skipSpace();
		return position >= sql.length();
	}

	public SqlToken read() throws Exception {
		if (isEnd()) {
			throw new DataContextException("SqlTokenizer", "Unexpected end of the SQL text.");
		}
		char c = sql.charAt(position);
		int start = position;
		if (c == '`' || c == '\'' || c == '"') {
			StringBuilder b = new StringBuilder();
			position++;
			while (position < sql.length()) {
				char d = sql.charAt(position++);
				if (d == c) {
					if (position < sql.length() && sql.charAt(position) == c) {
						position++;
					} else {
						return new SqlToken(b.toString(), c);
					}
				} else if (d == '\\' && c != '`' && position < sql.length()) {
					d = sql.charAt(position++);
					if (d == '%' || d == '_') {
						// as in MySQL, \% and \_ keep their backslash for LIKE
						b.append('\\');
					}
				}
				b.append(d);
			}
			throw new DataContextException("SqlTokenizer", "The quoted text starting at " + start + " is not closed.");
		}
		if (isWordChar(c)) {
			while (position < sql.length() && isWordChar(sql.charAt(position))) {
				position++;
			}
		} else {
			position++;
		}
		return new SqlToken(sql.substring(start, position));
	}

	/** Reads the next token, which must be the word or symbol given (ignoring case). */
	public void expect(String text) throws Exception {
		SqlToken token = isEnd() ? null : read();
		if (token == null || !token.equals(text)) {
			throw new DataContextException("SqlTokenizer", "'" + text + "' expected.");
		}
	}

	private static boolean isWordChar(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '$';
	}

	private void skipSpace() {
		while (position < sql.length()) {
			char c = sql.charAt(position);
			if (Character.isWhitespace(c)) {
				position++;
			} else if (sql.startsWith("--", position) || c == '#') {
				int end = sql.indexOf('\n', position);
				position = (end < 0) ? sql.length() : end + 1;
			} else if (sql.startsWith("/*", position)) {
				int end = sql.indexOf("*/", position + 2);
				position = (end < 0) ? sql.length() : end + 2;
			} else {
				return;
			}
		}
	}

	/** The next token, left in place for the next read. */
	public SqlToken peek() throws Exception {
		int start = position;
		SqlToken token = read();
		position = start;
		return token;
	}
}
