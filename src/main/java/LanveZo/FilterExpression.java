package LanveZo;

/**
 * The WHERE condition of a statement, applied to rows: a row passes unless the condition is
 * false for it. A condition a parameter decides passes the row.
 */
public class FilterExpression {
  private final Expression condition;

  public FilterExpression(Expression condition) {
    this.condition = condition;
  }

  public boolean accepts(Object row) throws Exception {
    return condition == null || !Boolean.FALSE.equals(condition.evaluate(null, row));
  }
}
