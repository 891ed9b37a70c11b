package LanveZo;

/**
 * A table of a data source schema.
 */
public interface TableNode extends SchemaObject {

  SchemaObject getParentSchema();

  String getTableName();

  /** The address the table is bound at in its source. */
  String getTableAddress();

  TableMetadata getMetadata();
}
