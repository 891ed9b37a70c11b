/*
 * Keeps a local date and time to the millisecond in one Calendar, filled from fields or a
 * Timestamp, shifted by addDays and rendered by format; the parse methods build new instances from
 * text, strictly and only when the pattern uses up the whole trimmed text.
 */
package LanveZo;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * A date and time value in the local time zone, to the millisecond.
 */
public class DateFormatter {
	private final Calendar calendar = Calendar.getInstance();

	public DateFormatter(int year, int month, int day) {
		this(year, month, day, 0, 0, 0, 0);
	}

	public DateFormatter(int year, int month, int day, int hour, int minute, int second) {
		this(year, month, day, hour, minute, second, 0);
	}

	/** month is 1 to 12. */
	public DateFormatter(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		// Clearing first drops the current time that getInstance filled in, so no stale field
		// survives.
		calendar.clear();
		// Calendar months count from 0, so month 1 becomes 0.
		calendar.set(year, month - 1, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
	}

	public DateFormatter(Timestamp timestamp) {
		calendar.setTimeInMillis(timestamp.getTime());
	}

	public void addDays(int days) {
		calendar.add(Calendar.DAY_OF_MONTH, days);
	}

	/** The value in a SimpleDateFormat pattern. */
	public String format(String pattern) {
		return new SimpleDateFormat(pattern).format(calendar.getTime());
	}

	/** Parses the whole text with a SimpleDateFormat pattern. */
	public static DateFormatter parse(String text, String pattern) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		// Not lenient, so an out-of-range field such as month 13 fails instead of rolling over.
		format.setLenient(false);
		ParsePosition position = new ParsePosition(0);
		java.util.Date date = (text == null) ? null : format.parse(text.trim(), position);
		// A null text, or a match that leaves text over, such as a trailing time after a date,
		// raises the parse error.
		if (date == null || position.getIndex() != text.trim().length()) {
			throw ErrorFactory.createError("Parse", "The data format of the value '{0}' is invalid for type '{1}'.", new Object[] { text, pattern });
		}
		return new DateFormatter(new Timestamp(date.getTime()));
	}

	/** Parses a date and time written yyyy-MM-dd HH:mm:ss[.SSS], yyyy-MM-dd'T'HH:mm:ss or yyyy-MM-dd. */
	public static DateFormatter parse(String text) throws Exception {
		String[] patterns = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd" };
		// The loop stops before the last pattern so that pattern's error reaches the caller;
		// date-only text fails the first three and is parsed at the end.
		for (int i = 0; i < patterns.length - 1; i++) {
			try {
				return parse(text, patterns[i]);
			} catch (Exception e) {
				continue;
			}
		}
		return parse(text, patterns[patterns.length - 1]);
	}
}
