/*
 * Supplies the connection-property table for the edition named "jdbc" to the
 * ConnectionPropertyBase machinery. isEdition answers whether a requested edition name selects
 * this table, and getPropertyDefinitions returns the table as one flat array of strings. The array
 * is built on the first call and cached in a static field shared by every instance. A single
 * instance is created when the class loads. The table holds fifty properties, each described by
 * twelve consecutive strings, so callers must walk it in steps of twelve.
 */
package LanveZo;

/**
 * Property table of the "jdbc" edition.
 */
class MySqlConnectionProperties3 extends ConnectionPropertyBase {
	/**
	 * Created eagerly when the class loads, so it exists before any code reads this field; it is
	 * typed as the base class and is not final.
	 */
	protected static ConnectionPropertyBase instance = new MySqlConnectionProperties3();
	/**
	 * Null until getPropertyDefinitions first runs; after that the same array object is returned
	 * on every call, so a caller that changes an element changes it for all callers.
	 */
	private static String[] definitions;
	
	/**
	 * Matches the edition name without regard to case, so "jdbc", "JDBC" and "Jdbc" all select
	 * this table; a null name yields false, because equalsIgnoreCase returns false for null rather
	 * than throwing.
	 */
	@Override
	protected boolean isEdition(String name) {
	    return "jdbc".equalsIgnoreCase(name);
	}
	
	/**
	 * Property number n, counting from zero, occupies indexes 12n to 12n+11. For example, Port is
	 * the twenty-third row, so n = 22: its name is at index 264, its type "String" at 266 and its
	 * default "3306" at 267. Adding or removing a single string shifts every later property out of
	 * step, so rows must always be edited as complete groups of twelve.
	 */
	@Override
	protected String[] getPropertyDefinitions() {
	    // The array is built only while the cache is empty, so it is allocated once rather than on
	    // every call.
	    if (definitions == null) {
	        // Each row gives, in order: the property name, a display name with spaces, a type of
	        // "int", "String" or "boolean", a default value, a comma-separated list of allowed
	        // values, a description, a flag, a category, three more flags and a space-separated
	        // attribute string. The allowed-values list is non-empty only for FirewallType,
	        // SSHClientCertType and SSLClientCertType. The seventh column is "true" only for
	        // Database, Password, Port, Server and User, all of which are in the Authentication
	        // category. The eleventh column is "true" only on rows whose attributes include
	        // PASSWORD.
	        definitions = new String[]{
    "BatchSize", "Batch Size", "int", "0", "", "The maximum size of each batch operation to submit.", "false", "", "true", "false", "false", "VARIANT",
	"Characterset", "Characterset", "String", "", "", "The default client character set used by the provider. For example, 'utf8'.", "false", "", "true", "false", "false", "",
    "ConnectionLifeTime", "Connection Life Time", "String", "0", "", "The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.", "false", "", "true", "false", "false", "",
    "ConnectOnOpen", "Connect On Open", "boolean", "false", "", "This property species whether to connect to the MySQL when the connection is opened.", "false", "", "true", "false", "false", "",
    "Database", "Database", "String", "", "", "The name of the MySQL database.", "true", "Authentication", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",
    "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false", "Firewall", "true", "false", "true", "VARIANT PASSWORD ORDINAL=4",
    "FirewallPort", "Firewall Port", "String", "", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=5",
    "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=2",
    "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=1",
    "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false", "Firewall", "true", "false", "false", "ORDINAL=3",
    "IntegratedSecurity", "Integrated Security", "boolean", "False", "", "Whether or not to authenticate with Windows authentication.", "false", "", "true", "false", "false", "RSBN CATORDINAL=1 ORDINAL=6",
    "Location", "Location", "String", "%APPDATA%\\ExampleVendor\\MySQL Data Provider\\Schema", "", "A path to the directory that contains the schema files defining tables, views, and stored procedures.", "false", "Schema", "true", "false", "false", "DEFAULT FOLDERSELECTOR",
    "Logfile", "Logfile", "String", "", "", "A path to the log file.", "false", "Logging", "true", "false", "false", "VARIANT FILESELECTOR",
    "MaxLogFileCount", "Max Log File Count", "String", "", "", "A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.", "false", "Logging", "true", "false", "false", "",
    "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.", "false", "Logging", "true", "false", "false", "",
    "MaxRows", "Max Rows", "String", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.", "false", "", "true", "false", "false", "",
    "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "", "true", "false", "false", "",
    "Password", "Password", "String", "", "", "The password required for authentication with the MySQL server.", "true", "Authentication", "true", "false", "true", "PASSWORD CATORDINAL=1 ORDINAL=5",
    "PoolIdleTimeout", "Pool Idle Timeout", "String", "", "", "The allowed idle time for a connection before it is closed.", "false", "", "true", "false", "false", "",
    "PoolMaxSize", "Pool Max Size", "String", "100", "", "The maximum connections in the pool.", "false", "", "true", "false", "false", "",
    "PoolMinSize", "Pool Min Size", "String", "1", "", "The minimum number of connections in the pool.", "false", "", "true", "false", "false", "",
    "PoolWaitTime", "Pool Wait Time", "String", "", "", "The max seconds to wait for an available connection.", "false", "", "true", "false", "false", "",
    "Port", "Port", "String", "3306", "", "The port of the MySQL server. Supports cluster servers, for example: '3306, 3307', the number of the port should match with Servers.", "true", "Authentication", "true", "false", "false", "CATORDINAL=1 ORDINAL=3",
    "QueryPassthrough", "Query Passthrough", "boolean", "true", "", "This option passes the query to the MySQL server as is.", "false", "", "true", "false", "false", "",
    "Readonly", "Readonly", "boolean", "false", "", "You can use this property to enforce read-only access to MySQL from the provider.", "false", "", "true", "false", "false", "",
    "RTK", "RTK", "String", "", "", "The runtime key used for licensing.", "false", "", "true", "false", "false", "VARIANT",
    "Server", "Server", "String", "", "", "The host name or IP address of the server. Supports cluster servers, for example '192.168.0.1,192.168.0.2'.", "true", "Authentication", "true", "false", "false", "CATORDINAL=1 ORDINAL=2",
    "SSHClientCert", "SSH Client Cert", "String", "", "", "The SSH client certificate store for SSH Client Authentication.", "false", "SSH", "true", "false", "false", "CATORDINAL=4 ORDINAL=1 MULTILINE",
    "SSHClientCertPassword", "SSH Client Cert Password", "String", "", "", "The password for the SSH client certificate.", "false", "SSH", "true", "false", "true", "CATORDINAL=4 ORDINAL=3 PASSWORD",
    "SSHClientCertSubject", "SSH Client Cert Subject", "String", "*", "", "The subject of the SSH client certificate.", "false", "SSH", "true", "false", "false", "CATORDINAL=4 ORDINAL=4",
    "SSHClientCertType", "SSH Client Cert Type", "String", "", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB", "The type of key store containing the SSH client certificate.", "false", "SSH", "true", "false", "false", "CATORDINAL=4 ORDINAL=2",
    "SSHPassword", "SSH Password", "String", "", "", "The SSH password.", "false", "SSH", "true", "false", "true", "CATORDINAL=1 ORDINAL=7 PASSWORD",
    "SSHPort", "SSH Port", "String", "22", "", "The SSH port.", "false", "SSH", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",
    "SSHServer", "SSH Server", "String", "", "", "The SSH server.", "false", "SSH", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",
    "SSHServerFingerPrint", "SSH Server Finger Print", "String", "", "", "The SSH server fingerprint.", "false", "SSH", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",
    "SSHUser", "SSH User", "String", "", "", "The SSH user.", "false", "SSH", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",
    "SSLClientCert", "SSL Client Cert", "String", "", "", "The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).", "false", "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=1 MULTILINE",
    "SSLClientCertPassword", "SSL Client Cert Password", "String", "", "", "The password for the TLS/SSL client certificate.", "false", "SSL", "true", "false", "true", "CATORDINAL=4 ORDINAL=3 PASSWORD",
    "SSLClientCertSubject", "SSL Client Cert Subject", "String", "*", "", "The subject of the TLS/SSL client certificate.", "false", "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=4",
    "SSLClientCertType", "SSL Client Cert Type", "String", "", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB", "The type of key store containing the TLS/SSL client certificate.", "false", "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=2",
    "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.", "false", "", "true", "false", "false", "MULTILINE",
    "Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "false", "false", "VARIANT",
    "Timeout", "Timeout", "int", "30", "", "The value in seconds until the connection timeout error is thrown.", "false", "", "true", "false", "false", "VARIANT",
    "UseConnectionPooling", "Use Connection Pooling", "boolean", "False", "", "This property enables connection pooling.", "false", "", "true", "false", "false", "",
    "User", "User", "String", "", "", "The user to authenticate when connecting to MySQL.", "true", "Authentication", "true", "false", "false", "CATORDINAL=1 ORDINAL=4",
    "UseSSH", "Use SSH", "boolean", "false", "", "Use SSH.", "false", "SSH", "true", "false", "false", "",
    "UseSSL", "Use SSL", "boolean", "false", "", "This field sets whether SSL is enabled.", "false", "Authentication", "true", "false", "false", "",
    "Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.", "false", "Logging", "true", "false", "false", "VARIANT",
    "Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "false", "false", "VARIANT",
    "ZeroDatesToNull", "Zero Dates To Null", "boolean", "True", "", "Whether or not to return Date and DateTime values consisting of all zeros as NULL.", "false", "", "true", "false", "false", ""};
    	}
    	// Rows are in alphabetical order of name, ignoring case: ConnectionLifeTime precedes
    	// ConnectOnOpen, and RTK follows Readonly. In every row the ninth string is "true" and the
    	// tenth is "false". Attribute strings carry ORDINAL values within a category; for example,
    	// the Firewall rows run Type=1, Server=2, User=3, Password=4 and Port=5.
    	return definitions;
	}
}
