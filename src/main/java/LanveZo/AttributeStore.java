package LanveZo;

/**
 * Named string attributes, such as those of a web session.
 */
interface AttributeStore {
  String[] getAttributeNames();

  String getAttribute(String name);

  void setAttribute(String name, String value);
}
