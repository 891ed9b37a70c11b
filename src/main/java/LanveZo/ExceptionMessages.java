package LanveZo;

/**
 * The text of an exception, as shown to a user.
 */
final class ExceptionMessages {

	private ExceptionMessages() {
	}

	/** The exception's message, or its class name when it has none. */
	static String format(Exception e) {
		if (e == null) {
			return "";
		}
		String message = e.getMessage();
		return (message == null) ? e.getClass().getName() : message;
	}

	static String getMessage(Exception e) {
		return format(e);
	}
}
