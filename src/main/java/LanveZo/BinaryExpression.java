package LanveZo;

/**
 * Two expressions joined by an operator: a comparison (=, <>, !=, LIKE) or a logical AND.
 * Applied to a Row it gives Boolean.TRUE, Boolean.FALSE, or ValueContainer.UNKNOWN when a
 * parameter's value decides it. A comparison with a NULL or missing value is false.
 */
public class BinaryExpression extends Expression {
  private final Expression left;
  private final String operator;
  private final Expression right;

  public BinaryExpression(Expression left, String operator, Expression right) {
    this.left = left;
    this.operator = operator.toUpperCase();
    this.right = right;
  }

  public Expression getLeft() {
    return left;
  }

  public String getOperator() {
    return operator;
  }

  public Expression getRight() {
    return right;
  }

  /** The name of the column on the left, or null when the left side is not a column. */
  public String getColumnName() {
    return left instanceof ColumnReference ? ((ColumnReference) left).getName() : null;
  }

  /** The constant value: BOOLEAN when both sides have values of their own, else UNKNOWN. */
  @Override
  public ValueContainer getValue() {
    ValueContainer a = left.getValue();
    ValueContainer b = right.getValue();
    Object result = apply(a.getType() == ValueType.UNKNOWN ? ValueContainer.UNKNOWN : a.getObject(),
        b.getType() == ValueType.UNKNOWN ? ValueContainer.UNKNOWN : b.getObject());
    return result instanceof Boolean ? new ValueContainer(ValueType.BOOLEAN, result) : ValueContainer.UNKNOWN;
  }

  @Override
  public Object evaluate(EvalContext context, Object input) throws Exception {
    return apply(left.evaluate(context, input), right.evaluate(context, input));
  }

  private Object apply(Object a, Object b) {
    if (operator.equals("AND")) {
      if (Boolean.FALSE.equals(a) || Boolean.FALSE.equals(b)) {
        return Boolean.FALSE;
      }
      return (a == ValueContainer.UNKNOWN || b == ValueContainer.UNKNOWN) ? ValueContainer.UNKNOWN : Boolean.TRUE;
    }
    if (a == ValueContainer.UNKNOWN || b == ValueContainer.UNKNOWN) {
      return ValueContainer.UNKNOWN;
    }
    if (a == null || b == null) {
      return Boolean.FALSE;
    }
    if (operator.equals("LIKE")) {
      return PatternMatcher.matches(a.toString(), StringUtil.toLikePattern(b.toString()));
    }
    boolean equal = a.toString().equalsIgnoreCase(b.toString());
    return operator.equals("=") ? equal : !equal;
  }
}
