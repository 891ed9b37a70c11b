package LanveZo;

import java.util.HashMap;
import java.util.Vector;

/**
 * The values of a record by position, with a map from the lowercased column names to the
 * positions.
 */
public class RecordValues {
  private final HashMap positions;
  private final Vector values;

  /**
   * The flag and the last argument are kept for callers, which pass false and null; neither changes
   * how values are read.
   */
  public RecordValues(boolean flag, HashMap positions, Vector values, Object extra) {
    this.positions = positions;
    this.values = values;
  }

  /** The position of the named column, or -1. */
  public int indexOf(String name) {
    Object index = name == null ? null : positions.get(name.toLowerCase());
    return index == null ? -1 : ((Integer) index).intValue();
  }

  /** The value at the position, or null past the end. */
  public Object get(int index) {
    return index >= 0 && index < values.size() ? values.get(index) : null;
  }
}
