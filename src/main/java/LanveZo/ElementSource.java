package LanveZo;

/**
 * What an element copies its state from.
 */
public interface ElementSource {

  ValueHolder<Payload> getPayload();
}
