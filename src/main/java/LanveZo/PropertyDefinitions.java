package LanveZo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A connection property catalogue: one Row a property, built from a flat array of eleven strings
 * a property, read into the columns of COLUMN_NAMES in that order.
 */
public class PropertyDefinitions {
  private static final String[] COLUMN_NAMES = {"Name", "ShortDescription", "Type", "Values",
      "Default", "Category", "Required", "Value", "IsSessionProperty", "IsSensitive",
      "PropertyName"};
  /** The only flags value callers pass to addRow; no flag changes how a row is added. */
  public static final int DEFAULT_FLAGS = 0;

  private final List<Row> rows = new ArrayList<Row>();

  public PropertyDefinitions(String[] definitions) {
    for (int i = 0; i + COLUMN_NAMES.length <= definitions.length; i += COLUMN_NAMES.length) {
      String[] definition = new String[COLUMN_NAMES.length];
      System.arraycopy(definitions, i, definition, 0, COLUMN_NAMES.length);
      addRow(definition, DEFAULT_FLAGS);
    }
  }

  public void addRow(String[] definition, int flags) {
    Row row = new Row();
    for (int i = 0; i < COLUMN_NAMES.length; i++) {
      row.set(COLUMN_NAMES[i], definition[i]);
    }
    rows.add(row);
  }

  public int size() {
    return rows.size();
  }

  public Row getRow(int index) {
    return rows.get(index);
  }

  public List<Row> getRows() {
    return rows;
  }

  /** Orders the rows by Name, ignoring case. */
  public void sort() {
    Collections.sort(rows, (a, b) -> String.CASE_INSENSITIVE_ORDER.compare(a.get("Name"), b.get("Name")));
  }
}
