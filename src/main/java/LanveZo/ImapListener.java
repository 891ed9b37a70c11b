package LanveZo;

/**
 * Events of an ImapClient. Every method has an empty default, so a listener implements only those
 * it needs.
 */
public interface ImapListener {
	/** A server line during IDLE; setting stop[0] ends IDLE. */
	default void onIdleResponse(String line, boolean[] stop) {
	}

	default void onStatus(String sender, int percent, String message) {
	}

	default void onStartTransfer(int direction) {
	}

	default void onEndTransfer(int direction) {
	}

	default void onHeader(String field, String value) {
	}

	/** A line sent (0), received (1) or a note of the client (2). */
	default void onTrace(int direction, String text) {
	}

	default void onAcl(String mailbox, String identifier, String rights) {
	}

	default void onMailboxList(String name, String delimiter, String flags) {
	}

	default void onMessageInfo(String uid, String subject, String date, String from, String flags, long size) {
	}

	default void onMessagePart(String partId, long size, String contentType, String fileName, String contentEncoding,
			String parameters, String parentContentType, String contentId, String description) {
	}

	default void onTransfer(int direction, int bytes, int percent, String text) {
	}
}
