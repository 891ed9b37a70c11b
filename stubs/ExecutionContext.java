package LanveZo;

/**
 * Stand-in for the host script engine, which is not part of this project: the context a script runs in.
 */
public interface ExecutionContext {
}
