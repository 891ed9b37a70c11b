package LanveZo;

/**
 * Stand-in for the host script engine, which is not part of this project: an execution context over an operation context.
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
