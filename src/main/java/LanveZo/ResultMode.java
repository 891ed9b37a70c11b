package LanveZo;

/**
 * What a static result source gives: None is no result at all.
 */
public enum ResultMode {
  None
}
