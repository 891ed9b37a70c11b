package LanveZo;

import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.security.sasl.SaslClient;

/**
 * The base of a line-based client protocol over TCP (IMAP): the socket and its TLS, a reader thread
 * that hands received lines or literal bytes to onDataReceived, timeouts, output to a file or
 * stream, events, the SASL exchanges, and the settings that callers reach through config().
 */
public abstract class ProtocolClient extends ProtocolBase {
	/** SSLStartMode values: 0 automatic, 1 implicit TLS, 2 STARTTLS, 3 none (the default). */
	public static final int SSL_NONE = 3;

	protected byte[] crlf = { 13, 10 };
	protected byte[] emptyBytes = {};
	protected int standardPort = 0;
	/** The file that received data is written to; "" for none. */
	protected String localFile = "";
	protected OutputStream outputStream = null;
	/** The last line read, without its CR LF. */
	protected String responseLine = null;
	protected final Object lock = new Object();
	/** Bytes still expected of a literal; the reader hands on no more than this. */
	protected final AtomicInteger expectedBytes = new AtomicInteger();
	protected int maxRetries = 1;
	protected int authMechanism = 0;
	protected Thread ownerThread = null;
	/** An error reported during an action, thrown when the action ends. */
	protected ImapException lastError = null;
	protected TextCodec textCodec = new TextCodec();
	protected Progress[] progress = { new Progress(), new Progress() };
	/** Literal bytes handed on by the reader, for the caller to take. */
	protected ByteBuffer receiveBuffer = new ByteBuffer();

	private String remoteHost = "";
	private int remotePort = 0;
	private int sslStartMode = SSL_NONE;
	private int timeout = 60;
	private byte[] lineTerminator = crlf;
	private Socket socket = null;
	private InputStream input = null;
	private OutputStream output = null;
	private OutputStream fileOutput = null;
	/** Bytes read from the socket and not yet handed on. */
	private final ByteBuffer inBuffer = new ByteBuffer();
	/** Set while a caller waits for one line; the reader reads only while there is demand. */
	private boolean lineWanted = false;
	/** Set while received data is to be handed on as it comes (literals, IDLE). */
	private boolean receiving = false;
	private Exception readError = null;
	/** The reader thread's connection; a new connection gets a new one. */
	private Object connection = null;
	private SaslClient saslClient = null;

	protected ProtocolClient(Object eventListener, Object deviceMetrics) {
		setMaxRetries();
	}

	public abstract void reset();

	/** The subclass keeps its listener, of its own type. */
	public void setListener(Object listener) {
	}

	public void setAuthMechanism(int mechanism) throws ImapException {
		this.authMechanism = mechanism;
	}

	public int getAuthMechanism() {
		return authMechanism;
	}

	/** The base keeps no charset of its own; a subclass sets its text codec for the mode. */
	public void setEncodingMode(int encodingMode) {
	}

	/**
	 * Sets ("Name=value") or reads ("Name") a setting of the client, e.g. "SSLStartMode=2",
	 * "Timeout=30" or "LocalFile=/tmp/m.eml"; a set returns "" unless the setting returns data.
	 */
	public String config(String setting) throws ImapException {
		return handleOption(new ConfigOption(setting));
	}

	protected String handleOption(ConfigOption option) throws ImapException {
		if (option.is("SSLStartMode")) {
			if (option.isQuery()) {
				return "" + sslStartMode;
			}
			sslStartMode = option.intValue();
		} else if (option.is("Timeout")) {
			if (option.isQuery()) {
				return "" + timeout;
			}
			timeout = option.intValue();
		} else if (option.is("LocalFile")) {
			if (option.isQuery()) {
				return localFile;
			}
			localFile = option.textValue();
		} else {
			throw new ImapException(101, "Unknown configuration setting: " + option.getName() + ".");
		}
		return "";
	}

	public abstract void logout() throws ImapException;

	protected String decodeBytes(byte[] data, int offset, int length) {
		return ConvertUtil.bytesToString(data).substring(offset, offset + length);
	}

	protected int getDefaultPort() {
		return standardPort;
	}

	/** Sets the number of connection attempts. */
	void setMaxRetries() {
		maxRetries = 1;
	}

	// ---- events (the subclass passes them on to its listener) ----

	public void notifyProgress(String sender, int percent, String message, String eventName) {
	}

	public void notifyStart(int direction) {
	}

	public void notifyEnd(int direction) {
	}

	public void notifyTrace(int direction, String message) {
	}

	/** The client keeps no idle timer, so activity needs no record. */
	void setIdleTime(int seconds) {
	}

	// ---- connection ----

	public void setRemoteHost(String host) throws ImapException {
		remoteHost = host != null ? host : "";
	}

	public String getRemoteHost() {
		return remoteHost;
	}

	public void setRemotePort(int port) throws ImapException {
		if (port < 0 || port > 65535) {
			throw new ImapException(102, "Invalid port number: " + port + ".");
		}
		remotePort = port;
	}

	public int getRemotePort() {
		return remotePort;
	}

	public boolean isConnected() {
		synchronized (lock) {
			return socket != null && readError == null;
		}
	}

	int getSslStartMode() {
		return sslStartMode;
	}

	public int getTimeout() {
		return timeout;
	}

	/** The time in seconds to wait for the server; 0 waits without limit. */
	public void setTimeout(int seconds) {
		timeout = seconds;
	}

	int getBufferSize() {
		return 16384;
	}

	/** Opens the TCP connection and starts its reader thread. */
	void connectSocket() throws ImapException {
		closeSocket(true);
		IOException failure = null;
		for (int attempt = 0; attempt < Math.max(1, maxRetries); attempt++) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(remoteHost, remotePort), timeout * 1000);
				Object token = new Object();
				synchronized (lock) {
					connection = token;
					socket = s;
					input = s.getInputStream();
					output = s.getOutputStream();
					inBuffer.set(emptyBytes);
					receiveBuffer.set(emptyBytes);
					readError = null;
					lineWanted = false;
					receiving = false;
				}
				Thread reader = new Thread(() -> readLoop(token), "protocol-reader");
				reader.setDaemon(true);
				reader.start();
				notifyProgress(getClass().getSimpleName(), 100, "Connected to " + remoteHost + ":" + remotePort + ".",
						"Status");
				return;
			} catch (IOException e) {
				failure = e;
				try {
					s.close();
				} catch (IOException ignored) {
				}
			}
		}
		throw new ImapException(failure);
	}

	/** Wraps the connection in TLS and completes the handshake (JSSE's default context). */
	void startSsl() throws ImapException {
		try {
			Socket plain;
			synchronized (lock) {
				plain = socket;
			}
			SSLSocket ssl = (SSLSocket) SSLContext.getDefault().getSocketFactory().createSocket(plain,
					remoteHost, remotePort, true);
			ssl.setUseClientMode(true);
			ssl.startHandshake();
			synchronized (lock) {
				socket = ssl;
				input = ssl.getInputStream();
				output = ssl.getOutputStream();
			}
		} catch (Exception e) {
			closeSocket(true);
			throw new ImapException(e);
		}
	}

	/** Closes the socket; an abortive close drops unsent data. */
	void closeSocket(boolean abortive) {
		synchronized (lock) {
			if (socket == null) {
				return;
			}
			try {
				if (abortive) {
					socket.setSoLinger(true, 0);
				}
				socket.close();
			} catch (IOException ignored) {
			}
			socket = null;
			connection = null;
			readError = null;
			lock.notifyAll();
		}
	}

	/** Closes the connection; unless quiet the trace tells of it. */
	void closeConnection(boolean abortive, boolean quiet) throws ImapException {
		closeSocket(abortive);
		if (!quiet) {
			notifyTrace(2, "Connection closed.");
		}
	}

	/** Breaks off the current wait by dropping the connection. */
	void abort() {
		closeSocket(true);
	}

	// ---- receiving ----

	/** CR LF hands on lines; no terminator hands on raw bytes (literals). */
	void setLineTerminator(byte[] terminator) {
		synchronized (lock) {
			lineTerminator = terminator;
			lock.notifyAll();
		}
	}

	/** Turns handing on of received data on or off; while on, the reader thread keeps reading. */
	void setReceiving(boolean on) {
		synchronized (lock) {
			receiving = on;
			lock.notifyAll();
		}
	}

	/** Receives a line (line mode) or bytes into receiveBuffer (raw mode). */
	public void onDataReceived(byte[] data, boolean moreAvailable) {
		if (lineTerminator.length > 0) {
			responseLine = decodeBytes(data, 0, data.length);
		} else {
			receiveBuffer.appendAll(data);
		}
	}

	/** Blocks until the next line has been read into responseLine. */
	void readResponse() throws ImapException {
		synchronized (lock) {
			responseLine = null;
			lineWanted = true;
			lock.notifyAll();
			awaitData(() -> responseLine != null);
		}
	}

	/** Blocks until receiveBuffer holds bytes. Waiting releases the lock. */
	void waitForData() throws ImapException {
		synchronized (lock) {
			awaitData(() -> receiveBuffer.length() > 0);
		}
	}

	private void awaitData(java.util.function.BooleanSupplier done) throws ImapException {
		long deadline = timeout > 0 ? System.currentTimeMillis() + timeout * 1000L : Long.MAX_VALUE;
		try {
			while (!done.getAsBoolean()) {
				if (socket == null || readError != null) {
					lineWanted = false;
					throw new ImapException(readError != null ? readError
							: new EOFException("The connection is closed."));
				}
				long left = deadline - System.currentTimeMillis();
				if (left <= 0) {
					lineWanted = false;
					ImapException e = new ImapException(201, "Timeout while waiting for the server.");
					lastError = e;
					throw e;
				}
				lock.wait(Math.min(left, 60000L));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ImapException(e);
		}
	}

	/** Hands on what the buffer holds for the current demand; true when something was handed on. */
	private boolean dispatch() {
		if (lineTerminator.length > 0) {
			if (!lineWanted && !receiving) {
				return false;
			}
			int end = inBuffer.indexOfCrlf();
			if (end < 0) {
				return false;
			}
			byte[] line = ConvertUtil.stringToBytes(inBuffer.getString(0, end));
			inBuffer.remove(0, end + 2);
			lineWanted = false;
			onDataReceived(line, inBuffer.length() > 0);
			return true;
		}
		int n = Math.min(inBuffer.length(), expectedBytes.get());
		if (!receiving || n <= 0) {
			return false;
		}
		byte[] chunk = ConvertUtil.stringToBytes(inBuffer.getString(0, n));
		inBuffer.remove(0, n);
		onDataReceived(chunk, inBuffer.length() > 0);
		return true;
	}

	/** The reader thread: reads only while data is wanted, so nothing is read ahead of a TLS start. */
	private void readLoop(Object own) {
		byte[] buf = new byte[getBufferSize()];
		try {
			for (;;) {
				InputStream in;
				synchronized (lock) {
					for (;;) {
						if (socket == null || connection != own) {
							return;
						}
						if (dispatch()) {
							lock.notifyAll();
						} else if (lineWanted || (receiving && (lineTerminator.length > 0 || expectedBytes.get() > 0))) {
							break;
						} else {
							lock.wait();
						}
					}
					in = input;
				}
				int n = in.read(buf);
				if (n < 0) {
					throw new EOFException("The server closed the connection.");
				}
				synchronized (lock) {
					inBuffer.append(buf, 0, n);
				}
			}
		} catch (Exception e) {
			synchronized (lock) {
				if (socket != null && connection == own && readError == null) {
					readError = e;
				}
				lock.notifyAll();
			}
		}
	}

	// ---- sending ----

	/** Sends text and a terminator, then reads the reply line. */
	void exchange(String text, String terminator) throws ImapException {
		sendText(text + terminator);
		readResponse();
	}

	void sendText(String text) throws ImapException {
		sendBytes(textCodec.encode(text));
	}

	void sendBytes(byte[] data) throws ImapException {
		OutputStream out;
		synchronized (lock) {
			out = output;
		}
		if (out == null || socket == null) {
			throw new ImapException(new EOFException("The connection is closed."));
		}
		try {
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new ImapException(e);
		}
	}

	/** Passwords show as asterisks in the trace. */
	boolean hidesPasswords() {
		return true;
	}

	/** The charset of text on the wire; "" when none is set (ISO-8859-1). */
	String getCharsetName() {
		return textCodec.getCharset();
	}

	// ---- output ----

	void setOutputStream(OutputStream out) {
		outputStream = out;
	}

	boolean hasOutput() {
		return localFile.length() > 0 || outputStream != null;
	}

	/** Opens LocalFile; mode 0 creates or truncates it, any other mode appends. */
	void openOutput(int mode) throws ImapException {
		closeOutput();
		try {
			fileOutput = new FileOutputStream(localFile, mode != 0);
		} catch (IOException e) {
			throw new ImapException(e);
		}
	}

	void writeOutput(byte[] data, byte[] trailer) throws ImapException {
		try {
			if (fileOutput == null && outputStream == null && localFile.length() > 0) {
				openOutput(0);
			}
			OutputStream out = fileOutput != null ? fileOutput : outputStream;
			out.write(data);
			out.write(trailer);
		} catch (IOException e) {
			throw new ImapException(e);
		}
	}

	/** Closes an opened LocalFile and flushes a caller's stream, which stays open. */
	void closeOutput() {
		try {
			if (fileOutput != null) {
				fileOutput.close();
			}
			if (outputStream != null) {
				outputStream.flush();
			}
		} catch (IOException ignored) {
		} finally {
			fileOutput = null;
		}
	}

	// ---- actions and errors ----

	void beginAction() {
		ownerThread = Thread.currentThread();
		lastError = null;
	}

	void releaseOwner() {
		ownerThread = null;
	}

	void setOwnerThread(Thread thread) {
		ownerThread = thread;
	}

	/** Throws the error reported during the action, if any, and clears it. */
	void handleLastError() throws ImapException {
		ImapException e = lastError;
		lastError = null;
		if (e != null) {
			throw e;
		}
	}

	/** Reports an error without throwing; the action that is running throws it when it ends. */
	void raiseError(int code, String message) {
		notifyError(new ImapException(code, message));
	}

	void notifyError(ImapException e) {
		if (lastError == null) {
			lastError = e;
		}
	}

	void logException(ImapException e) {
		notifyTrace(2, "Error " + e.getCode() + ": " + e.getMessage());
	}

	// ---- authentication ----

	/** CRAM-MD5 (RFC 2195): base64 of "user hex(HMAC-MD5(password, challenge))". */
	byte[] cramMd5Response(byte[] challenge, String user, String password) throws ImapException {
		SaslClient client = SaslMechanism.createClient("CRAM-MD5", null, "imap", remoteHost, user, password);
		return java.util.Base64.getEncoder().encode(SaslMechanism.evaluate(client, challenge));
	}

	/**
	 * The base64 response of a multi-step SASL mechanism ("NTLM"; "Kerberos" is GSSAPI): an empty
	 * challenge starts the exchange, and later challenges continue it. A host may be given as a
	 * service principal, "service/host".
	 */
	String saslResponse(String mechanism, String user, String password, String hostOrSpn, String challenge)
			throws ImapException {
		if (TextUtil.isEmpty(challenge)) {
			int slash = hostOrSpn.indexOf('/');
			saslClient = SaslMechanism.createClient(mechanism.equals("Kerberos") ? "GSSAPI" : mechanism, null,
					slash < 0 ? "imap" : hostOrSpn.substring(0, slash), hostOrSpn.substring(slash + 1), user, password);
			return saslClient.hasInitialResponse()
					? java.util.Base64.getEncoder().encodeToString(SaslMechanism.evaluate(saslClient, new byte[0]))
					: "";
		}
		if (saslClient == null) {
			throw new ImapException(703, "No SASL exchange was started.");
		}
		return java.util.Base64.getEncoder()
				.encodeToString(SaslMechanism.evaluate(saslClient, TextUtil.decodeChallenge(challenge)));
	}

	/** The Kerberos service principal; "" lets the caller build one from the host. */
	String getServicePrincipal() {
		return "";
	}

	/** Continues a Kerberos (GSSAPI) exchange started by saslResponse. */
	String kerberosResponse(byte[] challenge, String user) throws ImapException {
		return saslResponse("Kerberos", user, "", getRemoteHost(),
				java.util.Base64.getEncoder().encodeToString(challenge));
	}
}
