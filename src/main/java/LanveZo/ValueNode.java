package LanveZo;

/**
 * A literal value of a SQL expression: a string, number, boolean or NULL.
 */
public class ValueNode extends Expression {
  private final ValueContainer value;

  public ValueNode(ValueContainer value) {
    this.value = value;
  }

  @Override
  public ValueContainer getValue() {
    return value;
  }

  /** The literal itself, whatever the input. */
  @Override
  public Object evaluate(EvalContext context, Object input) {
    return value.getObject();
  }
}
