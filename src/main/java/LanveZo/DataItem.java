package LanveZo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An item of named values, as operations output them.
 */
public class DataItem {

	/** The values by name; a proxy shares them with its target. */
	private Map<String, String> values = new LinkedHashMap<String, String>();

	/**
	 * Set a value.
	 *
	 * @param name
	 *            the name.
	 * @param value
	 *            the value.
	 */
	public void setValue(String name, String value) {
		this.values.put(name, value);
	}

	/**
	 * Get a value.
	 *
	 * @param name
	 *            the name.
	 * @return the value, or null if not set.
	 */
	public String getValue(String name) {
		return this.values.get(name);
	}

	/**
	 * Copy the values of another item into this one.
	 *
	 * @param source
	 *            the item to copy.
	 * @param merge
	 *            true to keep this item's other values, false to drop them first.
	 */
	public void copyFrom(DataItem source, boolean merge) {
		if (!merge) {
			this.values.clear();
		}
		this.values.putAll(source.values);
	}

	/**
	 * Leave the current values to the proxies of this item: this item goes on with its own copy, so later changes to it
	 * no longer reach them.
	 *
	 * @param names
	 *            the values the proxies keep: a comma list of names, or * for all.
	 */
	public void retain(String names) {
		final Map<String, String> kept = this.values;
		this.values = new LinkedHashMap<String, String>(kept);
		if (!"*".equals(names)) {
			kept.keySet().retainAll(Arrays.asList(names.split(",")));
		}
	}

	/**
	 * A new item with the values of another.
	 *
	 * @param source
	 *            the item to copy.
	 * @param merge
	 *            passed to copyFrom.
	 * @return the copy.
	 */
	public static DataItem copyOf(DataItem source, boolean merge) {
		final DataItem copy = new DataItem();
		copy.copyFrom(source, merge);
		return copy;
	}

	/**
	 * A new item that shares the values of another, seeing its changes until the other is retained.
	 *
	 * @param target
	 *            the item to share.
	 * @param copy
	 *            true to start from a copy of the values instead.
	 * @return the proxy.
	 */
	public static DataItem proxyOf(DataItem target, boolean copy) {
		final DataItem proxy = new DataItem();
		proxy.values = copy ? new LinkedHashMap<String, String>(target.values) : target.values;
		return proxy;
	}
}
