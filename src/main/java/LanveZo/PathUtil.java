package LanveZo;

import java.nio.charset.Charset;

/**
 * Small helpers for option text and for waiting on a lock.
 */
final class PathUtil {

	private PathUtil() {
	}

	/** true/yes/on/1 and false/no/off/0, ignoring case; anything else gives the default. */
	static boolean parseBoolean(String value, boolean def) {
		if (value == null) {
			return def;
		}
		String v = value.trim();
		if (v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("on") || v.equals("1")) {
			return true;
		}
		if (v.equalsIgnoreCase("false") || v.equalsIgnoreCase("no") || v.equalsIgnoreCase("off") || v.equals("0")) {
			return false;
		}
		return def;
	}

	static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}

	/** Null-safe: two nulls are equal. */
	static boolean equalsIgnoreCase(String a, String b) {
		return (a == null) ? b == null : a.equalsIgnoreCase(b);
	}

	/** The bytes of the text in the named charset; null text gives no bytes. */
	static byte[] getBytes(String value, String charsetName) {
		return (value == null) ? new byte[0] : value.getBytes(Charset.forName(charsetName));
	}

	/** Waits on the lock for up to ms milliseconds (0 waits until notified). */
	static void waitOn(Object lock, int ms) {
		synchronized (lock) {
			try {
				lock.wait(Math.max(ms, 0));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	static void notifyOn(Object lock) {
		synchronized (lock) {
			lock.notifyAll();
		}
	}
}
