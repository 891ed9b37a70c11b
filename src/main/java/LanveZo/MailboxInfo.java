/*
 * Keeps a mailbox's name, hierarchy delimiter and flag text exactly as passed. Nothing is parsed
 * or checked, and an instance never changes.
 */
package LanveZo;

/**
 * One mailbox of a LIST or LSUB reply.
 */
public class MailboxInfo {
	private final String name;
	private final String delimiter;
	private final String flags;

	public MailboxInfo(String name, String delimiter, String flags) {
		this.name = name;
		this.delimiter = delimiter;
		this.flags = flags;
	}

	public String getName() {
		return name;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public String getFlags() {
		return flags;
	}
}
