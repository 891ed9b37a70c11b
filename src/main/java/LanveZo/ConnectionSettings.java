package LanveZo;

/**
 * The settings of a driver connection.
 */
public interface ConnectionSettings {
}
