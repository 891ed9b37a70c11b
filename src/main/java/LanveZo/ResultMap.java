package LanveZo;

/**
 * A result handed to the caller.
 */
public interface ResultMap {
}
