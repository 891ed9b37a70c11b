package LanveZo;

/**
 * The columns of a table.
 */
public class ColumnSet {
    private final ColumnMetadata[] columns;

    public ColumnSet(ColumnMetadata[] columns) {
        this.columns = columns;
    }

    public ColumnMetadata[] getColumns() {
        return this.columns;
    }
}
