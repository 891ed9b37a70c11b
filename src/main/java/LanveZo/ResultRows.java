package LanveZo;

/**
 * The row-set side of a result: its size, further results and listeners.
 */
public interface ResultRows {
	int getRowTotal();

	boolean isUpdatable();

	void addListener(ResultEvent listener);

	boolean checkMoreResults() throws DataContextException;
}
