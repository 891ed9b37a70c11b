package LanveZo;

import java.util.Vector;

/**
 * One "name=value" parameter of a header value such as "text/plain; charset=UTF-8".
 */
class HeaderParameter {
	private final String name;
	private final String value;

	HeaderParameter(String name, String value) {
		this.name = name;
		this.value = value;
	}

	/** The parameters after the first ";" of a header value, with quoted values unquoted. */
	static Vector parse(String headerValue) {
		Vector list = new Vector();
		String[] parts = TextUtil.split(headerValue != null ? headerValue : "", ";", true, false);
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			if (eq > 0) {
				StringBuffer v = new StringBuffer();
				ImapTokenizer.unquoteInto(parts[i].substring(eq + 1).trim(), 0, v);
				list.addElement(new HeaderParameter(parts[i].substring(0, eq).trim(), v.toString()));
			}
		}
		return list;
	}

	boolean nameIs(String other) {
		return name.equalsIgnoreCase(other);
	}

	String getValue() {
		return value;
	}
}
