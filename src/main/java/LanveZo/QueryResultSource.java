package LanveZo;

/**
 * A result source whose rows come from running the request's query.
 */
public class QueryResultSource implements ResultSource {

  public QueryResultSource(QueryRequest request) {
  }
}
