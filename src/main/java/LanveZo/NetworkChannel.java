/*
 * Opens and owns one TCP connection to a server, optionally through an SSH tunnel or a proxy, and
 * hands everything read to the DataReceiver from a daemon reader thread. Setters fill the host,
 * port, settings table and the tunnel, proxy and certificate fields before connect(), which picks
 * the route; start then wires the socket, the buffered output and the reader. send writes through
 * the buffered stream and flushes at once unless batch flush defers it to flushPending. startSsl
 * stops the plain reader, wraps the same socket in TLS using the configured client keys and a
 * trust manager that consults the receiver, and starts a new reader. I/O failures go through
 * lost(), which clears connected and calls onDisconnected.
 */
package LanveZo;

import com.jcraft.jsch.HostKey;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Proxy;
import com.jcraft.jsch.ProxyHTTP;
import com.jcraft.jsch.ProxySOCKS4;
import com.jcraft.jsch.ProxySOCKS5;
import com.jcraft.jsch.Session;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TCP connection to the server. A daemon thread reads what arrives and hands every chunk to
 * the DataReceiver. The connection can go through a proxy firewall (TUNNEL is HTTP CONNECT,
 * SOCKS4, SOCKS5) or an SSH tunnel, and can switch to TLS on the same socket.
 */
class NetworkChannel {
	/** Plain reads wake up this often, so that startSsl can stop the reader before TLS starts. */
	private static final int POLL_MS = 50;

	private String host;
	private int port;
	/**
	 * Seconds; each use multiplies it by 1000, and 0 leaves the socket connect and the TLS
	 * handshake without a time limit.
	 */
	private int timeout;
	/**
	 * Filled by config, setOption and the put-based setters; within this class only Cipher and
	 * UseIPv6 are read back.
	 */
	private final Properties settings = new Properties();
	private DataReceiver receiver;
	private ConnectionOptions options;
	private MessageLogger logger;
	private boolean flushOnSend;
	private boolean batchFlush;
	/**
	 * connect makes retryCount + 1 attempts: with 2, attempts 0, 1 and 2 are made before the last
	 * failure is thrown.
	 */
	private int retryCount;

	/**
	 * Used only together with a non-null firewallHost; without SSH it routes the socket, and with
	 * SSH it routes the SSH session instead.
	 */
	private int firewallType;
	private String firewallHost;
	private int firewallPort;
	private String firewallUser;
	private String firewallPassword;

	private boolean useSsh;
	private String sshHost;
	private int sshPort;
	private String sshUser;
	private String sshPassword;
	private String sshHostKey;
	private int sshCertType;
	private String sshCert;
	private String sshCertPassword;

	private int sslCertType;
	private String sslCert;
	private String sslCertPassword;
	private String sslCertSubject;

	/**
	 * Starts as the plain socket and is replaced by the SSLSocket after startSsl, so disconnect
	 * closes whichever layer is current.
	 */
	private Socket socket;
	private Session sshSession;
	/**
	 * Buffered, so written bytes reach the wire only on a flush.
	 */
	private OutputStream out;
	/**
	 * Volatile because the reader thread and the calling thread both read and write it.
	 */
	private volatile boolean connected;
	/**
	 * Each reader thread keeps running only while this field points at itself; setting it to null
	 * or to a new thread makes the old one leave its loop after its current read returns.
	 */
	private volatile Thread reader;
	/**
	 * Length of the last successful send only, not a running total.
	 */
	private int sentLength;

	public NetworkChannel(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/** "Name=Value" sets a setting and returns null; "Name" returns the setting's value. */
	public String config(String entry) {
		// Splits at the first '=', so a value may itself contain '=': "Cipher=a=b" stores "a=b"
		// under Cipher.
		int eq = entry.indexOf('=');
		if (eq < 0) {
			return settings.getProperty(entry);
		}
		settings.setProperty(entry.substring(0, eq), entry.substring(eq + 1));
		return null;
	}

	/** "Name=Value", for example "UseIPv6=true" to prefer IPv6 addresses of the host. */
	public void setOption(String option) {
		config(option);
	}

	private void put(String name, String value) {
		// A null value removes the entry, so a later getProperty returns null rather than a stale
		// value.
		if (value == null) {
			settings.remove(name);
		} else {
			settings.setProperty(name, value);
		}
	}

	public void setDataReceiver(DataReceiver receiver) {
		this.receiver = receiver;
	}

	public void setFlushOnSend(boolean flushOnSend) {
		this.flushOnSend = flushOnSend;
	}

	public void setOptions(ConnectionOptions options) {
		this.options = options;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setUsername(String value) {
		put("User", value);
	}

	public void setPassword(String value) {
		put("Password", value);
	}

	public void setDatabaseName(String value) {
		put("Database", value);
	}

	public void setServerParams(int port, String host, String user, String password) {
		setPort(port);
		setHost(host);
		setUsername(user);
		setPassword(password);
	}

	public void setLogger(MessageLogger logger) {
		this.logger = logger;
	}

	/** Seconds; it bounds the TCP connect, the SSH login and the TLS handshake. */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setCharset(String value) {
		put("Charset", value);
	}

	/** Comma-separated TLS cipher suites; empty keeps the JDK's. */
	public void setCipher(String value) {
		put("Cipher", value);
	}

	public void setSearchPath(String value) {
		put("SearchPath", value);
	}

	public void setCollation(String value) {
		put("Collation", value);
	}

	public void setAuthPlugin(String value) {
		put("AuthPlugin", value);
	}

	public void setSocketPath(String value) {
		put("SocketPath", value);
	}

	public void setBufferLimit(int value) {
		put("BufferLimit", String.valueOf(value));
	}

	public void setMaxPacketSize(int value) {
		put("MaxPacketSize", String.valueOf(value));
	}

	/** How often a failed TCP connect is tried again. */
	public void setRetryCount(int value) {
		this.retryCount = value;
	}

	/** The SSH server that the tunnel goes through. */
	public void setSshServer(int port, String host, String user, String password) {
		this.sshPort = port;
		this.sshHost = host;
		this.sshUser = user;
		this.sshPassword = password;
	}

	public void setUseSsh(boolean useSsh) {
		this.useSsh = useSsh;
	}

	/** The SSH server's host-key fingerprint ("SHA256:..." or MD5 hex); empty accepts any key. */
	public void setSshHostKey(String fingerprint) {
		this.sshHostKey = fingerprint;
	}

	/** A private key for the SSH login: type 6 (PEM file), 14 (PPK file) or 7 (PEM text). */
	public void setSshClientCert(int type, String cert, String password) {
		this.sshCertType = type;
		this.sshCert = cert;
		this.sshCertPassword = password;
	}

	/** The TLS client certificate: type 2/3 PKCS#12, 4/5 JKS, 6/7 PEM; file, or text/base64. */
	public void setSslClientCert(int type, String cert, String password, String subject) {
		this.sslCertType = type;
		this.sslCert = cert;
		this.sslCertPassword = password;
		this.sslCertSubject = subject;
	}

	/** Type 0 none, 1 TUNNEL (HTTP CONNECT), 2 SOCKS4, 3 SOCKS5. */
	public void setFirewallType(int type) {
		this.firewallType = type;
	}

	public void setFirewallHost(String host) {
		this.firewallHost = host;
	}

	public void setFirewallPort(int port) {
		this.firewallPort = port;
	}

	public void setFirewallUser(String user) {
		this.firewallUser = user;
	}

	public void setFirewallPassword(String password) {
		this.firewallPassword = password;
	}

	/** With batch flush on, sent data waits for flushPending(). */
	public void setBatchFlush(boolean batchFlush) {
		this.batchFlush = batchFlush;
	}

	/**
	 * A flush failure is not thrown; it is reported only through lost(), so callers learn of it
	 * from onDisconnected or isConnected.
	 */
	public void flushPending() {
		try {
			if (out != null) {
				out.flush();
			}
		} catch (IOException e) {
			lost(e.getMessage());
		}
	}

	public boolean isConnected() {
		return connected;
	}

	public int getSentLength() {
		return sentLength;
	}

	/** Opens the connection; failures are thrown unchecked, with the reason as message. */
	public void connect() {
		// An open channel is left as it is, so settings changed after connecting take effect only
		// after disconnect and a new connect.
		if (connected) {
			return;
		}
		try {
			String targetHost = (host == null) ? "localhost" : host;
			int targetPort = port;
			// With SSH the socket goes to the local end of the forwarded port, and the real host
			// and port are reached through the tunnel.
			if (useSsh) {
				targetPort = openTunnel(targetHost, targetPort);
				targetHost = "127.0.0.1";
			}
			// With SSH the proxy settings are applied to the SSH session in openTunnel instead of
			// to this socket.
			boolean viaFirewall = !useSsh && firewallType > 0 && firewallHost != null;
			// SOCKS4 goes through the JSch ProxySOCKS4 class and is tried only once, without the
			// retry loop.
			if (viaFirewall && firewallType == 2) {
				ProxySOCKS4 socks4 = new ProxySOCKS4(firewallHost, firewallPort);
				socks4.setUserPasswd(firewallUser, firewallPassword);
				socks4.connect(null, targetHost, targetPort, timeout * 1000);
				start(socks4.getSocket());
				return;
			}
			// A negative retryCount still allows attempt 0, since 0 >= retryCount ends the loop
			// after the first failure.
			for (int attempt = 0;; attempt++) {
				Socket s = viaFirewall ? new Socket(javaProxy()) : new Socket();
				try {
					// Through a proxy the target stays unresolved, so the proxy resolves the name;
					// directly, resolve picks the address family.
					s.connect(viaFirewall ? InetSocketAddress.createUnresolved(targetHost, targetPort)
							: new InetSocketAddress(resolve(targetHost), targetPort), timeout * 1000);
					start(s);
					return;
				} catch (IOException e) {
					// Each failed socket is closed before the next attempt, so no half-open socket
					// is left behind.
					s.close();
					if (attempt >= retryCount) {
						throw e;
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an SSH or proxy error, clears the partial state (socket and
			// SSH session) before the reason is rethrown unchecked.
			disconnect();
			throw new IllegalStateException(ExceptionMessages.format(e), e);
		}
	}

	public void disconnect() {
		// connected and reader are cleared before the socket is closed, so the reader's failing
		// read ends with a quiet return instead of a call to lost.
		connected = false;
		reader = null;
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			// already closed
		}
		if (sshSession != null) {
			sshSession.disconnect();
		}
		socket = null;
		sshSession = null;
	}

	/**
	 * Checks connected first because out is not reset by disconnect and would otherwise still
	 * point at the closed stream.
	 */
	public void send(byte[] data) throws ProtocolException {
		if (!connected || out == null) {
			throw new ProtocolException("Send", "The connection has been closed.");
		}
		try {
			out.write(data);
			// With batch flush the bytes stay in the buffered stream until flushPending or a later
			// unbatched send flushes them.
			if (!batchFlush) {
				out.flush();
			}
			// Set only after the write succeeded, so a failed send leaves the previous length in
			// place.
			sentLength = data.length;
		} catch (IOException e) {
			// The receiver is told about the loss and the caller also gets the exception.
			lost(e.getMessage());
			throw new ProtocolException("Send", ExceptionMessages.format(e));
		}
	}

	/**
	 * Switches the open connection to TLS. The plain reader is stopped first, so that it cannot
	 * take the server's first TLS bytes; a new reader then reads the TLS stream.
	 */
	public void startSsl() throws ProtocolException {
		// Clearing reader makes the plain thread leave its loop at its next POLL_MS read timeout,
		// before the server's TLS bytes can arrive.
		Thread plain = reader;
		reader = null;
		try {
			if (plain != null) {
				// The wait is bounded by timeout plus POLL_MS milliseconds: with a timeout of 30
				// that is 30050 ms.
				plain.join(timeout * 1000L + POLL_MS);
			}
			SSLContext context = SSLContext.getInstance("TLS");
			// keyManagers returns null when no client certificate is set, so none is offered to
			// the server.
			context.init(keyManagers(), new TrustManager[] { trustManager() }, null);
			// Layers TLS over the existing socket, and closing the TLS socket also closes the one
			// beneath it; the configured host and port are passed as the peer name, not the
			// tunnel's 127.0.0.1.
			SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket, host, port, true);
			String cipher = settings.getProperty("Cipher");
			if (cipher != null && cipher.length() > 0) {
				// Commas with surrounding blanks separate the suites: "A , B" gives A and B.
				ssl.setEnabledCipherSuites(cipher.split("\\s*,\\s*"));
			}
			// The handshake is bounded by the timeout; afterwards the timeout is removed, so the
			// TLS reader blocks until data arrives or the socket is closed.
			ssl.setSoTimeout(timeout * 1000);
			ssl.startHandshake();
			ssl.setSoTimeout(0);
			socket = ssl;
			out = new BufferedOutputStream(ssl.getOutputStream());
			startReader(ssl.getInputStream());
		} catch (Exception e) {
			// A failed switch closes the whole connection, since the plain stream cannot be
			// resumed afterwards.
			disconnect();
			throw new ProtocolException("SSL", ExceptionMessages.format(e));
		}
	}

	private void start(Socket s) throws IOException {
		// Without Nagle's delay, small requests go out at once.
		s.setTcpNoDelay(true);
		// Makes each plain read return within POLL_MS so that the reader loop can notice it has
		// been replaced.
		s.setSoTimeout(POLL_MS);
		socket = s;
		out = new BufferedOutputStream(s.getOutputStream());
		// Set before the reader starts, so data the reader receives never arrives while
		// isConnected is still false.
		connected = true;
		startReader(s.getInputStream());
	}

	private void startReader(final InputStream in) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				// The same 64 KiB buffer is overwritten by the next read, so bytes the receiver
				// keeps beyond onDataReceived must be copied.
				byte[] buf = new byte[65536];
				while (reader == Thread.currentThread()) {
					int n;
					try {
						n = in.read(buf);
					} catch (SocketTimeoutException e) {
						continue;
					} catch (IOException e) {
						// Any other read error is treated like end of stream.
						n = -1;
					}
					if (n < 0) {
						// Only the current reader reports the loss; a reader that was replaced by
						// startSsl or stopped by disconnect returns quietly.
						if (reader == Thread.currentThread()) {
							lost("The connection has been closed by the server.");
						}
						return;
					}
					try {
						receiver.onDataReceived(buf, 0, n);
					} catch (Exception e) {
						// A receiver exception is logged at level 0 and reading goes on, so one
						// bad chunk does not end the connection.
						if (logger != null) {
							logger.log(0, "NetworkChannel", ExceptionMessages.format(e));
						}
					}
				}
			}
		}, "NetworkChannel-reader");
		// A daemon thread does not keep the JVM alive after the application ends.
		t.setDaemon(true);
		// Assigned before start so the thread's first loop check already finds itself as the
		// reader.
		reader = t;
		t.start();
	}

	private void lost(String reason) {
		connected = false;
		if (receiver != null) {
			// Code 1 marks a loss noticed by this channel: a send, flush or read failure, or the
			// server closing.
			receiver.onDisconnected(1, reason);
		}
	}

	private InetAddress resolve(String name) throws IOException {
		// UseIPv6 defaults to false; for example, a host with [IPv6, IPv4] addresses gives the
		// IPv4 one unless IPv6 is preferred.
		boolean preferV6 = PathUtil.parseBoolean(settings.getProperty("UseIPv6"), false);
		InetAddress[] all = InetAddress.getAllByName(name);
		for (InetAddress a : all) {
			if ((a instanceof Inet6Address) == preferV6) {
				return a;
			}
		}
		// When no address has the preferred family, the first address returned is used.
		return all[0];
	}

	private java.net.Proxy javaProxy() {
		if (firewallUser != null && firewallUser.length() > 0) {
			final String user = firewallUser;
			final char[] password = (firewallPassword == null) ? new char[0] : firewallPassword.toCharArray();
			final String proxyHost = firewallHost;
			// Replaces the JVM-wide default authenticator; it answers only when the requesting
			// host equals the firewall host, ignoring case, and returns null otherwise.
			Authenticator.setDefault(new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return proxyHost.equalsIgnoreCase(getRequestingHost()) ? new PasswordAuthentication(user, password) : null;
				}
			});
		}
		// Type 1 is HTTP CONNECT; any other type that reaches here (3, since 2 is handled in
		// connect) uses SOCKS.
		java.net.Proxy.Type type = (firewallType == 1) ? java.net.Proxy.Type.HTTP : java.net.Proxy.Type.SOCKS;
		return new java.net.Proxy(type, new InetSocketAddress(firewallHost, firewallPort));
	}

	/** Logs in to the SSH server and forwards a free local port to the database server. */
	private int openTunnel(String targetHost, int targetPort) throws Exception {
		JSch jsch = new JSch();
		// Without a key file or text, the SSH login relies on the password alone.
		if (sshCert != null && sshCert.length() > 0) {
			byte[] passphrase = (sshCertPassword == null) ? null : sshCertPassword.getBytes(StandardCharsets.UTF_8);
			if (sshCertType == 7) {
				// PEM text is turned into bytes as ISO-8859-1, so each character becomes exactly
				// one byte.
				jsch.addIdentity("SSHClientCert", sshCert.getBytes(StandardCharsets.ISO_8859_1), null, passphrase);
			} else if (sshCertType == 6 || sshCertType == 14) {
				jsch.addIdentity(sshCert, passphrase);
			} else {
				throw ErrorFactory.create("SSH", "The certificate store type {0} is not supported.", new Object[] { sshCertType });
			}
		}
		// A port of 0 or less falls back to the SSH default 22.
		Session session = jsch.getSession(sshUser, sshHost, sshPort > 0 ? sshPort : 22);
		if (sshPassword != null) {
			session.setPassword(sshPassword);
		}
		session.setConfig("StrictHostKeyChecking", "no");
		// Type 1 uses an HTTP proxy, 2 uses SOCKS4, and any other positive type uses SOCKS5.
		if (firewallType > 0 && firewallHost != null) {
			Proxy proxy;
			if (firewallType == 1) {
				ProxyHTTP http = new ProxyHTTP(firewallHost, firewallPort);
				http.setUserPasswd(firewallUser, firewallPassword);
				proxy = http;
			} else if (firewallType == 2) {
				ProxySOCKS4 socks4 = new ProxySOCKS4(firewallHost, firewallPort);
				socks4.setUserPasswd(firewallUser, firewallPassword);
				proxy = socks4;
			} else {
				ProxySOCKS5 socks5 = new ProxySOCKS5(firewallHost, firewallPort);
				socks5.setUserPasswd(firewallUser, firewallPassword);
				proxy = socks5;
			}
			session.setProxy(proxy);
		}
		// Stored before the login, so if the login fails, connect's call to disconnect closes the
		// half-open session.
		sshSession = session;
		session.connect(timeout * 1000);
		// The fingerprint is checked after login; a null or blank fingerprint skips the check.
		if (sshHostKey != null && sshHostKey.trim().length() > 0 && !matchesHostKey(session.getHostKey(), sshHostKey.trim())) {
			throw new ProtocolException("SSH", "The SSH server's host key does not match SSHServerFingerPrint.");
		}
		// Local port 0 asks for any free port; the port that was bound is returned and becomes
		// connect's target port.
		return session.setPortForwardingL("127.0.0.1", 0, targetHost, targetPort);
	}

	private static boolean matchesHostKey(HostKey key, String expected) throws Exception {
		byte[] blob = Base64.getDecoder().decode(key.getKey());
		// The prefix is removed ignoring case, and text without a prefix is compared against both
		// forms below.
		String given = expected.replaceFirst("^(?i)(SHA256|MD5):", "");
		String sha256 = Base64.getEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(blob));
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(blob)) {
			md5.append(String.format("%02x", b & 0xff));
		}
		// SHA-256 is compared with the given text minus trailing '=' padding, case-sensitively;
		// MD5 is compared without colons and ignoring case, so "AB:CD:..." matches "abcd...".
		return given.replaceAll("=+$", "").equals(sha256) || given.replace(":", "").equalsIgnoreCase(md5.toString());
	}

	private X509TrustManager trustManager() throws Exception {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null key store makes the factory use the JDK's default trusted certificates.
		factory.init((KeyStore) null);
		final X509TrustManager standard = (X509TrustManager) factory.getTrustManagers()[0];
		return new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				standard.checkClientTrusted(chain, authType);
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
				// A one-element array lets the receiver overwrite the default verdict: it starts
				// false and becomes true only if the standard check passes.
				boolean[] accept = new boolean[1];
				String status = "OK";
				try {
					standard.checkServerTrusted(chain, authType);
					accept[0] = true;
				} catch (CertificateException e) {
					status = e.getMessage();
				}
				// chain[0] is the server's own certificate; the receiver sees it together with
				// "OK" or the reason the standard check failed.
				receiver.onServerAuthentication(chain[0].getEncoded(), chain[0].getSubjectX500Principal().getName(),
						chain[0].getIssuerX500Principal().getName(), status, accept);
				if (!accept[0]) {
					throw new CertificateException("The server certificate was not accepted: " + status);
				}
			}

			public X509Certificate[] getAcceptedIssuers() {
				return standard.getAcceptedIssuers();
			}
		};
	}

	private KeyManager[] keyManagers() throws Exception {
		if (sslCert == null || sslCert.length() == 0) {
			return null;
		}
		// A missing password becomes an empty one, used both to load the store and to unlock its
		// keys.
		char[] password = (sslCertPassword == null) ? new char[0] : sslCertPassword.toCharArray();
		KeyStore store;
		// Types up to 3 are PKCS#12 and 4 and 5 are JKS; even types are file paths and odd types
		// are base64 text, so type 5 is a JKS store given as base64.
		if (sslCertType >= 2 && sslCertType <= 5) {
			store = KeyStore.getInstance(sslCertType <= 3 ? "PKCS12" : "JKS");
			// The MIME decoder accepts base64 that is split over several lines.
			byte[] data = (sslCertType % 2 == 0) ? Files.readAllBytes(Paths.get(sslCert)) : Base64.getMimeDecoder().decode(sslCert);
			store.load(new ByteArrayInputStream(data), password);
		} else if (sslCertType == 6 || sslCertType == 7) {
			String pem = (sslCertType == 6) ? new String(Files.readAllBytes(Paths.get(sslCert)), StandardCharsets.ISO_8859_1) : sslCert;
			store = pemKeyStore(pem, password);
		} else {
			throw ErrorFactory.create("SSL", "The certificate store type {0} is not supported.", new Object[] { sslCertType });
		}
		// only the key entry whose alias or subject matches SSLClientCertSubject is offered
		if (sslCertSubject != null && !sslCertSubject.equals("*")) {
			// Collections.list copies the aliases, so entries can be deleted while looping over
			// them.
			for (String alias : Collections.list(store.aliases())) {
				Certificate c = store.getCertificate(alias);
				String subject = (c instanceof X509Certificate) ? ((X509Certificate) c).getSubjectX500Principal().getName() : "";
				if (!alias.equalsIgnoreCase(sslCertSubject) && !subject.toLowerCase().contains(sslCertSubject.toLowerCase())) {
					store.deleteEntry(alias);
				}
			}
		}
		KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		factory.init(store, password);
		return factory.getKeyManagers();
	}

	/** A key store from PEM text holding an unencrypted PKCS#8 key and its certificates. */
	private static KeyStore pemKeyStore(String pem, char[] password) throws Exception {
		PrivateKey key = null;
		List<Certificate> chain = new ArrayList<Certificate>();
		// Captures each block's label and body up to "-----END"; labels other than CERTIFICATE and
		// PRIVATE KEY are skipped.
		Matcher m = Pattern.compile("-----BEGIN ([A-Z ]+)-----([^-]+)-----END").matcher(pem);
		while (m.find()) {
			byte[] der = Base64.getMimeDecoder().decode(m.group(2));
			if (m.group(1).equals("CERTIFICATE")) {
				// Certificates are kept in file order, so the first one becomes the head of the
				// chain.
				chain.add(CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der)));
			} else if (m.group(1).equals("PRIVATE KEY")) {
				try {
					// The key is read as RSA first and as EC only if that fails; when there are
					// several keys, the last one wins.
					key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
				} catch (Exception e) {
					key = KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
				}
			}
		}
		if (key == null || chain.isEmpty()) {
			throw new ProtocolException("SSL", "The PEM client certificate needs a PRIVATE KEY and a CERTIFICATE.");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		// Loading with null makes an empty in-memory store that entries can be added to.
		store.load(null, null);
		// The single entry takes the alias "client" and the same password that keyManagers later
		// gives the factory.
		store.setKeyEntry("client", key, password, chain.toArray(new Certificate[0]));
		return store;
	}
}
