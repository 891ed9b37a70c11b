package LanveZo;

/**
 * A column named in a SQL expression. Applied to a Row it gives that row's value of the column,
 * the name matched ignoring case.
 */
public class ColumnReference extends Expression {
  private final String name;

  public ColumnReference(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  @Override
  public ValueContainer getValue() {
    return ValueContainer.UNKNOWN;
  }

  @Override
  public Object evaluate(EvalContext context, Object input) {
    return input instanceof Row ? ((Row) input).get(name) : null;
  }
}
