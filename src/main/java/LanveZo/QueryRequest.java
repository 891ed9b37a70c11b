package LanveZo;

/**
 * A request to run a query, optionally on an open cursor (a result set whose prepared statement
 * is run again).
 */
public class QueryRequest {
    private final BatchQuery query;
    private final Object cursor;

    public QueryRequest(BatchQuery query) {
        this(query, null);
    }

    public QueryRequest(BatchQuery query, Object cursor) {
        this.query = query;
        this.cursor = cursor;
    }

    public BatchQuery getQuery() {
        return this.query;
    }

    public boolean hasCursor() {
        return this.cursor != null;
    }

    public Object getCursor() {
        return this.cursor;
    }
}
