package LanveZo;

/**
 * One layer of a driver connection's layer chain, from the top layer down.
 */
public interface ConnectionLayer {

  /** The layer below this one, or null at the bottom. */
  ConnectionLayer getNext() throws Exception;
}
