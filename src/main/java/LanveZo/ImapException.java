package LanveZo;

/**
 * An error of the IMAP client, with a numeric code (311 is a server's refusal, 312 a busy client).
 */
public class ImapException extends RuntimeException {

	private final int code;

	public ImapException(int code, String message) {
		super(message);
		this.code = code;
	}

	public ImapException(Exception cause) {
		super(cause.getMessage() != null ? cause.getMessage() : cause.getClass().getName(), cause);
		this.code = cause instanceof ImapException ? ((ImapException) cause).getCode() : 0;
	}

	public int getCode() {
		return code;
	}
}
