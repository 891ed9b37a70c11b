package LanveZo;

/**
 * Tests on the nodes of a SQL expression.
 */
final class NodeChecks {

  private NodeChecks() {
  }

  /** True when the value is a parameter marker, whose value comes from the parameter list. */
  static boolean isParameter(ValueNode node) {
    return node instanceof ParameterNode;
  }
}
