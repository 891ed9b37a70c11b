package LanveZo;

/**
 * An object of a data source schema (catalog, schema, table, ...).
 */
public interface SchemaObject {
}
