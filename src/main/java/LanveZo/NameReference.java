package LanveZo;

/**
 * A reference to a named object of a query tree: its schema parts, name, binding and owner.
 */
public interface NameReference {

  SchemaObject getCatalogObject();

  SchemaObject getSchemaObject();

  String getName();

  Guid getGuid();

  String getBindableAddress();

  String getAlias();

  DataProvider getProvider();

  Object getSource();

  Object getTarget();

  boolean isPseudoColumn();

  /** True when there is no name to bind from. */
  boolean isEmpty();

  Object getOwner();
}
