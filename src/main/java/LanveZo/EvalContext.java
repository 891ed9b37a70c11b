package LanveZo;

/**
 * What an expression is evaluated in.
 */
public interface EvalContext {

  /** The session the evaluation runs for. */
  Object getSession();
}
