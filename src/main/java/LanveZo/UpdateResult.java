package LanveZo;

/**
 * The outcome of a statement that changes rows: the count, and for an INSERT the columns of the
 * target table and the last insert id.
 */
public class UpdateResult implements QueryOutcome {
    private final int rowsAffected;
    private final ColumnSet columns;
    private final String lastInsertId;

    public UpdateResult(int rowsAffected) {
        this(rowsAffected, null, null);
    }

    public UpdateResult(int rowsAffected, ColumnSet columns, String lastInsertId) {
        this.rowsAffected = rowsAffected;
        this.columns = columns;
        this.lastInsertId = lastInsertId;
    }

    @Override
    public int getUpdateCount() {
        return this.rowsAffected;
    }

    public String getLastInsertId() {
        return this.lastInsertId;
    }

    public ColumnMetadata[] getColumnMetadata() {
        return this.columns == null ? null : this.columns.getColumns();
    }
}
