package LanveZo;

/**
 * Options a connection hands to its network layer.
 */
public interface ConnectionOptions {
}
