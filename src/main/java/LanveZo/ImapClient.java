/*
 * Drives an IMAP session over the inherited connection. Each public operation stores its inputs in
 * fields and calls performAction with a number, and executeAction turns that number into one or
 * more tagged commands. sendCommand writes each command, then reads lines until the reply carrying
 * that tag, and hands every untagged "*" line to a parser chosen by currentAction and actionStep.
 * The parsers fill shared per-message fields and the messages, bodyParts, mailboxes and headers
 * vectors, and raise listener events. Only one action runs at a time: currentAction stays non-zero
 * until executeAction's finally block clears it, and actions other than connect and logout connect
 * first when needed.
 */
package LanveZo;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Relies on ProtocolClient for the socket, for line reading into responseLine, and for
 * receiveBuffer, progress, expectedBytes, localFile, textCodec and the lock that guards
 * currentAction.
 */
public class ImapClient extends ProtocolClient {
	private String aclUser = "";
	private String aclRights = "";
	/**
	 * Number of the action in progress, or 0 when idle. The value 53 marks an IDLE started by
	 * startIdle. readResponse, sendCommand, appendBodyLine, handleBodyText and onDataReceived all
	 * branch on it.
	 */
	private int currentAction = 0;
	/**
	 * Sub-state within an action, reset to 0 at the start and end of each one. It is 30 while
	 * performSort's SORT runs and 29 while case 9 fetches each search hit, so sendCommand can
	 * route "*" lines to sort, search or fetch handling.
	 */
	private int actionStep = 0;
	private String rawCommand = "";
	private String mailboxName = "Inbox";
	private String mailboxFlags = "";
	private String transferEncoding = "";
	private String bodyCharset = "";
	private String contentType = "";
	private int existCount = 0;
	private String date = "";
	private String internalDate = "";
	private String messageFlags = "";
	private String from = "";
	private int headerLimit = -1;
	private boolean headerDropped = false;
	private Vector headers = new Vector();
	private String uid = "";
	private String inReplyTo = "";
	private String messageId = "";
	private String replyTo = "";
	private String sender = "";
	private String messageSet = "";
	private String gmailMsgId = "";
	private String gmailThreadId = "";
	private String gmailLabels = "";
	private long size = 0;
	private long rfcSize = 0;
	private String subject = "";
	/**
	 * Collects message or part text when no output file or stream is set. getBody decodes it,
	 * using pendingCharset when that is non-empty.
	 */
	private ByteBuffer bodyBuffer = new ByteBuffer();
	/**
	 * Charset chosen by handleBodyText after a body fetch. It is cleared when the body is replaced
	 * through setBody, setBodyBytes or replaceBody with reset on.
	 */
	private String pendingCharset = "";
	/**
	 * Flat pairs from the CharsetAlias option: an even slot holds a charset name and the next slot
	 * holds the name mapCharset replaces it with. It is null when no alias is set.
	 */
	private String[] charsetAliases = null;
	private String newMailboxName = "";
	private String partId = "";
	private String password = "";
	private int recentCount = 0;
	private String partHeaders = "";
	private String searchCriteria = "";
	private String sortCriteria = "";
	private String capabilities = "";
	private String fetchResponse = "";
	/**
	 * FETCH item list used by fetchMessages and by a search that fetches its hits.
	 * handleFetchResponse skips responses without BODY when this list contains BODY, as the
	 * default BODYSTRUCTURE does.
	 */
	private String fetchOptions = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";
	private boolean idleEnabled = false;
	/**
	 * Set when startIdle had to connect, so the connection it opened is closed when IDLE ends or
	 * fails to start.
	 */
	private boolean disconnectAfterIdle = false;
	/**
	 * True only while parseFetchInfo parses caller-supplied text, so addMessage and addBodyPart
	 * fill their vectors without listener events.
	 */
	private boolean suppressEvents = false;
	private boolean useUid = false;
	private boolean usePeek = false;
	private String username = "";
	/**
	 * Last untagged SEARCH or SORT line, kept whole. Case 9 and simpleSearch skip its first two
	 * tokens to reach the numbers.
	 */
	private String searchResult = null;
	/**
	 * Set after SELECT or EXAMINE succeeds, and cleared by CLOSE and by a new connection.
	 * requireSelected checks it.
	 */
	private boolean mailboxSelected = false;
	private boolean overwrite = false;
	private boolean foldedHeaders = false;
	/**
	 * A 1-based start offset that, together with partEnd (an inclusive end), limits a body fetch;
	 * both at 0 fetch everything. Case 21 shows the conversion to IMAP's <start.count>.
	 */
	private long partOffset = 0;
	private long partEnd = 0;
	private boolean ignoreEmptyHeaders = false;
	private boolean autoDecodeText = false;
	private boolean autoDecodeParts = false;
	private boolean autoDecodeHeaders = true;
	private boolean alwaysReturnUids = false;
	private String uidValidity = "";
	// when set, a search only reports the matching message numbers and fetches nothing
	private boolean searchOnly = false;
	private String authzIdentity = "";
	private boolean pendingFlag = false;
	private String partTransferEncoding = "";
	private String mimeCharset = "";
	/**
	 * Tag counter. sendCommand increments it before use, so the first command after a reset
	 * carries tag 1, and sendAndCheck matches replies against the current value.
	 */
	private int commandTag = 0;
	private ImapListener listener = null;
	private int messagePartLimit = -1;
	private int messageInfoLimit = -1;
	private int mailboxLimit = -1;
	private Vector addressList = new Vector();
	private Vector bodyParts = new Vector();
	private Vector messages = new Vector();
	private Vector mailboxes = new Vector();
	private boolean utf7Enabled = true;
	/**
	 * Encodes and decodes mailbox names in modified UTF-7. decodeContent reuses the same codec for
	 * quoted-printable lines, switching its mode and format on each call.
	 */
	private Utf7Codec utf7Codec = new Utf7Codec(null, new Object());
	private String appendDateTime = "";
	private boolean useAttachmentNameParam = true;
	/**
	 * When storeAction is non-empty, buildStoreFlags sends it with storeFlags in place of FLAGS
	 * with messageFlags.
	 */
	protected String storeAction = "";
	protected String storeFlags = "";
	private boolean includeHeaders = false;
	// the bytes of the last line received as they came, before decoding to responseLine
	private byte[] responseBytes = emptyBytes;

	/**
	 * The listener is kept as an ImapListener only if it implements that interface. Otherwise this
	 * class's notify methods drop their events, while the superclass still receives the object.
	 */
	public ImapClient(Object eventListener, Object deviceMetrics) {
		super(eventListener, deviceMetrics);
		if (eventListener instanceof ImapListener) {
			this.listener = (ImapListener) eventListener;
		}
		resetState();
	}

	@Override
	public void reset() {
		resetState();
	}

	/**
	 * Restores the per-session and option fields to their starting values, including credentials
	 * and limits. It then sets CRLF line endings and port 143; the port setter's exception is
	 * ignored because the value is fixed.
	 */
	private void resetState() {
		aclUser = "";
		aclRights = "";
		currentAction = 0;
		actionStep = 0;
		rawCommand = "";
		mailboxName = "Inbox";
		mailboxFlags = "";
		transferEncoding = "";
		bodyCharset = "";
		contentType = "";
		existCount = 0;
		date = "";
		internalDate = "";
		messageFlags = "";
		from = "";
		headerLimit = -1;
		headers = new Vector();
		uid = "";
		inReplyTo = "";
		messageId = "";
		replyTo = "";
		sender = "";
		messageSet = "";
		gmailMsgId = "";
		gmailThreadId = "";
		gmailLabels = "";
		size = 0;
		rfcSize = 0;
		subject = "";
		bodyBuffer = new ByteBuffer();
		pendingCharset = "";
		newMailboxName = "";
		partId = "";
		password = "";
		recentCount = 0;
		partHeaders = "";
		searchCriteria = "";
		sortCriteria = "";
		capabilities = "";
		fetchResponse = "";
		fetchOptions = "(FLAGS INTERNALDATE RFC822.SIZE ENVELOPE BODYSTRUCTURE)";
		idleEnabled = false;
		usePeek = false;
		useUid = false;
		username = "";
		searchResult = null;
		mailboxSelected = false;
		overwrite = false;
		foldedHeaders = false;
		partOffset = 0;
		partEnd = 0;
		ignoreEmptyHeaders = false;
		autoDecodeText = false;
		autoDecodeParts = false;
		autoDecodeHeaders = true;
		alwaysReturnUids = false;
		uidValidity = "";
		searchOnly = false;
		authzIdentity = "";
		pendingFlag = false;
		partTransferEncoding = "";
		mimeCharset = "";
		commandTag = 0;
		messagePartLimit = -1;
		messageInfoLimit = -1;
		mailboxLimit = -1;
		suppressEvents = false;
		addressList = new Vector();
		bodyParts = new Vector();
		messages = new Vector();
		mailboxes = new Vector();
		utf7Enabled = true;
		utf7Codec = new Utf7Codec(null, new Object());
		appendDateTime = "";
		useAttachmentNameParam = true;
		storeAction = "";
		storeFlags = "";
		includeHeaders = false;
		setLineTerminator(crlf);
		utf7Codec.setUtf7Mode(true);
		try {
			setRemotePort(143);
		} 
		catch (ImapException ie) {
		}
		standardPort = 143;
	}

	@Override
	public void setListener(Object listener) {
		if (listener instanceof ImapListener) {
			this.listener = (ImapListener) listener;
		}
		super.setListener(listener);
	}

	/**
	 * Mechanism 6, which executeAction handles with AUTHENTICATE GSSAPI, is refused with code 702
	 * before the superclass sees it.
	 */
	@Override
	public void setAuthMechanism(int mechanism) throws ImapException {
		if (mechanism == 6) {
			throw new ImapException(702,
					"This functionality is not available in the Java edition.");
		}
		super.setAuthMechanism(mechanism);
	}

	@Override
	public void setEncodingMode(int encodingMode) {
		super.setEncodingMode(encodingMode);
		if (encodingMode == 0) {
			textCodec.setCharset(null);
		} else if (encodingMode == 1) {
			textCodec.setCharset("ISO-2022-JP");
		}
	}

	@Override
	protected String handleOption(ConfigOption option) throws ImapException {
		if (option.is("AlwaysReturnUIDs")) {
			if (option.isQuery()) {
				return "" + alwaysReturnUids;
			}
			alwaysReturnUids = option.booleanValue();
		} else if (option.is("PrivateSimpleSearch")) {
			// Only a query does anything: it runs a search with the stored searchCriteria and
			// returns the bare message numbers. Setting this option is ignored.
			if (option.isQuery()) {
				return simpleSearch();
			}
		} else if (option.is("FetchOption")) {
			if (option.isQuery()) {
				return fetchOptions;
			}
			fetchOptions = option.stringValue();
		} else if (option.is("EnableIMAPIDLE")) {
			if (option.isQuery()) {
				return "" + idleEnabled;
			}
			idleEnabled = option.booleanValue();
		} else if (option.is("MessagePartLimit")) {
			if (option.isQuery()) {
				return "" + messagePartLimit;
			}
			messagePartLimit = option.intValue();
		} else if (option.is("MessageInfoLimit")) {
			if (option.isQuery()) {
				return "" + messageInfoLimit;
			}
			messageInfoLimit = option.intValue();
		} else if (option.is("MailboxLimit")) {
			if (option.isQuery()) {
				return "" + mailboxLimit;
			}
			mailboxLimit = option.intValue();
		} else if (option.is("HeaderLimit")) {
			if (option.isQuery()) {
				return "" + headerLimit;
			}
			headerLimit = option.intValue();
		} else if (option.is("IgnoreEmptyHeaderFields")) {
			if (option.isQuery()) {
				return "" + ignoreEmptyHeaders;
			}
			ignoreEmptyHeaders = option.booleanValue();
		} else if (option.is("AuthorizationIdentity")) {
			if (option.isQuery()) {
				return "" + authzIdentity;
			}
			authzIdentity = option.stringValue();
		} else if (option.is("AutoDecodeText")) {
			if (option.isQuery()) {
				return "" + autoDecodeText;
			}
			autoDecodeText = option.booleanValue();
		} else if (option.is("AutoDecodeHeaders")) {
			if (option.isQuery()) {
				return "" + isAutoDecodeHeaders();
			}
			setAutoDecodeHeaders(option.booleanValue());
		} else if (option.is("FetchAfterSearch")) {
			// FetchAfterSearch is stored inverted: true from the caller means fetching, which is
			// searchOnly false.
			if (option.isQuery()) {
				return "" + !searchOnly;
			}
			searchOnly = !option.booleanValue();
		} else if (option.is("MessageSizeLong")) {
			if (option.isQuery()) {
				return "" + rfcSize;
			}
			rfcSize = option.longValue();
		} else {
			// Setting this option fetches the MIME header block of the given part id and returns
			// it. A query returns "".
			if (option.is("FetchMessageMIMEPartHeaders")) {
				if (option.isQuery()) {
					return "";
				}
				fetchMimeHeaders(option.textValue());
				return partHeaders;
			}
			if (option.is("UTF7MailboxNames")) {
				if (option.isQuery()) {
					return "" + utf7Enabled;
				}
				utf7Enabled = option.booleanValue();
			} else if (option.is("AppendToMailboxDateTime")) {
				if (option.isQuery()) {
					return appendDateTime;
				}
				appendDateTime = option.stringValue();
			} else if (option.is("UseAttachmentNameParam")) {
				if (option.isQuery()) {
					return "" + useAttachmentNameParam;
				}
				useAttachmentNameParam = option.booleanValue();
			} else if (option.is("AuthMechanism")) {
				if (option.isQuery()) {
					return "" + getAuthMechanism();
				}
				setAuthMechanism(option.intValue());
			} else if (option.is("IncludeHeaders")) {
				if (option.isQuery()) {
					return "" + includeHeaders;
				}
				includeHeaders = option.booleanValue();
			} else if (option.is("CharsetAlias")) {
				if (option.isQuery()) {
					return getCharsetAliases();
				}
				setCharsetAliases(option.stringValue());
			} else if (option.is("FetchMessageInfoResp")) {
				if (option.isQuery()) {
					return getFetchResponse();
				}
				parseFetchInfo(option.stringValue());
			} else {
				if (!option.is("MessageHeadersStringFolded")) {
					return super.handleOption(option);
				}
				if (option.isQuery()) {
					// This option alone answers with capitalized True or False.
					return foldedHeaders ? "True" : "False";
				}
				foldedHeaders = option.booleanValue();
			}
		}
		return "";
	}

	/**
	 * Asks for CAPABILITY (connecting if needed) and requires IDLE in the reply. It then selects
	 * mailboxName and sends IDLE without waiting for a reply. Receiving stays on with
	 * currentAction 53, so onDataReceived passes each pushed line to the listener.
	 */
	public void startIdle() throws ImapException {
		if (currentAction != 0) {
			throw new ImapException(312, "Busy performing current action.");
		}
		disconnectAfterIdle = !isConnected();
		try {
			performAction(54);
			// A plain substring test on the whole "* CAPABILITY" line stored by sendCommand.
			if (capabilities.contains("IDLE")) {
				performAction(4);
				// parseResponse is false because the tagged reply to IDLE comes only after DONE is
				// sent.
				sendCommand("IDLE", null, null, null, false);
				setReceiving(true);
				currentAction = 53;
			} else {
				throw new ImapException(311,
						"The IMAP server does not support IDLE.");
			}
		} finally {
			// Runs on every exit. A connection opened by this call is closed unless IDLE actually
			// started.
			if (currentAction != 53 && isConnected() == true && disconnectAfterIdle == true) {
				try {
					closeConnection(false, false);
				} catch (ImapException ie) {
				}
			}
		}
	}

	/**
	 * Returns quietly when no action runs, and throws when an action other than IDLE runs.
	 * Otherwise it sends DONE, stops receiving, marks the client idle, and closes a connection
	 * that startIdle opened.
	 */
	public void stopIdle() throws ImapException {
		if (currentAction == 0) {
			return;
		} else if (currentAction != 53) {
			throw new ImapException(311,
					"IDLE has not yet started. Please wait and retry the action.");
		}
		sendText("DONE\r\n");
		setReceiving(false);
		currentAction = 0;
		if (disconnectAfterIdle == true) {
			try {
				closeConnection(false, false);
			} catch (ImapException ie) {
			}
		}
	}

	public void appendMessage() throws ImapException {
		performAction(10);
	}

	public void check() throws ImapException {
		performAction(12);
	}

	public void close() throws ImapException {
		performAction(14);
	}

	public void connect() throws ImapException {
		performAction(2);
	}

	public void copyMessages() throws ImapException {
		performAction(11);
	}

	public void createMailbox() throws ImapException {
		performAction(6);
	}

	public void deleteMailbox() throws ImapException {
		performAction(7);
	}

	public void markDeleted() throws ImapException {
		performAction(27);
	}

	public void deleteAcl(String identifier) throws ImapException {
		this.aclUser = identifier;
		performAction(32);
	}

	public void getAcl() throws ImapException {
		performAction(31);
	}

	/**
	 * The identifier and rights are sent joined by a space as one argument after the mailbox name
	 * in SETACL.
	 */
	public void setAcl(String identifier, String rights) throws ImapException {
		this.aclUser = identifier;
		this.aclRights = rights;
		performAction(33);
	}

	// runs a search without fetching and returns the message numbers after "* SEARCH"
	private String simpleSearch() throws ImapException {
		// The finally restores the caller's setting even if the search throws. For "* SEARCH 1 4
		// 9" the result is "1 4 9".
		boolean callerSetting = searchOnly;
		searchOnly = true;
		try {
			search(searchCriteria);
			// Case 9 sets searchResult to "" before sending, so when no SEARCH line arrives both
			// space lookups fail and "" is returned. "* SEARCH" with no numbers also gives "".
			int firstSpace = searchResult.indexOf(" ");
			if (firstSpace == -1) {
				return "";
			}
			int secondSpace = searchResult.indexOf(" ", firstSpace + 1);
			if (secondSpace == -1) {
				return "";
			}
			return searchResult.substring(secondSpace + 1);
		} finally {
			searchOnly = callerSetting;
		}
	}

	@Override
	public void logout() throws ImapException {
		performAction(3);
	}

	public void examineMailbox() throws ImapException {
		performAction(5);
	}

	public void expunge() throws ImapException {
		performAction(13);
	}

	public void fetchHeaders() throws ImapException {
		performAction(20);
	}

	public void fetchMessages() throws ImapException {
		// Both charsets are cleared so a later body fetch does not decode with a charset left from
		// an earlier message. parseBodyStructure sets bodyCharset again for single-part messages.
		this.bodyCharset = "";
		this.mimeCharset = "";
		performAction(19);
	}

	/**
	 * Refuses an existing localFile unless overwrite is set. With autoDecodeParts, action 50 first
	 * reads the part's MIME header to learn its transfer encoding and charset. With
	 * includeHeaders, action 51 writes that header block to the output. Action 22 then fetches the
	 * part body, and closeOutput runs however the fetch ends.
	 */
	public void saveBodyPart(String partId) throws ImapException {
		if (!overwrite && localFile.length() > 0 && new File(localFile).exists()) {
			throw new ImapException(318,
					"LocalFile already exists and Overwrite is False.");
		}
		setPartId(partId);
		if (autoDecodeParts) {
			partTransferEncoding = "";
			mimeCharset = "";
			performAction(50);
		}
		try {
			if (hasOutput()) {
				if (includeHeaders) {
					try {
						if (localFile.length() != 0) {
							// The file is opened here because handleBodyText opens it only when
							// includeHeaders is off; the header lines and the body then share one
							// output.
							openOutput(0);
						}
					} catch (ImapException ie) {
						// A failure to open is logged and reported to the listener, not thrown,
						// and the fetch still goes on.
						logException(ie);
						notifyError(ie);
					}
					executeAction(51, partId);
				}
			}
			performAction(22);
		} finally {
			closeOutput();
		}
	}

	/**
	 * Works like saveBodyPart for the whole message: with includeHeaders, action 20 writes the
	 * header block to the opened output before action 21 fetches the text.
	 */
	public void saveMessage() throws ImapException {
		if (!overwrite && localFile.length() > 0 && new File(localFile).exists()) {
			throw new ImapException(318,
					"LocalFile already exists and Overwrite is False.");
		}
		try {
			if (hasOutput()) {
				if (includeHeaders) {
					try {
						if (localFile.length() != 0) {
							openOutput(0);
						}
					} catch (ImapException ie) {
						logException(ie);
						notifyError(ie);
					}
					performAction(20);
				}
			}
			performAction(21);
		} finally {
			closeOutput();
		}
	}

	public void listMailboxes() throws ImapException {
		performAction(15);
	}

	public void listSubscribed() throws ImapException {
		performAction(16);
	}

	public String encodeText(String text) throws ImapException {
		return HeaderEncoder.encode(text);
	}

	public void moveMessages() throws ImapException {
		performAction(26);
	}

	public void noop() throws ImapException {
		performAction(1);
	}

	public void renameMailbox(String newMailboxName) throws ImapException {
		this.newMailboxName = newMailboxName;
		performAction(8);
	}

	public void setFlags() throws ImapException {
		performAction(23);
	}

	public void search(String searchCriteria) throws ImapException {
		this.searchCriteria = searchCriteria != null ? searchCriteria : "";
		performAction(9);
	}

	public void selectMailbox() throws ImapException {
		performAction(4);
	}

	public void addFlags(String messageFlags) throws ImapException {
		this.messageFlags = messageFlags;
		performAction(24);
	}

	public void subscribe() throws ImapException {
		performAction(17);
	}

	public void removeFlags() throws ImapException {
		performAction(25);
	}

	public void unsubscribe() throws ImapException {
		performAction(18);
	}

	/**
	 * An output stream takes the place of localFile, which is cleared. If outputStream is still
	 * null after the set, localFile is kept.
	 */
	public void saveToStream(OutputStream out) throws ImapException {
		setOutputStream(out);
		if (outputStream != null) {
			localFile = "";
		}
	}

	public void fetchMimeHeaders(String partId) throws ImapException {
		executeAction(51, partId);
	}

	public boolean isUsePeek() {
		return usePeek;
	}

	public void setUsePeek(boolean usePeek) throws ImapException {
		this.usePeek = usePeek;
	}

	public void setPartOffset(long partOffset) throws ImapException {
		this.partOffset = partOffset;
	}

	public long getPartOffset() {
		return this.partOffset;
	}

	public void setPartEnd(long partEnd) throws ImapException {
		this.partEnd = partEnd;
	}

	public long getPartEnd() {
		return this.partEnd;
	}

	/**
	 * A raw IDLE goes through action 52 only when EnableIMAPIDLE is on. Any other text, or IDLE
	 * with the option off, is sent as-is by action 28, whose untagged replies are only traced.
	 */
	public void sendRawCommand(String command) throws ImapException {
		rawCommand = command != null ? command : "";
		if ((!idleEnabled) || (!rawCommand.equalsIgnoreCase("IDLE"))) {
			performAction(28);
		} else {
			performAction(52);
		}
	}

	public String getMailboxName() {
		return mailboxName;
	}

	public void setMailboxName(String mailboxName) throws ImapException {
		this.mailboxName = mailboxName != null ? mailboxName : "";
	}

	public String getMailboxFlags() {
		return mailboxFlags;
	}

	public Vector getAddresses() {
		return addressList;
	}

	public Vector getMessages() {
		return messages;
	}

	public int getMessageCount() {
		return messages.size();
	}

	public Vector getBodyParts() {
		return bodyParts;
	}

	public int getBodyPartCount() {
		return bodyParts.size();
	}

	public Vector getMailboxes() {
		return mailboxes;
	}

	public int getMailboxCount() {
		return mailboxes.size();
	}

	public int getPortNumber() {
		return getRemotePort();
	}

	public void setPort(int value) throws ImapException {
		setRemotePort(value);
	}

	public String getHostName() {
		return getRemoteHost();
	}

	public void setHost(String value) throws ImapException {
		setRemoteHost(value);
	}

	public String getTransferEncoding() {
		return transferEncoding;
	}

	public String getContentType() {
		return contentType;
	}

	public int getExistCount() {
		return existCount;
	}

	public String getDate() {
		return date;
	}

	public String getInternalDate() {
		return internalDate;
	}

	public String getMessageFlags() {
		return messageFlags;
	}

	public void setMessageFlags(String messageFlags) throws ImapException {
		this.messageFlags = messageFlags != null ? messageFlags : "";
	}

	public String getFrom() {
		return from;
	}

	public Vector getHeaders() {
		return headers;
	}

	public String getHeadersString() {
		return buildHeaderString(foldedHeaders);
	}

	public void addHeader(String header) {
		MimeHeaders.addTo(headers, header);
	}

	public String getUid() {
		return uid;
	}

	public String getInReplyTo() {
		return inReplyTo;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getReplyTo() {
		return replyTo;
	}

	public String getSender() {
		return sender;
	}

	public String getMessageSet() {
		return messageSet;
	}

	/**
	 * A changed or null set clears the transfer encodings recorded for the previous set; setting
	 * the same value again keeps them. A null set is stored as "".
	 */
	public void setMessageSet(String v) throws ImapException {
		if ((v == null) || (!v.equals(messageSet))) {
			partTransferEncoding = "";
			transferEncoding = "";
		}
		messageSet = v != null ? v : "";
	}

	public long getSize() {
		return size;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * Decodes the buffered bytes, with pendingCharset after alias mapping when one is pending and
	 * otherwise with the text codec. If decoding throws, the error goes to raiseError and the
	 * bytes are decoded again with a null charset.
	 */
	public String getBody() {
		try {
			if (pendingCharset.length() > 0) {
				return TextUtil.decode(bodyBuffer.toByteArray(), mapCharset(pendingCharset));
			}
			return textCodec.decodeAll(bodyBuffer.toByteArray());
		} catch (Exception e) {
			ImapException ie = new ImapException(e);
			raiseError(ie.getCode(), ie.getMessage());
			return TextUtil.decode(bodyBuffer.toByteArray(), null);
		}
	}

	/**
	 * The text is stored as bytes in the codec's charset, so any pending charset from a fetch no
	 * longer applies and is cleared.
	 */
	public void setBody(String body) throws ImapException {
		String data = body != null ? body : "";
		bodyBuffer.set(textCodec.encode(data));
		pendingCharset = "";
	}

	/**
	 * Also sets autoDecodeText, so turning part decoding on also enables decoding of whole-message
	 * text. The AutoDecodeText option can change that afterward.
	 */
	public void setAutoDecodeParts(boolean autoDecodeParts) {
		this.autoDecodeParts = autoDecodeParts;
		this.autoDecodeText = autoDecodeParts;
	}

	public boolean isAutoDecodeParts() {
		return autoDecodeParts;
	}

	public void setAutoDecodeHeaders(boolean autoDecodeHeaders) {
		this.autoDecodeHeaders = autoDecodeHeaders;
	}

	public boolean isAutoDecodeHeaders() {
		return autoDecodeHeaders;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public void setPartId(String partId) throws ImapException {
		this.partId = partId != null ? partId : "";
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) throws ImapException {
		this.password = password != null ? password : "";
	}

	public int getRecentCount() {
		return recentCount;
	}

	public String getSortCriteria() {
		return sortCriteria;
	}

	/**
	 * Strips outer parentheses, repeating for nested pairs: "((DATE))" becomes "DATE". A leading
	 * "(" without a closing ")" loses only the "(", so "(DATE" becomes "DATE". Null becomes "".
	 * performSort adds one pair back.
	 */
	public void setSortCriteria(String sortCriteria) throws ImapException {
		if (sortCriteria == null) {
			sortCriteria = "";
		}
		while (sortCriteria.startsWith("(")) {
			int len = sortCriteria.length();
			if (sortCriteria.charAt(len - 1) == ')') {
				len--;
			}
			sortCriteria = sortCriteria.substring(1, len);
		}
		this.sortCriteria = sortCriteria;
	}

	public boolean isUseUid() {
		return useUid;
	}

	public String getUidValidity() {
		return uidValidity;
	}

	public void setUseUid(boolean useUid) throws ImapException {
		this.useUid = useUid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String value) throws ImapException {
		username = value != null ? value : "";
	}

	/**
	 * Used for lines cut at a literal's end. It decodes with the text codec when that codec has a
	 * charset, else with the superclass.
	 */
	@Override
	protected String decodeBytes(byte[] data, int offset, int length) {
		if (textCodec.getCharset().length() > 0) {
			return textCodec.decodeRange(data, offset, length);
		}
		return super.decodeBytes(data, offset, length);
	}

	@Override
	protected int getDefaultPort() {
		return 0;
	}

	/**
	 * Hook for subclasses, applied only to SEARCH criteria and not to SORT. Here it returns them
	 * unchanged.
	 */
	protected String prepareSearch(String criteria) {
		return criteria;
	}

	// reads a response line and appends any {n} literals that follow it
	@Override
	void readResponse() throws ImapException {
		if ((currentAction == 21) || (currentAction == 22)) {
			super.readResponse();
			return;
		}
		StringBuffer response = new StringBuffer();
		for (;;) {
			super.readResponse();
			response.append(responseLine);
			// "{342}" announces a literal of 342 bytes, read raw with line splitting off.
			if (responseLine.endsWith("}")) {
				int pos = responseLine.lastIndexOf("{") + 1;
				int length = Integer.parseInt(responseLine.substring(pos, responseLine.length() - 1));
				response.append("\r\n");

				progress[1].total = length;
				if (length > 0) {
					// Action 19 fetches raise no transfer events for their literals.
					if (currentAction != 19) {
						notifyStart(1);
					}
					// An empty terminator makes the superclass deliver raw bytes instead of lines
					// until CRLF is restored below.
					setLineTerminator(emptyBytes);
					synchronized (lock) {
						int received = 0;
						while (received < length) {
							// Each request is capped at the buffer size, and expectedBytes lets
							// onDataReceived stop receiving once that many bytes have come.
							// Example: 10000 bytes with a 4096-byte buffer are requested as 4096,
							// 4096 and 1808.
							int chunkSize = Math.min(length - received, getBufferSize());
							expectedBytes.set(chunkSize);
							setReceiving(true);
							waitForData();
							// If nothing has arrived yet, nothing is counted and the loop waits
							// again.
							if (receiveBuffer.length() > 0) {
								int bytesRead = Math.min(chunkSize, receiveBuffer.length());
								received += bytesRead;
								String chunk = receiveBuffer.getString(0, bytesRead);
								receiveBuffer.remove(0, bytesRead);

								if (currentAction != 19) {
									notifyDataChunk(1, received, chunk);
								}
								response.append(chunk);
							}
						}
						setReceiving(false);
					}
					if (currentAction != 19) {
						notifyEnd(1);
					}
					expectedBytes.set(0);
					setLineTerminator(crlf);
				}
			} else {
				break;
			}
		}
		responseLine = response.toString();
	}

	/**
	 * Any parse failure, including null input, yields 0.
	 */
	static int parseIntOrZero(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
		}
		return 0;
	}

	static long parseLongOrZero(String value) {
		try {
			return Long.parseLong(value);
		} catch (Exception e) {
		}
		return 0L;
	}

	/**
	 * Walks a parameter list as name/value pairs and returns the header-decoded value after a
	 * case-insensitive name match. For ("CHARSET" x "NAME" y) with NAME it returns y decoded. No
	 * match, or a name with no value after it, gives "".
	 */
	private String getParameter(String parameters, String paramName) {
		String paramValue, paramToken;
		ImapTokenizer tokenizer = new ImapTokenizer(parameters, true);
		while (tokenizer.hasMoreTokens()) {
			paramToken = tokenizer.next();
			if (tokenizer.hasMoreTokens()) {
				paramValue = tokenizer.next();
			} else {
				return "";
			}
			if (paramToken.equalsIgnoreCase(paramName)) {
				return decodeText(paramValue);
			}
		}
		return "";
	}

	/**
	 * Skips the leading parenthesized child parts of a multipart structure and returns the first
	 * item not starting with "(", passed through ImapTokenizer.unquoteInto. For ((...)(...)
	 * "MIXED" ...) that item is "MIXED". Input with no tokens gives "".
	 */
	private String getMultipartSubtype(String input) {
		String subtype = null;
		StringBuffer sb = new StringBuffer();
		ImapTokenizer tokenizer = new ImapTokenizer(input, true);
		while (tokenizer.hasMoreTokens()) {
			if ((subtype != null) && (!subtype.startsWith("("))) {
				break;
			}
			subtype = tokenizer.nextItem(false);
		}
		if (subtype != null) {
			ImapTokenizer.unquoteInto(subtype, 0, sb);
		}
		return sb.toString();
	}

	/**
	 * Reads one untagged line from SELECT, EXAMINE, NOOP or raw IDLE. "* FLAGS (...)" sets
	 * mailboxFlags, "* 12 EXISTS" sets existCount to 12, and "* 3 RECENT" sets recentCount to 3.
	 * An "* OK [UIDVALIDITY 42]" line stores the trimmed text between the keyword and "]", here
	 * "42".
	 */
	private void parseSelectResponse() {
		String token, value, response = responseLine;
		ImapTokenizer tokenizer = new ImapTokenizer(response);
		tokenizer.next();
		token = tokenizer.next();
		value = tokenizer.next();
		if (token.equalsIgnoreCase("FLAGS")) {
			mailboxFlags = value;
		} else if (value.equalsIgnoreCase("EXISTS")) {
			existCount = parseIntOrZero(token);
		} else if (value.equalsIgnoreCase("RECENT")) {
			recentCount = parseIntOrZero(token);
		} else if (token.equalsIgnoreCase("OK")) {
			// The keyword is searched for in a lowercased copy so any case matches; the value is
			// cut from responseLine itself.
			response = responseLine.toLowerCase();

			int uvPos = response.indexOf("uidvalidity");
			if (uvPos == -1)
				return;

			uvPos += "uidvalidity".length();
			int endBracket = responseLine.indexOf("]", uvPos);
			if (endBracket == -1) {
				return;
			}
			uidValidity = responseLine.substring(uvPos, endBracket).trim();
		}
	}

	/**
	 * Reads "* LIST (flags) delimiter name" lines and skips EXISTS, RECENT and EXPUNGE lines that
	 * arrive in between. The name is decoded from modified UTF-7 when that is enabled.
	 */
	private void parseListResponse() {
		if (isNotification()) {
			return;
		}
		ImapTokenizer tokenizer = new ImapTokenizer(responseLine);
		tokenizer.next();
		tokenizer.next();
		String flags = tokenizer.next();
		String delimiter = tokenizer.next();
		String encodedName = tokenizer.next();

		encodedName = decodeMailboxName(encodedName);

		addMailbox(encodedName, delimiter, flags);
	}

	/**
	 * Parses "name=value,name=value". Empty input or input without "=" clears all aliases. An
	 * entry that does not split into two parts, or has an empty name, leaves its two slots null,
	 * which mapCharset never matches.
	 */
	private void setCharsetAliases(String alias) {
		if ((TextUtil.isEmpty(alias)) || (alias.contains("=") == false)) {
			charsetAliases = null;
			return;
		}
		String[] elements = TextUtil.split(alias, ",", true, false);

		charsetAliases = new String[elements.length * 2];
		for (int i = 0; i < elements.length; i++) {
			String[] nameValue = TextUtil.split(elements[i], "=", true, false);

			if ((nameValue.length != 2) || (TextUtil.isEmpty(nameValue[0]))) {
				continue;
			}
			charsetAliases[(i * 2)] = nameValue[0];
			charsetAliases[(i * 2 + 1)] = nameValue[1];
		}
	}

	/**
	 * Rebuilds the "name=value" list from the pairs, skipping pairs whose name is empty. It
	 * returns "" when no pairs are set.
	 */
	private String getCharsetAliases() {
		String result;
		if ((charsetAliases == null) || (charsetAliases.length < 2))
			return "";
		result = "";
		for (int i = 0; i < charsetAliases.length - 1; i += 2) {
			if (TextUtil.isEmpty(charsetAliases[i])) continue;
			if (result.length() > 0) {
				result += ",";
			}
			result += charsetAliases[i];
			result += "=";
			result += charsetAliases[(i + 1)];
		}
		return result;
	}

	/**
	 * responseLine is set as well because handleFetchResponse's notification check reads
	 * responseLine rather than its argument. Events are off so only the vectors fill.
	 */
	private void parseFetchInfo(String value) {
		suppressEvents = true;
		try {
			responseLine = value;
			handleFetchResponse(value);
		} finally {
			suppressEvents = false;
		}
	}

	private String getFetchResponse() {
		return fetchResponse;
	}

	/**
	 * Linear, case-sensitive lookup over the pairs. A charset with no alias, or null, comes back
	 * unchanged.
	 */
	private String mapCharset(String charset) {
		String result = charset;
		if ((charsetAliases == null) || (charsetAliases.length < 2)
				|| (result == null)) {
			return result;
		}
		for (int i = 0; i < charsetAliases.length - 1; i += 2) {
			if (result.equals(charsetAliases[i])) {
				return charsetAliases[(i + 1)];
			}
		}

		return result;
	}

	/**
	 * An ENVELOPE address is (name route mailbox host). The name is header-decoded and the address
	 * is built as mailbox@host, with an empty extra field and type 0 until parseEnvelope sets the
	 * type.
	 */
	private ImapAddress parseAddress(String input) {
		ImapTokenizer tokenizer = new ImapTokenizer(input, true);
		StringBuffer sb = new StringBuffer();

		String name = decodeText(tokenizer.next());
		String route = tokenizer.next();
		String mailbox = tokenizer.next();
		String host = tokenizer.next();
		String address = mailbox + "@" + host;

		return new ImapAddress(name, address, "", 0);
	}

	/**
	 * Empty, NIL or "()" input gives "". Otherwise each address item is formatted and joined with
	 * ", ", and the loop stops when nextItem returns "".
	 */
	private String parseAddressString(String addresses) {
		addresses = nullToEmpty(addresses);
		if ((addresses.length() <= 0) || (addresses.equals("()"))) {
			return "";
		}
		ImapTokenizer tokenizer = new ImapTokenizer(addresses, true);
		String value = tokenizer.nextItem(false);
		StringBuffer result = new StringBuffer(parseAddress(value).format());

		while ((value = tokenizer.nextItem(false)).length() > 0) {
			result.append(", ").append(parseAddress(value).format());
		}
		return result.toString();
	}

	/**
	 * Same walk as parseAddressString, but it keeps ImapAddress objects. Empty, NIL or "()" input
	 * gives an empty vector.
	 */
	private Vector parseAddressList(String addresses) {
		Vector addressList = new Vector();
		addresses = nullToEmpty(addresses);
		if ((addresses.length() <= 0) || (addresses.equals("()"))) {
			return addressList;
		}
		ImapTokenizer tokenizer = new ImapTokenizer(addresses, true);
		addressList.addElement(parseAddress(tokenizer.nextItem(false)));

		String value;
		while ((value = tokenizer.nextItem(false)).length() > 0) {
			addressList.addElement(parseAddress(value));
		}
		return addressList;
	}

	/**
	 * ENVELOPE fields come in a fixed order: date, subject, from, sender, reply-to, to, cc, bcc,
	 * in-reply-to, message-id. To, cc and bcc addresses are appended to addressList with types 0,
	 * 1 and 2. resetMessage gives each message a fresh list, so addresses of earlier messages are
	 * not mixed in.
	 */
	private void parseEnvelope(String input) {
		ImapTokenizer tokenizer = new ImapTokenizer(input, true);

		date = nullToEmpty(tokenizer.next());
		subject = decodeText(tokenizer.next());

		from = parseAddressString(tokenizer.nextItem(false));
		sender = parseAddressString(tokenizer.nextItem(false));
		replyTo = parseAddressString(tokenizer.nextItem(false));

		Vector toList = parseAddressList(tokenizer.nextItem(false));
		for (int i = 0; i < toList.size(); i++) {
			ImapAddress address = (ImapAddress)
					toList.elementAt(i);
			address.setType(0);
			addressList.add(address);
		}

		Vector ccList = parseAddressList(tokenizer.nextItem(false));
		for (int i = 0; i < ccList.size(); i++) {
			ImapAddress address = (ImapAddress)
					ccList.elementAt(i);
			address.setType(1);
			addressList.add(address);
		}

		Vector bccList = parseAddressList(tokenizer.nextItem(false));
		for (int i = 0; i < bccList.size(); i++) {
			ImapAddress address = (ImapAddress)
					bccList.elementAt(i);
			address.setType(2);
			addressList.add(address);
		}

		inReplyTo = nullToEmpty(tokenizer.next());
		messageId = nullToEmpty(tokenizer.next());
	}

	/**
	 * True for "* n EXISTS", "* n RECENT" and "* n EXPUNGE", updating existCount or recentCount as
	 * it checks. Handlers use it to skip these lines, which can arrive during any command.
	 */
	private boolean isNotification() {
		return isNotificationFor("");
	}

	private boolean isNotificationFor(String extraKeyword) {
		ImapTokenizer tokenizer = new ImapTokenizer(responseLine);
		tokenizer.next();
		String number = tokenizer.next();
		String keyword = tokenizer.next();

		if (keyword.equalsIgnoreCase("EXISTS")) {
			existCount = parseIntOrZero(number);
			return true;
		}
		if (keyword.equalsIgnoreCase("RECENT")) {
			recentCount = parseIntOrZero(number);
			return true;
		}
		if (keyword.equalsIgnoreCase("EXPUNGE")) {
			return true;
		}

		// The extra keyword matches when the keyword occurs anywhere in it.
		if ((!TextUtil.isEmpty(extraKeyword)) && (extraKeyword.indexOf(keyword) >= 0)) {
			return true;
		}

		return false;
	}

	/**
	 * A first item starting with "(" means multipart: contentType becomes multipart/subtype and
	 * the children become parts 1, 2, and so on. Otherwise the message is single-part, and type,
	 * subtype, params, id, description, encoding and size are read in that fixed order.
	 */
	private void parseBodyStructure(String bodyStructure) {
		ImapTokenizer tokenizer = new ImapTokenizer(bodyStructure, true);

		// Cleared so parts from the previous message do not remain when this message is
		// single-part.
		bodyParts.clear();

		String value = tokenizer.nextItem(false);
		if (value.startsWith("(") == true) {
			String subtype = getMultipartSubtype(bodyStructure);
			contentType = ("multipart/" + subtype);
			int partNum = 1;

			while (value.startsWith("(")) {
				parseBodyPart(value, "" + partNum++, subtype);
				value = tokenizer.nextItem(false);
			}
			return;
		}

		contentType = (value + "/" + tokenizer.next());
		String paramList = tokenizer.next();
		bodyCharset = getParameter(paramList, "CHARSET");
		tokenizer.next();
		tokenizer.next();
		transferEncoding = tokenizer.next();
		rfcSize = parseLongOrZero(tokenizer.next());
		size = rfcSize;
	}

	/**
	 * Recursive. A nested multipart numbers its children partNumber.1, partNumber.2 and so on,
	 * passing its subtype as their parent type; an empty partNumber gives 1, 2. A leaf records
	 * type/subtype in lower case, then params, id, description, encoding and size.
	 */
	private void parseBodyPart(String bodyStructure, String partNumber, String parentContentType) {
		ImapTokenizer tokenizer = new ImapTokenizer(bodyStructure, true);

		String value = tokenizer.nextItem(false);

		if (value.startsWith("(") == true) {
			String subtype = getMultipartSubtype(bodyStructure);
			int partNum = 1;
			String newParent = subtype;

			while (value.startsWith("(")) {
				String num = partNumber;
				if (num.length() != 0) {
					num += ".";
				}
				parseBodyPart(value, num + partNum++, newParent);
				value = tokenizer.nextItem(false);
			}
			return;
		}

		String contentTypeValue = value.toLowerCase() + '/' + tokenizer.next().toLowerCase();

		String paramsValue = tokenizer.next();
		String cid = nullToEmpty(tokenizer.next());
		String description = decodeText(tokenizer.next());
		String enc = tokenizer.next();
		long partSize = parseLongOrZero(tokenizer.next());
		String disposition = "";

		// After the size, message/rfc822 carries an envelope, a nested structure and a line count,
		// then optional MD5 and disposition. The part is added, then its nested structure is
		// parsed. A nested single part (second character not "(") becomes partNumber.1. A nested
		// multipart keeps partNumber, so its children become partNumber.1, partNumber.2.
		if (contentTypeValue.equalsIgnoreCase("message/rfc822")) {
			tokenizer.next();
			String nested = tokenizer.nextItem(false);
			tokenizer.next();
			if (tokenizer.hasMoreTokens()) {
				tokenizer.next();
			}

			if (tokenizer.hasMoreTokens()) {
				disposition = nullToEmpty(tokenizer.next());
			}

			addBodyPart(partNumber, partSize, contentTypeValue, "", enc, paramsValue, parentContentType, cid, description);

			if (nested.length() != 0) {
				if (nested.length() > 1) {
					if (nested.charAt(1) != "(".charAt(0)) {
						parseBodyPart(nested, partNumber + ".1", "");
					}
					else {
						parseBodyPart(nested, partNumber, "");
					}
				} else {
					parseBodyPart(nested, partNumber, "");
				}
			}
		} else {
			// The outer parentheses are cut off the parameter list. A value shorter than two
			// characters throws, which leaves paramList empty.
			String paramList = "";
			try {
				paramList = paramsValue.substring(1, paramsValue.length() - 1);
			} 
			catch (IndexOutOfBoundsException e) {
			}
			// Text parts carry a line count before the MD5 field, so one more field is skipped
			// before the optional MD5 and then the disposition.
			if (contentTypeValue.startsWith("text/")) {
				tokenizer.next();
			}
			if (tokenizer.hasMoreTokens()) {
				tokenizer.next();
			}

			if (tokenizer.hasMoreTokens()) {
				disposition = nullToEmpty(tokenizer.next());
			}

			String fileName = getParameter(paramList, "NAME");
			// NAME is used unless useAttachmentNameParam is off, or NAME is missing while a
			// disposition exists. In those cases FILENAME, and failing that FILENAME* (decoded
			// when autoDecodeHeaders is on), is taken from the disposition. If neither is found,
			// the NAME value stays.
			if ((!useAttachmentNameParam) || ((fileName.length() == 0) && (disposition.length() > 0))) {
				String dispositionFileName = "";
				// look for FILENAME first, then for the RFC 2231 form FILENAME*
				for (int i = 0; i < 2; i++) {
					dispositionFileName = "";
					ImapTokenizer dispositionTokenizer = new ImapTokenizer(disposition, true);
					while (dispositionTokenizer.hasMoreTokens() && dispositionFileName.length() == 0) {
						String token = dispositionTokenizer.next();
						dispositionFileName = getParameter(token, "FILENAME" + (i != 0 ? "*" : ""));
					}
					if (dispositionFileName.length() > 0) {
						if ((i != 0)
								&& (autoDecodeHeaders)) {
							dispositionFileName = decodeRfc2231(dispositionFileName);
						}
						break;
					}

				}

				if (dispositionFileName.length() > 0) {
					fileName = dispositionFileName;
				}

			}

			addBodyPart(partNumber, partSize, contentTypeValue, fileName, enc, paramsValue, parentContentType, cid, description);
		}
	}

	/**
	 * Decodes charset'language'value. The text before the first quote is the charset, and the text
	 * after the last quote is percent-decoded byte by byte and then decoded with that charset.
	 * Example: UTF-8''a%20b gives "a b". With fewer than two quotes, the whole value is
	 * percent-decoded and the charset stays empty.
	 */
	private String decodeRfc2231(String input) {
		if (TextUtil.isEmpty(input)) {
			return input;
		}
		int qotPos = input.indexOf("'");
		int lastQotPos = input.lastIndexOf("'");
		String charset = "";
		if ((qotPos != lastQotPos) && (qotPos != -1) && (lastQotPos != -1)) {
			charset = input.substring(0, qotPos);
			input = input.substring(lastQotPos + 1);
		}
		if (TextUtil.isEmpty(input)) {
			return input;
		}
		byte[] bytes = TextUtil.getBytes(input, textCodec.getCharset());
		ByteBuffer buffer = new ByteBuffer();

		for (int i = 0; i < bytes.length; i++) {
			byte b = bytes[i];
			// 37 is '%'. A "%" followed by fewer than two bytes is copied as-is.
			if ((b == 37)
					&& (i + 2 < bytes.length)) {
				long hexValue = TextUtil
						.parseHex(textCodec.decodeRange(bytes, i + 1, 2));
				buffer.append((byte) (hexValue & 0xFF));
				i += 2;
			} else {
				buffer.append(b);
			}
		}

		return TextUtil.decode(buffer.toByteArray(), charset);
	}

	private void handleFetchInfo() {
		handleFetchResponse(responseLine);
	}

	/**
	 * Records the raw line, then reads "* n FETCH (items)". n becomes the default uid, and the
	 * parenthesized item list is parsed. For action 50, only the part MIME headers are read.
	 * Otherwise the message is parsed unless fetchOptions mention BODY and the response lacks it,
	 * so a FETCH that carries only flags is skipped.
	 */
	private void handleFetchResponse(String response) {
		if (isNotification()) {
			return;
		}
		fetchResponse = response;
		ImapTokenizer tokenizer = new ImapTokenizer(response);
		tokenizer.next();
		String uid = tokenizer.next();
		tokenizer.next();
		ImapTokenizer tokenizer2 = new ImapTokenizer(tokenizer.nextItem(false), true);
		if (currentAction != 50) {
			if ((!fetchOptions.contains("BODY")) || (response.contains("BODY"))) {
				parseMessageFetch(uid, tokenizer2);
			}
		} else {
			parseMimeHeaders(tokenizer2);
		}
	}

	/**
	 * Walks item name/value pairs and acts only on BODY[partId.MIME] when autoDecodeParts is on.
	 * It records Content-Transfer-Encoding and the Content-Type charset for appendBodyLine and
	 * handleBodyText; a later matching header overwrites an earlier one.
	 */
	private void parseMimeHeaders(ImapTokenizer tokenizer2) {
		String headerName;
		String headerBlock;
		while ((headerName = tokenizer2.next()).length() > 0) {
			headerBlock = tokenizer2.nextItem(false);
			if ((autoDecodeParts) && (headerName.equalsIgnoreCase("BODY[" + partId + ".MIME]"))) {
				MimeHeaders headers = new MimeHeaders(headerBlock);
				for (int i = 0; i < headers.size(); i++) {
					if (headers.getName(i)
							.equalsIgnoreCase("Content-Transfer-Encoding")) {
						partTransferEncoding = headers.getValue(i);
					}
					else if (headers.getName(i).equalsIgnoreCase("Content-Type")) {
						Vector values = HeaderParameter.parse(headers.getValue(i));

						for (int j = 0; j < values.size(); j++) {
							HeaderParameter param = (HeaderParameter) values
									.elementAt(j);
							if (param.nameIs("charset"))
								mimeCharset = param.getValue();
						}
					}
				}
			}
		}
	}

	/**
	 * For action 51, it takes the first item whose name starts with BODY, keeps its trimmed value
	 * as partHeaders (which FetchMessageMIMEPartHeaders returns), and parses it into headers.
	 */
	private void handleBodyResponse() {
		headers.clear();
        ImapTokenizer tokenizer = new ImapTokenizer(responseLine);
        tokenizer.next();
        tokenizer.next();
        tokenizer.next();
        ImapTokenizer tokenizer2 = new ImapTokenizer(tokenizer.nextItem(false), true);
        String name;
        while ((name = tokenizer2.next()).length() > 0)
        {
            if (name.startsWith("BODY")){
            	partHeaders = tokenizer2.nextItem(false).trim();
            	parseHeaderLines(partHeaders);
                return;
            }
        }
	}

	/**
	 * Runs before each FETCH response is parsed, so items missing from one response do not carry
	 * over. addressList gets a new Vector, while bodyParts and headers are cleared in place, so a
	 * caller holding the old address list keeps its contents.
	 */
	private void resetMessage() {
		this.uid = "";
		this.subject = "";
		this.contentType = "";
		this.transferEncoding = "";
		this.inReplyTo = "";
		this.messageId = "";
		this.messageFlags = "";
		this.from = "";
		this.sender = "";
		this.replyTo = "";
		this.date = "";
		this.internalDate = "";
		this.bodyBuffer = new ByteBuffer();
		this.pendingCharset = "";
		this.gmailMsgId = "";
		this.gmailThreadId = "";
		this.gmailLabels = "";
		this.headers.clear();
		this.size = 0;

		this.addressList = new Vector();
		this.bodyParts.clear();
	}

	/**
	 * Reads each item name and its value in turn and ignores unknown items. When the list ends,
	 * one MessageInfo is added from the collected fields.
	 */
	private void parseMessageFetch(String uid, ImapTokenizer tokenizer) {
		String name, value;

		resetMessage();

		this.uid = uid;

		while ((name = tokenizer.next()).length() > 0) {
			value = tokenizer.nextItem(false);
			if (name.equalsIgnoreCase("UID")) {
				this.uid = value;
			} else if (name.equalsIgnoreCase("FLAGS")) {
				messageFlags = nullToEmpty(value);
			} else if (name.equalsIgnoreCase("INTERNALDATE")) {
				internalDate = nullToEmpty(value);
			} else if (name.equalsIgnoreCase("RFC822.SIZE")) {
				// RFC822.SIZE sets both the message size and rfcSize, which the MessageSizeLong
				// option reports.
				rfcSize = parseLongOrZero(value);
				size = rfcSize;
			} else if (name.equalsIgnoreCase("ENVELOPE")) {
				parseEnvelope(value);
			} else if ((name.equalsIgnoreCase("BODY")) || (name.equalsIgnoreCase("BODYSTRUCTURE"))) {
				parseBodyStructure(value);
			} else if (name.equalsIgnoreCase("X-GM-THRID")) {
				gmailThreadId = nullToEmpty(value);
			} else if (name.equalsIgnoreCase("X-GM-MSGID")) {
				gmailMsgId = nullToEmpty(value);
			} else if (name.equalsIgnoreCase("X-GM-LABELS")) {
				gmailLabels = nullToEmpty(value);
				// Label names are decoded like mailbox names, from modified UTF-7 when that is
				// enabled.
				gmailLabels = decodeMailboxName(gmailLabels);
			}
		}

		addMessage(this.uid, this.subject, this.date, this.from,
				this.messageFlags, this.size, this.gmailMsgId,
				this.gmailThreadId, this.gmailLabels);
	}

	/**
	 * For action 20, each "* n FETCH" line replaces headers with the block found under a BODY or
	 * RFC822 item, and a UID item sets uid. Names are compared in upper case. With several
	 * messages in the set, headers ends up holding the last one's.
	 */
	private void handleHeaderFetch() {
		if (isNotification()) {
			return;
		}
		headers.clear();
		ImapTokenizer tokenizer = new ImapTokenizer(responseLine);
		tokenizer.next();
		tokenizer.next();
		tokenizer.next();
		ImapTokenizer tokenizer2 = new ImapTokenizer(tokenizer.nextItem(false), true);
		String name;
		while ((name = tokenizer2.next().toUpperCase()).length() > 0) {
			String value = tokenizer2.nextItem(false);
			if (name.equals("UID")) {
				uid = value;
			} else {
				if ((name.startsWith("BODY") == false)
						&& (name.startsWith("RFC822") == false)) continue;
				parseHeaderLines(value.trim());
			}
		}
	}

	/**
	 * Splits the block after TextUtil.normalizeNewlines and feeds each line to addHeaderField.
	 * With includeHeaders and an output, each line is also written with CRLF and progress is
	 * reported, and a final CRLF closes the block. Null, blank or NIL input is ignored.
	 */
	private void parseHeaderLines(String input) {
		int count = 0;

		if ((input == null) || (input.trim().length() == 0)
				|| (input.trim().equals("NIL"))) {
			return;
		}
		if ((includeHeaders) && (hasOutput())) {
			progress[1].total = input.length() + 4;
			notifyStart(1);
		}
		String str = TextUtil.normalizeNewlines(input);
		String[] lines = TextUtil.splitOn(str, "\r\n");

		for (int i = 0; i < lines.length; i++) {
			if ((includeHeaders) && (hasOutput())) {
				try {
					writeOutput(TextUtil.getBytes(lines[i], textCodec.getCharset()), crlf);
				} catch (ImapException ie) {
					logException(ie);
					notifyError(ie);
				}
				count += lines[i].length() + 2;
				notifyDataChunk(1, count, lines[i] + "\r\n");
			}
			String name = "";
			String value = lines[i];
			if (!Character.isWhitespace(lines[i].charAt(0))) {
				int pos = lines[i].indexOf(":");
				// A ':' after the first character splits name from trimmed value. A leading ':'
				// makes the rest a name with an empty value only when ignoreEmptyHeaders is set.
				// Any other line, like one with no ':', has an empty name and extends the previous
				// header.
				if (pos > 0) {
					name = value.substring(0, pos);
					value = value.substring(pos + 1).trim();
				} else if ((pos == 0) && (ignoreEmptyHeaders)) {
					name = value.substring(pos + 1).trim();
					value = "";
				}
			}

			String decodedValue = decodeText(value);
			// The flag is true when decoding left the value equal to its trimmed original;
			// appendContinuation receives it.
			addHeaderField(name, decodedValue,
					decodedValue.equals(value.trim()));
		}

		if ((includeHeaders) && (hasOutput())) {
			try {
				writeOutput(emptyBytes, crlf);
			} catch (ImapException ie) {
				logException(ie);
				notifyError(ie);
			}
			count += 2;
			notifyDataChunk(1, count, "\r\n");

			notifyEnd(1);
		}
	}

	/**
	 * Mode 1 base64-decodes the whole string. Any other mode runs utf7Codec in decode mode with
	 * that format, as appendBodyLine does for quoted-printable. A codec failure gives an empty
	 * array, so the line is dropped and the fetch goes on.
	 */
	private byte[] decodeContent(int encodingMode, String input) {
		if (encodingMode == 1) {
			return TextUtil.base64Decode(input);
		}
		utf7Codec.setEncodeMode(false);
		utf7Codec.setInput(textCodec.encode(input));
		utf7Codec.setFormat(encodingMode);
		try {
			utf7Codec.decode();
		} catch (ImapException ie) {
			return emptyBytes;
		}
		return utf7Codec.getOutput();
	}

	/**
	 * Decodes one body line by the transfer encoding in force, adds CRLF when one is due, writes
	 * the bytes to the output or to bodyBuffer, and reports progress. Whole-message fetches (21)
	 * decode only with both autoDecodeParts and autoDecodeText; other fetches use
	 * partTransferEncoding from action 50.
	 */
	private void appendBodyLine(String inputString, int receivedBytes, boolean lineCut) {
		byte[] lineBytes = null;
		// A line cut at the literal's end had no CRLF in the literal, so it gets none.
		boolean doAddLineSep = !lineCut;
		try {
			String encoding = "";
			if (autoDecodeParts) {
				if (currentAction == 21) {
					if (autoDecodeText) {
						encoding = transferEncoding;
					}
				}
				else {
					encoding = partTransferEncoding;
				}
			}
			if ((encoding != null) && (encoding.length() > 0)) {
				if (encoding.equalsIgnoreCase("quoted-printable")) {
					lineBytes = decodeContent(Utf7Codec.FORMAT_QUOTED_PRINTABLE, inputString);
					// No CRLF is added after a quoted-printable line ending in "=", which marks a
					// soft break, so the next line follows directly.
					doAddLineSep = (!lineCut) && (!inputString.endsWith("="));
				} else if (encoding.equalsIgnoreCase("base64")) {
					lineBytes = decodeContent(1, inputString);
					// Base64 line breaks carry no content, so the decoded bytes of each line are
					// joined directly.
					doAddLineSep = false;
				} else if ((!encoding.equalsIgnoreCase("7bit")) && (!encoding.equalsIgnoreCase("8bit")) && (!encoding.equalsIgnoreCase("binary"))) {
					// 7bit, 8bit and binary pass through as text; any other encoding name is
					// reported through raiseError with code 317.
					raiseError(317, "Unknown content encoding \"" + encoding + "\".");
				}
			}
		} catch (ImapException e) {
			notifyError(e);
			logException(e);
			return;
		}
		// A line that was not decoded is turned back into bytes with the text codec.
		if (lineBytes == null) {
			lineBytes = textCodec.encode(inputString);
		}
		if (doAddLineSep) {
			byte[] newBytes = new byte[lineBytes.length + 2];
			System.arraycopy(lineBytes, 0, newBytes, 0, lineBytes.length);
			System.arraycopy(crlf, 0, newBytes, lineBytes.length,
					2);
			lineBytes = newBytes;
			inputString += "\r\n";
		}
		if (hasOutput()) {
			try {
				writeOutput(lineBytes, emptyBytes);
			} catch (ImapException ie) {
				logException(ie);
				notifyError(ie);
			}
		} else {
			bodyBuffer.appendAll(lineBytes);
		}

		notifyDataChunk(1, receivedBytes, inputString);
	}

	/**
	 * A reply ending in {n} carries an n-byte literal, read line by line until n bytes are
	 * counted. Otherwise the body is inline: once the parentheses balance, the last token must
	 * follow a '"' to count as the body, and the line is ignored if not. If the parentheses do not
	 * balance, the whole line is used. Afterwards pendingCharset is chosen for getBody.
	 */
	private void handleBodyText() {
		int length = -1;
		int pos = 0;
		int receivedBytes = 0;

		if (isNotification()) {
			return;
		}
		if (responseLine.endsWith("}")) {
			pos = responseLine.lastIndexOf("{") + 1;
			length = Integer.parseInt(responseLine.substring(pos, responseLine.length() - 1));
		} else {
			boolean inString = false;
			int nestedParens = 0;
			int i = 0;

			// Quotes toggle a string state and a backslash inside a string skips the next
			// character, so parentheses inside quoted text are not counted.
			while (i < responseLine.length()) {
				char ch = responseLine.charAt(i);
				if (ch == '"') {
					inString = !inString;
				} else if ((inString) && (ch == '\\')) {
					i++;
				} else if (ch == '(') {
					nestedParens++;
				} else if (ch == ')') {
					nestedParens--;
				}
				i++;
			}

			String suffix = new ImapTokenizer(responseLine).lastToken();
			if (nestedParens == 0) {
				if (TextUtil.isEmpty(suffix)) {
					return;
				}
				pos = responseLine.lastIndexOf(suffix);
				if ((pos <= 0) || (responseLine.charAt(pos - 1) != '"')) {
					return;
				}
				responseLine = suffix;
			}

		}

		// A fresh buffer for each FETCH line, so with several messages in the set only the last
		// body remains.
		bodyBuffer = new ByteBuffer();

		// With includeHeaders the caller has already opened the output and written the headers, so
		// it is not opened again here.
		if ((hasOutput()) && (!includeHeaders)) {
			try {
				if (localFile.length() != 0) {
					openOutput(0);
				}
			} catch (ImapException ie) {
				logException(ie);
				notifyError(ie);
			}
		}

		progress[1].total = length;
		notifyStart(1);
		// An inline body is passed as one line and, being uncut, gets a trailing CRLF.
		if (length < 0) {
			appendBodyLine(responseLine, receivedBytes, false);
		} else {
			while (receivedBytes < length) {
				readResponse();
				// The last line of the literal may run on into the closing part of the FETCH
				// response, so it is cut at the literal's end. Both count the bytes the line took
				// on the wire, which a multibyte charset decodes to fewer characters.
				int lineLength = responseBytes.length;
				boolean lineCut = receivedBytes + lineLength > length;
				if (lineCut) {
					lineLength = length - receivedBytes;
					responseLine = decodeBytes(responseBytes, 0, lineLength);
				}
				receivedBytes += lineLength + 2;
				appendBodyLine(responseLine, receivedBytes, lineCut);
			}
		}
		notifyEnd(1);

		// A whole-message fetch uses the BODYSTRUCTURE charset. Failing that, with
		// autoDecodeParts, the part's MIME charset is used. Otherwise getBody falls back to the
		// text codec.
		if ((currentAction == 21) && (bodyCharset.length() > 0)) {
			pendingCharset = bodyCharset;
		}
		else if ((autoDecodeParts) && (mimeCharset.length() > 0)) {
			pendingCharset = mimeCharset;
		} else {
			pendingCharset = "";
		}
	}

	/**
	 * Reads "* ACL mailbox id rights id rights ..." and reports each identifier/rights pair to the
	 * listener in order. Nothing is stored.
	 */
	private void handleAclResponse() {
		if (isNotification()) {
			return;
		}
		ImapTokenizer tokenizer = new ImapTokenizer(responseLine);
		tokenizer.next();
		tokenizer.next();
		String mailboxName = decodeMailboxName(tokenizer.next());
		String identifier = "";
		String rights = "";
		while (tokenizer.hasMoreTokens()) {
			identifier = tokenizer.next();
			rights = tokenizer.next();
			notifyAcl(mailboxName, identifier, rights);
		}
	}

	/**
	 * Sends one line of an authentication exchange and reads the reply through exchange. With
	 * checkStatus, a reply other than "<tag> OK " fails with 311; the tag is the AUTHENTICATE
	 * command's, since this method does not advance commandTag.
	 */
	private void sendAndCheck(String command, boolean checkStatus)
			throws ImapException {
		notifyTrace(0, command);
		exchange(command, "\r\n");
		notifyTrace(1, responseLine);
		if ((checkStatus) && (!responseLine.startsWith(commandTag + " OK "))) {
			throw new ImapException(311, "IMAP protocol error. " + responseLine + ".");
		}
	}

	/**
	 * Builds "<tag> COMMAND arg1 arg2 {n}" with a new tag, and sends empty arguments as a quoted
	 * "". With parseResponse, replies are read until the tagged one: OK ends the loop and anything
	 * else throws 311. During connect (action 2), a "+" continuation returns at once so the
	 * authentication step can answer it.
	 */
	private void sendCommand(String outputCommand, String argument, String argument2, String argData, boolean parseResponse) throws ImapException {
		StringBuffer command = new StringBuffer();
        StringBuffer debugCommand = new StringBuffer();
        String tag = TextUtil.intToString(++commandTag);
        command.append(tag).append(' ');
        command.append(outputCommand);
        if (argument != null)
        	command.append(" ").append(argument.length() > 0 ? argument : "\"\"");
		if (argument2 != null) {
			command.append(" ");
			// For LOGIN with password hiding, the trace copy shows one asterisk per character of
			// the quoted password, or two for an empty one, in place of the password.
			if ((outputCommand.equals("LOGIN")) && (hidesPasswords())) {
				debugCommand.append(command.toString());
				int l = argument2.length() > 0 ? argument2.length() : 2;
				for (int i = 0; i < l; i++) {
					debugCommand.append('*');
				}
			}
			command.append(argument2.length() > 0 ? argument2 : "\"\"");
		}
		if (argData != null) {
			// The literal size counts encoded bytes, not characters, because the server reads
			// exactly that many bytes.
			int len = textCodec.encode(argData).length;
			command.append(" {").append(len).append("}");
		}
		String commandLine = command.toString();
		if ((outputCommand.equals("LOGIN")) && (hidesPasswords())) {
			notifyTrace(0, debugCommand.toString());
		} else {
			notifyTrace(0, commandLine);
		}
		sendText(commandLine + "\r\n");

		if (parseResponse) {
			readResponse();
		}

		// The server's "+" continuation has been read by now. The data and its closing CRLF are
		// sent before the loop reads the tagged reply; a refusal instead of "+" sends no data.
		if ((argData != null) && (responseLine.startsWith("+"))) {
			notifyTrace(1, responseLine);
			notifyTrace(0, argData);
			sendText(argData);
			sendBytes(crlf);
		}

		while (parseResponse) {
			notifyTrace(1, responseLine);
			if (responseLine.startsWith("*")) {
				// During performSort (step 30) untagged lines feed the sort result; otherwise they
				// go to the handler for the current action.
				if (actionStep == 30) {
					switch (currentAction) {
					case 9:
						searchResult = responseLine;
						break;
					default:
						if (isNotification()) break;
						String value =
								responseLine.startsWith("* SORT ") ? responseLine.substring(7)
										.replace(' ', ',') : "";
						// A SORT line becomes the message set with spaces turned to commas: "*
						// SORT 5 2 9" gives "5,2,9". Any other untagged line that is not a
						// notification sets the message set to "".
						setMessageSet(value);
					}
				} else {
					switch (currentAction) {
					case 54:
						capabilities = responseLine;
						break;
					case 19:
					case 50:
						handleFetchInfo();
						break;
					case 15:
					case 16:
						parseListResponse();
						break;
					case 31:
						handleAclResponse();
						break;
					case 20:
						handleHeaderFetch();
						break;
					case 51:
						handleBodyResponse();
						break;
					case 21:
					case 22:
						handleBodyText();
						break;
					case 1:
					case 4:
					case 5:
					case 52:
						parseSelectResponse();
						break;
					case 9:
						// Step 29 means case 9 is fetching each hit, so the lines are FETCH data.
						// Before that, the SEARCH or SORT line itself is kept.
						if (actionStep == 29) {
							handleFetchInfo();
						} else {
							// "* n FETCH" lines the server pushes during a search, such as flag
							// changes, are skipped so they do not overwrite searchResult.
							if (isNotificationFor("FETCH")) break;
							searchResult = responseLine;
						}
					}
				}
			} else if (responseLine.startsWith("+")) {
				switch (currentAction) {
					case 2:
						return;			
				default:
				}
			} else if (responseLine.startsWith(tag)) {
				// A tagged OK ends the loop. The space after OK is required, so "<tag> OK" with
				// nothing after it counts as a failure.
				if (responseLine.startsWith(new StringBuilder().append(tag).append(" OK ").toString())) {
					break;
				}
				throw new ImapException(311, new StringBuilder()
						.append("IMAP protocol error. ").append(responseLine).append(".")
						.toString());
			}
			readResponse();
		}
	}

	private void sendSimpleCommand(String cmd) throws ImapException {
		sendCommandWithArgs(cmd, null, null, null);
	}

	private void sendCommandWithArg(String cmd, String arg) throws ImapException {
		sendCommandWithArgs(cmd, arg, null, null);
	}

	private void sendCommandWith2Args(String cmd, String a1, String a2) throws ImapException {
		sendCommandWithArgs(cmd, a1, a2, null);
	}

	private void sendCommandWithArgs(String cmd, String a1, String a2, String a3) throws ImapException {
		sendCommand(cmd, a1, a2, a3, true);
	}

	/**
	 * Throws 314 unless SELECT or EXAMINE has succeeded since the last connect or CLOSE.
	 */
	void requireSelected() throws ImapException {
		if (!mailboxSelected) {
			throw new ImapException(314, "Please select a mailbox first.");
		}
	}

	/**
	 * performSort runs first, so with sort criteria the set can be replaced by the server's sorted
	 * numbers before the emptiness check.
	 */
	private void requireMessageSet() throws ImapException {
		performSort();
		if (messageSet.length() == 0) {
			throw new ImapException(315,
					"MessageSet cannot be empty for this Action.");
		}
	}

	/**
	 * Adds parentheses unless the value already starts with "(": "\\Seen" becomes "(\\Seen)".
	 */
	private String wrapParens(String value) {
		if (value.startsWith("(")) {
			return value;
		}
		return "(" + value + ")";
	}

	/**
	 * With alwaysReturnUids, UID is added inside the closing parenthesis unless "UID" already
	 * appears, so the default list ends in "BODYSTRUCTURE UID)".
	 */
	private String getFetchOptions() {
		if (!alwaysReturnUids) {
			return fetchOptions;
		}
		if (fetchOptions.indexOf("UID") != -1) {
			return fetchOptions;
		}

		String temp = fetchOptions;
		if (temp.endsWith(")")) {
			temp = temp.substring(0, temp.length() - 1);
		}
		return temp + " UID)";
	}

	public boolean isReady() {
		return currentAction == 0;
	}

	public void performAction(int actionType) throws ImapException {
		performActionNoArg(actionType);
	}

	@Override
	void setMaxRetries() {
		maxRetries = 3;
	}

	private void performActionNoArg(int actionType) throws ImapException {
		executeAction(actionType, "");
	}

	/**
	 * Action 0 aborts. While a raw IDLE (52) runs, any request sends DONE and returns. Otherwise a
	 * busy client throws 312. The finally block marks the client idle, closes the connection on
	 * error code 201, passes any stored error to handleLastError, and closes output after body
	 * fetches.
	 */
	private void executeAction(int actionType, String arg) throws ImapException {
		if (actionType == 0) {
			abort();
			return;
		}
		synchronized (lock) {
			if ((currentAction != 0) && (actionType != 0) && (currentAction != 52)) {
				throw new ImapException(312, "Busy performing current action.");
			}
			// A raw IDLE blocks reading until the server's tagged reply; DONE ends it, and the
			// action that was requested does not run.
			if (currentAction == 52) {
				sendText("DONE\r\n");
				notifyTrace(0, "DONE");
				return;
			}

			beginAction();
			// Connecting runs as its own nested action before currentAction is set here, so its
			// finally block resets state without affecting this action.
			if ((!isConnected()) && (actionType != 2) && (actionType != 3)) {
				performActionNoArg(2);
			}
			currentAction = actionType;
			actionStep = 0;
		}
		try {
			switch (actionType) {
			case 1:
				sendSimpleCommand("NOOP");
				break;
			case 2:
				if (!isConnected()) {
					boolean greetingRead = false;

					notifyTrace(2, "Connecting to IMAP server.");
					// A new connection starts with no mailbox selected.
					mailboxSelected = false;

					connectSocket();

					// Mode 1 starts TLS before any data is read; any mode other than 0, 1 or 2
					// leaves the connection plain.
					switch (getSslStartMode()) {
					case 0:
						if (getRemotePort() != 143) {
							startSsl();
							break;
						}
						// on the standard port the connection is upgraded with STARTTLS
					case 2:
						// The greeting arrives in plain text before STARTTLS, so it is read here.
						// greetingRead keeps it from being read again after the handshake.
						readResponse();
						greetingRead = true;
						notifyTrace(1, responseLine);
						sendSimpleCommand("STARTTLS");
						startSsl();
						break;
					case 1:
						startSsl();
						break;
					}
					// In every mode except STARTTLS, the greeting is read here, after any TLS
					// handshake.
					if (greetingRead == false) {
						readResponse();
						notifyTrace(1, responseLine);
					}
				}
				// The mechanism number picks the login exchange: 0 LOGIN, 1 CRAM-MD5, 2 NTLM, 3
				// and 4 PLAIN, 5 DIGEST-MD5, 6 GSSAPI, 7 XOAUTH2. Any other value sends nothing.
				switch (authMechanism) {
				case 0:
					sendCommandWith2Args("LOGIN", ImapTokenizer.quote(username, true),
							ImapTokenizer.quote(password, false));
					break;
				case 1:
					sendSimpleCommand("AUTHENTICATE CRAM-MD5");
					// The base64 challenge after "+ " is decoded and answered with the computed
					// digest of username and password; the reply must be a tagged OK.
					sendAndCheck(TextUtil.bytesToString(cramMd5Response(TextUtil.decodeChallenge(responseLine.substring(responseLine
							.indexOf(" ") + 1)), username, password)),
							true);
					break;
				case 2: {
					sendSimpleCommand("AUTHENTICATE NTLM");
					// The first NTLM message is sent without a status check because the server
					// answers with a "+" challenge, which feeds the second message.
					sendAndCheck(saslResponse("NTLM", username, password, getRemoteHost(), ""), false);

					String serverResponse = responseLine.substring(responseLine.indexOf(" ") + 1);
					sendAndCheck(saslResponse("NTLM", username, password, getRemoteHost(), serverResponse), true);
					break;
				}
				case 3:
				case 4: {
					sendSimpleCommand("AUTHENTICATE PLAIN");
					PlainMechanism plain = new PlainMechanism();
					plain.setMode(1);
					sendAndCheck(plain.buildResponse(username, password, authzIdentity), true);
					break;
				}
				case 5: {
			        DigestMd5Mechanism digestMd5 = new DigestMd5Mechanism();
			        digestMd5.setMode(1);
			        digestMd5.setServiceName("imap/" + getHostName());
			        sendSimpleCommand("AUTHENTICATE DIGEST-MD5");
			        digestMd5.setChallenge(responseLine.substring(responseLine.indexOf(" ") + 1));
			        // CRLFs are removed because sendAndCheck sends a single line. The empty line
			        // that follows answers the server's second challenge before the tagged OK.
			        String response = digestMd5.buildResponse(username, password, authzIdentity).replaceAll("\r\n", "");
			        sendAndCheck(response, false);
			        sendAndCheck("", true);
			        break;
				}
			    case 6: {
			        sendSimpleCommand("AUTHENTICATE GSSAPI");
					String spn = getServicePrincipal();
					if ((spn == null) || (spn.length() == 0)) {
						spn = "IMAP4/" + getRemoteHost();
					}
					sendAndCheck(
							saslResponse("Kerberos", username, password, spn, ""), false);
					byte[] serverResponse = TextUtil.decodeBase64At(responseLine,
							responseLine.indexOf(" ") + 1);
					sendAndCheck(kerberosResponse(serverResponse, username), true);
					break;
			    }
				case 7: {
					XOAuth2Mechanism xoauth2 = new XOAuth2Mechanism();
					xoauth2.setMode(1);
					sendCommandWithArg("AUTHENTICATE XOAUTH2", xoauth2.buildResponse(username, password, authzIdentity));
					// The credentials go with the command itself. A "+ " reply carries a base64
					// error text, which is decoded, acknowledged with an empty line, and thrown
					// with code 311.
					if (responseLine.startsWith("+ ")) {
						String serverMessage = TextUtil.bytesToString(TextUtil.base64Decode(responseLine.substring(2).trim()));
						sendAndCheck("", false);
						throw new ImapException(311, "IMAP protocol error.  Invalid SASL XOAUTH2 credentials. " + serverMessage + ".");
					}
					break;
				}
				default:
					break;
				}
				break;
			case 3:
				if (isConnected()) {
					// LOGOUT is sent and the socket closed only when connected; otherwise the
					// action does nothing.
					sendSimpleCommand("LOGOUT");
					notifyTrace(2, "Forcing disconnection from IMAP server.");
					closeSocket(false);
				}
				break;
			case 4:
				mailboxFlags = "";
				recentCount = 0;
				existCount = 0;
				uidValidity = "";
				// mailboxSelected is set only after the tagged OK, because sendCommand throws on a
				// failed SELECT.
				sendCommandWithArg("SELECT", encodeMailboxName(mailboxName));
				mailboxSelected = true;
				break;
			case 5:
				mailboxFlags = "";
				recentCount = 0;
				existCount = 0;
				sendCommandWithArg("EXAMINE", encodeMailboxName(mailboxName));
				mailboxSelected = true;
				break;
			case 6:
				sendCommandWithArg("CREATE", encodeMailboxName(mailboxName));
				break;
			case 7:
				sendCommandWithArg("DELETE", encodeMailboxName(mailboxName));
				break;
			case 8:
                sendCommandWith2Args("RENAME", encodeMailboxName(mailboxName), encodeMailboxName(newMailboxName));
                break;
			case 9: {
				requireSelected();
				searchResult = "";
				messages.clear();
				String command = "";
				String criteria = searchCriteria;

				// With sort criteria the command is SORT, with the charset (UTF-8 when none is
				// set) and ALL when no criteria are given: "SORT (DATE) UTF-8 ALL". Otherwise it
				// is SEARCH with the criteria from prepareSearch.
				if (sortCriteria.length() > 0) {
					String charset = getCharsetName();
					if (charset.length() == 0) {
						charset = "UTF-8";
					}
					command = "SORT (" + sortCriteria + ") " + charset;
					if (criteria.length() == 0) {
						criteria = "ALL";
					}
				} else {
					command = "SEARCH";
					criteria = prepareSearch(criteria);
				}
				if ((useUid) || (alwaysReturnUids)) {
					command = new StringBuilder().append("UID ").append(command).toString();
				}
				sendCommandWithArg(command, criteria);
				// With searchOnly set, every number after "* SEARCH" becomes a bare message
				// entry. The current message fields are cleared so no earlier message shows
				// through.
				if (searchOnly) {
					gmailLabels = gmailThreadId = gmailMsgId = internalDate = date = replyTo = sender = from = messageFlags = messageId = inReplyTo = uid = transferEncoding = contentType = subject = "";
					setBody("");
					size = 0;
					headers.clear();
					addressList.clear();

					ImapTokenizer tokenizer = new ImapTokenizer(searchResult);
					tokenizer.next();
					tokenizer.next();

					String number;
					while ((number = tokenizer.next()).length() > 0) {
						uid = number;
						addMessage(uid, "", "", "", "", 0, "", "", "");
					}

					uid = "";
					break;
				}

				// Otherwise each number after "* SEARCH" is fetched with its own FETCH command,
				// and actionStep 29 routes those replies to handleFetchInfo.
				ImapTokenizer tokenizer = new ImapTokenizer(searchResult);
				tokenizer.next();
				tokenizer.next();
				actionStep = 29;
				String fetchCommand = (useUid) || (alwaysReturnUids) ? "UID FETCH" : "FETCH";

				String number;
				while ((number = tokenizer.next()).length() > 0) {
					sendCommandWith2Args(fetchCommand, number, fetchOptions);
				}
				break;
			}
			case 10: {
				requireSelected();
				// The folded headers and a blank line precede the body; with no headers, the body
				// alone is sent.
				String message = (headers.size() > 0 ? buildHeaderString(true) + "\r\n" : "") + getBody();
				String appendArgs = null;

				// Flags, then date-time, are both optional. The flags are wrapped in parentheses
				// and the date gets quotes where they are missing: flags \\Seen with date D gives
				// (\\Seen) "D".
				if ((messageFlags != null) && (messageFlags.length() > 0)) {
					appendArgs = wrapParens(messageFlags);
				}
				if ((appendDateTime != null) && (appendDateTime.length() > 0)) {
					String prefix;
					if ((appendArgs != null) && (appendArgs.length() > 0)) {
						prefix = appendArgs + " ";
					} else {
						prefix = "";
					}
					if (appendDateTime.startsWith("\"") == false) {
						prefix += "\"";
					}
					appendArgs = prefix + appendDateTime;
					if (appendDateTime.endsWith("\"") == false) {
						appendArgs += "\"";
					}
				}
				// The message is sent as a literal once the server answers the command with "+".
				sendCommandWithArgs("APPEND", encodeMailboxName(mailboxName), appendArgs, message);
				break;
			}
			case 11:
				requireSelected();
				requireMessageSet();
				sendCommandWith2Args(useUid ? "UID COPY" : "COPY", messageSet, encodeMailboxName(mailboxName));
				break;
			case 12:
				requireSelected();
				sendSimpleCommand("CHECK");
				break;
			case 13:
				requireSelected();
				sendSimpleCommand("EXPUNGE");
				break;
			case 14:
				requireSelected();
				sendSimpleCommand("CLOSE");
				mailboxSelected = false;
				break;
			case 15:
				mailboxes.clear();
				// LIST uses an empty reference and mailboxName, quoted and encoded, as the
				// pattern.
				sendCommandWithArg("LIST \"\"", encodeMailboxName(mailboxName));
				break;
			case 16:
				mailboxes.clear();
				sendCommandWithArg("LSUB \"\"", encodeMailboxName(mailboxName));
				break;
			case 17:
				sendCommandWithArg("SUBSCRIBE", encodeMailboxName(mailboxName));
				break;
			case 18:
				sendCommandWithArg("UNSUBSCRIBE", encodeMailboxName(mailboxName));
				break;
			case 19: {
				// The previous results are cleared before the selection check, so they are gone
				// even when the action throws.
				messages.clear();
				resetMessage();
				requireSelected();
				requireMessageSet();
				sendCommandWith2Args(useUid ? "UID FETCH" : "FETCH", messageSet, getFetchOptions());
				break;
			}
			case 20: {
				requireSelected();
				requireMessageSet();
				// The PEEK form reads the data without setting \Seen.
				String fetchItem = usePeek ? "BODY.PEEK[HEADER]" : "RFC822.HEADER";
				if (alwaysReturnUids) {
					fetchItem = "(" + fetchItem + " UID)";
				}
				sendCommandWith2Args(useUid ? "UID FETCH" : "FETCH", messageSet, fetchItem);
				break;
			}
			case 21: {
				requireSelected();
				requireMessageSet();
				String fetchItem;
				if ((partOffset <= 0L) && (partEnd <= 0L)) {
					fetchItem = usePeek ? "BODY.PEEK[TEXT]" : "RFC822.TEXT";
				} else {
					// partOffset is 1-based and partEnd inclusive; both become IMAP's
					// <start.count>. Offset 11 and end 20 give <10.10>. Offset 0 counts as 1, so
					// end 20 gives <0.20>. End 0 gives count 0.
					fetchItem = "BODY.PEEK[]<" + (partOffset == 0L ? 0L : partOffset - 1L) + "." + (partEnd > 0L ? partEnd - Math.max(partOffset, 1L) + 1L : 0L) + ">";
				}
				if (alwaysReturnUids) {
					fetchItem = "(" + fetchItem + " UID)";
				}
				sendCommandWith2Args(useUid ? "UID FETCH" : "FETCH", messageSet, fetchItem);
				break;
			}
			case 22: {
				requireSelected();
				// A part id is required and the end may not come before the offset; for example
				// offset 5 with end 0 is refused here.
				if ((partId.length() == 0) || (partEnd < partOffset)) {
					throw new ImapException(315,
							"A valid PartId is required for this Action.");
				}

				String fetchItem = "BODY" + (usePeek ? ".PEEK" : "") + "[" + partId + "]";

				if ((partOffset > 0L) || (partEnd > 0L)) {
					fetchItem = fetchItem + "<" + (partOffset == 0L ? 0L : partOffset - 1L) + "." + (partEnd > 0L ? partEnd - Math.max(partOffset, 1L) + 1L : 0L) + ">";
				}
				sendCommandWith2Args(useUid ? "UID FETCH" : "FETCH", messageSet, fetchItem);

				break;
			}
			case 23:
			case 24:
			case 25: {
				requireSelected();
				requireMessageSet();

				sendCommandWith2Args(useUid ? "UID STORE" : "STORE", messageSet, buildStoreFlags(actionType));

				break;
			}
			case 26: {
				requireSelected();
				requireMessageSet();

				// COPY then STORE +FLAGS (\\Deleted). No EXPUNGE is sent, so the originals stay
				// until expunge runs.
				sendCommandWith2Args(useUid ? "UID COPY" : "COPY", messageSet, encodeMailboxName(mailboxName));
				sendCommandWith2Args(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");

				break;
			}
			case 27:
				requireSelected();
				requireMessageSet();
				sendCommandWith2Args(useUid ? "UID STORE" : "STORE", messageSet, "+FLAGS (\\Deleted)");
				break;
			case 28:
				sendSimpleCommand(rawCommand);
				break;
			case 31:
				sendCommandWithArg("GETACL", encodeMailboxName(mailboxName));
				break;
			case 32:
				sendCommandWith2Args("DELETEACL", encodeMailboxName(mailboxName), aclUser);
				break;
			case 33:
				sendCommandWith2Args("SETACL", encodeMailboxName(mailboxName), aclUser + " " + aclRights);
				break;
			case 50:
				requireSelected();
				// Same checks as action 22. It reads BODY[part.MIME] so parseMimeHeaders can pick
				// up the part's encoding and charset.
				if ((partId.length() != 0) && (partEnd >= partOffset)) {
					String fetchItem = "BODY" + (usePeek ? ".PEEK" : "") + "[" + partId + ".MIME]";

					sendCommandWith2Args(useUid ? "UID FETCH" : "FETCH", messageSet, fetchItem);

				} else {
					throw new ImapException(315,
							"A valid PartId is required for this Action.");
				}

				break;
			case 51: {
				requireSelected();
				requireMessageSet();
				partHeaders = "";
				// The part id comes from the argument passed by saveBodyPart or fetchMimeHeaders,
				// not from the partId field.
				String fetchItem = "BODY" + (usePeek ? ".PEEK" : "") + "[" + arg + ".MIME]";

				sendCommandWith2Args(useUid ? "UID FETCH" : "FETCH", messageSet, fetchItem);

				break;
			}
			case 52: {
				// The timeout and owner thread are changed only while IDLE runs, and the finally
				// restores both even when the command fails.
				int timeout = getTimeout();
				setTimeout(0);
				Thread thread = ownerThread;
				releaseOwner();
				try {
					sendSimpleCommand("IDLE");
				} finally {
					setTimeout(timeout);
					setOwnerThread(thread);
				}
				break;
			}
			case 54:
				sendSimpleCommand("CAPABILITY");
				break;
			default:
				break;
			}
		} finally {
			synchronized (lock) {
				currentAction = 0;
				releaseOwner();
				actionStep = 0;
				// A stored error with code 201 also closes the connection before the error is
				// handled.
				if (lastError != null) {
					if (lastError.getCode() == 201) {
						try {
							closeConnection(false, false);
						} catch (ImapException ie) {
						}
					}
					handleLastError();
				}
				// Body fetches close the output here because handleBodyText opened it.
				switch (actionType)
				{
				case 21:
				case 22:
					closeOutput();
				}
			}
		}
	}

	/**
	 * Action 23 replaces flags, 24 adds them with "+" and 25 removes them with "-":
	 * addFlags("\\Seen") gives "+FLAGS (\\Seen)". A non-empty storeAction takes the place of FLAGS
	 * and storeFlags takes the place of messageFlags.
	 */
	private String buildStoreFlags(int actionType) {
		String sign;
		String item;

		sign = "";
		if (actionType == 24) {
			sign += "+";
		}
		else if (actionType == 25) {
			sign += "-";
		}
		if (storeAction.length() == 0) {
			item = sign + "FLAGS " + wrapParens(messageFlags);
		} else {
			item = sign + storeAction + " " + wrapParens(storeFlags);
		}

		return item;
	}

	/**
	 * The name is quoted first, then encoded to modified UTF-7 when that is enabled; an
	 * IOException is rethrown as ImapException.
	 */
	private String encodeMailboxName(String name) throws ImapException {
		name = ImapTokenizer.quote(name, true);
		if (utf7Enabled) {
			try {
				name = utf7Codec.encodeMailboxName(name);
			} catch (IOException e) {
				throw new ImapException(e);
			}
		}
		return name;
	}

	private String decodeMailboxName(String name) throws ImapException {
		if (utf7Enabled) {
			try {
				name = utf7Codec.decodeMailboxName(name);
			} catch (IOException e) {
				throw new ImapException(e);
			}
		}
		return name;
	}

	// with sort criteria set, the message set is replaced by the server's sorted result
	private void performSort() throws ImapException {
		if (sortCriteria.length() > 0) {
			requireSelected();
			searchResult = "";
			String scriteria = (getSortCriteria().startsWith("(") ? "" : "(") +
					sortCriteria + (getSortCriteria().endsWith(")") ? "" : ")");

			String charset = getCharsetName().length() > 0 ? getCharsetName() : "UTF-8";

			String sc = getMessageSet().length() > 0 ? messageSet : 
				searchCriteria.length() > 0 ? searchCriteria : "ALL";
			actionStep = 30;
			sendCommandWithArg(useUid ? "UID SORT" : "SORT", scriteria + " " + charset + " " + sc);
			actionStep = 0;
		}
	}

	/**
	 * Folded output wraps each header at width 72 through the codec; unfolded output writes "Name:
	 * value" lines. Each line ends in CRLF.
	 */
	String buildHeaderString(boolean folded) {
		String result = "";

		for (int i = 0; i < headers.size(); i++) {
			HeaderField f = ((HeaderField) headers
					.elementAt(i));
			if (folded) {
				result += (textCodec.foldHeader(f.getName() + ": ",
						f.getValue(), 72) + "\r\n");
			} else {
				result = result + f.getName() + ": " + f.getValue() + "\r\n";
			}

		}

		return result;
	}

	/**
	 * Null, NIL and empty values become "". With autoDecodeHeaders the value is recoded by the
	 * codec and its encoded words are decoded.
	 */
	private String decodeText(String value) {
		value = nullToEmpty(value);
		if (value.length() <= 0) {
			return "";
		}
		if (autoDecodeHeaders) {
			return MimeHeaders.decodeWords(textCodec.recode(value));
		}
		return value;
	}

	public void setBodyBytes(byte[] bytes) {
		replaceBody(bytes, true);
	}

	/**
	 * With resetPendingCharset false, the charset a fetch chose stays in force for getBody.
	 */
	public void replaceBody(byte[] bytes, boolean resetPendingCharset) {
		bodyBuffer.set(bytes);
		if (resetPendingCharset) {
			pendingCharset = "";
		}
	}

	public byte[] getBodyBytes() {
		return bodyBuffer.toByteArray();
	}

	@Override
	public void onDataReceived(byte[] data, boolean moreAvailable) {
		super.onDataReceived(data, moreAvailable);
		responseBytes = data;

		if ((currentAction == 53) && (responseLine != null)) {
			boolean[] stopIdle = { false };
			try {
				notifyResponse(responseLine, stopIdle);
			} finally {
				responseLine = null;
				if (stopIdle[0] == true) {
					stopIdle();
				} else {
					setReceiving(true);
				}
			}
		}

		if (expectedBytes.get() > 0) {
			expectedBytes.set(expectedBytes.get() - data.length);
			if (expectedBytes.get() == 0)
				setReceiving(false);
		}
	}

	public void notifyResponse(String response, boolean[] stopIdle) {
		if (listener != null)
			listener.onIdleResponse(response, stopIdle);
	}

	@Override
	public void notifyProgress(String sender, int percent, String message,
			String eventName) {
		if (listener != null)
			listener.onStatus(sender, percent, message);
	}

	@Override
	public void notifyStart(int direction) {
		if (listener != null)
			listener.onStartTransfer(direction);
	}

	@Override
	public void notifyEnd(int direction) {
		if (listener != null)
			listener.onEndTransfer(direction);
	}

	public void notifyHeader(String name, String value) {
		if (listener != null)
			listener.onHeader(name, value);
	}

	private void addHeaderField(String name, String value, boolean isValueNonEncoded) {
		// headerLimit -1 means unlimited. New headers are kept only while fewer than the limit
		// exist, and continuations extend the last header only if it was kept: with limit 2, a
		// third header and its folds are dropped while folds of the second are kept. The listener
		// hears every line either way.
		if ((name.length() == 0) && (headers.size() > 0) && (!headerDropped)) {
			((HeaderField) headers.lastElement()).appendContinuation(value,
					isValueNonEncoded);
		} else if (name.length() > 0) {
			headerDropped = (headerLimit != -1) && (headers.size() >= headerLimit);
			if (!headerDropped) headers.addElement(new HeaderField(name, value));
		}
		notifyHeader(name, value);
	}

	@Override
	public void notifyTrace(int direction, String message) {
		setIdleTime(0);
		if (listener != null) {
			listener.onTrace(direction, message);
		}
	}

	public void notifyAcl(String mailboxName, String identifier, String rights) {
		if (listener != null) {
			listener.onAcl(mailboxName, identifier, rights);
		}
	}

	/**
	 * A limit of -1 keeps every mailbox, while 0 or any other non-positive value keeps none. The
	 * listener hears every mailbox regardless.
	 */
	public void addMailbox(String name, String delimiter, String flags) {
		if ((mailboxLimit == -1)
				|| ((mailboxLimit > 0) && (getMailboxCount() < mailboxLimit))) {
			MailboxInfo mi = new MailboxInfo(name, delimiter, flags);
			mailboxes.addElement(mi);
		}
		if (listener != null)
			listener.onMailboxList(name, delimiter, flags);
	}

	/**
	 * Same limit rule as addMailbox, with messageInfoLimit. The listener is skipped while
	 * suppressEvents is set.
	 */
	public void addMessage(String messageUid, String subject, String date, String from,
			String messageFlags, long size, String gmailMessageId, String threadId, String labels) {
		if ((messageInfoLimit == -1)
				|| ((messageInfoLimit > 0) && (getMessageCount() < messageInfoLimit))) {
			MessageInfo info = new MessageInfo(messageUid, subject, date, from,
					messageFlags, size, gmailMessageId, threadId, labels);
			messages.addElement(info);
		}
		if ((listener != null) && (!suppressEvents))
			listener.onMessageInfo(messageUid, subject, date, from, messageFlags, size);
	}

	/**
	 * Same limit rule with messagePartLimit, and events are likewise skipped while suppressEvents
	 * is set.
	 */
	public void addBodyPart(String partNumber, long size, String mimeType, String fileName, String contentEncoding, String paramList, String parentContentType, String contentId, String description) {
		if ((messagePartLimit == -1)
				|| ((messagePartLimit > 0) && (getBodyPartCount() < messagePartLimit))) {
			BodyPartInfo bpi = new BodyPartInfo(partNumber, size,
					mimeType, fileName, contentEncoding, paramList, parentContentType, contentId, description);
			bodyParts.addElement(bpi);
		}

		if ((listener != null) && (!suppressEvents)) {
			listener.onMessagePart(partNumber, size, mimeType, fileName,
					contentEncoding, paramList, parentContentType, contentId, description);
		}
	}

	/**
	 * The percentage comes from the progress total that the caller set before notifyStart.
	 */
	public void notifyDataChunk(int direction, int bytes, String chunk) {
		if (listener != null)
			listener.onTransfer(direction, bytes, progress[direction].getPercent(bytes), chunk);
	}

	/**
	 * Treats IMAP's NIL, in any case, as empty.
	 */
	private String nullToEmpty(String str)
	{
		return (str == null) || (str.equalsIgnoreCase("NIL")) ? "" : str;
	}
}
