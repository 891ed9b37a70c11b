package LanveZo;

/**
 * Told of each state change of a ResultIterator.
 */
public interface StateListener {

	/**
	 * Called when the state changes.
	 *
	 * @param state
	 *            the new state (ResultIterator.STATE_*).
	 */
	void stateChanged(int state);
}
