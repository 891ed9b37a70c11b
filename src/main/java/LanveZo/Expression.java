package LanveZo;

/**
 * A node of a SQL expression tree.
 */
public abstract class Expression {

  /** The value of this expression in the given context; input is the value it applies to, if any. */
  public abstract Object evaluate(EvalContext context, Object input) throws Exception;
}
