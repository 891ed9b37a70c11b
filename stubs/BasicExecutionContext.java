// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

/**
 * An execution context over an operation context.
 */
public class BasicExecutionContext implements ExecutionContext {

	private final OperationContext context;

	public BasicExecutionContext(OperationContext context) {
		this.context = context;
	}

	public OperationContext getOperationContext() {
		return this.context;
	}
}
