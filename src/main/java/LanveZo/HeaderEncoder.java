package LanveZo;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Encodes header text as RFC 2047 words ("=?UTF-8?B?...?="); ASCII text is left as it is.
 */
class HeaderEncoder {
	/** The UTF-8 bytes one word holds, so that a word stays within 75 chars. */
	private static final int WORD_BYTES = 45;

	static String encode(String text) {
		if (text == null || text.chars().allMatch(c -> c >= 0x20 && c < 0x7f)) {
			return text;
		}
		StringBuilder out = new StringBuilder();
		int start = 0;
		while (start < text.length()) {
			int end = start;
			int bytes = 0;
			while (end < text.length()) {
				int cp = text.codePointAt(end);
				int n = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
				if (bytes + n > WORD_BYTES && end > start) {
					break;
				}
				bytes += n;
				end += Character.charCount(cp);
			}
			if (out.length() > 0) {
				out.append(' ');
			}
			out.append("=?UTF-8?B?").append(Base64.getEncoder()
					.encodeToString(text.substring(start, end).getBytes(StandardCharsets.UTF_8))).append("?=");
			start = end;
		}
		return out.toString();
	}
}
