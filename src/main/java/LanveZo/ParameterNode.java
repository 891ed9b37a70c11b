package LanveZo;

/**
 * A parameter marker of a SQL expression: a named one (@name) or a positional ?, named by its
 * position from 1 in the statement.
 */
public class ParameterNode extends ValueNode {
  private final String name;

  public ParameterNode(String name) {
    super(ValueContainer.UNKNOWN);
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** Its value is not known to the expression, whatever the input. */
  @Override
  public Object evaluate(EvalContext context, Object input) {
    return ValueContainer.UNKNOWN;
  }
}
