package LanveZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of metadata entries, as a connection lists them, narrowed by a field's pattern.
 */
public abstract class InfoList<T> {
  protected final List<T> items;

  protected InfoList(T[] items) {
    this.items = new ArrayList<T>(Arrays.asList(items));
  }

  public int size() {
    return items.size();
  }

  public T get(int index) {
    return items.get(index);
  }

  /**
   * Keeps the entries whose field matches the pattern. Mode 5, the one callers use, is LIKE; any
   * other mode compares for equality, ignoring case.
   */
  public void filter(int mode, String pattern, String field) {
    for (int i = items.size() - 1; i >= 0; i--) {
      String value = fieldValue(items.get(i), field);
      if (mode == 5 ? !PatternMatcher.matches(value, StringUtil.toLikePattern(pattern)) : !pattern.equalsIgnoreCase(value)) {
        items.remove(i);
      }
    }
  }

  /** The entry's value of the named field. */
  protected abstract String fieldValue(T item, String field);
}
