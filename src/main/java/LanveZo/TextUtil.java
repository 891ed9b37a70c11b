package LanveZo;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Text helpers of the IMAP client. An empty or null charset means ISO-8859-1, one char a byte.
 */
final class TextUtil {

	private TextUtil() {
	}

	static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** Splits on a literal delimiter, optionally trimming the parts and dropping empty ones. */
	static String[] split(String s, String delim, boolean trim, boolean keepEmpty) {
		List<String> parts = new ArrayList<String>();
		int start = 0;
		while (s != null) {
			int end = s.indexOf(delim, start);
			String part = s.substring(start, end < 0 ? s.length() : end);
			if (trim) {
				part = part.trim();
			}
			if (keepEmpty || part.length() > 0) {
				parts.add(part);
			}
			if (end < 0) {
				break;
			}
			start = end + delim.length();
		}
		return parts.toArray(new String[0]);
	}

	/** Splits on a literal delimiter and drops empty parts. */
	static String[] splitOn(String s, String delim) {
		return split(s, delim, false, false);
	}

	static Charset charset(String name) {
		// An unknown name throws the JDK's unchecked charset exceptions.
		return isEmpty(name) ? StandardCharsets.ISO_8859_1 : Charset.forName(name);
	}

	static String decode(byte[] data, String charset) {
		return new String(data, charset(charset));
	}

	static byte[] getBytes(String s, String charset) {
		return s.getBytes(charset(charset));
	}

	static long parseHex(String s) {
		try {
			return Long.parseLong(s.trim(), 16);
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** Makes every line break, bare CR, bare LF or CR LF, a CR LF. */
	static String normalizeNewlines(String s) {
		return s.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
	}

	/** Base64 text as bytes; line breaks and other characters outside the alphabet are skipped. */
	static byte[] base64Decode(String s) {
		return Base64.getMimeDecoder().decode(s);
	}

	static String intToString(int i) {
		return Integer.toString(i);
	}

	static String bytesToString(byte[] b) {
		return new String(b, StandardCharsets.US_ASCII);
	}

	/** The bytes of a base64 SASL challenge. */
	static byte[] decodeChallenge(String s) {
		return base64Decode(s.trim());
	}

	static byte[] decodeBase64At(String s, int offset) {
		return decodeChallenge(s.substring(offset));
	}
}
