package LanveZo;

/**
 * A node of a SQL expression tree.
 */
public abstract class Expression {

  /** The value of this expression in the given context; input is the value it applies to, if any. */
  public abstract Object evaluate(EvalContext context, Object input) throws Exception;

  /**
   * The value of this expression when it has one of its own, as a constant has;
   * ValueContainer.UNKNOWN when it depends on a row or a parameter.
   */
  public ValueContainer getValue() {
    return ValueContainer.UNKNOWN;
  }
}
