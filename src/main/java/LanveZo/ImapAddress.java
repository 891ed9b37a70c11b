package LanveZo;

/**
 * An address of a message's envelope; its type tells To (0), Cc (1) or Bcc (2).
 */
public class ImapAddress {
	private final String name;
	private final String address;
	private final String extra;
	private int type;

	public ImapAddress(String name, String address, String extra, int type) {
		this.name = name;
		this.address = address;
		this.extra = extra;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getExtra() {
		return extra;
	}

	public int getType() {
		return type;
	}

	void setType(int type) {
		this.type = type;
	}

	/** "Name <a@b>", or "a@b" without a name. */
	public String format() {
		return TextUtil.isEmpty(name) ? address : name + " <" + address + ">";
	}
}
