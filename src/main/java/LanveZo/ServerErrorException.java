package LanveZo;

/**
 * The server's error 1053 (server shutdown in progress). It is kept apart from
 * DataContextException so callers can tell it from an ordinary SQL error.
 */
public class ServerErrorException extends Exception {

	private final String source;

	public ServerErrorException(String source, String message) {
		super(message);
		this.source = source;
	}

	public String getSource() {
		return source;
	}
}
