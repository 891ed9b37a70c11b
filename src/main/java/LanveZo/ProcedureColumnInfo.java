/*
 * Holds the metadata of one procedure parameter as read-only values: the constructor fills every
 * field once and the getters return them unchanged. The properties map carries anything beyond the
 * fixed fields, and getProperty reads from it by name.
 */
package LanveZo;

import java.util.Map;

/**
 * A parameter of a stored procedure; direction 1 is IN, 2 INOUT, 4 OUT and 5 the return value.
 */
public class ProcedureColumnInfo {
    private final int ordinal;
    private final String catalog;
    private final String schema;
    private final String procedureName;
    private final String columnName;
    /**
     * One of the direction codes above; this class does not check the value.
     */
    private final int direction;
    private final int dataType;
    /**
     * Precision and length are kept separately, as given; neither is worked out from the other
     * here.
     */
    private final int precision;
    private final int length;
    private final boolean nullable;
    private final boolean required;
    private final String dataTypeName;
    private final String description;
    /**
     * Stored as passed in, with no copy, so later changes the caller makes to the map show through
     * getProperty; it may be null.
     */
    private final Map<String, String> properties;

    /**
     * Every field is final and is set only here, taken as given with no checks.
     */
    public ProcedureColumnInfo(int ordinal, String name, String catalog, String schema, String procedureName, String columnName, int direction, int dataType, int sqlType, int precision, int length, boolean nullable, boolean required, String dataTypeName, String description, Map<String, String> properties) {
        this.ordinal = ordinal;
        this.catalog = catalog;
        this.schema = schema;
        this.procedureName = procedureName;
        this.columnName = columnName;
        this.direction = direction;
        this.dataType = dataType;
        this.precision = precision;
        this.length = length;
        this.nullable = nullable;
        this.required = required;
        this.dataTypeName = dataTypeName;
        this.description = description;
        this.properties = properties;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getProcedureName() {
        return this.procedureName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public int getDirection() {
        return this.direction;
    }

    public int getDataType() {
        return this.dataType;
    }

    public String getDataTypeName() {
        return this.dataTypeName;
    }

    public int getPrecision() {
        return this.precision;
    }

    public int getLength() {
        return this.length;
    }

    /** The constructor takes no scale, so it is 0. */
    public int getScale() {
        return 0;
    }

    public boolean isNullable() {
        return this.nullable;
    }

    public boolean isRequired() {
        return this.required;
    }

    public String getDescription() {
        return this.description;
    }

    /** The extended property of that name, or null. */
    public String getProperty(String name) {
        // A null map gives null for every name, and so does a name with no entry, so a null result
        // cannot tell the two cases apart.
        return this.properties == null ? null : this.properties.get(name);
    }
}
