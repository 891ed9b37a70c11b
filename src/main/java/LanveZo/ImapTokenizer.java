package LanveZo;

/**
 * Reads the items of an IMAP response line one by one: atoms (with any [section] and <partial>),
 * quoted strings, literals ({n} CR LF and n chars) and parenthesized lists, which come back whole.
 */
class ImapTokenizer {
	private final String s;
	private int pos = 0;

	ImapTokenizer(String line) {
		this.s = line != null ? line : "";
	}

	/** With strip set, one pair of parentheses around the whole text is removed. */
	ImapTokenizer(String list, boolean strip) {
		String text = list != null ? list.trim() : "";
		if (strip && text.startsWith("(") && endOf(text, 0) == text.length()) {
			text = text.substring(1, text.length() - 1);
		}
		this.s = text;
	}

	boolean hasMoreTokens() {
		skipBlanks();
		return pos < s.length();
	}

	/** The next item, with a quoted string unquoted; "" at the end. */
	String next() {
		return nextItem(false);
	}

	/** The next item; a quoted string keeps its quotes when keepQuotes is set. */
	String nextItem(boolean keepQuotes) {
		if (!hasMoreTokens()) {
			return "";
		}
		int start = pos;
		char c = s.charAt(pos);
		pos = endOf(s, pos);
		if (c == '"' && !keepQuotes) {
			StringBuffer out = new StringBuffer();
			unquoteInto(s.substring(start, pos), 0, out);
			return out.toString();
		}
		if (c == '{') {
			int close = s.indexOf('}', start);
			int dataStart = s.startsWith("\r\n", close + 1) ? close + 3 : close + 1;
			return s.substring(Math.min(dataStart, pos), pos);
		}
		return s.substring(start, pos);
	}

	/** The last atom or string of the text, looking into lists; a string comes back unquoted. */
	String lastToken() {
		String last = "";
		while (hasMoreTokens()) {
			String item = nextItem(true);
			if (item.startsWith("(")) {
				String inner = new ImapTokenizer(item, true).lastToken();
				if (inner.length() > 0) {
					last = inner;
				}
			} else {
				StringBuffer out = new StringBuffer();
				unquoteInto(item, 0, out);
				last = out.toString();
			}
		}
		return last;
	}

	private void skipBlanks() {
		while (pos < s.length() && (s.charAt(pos) == ' ' || s.charAt(pos) == '\r' || s.charAt(pos) == '\n'
				|| s.charAt(pos) == ')')) {
			pos++;
		}
	}

	/** The index just past the item starting at i. */
	private static int endOf(String s, int i) {
		int n = s.length();
		char c = s.charAt(i);
		if (c == '"') {
			for (i++; i < n; i++) {
				if (s.charAt(i) == '\\') {
					i++;
				} else if (s.charAt(i) == '"') {
					return i + 1;
				}
			}
			return n;
		}
		if (c == '{') {
			int close = s.indexOf('}', i);
			if (close < 0) {
				return n;
			}
			int len = (int) ImapClient.parseLongOrZero(s.substring(i + 1, close));
			int dataStart = s.startsWith("\r\n", close + 1) ? close + 3 : close + 1;
			return Math.min(n, dataStart + len);
		}
		if (c == '(') {
			for (i++; i < n;) {
				char d = s.charAt(i);
				if (d == ')') {
					return i + 1;
				}
				if (d == ' ' || d == '\r' || d == '\n') {
					i++;
				} else {
					i = endOf(s, i);
				}
			}
			return n;
		}
		// an atom, which may hold a bracketed section with blanks and parentheses
		int depth = 0;
		for (; i < n; i++) {
			char d = s.charAt(i);
			if (d == '[') {
				depth++;
			} else if (d == ']') {
				depth--;
			} else if (depth <= 0 && (d == ' ' || d == '(' || d == ')' || d == '\r' || d == '\n')) {
				break;
			}
		}
		return i;
	}

	/** Copies s from off, dropping double quotes and the backslashes that escape a char. */
	static void unquoteInto(String s, int off, StringBuffer out) {
		for (int i = off; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length()) {
				out.append(s.charAt(++i));
			} else if (c != '"') {
				out.append(c);
			}
		}
	}

	/** An IMAP quoted string of s; with onlyIfNeeded an atom without specials is left bare. */
	static String quote(String s, boolean onlyIfNeeded) {
		if (s == null) {
			s = "";
		}
		if (onlyIfNeeded && s.length() > 0) {
			boolean plain = true;
			for (int i = 0; i < s.length() && plain; i++) {
				char c = s.charAt(i);
				plain = c > ' ' && c != 127 && "(){\"\\]".indexOf(c) < 0;
			}
			if (plain) {
				return s;
			}
		}
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
