package LanveZo;

/**
 * A request to run a query. Nothing in this back end prepares a statement on the server, so a
 * request never carries an open cursor (a result set whose prepared statement is run again).
 */
public class QueryRequest {
    private final BatchQuery query;

    public QueryRequest(BatchQuery query) {
        this.query = query;
    }

    public BatchQuery getQuery() {
        return this.query;
    }

    public boolean hasCursor() {
        return false;
    }

    public Object getCursor() {
        return null;
    }
}
