// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

/**
 * An operation the engine runs by name; it outputs its items through the context.
 */
public interface Operation {

	void run(OperationContext context, DataItem input) throws ProtocolException;
}
