package LanveZo;

/**
 * A result source whose rows come from running the request's query.
 */
public class QueryResultSource implements ResultSource {
  private final QueryRequest request;

  public QueryResultSource(QueryRequest request) {
    this.request = request;
  }

  public QueryRequest getRequest() {
    return request;
  }
}
