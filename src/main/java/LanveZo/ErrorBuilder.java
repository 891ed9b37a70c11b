package LanveZo;

/**
 * Joins an error message and its details into one text.
 */
class ErrorBuilder {
	private String message;
	private String details;

	public void setMessage(String message) {
		this.message = message;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public String build() {
		if (details == null || details.length() == 0) {
			return message;
		}
		return message + " " + details;
	}
}
