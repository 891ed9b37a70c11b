package LanveZo;

/**
 * Receives the result of a protocol exchange (see ResponseHandler).
 */
public interface ResultSink {
}
