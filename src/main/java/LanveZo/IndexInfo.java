/*
 * Immutable entry for one column of one table index, as a connection reports it. IndexInfoList
 * narrows lists of these by schema or by table name.
 */
package LanveZo;

import java.util.Map;

/**
 * One column of an index of a table.
 */
public class IndexInfo {
    private final String catalog;
    private final String schema;
    private final String table;
    private final String indexName;
    private final String columnName;
    /**
     * unique and primary are independent flags; the class never derives one from the other.
     */
    private final boolean unique;
    private final boolean primary;
    private final int type;
    private final String sortOrder;
    /**
     * The column's position within its index, stored as supplied by the caller.
     */
    private final int ordinalPosition;

    /**
     * Arguments are stored as given, without checks. Type and sortOrder pass through
     * uninterpreted, so their meaning comes from whoever builds the entry.
     */
    public IndexInfo(String catalog, String schema, String table, String indexName, String columnName, boolean unique, boolean primary, int type, String sortOrder, int ordinalPosition, Map<String, String> properties) {
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.indexName = indexName;
        this.columnName = columnName;
        this.unique = unique;
        this.primary = primary;
        this.type = type;
        this.sortOrder = sortOrder;
        this.ordinalPosition = ordinalPosition;
    }

    public String getCatalog() {
        return this.catalog;
    }

    public String getSchema() {
        return this.schema;
    }

    public String getTable() {
        return this.table;
    }

    public String getIndexName() {
        return this.indexName;
    }

    public String getColumnName() {
        return this.columnName;
    }

    public boolean isUnique() {
        return this.unique;
    }

    public boolean isPrimary() {
        return this.primary;
    }

    public int getType() {
        return this.type;
    }

    public String getSortOrder() {
        return this.sortOrder;
    }

    public int getOrdinalPosition() {
        return this.ordinalPosition;
    }
}
