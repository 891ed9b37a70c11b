package LanveZo;

import java.util.HashMap;
import java.util.Map;

/**
 * A MySQL character set: the Java encoding that reads its bytes and its widest character.
 */
class CharsetInfo {
	private static final Map<String, Object[]> KNOWN = new HashMap<String, Object[]>();

	static {
		add("utf8mb4", "UTF-8", 4);
		add("utf8mb3", "UTF-8", 3);
		add("utf8", "UTF-8", 3);
		// charset 63 marks numbers, dates and binary strings; their bytes are read one to a char
		add("binary", "ISO-8859-1", 1);
		add("latin1", "windows-1252", 1);
		add("latin2", "ISO-8859-2", 1);
		add("latin5", "ISO-8859-9", 1);
		add("latin7", "ISO-8859-13", 1);
		add("ascii", "US-ASCII", 1);
		add("greek", "ISO-8859-7", 1);
		add("hebrew", "ISO-8859-8", 1);
		add("cp1250", "windows-1250", 1);
		add("cp1251", "windows-1251", 1);
		add("cp1256", "windows-1256", 1);
		add("cp1257", "windows-1257", 1);
		add("cp850", "IBM850", 1);
		add("cp852", "IBM852", 1);
		add("cp866", "IBM866", 1);
		add("koi8r", "KOI8-R", 1);
		add("koi8u", "KOI8-U", 1);
		add("ucs2", "UTF-16BE", 2);
		add("utf16", "UTF-16BE", 4);
		add("utf16le", "UTF-16LE", 4);
		add("utf32", "UTF-32", 4);
		add("sjis", "Shift_JIS", 2);
		add("cp932", "windows-31j", 2);
		add("ujis", "EUC-JP", 3);
		add("eucjpms", "EUC-JP", 3);
		add("euckr", "EUC-KR", 2);
		add("gbk", "GBK", 2);
		add("gb2312", "GB2312", 2);
		add("gb18030", "GB18030", 4);
		add("big5", "Big5", 2);
		add("tis620", "TIS-620", 1);
	}

	private static void add(String name, String javaEncoding, int maxBytes) {
		KNOWN.put(name, new Object[] { javaEncoding, Integer.valueOf(maxBytes) });
	}

	private final String javaEncoding;
	private final int maxBytesPerChar;

	/** An unknown name is read as UTF-8 with up to 4 bytes a character. */
	public CharsetInfo(String mysqlName) {
		Object[] known = (mysqlName == null) ? null : KNOWN.get(mysqlName.toLowerCase());
		this.javaEncoding = (known == null) ? "UTF-8" : (String) known[0];
		this.maxBytesPerChar = (known == null) ? 4 : ((Integer) known[1]).intValue();
	}

	public int getMaxBytesPerChar() {
		return maxBytesPerChar;
	}

	public String getJavaEncoding() {
		return javaEncoding;
	}
}
