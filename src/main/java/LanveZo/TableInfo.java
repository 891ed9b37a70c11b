/*
 * Holds the fixed description of one table or view: catalog, schema, name, type and description
 * are set once in the constructor and only read back through getters, while extra named properties
 * are looked up in the map the caller passes in.
 */
package LanveZo;

import java.util.Map;

/**
 * A table or view: where it lives, its name and type ("TABLE" or "VIEW"), and extra properties.
 */
public class TableInfo {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String description;
    private final Map<String, String> properties;

    public TableInfo(String catalog, String schema, String name, String type, String description, String definition, boolean system, Map<String, String> properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
        this.properties = properties;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getName() {
        return this.name;
    }

    public String getType() {
        return this.type;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * The name is looked up exactly as given, so its case must match the map's keys; when no map
     * was given, every property reads as null.
     */
    public String getProperty(String name) {
        return this.properties == null ? null : this.properties.get(name);
    }
}
