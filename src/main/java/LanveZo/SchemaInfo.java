package LanveZo;

/**
 * A schema and the catalog it belongs to.
 */
public class SchemaInfo {
    private final String catalog;
    private final String schema;

    public SchemaInfo(String catalog, String schema, String description) {
        this.catalog = catalog;
        this.schema = schema;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }
}
