/*
 * Keeps a function's name and argument list for subclasses, whose evaluate reads arguments by
 * position.
 */
package LanveZo;

import java.util.List;

/**
 * A named function over a list of argument expressions.
 */
public abstract class FunctionBase {

  protected final String name;
  private final List<Expression> arguments;

  protected FunctionBase(String name, List<Expression> arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  public int argumentCount() {
    return arguments == null ? 0 : arguments.size();
  }

  /**
   * Throws on an index outside 0 to argumentCount()-1, and throws when the list is null.
   */
  public Expression argument(int index) {
    return arguments.get(index);
  }

  public abstract ComputedValue evaluate(EvalContext context) throws Exception;
}
