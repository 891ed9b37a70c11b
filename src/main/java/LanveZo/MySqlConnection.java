/*
 * Adapts a NetworkChannel for the MySQL wire exchange. Most setters forward settings to the
 * channel, and the channel hands every incoming chunk back through onDataReceived into a shared
 * ReceiveBuffer. sendPacket resets that buffer and writes a request; when asked, it blocks in
 * receiveReply until buffered packets exist and moves them into a new PacketReader kept as
 * lastReply. The on* methods are event callbacks that mostly log, and the server certificate check
 * runs against sslServerCert. Buffering failures are recorded in errorState rather than thrown.
 */
package LanveZo;

import java.util.LinkedList;

class MySqlConnection implements DataReceiver
{
	private static final short STATE_INITIAL = 0;
	private static final short STATE_WAIT = 2;
	private static final short STATE_DONE = 4;

	private static final int RESULT_OK = 0;
	private static final int RESULT_EXPECT = 1;
	private static final int RESULT_ERROR = 2;
	private static final int RESULT_ABORT = 3;

	/**
	 * Set to RESULT_ABORT when appending incoming data to the receive buffer fails.
	 */
	private int errorState;
	private ReceiveBuffer receiveBuffer;

	/**
	 * Reader produced by the most recent receiveReply; it is replaced on every reply.
	 */
	private PacketReader lastReply;
	private MessageLogger logger;
	private String sslServerCert;

	private NetworkChannel connection;
	/**
	 * Remembered so that setBatchFlush can connect or disconnect the channel around a batch flush
	 * change.
	 */
	private boolean flushOnSend;
	private String serverVersion;
	private String sslMode;
	private PacketReader input;

	public MySqlConnection(String host, int port)
	{
		this.connection = new NetworkChannel(host, port);
		this.connection.config("ReduceMemoryAllocation=true");
		this.connection.setDataReceiver(this);
		this.receiveBuffer = new ReceiveBuffer();
		this.lastReply = null;
		// The default "*" is the wildcard value for the server certificate check.
		this.sslServerCert = "*";
		this.connection.config("SSLEnabledProtocols=192");
	}

	public ReceiveBuffer getReceiveBuffer()
	{
		return this.receiveBuffer;
	}

	public void releasePacket(byte[] packet)
	{
		this.receiveBuffer.release(packet);
	}

	public void setFlushOnSend(boolean flush)
	{
		this.flushOnSend = flush;
		this.connection.setFlushOnSend(flush);
		// The receiver is registered again after the flush mode changes.
		this.connection.setDataReceiver(this);
	}

	public void setOptions(ConnectionOptions options)
	{
		this.connection.setOptions(options);
	}

	public void setHost(String host)
	{
		this.connection.setHost(host);
	}

	public void setPort(int port)
	{
		this.connection.setPort(port);
	}

	public void setUsername(String username)
	{
		this.connection.setUsername(username);
	}

	public void setPassword(String password)
	{
		this.connection.setPassword(password);
	}

	public void setDatabaseName(String db)
	{
		this.connection.setDatabaseName(db);
	}

	public void setServerParams(int port, String host, String user, String password)
	{
		this.connection.setServerParams(port, host, user, password);
	}

	public void setOption(String option)
	{
		this.connection.setOption(option);
	}

	public void setLogger(MessageLogger logger)
	{
		this.logger = logger;
		this.connection.setLogger(logger);
	}

	public void onConnectionResult(int result, String status)
	{
		if (this.logger != null) {
			this.logger.log(2, "MySqlMessenger", "Connected");
			this.logger.logValue(3, "MySqlMessenger", "StatusCode: ", result);
			this.logger.logText(3, "MySqlMessenger", "Description: ", status);
		}
	}

	/**
	 * out[0] carries the channel's own verdict in and the result of checking cert against
	 * sslServerCert out. If the check throws, the error is logged and out[0] keeps its incoming
	 * value.
	 */
	public void onServerAuthentication(byte[] cert, String subject, String issuer, String status, boolean[] out)
	{
		try {
			out[0] = SslCertVerifier.verify(this.sslServerCert, null, cert, out[0]);
		} catch (ProtocolException e) {
			if (this.logger != null) {
				this.logger.log(0, "", ExceptionMessages.format(e));
			}
		}

		if (this.logger != null) {
			this.logger.log(2, "MySqlMessenger", "SSLServerAuthentication");
			this.logger.log(3, "MySqlMessenger", "CertEncoded: ");
			this.logger.logBytes(3, "MySqlMessenger", cert, 0, -1);
			this.logger.logText(3, "MySqlMessenger", "Subject: ", subject);
			this.logger.logText(3, "MySqlMessenger", "Issuer: ", issuer);
			this.logger.logText(3, "MySqlMessenger", "Status: ", status);
			this.logger.logValue(3, "MySqlMessenger", "Accept: ", out[0]? 1 : 0);
		}

	}

	/**
	 * Appends size bytes from offset into the receive buffer. A ProtocolException is logged and
	 * stored in errorState instead of reaching the channel.
	 */
	public void onDataIn(byte[] data, boolean flag, int offset, int size)
	{
		if (this.logger != null) {
			this.logger.log(2, "MySqlMessenger", "DataIn");
			this.logger.log(3, "MySqlMessenger", "Length: " +  (data == null? 0 : data.length));
		}

		try {
			if (this.logger != null) {
				this.logger.logBytes(100, "MySqlMessenger.FireDataIn", data, 0, -1);
			}

			this.receiveBuffer.append(data, offset, size);
		} catch (ProtocolException ex) {
			this.errorState = RESULT_ABORT;
			if (this.logger != null) {
				this.logger.log(0, "Error: MySqlMessenger.FireDataIn", ExceptionMessages.format(ex));
			}
		}
	}

	public void onConnectionStatus(String connection, int code, String description)
	{
		if (this.logger != null) {
			this.logger.log(2, "MySqlMessenger", "ConnectionStatus");
			this.logger.logText(3, "MySqlMessenger", "ConnectionEvent: ", connection);
			this.logger.logValue(3, "MySqlMessenger", "StatusCode: ", code);
			this.logger.logText(3, "MySqlMessenger", "Description: ", description);
		}

	}

	public void onDisconnected(int statusCode, String description)
	{
		if (this.logger != null) {
			this.logger.log(2, "MySqlMessenger", "Disconnected");
			this.logger.logValue(3, "MySqlMessenger", "StatusCode: ", statusCode);
			this.logger.logText(3, "MySqlMessenger", "Description: ", description);
		}

	}

	public void onError(int errorCode, String description)
	{
		if (this.logger != null) {
			this.logger.log(2, "MySqlMessenger", "Error");
			this.logger.logValue(3, "MySqlMessenger", "ErrorCode: ", errorCode);
			this.logger.logText(3, "MySqlMessenger", "Description: ", description);
		}

	}

	public void onReady()
	{
	}

	public void onSslStatus(String message)
	{
		if (this.logger != null) {
			this.logger.log(2, "MySqlMessenger", "SSLStatus");
			this.logger.log(3, "MySqlMessenger", "Message: " + message);
		}

	}

	/**
	 * The deadline is getTimeout seconds from now, so a timeout of 30 gives 30000 ms. The deadline
	 * applies only when the timeout is positive; with 0 it waits until packets arrive or the
	 * connection drops. On expiry the connection is closed before the error is thrown, and a
	 * closed connection fails at once. resume is called on the buffer on each pass while waiting.
	 */
	public PacketReader receiveReply() throws ProtocolException
	{
		long time = System.currentTimeMillis();
		long timeout = time + 1000 * this.connection.getTimeout();

		// Wait until a complete reply has been buffered, the timeout expires or the connection drops.
		while (!this.receiveBuffer.hasPackets()) {
			if (System.currentTimeMillis() > timeout && this.connection.getTimeout() > 0) {
				if (this.connection.isConnected()) {
					this.connection.disconnect();
				}

				throw ErrorFactory.create("Receiving", "The operation timed out.", new Object[0]);
			}

			if (!this.connection.isConnected()) {
				throw ErrorFactory.create("Receiving", "The connection has been closed.", new Object[0]);
			}

			this.receiveBuffer.resume();
		}

		// All buffered packets move into a new reader, which also becomes lastReply. At log level
		// 3 or above, each packet is logged.
		this.lastReply = new PacketReader(this);
		this.receiveBuffer.drainTo(this.lastReply);
		if (this.logger != null && this.logger.getLogLevel() >= 3) {
			LinkedList rows = this.lastReply.getPackets();
			int i = 0;

			for (int size = rows.size(); i < size; ++i) {
				this.logger.logBytes(3, "MySqlMessenger", (byte[]) rows.get(i), 0, -1);
			}
		}

		return this.lastReply;
	}

	/**
	 * The receive buffer is reset before writing, so the reply being awaited is gathered after
	 * this request. Without waitReply the method returns null, and the reply can be fetched later
	 * with receiveReply.
	 */
	public PacketReader sendPacket(byte[] data, boolean waitReply) throws ProtocolException
	{
		this.receiveBuffer.reset();
		if (this.logger != null) {
			this.logger.log(3, "MySqlMessenger", "Send Begin.");
			this.logger.log(3, "MySqlMessenger", "Send Data Length: " + data.length);
			this.logger.logBytes(3, "MySqlMessenger", data, 0, -1);
		}

		if (this.logger != null) {
			this.logger.log(3, "MySqlMessenger", "Send Timeout: " + this.getTimeout());
		}

		this.writeBytes(data);
		if (this.logger != null) {
			this.logger.log(3, "MySqlMessenger", "Sent Length: " + this.getSentLength());
		}

		if (waitReply) {
			if (this.logger != null) {
				this.logger.log(3, "MySqlMessenger", "Sent Wait Single Reply.");
			}

			return this.receiveReply();
		} else {
			if (this.logger != null) {
				this.logger.log(3, "MySqlMessenger", "Send End.");
			}

			return null;
		}
	}

	public PacketReader getLastReply()
	{
		return this.lastReply;
	}

	public String getOption(String option)
	{
		return this.connection.config(option);
	}

	public void setCharset(String value)
	{
		this.connection.setCharset(value);
	}

	public void setCipher(String value)
	{
		this.connection.setCipher(value);
	}

	public void setSearchPath(String value)
	{
		this.connection.setSearchPath(value);
	}

	public void setCollation(String value)
	{
		this.connection.setCollation(value);
	}

	public void setAuthPlugin(String value)
	{
		this.connection.setAuthPlugin(value);
	}

	public void setSocketPath(String value)
	{
		this.connection.setSocketPath(value);
	}

	public void setTimeout(int value)
	{
		this.connection.setTimeout(value);
	}

	/**
	 * The same value sets the channel's buffer limit and the receive buffer's wait time.
	 */
	public void setBufferLimit(int value)
	{
		this.connection.setBufferLimit(value);
		this.receiveBuffer.setWaitTime(value);
	}

	public void setMaxPacketSize(int value)
	{
		this.connection.setMaxPacketSize(value);
	}

	public void setRetryCount(int value)
	{
		this.connection.setRetryCount(value);
	}

	public void setSshServer(int port, String host, String user, String password)
	{
		this.connection.setSshServer(port, host, user, password);
	}

	/**
	 * With flushOnSend, enabling sets batch flush and then connects, while disabling disconnects
	 * first and then clears it.
	 */
	public void setBatchFlush(boolean value)
	{
		if (value) {
			this.connection.setBatchFlush(value);
			if (this.flushOnSend) {
				this.connection.connect();
			}
		} else {
			if (this.flushOnSend) {
				this.connection.disconnect();
			}

			this.connection.setBatchFlush(value);
		}

	}

	public void flushPending()
	{
		this.connection.flushPending();
	}

	public int getTimeout()
	{
		return this.connection.getTimeout();
	}

	public void writeBytes(byte[] data) throws ProtocolException
	{
		this.connection.send(data);
	}

	public int getSentLength()
	{
		return this.connection.getSentLength();
	}

	public void setServerVersion(String version)
	{
		this.serverVersion = version;
	}

	/** SSH tunnel on or off; the tunnel's server is set by setSshServer. */
	public void setUseSsh(boolean useSshTunnel)
	{
		this.connection.setUseSsh(useSshTunnel);
	}

	/** The SSH server's host-key fingerprint. */
	public void setSshHostKey(String fingerprint)
	{
		this.connection.setSshHostKey(fingerprint);
	}

	/** "NONE" or "EXPLICIT" (TLS started by startSsl after the SSL request). */
	public void setSslMode(String mode)
	{
		this.sslMode = mode;
	}

	public void setSslClientCert(int type, String cert, String password, String subject)
	{
		this.connection.setSslClientCert(type, cert, password, subject);
	}

	public void setSshClientCert(int type, String cert, String password, String subject)
	{
		this.connection.setSshClientCert(type, cert, password);
	}

	/** The certificate the server must show (see SslCertVerifier); "*" accepts any. */
	public void setSslServerCert(String cert)
	{
		this.sslServerCert = cert;
	}

	public void setFirewallHost(String host)
	{
		this.connection.setFirewallHost(host);
	}

	public void setFirewallPort(int port)
	{
		this.connection.setFirewallPort(port);
	}

	public void setFirewallType(int type)
	{
		this.connection.setFirewallType(type);
	}

	public void setFirewallUser(String user)
	{
		this.connection.setFirewallUser(user);
	}

	public void setFirewallPassword(String password)
	{
		this.connection.setFirewallPassword(password);
	}

	/** false closes the connection. */
	public void setConnected(boolean connected)
	{
		// A true value leaves the channel as it is.
		if (!connected) {
			this.connection.disconnect();
		}
	}

	/**
	 * An IllegalStateException from the channel is turned into a ProtocolException tagged
	 * "Connect".
	 */
	public void connect() throws ProtocolException
	{
		try {
			this.connection.connect();
		} catch (IllegalStateException ex) {
			throw new ProtocolException("Connect", ex.getMessage());
		}
	}

	public void startSsl() throws ProtocolException
	{
		this.connection.startSsl();
	}

	/** The reader of packets that arrive outside a command, such as the greeting. */
	public PacketReader getInput()
	{
		// Created on first use and reused after that.
		if (this.input == null) {
			this.input = new PacketReader(this);
		}
		return this.input;
	}

	public void write(byte[] data, boolean flush) throws ProtocolException
	{
		this.writeBytes(data);
		// With flush set, pending data is pushed out through flushPending right after the write.
		if (flush) {
			this.flushPending();
		}
	}

	@Override
	public boolean onDataReceived(byte[] data, int offset, int size) throws Exception
	{
		this.onDataIn(data, true, offset, size);
		return true;
	}
}
