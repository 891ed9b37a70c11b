package LanveZo;

/**
 * A session opened on a metadata provider node.
 */
public class SessionHandle {
}
