package LanveZo;

/**
 * One column definition of a result set (Protocol::ColumnDefinition41).
 */
class ColumnDefinition {
	/** The schema (database) the column comes from. */
	String schemaName;
	String originalTable;
	String columnName;
	String columnLabel;
	String originalName;
	int charsetIndex;
	int length;
	int type;
	int flags;
	byte decimals;
	private CharsetInfo charset;

	public CharsetInfo getCharset() {
		return charset;
	}

	public void setCharset(CharsetInfo charset) {
		this.charset = charset;
	}

	/** True unless the NOT NULL flag is set. */
	public boolean isNullable() {
		return (flags & 0x1) == 0;
	}

	public boolean isUnique() {
		return (flags & 0x6) != 0;
	}

	public boolean isUnsigned() {
		return (flags & 0x20) != 0;
	}

	public boolean isBinary() {
		return (flags & 0x80) != 0;
	}

	public boolean isAutoIncrement() {
		return (flags & 0x200) != 0;
	}

	public boolean isBinaryCharset() {
		return charsetIndex == 63;
	}

	/** The MySQL type code. */
	public int getProviderType() {
		return type;
	}
}
