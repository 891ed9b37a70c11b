// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

import java.util.Map;

/**
 * A call of a named operation with argument values.
 */
public class OperationCall {

	private final String operation;
	private final Map<String, String> arguments;

	public OperationCall(String operation, Map<String, String> arguments) {
		this.operation = operation;
		this.arguments = arguments;
	}

	public String getOperation() {
		return this.operation;
	}

	public Map<String, String> getArguments() {
		return this.arguments;
	}

	@Override
	public String toString() {
		return this.operation + this.arguments;
	}
}
