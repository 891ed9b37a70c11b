package LanveZo;

/**
 * One configuration setting, given as "Name=value" to set it or as "Name" to query it.
 */
public class ConfigOption {
	private final String name;
	private final String value;

	public ConfigOption(String setting) {
		String s = setting != null ? setting : "";
		int eq = s.indexOf('=');
		this.name = (eq < 0 ? s : s.substring(0, eq)).trim();
		this.value = eq < 0 ? null : s.substring(eq + 1);
	}

	/** True when the setting has this name, in any case. */
	public boolean is(String optionName) {
		return name.equalsIgnoreCase(optionName);
	}

	public String getName() {
		return name;
	}

	/** True when no value was given, so the setting is read rather than written. */
	public boolean isQuery() {
		return value == null;
	}

	/** The value as given. */
	public String textValue() {
		return value != null ? value : "";
	}

	/** The value without surrounding blanks. */
	public String stringValue() {
		return textValue().trim();
	}

	/** "true", "yes", "on" and "1" are true, in any case. */
	public boolean booleanValue() {
		String v = stringValue().toLowerCase();
		return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
	}

	public int intValue() throws ImapException {
		return (int) longValue();
	}

	public long longValue() throws ImapException {
		try {
			return Long.parseLong(stringValue());
		} catch (NumberFormatException e) {
			throw new ImapException(101, "Invalid number for " + name + ": " + stringValue() + ".");
		}
	}
}
