/*
 * Holds one stored procedure's catalog, schema, name, type and description, set once by the
 * constructor and read back through getters; ProcedureInfoList filters these objects by field.
 */
package LanveZo;

import java.util.Map;

/**
 * A stored procedure: where it lives, its name and routine type.
 */
public class ProcedureInfo {
    private final String catalog;
    /**
     * ProcedureInfoList matches the SchemaName filter against this.
     */
    private final String schema;
    /**
     * ProcedureInfoList matches any filter field other than SchemaName or ProcedureType against
     * this name.
     */
    private final String name;
    /**
     * ProcedureInfoList matches the ProcedureType filter against this.
     */
    private final String type;
    private final String description;

    public ProcedureInfo(String catalog, String schema, String name, String type, String description, Map<String, String> properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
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
}
