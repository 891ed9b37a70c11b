package LanveZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of stored procedure parameters, as a connection lists them.
 */
public class ProcedureColumnList {
  private final List<ProcedureColumnInfo> items;

  public ProcedureColumnList(ProcedureColumnInfo[] items) {
    this.items = new ArrayList<ProcedureColumnInfo>(Arrays.asList(items));
  }

  public int size() {
    return items.size();
  }

  public ProcedureColumnInfo get(int index) {
    return items.get(index);
  }

  /**
   * Keeps the entries whose field matches the pattern. Mode 5, the one callers use, is LIKE; any
   * other mode compares for equality, ignoring case. Fields: SchemaName, ProcedureName, ColumnName.
   */
  public void filter(int mode, String pattern, String field) {
    for (int i = items.size() - 1; i >= 0; i--) {
      String value = fieldValue(items.get(i), field);
      if (mode == 5 ? !PatternMatcher.matches(value, StringUtil.toLikePattern(pattern)) : !pattern.equalsIgnoreCase(value)) {
        items.remove(i);
      }
    }
  }

  private static String fieldValue(ProcedureColumnInfo item, String field) {
    if (field.equalsIgnoreCase("SchemaName")) {
      return item.getSchema();
    }
    return field.equalsIgnoreCase("ProcedureName") ? item.getProcedureName() : item.getColumnName();
  }
}
