package LanveZo;

/**
 * How a table listing is made: whether catalogs are expanded into their schemas, system tables
 * included, and the list sorted by name.
 */
public class TableQueryOptions {
  public boolean expandCatalogSchemas;
  public boolean includeSystemTables;
  public boolean sortTables;
}
