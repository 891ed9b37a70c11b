package LanveZo;

/**
 * A reply read from a server (see ResponseHandler).
 */
public interface ReplyMessage {
}
