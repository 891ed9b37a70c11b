/*
 * Immutable record of one column pair in a foreign key. It stores the referenced side's catalog,
 * schema, table and column first, then the referencing side's, plus both constraint names.
 * ForeignKeyCollector gathers these in read order.
 */
package LanveZo;

/**
 * A foreign-key column and the key column it references.
 */
public class ForeignKeyInfo {
    /**
     * The referenced* fields describe the column being pointed at. All values are stored exactly
     * as passed, with no null or empty checks.
     */
    private final String referencedCatalog;
    private final String referencedSchema;
    private final String referencedTable;
    private final String referencedColumn;
    private final String catalog;
    private final String schema;
    private final String table;
    private final String column;
    private final String primaryKeyName;
    private final String foreignKeyName;

    /**
     * Argument order matters: the referenced side comes first, then the referencing side. Since
     * every stored argument is a String, swapping two of them compiles and silently returns wrong
     * getters.
     */
    public ForeignKeyInfo(String referencedCatalog, String referencedSchema, String referencedTable, String referencedColumn, String catalog, String schema, String table, String column, String primaryKeyName, String foreignKeyName, int deferrability) {
        this.referencedCatalog = referencedCatalog;
        this.referencedSchema = referencedSchema;
        this.referencedTable = referencedTable;
        this.referencedColumn = referencedColumn;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.primaryKeyName = primaryKeyName;
        this.foreignKeyName = foreignKeyName;
    }

    public String getReferencedCatalog() {
        return this.referencedCatalog;
    }

    public String getReferencedSchema() {
        return this.referencedSchema;
    }

    public String getReferencedTable() {
        return this.referencedTable;
    }

    public String getReferencedColumn() {
        return this.referencedColumn;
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

    public String getColumn() {
        return this.column;
    }

    public String getPrimaryKeyName() {
        return this.primaryKeyName;
    }

    public String getForeignKeyName() {
        return this.foreignKeyName;
    }
}
