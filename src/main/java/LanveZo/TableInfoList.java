package LanveZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * A list of tables and views, as a connection lists them.
 */
public class TableInfoList {
  private final List<TableInfo> items;

  public TableInfoList(TableInfo[] items) {
    this.items = new ArrayList<TableInfo>(Arrays.asList(items));
  }

  public int size() {
    return items.size();
  }

  public TableInfo get(int index) {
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

  private static String fieldValue(TableInfo item, String field) {
    return field.equalsIgnoreCase("SchemaName") ? item.getSchema() : item.getName();
  }

  /** Orders the list by catalog, schema and name, ignoring case. */
  public void sort() {
    Comparator<String> text = Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER);
    items.sort(Comparator.comparing(TableInfo::getCatalog, text).thenComparing(TableInfo::getSchema, text)
        .thenComparing(TableInfo::getName, text));
  }
}
