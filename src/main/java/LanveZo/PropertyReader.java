package LanveZo;

/**
 * Reads named properties; an unknown name gives null.
 */
public interface PropertyReader {

  String getProperty(String name);
}
