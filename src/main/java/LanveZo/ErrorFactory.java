package LanveZo;

/**
 * Builds exceptions from message patterns whose {0}, {1}, ... are filled with the arguments.
 * The patterns are filled literally, so quotes in them stay as they are.
 */
final class ErrorFactory {

	private ErrorFactory() {
	}

	static ProtocolException create(String source, String format, Object[] args) {
		return new ProtocolException(source, formatMessage(format, args));
	}

	static Exception createError(String source, String format, Object[] args) {
		return new DataContextException(source, formatMessage(format, args));
	}

	static String formatMessage(String format, Object... args) {
		if (format == null || args == null) {
			return format;
		}
		String text = format;
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}
}
