package LanveZo;

/**
 * Turns text into bytes and back with one charset; none ("") means ISO-8859-1, one char a byte.
 */
class TextCodec {
	private String charset = "";

	void setCharset(String charset) {
		this.charset = charset != null ? charset : "";
	}

	String getCharset() {
		return charset;
	}

	byte[] encode(String s) {
		return TextUtil.getBytes(s, charset);
	}

	String decodeAll(byte[] data) {
		return TextUtil.decode(data, charset);
	}

	String decodeRange(byte[] data, int off, int len) {
		return new String(data, off, len, TextUtil.charset(charset));
	}

	/** Reads a string of one char a byte again with this charset. */
	String recode(String s) {
		if (charset.length() == 0) {
			return s;
		}
		return decodeAll(ConvertUtil.stringToBytes(s));
	}

	/** "Name: value" folded at blanks so that no line passes width, continued by CR LF and a blank. */
	String foldHeader(String name, String value, int width) {
		StringBuilder out = new StringBuilder(name);
		int lineLength = name.length();
		String[] words = value.split(" ", -1);
		for (int i = 0; i < words.length; i++) {
			if (i > 0) {
				if (lineLength + 1 + words[i].length() > width) {
					out.append("\r\n");
					lineLength = 0;
				}
				out.append(' ');
				lineLength++;
			}
			out.append(words[i]);
			lineLength += words[i].length();
		}
		return out.toString();
	}
}
