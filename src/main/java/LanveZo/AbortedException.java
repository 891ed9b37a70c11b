package LanveZo;

/**
 * The error given when an operation is aborted.
 */
public class AbortedException extends ProtocolException {

	/**
	 * @param message
	 *            the message, or null for the plain one.
	 */
	public AbortedException(String message) {
		super("rsb:iterator", message == null ? "Aborted." : message);
	}
}
