package LanveZo;

/**
 * The data an element of a statement tree carries.
 */
public interface Payload {
}
