package LanveZo;

/**
 * The metadata of a table.
 */
public interface TableMetadata {

  PropertyReader getReader();
}
