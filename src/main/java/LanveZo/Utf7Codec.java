/*
 * Carries settings and a byte buffer between calls. The setters fix the mode flags, format and
 * input; decode turns the input into the output that getOutput then returns. The two mailbox-name
 * methods work on strings directly and use only the UTF-7 mode flag, which picks the shift
 * character and the base64 alphabet. Decoding must be called with encode mode off and the
 * quoted-printable format, otherwise it fails.
 */
package LanveZo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes quoted-printable content (format 2), and encodes and decodes mailbox names in UTF-7:
 * IMAP's modified form (RFC 3501 5.1.3, "&" and ",") in UTF-7 mode, else RFC 2152's ("+" and "/").
 */
class Utf7Codec {
	static final int FORMAT_QUOTED_PRINTABLE = 2;

	private boolean utf7Mode = false;
	private boolean encodeMode = false;
	private int format = FORMAT_QUOTED_PRINTABLE;
	private byte[] input = new byte[0];
	private byte[] output = new byte[0];

	Utf7Codec(Object owner, Object context) {
	}

	void setUtf7Mode(boolean utf7Mode) {
		this.utf7Mode = utf7Mode;
	}

	void setEncodeMode(boolean encodeMode) {
		this.encodeMode = encodeMode;
	}

	void setInput(byte[] input) {
		this.input = input != null ? input : new byte[0];
	}

	void setFormat(int format) {
		this.format = format;
	}

	byte[] getOutput() {
		return output;
	}

	/** Decodes the input into the output; a trailing "=" (soft line break) gives no byte. */
	void decode() throws ImapException {
		if (encodeMode || format != FORMAT_QUOTED_PRINTABLE) {
			throw new ImapException(317, "Only quoted-printable decoding is supported.");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < input.length; i++) {
			if (input[i] != '=') {
				out.write(input[i]);
			} else if (i + 1 < input.length) {
				int hi = Character.digit(input[i + 1], 16);
				// A missing second digit is given as -1, so it falls into the same error as a bad
				// digit.
				int lo = i + 2 < input.length ? Character.digit(input[i + 2], 16) : -1;
				if (hi < 0 || lo < 0) {
					throw new ImapException(317, "Invalid quoted-printable data.");
				}
				out.write(hi * 16 + lo);
				// Skips the two digits just used; the loop's own step then moves past them.
				i += 2;
			}
		}
		output = out.toByteArray();
	}

	String encodeMailboxName(String name) throws IOException {
		char shift = utf7Mode ? '&' : '+';
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < name.length()) {
			char c = name.charAt(i);
			// A literal shift character is written as the shift followed by "-", so "&" becomes
			// "&-" in UTF-7 mode.
			if (c == shift) {
				out.append(shift).append('-');
				i++;
			} else if (c >= 0x20 && c <= 0x7e) {
				out.append(c);
				i++;
			} else {
				// Each run of characters outside printable ASCII is encoded as one block: its
				// UTF-16BE bytes in base64 without padding, between the shift and "-". For
				// example, "é" gives bytes 00 E9, then "AOk", then "&AOk-".
				int start = i;
				while (i < name.length() && (name.charAt(i) < 0x20 || name.charAt(i) > 0x7e)) {
					i++;
				}
				String b64 = Base64.getEncoder().withoutPadding()
						.encodeToString(name.substring(start, i).getBytes(StandardCharsets.UTF_16BE));
				out.append(shift).append(utf7Mode ? b64.replace('/', ',') : b64).append('-');
			}
		}
		return out.toString();
	}

	String decodeMailboxName(String name) throws IOException {
		char shift = utf7Mode ? '&' : '+';
		StringBuilder out = new StringBuilder();
		int i = 0;
		while (i < name.length()) {
			char c = name.charAt(i);
			// The closing "-" is searched for only when a shift starts a sequence; an empty
			// sequence ("&-") stands for the shift character itself.
			int end = c == shift ? name.indexOf('-', i) : -1;
			if (c != shift) {
				out.append(c);
				i++;
			} else if (end < 0) {
				throw new IOException("Unterminated UTF-7 sequence in " + name + ".");
			} else if (end == i + 1) {
				out.append(shift);
				i = end + 1;
			} else {
				String b64 = name.substring(i + 1, end);
				try {
					out.append(new String(Base64.getDecoder().decode(utf7Mode ? b64.replace(',', '/') : b64),
							StandardCharsets.UTF_16BE));
				} catch (IllegalArgumentException e) {
					throw new IOException("Invalid UTF-7 sequence in " + name + ".", e);
				}
				i = end + 1;
			}
		}
		return out.toString();
	}
}
