// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

/**
 * The context a script runs in.
 */
public interface ExecutionContext {
}
