package LanveZo;

/**
 * A SQL function applied to the argument values of one row, with its kind code and DISTINCT flag.
 */
public abstract class SqlFunction {

  protected final String name;
  protected final int kind;
  protected final boolean distinct;

  protected SqlFunction(String name, int kind, boolean distinct) {
    this.name = name;
    this.kind = kind;
    this.distinct = distinct;
  }

  /** The value the function gives for one row's argument values. */
  public abstract Object evaluate(Object[] input) throws Exception;
}
