/*
 * Holds the description of one body part as a fixed value: the constructor takes all nine values
 * and each getter returns one of them unchanged, with no check for null or empty strings.
 */
package LanveZo;

/**
 * One part of a message's body structure, numbered as IMAP numbers it ("1", "2.1", ...).
 */
public class BodyPartInfo {
	/**
	 * In IMAP numbering each dot steps into a nested part, so "2.1" is the first part inside the
	 * second part of the message.
	 */
	private final String partId;
	private final long size;
	private final String contentType;
	private final String fileName;
	private final String contentEncoding;
	private final String parameters;
	private final String parentContentType;
	private final String contentId;
	private final String description;

	/**
	 * Arguments are stored as given and in this order; every field is final and there are no
	 * setters, so an instance never changes after construction.
	 */
	public BodyPartInfo(String partId, long size, String contentType, String fileName, String contentEncoding,
			String parameters, String parentContentType, String contentId, String description) {
		this.partId = partId;
		this.size = size;
		this.contentType = contentType;
		this.fileName = fileName;
		this.contentEncoding = contentEncoding;
		this.parameters = parameters;
		this.parentContentType = parentContentType;
		this.contentId = contentId;
		this.description = description;
	}

	public String getPartId() {
		return partId;
	}

	public long getSize() {
		return size;
	}

	public String getContentType() {
		return contentType;
	}

	public String getFileName() {
		return fileName;
	}

	public String getContentEncoding() {
		return contentEncoding;
	}

	public String getParameters() {
		return parameters;
	}

	public String getParentContentType() {
		return parentContentType;
	}

	public String getContentId() {
		return contentId;
	}

	public String getDescription() {
		return description;
	}
}
