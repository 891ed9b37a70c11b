package LanveZo;

/**
 * A result that holds one item.
 */
public class ItemResultMap implements ResultMap {

	/** The item. */
	private final DataItem item;
	/** Whether the item goes with the map. */
	private boolean autoRelease = false;

	/**
	 * @param item
	 *            the item.
	 */
	public ItemResultMap(DataItem item) {
		this.item = item;
	}

	/**
	 * @param autoRelease
	 *            whether the item goes with the map.
	 */
	public void setAutoRelease(boolean autoRelease) {
		this.autoRelease = autoRelease;
	}

	/**
	 * @return the item.
	 */
	public DataItem getItem() {
		return this.item;
	}
}
