package LanveZo;

/**
 * A live connection of the data-access layer.
 */
public interface ConnectionBase {
}
