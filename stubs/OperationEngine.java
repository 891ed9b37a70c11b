// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

import java.util.Hashtable;

/**
 * The operations, registered under their names.
 */
public class OperationEngine {

	private final Hashtable<String, Operation> operations = new Hashtable<String, Operation>();

	public void register(String name, Operation operation) {
		this.operations.put(name, operation);
	}

	public Operation find(String name) {
		return this.operations.get(name);
	}
}
