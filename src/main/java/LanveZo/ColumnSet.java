package LanveZo;

/**
 * The columns of a table.
 */
public class ColumnSet {
    private ColumnMetadata[] columns;

    public ColumnSet() {
        this(new ColumnMetadata[0]);
    }

    public ColumnSet(ColumnMetadata[] columns) {
        this.columns = columns;
    }

    public ColumnMetadata[] getColumns() {
        return this.columns;
    }

    /** A copy of the columns. */
    public ColumnMetadata[] toArray() {
        return this.columns.clone();
    }

    public int size() {
        return this.columns.length;
    }

    public ColumnMetadata get(int index) {
        return this.columns[index];
    }

    public void add(ColumnMetadata column) {
        this.columns = java.util.Arrays.copyOf(this.columns, this.columns.length + 1);
        this.columns[this.columns.length - 1] = column;
    }

    public String getColumnName(int index) {
        return this.columns[index].getName();
    }

    /** The position of the column of that name (ignoring case), or -1; the table is not consulted. */
    public int indexOf(String name, String table) {
        for (int i = 0; i < this.columns.length; i++) {
            if (this.columns[i].getName().equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the columns whose SchemaName, TableName or ColumnName matches the pattern. Mode 5, the
     * one callers use, is LIKE; any other mode compares for equality, ignoring case.
     */
    public void filter(int mode, String pattern, String field) {
        java.util.List<ColumnMetadata> kept = new java.util.ArrayList<ColumnMetadata>();
        for (ColumnMetadata column : this.columns) {
            String value = field.equalsIgnoreCase("SchemaName") ? column.getSchema()
                    : field.equalsIgnoreCase("TableName") ? column.getTable() : column.getName();
            if (mode == 5 ? PatternMatcher.matches(value, StringUtil.toLikePattern(pattern)) : pattern.equalsIgnoreCase(value)) {
                kept.add(column);
            }
        }
        this.columns = kept.toArray(new ColumnMetadata[kept.size()]);
    }
}
