// Stand-in for the host script engine, which is not part of this project (see README, "Stand-ins").
package LanveZo;

import java.util.Hashtable;
import java.util.Map;

/**
 * Runs operations of its engine, each of which outputs items that go to the context's listener.
 */
public class OperationContext {

	public OperationRole role = new OperationRole();
	public Object owner = null;
	public OperationEngine engine;
	public Hashtable settings;
	public Hashtable environment = new Hashtable();
	/** Option bits, as tested by hasOption (8: a fork does not take over the input). */
	public int options = 0;

	private final OperationListener listener;
	private final DataItem input;
	private DataItem current;

	public OperationContext(OperationListener listener, OperationEngine engine, Hashtable settings, DataItem input) {
		this.listener = listener;
		this.engine = engine;
		this.settings = settings;
		this.input = input;
		this.current = input;
	}

	public OperationContext fork(OperationListener listener, OperationEngine engine, Hashtable settings, DataItem input) {
		return new OperationContext(listener, engine, settings, input);
	}

	public boolean hasOption(int option) {
		return (this.options & option) != 0;
	}

	public DataItem getInputData() {
		return this.current;
	}

	public void setInput(DataItem input) {
		this.current = input;
	}

	public void resetInput() {
		this.current = this.input;
	}

	public DataItem createItem() {
		return new DataItem();
	}

	public DataItem createProxyItem() {
		return new DataItem();
	}

	/** Hands an item to the listener; its error stops the operation. */
	public void output(DataItem item) throws ProtocolException {
		if (this.listener != null) {
			this.listener.onItem(this, item);
		}
	}

	/**
	 * Runs the named operation with the input given, or else the context's input. The listener and the two items are
	 * host engine arguments this stand-in does not use: output always goes to the context's listener.
	 */
	public void execute(String name, DataItem input, OperationListener listener, DataItem item1, DataItem item2) throws ProtocolException {
		final Operation operation = this.engine.find(name);
		if (operation == null) {
			throw new ProtocolException("engine", "Unknown operation: " + name + ".");
		}
		operation.run(this, input != null ? input : this.current);
	}

	/** Runs the call's operation with its arguments, overridden by the input values given. */
	public void executeCall(OperationCall call, DataItem input, OperationListener listener, DataItem item1, DataItem item2) throws ProtocolException {
		final DataItem args = createItem();
		for (Map.Entry<String, String> e : call.getArguments().entrySet()) {
			args.setValue(e.getKey(), e.getValue());
		}
		if (input != null) {
			args.copyFrom(input, true);
		}
		execute(call.getOperation(), args, listener, item1, item2);
	}
}
