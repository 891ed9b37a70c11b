package LanveZo;

/**
 * A schema and the catalog it belongs to.
 */
public class SchemaInfo {
    private final String catalog;
    private final String schema;
    private final String description;

    public SchemaInfo(String catalog, String schema, String description) {
        this.catalog = catalog;
        this.schema = schema;
        this.description = description;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getDescription() {
        return this.description;
    }
}
