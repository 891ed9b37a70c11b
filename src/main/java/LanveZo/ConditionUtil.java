package LanveZo;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads lookup values out of a WHERE condition: the values compared with a column by = or LIKE
 * in the terms joined by AND.
 */
final class ConditionUtil {

  private ConditionUtil() {
  }

  /** Every value given for the column (name ignoring case); an empty array when there is none. */
  static ValueNode[] findValues(Expression condition, String column) {
    List<ValueNode> values = new ArrayList<ValueNode>();
    collect(condition, column, true, values);
    return values.toArray(new ValueNode[values.size()]);
  }

  /** The first value given for the column, or null. */
  static ValueNode findValue(Expression condition, String column, boolean ignoreCase) {
    List<ValueNode> values = new ArrayList<ValueNode>();
    collect(condition, column, ignoreCase, values);
    return values.isEmpty() ? null : values.get(0);
  }

  private static void collect(Expression condition, String column, boolean ignoreCase, List<ValueNode> values) {
    if (!(condition instanceof BinaryExpression)) {
      return;
    }
    BinaryExpression term = (BinaryExpression) condition;
    if (term.getOperator().equals("AND")) {
      collect(term.getLeft(), column, ignoreCase, values);
      collect(term.getRight(), column, ignoreCase, values);
    } else if ((term.getOperator().equals("=") || term.getOperator().equals("LIKE"))
        && term.getRight() instanceof ValueNode && term.getColumnName() != null
        && (ignoreCase ? term.getColumnName().equalsIgnoreCase(column) : term.getColumnName().equals(column))) {
      values.add((ValueNode) term.getRight());
    }
  }

  /**
   * The parameter of that name, ignoring case and a leading @; a positional marker, named by its
   * position from 1, takes the parameter at that position. Null when there is none.
   */
  static Parameter findParameter(ParameterList parameters, String name) {
    if (parameters == null || name == null) {
      return null;
    }
    for (Parameter parameter : parameters) {
      if (parameter.getName() != null && parameter.getName().replaceFirst("^@", "").equalsIgnoreCase(name.replaceFirst("^@", ""))) {
        return parameter;
      }
    }
    if (name.matches("[0-9]+")) {
      int position = Integer.parseInt(name);
      return position >= 1 && position <= parameters.size() ? parameters.get(position - 1) : null;
    }
    return null;
  }
}
