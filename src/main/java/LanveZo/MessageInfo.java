/*
 * Holds the fields of one fetched or found message as values that are set once by the constructor
 * and only read back afterwards.
 */
package LanveZo;

/**
 * One message of a fetch or search result.
 */
public class MessageInfo {
	private final String uid;
	private final String subject;
	private final String date;
	private final String from;
	private final String flags;
	private final long size;
	private final String gmailMessageId;
	private final String gmailThreadId;
	private final String gmailLabels;

	/**
	 * Every argument is stored exactly as given, with no checks, so a null passed here comes back
	 * unchanged from its getter; flags and labels stay as single strings and are not split.
	 */
	public MessageInfo(String uid, String subject, String date, String from, String flags, long size,
			String gmailMessageId, String gmailThreadId, String gmailLabels) {
		this.uid = uid;
		this.subject = subject;
		this.date = date;
		this.from = from;
		this.flags = flags;
		this.size = size;
		this.gmailMessageId = gmailMessageId;
		this.gmailThreadId = gmailThreadId;
		this.gmailLabels = gmailLabels;
	}

	/** The UID, or the message number when the fetch returned no UID. */
	public String getUid() {
		return uid;
	}

	public String getSubject() {
		return subject;
	}

	public String getDate() {
		return date;
	}

	public String getFrom() {
		return from;
	}

	public String getFlags() {
		return flags;
	}

	public long getSize() {
		return size;
	}

	public String getGmailMessageId() {
		return gmailMessageId;
	}

	public String getGmailThreadId() {
		return gmailThreadId;
	}

	public String getGmailLabels() {
		return gmailLabels;
	}
}
