/*
 * Holds static descriptive data for a MySQL JDBC driver: identifying strings, a flat table of
 * connection-property descriptors, the names of secret properties, supported SQL keywords and
 * operators, and a key-driven lookup of product details. getConnectionProperties packs each
 * property as 11 consecutive strings and hands the whole array to PropertyDefinitions.
 * getProductInfo reads datasourceName and shares getDefaultSchemaLocation with the Location
 * descriptor, so both report one default path. getKeywords and getOperators fill private static
 * fields on first use and return those cached values afterward, so no call order is needed among
 * these methods.
 */
package LanveZo;

import java.util.ArrayList;
import java.util.List;

public class DriverInfo {
  /**
   * Public, static and non-final, so any code can reassign it. The number matches the third part
   * of the "19.0.7354.0" string that getProductInfo returns for "Version", but that string is a
   * separate literal and does not follow changes made here.
   */
  public static String buildId = "7354";
  public static String providerNamespace = "cdata.jdbc.mysql";
  public static String revisionTag = "DMREV";
  /**
   * getProductInfo("Datasource") reads this field at call time, so a reassignment is visible
   * there.
   */
  public static String datasourceName = "MySQL";
  public static String urlPrefix = "jdbc:mysql:";
  public static String vendorName = "Acme Corp.";
  public static String vendorWebsite = "www.acme.example";
  public static String copyrightNotice = "All rights reserved.";
  /**
   * Equal to providerNamespace with ".jar" appended, but the two are separate literals, so
   * renaming one does not update the other.
   */
  public static String jarFileName = "cdata.jdbc.mysql.jar";


  // Each property is described by 11 consecutive entries.
  public static PropertyDefinitions getConnectionProperties() {
    List<String> properties = new ArrayList<String>();

    // Authentication is the first category. Server, Port, User, Password and Database are the only
    // properties whose seventh entry is "true"; Use SSL, also in this category, has "false".
    properties.add("Server");
    properties.add("The host name or IP address of the server. Supports cluster servers, for example '192.168.0.1,192.168.0.2'.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Authentication");
    properties.add("true");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Server");


    properties.add("Port");
    properties.add("The port of the MySQL server. Supports cluster servers, for example: '3306, 3307', the number of the port should match with Servers.");
    // Typed String rather than Integer so it can carry a comma list matched position by position
    // with Server. For example, Server "a,b" with Port "3306,3307" pairs a with 3306 and b with
    // 3307.
    properties.add("String");
    properties.add("");
    properties.add("3306");
    properties.add("Authentication");
    properties.add("true");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Port");


    properties.add("User");
    properties.add("The user to authenticate when connecting to MySQL.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Authentication");
    properties.add("true");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("User");


    properties.add("Password");
    properties.add("The password required for authentication with the MySQL server.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Authentication");
    properties.add("true");
    properties.add("");
    properties.add("false");
    // Tenth entry is "true" only here and for SSL Client Cert Password and Firewall Password; the
    // SSH password properties carry "false".
    properties.add("true");
    properties.add("Password");


    properties.add("Database");
    properties.add("The name of the MySQL database.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Authentication");
    properties.add("true");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Database");


    properties.add("Use SSL");
    properties.add("This field sets whether SSL is enabled.");
    properties.add("Boolean");
    properties.add("");
    properties.add("false");
    properties.add("Authentication");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("UseSSL");


    properties.add("Integrated Security");
    properties.add("Whether or not to authenticate with Windows authentication.");
    properties.add("Boolean");
    properties.add("");
    // Boolean defaults in this table appear as "false", "False", "true" and "True", stored exactly
    // as written. A case-sensitive comparison would treat "False" here and "false" on Use SSL as
    // different values.
    properties.add("False");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("IntegratedSecurity");


    properties.add("Batch Size");
    properties.add("The maximum size of each batch operation to submit.");
    properties.add("Integer");
    properties.add("");
    properties.add("0");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("BatchSize");


    properties.add("Characterset");
    properties.add("The default client character set used by the provider. For example, 'utf8'.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Characterset");


    properties.add("Connection Life Time");
    properties.add("The maximum lifetime of a connection in seconds. Once the time has elapsed, the connection object is disposed.");
    // Type names do not track the form of the value. This numeric setting, Max Rows and the pool
    // settings are declared String, while Batch Size and Timeout are Integer. Every default is a
    // Java string either way.
    properties.add("String");
    properties.add("");
    properties.add("0");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("ConnectionLifeTime");


    properties.add("Connect On Open");
    properties.add("This property species whether to connect to the MySQL when the connection is opened.");
    properties.add("Boolean");
    properties.add("");
    properties.add("false");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("ConnectOnOpen");


    properties.add("Max Rows");
    properties.add("Limits the number of rows returned rows when no aggregation or group by is used in the query. This helps avoid performance issues at design time.");
    properties.add("String");
    properties.add("");
    properties.add("-1");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("MaxRows");


    properties.add("Other");
    properties.add("These hidden properties are used only in specific use cases.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Other");


    properties.add("Pool Idle Timeout");
    properties.add("The allowed idle time for a connection before it is closed.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("PoolIdleTimeout");


    properties.add("Pool Max Size");
    properties.add("The maximum connections in the pool.");
    properties.add("String");
    properties.add("");
    properties.add("100");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("PoolMaxSize");


    properties.add("Pool Min Size");
    properties.add("The minimum number of connections in the pool.");
    properties.add("String");
    properties.add("");
    properties.add("1");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("PoolMinSize");


    properties.add("Pool Wait Time");
    properties.add("The max seconds to wait for an available connection.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("PoolWaitTime");


    properties.add("Query Passthrough");
    properties.add("This option passes the query to the MySQL server as is.");
    properties.add("Boolean");
    properties.add("");
    properties.add("true");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("QueryPassthrough");


    properties.add("Readonly");
    properties.add("You can use this property to enforce read-only access to MySQL from the provider.");
    properties.add("Boolean");
    properties.add("");
    properties.add("false");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Readonly");


    properties.add("RTK");
    properties.add("The runtime key used for licensing.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("RTK");


    properties.add("SSL Server Cert");
    properties.add("The certificate to be accepted from the server when connecting using TLS/SSL.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSLServerCert");


    properties.add("Timeout");
    properties.add("The value in seconds until the connection timeout error is thrown.");
    properties.add("Integer");
    properties.add("");
    properties.add("30");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Timeout");


    properties.add("Use Connection Pooling");
    properties.add("This property enables connection pooling.");
    properties.add("Boolean");
    properties.add("");
    properties.add("False");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("UseConnectionPooling");


    properties.add("Zero Dates To Null");
    properties.add("Whether or not to return Date and DateTime values consisting of all zeros as NULL.");
    properties.add("Boolean");
    properties.add("");
    properties.add("True");
    properties.add("Miscellaneous");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("ZeroDatesToNull");


    properties.add("SSH Client Cert");
    properties.add("The SSH client certificate store for SSH Client Authentication.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHClientCert");


    properties.add("SSH Client Cert Type");
    properties.add("The type of key store containing the SSH client certificate.");
    properties.add("String");
    // The fourth entry lists the accepted values as one comma-separated string. Only the two Cert
    // Type properties and Firewall Type fill it, and this one leaves its default empty, so no
    // listed value is preselected.
    properties.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB");
    properties.add("");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHClientCertType");


    properties.add("SSH Client Cert Password");
    properties.add("The password for the SSH client certificate.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHClientCertPassword");


    properties.add("SSH Client Cert Subject");
    properties.add("The subject of the SSH client certificate.");
    properties.add("String");
    properties.add("");
    properties.add("*");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHClientCertSubject");


    properties.add("SSH Password");
    properties.add("The SSH password.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHPassword");


    properties.add("SSH Port");
    properties.add("The SSH port.");
    properties.add("String");
    properties.add("");
    properties.add("22");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHPort");


    properties.add("SSH Server");
    properties.add("The SSH server.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHServer");


    properties.add("SSH Server Finger Print");
    properties.add("The SSH server fingerprint.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHServerFingerPrint");


    properties.add("SSH User");
    properties.add("The SSH user.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSHUser");


    properties.add("Use SSH");
    properties.add("Use SSH.");
    properties.add("Boolean");
    properties.add("");
    properties.add("false");
    properties.add("SSH");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("UseSSH");


    properties.add("SSL Client Cert");
    properties.add("The TLS/SSL client certificate store for SSL Client Authentication (2-way SSL).");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSL");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSLClientCert");


    properties.add("SSL Client Cert Type");
    properties.add("The type of key store containing the TLS/SSL client certificate.");
    properties.add("String");
    // Same list as SSH Client Cert Type, but written as a separate literal, so a change to one has
    // to be repeated in the other to keep them in step.
    properties.add("USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB");
    properties.add("");
    properties.add("SSL");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSLClientCertType");


    properties.add("SSL Client Cert Password");
    properties.add("The password for the TLS/SSL client certificate.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("SSL");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("true");
    properties.add("SSLClientCertPassword");


    properties.add("SSL Client Cert Subject");
    properties.add("The subject of the TLS/SSL client certificate.");
    properties.add("String");
    properties.add("");
    properties.add("*");
    properties.add("SSL");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("SSLClientCertSubject");


    properties.add("Firewall Type");
    properties.add("The protocol used by a proxy-based firewall.");
    properties.add("String");
    properties.add("NONE,TUNNEL,SOCKS4,SOCKS5");
    // Default "NONE" is itself one of the four listed values.
    properties.add("NONE");
    properties.add("Firewall");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("FirewallType");


    properties.add("Firewall Server");
    properties.add("The name or IP address of a proxy-based firewall.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Firewall");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("FirewallServer");


    properties.add("Firewall User");
    properties.add("The user name to use to authenticate with a proxy-based firewall.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Firewall");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("FirewallUser");


    properties.add("Firewall Password");
    properties.add("A password used to authenticate to a proxy-based firewall.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Firewall");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("true");
    properties.add("FirewallPassword");


    properties.add("Firewall Port");
    properties.add("The TCP port for a proxy-based firewall.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Firewall");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("FirewallPort");


    properties.add("Logfile");
    properties.add("A path to the log file.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Logging");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Logfile");

    properties.add("Max Log File Count");
    properties.add("A string specifying the maximum file count of log files. When the limit is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be deleted.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Logging");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("MaxLogFileCount");

    properties.add("Max Log File Size");
    properties.add("A string specifying the maximum size in bytes for a log file (for example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.");
    properties.add("String");
    properties.add("");
    // Default "100MB" includes a unit suffix, which an Integer type could not hold. Max Log File
    // Count, just above, has an empty default.
    properties.add("100MB");
    properties.add("Logging");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("MaxLogFileSize");

    properties.add("Verbosity");
    properties.add("The verbosity level that determines the amount of detail included in the log file.");
    properties.add("String");
    properties.add("");
    properties.add("1");
    properties.add("Logging");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Verbosity");

    properties.add("Location");
    properties.add("A path to the directory that contains the schema files defining tables, views, and stored procedures.");
    properties.add("String");
    properties.add("");
    // Default comes from getDefaultSchemaLocation, the same helper behind
    // getProductInfo("DefaultLocation"), so both report one path. The %APPDATA% token is stored
    // unexpanded.
    properties.add(getDefaultSchemaLocation());
    properties.add("Schema");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Location");

    properties.add("Tables");
    properties.add("This property restricts the tables reported to a subset of the available tables. For example, Tables=TableA,TableB,TableC.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Schema");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Tables");

    properties.add("Views");
    properties.add("Restricts the views reported to a subset of the available tables. For example, Views=ViewA,ViewB,ViewC.");
    properties.add("String");
    properties.add("");
    properties.add("");
    properties.add("Schema");
    properties.add("false");
    properties.add("");
    properties.add("false");
    properties.add("false");
    properties.add("Views");

    // toArray with a presized array fills and returns that array. PropertyDefinitions receives 550
    // strings: 50 properties times 11 entries.
    return new PropertyDefinitions(properties.toArray(new String[properties.size()]));
  }
  /**
   * Builds a new list and array on every call, so a caller may modify the result without affecting
   * later calls. Names use the key-name form without spaces, like the eleventh descriptor entries,
   * not the display names.
   */
  public static String[] getSecretPropertyNames() {

    ArrayList<String> secrets = new ArrayList<String>();
    secrets.add("FirewallPassword");
    secrets.add("OdaPassword");
    secrets.add("Password");
    secrets.add("SSHClientCertPassword");
    secrets.add("SSHPassword");
    secrets.add("SSLClientCertPassword");
    return secrets.<String>toArray(new String[0]);
  }

  /**
   * Filled on the first getKeywords call and never reset afterward.
   */
  private static String keywordList = null;
  public static String getKeywords() {
    // The check is unsynchronized. Concurrent first calls may each assign, but always the same
    // literal, so every caller gets equal content.
    if (keywordList == null) {
      // Lowercase, comma-separated and ending with a comma. String.split(",") drops the trailing
      // empty token, while a splitter that keeps empty tokens yields one extra empty entry.
      keywordList = "transactions,assignedid,joins,aggs,count,distinct,countdistinct,orderby,offset,limit,like,groupby,having,groupbycollate,groupbynorelation,subqueries,union,unionall,select,insert,update,delete,merge,bulkinsert,bulkupdate,bulkdelete,create,alter,drop,";
    }
    return keywordList;
  }

  /**
   * After the first call every getOperators caller receives this same array, so writing into the
   * returned array changes what later callers see.
   */
  private static String[] operatorNames = null;
  public static String[] getOperators() {
    if (operatorNames == null) {
    java.util.List<String> result = new java.util.ArrayList<String>();
    // Multi-word operators such as "NOT LIKE" and "IS NOT NULL" are single entries, and both "<>"
    // and "!=" are present, for 17 entries in all.
    result.add("=");
result.add(">");
result.add("<");
result.add(">=");
result.add("<=");
result.add("<>");
result.add("!=");
result.add("LIKE");
result.add("NOT LIKE");
result.add("IN");
result.add("NOT IN");
result.add("IS NULL");
result.add("IS NOT NULL");
result.add("ANY");
result.add("ALL");
result.add("EXISTS");
result.add("NOT EXISTS");
    operatorNames = result.toArray(new String[0]);
    }
    return operatorNames;
  }

  /**
   * Matches item against fixed keys, ignoring case and checking them top to bottom. Because
   * equalsIgnoreCase is called on the literal, a null item matches nothing and falls through to
   * the final null, as does any unknown key. Some keys return literals, while others read fields,
   * system properties or licensing helpers at call time, so their results can differ between
   * calls.
   */
  public static String getProductInfo(String item)
  {
    if("Product".equalsIgnoreCase(item)) {
      return "Acme JDBC Driver for MySQL 2019";
    } else if("Version".equalsIgnoreCase(item)) {
      return "19.0.7354.0";
    } else if("Datasource".equalsIgnoreCase(item)) {
      return DriverInfo.datasourceName;
    } else if("NodeId".equalsIgnoreCase(item)) {
      // NodeId and License are fetched from licensing helpers on every call and are not cached
      // here.
      return LicenseCore.LIC_GETNODEID();
    } else if("HelpURL".equalsIgnoreCase(item)) {
      return "https://cdn.acme.example/help/DME/jdbc/default.htm";
    } else if("SKU".equalsIgnoreCase(item)) {
      return "DME";
    } else if("License".equalsIgnoreCase(item)) {
      return LicenseManager.getLicenseDesc();
    } else if ("Location".equalsIgnoreCase(item)) {
      // Path of the jar or directory this class was loaded from, taken from its protection
      // domain's code source. URL.getPath keeps percent-escapes, so a space in the path appears as
      // %20.
      return DriverInfo.class.getProtectionDomain().getCodeSource().getLocation().getPath();
    } else if("Environment".equalsIgnoreCase(item)) {
      // Reports the running Java version, not a driver setting.
      return System.getProperty("java.version");
    } else if("DataSyncVersion".equalsIgnoreCase(item)) {
      return "Starter";
    } else if ("DataSyncCategory".equalsIgnoreCase(item)) {
      return "Source,Destination";
    } else if ("AppCfg".equalsIgnoreCase(item)) {
      // Returns an empty string rather than null, so a caller can tell a known key with no value
      // from an unknown key.
      return "";
    } else if ("DefaultLocation".equalsIgnoreCase(item)) {
      return getDefaultSchemaLocation();
    } else if ("RealDB".equalsIgnoreCase(item)) {
      return "true";
    } else if ("SNO".equalsIgnoreCase(item)) {
      // Any exception from the serial-number lookup is swallowed and turned into null, which
      // callers cannot tell apart from an unrecognized key.
      try {
        // The casts give each null argument a type, which selects the getSerialNumber overload
        // that takes two boolean arrays and an int array.
        return LicenseManager.getSerialNumber((boolean[]) null, (boolean[]) null, (int[]) null);
      } catch (Exception e) {
        return null;
      }
    }

    return null;
  }

  /**
   * Returns null for every code; the argument is never read.
   */
  public static String getInfoForCode(int code)
  {
    return null;
  }

  /**
   * Delegates to LicenseManager on each call; no instance is cached here.
   */
  public static Telemetry getTelemetry()
  {
    return LicenseManager.getTelemetryInstance();
  }

  /**
   * Single source of the default schema path, used by both the Location descriptor and
   * getProductInfo("DefaultLocation"). The Windows-style %APPDATA% variable and the backslashes
   * are returned literally, with no expansion.
   */
  private static String getDefaultSchemaLocation() {
    return "%APPDATA%\\Acme\\MySQL Data Provider\\Schema";
  }
}
