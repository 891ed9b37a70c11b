/*
 * Turns a value's text into the Java object for its java.sql.Types code. Numeric codes are parsed
 * after trimming, boolean codes accept true, false or any number, and date and time codes go
 * through DateFormatter with fixed patterns. Binary codes take the text's chars as ISO-8859-1
 * bytes, and any other code returns the text unchanged. DEFAULT is a shared instance, and clone
 * gives a separate one.
 */
package LanveZo;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Types;

/**
 * Converts the text of a value to the Java object of a java.sql.Types code.
 */
class ValueConverter implements Cloneable {
	static final ValueConverter DEFAULT = new ValueConverter();

	@Override
	public ValueConverter clone() {
		try {
			return (ValueConverter) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Null stays null. Text that does not fit the type ends in a DataContextException. */
	public Object convert(String value, int sqlType, int scale) throws Exception {
		if (value == null) {
			return null;
		}
		try {
			switch (sqlType) {
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return Integer.valueOf(value.trim());
			case Types.BIGINT:
				return Long.valueOf(value.trim());
			case Types.DECIMAL:
			case Types.NUMERIC:
				return new BigDecimal(value.trim());
			case Types.REAL:
				return Float.valueOf(value.trim());
			case Types.FLOAT:
			case Types.DOUBLE:
				return Double.valueOf(value.trim());
			case Types.BOOLEAN:
			case Types.BIT:
				return toBoolean(value.trim());
			case Types.DATE:
				return DateFormatter.parse(value, "yyyy-MM-dd");
			case Types.TIME:
				return DateFormatter.parse(value, "HH:mm:ss");
			case Types.TIMESTAMP:
				return DateFormatter.parse(value, "yyyy-MM-dd HH:mm:ss");
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return value.getBytes(StandardCharsets.ISO_8859_1);
			default:
				return value;
			}
		} catch (NumberFormatException e) {
			throw ErrorFactory.createError("Parse", "The data format of the value '{0}' is invalid for type '{1}'.", new Object[] { value, Integer.valueOf(sqlType) });
		}
	}

	private static Boolean toBoolean(String value) {
		if (value.equalsIgnoreCase("true")) {
			return Boolean.TRUE;
		}
		if (value.equalsIgnoreCase("false")) {
			return Boolean.FALSE;
		}
		// Any other text must be a number: "0" or "0.00" gives false, while "2" or "-1" gives
		// true.
		return Boolean.valueOf(new BigDecimal(value).signum() != 0);
	}
}
