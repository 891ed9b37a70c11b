package LanveZo;

/**
 * The data a session is opened with.
 */
public interface SessionData {
}
