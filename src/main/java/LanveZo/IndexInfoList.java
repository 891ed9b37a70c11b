package LanveZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of index columns, as a connection lists them.
 */
public class IndexInfoList {
  private final List<IndexInfo> items;

  public IndexInfoList(IndexInfo[] items) {
    this.items = new ArrayList<IndexInfo>(Arrays.asList(items));
  }

  public int size() {
    return items.size();
  }

  public IndexInfo get(int index) {
    return items.get(index);
  }

  /**
   * Keeps the entries whose field matches the pattern. Mode 5, the one callers use, is LIKE; any
   * other mode compares for equality, ignoring case. Fields: SchemaName, TableName.
   */
  public void filter(int mode, String pattern, String field) {
    for (int i = items.size() - 1; i >= 0; i--) {
      String value = fieldValue(items.get(i), field);
      if (mode == 5 ? !PatternMatcher.matches(value, StringUtil.toLikePattern(pattern)) : !pattern.equalsIgnoreCase(value)) {
        items.remove(i);
      }
    }
  }

  private static String fieldValue(IndexInfo item, String field) {
    return field.equalsIgnoreCase("SchemaName") ? item.getSchema() : item.getTable();
  }
}
