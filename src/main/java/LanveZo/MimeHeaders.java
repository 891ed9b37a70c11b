package LanveZo;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The fields of a MIME header block, and RFC 2047 decoding of header text.
 */
class MimeHeaders {
	private static final Pattern WORD = Pattern.compile("=\\?([^?]+)\\?([bBqQ])\\?([^?]*)\\?=");
	private final Vector fields = new Vector();

	/** Parses a block of "Name: value" lines; folded lines are joined to their field. */
	MimeHeaders(String block) {
		String[] lines = TextUtil.splitOn(TextUtil.normalizeNewlines(block != null ? block : ""), "\r\n");
		for (int i = 0; i < lines.length; i++) {
			if (Character.isWhitespace(lines[i].charAt(0)) && fields.size() > 0) {
				((HeaderField) fields.lastElement()).appendContinuation(lines[i], true);
			} else {
				addTo(fields, lines[i]);
			}
		}
	}

	int size() {
		return fields.size();
	}

	String getName(int i) {
		return ((HeaderField) fields.elementAt(i)).getName();
	}

	String getValue(int i) {
		return ((HeaderField) fields.elementAt(i)).getValue();
	}

	/** Adds "Name: value" to the list as a HeaderField; a line without a colon is skipped. */
	static void addTo(Vector list, String header) {
		int colon = header != null ? header.indexOf(':') : -1;
		if (colon > 0) {
			list.addElement(new HeaderField(header.substring(0, colon).trim(), header.substring(colon + 1).trim()));
		}
	}

	/** Decodes RFC 2047 encoded words; blanks between two encoded words are dropped. Trimmed. */
	static String decodeWords(String text) {
		Matcher m = WORD.matcher(text);
		StringBuilder out = new StringBuilder();
		int last = 0;
		boolean lastWasWord = false;
		while (m.find()) {
			String between = text.substring(last, m.start());
			if (!(lastWasWord && between.trim().length() == 0)) {
				out.append(between);
			}
			try {
				byte[] data;
				if (m.group(2).equalsIgnoreCase("B")) {
					data = TextUtil.base64Decode(m.group(3));
				} else {
					Utf7Codec qp = new Utf7Codec(null, null);
					qp.setFormat(Utf7Codec.FORMAT_QUOTED_PRINTABLE);
					qp.setInput(ConvertUtil.stringToBytes(m.group(3).replace('_', ' ')));
					qp.decode();
					data = qp.getOutput();
				}
				out.append(TextUtil.decode(data, m.group(1)));
			} catch (RuntimeException e) {
				// a word that cannot be decoded stays as it is
				out.append(m.group());
			}
			last = m.end();
			lastWasWord = true;
		}
		out.append(text.substring(last));
		return out.toString().trim();
	}
}
