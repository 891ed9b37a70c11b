package LanveZo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A list of stored procedures, as a connection lists them.
 */
public class ProcedureInfoList {
  private final List<ProcedureInfo> items;

  public ProcedureInfoList(ProcedureInfo[] items) {
    this.items = new ArrayList<ProcedureInfo>(Arrays.asList(items));
  }

  public int size() {
    return items.size();
  }

  public ProcedureInfo get(int index) {
    return items.get(index);
  }

  /**
   * Keeps the entries whose field matches the pattern. Mode 5, the one callers use, is LIKE; any
   * other mode compares for equality, ignoring case. Fields: SchemaName, ProcedureName, ProcedureType.
   */
  public void filter(int mode, String pattern, String field) {
    for (int i = items.size() - 1; i >= 0; i--) {
      String value = fieldValue(items.get(i), field);
      if (mode == 5 ? !PatternMatcher.matches(value, StringUtil.toLikePattern(pattern)) : !pattern.equalsIgnoreCase(value)) {
        items.remove(i);
      }
    }
  }

  private static String fieldValue(ProcedureInfo item, String field) {
    if (field.equalsIgnoreCase("SchemaName")) {
      return item.getSchema();
    }
    return field.equalsIgnoreCase("ProcedureType") ? item.getType() : item.getName();
  }
}
