package LanveZo;

import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * The state of one logged-in session: capabilities, server variables, the collation table and
 * the charsets and time zone in use.
 */
public class ConnectionInfo {
	private int clientFlags;
	private int serverCapabilities;
	private String serverVersion;
	private MySqlConnection connection;
	private final Map<String, String> variables = new HashMap<String, String>();
	private final Map<Integer, String> charsets = new HashMap<Integer, String>();
	private String connectionCharset;
	private String resultsCharset;
	private TimeZone timeZone;
	private String database;

	public void setClientFlags(int flags) {
		this.clientFlags = flags;
	}

	public int getClientFlags() {
		return clientFlags;
	}

	public void setServerCapabilities(int capabilities) {
		this.serverCapabilities = capabilities;
	}

	public void setServerVersion(String version) {
		this.serverVersion = version;
	}

	public int getServerCapabilities() {
		return serverCapabilities;
	}

	public String getServerVersion() {
		return serverVersion;
	}

	MySqlConnection getConnection() {
		return connection;
	}

	void setConnection(MySqlConnection connection) {
		this.connection = connection;
	}

	/** Lets go of the transport; the session cannot send any more. */
	public void release() {
		connection = null;
	}

	public void setVariable(String name, String value) {
		variables.put(name.toLowerCase(), value);
	}

	public String getVariable(String name) {
		return variables.get(name.toLowerCase());
	}

	/** Records the character set of a collation id (from SHOW COLLATION). */
	public void addCharset(int id, String name) {
		charsets.put(Integer.valueOf(id), name);
	}

	public String getCharsetName(int id) {
		return charsets.get(Integer.valueOf(id));
	}

	/** The character set of a collation id; an id not (yet) known is read as utf8mb4. */
	public CharsetInfo getCharsetByIndex(int id) {
		String name = (id == 63) ? "binary" : getCharsetName(id);
		return new CharsetInfo(name == null ? "utf8mb4" : name);
	}

	public void setConnectionCharset(String name) {
		this.connectionCharset = name;
	}

	public void setResultsCharset(String name) {
		this.resultsCharset = name;
	}

	/** The Java charset of the connection's character set; UTF-8 until one is set. */
	public Charset getCharset() {
		if (connectionCharset == null || connectionCharset.length() == 0) {
			return CharacterSets.DEFAULT_CHARSET;
		}
		return Charset.forName(new CharsetInfo(connectionCharset).getJavaEncoding());
	}

	/** The server's time zone (system_time_zone); a name Java does not know keeps the default. */
	public void setTimeZone(String name) {
		TimeZone zone = (name == null) ? null : TimeZone.getTimeZone(name);
		if (zone != null && (zone.getID().equals(name) || !zone.getID().equals("GMT"))) {
			this.timeZone = zone;
		}
	}

	/** A new calendar in the server's time zone. */
	public Calendar getCalendar() {
		return (timeZone == null) ? Calendar.getInstance() : Calendar.getInstance(timeZone);
	}

	public void setDatabase(String database) {
		this.database = database;
	}
}
