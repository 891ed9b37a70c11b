/*
 * Manages one MySQL client session. It holds the connection settings and opens a socket through
 * MySqlConnection, with SSL, an SSH tunnel or a firewall as options. It runs the login handshake,
 * including the old, native and caching SHA-2 password exchanges. It then prepares the session by
 * loading server variables and collations, choosing the character set and selecting the database.
 * The constructors call configure, which builds a fresh ConnectionInfo and MySqlConnection;
 * setProperty may then change settings, and open must follow, since it pushes every setting into
 * the packet stream before the server is contacted. After open, executeSchemaQuery and
 * getProcedureParameters send SQL through QueryExecutor on the shared session, and close sends a
 * quit packet and releases that session.
 */
package LanveZo;

import java.sql.Types;
import java.util.Vector;

public class MySqlClientConnection {
	private final static int STATE_INITIAL = 100;
	/**
	 * Starting state that makes authCachingSha2 send the SHA-2 scramble first; it is numbered
	 * apart from the status bytes 3 and 4 that the server sends after a 0x01 packet.
	 */
	private final static int STATE_CACHING_SHA2 = 101;
	/**
	 * Status bytes read from rs[5]: with 3 only the final result packet follows, and with 4
	 * authCachingSha2 must send the password in full, either in clear over SSL or encrypted with
	 * the server's public key.
	 */
	private final static int STATUS_FAST_AUTH_OK = 3;
	private final static int STATUS_FULL_AUTH = 4;
	
	/**
	 * States used only inside authCachingSha2: 102 reads the closing packet, and 103 asks the
	 * server for its public key before a full authentication without SSL.
	 */
	private final static int STATE_READ_RESULT = 102;
	private final static int STATE_REQUEST_KEY = 103;
	private ConnectionProperties2 link;
	private ConnectionInfo session;
	/**
	 * Packet reader and writer for the socket; each configure call replaces it, and open attaches
	 * it to session when the session has no connection yet.
	 */
	private MySqlConnection packetStream;
	/**
	 * Text settings are kept in reusable QueryBuilder holders that configure and setProperty
	 * overwrite with set or clear.
	 */
	private QueryBuilder host = new QueryBuilder();
	private int port;
	private boolean useSSL;
	private boolean useSSH;
	private QueryBuilder database = new QueryBuilder();
	private QueryBuilder user = new QueryBuilder();
	private QueryBuilder password = new QueryBuilder();
	private QueryBuilder charset = new QueryBuilder();
	private boolean zeroDatesToNull;
	/**
	 * Sent with PacketCodec.DEFAULT_MAX_PACKET in the SSL request and the handshake response, then
	 * lowered by initContext to the server's max_allowed_packet before open sizes the receive
	 * buffer with it.
	 */
	private int maxAllowedPacket;
	private String sslClientCert;
	private String sslClientCertPassword;
	private String sslClientCertSubject;
	private int sslClientCertType;
	private String sslServerCert;
	private String sshClientCert;
	private String sshClientCertPassword;
	private String sshClientCertSubject;
	private int sshClientCertType;
	private QueryBuilder firewallHost = new QueryBuilder();
	private QueryBuilder firewallUser = new QueryBuilder();
	private QueryBuilder firewallPassword = new QueryBuilder();
	private int firewallPort;
	private int firewallType;
	private int timeout;
	/**
	 * Parameter lists already parsed for stored routines, searched linearly by
	 * getProcedureParameters; configure starts a new empty list.
	 */
	private Vector<ProcedureCache> procedureCache;
	/**
	 * Both come from the server greeting in handshake; loadCharsets uses serverCharsetIndex when
	 * no characterset property was given.
	 */
	private int threadId;
	private int serverCharsetIndex;
	private MessageLogger logger;
	private ValueConverter converter;
	/**
	 * Bytes, not megabytes: setProperty converts its megabyte input before storing it here.
	 */
	private long maxChunkBufferSize = 536870912;
	private int maxBytesInFlight = ReceiveBuffer.DEFAULT_BUFFER_SIZE;
	/**
	 * -1 means setNetWriteTimeout sends nothing; only a positive value set through setProperty is
	 * sent to the server.
	 */
	private int netWriteTimeout = -1;
	private boolean cursorFetch = false;
	private boolean forwardOnly = false;
	/**
	 * The result most recently registered by setActiveResult; isBusy reads it.
	 */
	private MySqlResultSet activeResult;
	private static Object sharedLock = new Object();
	
	/**
	 * The value converter and server version text come from the link. A ConnectionImpl supplies
	 * them directly, and a ProxyConnection supplies them through its delegate. Any other link gets
	 * a clone of ValueConverter.DEFAULT and version "0". A ProxyConnection whose delegate is not a
	 * ConnectionImpl leaves converter null and version "0".
	 */
	public MySqlClientConnection(ConnectionProperties2 link, 
			String hostName,int portNumber,String databaseName,String userName,String userPassword,
			boolean useSshTunnel,String sshHost,int sshPort,String sshUser,String sshPassword,
			String sshHostKey) {
		String version = "0";
		this.link = link;
		if (this.link instanceof ConnectionImpl) {
			converter = ((ConnectionImpl)this.link).getConverter();
			version = ((ConnectionImpl)this.link).getServerVersionText();
		} else if (this.link instanceof ProxyConnection) {
			ConnectionBase delegateConn = ((ProxyConnection)this.link).getDelegate();
			if (delegateConn instanceof ConnectionImpl) {
				converter = ((ConnectionImpl)delegateConn).getConverter();
				version = ((ConnectionImpl)delegateConn).getServerVersionText();
			}
		} else {
			converter = ValueConverter.DEFAULT.clone();
		}
		configure(hostName, portNumber, databaseName, userName, userPassword,
				useSshTunnel, sshHost, sshPort, sshUser, sshPassword,
				sshHostKey, version);
	}
	
	/**
	 * forwardOnly is assigned after the chained constructor has run configure, and configure never
	 * resets it, so a later configure call keeps this value.
	 */
	public MySqlClientConnection(ConnectionProperties2 link, 
			String hostName,int portNumber,String databaseName,String userName,String userPassword,
			boolean useSshTunnel,String sshHost,int sshPort,String sshUser,String sshPassword,
			String sshHostKey,boolean forwardOnly) {
		this(link, hostName,portNumber,databaseName,userName,userPassword,
				useSshTunnel,sshHost,sshPort,sshUser,sshPassword,
				sshHostKey);
		this.forwardOnly = forwardOnly;
		
	}

	/**
	 * Resets the connection settings to their defaults, then applies the given host, port,
	 * credentials and SSH tunnel. The fields it does not touch keep their values: converter,
	 * cursorFetch, forwardOnly, maxChunkBufferSize, maxBytesInFlight and netWriteTimeout.
	 */
	public void configure(String hostName, int portNumber, String databaseName, String userName, 
			String userPassword, boolean useSshTunnel, String sshHost, int sshPort, String sshUser, 
			String sshPassword, String sshHostKey, String version) {
		host.set(hostName);
		port = portNumber;
		database.set(databaseName);
		user.set(userName);
		password.set(userPassword);
		charset.clear();
		zeroDatesToNull = false;
		maxAllowedPacket = (int)PacketCodec.DEFAULT_MAX_PACKET;
		sslClientCert = null;
		sslClientCertPassword = null;
		sslClientCertSubject = "*";
		sslClientCertType = toSslCertType(null);
		sslServerCert = "*";
		useSSL = false;
		useSSH = false;
		sshClientCert = null;
		sshClientCertPassword = null;
		sshClientCertSubject = "*";
		sshClientCertType = toSslCertType(null);
		firewallHost.clear();
		firewallUser.clear();
		firewallPassword.clear();
		firewallPort = 0;
		firewallType = 0;
		timeout = 30;
		// A new ConnectionInfo drops the old session's variables, charsets and capabilities; the
		// server capabilities stay 0 until handshake reads them from the greeting.
		session = new ConnectionInfo();
		// CLIENT_LOCAL_FILES (0x80) is not announced: LOCAL INFILE requests are refused.
		session.setClientFlags(763397);
		session.setServerCapabilities(0);
		threadId = 0;
		logger = new MessageLogger();
		// The stream is built with the host and port known at this point; open sets both again, so
		// that later setProperty changes to server or port take effect.
		packetStream = new MySqlConnection(host.getText(), port);
		packetStream.setServerVersion(version);
		// A link that is also a ConnectionOptions passes its options straight to the packet
		// stream.
		if (link instanceof ConnectionOptions) {
			packetStream.setOptions((ConnectionOptions)link);
		}
		
		if (useSshTunnel) {
			packetStream.setUseSsh(true);
			packetStream.setSshServer(sshPort, sshHost, sshUser, sshPassword);
			packetStream.setSshHostKey(sshHostKey);
		}
		
		procedureCache = new Vector<ProcedureCache>();
	}

	/*
	 * デフォルト値で設定する。
	 */
	public void configureDefaults(){
		// Defaults are localhost:3306 with no database, user, password or SSH tunnel, and version
		// "0".
		configure("localhost", 3306, null, null, null, 
				false, null, 0, null, null, null, "0");
	}

	/** The server's id of this session (its thread id), 0 when not connected. */
	int getThreadId() {
		return threadId;
	}

	ConnectionInfo getSession() {
		return session;
	}
	
	public ValueConverter getConverter() {
		return converter;
	}
	
	public String getDatabase() {
		return database.getText();
	}
	
	/*
	 * 接続プロパティの設定
	 */
	public void setProperty(String name,String value) throws Exception {
		// The property name is matched case-insensitively against a fixed list, and a name that
		// matches none is ignored without error. Numeric values that fail to parse fall back to
		// the default passed to parseIntOrDefault; for example, timeout "abc" gives 30.
		QueryBuilder b = new QueryBuilder();
		b.set(name);
		if (b.equalsIgnoreCase("characterset")) {
			charset.set(value);
		} else if (b.equalsIgnoreCase("ZeroDatesToNull")) {
			zeroDatesToNull = PathUtil.parseBoolean(value, false);
		} else if (b.equalsIgnoreCase("SSLClientCert")) {
			sslClientCert = value;
		} else if (b.equalsIgnoreCase("SSLClientCertPassword")) {
			sslClientCertPassword = value;
		} else if (b.equalsIgnoreCase("SSLClientCertSubject")) {
			sslClientCertSubject = value;
		} else if (b.equalsIgnoreCase("SSLClientCertType")) {
			sslClientCertType = toSslCertType(value);
		} else if (b.equalsIgnoreCase("SSLServerCert")) {
			sslServerCert = value;
		} else if (b.equalsIgnoreCase("SSHClientCert")) {
			sshClientCert = value;
		} else if (b.equalsIgnoreCase("SSHClientCertPassword")) {
			sshClientCertPassword = value;
		} else if (b.equalsIgnoreCase("SSHClientCertSubject")) {
			sshClientCertSubject = value;
		} else if (b.equalsIgnoreCase("SSHClientCertType")) {
			sshClientCertType = toSslCertType(value);
		} else if (b.equalsIgnoreCase("firewallserver")) {
			firewallHost.set(value);
		} else if (b.equalsIgnoreCase("firewalluser")) {
			firewallUser.set(value);
		} else if (b.equalsIgnoreCase("firewallpassword")) {
			firewallPassword.set(value);
		} else if (b.equalsIgnoreCase("firewallport")) {
			firewallPort = parseIntOrDefault(value, 0);
		} else if (b.equalsIgnoreCase("firewalltype")) {
			// Firewall type names map to 0 to 3, and any unknown name falls back to 0, the same as
			// "none".
			QueryBuilder s = new QueryBuilder();
			s.set(value);
			if (s.equalsIgnoreCase("none")) {
				firewallType = 0;
			} else if (s.equalsIgnoreCase("tunnel")) {
				firewallType = 1;
			} else if (s.equalsIgnoreCase("socks4")) {
				firewallType = 2;
			} else if (s.equalsIgnoreCase("socks5")) {
				firewallType = 3;
			} else {
				firewallType = 0;
			}
		} else if (b.equalsIgnoreCase("timeout")) {
			timeout = parseIntOrDefault(value, 30);
		} else if (b.equalsIgnoreCase("max_chunk_buffer_size")) {
			// The default of 512 gives 536870912, the same as the field's initial value.
			maxChunkBufferSize = parseIntOrDefault(value, 512) * 1024L * 1024;
		} else if (b.equalsIgnoreCase("max_bytes_in_flight")) {
			// The value is in megabytes and the multiplication is done in int: 384 gives 402653184
			// bytes, and only inputs below 2048 fit.
			maxBytesInFlight = parseIntOrDefault(value, 384) * 1024 * 1024;
		} else if (b.equalsIgnoreCase("net_write_timeout")) {
			netWriteTimeout = parseIntOrDefault(value, 60);
		} else if (b.equalsIgnoreCase("logfile")) {
			logger.setLogFile(value);
		} else if (b.equalsIgnoreCase("verbosity")) {
			logger.setVerbosity(parseIntOrDefault(value, 0));
		} else if (b.equalsIgnoreCase("maxlogfilesize")) {
			logger.setMaxLogFileSize(value);
		} else if (b.equalsIgnoreCase("user")) {
			user.set(value);
		} else if (b.equalsIgnoreCase("password")) {
			password.set(value);
		} else if (b.equalsIgnoreCase("database")) {
			database.set(value);
		} else if (b.equalsIgnoreCase("port")) {
			port = parseIntOrDefault(value, 3306);
		} else if (b.equalsIgnoreCase("useSSL")) {
			useSSL = PathUtil.parseBoolean(value, false);
		} else if (b.equalsIgnoreCase("useSSH")) {
			useSSH = PathUtil.parseBoolean(value, false);
		} else if (b.equalsIgnoreCase("server")) {
			host.set(value);
		} else if (b.equalsIgnoreCase("IntegratedSecurity")) {
			if (PathUtil.parseBoolean(value, false))
				throw ErrorFactory.create("", 
						"The option '{0}' is not supported.",
						new Object[] { "IntegratedSecurity"});
		}
	}
	
	/*
	 * データベースに接続する
	 */
	public void open() throws Exception {
		// A local copy, because a client certificate below forces SSL for this open without
		// changing the caller's useSSL setting.
		boolean useSSL = this.useSSL;
		if (session.getConnection() == null) {
			session.setConnection(packetStream);
		}
		
		String hostValue = host.getText();
		// A host text containing a colon, such as "::1", is treated as an IPv6 address.
		if (hostValue != null && hostValue.indexOf(":") > -1) {
			packetStream.setOption("UseIPv6=true");
		} else {
			packetStream.setOption("UseIPv6=false");
		}
		packetStream.setHost(host.getText());
		packetStream.setPort(port);
		// A disabled logger is passed as null, so the stream skips logging.
		if (logger.isEnabled()) {
			packetStream.setLogger(logger);
		} else {
			packetStream.setLogger(null);
		}

		packetStream.setTimeout(timeout > 0 ? timeout : 30);
		// SSL stays off only when it was not asked for and no client certificate is set; a
		// certificate alone switches SSL on with explicit mode.
		if (!useSSL && PathUtil.isEmpty(sslClientCert)) {
			packetStream.setSslMode("NONE");
		} else {
			useSSL = true;
			packetStream.setSslMode("EXPLICIT");
			if (!PathUtil.isEmpty(sslClientCert)) {
				packetStream.setSslClientCert(
						sslClientCertType, 
						sslClientCert,
						sslClientCertPassword, 
						sslClientCertSubject);
			}
			packetStream.setSslServerCert(sslServerCert);
		}
		// Firewall settings are applied only when a firewall host is set, and user and password
		// only when a firewall user is given.
		if (firewallHost.length() > 0) {
			packetStream.setFirewallHost(firewallHost.getText());
			packetStream.setFirewallPort(firewallPort);
			packetStream.setFirewallType(firewallType);
			if (firewallUser.length() > 0) {
				packetStream.setFirewallUser(firewallUser.getText());
				packetStream.setFirewallPassword(firewallPassword.getText());
			}
		}
		if (useSSL) {
			// These bits are ORed into the session's client flags before handshake sends them, in
			// the SSL request as well as in the handshake response. They build up over repeated
			// opens until configure resets the flags.
			int flags = session.getClientFlags();
			flags = flags | 0x800;
			session.setClientFlags(flags);
		}
		if (database.length() > 0) {
			// Set only when a database name is present; handshake sends that name in its response.
			int flags = session.getClientFlags();
			flags = flags | 8;
			session.setClientFlags(flags);
		}
		// An SSH client certificate is passed only when useSSH is on and a certificate is set.
		if (useSSH && !PathUtil.isEmpty(sshClientCert)) {
			packetStream.setSshClientCert(
					sshClientCertType, 
					sshClientCert, 
					sshClientCertPassword, 
					sshClientCertSubject);
		}
		// The order matters: the handshake needs the open socket, loadCharsets reads variables
		// stored by loadVariables, initContext reads max_allowed_packet from them, and the USE
		// query runs after the character set is chosen.
		enableStreams();
		handshake(useSSL);
		loadVariables();
		loadCharsets();
		setNetWriteTimeout();
		initContext();
		if (database.length() > 0) {
			useDatabase(database.getText());
		}
		
		// Receive buffer limits are set last, because maxAllowedPacket holds its final value only
		// after initContext.
		packetStream.getReceiveBuffer().setCapacity(maxBytesInFlight);
		packetStream.getReceiveBuffer().setLimit(maxAllowedPacket, maxChunkBufferSize);
	}
	
	
	public void executeSchemaQuery(MySqlResultSet ds,String collectionName,String arg1,String arg2,String arg3,String arg4) throws Exception {
		// Builds an INFORMATION_SCHEMA query for one of four collection names, compared
		// case-insensitively. The four arguments map differently per collection: COLUMNS filters
		// on schema, table and column from arg1, arg3 and arg4; TABLES on schema and table from
		// arg1 and arg2; FOREIGN KEYS on schema, table and constraint from arg2, arg3 and arg4;
		// PROCEDURES on schema, name and type from arg1, arg2 and arg3. The rows are read into ds.
		QueryBuilder sql = new QueryBuilder();
		QueryBuilder a1 = new QueryBuilder();
		QueryBuilder a2 = new QueryBuilder();
		QueryBuilder a3 = new QueryBuilder();
		QueryBuilder a4 = new QueryBuilder();
		QueryBuilder name = new QueryBuilder();
		name.set(collectionName);
		a1.set(arg1);
		a2.set(arg2);
		a3.set(arg3);
		a4.set(arg4);
		if (name.equalsIgnoreCase("COLUMNS")) {
			sql.append("SELECT");
			sql.append(" `TABLE_CATALOG`, `TABLE_SCHEMA`, `TABLE_NAME`, `COLUMN_NAME`, `ORDINAL_POSITION`, `COLUMN_DEFAULT`, `IS_NULLABLE`, `DATA_TYPE`");
			sql.append(", `CHARACTER_MAXIMUM_LENGTH`, `CHARACTER_OCTET_LENGTH`, `NUMERIC_PRECISION`, `NUMERIC_SCALE`, `DATETIME_PRECISION`, `CHARACTER_SET_NAME`, `COLLATION_NAME`");
			sql.append(", `COLUMN_TYPE`, `COLUMN_KEY`, `EXTRA`, `PRIVILEGES`, `COLUMN_COMMENT` FROM `INFORMATION_SCHEMA`.`COLUMNS`");
			// WHERE 1=1 lets each optional filter begin with AND, whichever filters are present.
			sql.append(" WHERE 1=1");
			if (a1.length() > 0) {
				// Filters use LIKE, so % and _ in an argument act as wildcards. escapeLiteral only
				// keeps quotes and backslashes from ending the literal.
				sql.append(" AND TABLE_SCHEMA like '");
				sql.append(escapeLiteral(a1.getText()));
				sql.append("'");
			}
			if (a3.length() > 0) {
				sql.append(" AND TABLE_NAME like '");
				sql.append(escapeLiteral(a3.getText()));
				sql.append("'");
			}
			if (a4.length() > 0) {
				sql.append(" AND COLUMN_NAME like '");
				sql.append(escapeLiteral(a4.getText()));
				sql.append("'");
			}
		} else if (name.equalsIgnoreCase("TABLES")) {
			sql.append("SELECT");
			sql.append(" `TABLE_CATALOG`, `TABLE_SCHEMA`, `TABLE_NAME`, `TABLE_TYPE`, `ENGINE`, `VERSION`, `ROW_FORMAT`, `TABLE_ROWS`");
			sql.append(", `AVG_ROW_LENGTH`, `DATA_LENGTH`, `MAX_DATA_LENGTH`, `INDEX_LENGTH`, `DATA_FREE`, `AUTO_INCREMENT`, `CREATE_TIME`");
			sql.append(", `UPDATE_TIME`, `CHECK_TIME`, `TABLE_COLLATION`, `CHECKSUM`, `CREATE_OPTIONS`, `TABLE_COMMENT` FROM `INFORMATION_SCHEMA`.`TABLES`");
			// Only views and base tables are listed; any other TABLE_TYPE is left out even when no
			// filter is given.
			sql.append(" WHERE (TABLE_TYPE='VIEW' OR TABLE_TYPE='BASE TABLE')");
			if (a1.length() > 0) {
				sql.append(" AND TABLE_SCHEMA like '");
				sql.append(escapeLiteral(a1.getText()));
				sql.append("'");
			}
			if (a2.length() > 0) {
				sql.append(" AND TABLE_NAME like '");
				sql.append(escapeLiteral(a2.getText()));
				sql.append("'");
			}
		} else if (name.equalsIgnoreCase("FOREIGN KEYS")) {
			sql.append("SELECT");
			sql.append(" rc.constraint_catalog, rc.constraint_schema,  rc.constraint_name, kcu.table_catalog, kcu.table_schema, rc.table_name");
			sql.append(", rc.match_option, rc.update_rule, rc.delete_rule, NULL as referenced_table_catalog, kcu.referenced_table_schema, rc.referenced_table_name");
			sql.append(" FROM INFORMATION_SCHEMA.REFERENTIAL_CONSTRAINTS rc ");
			// Joining only ORDINAL_POSITION=1 gives one key-column row per constraint, so a
			// multi-column constraint is not repeated for each column. referenced_table_catalog is
			// always NULL.
			sql.append(" LEFT JOIN INFORMATION_SCHEMA.KEY_COLUMN_USAGE kcu ON kcu.constraint_catalog = rc.constraint_catalog AND kcu.constraint_schema = rc.constraint_schema AND kcu.constraint_name = rc.constraint_name AND kcu.ORDINAL_POSITION=1");
			sql.append(" WHERE 1=1");
			if (a2.length() > 0) {
				sql.append(" AND rc.constraint_schema like '");
				sql.append(escapeLiteral(a2.getText()));
				sql.append("'");
			}
			if (a3.length() > 0) {
				sql.append(" AND rc.table_name like '");
				sql.append(escapeLiteral(a3.getText()));
				sql.append("'");
			}
			if (a4.length() > 0) {
				sql.append(" AND rc.constraint_name like '");
				sql.append(escapeLiteral(a4.getText()));
				sql.append("'");
			}
		} else if (name.equalsIgnoreCase("PROCEDURES")) {
			sql.append("SELECT");
			sql.append("  ROUTINE_CATALOG as `routine_catalog`, ROUTINE_SCHEMA as `routine_schema`, ROUTINE_NAME as `routine_name`, ROUTINE_TYPE as `routine_type`, CREATED as `created`, LAST_ALTERED as `last_altered`");
			sql.append(" FROM INFORMATION_SCHEMA.ROUTINES");
			sql.append(" WHERE 1=1");
			if (a1.length() > 0) {
				sql.append(" AND ROUTINE_SCHEMA like '");
				sql.append(escapeLiteral(a1.getText()));
				sql.append("'");
			}
			if (a2.length() > 0) {
				sql.append(" AND ROUTINE_NAME like '");
				sql.append(escapeLiteral(a2.getText()));
				sql.append("'");
			}
			if (a3.length() > 0) {
				sql.append(" AND ROUTINE_TYPE like '");
				sql.append(escapeLiteral(a3.getText()));
				sql.append("'");
			}
		} else {
			// Any other collection name fails before a query is sent.
			throw ErrorFactory.create("GetSchema", 
					"The function '{0}' is not supported.", 
					new Object[] { collectionName });
		}
		QueryExecutor task = new QueryExecutor();
		// Logging goes to the active logger only; a disabled logger is passed as null.
		task.setup(session, sql.getText(), getActiveLogger());
		task.run(ds, false);
	}
	
	/*
	 * 切断
	 */
	public void close() throws Exception {
		// A second call finds session null and returns at once, because the first call clears it
		// below.
		logger.log(2, "MySqlClientConnection", "Close");
		if (session == null) {
			return;
		}
		MySqlConnection conn = session.getConnection();
		if (conn != null) {
			// The quit packet goes out with sequence 0. A send failure is only logged, so the
			// connection is still marked closed and the session still released.
			try {
				PacketWriter buf = new PacketWriter();
				PacketUtil.writeQuit(buf);
				sendPacket(conn, buf, (byte)0, false);
			} catch (Exception e) {
				logger.log(0, "Error", ExceptionMessages.format(e));
			}
			conn.setConnected(false);
			conn.getReceiveBuffer().flushCache();
		}
		session.release();
		session = null;
	}
	
	static void sendPacket(MySqlConnection conn, PacketWriter buf, byte seq, boolean flush) throws Exception {
		// Wraps the buffered body into a packet carrying sequence number seq; flush is passed
		// through to the stream unchanged.
		conn.write(buf.toPacket(seq), flush);
	}

	private void loadProcedureParams(QualifiedName name,String procedureType,Vector<ProcedureParamInfo> p) throws Exception {
		// Runs SHOW CREATE with the routine type and the backquoted name, then parses the
		// parameter list from the definition text. It throws when the result has no row or the
		// definition is empty.
		QueryBuilder sql = new QueryBuilder();
		sql.set("SHOW CREATE ");
		sql.append(procedureType);
		sql.append(" ");
		sql.append(name.toQuotedString('`'));
		// p is cleared first, so on failure the caller's list is left empty rather than partly
		// filled.
		p.clear();
		QueryExecutor task = new QueryExecutor();
		task.setup(session, sql.getText(), getActiveLogger());
		MySqlResultSet ds = new MySqlResultSet(null, this);
		ds.setZeroDateToNull(zeroDatesToNull);
		task.execute(ds);
		while (ds.next()) {
			// Index 2 is the third column, since loadVariables reads name and value at 0 and 1.
			// Only the first row is used, because the loop returns after parsing it.
			String s = (String)ds.getObjectValue(2, Types.VARCHAR);
			if (PathUtil.isEmpty(s)) {
				throw ErrorFactory.create("CallSP", 
						"Unknown store procedure '{0}'.", 
						new Object[] { name.getFullName() });
			}
			parseProcedureParams(s, p);
			return;
		}
		throw ErrorFactory.create("CallSP", 
				"Unknown store procedure '{0}'.", 
				new Object[] { name.getFullName() });
	}
	
	public Vector<ProcedureParamInfo> getProcedureParameters(QualifiedName name,String procedureType) throws Exception {
		// The cache is searched by name only; procedureType is used only when the entry is first
		// loaded. If loading throws, nothing is added, so the next call queries again.
		for(int i = 0; i < procedureCache.size(); i++) {
			ProcedureCache spCache = procedureCache.get(i);
			if (spCache.matches(name)) {
				return spCache.getParameters();
			}
		}
		Vector<ProcedureParamInfo> params = new Vector<ProcedureParamInfo>();
		ProcedureCache spCache = new ProcedureCache();
		loadProcedureParams(name, procedureType, params);
		spCache.set(name, params);
		procedureCache.add(spCache);
		// This returns the entry just added, which holds the same params list filled by
		// loadProcedureParams.
		return procedureCache.get(procedureCache.size() - 1).getParameters();
	}
	
	public boolean isZeroDatesToNull(){
		return zeroDatesToNull;
	}

	public void setCursorFetch(boolean cursorFetch) {
		this.cursorFetch = cursorFetch;
	}
	
	public boolean isCursorFetch(){
		return cursorFetch;
	}
	
	public boolean isForwardOnly(){
		return forwardOnly;
	}
	
	/** True while a result on this connection is still being read. */
	public boolean isBusy() {
		return activeResult != null && activeResult.isReading();
	}

	/**
	 * The result recorded here is the one isBusy checks through isReading.
	 */
	void setActiveResult(MySqlResultSet result) {
		activeResult = result;
	}

	public String getServerVersion() {
		return session.getServerVersion();
	}

	MessageLogger getLogger() {
		// Returns null when logging is disabled, so callers can skip logging with a null check.
		if (logger.isEnabled()) {
			return logger;
		}
		return null;
	}
	
	private void enableStreams() throws Exception {
		// The stream is marked connected before connect is called on it.
		packetStream.setConnected(true);
		packetStream.connect();
	}
	
	/**
	 * Reads the server greeting, optionally switches to SSL, sends the login response, then
	 * handles an auth switch (0xFE) or a caching SHA-2 status (0x01) before expecting OK or ERR.
	 * ServerErrorException passes through unchanged, while any other exception is rewrapped as a
	 * ProtocolException carrying the formatted message.
	 */
	private void handshake(boolean useSSL) throws Exception {
		logger.log(2, "Connection", "Handshake");
		logger.log(3, "Handshake", "Start");
		try {
			// The client's first packet uses sequence 1. With SSL, the SSL request takes 1 and the
			// login response 2; without SSL, the response takes 1.
			byte seq = 1;
			byte[] packet = packetStream.getInput().readPacket(false);
			logger.log(3, "Handshake", "Initial handshake packet is received.");
			// packet[4] is the first body byte after the 4-byte header, and -1 is 0xFF, the same
			// error marker as type 255 below. Here the server refused before sending a greeting.
			if (packet.length > 5 && packet[4] == -1) {
				ErrorPacket error = PacketCodec.parseError(new ByteReader(packet), session.getServerCapabilities(), CharacterSets.DEFAULT_CHARSET);
				// Error code 1053 becomes a ServerErrorException, which the catch at the end
				// rethrows as is; other codes are rewrapped as ProtocolException.
				if (error.getErrorCode() == 1053) {
					throw new ServerErrorException("Handshake", error.getMessage());
				}
				logger.log(3, "Handshake", error.getMessage());
				throw ErrorFactory.create("Handshake", error.getMessage(), new Object[0]);
			}
			HandshakePacket handshake = new HandshakePacket();
			PacketUtil.parseHandshake(packet, packet.length, handshake);
			// Capabilities must be stored before the login response, since both the response and
			// the plugin-switch test read them back from session.
			session.setServerCapabilities(handshake.getServerCapabilities());
			session.setServerVersion(handshake.getServerVersion());
			threadId = handshake.getThreadId();
			serverCharsetIndex = handshake.getCharsetIndex();
			// The SSL request carries the same client flags as the later response; once startSsl
			// returns, the rest of the exchange travels over the encrypted stream.
			if (useSSL) {
				PacketWriter buf = new PacketWriter();
				PacketUtil.writeSslRequest(session.getClientFlags(), maxAllowedPacket, buf);
				logger.log(3, "Handshake", "SSL request packet is sending.");
				sendPacket(packetStream, buf, seq++, false);
				logger.log(3, "Handshake", "Switching SSL mode.");
				packetStream.startSsl();
				logger.log(3, "Handshake", "SSL Mode ready.");
			}
			String authPlugin = handshake.getAuthPluginName();
			byte[] authPluginData = handshake.getAuthPluginData();
			int serverCapabilities = session.getServerCapabilities();
			int loginFlags = session.getClientFlags();
			PacketWriter buf = new PacketWriter();
			PacketUtil.writeHandshakeResponse(
					authPlugin,
					authPluginData, 
					authPluginData.length, 
					serverCapabilities, 
					loginFlags, 
					maxAllowedPacket, 
					user.getText(), 
					password.getText(), 
					database.getText(), 
					buf);
			logger.log(3, "Handshake", "Handshake response packet is sending.");
			sendPacket(packetStream, buf, seq, true);
			packet = packetStream.getInput().readPacket(true);
			// Further packets continue from the server's reply sequence plus one; for example, a
			// reply with sequence 2 makes the next client packet 3.
			seq = (byte)(PacketUtil.getSequence(packet) + 1);
			int type = PacketUtil.getPacketType(packet);
			if (type == 254) {
				// Plugin switching is used only when both the server capabilities and the client
				// flags carry bit 0x80000. Otherwise the old-password scramble is answered with
				// the first 8 bytes of the original handshake data.
				// A bare 0xFE (no plugin name) asks for the old password too.
				boolean noPluginAuth = (serverCapabilities & loginFlags & 0x80000) == 0 || packet.length == 5;
				if (noPluginAuth) {
					packet = authOldPassword(password.getText(), java.util.Arrays.copyOf(authPluginData, 8), seq);
				} else {
					// The switch request holds a null-terminated plugin name after byte 5, then
					// the plugin data; the last byte of the data is dropped.
					ByteReader reader = new ByteReader(packet);
					reader.setPosition(5);
					String plugin = PacketUtil.readString(reader, CharacterSets.DEFAULT_CHARSET, 1);
					byte[] pluginData = reader.readBytes(reader.remaining() - 1);
					if (PathUtil.equalsIgnoreCase(PacketUtil.OLD_PASSWORD, plugin)) {
						packet = authOldPassword(password.getText(), pluginData, seq);
					} else if (PathUtil.equalsIgnoreCase(PacketUtil.NATIVE_PASSWORD, plugin)) {
						packet = authNativePassword(password.getText(), pluginData, seq);
					} else if (PathUtil.equalsIgnoreCase(PacketUtil.CACHING_SHA2_PASSWORD, plugin)) {
						packet = authCachingSha2(password.getText(), pluginData, seq, STATE_CACHING_SHA2, useSSL);
					} else {
						logger.log(0, "Error", "The authentication plugin '{0}' is not supported.", new String[] { plugin });
						throw ErrorFactory.create("Handshake", 
								"The authentication plugin '{0}' is not supported.", 
								new Object[] { plugin });
					}
				}
			} else if (type == 1) {
				// A 0x01 reply at this point is handled only for caching_sha2_password; its byte
				// 5, status 3 or 4, becomes the starting state of authCachingSha2 with the
				// greeting's data.
				if (PathUtil.equalsIgnoreCase(PacketUtil.CACHING_SHA2_PASSWORD, authPlugin)) {
					ByteReader reader = new ByteReader(packet);
					reader.setPosition(5);
					int state = reader.readByte();
					packet = authCachingSha2(password.getText(), authPluginData, seq, state, useSSL);
				} else {
					logger.log(0, "Error", "The authentication plugin '{0}' is not supported.", new String[] { authPlugin });
					throw ErrorFactory.create("Handshake", 
							"The authentication plugin '{0}' is not supported.", 
							new Object[] { authPlugin });
				}
			}
			// Packet types other than 254 and 1 come straight here, so an immediate OK or ERR
			// needs no further exchange.
			type = PacketUtil.getPacketType(packet);
			if (type == 0) {
				logger.log(3, "Handshake", "Handshake OK.");
			} else if (type == 255) {
				ErrorPacket error = PacketCodec.parseError(new ByteReader(packet), session.getServerCapabilities(), CharacterSets.DEFAULT_CHARSET);
				String msg = error.getMessage();
				logger.log(0, "Error", msg);
				if (error.getErrorCode() == 1053) {
					throw new ServerErrorException("Handshake", msg);
				} else {
					throw new ProtocolException("Handshake", "[" + error.getSqlState() + "] " + msg);
				}
			} else {
				logger.log(0, "Error", "Response: Unexpected packet from server.");
				throw ErrorFactory.create("Handshake", "Invalid response packet from server.", new Object[0]);
			}
		} catch (ServerErrorException e) {
			throw e;
		} catch (Exception e) {
			throw new ProtocolException("Handshake", ExceptionMessages.format(e));
		}
	}
	
	private byte[] authNativePassword(String password, byte[] authPluginData, byte seq) throws Exception {
		// Native scrambling needs exactly 20 bytes of plugin data. The scramble is sent at seq,
		// and the server's next packet is returned for handshake to check.
		if (authPluginData.length != 20) {
			logger.log(0, "Error", "The authPluginData length should be 20, but found: ", authPluginData.length);
			throw ErrorFactory.create("native_password_authentication", 
					"Invalid authentication switch request packet", 
					new Object[0]);
		}
		PacketWriter buf = new PacketWriter();
		buf.write(PacketUtil.scrambleNative(authPluginData, password));
		sendPacket(packetStream, buf, seq++, true);
		return packetStream.getInput().readPacket(true);
	}
	
	private byte[] authOldPassword(String password, byte[] authPluginData, byte seq) throws Exception {
		// The old-password scramble needs exactly 8 bytes, which is why the no-plugin path passes
		// only the first 8 bytes of the greeting data.
		if (authPluginData.length != 8) {
			logger.log(0, "Error", "The authPluginData length should be 8, but found: ", authPluginData.length);
			throw ErrorFactory.create("old_password_authentication", 
					"Invalid authentication switch request packet", 
					new Object[0]);
		}
		PacketWriter buf = new PacketWriter();
		buf.write(PacketUtil.scrambleOld(authPluginData, password));
		sendPacket(packetStream, buf, seq++, true);
		return packetStream.getInput().readPacket(true);
	}
	
	private byte[] authCachingSha2(String password,byte[] authPluginData,byte seq,int state,boolean useSSL) throws Exception {
		// A state machine that runs until an OK or ERR packet ends it. Each pass either sends a
		// packet, reads one, or changes state, and it returns the last packet read.
		byte[] rs = null;
		byte[] serverKey = null;
		boolean finished = false;
		int retry = 100;
		while(!finished) {
			// retry starts at 100 and the test fails only once it reaches -1, so at most 101
			// passes run before this error.
			if (retry-- < 0) {
				logger.log(0, "Error", "Too many authentication plugin negotiations.");
				throw ErrorFactory.create("caching_sha2_password_authentication", "Too many authentication plugin negotiations.", new Object[0]);
			}
			if (state == STATE_CACHING_SHA2) {
				// The SHA-2 scramble, like the native one, needs exactly 20 bytes of plugin data.
				if (authPluginData.length != 20) {
					logger.log(0, "Error", "The authPluginData length should be 20, but found: ", authPluginData.length);
					throw ErrorFactory.create("caching_sha2_password_authentication", 
							"Invalid authentication switch request packet", 
							new Object[0]);
				}
				PacketWriter buf = new PacketWriter();
				buf.write(PacketUtil.scrambleSha2(authPluginData, password));
				sendPacket(packetStream, buf, seq, true);
				rs = packetStream.getInput().readPacket(true);
				seq = (byte)(PacketUtil.getSequence(rs) + 1);
				// 0x01 carries the status (3 or 4) in the next byte; OK or ERR ends the exchange.
				state  = PacketUtil.getPacketType(rs);
				if (state == 1) {
					state = rs[5] & 0xff;
				} else {
					finished = true;
				}
			} else if (state == STATUS_FULL_AUTH) {
				// The password is encoded as ASCII bytes for both paths: the clear one over SSL
				// and the encrypted one without SSL.
				byte[] passwordBytes = PathUtil.getBytes(password, "ASCII");
				PacketWriter buf = new PacketWriter();
				// Over SSL the password goes in clear with a trailing zero byte, because the
				// channel is already encrypted.
				if (useSSL) {
					buf.write(passwordBytes);
					buf.writeByte(0);
				} else {
					// Without SSL the password must be encrypted with the server's public key, so
					// the key is fetched first through state 103, which then returns here.
					if (serverKey == null) {
						state = STATE_REQUEST_KEY;
						continue;
					}
					buf.write(PacketUtil.scrambleCachingSha2(passwordBytes, authPluginData, serverKey));
				}
				sendPacket(packetStream, buf, seq++, true);
				state = STATE_READ_RESULT;
			} else if (state == STATE_REQUEST_KEY) {
				PacketWriter buf = new PacketWriter();
				// A single 0x02 byte asks the server for its public key. The reply body after the
				// 4-byte header and the 0x01 marker is kept as the key.
				buf.writeByte(0x02);
				sendPacket(packetStream, buf, seq, true);
				rs = packetStream.getInput().readPacket(true);
				ByteReader reader = new ByteReader(rs);
				reader.setPosition(5);
				// The key is everything after byte 5; for example, a 300-byte reply gives a
				// 295-byte key.
				serverKey = new byte[rs.length - 5];
				reader.read(serverKey, 0, serverKey.length);
				seq =  (byte)(PacketUtil.getSequence(rs) + 1);
				state = STATUS_FULL_AUTH;
			} else if (state == STATUS_FAST_AUTH_OK || state == STATE_READ_RESULT) {
				// The next packet is expected to be the closing OK or ERR, and it is returned for
				// handshake to check.
				finished = true;
				rs = packetStream.getInput().readPacket(true);
			} else {
				// Any other status byte read at rs[5], for example 2, ends authentication with
				// this error.
				logger.log(0, "Error", "Invalid response packet from server.");
				throw ErrorFactory.create("caching_sha2_password_authentication", 
						"Invalid response packet from server.", 
						new Object[0]);
			}
		}
		return rs;
	}
	
	private void loadVariables() throws Exception {
		// Stores every server variable name with its value in session; rows with a null name or
		// value are skipped. It uses the logger directly, whether or not logging is enabled.
		logger.log(2, "Connection", "Loading variables.");
		MySqlResultSet ds = new MySqlResultSet(null, this);
		QueryExecutor task = new QueryExecutor();
		task.setup(session, "SHOW VARIABLES", logger);
		task.execute(ds);
		while (ds.next()) {
			String name = (String)ds.getObjectValue(0, Types.VARCHAR);
			String value = (String)ds.getObjectValue(1, Types.VARCHAR);
			if (name != null && value != null) {
				session.setVariable(name, value);
			}
		}
	}
	
	private void loadCharsets() throws Exception {
		logger.log(2, "Connection", "Loading charset.");
		// Fills session's table from collation id (column 2) to charset name (column 1);
		// loadCharsets needs this table to turn serverCharsetIndex into a name.
		MySqlResultSet ds = new MySqlResultSet(null, this);
		QueryExecutor task = new QueryExecutor();
		task.setup(session, "SHOW COLLATION", logger);
		task.execute(ds);
		while (ds.next()) {
			Integer id = (Integer)ds.getObjectValue(2, Types.INTEGER);
			String charsetName = (String)ds.getObjectValue(1, Types.VARCHAR);
			if (charsetName != null && id != null) {
				session.addCharset(id, charsetName);
			}
		}
		
		QueryBuilder csFinal = new QueryBuilder();
		csFinal.set(charset.getText());
		// The characterset property wins; only when it is empty does the greeting's charset index
		// decide.
		if (csFinal.length() == 0) {
			// 未指定のときはハンドシェイクで受け取った値から文字セットを決める
			csFinal.set(session.getCharsetName(serverCharsetIndex));
		}
		String clientCharset = session.getVariable("character_set_client");
		String connectionCharset = session.getVariable("character_set_connection");
		String systemCharset = session.getVariable("character_set_system");
		if (csFinal.length() > 0) {
			// SET NAMES is sent only when the chosen charset differs from a client or connection
			// variable the server reported; a missing variable never triggers it.
			if ((clientCharset != null && !csFinal.equalsText(clientCharset)) || 
					(connectionCharset != null && !csFinal.equalsText(connectionCharset))) {
				task = new QueryExecutor();
				QueryBuilder b = new QueryBuilder();
				b.set("SET NAMES ");
				b.append(csFinal.getText());
				task.setup(session, b.getText(), logger);
				task.execute(null, false);
			}
		}
		task = new QueryExecutor();
		String clientCS = null;
		
		// Results are requested with character_set_results=NULL, and the session records
		// character_set_system as the charset of result text.
		QueryBuilder b = new QueryBuilder();
		if(clientCS == null){
			b.set("SET character_set_results=NULL");
		} else {
			b.set("SET character_set_results=" + clientCS);
		}
		task.setup(session, b.getText(), logger);
		task.execute(null, false);
		session.setConnectionCharset(csFinal.getText());
		if (clientCS == null) {
			session.setResultsCharset(systemCharset);
		} else {
			session.setResultsCharset(clientCS);
		}
	}

	/**
	 * Sets net_write_timeout for the session when it is configured.
	 */
	private void setNetWriteTimeout() throws Exception {
		// Zero or negative values are skipped as well, so only positive values reach the server.
		if (netWriteTimeout > 0) {
			QueryExecutor task = new QueryExecutor();
			task.setup(session, "set net_write_timeout=" + netWriteTimeout, logger);
			task.execute(null, false);
		}
	}
	
	private void initContext() throws Exception {
		// Runs after loadVariables, since both values come from the session's variable table.
		logger.log(2, "Connection", "Initializing context.");
		String value = session.getVariable("max_allowed_packet");
		int size = parseIntOrDefault(value, (int)PacketCodec.DEFAULT_MAX_PACKET);
		// Takes the smaller of the client default and the server's value; a missing or unparsable
		// value falls back to the default.
		maxAllowedPacket = Math.min((int)PacketCodec.DEFAULT_MAX_PACKET, size);
		session.setTimeZone(session.getVariable("system_time_zone"));
	}
	
	private void useDatabase(String dbName) throws Exception {
		// The name is quoted by PacketUtil.quoteName in place, so the USE statement and
		// session.setDatabase both receive the quoted form. An empty name sends nothing.
		QueryExecutor task = new QueryExecutor();
		QueryBuilder sql = new QueryBuilder();
		QueryBuilder name = new QueryBuilder();
		name.set(dbName);
		if (name.length() <= 0) {
			return;
		}
		PacketUtil.quoteName(name);
		sql.set("USE ");
		sql.append(name.getText());
		task.setup(session, sql.getText(), logger);
		task.execute(null, false);
		session.setDatabase(name.getText());
	}
	
	private int parseIntOrDefault(String s, int def) {
		try {
			// Null, non-numeric or out-of-range text makes Integer.parseInt throw, and def is
			// returned instead.
			return Integer.parseInt(s);
		} catch (Exception e) {
			return def;
		}
	}
	
	// 文字列リテラルに埋め込む値をエスケープする
	private static String escapeLiteral(String value) {
		// Backslashes are doubled, then single quotes: a\'b becomes a\\''b, so the value cannot
		// end the quoted literal early.
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	private MessageLogger getActiveLogger() {
		// Same result as getLogger; the query paths pass this to QueryExecutor so a disabled
		// logger becomes null.
		if (logger.isEnabled())
			return logger;
		return null;
	}
	
	// Procedure Parser 
	
	private SqlToken nextToken(SqlTokenizer tokenizer) throws ProtocolException {
		// Every tokenizer failure surfaces as a ProtocolException tagged CallSP, the same tag the
		// caller's other errors use.
		try {
			return tokenizer.read();
		} catch (Exception e) {
			throw new ProtocolException("CallSP", ExceptionMessages.format(e));
		}
	}
	
	private void parseProcedureParams(String s,Vector<ProcedureParamInfo> p) throws ProtocolException {
		// Reads the definition in three passes: skip to PROCEDURE or FUNCTION, then to the first
		// "(", then read one parameter per loop until ")". Tracing "CREATE PROCEDURE p(IN a
		// VARCHAR(20), OUT b DECIMAL(10,2) UNSIGNED)" gives a: IN VARCHAR with length and
		// precision 20, then b: OUT DECIMAL with length and precision 10, scale 2, unsigned.
		SqlToken t;
		SqlTokenizer tokenizer = new SqlTokenizer(s);
		boolean def = false;
		while (!tokenizer.isEnd()) {
			t = nextToken(tokenizer);
			if (t.equals("PROCEDURE") || t.equals("FUNCTION")) {
				def=true;
				break;
			}
		}
		// A definition without PROCEDURE or FUNCTION is an error, but one without "(" just leaves
		// p empty.
		if (!def) {
			throw ErrorFactory.create("CallSP", 
					"No 'PROCEDURE' or 'FUNCTION' defines.", 
					new Object[0]);
		}
		boolean paramsFound = false;
		while(!tokenizer.isEnd())
		{
			t = nextToken(tokenizer);
			if (t.equals("(")) {
				paramsFound = true;
				break;
			}
		}
		if (!paramsFound) {
			return;
		}
		while (!tokenizer.isEnd()) {
			QueryBuilder dir = new QueryBuilder();
			QueryBuilder param = new QueryBuilder();
			QueryBuilder type = new QueryBuilder();
			t = nextToken(tokenizer);
			// A missing direction means IN; a ")" in place of a first token ends the list, so "()"
			// yields no parameters.
			if (t.equals("IN") || t.equals("OUT") || t.equals("INOUT")) {
				dir.set(t.text);
				t = nextToken(tokenizer);
			} else {
				if (t.equals(")")) {
					return;
				}
				dir.set("IN");
			}
			// The token after the optional direction is the name, and the one after that is the
			// type.
			param.set(t.text);
			type.set(nextToken(tokenizer).text);
			t = nextToken(tokenizer);
			String length = null;
			String precision = null;
			String scale = null;
			// Argument index 0 is the first number, stored as length and precision for VARCHAR and
			// DECIMAL only. At index 1 a separating comma is skipped before the DECIMAL scale is
			// read. The loop stops at ")".
			if (t.equals("(")) {
				// 型の引数（長さ・精度・スケール）を読む
				int index = -1;
				while (!tokenizer.isEnd()) {
					index++;
					SqlToken arg = nextToken(tokenizer);
					if (index == 0) {
						if (type.equalsIgnoreCase("VARCHAR") || type.equalsIgnoreCase("DECIMAL")) {
							length = arg.text;
							precision = length;
						}
					} else if (index == 1) {
						if (arg.equals(",")) {
							arg = nextToken(tokenizer);
						}
						if (type.equalsIgnoreCase("DECIMAL")) {
							scale = arg.text;
						}
					}
					if (arg.equals(")")) {
						break;
					}
				}
				t = nextToken(tokenizer);
			}
			boolean unsigned = false;
			// UNSIGNED is accepted only directly after the type or its argument list.
			if (t.equals("UNSIGNED")) {
				unsigned = true;
				t = nextToken(tokenizer);
			}
			p.add(new ProcedureParamInfo(param.getText(), ProcedureParamInfo.parseDirection(dir.getText()), type.getText(), unsigned, length, precision, scale));
			// After each parameter, t is ")" at the end of the list; any other token, usually a
			// comma, starts the next parameter.
			if (t.equals(")")) {
				break;
			}
		}
	}

	private int parseIntOrZero(String value) throws ProtocolException {
		try {
			return Integer.parseInt(value);
		} catch (Exception e) {
			return 0;
		}
	}
	
	private static int toSslCertType(String value) {
		// Names are compared case-insensitively; null or an unknown name returns 0, the same as
		// "USER", which is the default configure assigns.
		if (value != null) {
			if (value.equalsIgnoreCase("USER")) {
				return 0;
			} else if (value.equalsIgnoreCase("MACHINE")) {
				return 1;
			} else if (value.equalsIgnoreCase("PFXFILE")) {
				return 2;
			} else if (value.equalsIgnoreCase("PFXBLOB")) {
				return 3;
			} else if (value.equalsIgnoreCase("JKSFILE")) {
				return 4;
			} else if (value.equalsIgnoreCase("JKSBLOB")) {
				return 5;
			} else if (value.equalsIgnoreCase("PEMKEY_FILE")) {
				return 6;
			} else if (value.equalsIgnoreCase("PEMKEY_BLOB")) {
				return 7;
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_FILE")) {
				return 8;
			} else if (value.equalsIgnoreCase("PUBLIC_KEY_BLOB")) {
				return 9;
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_FILE")) {
				return 13;
			} else if (value.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB")) {
				return 10;
			} else if (value.equalsIgnoreCase("P7BFILE")) {
				return 11;
			} else if (value.equalsIgnoreCase("PPKFILE")) {
				return 14;
			} else if (value.equalsIgnoreCase("XMLFILE")) {
				return 16;
			} else if (value.equalsIgnoreCase("XMLBLOB")) {
				return 17;
			}
		}
		return 0;
	}
}
