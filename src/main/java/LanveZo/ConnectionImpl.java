package LanveZo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A connection's settings as a name/value store that the caller fills; names ignore case. It
 * also owns the value converter of its connections.
 */
public class ConnectionImpl implements ConnectionProperties2, ConnectionBase, RecoveryStrategy {
	private final Map<String, String[]> properties = new LinkedHashMap<String, String[]>();
	private final ValueConverter converter = ValueConverter.DEFAULT.clone();

	public void setProperty(String name, String value) {
		properties.put(name.toLowerCase(), new String[] { name, value });
	}

	@Override
	public String getProperty(String name) {
		String[] entry = (name == null) ? null : properties.get(name.toLowerCase());
		return (entry == null) ? null : entry[1];
	}

	@Override
	public String[] getPropertyNames() {
		String[] names = new String[properties.size()];
		int i = 0;
		for (String[] entry : properties.values()) {
			names[i++] = entry[0];
		}
		return names;
	}

	public ValueConverter getConverter() {
		return converter;
	}

	/** The server version known for this connection ("ServerVersion"), or "0". */
	public String getServerVersionText() {
		String version = getProperty("ServerVersion");
		return (version == null) ? "0" : version;
	}

	/**
	 * A call is retried after a reopen only when the connection to the server was lost: the
	 * socket closed, or the server ended the session (killed, or shut down).
	 */
	@Override
	public boolean shouldRecover(Exception error, ParentContext context) {
		for (Throwable t = error; t != null; t = t.getCause()) {
			String message = String.valueOf(t.getMessage());
			if (t instanceof ServerErrorException || t instanceof java.io.IOException || message.contains("The connection has been closed.") || message.contains("Connection was killed")) {
				return true;
			}
		}
		return false;
	}
}
