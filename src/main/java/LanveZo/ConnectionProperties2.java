package LanveZo;

/**
 * The settings of a live connection, by name (names ignore case).
 */
public interface ConnectionProperties2 {
	/** The value, or null when the setting is not set. */
	String getProperty(String name);

	/** The names of the settings that are set. */
	String[] getPropertyNames();
}
