/*
 * Supplies the connector's catalogue of connection properties: a fixed table of names, labels,
 * value types, defaults, allowed choices, help text, categories, flags and display hints, plus an
 * edition check that accepts only the name "connector". The table is built on the first call to
 * getPropertyDefinitions and kept in a static field. Every later call returns that same array
 * instead of building a new one. One shared instance is created when the class is initialized and
 * stored in INSTANCE, typed as ConnectionPropertyBase, so holders of that reference reach both
 * overrides through the base type.
 */
package LanveZo;

/**
 * Supplies the base class's two overridden hooks: an edition-name test and the property table. It
 * keeps no per-instance state. The table lives in a static field, so every instance, including the
 * one in INSTANCE, hands out the same array once it has been built. The class has no access
 * modifier, so only code in the LanveZo package can name it directly. Code outside the package
 * reaches this behaviour only through a ConnectionPropertyBase reference.
 */
class ConnectionProperties extends ConnectionPropertyBase {

    /**
     * Shared instance, created once when the class is initialized. It is declared with the base
     * type, so code holding it calls isEdition and getPropertyDefinitions through
     * ConnectionPropertyBase and lands in the overrides below. Creating it does not build the
     * property table. The array is still null at that point and is filled only when
     * getPropertyDefinitions is first called. The field is protected and not final, so it is
     * visible to subclasses and to other classes in LanveZo.
     */
    protected static ConnectionPropertyBase INSTANCE = new ConnectionProperties();
    /**
     * Cached property table shared by every instance because the field is static. It stays null
     * until the first getPropertyDefinitions call fills it, and from then on it holds the single
     * array that all callers receive. Nothing in this class resets it to null or rebuilds it. The
     * array itself is returned rather than a copy, so a change a caller makes to one of its
     * elements is seen by every later caller. That includes changes to a default or a description.
     */
    private static String[] propertyValues;

    /**
     * Tells whether a given edition name belongs to this property set. The comparison is against
     * the single literal "connector" and ignores case, so "connector", "Connector" and "CONNECTOR"
     * all return true. "connectors", " connector" with a leading space, and the empty string all
     * return false. No trimming or other normalization of the argument happens first.
     */
    @Override
    protected boolean isEdition(String name) {
        // The literal is the receiver, so a null name cannot throw here. String.equalsIgnoreCase
        // returns false for a null argument, so isEdition(null) is simply false. Because case is
        // ignored character by character, the lengths must still match exactly: a value with
        // surrounding whitespace is rejected, as is one with any extra suffix.
        return "connector".equalsIgnoreCase(name);
    }

    /**
     * Returns the flat table of property definitions, building it lazily on the first call.
     * Callers get back the same array object each time, so the second call costs only the null
     * test below. Each definition occupies twelve consecutive strings. The number of properties is
     * therefore the array length divided by twelve, and property k begins at index 12 * k. Code
     * that walks the table has to step in twelves, and the table must stay an exact multiple of
     * twelve long.
     */
    @Override
    protected String[] getPropertyDefinitions() {
        // The null test makes construction happen once. The first call sees null, builds the array
        // and stores it. Every later call skips straight to the return with the stored reference.
        // Because the field is static, the building done through one instance also serves every
        // other instance. The cached table is never replaced once set, so changes to the literal
        // below take effect only for a freshly loaded class.
        if (propertyValues == null) {
            // Record layout, per twelve strings: name, display label, type ("String", "boolean" or
            // "int" here), default, comma-separated choices, description, a flag that is "true"
            // for Database, Password, Port, Server and User, category, a flag that is "true" above
            // the hidden block and "false" below it, a further flag, a flag that is "true" for the
            // five visible password entries, and space-separated hints such as ORDINAL=n,
            // CATORDINAL=n, VARIANT, PASSWORD or MULTILINE. For example, FirewallType is record 5,
            // starting at index 60; its default "NONE" sits at 63 and its choices
            // "NONE,TUNNEL,SOCKS4,SOCKS5" at 64. Records ignore source line breaks, and adding or
            // dropping one string shifts every later record.
            propertyValues = new String[]{

                    "Characterset", "Characterset", "String", "", "", "The default client character set used by the provider. For example, 'utf8'.", "false", "",

                    "true", "false", "false", "", "Database", "Database", "String", "", "", "The name of the MySQL database.", "true", "Authentication",
                    "true", "false", "false", "CATORDINAL=1 ORDINAL=7",

                    "FirewallPassword", "Firewall Password", "String", "", "", "A password used to authenticate to a proxy-based firewall.", "false",
                    "Firewall", "true", "false", "true", "VARIANT PASSWORD ORDINAL=4",

                    "FirewallPort", "Firewall Port", "String", "", "", "The TCP port for a proxy-based firewall.", "false", "Firewall", "true", "false",
                    "false", "VARIANT ORDINAL=5",

                    "FirewallServer", "Firewall Server", "String", "", "", "The name or IP address of a proxy-based firewall.", "false", "Firewall",
                    "true", "false", "false", "VARIANT ORDINAL=2",

                    "FirewallType", "Firewall Type", "String", "NONE", "NONE,TUNNEL,SOCKS4,SOCKS5", "The protocol used by a proxy-based firewall.",
                    "false", "Firewall", "true", "false", "false", "VARIANT ORDINAL=1",

                    "FirewallUser", "Firewall User", "String", "", "", "The user name to use to authenticate with a proxy-based firewall.", "false",
                    "Firewall", "true", "false", "false", "ORDINAL=3",

                    "IntegratedSecurity", "Integrated Security", "boolean", "False", "", "Whether or not to authenticate with Windows authentication.",
                    "false", "", "true", "false", "false", "RSBN CATORDINAL=1 ORDINAL=6",

                    "Location", "Location", "String", "", "", "A path to the directory that contains the schema files defining tables, views, and " +
                    "stored procedures.", "false", "Schema", "true", "false", "false", "DEFAULT FOLDERSELECTOR",

                    "MaxLogFileCount", "Max Log File Count", "String", "", "", "A string specifying the maximum file count of log files. When the limit " +
                    "is hit, a new log is created in the same folder with the date and time appended to the end and the oldest log file will be " +
                    "deleted.", "false", "Logging", "true", "false", "false", "",

                    "MaxLogFileSize", "Max Log File Size", "String", "100MB", "", "A string specifying the maximum size in bytes for a log file (for " +
                    "example, 10 MB). When the limit is hit, a new log is created in the same folder with the date and time appended to the end.",
                    "false", "Logging", "true", "false", "false", "",

                    "MaxRows", "Max Rows", "String", "-1", "", "Limits the number of rows returned rows when no aggregation or group by is used in " +
                    "the query. This helps avoid performance issues at design time.", "false", "", "true", "false", "false", "",

                    "Other", "Other", "String", "", "", "These hidden properties are used only in specific use cases.", "false", "", "true", "false",
                    "false", "",

                    "Password", "Password", "String", "", "", "The password required for authentication with the MySQL server.", "true",
                    "Authentication", "true", "false", "true", "PASSWORD CATORDINAL=1 ORDINAL=5",

                    "Port", "Port", "String", "3306", "", "The port of the MySQL server. Supports cluster servers, for example: '3306, 3307', the " +
                    "number of the port should match with Servers.", "true", "Authentication", "true", "false", "false",
                    "CATORDINAL=1 ORDINAL=3",

                    "QueryPassthrough", "Query Passthrough", "boolean", "true", "", "This option passes the query to the MySQL server as is.", "false",
                    "", "true", "false", "false", "",

                    "Readonly", "Readonly", "boolean", "false", "", "You can use this property to enforce read-only access to MySQL from the " +
                    "provider.", "false", "", "true", "false", "false", "",

                    "Server", "Server", "String", "", "", "The host name or IP address of the server. Supports cluster servers, for example " +
                    "'192.168.0.1,192.168.0.2'.", "true", "Authentication", "true", "false", "false", "CATORDINAL=1 ORDINAL=2",


                    // SSH
                    "SSHClientCert", "SSH Client Cert", "String", "", "", "The SSH client certificate store for SSH Client Authentication.", "false",
                    "SSH", "true", "false", "false", "CATORDINAL=4 ORDINAL=1 MULTILINE",

                    "SSHClientCertPassword", "SSH Client Cert Password", "String", "", "", "The password for the SSH client certificate.", "false", "SSH",
                    "true", "false", "true", "CATORDINAL=4 ORDINAL=3 PASSWORD",

                    "SSHClientCertSubject", "SSH Client Cert Subject", "String", "*", "", "The subject of the SSH client certificate.", "false", "SSH",
                    "true", "false", "false", "CATORDINAL=4 ORDINAL=4",

                    "SSHClientCertType", "SSH Client Cert Type", "String", "", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB,PEMKEY_FILE,PEMKEY_BLOB," +
                    "PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE,XMLFILE,XMLBLOB", "The type of key store " +
                    "containing the SSH client certificate.", "false", "SSH", "true", "false", "false", "CATORDINAL=4 ORDINAL=2",

                    "SSHPassword", "SSH Password", "String", "", "", "The SSH password.", "false", "SSH", "true", "false", "true",
                    "CATORDINAL=1 ORDINAL=7 PASSWORD",

                    "SSHPort", "SSH Port", "String", "22", "", "The SSH port.", "false", "SSH", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",

                    "SSHServer", "SSH Server", "String", "", "", "The SSH server.", "false", "SSH", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",

                    "SSHServerFingerPrint", "SSH Server Finger Print", "String", "", "", "The SSH server fingerprint.", "false", "SSH", "true", "false",
                    "false", "CATORDINAL=1 ORDINAL=7",

                    "SSHUser", "SSH User", "String", "", "", "The SSH user.", "false", "SSH", "true", "false", "false", "CATORDINAL=1 ORDINAL=7",


                    "SSLClientCert", "SSL Client Cert", "String", "", "", "The TLS/SSL client certificate store for SSL Client Authentication (2-way " +
                    "SSL).", "false", "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=1 MULTILINE",

                    "SSLClientCertPassword", "SSL Client Cert Password", "String", "", "", "The password for the TLS/SSL client certificate.",
                    "false", "SSL", "true", "false", "true", "CATORDINAL=4 ORDINAL=3 PASSWORD",

                    "SSLClientCertSubject", "SSL Client Cert Subject", "String", "*", "", "The subject of the TLS/SSL client certificate.", "false",
                    "SSL", "true", "false", "false", "CATORDINAL=4 ORDINAL=4",

                    "SSLClientCertType", "SSL Client Cert Type", "String", "", "USER,MACHINE,PFXFILE,PFXBLOB,JKSFILE,JKSBLOB," +
                    "PEMKEY_FILE,PEMKEY_BLOB,PUBLIC_KEY_FILE,PUBLIC_KEY_BLOB,SSHPUBLIC_KEY_FILE,SSHPUBLIC_KEY_BLOB,P7BFILE,PPKFILE," +
                    "XMLFILE,XMLBLOB", "The type of key store containing the TLS/SSL client certificate.", "false", "SSL", "true",
                    "false", "false", "CATORDINAL=4 ORDINAL=2",

                    "SSLServerCert", "SSL Server Cert", "String", "", "", "The certificate to be accepted from the server when connecting using TLS/SSL.",
                    "false", "", "true", "false", "false", "MULTILINE",

                    "Tables", "Tables", "String", "", "", "This property restricts the tables reported to a subset of the available tables. For " +
                    "example, Tables=TableA,TableB,TableC.", "false", "Schema", "true", "false", "false", "VARIANT",

                    "Timeout", "Timeout", "int", "30", "", "The value in seconds until the connection timeout error is thrown.", "false", "", "true",
                    "false", "false", "VARIANT",

                    "User", "User", "String", "", "", "The user to authenticate when connecting to MySQL.", "true", "Authentication", "true", "false",
                    "false", "CATORDINAL=1 ORDINAL=4",

                    "UseSSH", "Use SSH", "boolean", "false", "", "Use SSH.", "false", "SSH", "true", "false", "false", "",

                    "UseSSL", "Use SSL", "boolean", "false", "", "This field sets whether SSL is enabled.", "false", "Authentication", "true", "false",
                    "false", "",

                    "Verbosity", "Verbosity", "String", "1", "", "The verbosity level that determines the amount of detail included in the log file.",
                    "false", "Logging", "true", "false", "false", "VARIANT",

                    "Views", "Views", "String", "", "", "Restricts the views reported to a subset of the available tables. For example, " +
                    "Views=ViewA,ViewB,ViewC.", "false", "Schema", "true", "false", "false", "VARIANT",

                    "ZeroDatesToNull", "Zero Dates To Null", "boolean", "True", "", "Whether or not to return Date and DateTime values consisting of all " +
                    "zeros as NULL.", "false", "", "true", "false", "false", "",


                    // Hidden properties
                    "Logfile", "Logfile", "String", "", "", "", "false", "Logging", "false", "false", "false", "VARIANT FILESELECTOR",
                    "RTK", "RTK", "String", "", "", "", "false", "", "false", "false", "false", "VARIANT",
                    "AllowLoadLocalInfile", "Allow Load Local Infile", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "AllowLocalInfile", "Allow Local Infile", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "AllowReadOnlyColumnsInUpdate", "Allow Read Only Columns In Update", "boolean", "false", "", "", "false", "", "false", "false",
                    "false", "",
                    "AutoCache", "Auto Cache", "boolean", "false", "", "", "false", "Caching", "false", "false", "false", "",
                    "BooleanAsBit", "Boolean As Bit", "boolean", "True", "", "", "false", "", "false", "false", "false", "",
                    "BooleanColumnSize", "Boolean Column Size", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "CacheCommandTimeout", "Cache Command Timeout", "String", "300", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheConnection", "Cache Connection", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheDriver", "Cache Driver", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheLocation", "Cache Location", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheMetadata", "Cache Metadata", "boolean", "false", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheOptions", "Cache Options", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheProvider", "Cache Provider", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheSchema", "Cache Schema", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheStatusConnection", "Cache Status Connection", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheStatusProvider", "Cache Status Provider", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheTolerance", "Cache Tolerance", "String", "600", "", "", "false", "Caching", "false", "false", "false", "",
                    "CacheTransactionSize", "Cache Transaction Size", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "CallbackURL", "Callback URL", "String", "", "", "", "false", "OAuth", "false", "false", "false", "",
                    "Charset", "Charset", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "CheckPromptMode", "Check Prompt Mode", "boolean", "True", "", "", "false", "", "false", "false", "false", "",
                    "Class", "Class", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ClientCulture", "Client Culture", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ConnectTimeout", "Connect Timeout", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ContentBidiFormatStr", "Content Bidi Format Str", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ConvertDatetimeToGMT", "Convert Datetime To GMT", "boolean", "", "", "", "false", "", "false", "false", "false", "",
                    "Culture", "Culture", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DateStringFormat", "Date String Format", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DateTimeStringFormat", "Date Time String Format", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DefaultColumnSize", "Default Column Size", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DefaultDecimalPrecision", "Default Decimal Precision", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DefaultDecimalScale", "Default Decimal Scale", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DefaultFetchSize", "Default Fetch Size", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DefaultTimestampScale", "Default Timestamp Scale", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "DisableTelemetry", "Disable Telemetry", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "Driver", "Driver", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "EmptyDateValue", "Empty Date Value", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "EnableLooseCriteriaEvaluation", "Enable Loose Criteria Evaluation", "boolean", "false", "", "", "false", "", "false", "false",
                    "false", "",
                    "EnableMultipeSyncs", "Enable Multipe Syncs", "boolean", "false", "", "", "false", "", "false", "false", "false", "",
                    "EnablePowerBICriteriaModifier", "Enable Power BI Criteria Modifier", "boolean", "false", "", "", "false", "", "false", "false",
                    "false", "",
                    "EncAlgo", "Enc Algo", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "EncIV", "Enc IV", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "EncKey", "Enc Key", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "EncKeyLen", "Enc Key Len", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ExcludeEmbeddedSchemas", "Exclude Embedded Schemas", "String", "False", "", "", "false", "", "false", "false", "false", "",
                    "ExecuteStoredProcForSchema", "Execute Stored Proc For Schema", "String", "True", "", "", "false", "", "false", "false", "false", "",
                    "FullTextSearchMode", "Full Text Search Mode", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "HideConnectionStringInLog", "Hide Connection String In Log", "boolean", "false", "", "", "false", "", "false", "false", "false", "",
                    "IgnoreTypeErrors", "Ignore Type Errors", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "IgnoreTypes", "Ignore Types", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "IncludeSynonyms", "Include Synonyms", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "Jar", "Jar", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "JdbcDriverClassName", "Jdbc Driver Class Name", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "JdbcURL", "Jdbc URL", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "LogPrefix", "Log Prefix", "String", "", "", "", "false", "Logging", "false", "false", "false", "",
                    "MaxKeyColumnSize", "Max Key Column Size", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "MaxPrecision", "Max Precision", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "MaxThreads", "Max Threads", "String", "5", "", "", "false", "", "false", "false", "false", "",
                    "MetadataBidiFormatStr", "Metadata Bidi Format Str", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "MinimumDateTime", "Minimum Date Time", "boolean", "", "", "", "false", "", "false", "false", "false", "",
                    "OAuthTokenLeaseTime", "OAuth Token Lease Time", "int", "0", "", "", "false", "", "false", "false", "false", "MULTILINE",
                    "OdaDriverClass", "Oda Driver Class", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "OdaJndiName", "Oda Jndi Name", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "OdaPassword", "Oda Password", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "OdaPropertyConfigId", "Oda Property Config Id", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "OdaURL", "Oda URL", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "OdaUser", "Oda User", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "OEMKey", "OEM Key", "String", "", "", "", "false", "", "false", "false", "false", "VARIANT",
                    "Offline", "Offline", "boolean", "false", "", "", "false", "Caching", "false", "false", "false", "",
                    "PreferredDateFormats", "Preferred Date Formats", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "PreloadDataLocation", "Preload Data Location", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "Prompt", "Prompt", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ProviderCapabilities", "Provider Capabilities", "String", "All", "", "", "false", "", "false", "false", "false", "",
                    "PWD", "PWD", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "QueryCache", "Query Cache", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "RemarksReporting", "Remarks Reporting", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ReplaceInvalidDatesWithNull", "Replace Invalid Dates With Null", "boolean", "false", "", "", "false", "", "false", "false", "false", "",
                    "ReplaceInvalidTypesWithNull", "Replace Invalid Types With Null", "boolean", "false", "", "", "false", "", "false", "false", "false", "",
                    "ReplicateIgnoreDeletedErrors", "Replicate Ignore Deleted Errors", "boolean", "false", "", "", "false", "Caching", "false", "false", "false", "",
                    "ReplicateInterval", "Replicate Interval", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "ReplicateStartDate", "Replicate Start Date", "String", "", "", "", "false", "Caching", "false", "false", "false", "",
                    "ReturnCatalog", "Return Catalog", "boolean", "true", "", "", "false", "", "false", "false", "false", "",
                    "ReturnSchema", "Return Schema", "boolean", "true", "", "", "false", "", "false", "false", "false", "",
                    "ReturnViewsAsTables", "Return Views As Tables", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "SchemaCacheDuration", "Schema Cache Duration", "String", "3600", "", "", "false", "", "false", "false", "false", "",
                    "SelectMethod", "Select Method", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "SetBigStringTryClob", "Set Big String Try Clob", "boolean", "", "", "", "false", "", "false", "false", "false", "",
                    "SSLCert", "SSL Cert", "String", "", "", "", "false", "", "false", "false", "false", "VARIANT MULTILINE",
                    "SupportAccessLinkedMode", "Support Access Linked Mode", "boolean", "True", "", "", "false", "", "false", "false", "false", "",
                    "SupportsCatalogsInTableDefinitions", "Supports Catalogs In Table Definitions", "boolean", "False", "", "", "false", "", "false", "false", "false", "",
                    "SupportsSchemasInTableDefinitions", "Supports Schemas In Table Definitions", "boolean", "False", "", "", "false", "", "false", "false", "false", "",
                    "ThrowsKeyNotFound", "Throws Key Not Found", "boolean", "", "", "", "false", "", "false", "false", "false", "",
                    "TimeStringFormat", "Time String Format", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "TransactionAsBatch", "Transaction As Batch", "boolean", "false", "", "", "false", "", "false", "false", "false", "",
                    "UID", "UID", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "URL", "URL", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "UseCacheInAccessLinkedMode", "Use Cache In Access Linked Mode", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "UseCursorFetch", "Use Cursor Fetch", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "Username", "Username", "String", "", "", "", "false", "", "false", "false", "false", "",
                    "ValidateStoredProcedureParameters", "Validate Stored Procedure Parameters", "String", "False", "", "", "false", "", "false", "false", "false", "",
                    };
        }
        // Hands back the cached array itself, not a copy. Callers share one instance, and its
        // length is always twelve strings per property. Boolean defaults in the table differ in
        // case, appearing as "True", "true", "False" or "false". Some boolean entries have an
        // empty default, such as ConvertDatetimeToGMT and ThrowsKeyNotFound, so a default can be
        // missing even when the type is boolean. Descriptions are empty for every entry in the
        // hidden block.
        return propertyValues;
    }
}
