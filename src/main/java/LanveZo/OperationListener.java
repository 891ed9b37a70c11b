package LanveZo;

/**
 * Receives the items an operation outputs.
 */
public interface OperationListener {

	/**
	 * Called for each item the operation outputs.
	 *
	 * @param context
	 *            the context the operation runs in.
	 * @param item
	 *            the item.
	 * @throws ProtocolException
	 *             to stop the operation.
	 */
	void onItem(OperationContext context, DataItem item) throws ProtocolException;
}
